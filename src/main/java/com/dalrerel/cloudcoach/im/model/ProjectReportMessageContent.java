/*
 * Carries a project analysis report as chat message content, with all six values held as strings,
 * including score, risk and win index. encode writes them under same-named JSON keys and the byte
 * constructor reads those keys back.
 */
package com.dalrerel.cloudcoach.im.model;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import org.json.JSONObject;

/**
 * A shared project analysis report.
 */
@MessageTag("ProjectReportMessageContent")
public class ProjectReportMessageContent extends MessageContent {
    public String projectName;
    public String logicId;
    public String projectScore;
    public String projectRisk;
    public String projectWinIndex;
    public String url;

    public ProjectReportMessageContent() {
    }

    /**
     * A key added to encode must also be read here, or it is dropped when the message is received.
     */
    public ProjectReportMessageContent(byte[] data) {
        JSONObject json = parse(data);
        projectName = optString(json, "projectName");
        logicId = optString(json, "logicId");
        projectScore = optString(json, "projectScore");
        projectRisk = optString(json, "projectRisk");
        projectWinIndex = optString(json, "projectWinIndex");
        url = optString(json, "url");
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        put(json, "projectName", projectName);
        put(json, "logicId", logicId);
        put(json, "projectScore", projectScore);
        put(json, "projectRisk", projectRisk);
        put(json, "projectWinIndex", projectWinIndex);
        put(json, "url", url);
        return toBytes(json);
    }
}
