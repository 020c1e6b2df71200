// Stand-in for the RongCloud IM SDK (not served by Maven Central; its server can't be had here): one message of a conversation.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import io.rong.imlib.MessageTag;

public class Message implements Parcelable {
    public enum MessageDirection {
        SEND, RECEIVE
    }

    public enum SentStatus {
        SENDING, FAILED, SENT, RECEIVED, READ, DESTROYED, CANCELED
    }

    /** Flags of a received message; only "read" is kept. */
    public static class ReceivedStatus {
        private static final int READ = 1;
        private int flag;

        public ReceivedStatus(int flag) {
            this.flag = flag;
        }

        public int getFlag() {
            return flag;
        }

        public boolean isRead() {
            return (flag & READ) != 0;
        }

        public void setRead() {
            flag |= READ;
        }
    }

    private int messageId;
    private String targetId;
    private Conversation.ConversationType conversationType;
    private MessageContent content;
    private String objectName;
    private String senderUserId;
    private long sentTime;
    private SentStatus sentStatus;
    private ReceivedStatus receivedStatus = new ReceivedStatus(0);
    private MessageDirection messageDirection;
    private String extra;
    private String uId;
    private ReadReceiptInfo readReceiptInfo;

    public Message() {
    }

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = type;
        message.content = content;
        return message;
    }

    /** The object name of a content: its class's MessageTag value, else its simple class name. */
    public static String objectNameOf(MessageContent content) {
        if (content == null) {
            return null;
        }
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag != null ? tag.value() : content.getClass().getSimpleName();
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    /** Set explicitly, or else taken from the content. */
    public String getObjectName() {
        return objectName != null ? objectName : objectNameOf(content);
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public ReceivedStatus getReceivedStatus() {
        return receivedStatus;
    }

    public void setReceivedStatus(ReceivedStatus receivedStatus) {
        this.receivedStatus = receivedStatus;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getUId() {
        return uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }

    public ReadReceiptInfo getReadReceiptInfo() {
        return readReceiptInfo;
    }

    public void setReadReceiptInfo(ReadReceiptInfo readReceiptInfo) {
        this.readReceiptInfo = readReceiptInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(messageId);
        dest.writeString(targetId);
        dest.writeString(conversationType == null ? null : conversationType.name());
        dest.writeString(content == null ? null : content.getClass().getName());
        dest.writeByteArray(content == null ? null : content.encode());
        dest.writeString(objectName);
        dest.writeString(senderUserId);
        dest.writeLong(sentTime);
        dest.writeString(sentStatus == null ? null : sentStatus.name());
        dest.writeInt(receivedStatus == null ? 0 : receivedStatus.getFlag());
        dest.writeString(messageDirection == null ? null : messageDirection.name());
        dest.writeString(extra);
        dest.writeString(uId);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            Message message = new Message();
            message.messageId = in.readInt();
            message.targetId = in.readString();
            String type = in.readString();
            message.conversationType = type == null ? null : Conversation.ConversationType.valueOf(type);
            message.content = decode(in.readString(), in.createByteArray());
            message.objectName = in.readString();
            message.senderUserId = in.readString();
            message.sentTime = in.readLong();
            String sent = in.readString();
            message.sentStatus = sent == null ? null : SentStatus.valueOf(sent);
            message.receivedStatus = new ReceivedStatus(in.readInt());
            String direction = in.readString();
            message.messageDirection = direction == null ? null : MessageDirection.valueOf(direction);
            message.extra = in.readString();
            message.uId = in.readString();
            return message;
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /** Rebuilds a content through its class's (byte[]) constructor; unknown classes keep their bytes. */
    static MessageContent decode(String className, byte[] data) {
        if (className == null) {
            return null;
        }
        try {
            return (MessageContent) Class.forName(className).getConstructor(byte[].class).newInstance((Object) data);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return new UnknownMessage(data);
        }
    }
}
