/*
 * Carries a project voice memo as chat message content. encode writes project id, project name,
 * audio url and duration under same-named JSON keys, and the byte constructor reads the four keys
 * back.
 */
package com.dalrerel.cloudcoach.im.model;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import org.json.JSONObject;

/**
 * A shared project voice memo: its audio url and length in seconds.
 */
@MessageTag("ProjectVoiceMessageContent")
public class ProjectVoiceMessageContent extends MessageContent {
    public String projectId;
    public String projectName;
    public String url;
    /**
     * Kept as text like the other fields, so callers must parse it before using it as a number.
     */
    public String duration;

    public ProjectVoiceMessageContent() {
    }

    public ProjectVoiceMessageContent(byte[] data) {
        JSONObject json = parse(data);
        projectId = optString(json, "projectId");
        projectName = optString(json, "projectName");
        url = optString(json, "url");
        duration = optString(json, "duration");
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        put(json, "projectId", projectId);
        put(json, "projectName", projectName);
        put(json, "url", url);
        put(json, "duration", duration);
        return toBytes(json);
    }
}
