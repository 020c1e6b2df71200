// Stand-in for the RongCloud IM SDK (not served by Maven Central; its server can't be had here): a link card; JSON {title, content, imgUrl, url, extra}.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import org.json.JSONObject;

@MessageTag("RC:ImgTextMsg")
public class RichContentMessage extends MessageContent {
    private String title;
    private String content;
    private String imgUrl;
    private String url;
    private String extra;

    public RichContentMessage() {
    }

    public RichContentMessage(byte[] data) {
        JSONObject json = parse(data);
        title = optString(json, "title");
        content = optString(json, "content");
        imgUrl = optString(json, "imgUrl");
        url = optString(json, "url");
        extra = optString(json, "extra");
    }

    public static RichContentMessage obtain(String title, String content, String imageUrl) {
        return obtain(title, content, imageUrl, null);
    }

    public static RichContentMessage obtain(String title, String content, String imageUrl, String url) {
        RichContentMessage message = new RichContentMessage();
        message.title = title;
        message.content = content;
        message.imgUrl = imageUrl;
        message.url = url;
        return message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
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
        put(json, "title", title);
        put(json, "content", content);
        put(json, "imgUrl", imgUrl);
        put(json, "url", url);
        put(json, "extra", extra);
        return toBytes(json);
    }
}
