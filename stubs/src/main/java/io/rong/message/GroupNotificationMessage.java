// Stand-in for the RongCloud IM SDK (not served by Maven Central; its server can't be had here): a group notice; JSON {operatorUserId, operation, data, message, extra}.
package io.rong.message;

import io.rong.imlib.MessageTag;
import org.json.JSONObject;

@MessageTag("RC:GrpNtf")
public class GroupNotificationMessage extends NotificationMessage {
    private String operatorUserId;
    private String operation;
    private String data;
    private String message;
    private String extra;

    public GroupNotificationMessage() {
    }

    public GroupNotificationMessage(byte[] bytes) {
        JSONObject json = parse(bytes);
        operatorUserId = optString(json, "operatorUserId");
        operation = optString(json, "operation");
        data = optString(json, "data");
        message = optString(json, "message");
        extra = optString(json, "extra");
    }

    public static GroupNotificationMessage obtain(String operatorUserId, String operation, String data, String message) {
        GroupNotificationMessage notification = new GroupNotificationMessage();
        notification.operatorUserId = operatorUserId;
        notification.operation = operation;
        notification.data = data;
        notification.message = message;
        return notification;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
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

    /**
     * Unlike the RongCloud SDK, whose contents also write the sender's user info under "user" when
     * encoding, this stub leaves getUserInfo out of the bytes, so it is gone after decoding.
     */
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        put(json, "operatorUserId", operatorUserId);
        put(json, "operation", operation);
        put(json, "data", data);
        put(json, "message", message);
        put(json, "extra", extra);
        return toBytes(json);
    }
}
