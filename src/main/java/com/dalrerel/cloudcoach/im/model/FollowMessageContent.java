/*
 * Carries a follow-up record as chat message content. encode puts id, title and content into one
 * JSON object and turns it into bytes, and the byte constructor reads the same three keys back.
 */
package com.dalrerel.cloudcoach.im.model;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import org.json.JSONObject;

/**
 * A shared follow-up record: its id, title and Base64-encoded text.
 */
@MessageTag("FollowMessageContent")
public class FollowMessageContent extends MessageContent {
    public String id;
    public String title;
    public String content;

    public FollowMessageContent() {
    }

    /**
     * Key names here must match those in encode, or a field is lost on the round trip.
     */
    public FollowMessageContent(byte[] data) {
        JSONObject json = parse(data);
        id = optString(json, "id");
        title = optString(json, "title");
        content = optString(json, "content");
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        put(json, "id", id);
        put(json, "title", title);
        put(json, "content", content);
        return toBytes(json);
    }
}
