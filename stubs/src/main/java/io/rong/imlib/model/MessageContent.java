// Stand-in for the RongCloud IM SDK (not served by Maven Central; its server can't be had here): the base of message contents.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A content travels as the JSON bytes of encode(); each class reads them back in its (byte[])
 * constructor. A parcel carries the same bytes.
 */
public abstract class MessageContent implements Parcelable {
    private MentionedInfo mentionedInfo;
    private UserInfo userInfo;

    protected MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();

    public MentionedInfo getMentionedInfo() {
        return mentionedInfo;
    }

    public void setMentionedInfo(MentionedInfo mentionedInfo) {
        this.mentionedInfo = mentionedInfo;
    }

    /** The sender's info carried with the message; the user info cache takes it in on receipt. */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    /** The JSON object in data; an empty one when data is null or not JSON. */
    protected static JSONObject parse(byte[] data) {
        if (data != null) {
            try {
                return new JSONObject(new String(data, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                // not JSON: read as empty
            }
        }
        return new JSONObject();
    }

    /** json's text as UTF-8 bytes. */
    protected static byte[] toBytes(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Puts value under name, leaving the key out when value is null. */
    protected static void put(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The string under name, or null when it is absent. */
    protected static String optString(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name);
    }

    /** Writes the mentioned users into json, for contents that carry @-mentions. */
    protected void putMentionedInfo(JSONObject json) {
        if (mentionedInfo == null) {
            return;
        }
        JSONObject info = new JSONObject();
        put(info, "type", mentionedInfo.getType() == null ? null : mentionedInfo.getType().name());
        if (mentionedInfo.getMentionedUserIdList() != null) {
            put(info, "userIdList", new JSONArray(mentionedInfo.getMentionedUserIdList()));
        }
        put(json, "mentionedInfo", info);
    }

    protected void readMentionedInfo(JSONObject json) {
        JSONObject info = json.optJSONObject("mentionedInfo");
        if (info == null) {
            return;
        }
        mentionedInfo = new MentionedInfo();
        String type = optString(info, "type");
        mentionedInfo.setType(type == null ? MentionedInfo.MentionedType.NONE : MentionedInfo.MentionedType.valueOf(type));
        JSONArray ids = info.optJSONArray("userIdList");
        List<String> list = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            list.add(ids.optString(i));
        }
        mentionedInfo.setMentionedUserIdList(list);
    }
}
