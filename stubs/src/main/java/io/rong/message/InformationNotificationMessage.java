// Stand-in for the RongCloud IM SDK (not served by Maven Central; its server can't be had here): a plain notice; JSON {message, extra}.
package io.rong.message;

import org.json.JSONObject;

/**
 * This stub has no MessageTag, unlike the RongCloud SDK, which tags this class "RC:InfoNtf".
 */
public class InformationNotificationMessage extends NotificationMessage {
    private String message;
    private String extra;

    public InformationNotificationMessage() {
    }

    public InformationNotificationMessage(byte[] data) {
        JSONObject json = parse(data);
        message = optString(json, "message");
        extra = optString(json, "extra");
    }

    public static InformationNotificationMessage obtain(String message) {
        InformationNotificationMessage notification = new InformationNotificationMessage();
        notification.message = message;
        return notification;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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
        put(json, "message", message);
        put(json, "extra", extra);
        return toBytes(json);
    }
}
