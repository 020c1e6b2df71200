// Stand-in for the RongCloud IM SDK (not served by Maven Central; its server can't be had here): the notice left where a message was recalled; JSON {operatorId, recallTime, originalObjectName}.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import org.json.JSONObject;

@MessageTag("RC:RcNtf")
public class RecallNotificationMessage extends MessageContent {
    private String operatorId;
    private long recallTime;
    private String originalObjectName;

    public RecallNotificationMessage() {
    }

    public RecallNotificationMessage(String operatorId, long recallTime, String originalObjectName) {
        this.operatorId = operatorId;
        this.recallTime = recallTime;
        this.originalObjectName = originalObjectName;
    }

    public RecallNotificationMessage(byte[] data) {
        JSONObject json = parse(data);
        operatorId = optString(json, "operatorId");
        recallTime = json.optLong("recallTime");
        originalObjectName = optString(json, "originalObjectName");
    }

    /** The user who recalled the message. */
    public String getOperatorId() {
        return operatorId;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        put(json, "operatorId", operatorId);
        put(json, "recallTime", recallTime);
        put(json, "originalObjectName", originalObjectName);
        return toBytes(json);
    }
}
