/*
 * Carries a group topic as chat message content. encode writes the text and number fields and the
 * image list under same-named JSON keys, and the byte constructor reads them back.
 */
package com.dalrerel.cloudcoach.im.model;

import com.dalrerel.cloudcoach.im.utils.JSONExtension;

import java.util.List;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import org.json.JSONObject;

/**
 * A topic posted in a group: its text, images, member count and the ids of the group, topic and owner.
 */
@MessageTag("ThemeMessageContent")
public class ThemeMessageContent extends MessageContent {
    public String content;
    public String groupId;
    public String themeId;
    public String ownerId;
    public String extra;
    public Integer userNum;
    public List<ThemeImage> titleFileList;

    public ThemeMessageContent() {
    }

    public ThemeMessageContent(byte[] data) {
        JSONObject json = parse(data);
        content = optString(json, "content");
        groupId = optString(json, "groupId");
        themeId = optString(json, "themeId");
        ownerId = optString(json, "ownerId");
        extra = optString(json, "extra");
        // Stays null when the key is absent, so a missing count differs from 0.
        userNum = json.has("userNum") ? json.optInt("userNum") : null;
        titleFileList = JSONExtension.parseArray(optString(json, "titleFileList"), ThemeImage.class);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        put(json, "content", content);
        put(json, "groupId", groupId);
        put(json, "themeId", themeId);
        put(json, "ownerId", ownerId);
        put(json, "extra", extra);
        put(json, "userNum", userNum);
        // The image list is nested as JSON text inside a string value rather than as a JSON array.
        // The byte constructor therefore reads it as a string and parses it a second time, getting
        // null for empty or unreadable text.
        put(json, "titleFileList", titleFileList == null ? null : JSONExtension.toJSONString(titleFileList));
        return toBytes(json);
    }
}
