// Stand-in for the RongCloud IM SDK (not served by Maven Central; its server can't be had here): a voice message; JSON {uri, duration, base64 (the audio), extra}.
package io.rong.message;

import android.net.Uri;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import org.json.JSONObject;

@MessageTag("RC:VcMsg")
public class VoiceMessage extends MessageContent {
    private Uri uri;
    private int duration;
    private String base64;
    private String extra;

    public VoiceMessage() {
    }

    public VoiceMessage(byte[] data) {
        JSONObject json = parse(data);
        String text = optString(json, "uri");
        uri = text == null ? null : Uri.parse(text);
        duration = json.optInt("duration");
        base64 = optString(json, "base64");
        extra = optString(json, "extra");
    }

    public static VoiceMessage obtain(Uri uri, int duration) {
        VoiceMessage message = new VoiceMessage();
        message.uri = uri;
        message.duration = duration;
        return message;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /** The audio as Base64, filled when the message is sent. */
    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        put(json, "uri", uri == null ? null : uri.toString());
        put(json, "duration", duration);
        put(json, "base64", base64);
        put(json, "extra", extra);
        return toBytes(json);
    }
}
