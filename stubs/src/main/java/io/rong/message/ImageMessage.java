// Stand-in for the RongCloud IM SDK (not served by Maven Central; its server can't be had here): an image message; JSON {thumUri, localUri, remoteUri, full, extra}.
package io.rong.message;

import android.net.Uri;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import org.json.JSONObject;

@MessageTag("RC:ImgMsg")
public class ImageMessage extends MessageContent {
    private Uri thumUri;
    private Uri localUri;
    private Uri remoteUri;
    private boolean full;
    private String extra;

    public ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        JSONObject json = parse(data);
        thumUri = uri(optString(json, "thumUri"));
        localUri = uri(optString(json, "localUri"));
        remoteUri = uri(optString(json, "remoteUri"));
        full = json.optBoolean("full");
        extra = optString(json, "extra");
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        return obtain(thumUri, localUri, false);
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
        ImageMessage message = new ImageMessage();
        message.thumUri = thumUri;
        message.localUri = localUri;
        message.full = isFull;
        return message;
    }

    private static Uri uri(String text) {
        return text == null ? null : Uri.parse(text);
    }

    private static String text(Uri uri) {
        return uri == null ? null : uri.toString();
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public void setThumUri(Uri thumUri) {
        this.thumUri = thumUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public void setLocalUri(Uri localUri) {
        this.localUri = localUri;
    }

    /** Where the uploaded image is; set when the image message is sent. */
    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Unlike the RongCloud SDK, whose contents also write the sender's user info under "user" when
     * encoding, this stub leaves getUserInfo out of the bytes, so it is gone after decoding.
     */
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        put(json, "thumUri", text(thumUri));
        put(json, "localUri", text(localUri));
        put(json, "remoteUri", text(remoteUri));
        put(json, "full", full);
        put(json, "extra", extra);
        return toBytes(json);
    }
}
