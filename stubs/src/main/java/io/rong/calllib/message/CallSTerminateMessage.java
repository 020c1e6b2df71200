// Stand-in for the RongCloud call SDK (not served by Maven Central; calls need a device and a call server that can't be had here): the record a finished call leaves in a conversation; JSON {mediaType, reason, extra}.
package io.rong.calllib.message;

import io.rong.calllib.RongCallCommon;
import io.rong.imlib.model.MessageContent;
import org.json.JSONObject;

public class CallSTerminateMessage extends MessageContent {
    private RongCallCommon.CallMediaType mediaType;
    private RongCallCommon.CallDisconnectedReason reason;
    private String extra;

    public CallSTerminateMessage() {
    }

    public CallSTerminateMessage(byte[] data) {
        JSONObject json = parse(data);
        String type = optString(json, "mediaType");
        mediaType = type == null ? null : RongCallCommon.CallMediaType.valueOf(type);
        String why = optString(json, "reason");
        reason = why == null ? null : RongCallCommon.CallDisconnectedReason.valueOf(why);
        extra = optString(json, "extra");
    }

    public RongCallCommon.CallMediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(RongCallCommon.CallMediaType mediaType) {
        this.mediaType = mediaType;
    }

    public RongCallCommon.CallDisconnectedReason getReason() {
        return reason;
    }

    public void setReason(RongCallCommon.CallDisconnectedReason reason) {
        this.reason = reason;
    }

    /** For a call that was held, its length. */
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        put(json, "mediaType", mediaType == null ? null : mediaType.name());
        put(json, "reason", reason == null ? null : reason.name());
        put(json, "extra", extra);
        return toBytes(json);
    }
}
