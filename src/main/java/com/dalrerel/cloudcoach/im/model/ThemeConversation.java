/*
 * Extends the chat SDK's Conversation with topic details and lets them survive a Parcel.
 * writeToParcel writes the base fields and then the seven topic fields, and the Parcel constructor
 * reads them back in exactly that order, so the two lists must change together.
 */
package com.dalrerel.cloudcoach.im.model;

import android.os.Parcel;

import io.rong.imlib.model.Conversation;

/**
 * A topic's conversation: the group conversation plus the topic's creator, members and whether the user joined.
 */
public class ThemeConversation extends Conversation {
    public String createName;
    /** Milliseconds. */
    public long createTime;
    public String createUserId;
    public String groupName;
    public boolean hasJoin;
    public boolean mine;
    public int userCount;

    public ThemeConversation() {
    }

    protected ThemeConversation(Parcel in) {
        super(in);
        createName = in.readString();
        createTime = in.readLong();
        createUserId = in.readString();
        groupName = in.readString();
        // Booleans travel as ints: 1 reads back as true, and any other value reads back as false.
        hasJoin = in.readInt() == 1;
        mine = in.readInt() == 1;
        userCount = in.readInt();
    }

    public boolean isMine() {
        return mine;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(createName);
        dest.writeLong(createTime);
        dest.writeString(createUserId);
        dest.writeString(groupName);
        dest.writeInt(hasJoin ? 1 : 0);
        dest.writeInt(mine ? 1 : 0);
        dest.writeInt(userCount);
    }

    /**
     * Declared here so that unparcelling through ThemeConversation.CREATOR builds this subclass
     * with its topic fields, rather than a plain Conversation.
     */
    public static final Creator<ThemeConversation> CREATOR = new Creator<ThemeConversation>() {
        @Override
        public ThemeConversation createFromParcel(Parcel in) {
            return new ThemeConversation(in);
        }

        @Override
        public ThemeConversation[] newArray(int size) {
            return new ThemeConversation[size];
        }
    };
}
