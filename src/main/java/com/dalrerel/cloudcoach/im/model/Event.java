package com.dalrerel.cloudcoach.im.model;

import java.util.ArrayList;
import java.util.HashMap;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;

/**
 * The chat's EventBus events.
 */
public class Event {

    /** A message arrived; left is the number still to come in this batch. */
    public static class OnReceiveMessageEvent {
        private final Message message;
        private final int left;

        public OnReceiveMessageEvent(Message message, int left) {
            this.message = message;
            this.left = left;
        }

        public Message getMessage() { return message; }

        public int getLeft() { return left; }
    }

    /** A message of ours was stored locally, before sending. */
    public static class OnAttachMessage {
        private final Message message;

        public OnAttachMessage(Message message) { this.message = message; }

        public Message getMessage() { return message; }
    }

    public static class OnMessageSendSuccess {
        private final Message message;

        public OnMessageSendSuccess(Message message) { this.message = message; }

        public Message getMessage() { return message; }
    }

    public static class ReadReceiptEvent {
        private final Message message;

        public ReadReceiptEvent(Message message) { this.message = message; }

        public Message getMessage() { return message; }
    }

    public static class MessageSentStatusEvent {
        private final int messageId;
        private final Message.SentStatus sentStatus;

        public MessageSentStatusEvent(int messageId, Message.SentStatus sentStatus) {
            this.messageId = messageId;
            this.sentStatus = sentStatus;
        }

        public int getMessageId() { return messageId; }

        public Message.SentStatus getSentStatus() { return sentStatus; }
    }

    public static class MessageRecallEvent {
        private final int messageId;
        private final RecallNotificationMessage recallNotificationMessage;
        private final boolean recallSuccess;

        public MessageRecallEvent(int messageId, RecallNotificationMessage recallNotificationMessage, boolean recallSuccess) {
            this.messageId = messageId;
            this.recallNotificationMessage = recallNotificationMessage;
            this.recallSuccess = recallSuccess;
        }

        public int getMessageId() { return messageId; }

        public RecallNotificationMessage getRecallNotificationMessage() { return recallNotificationMessage; }

        public boolean isRecallSuccess() { return recallSuccess; }
    }

    public static class MessageDeleteEvent {
        private final int[] messageIds;

        public MessageDeleteEvent(int... messageIds) { this.messageIds = messageIds; }

        public int[] getMessageIds() { return messageIds; }
    }

    /** Upload progress (0-100) of a file message. */
    public static class FileMessageEvent {
        private final Message message;
        private final int progress;
        private final int callBackType;
        private final RongIMClient.ErrorCode errorCode;

        public FileMessageEvent(Message message, int progress, int callBackType, RongIMClient.ErrorCode errorCode) {
            this.message = message;
            this.progress = progress;
            this.callBackType = callBackType;
            this.errorCode = errorCode;
        }

        public Message getMessage() { return message; }

        public int getProgress() { return progress; }

        public int getCallBackType() { return callBackType; }

        public RongIMClient.ErrorCode getErrorCode() { return errorCode; }
    }

    public static class ConversationChange {
        private final Conversation conversation;

        public ConversationChange(Conversation conversation) { this.conversation = conversation; }

        public Conversation getConversation() { return conversation; }
    }

    public static class ConversationTopEvent {
        private final Conversation.ConversationType conversationType;
        private final String targetId;
        private final boolean top;

        public ConversationTopEvent(Conversation.ConversationType conversationType, String targetId, boolean top) {
            this.conversationType = conversationType;
            this.targetId = targetId;
            this.top = top;
        }

        public Conversation.ConversationType getConversationType() { return conversationType; }

        public String getTargetId() { return targetId; }

        public boolean isTop() { return top; }
    }

    public static class ThemeConversationTopEvent extends ConversationTopEvent {
        public ThemeConversationTopEvent(Conversation.ConversationType conversationType, String targetId, boolean top) {
            super(conversationType, targetId, top);
        }
    }

    public static class ConversationRemoveEvent {
        private final Conversation.ConversationType conversationType;
        private final String targetId;

        public ConversationRemoveEvent(Conversation.ConversationType conversationType, String targetId) {
            this.conversationType = conversationType;
            this.targetId = targetId;
        }

        public Conversation.ConversationType getConversationType() { return conversationType; }

        public String getTargetId() { return targetId; }
    }

    public static class QuitGroupEvent {
        private final String groupId;

        public QuitGroupEvent(String groupId) { this.groupId = groupId; }

        public String getGroupId() { return groupId; }
    }

    public static class DissolveGroupEvent {
        private final String groupId;

        public DissolveGroupEvent(String groupId) { this.groupId = groupId; }

        public String getGroupId() { return groupId; }
    }

    /** The local copy of a group's info changed. */
    public static class NotificationGroupInfoEvent {
        private final String groupId;

        private NotificationGroupInfoEvent(String groupId) { this.groupId = groupId; }

        public static NotificationGroupInfoEvent obtain(String groupId) { return new NotificationGroupInfoEvent(groupId); }

        public String getGroupId() { return groupId; }
    }

    /** The local copy of a topic's info changed. */
    public static class NotificationThemeInfoEvent {
        private final String themeId;

        private NotificationThemeInfoEvent(String themeId) { this.themeId = themeId; }

        public static NotificationThemeInfoEvent obtain(String themeId) { return new NotificationThemeInfoEvent(themeId); }

        public String getThemeId() { return themeId; }
    }

    /** The local copy of a user's info changed. */
    public static class NotificationUserInfoEvent {
        private final String userId;

        private NotificationUserInfoEvent(String userId) { this.userId = userId; }

        public static NotificationUserInfoEvent obtain(String userId) { return new NotificationUserInfoEvent(userId); }

        public String getUserId() { return userId; }
    }

    public static class SyncRemoteHistoryMessagesSuccess {
        private final String targetId;

        public SyncRemoteHistoryMessagesSuccess(String targetId) { this.targetId = targetId; }

        public String getTargetId() { return targetId; }
    }

    public static class OnSyncDataComplete {
    }

    public static class VoiceInputOperationEvent {
        public static final int STATUS_DEFAULT = 0;
        public static final int STATUS_INPUTTING = 1;
        private final int status;

        public VoiceInputOperationEvent(int status) { this.status = status; }

        public int getStatus() { return status; }
    }

    /** The message centre's category counts. */
    public static class refreshMessageCenterList {
        private final ArrayList<MessageCenterBean> list;

        public refreshMessageCenterList(ArrayList<MessageCenterBean> list) { this.list = list; }

        public ArrayList<MessageCenterBean> getList() { return list; }
    }

    /** The message centre's unread counts by category key. */
    public static class OnRefreshMesssageList {
        private final HashMap<String, Object> list;

        public OnRefreshMesssageList(HashMap<String, Object> list) { this.list = list; }

        public HashMap<String, Object> getList() { return list; }
    }

    /** Asks the message list screens to refresh their unread dots. */
    public static class refreshMessageListDot {
    }
}
