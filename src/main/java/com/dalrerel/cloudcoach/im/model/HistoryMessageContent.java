/*
 * Carries a merged chat history as chat message content. encode writes title, content and url
 * under keys of one JSON object turned into bytes, and the byte constructor reads those same keys
 * back.
 */
package com.dalrerel.cloudcoach.im.model;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import org.json.JSONObject;

/**
 * A merged chat history: a title, a summary and the url of the full record.
 */
@MessageTag("HistoryMessageContent")
public class HistoryMessageContent extends MessageContent {
    public String title;
    public String content;
    public String url;

    public HistoryMessageContent() {
    }

    /**
     * Reads the three keys encode writes.
     */
    public HistoryMessageContent(byte[] data) {
        JSONObject json = parse(data);
        title = optString(json, "title");
        content = optString(json, "content");
        url = optString(json, "url");
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        put(json, "title", title);
        put(json, "content", content);
        put(json, "url", url);
        return toBytes(json);
    }
}
