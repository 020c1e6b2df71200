// Stand-in for the RongCloud IM SDK (not served by Maven Central; its server can't be had here): the client, with an in-memory message store.
package io.rong.imlib;

import android.net.Uri;
import android.util.Base64;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Works in-process: connect(token) opens the store of the user the token names (the token itself,
 * or its part before the first ':'); messages sent, and messages handed in through
 * {@link #receive}, are kept with their conversations. Callbacks are called before the method
 * returns.
 */
public class RongIMClient {
    /**
     * Only three codes, each with just a text; RongIMClient's ErrorCode has many more, and each of
     * them also carries a numeric value.
     */
    public enum ErrorCode {
        UNKNOWN("unknown error"), NOT_CONNECTED("not connected"), MESSAGE_NOT_FOUND("message not found");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public enum ConnectionErrorCode {
        UNKNOWN, TOKEN_INCORRECT
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS, DATABASE_OPEN_ERROR
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE("network unavailable"), CONNECTED("connected"), CONNECTING("connecting"),
            UNCONNECTED("disconnected"), KICKED_OFFLINE_BY_OTHER_CLIENT("signed in on another device"),
            TOKEN_INCORRECT("token incorrect"), SIGN_OUT("signed out");

            private final String message;

            ConnectionStatus(String message) {
                this.message = message;
            }

            public String getMessage() {
                return message;
            }
        }

        void onChanged(ConnectionStatus status);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus code);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode code);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public interface OnRecallMessageListener {
        boolean onMessageRecalled(Message message, RecallNotificationMessage recallNotificationMessage);
    }

    public abstract static class OnReceiveMessageWrapperListener {
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static OnRecallMessageListener recallListener;

    private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
    private ConnectionStatusListener statusListener;
    private final List<OnReceiveMessageWrapperListener> receiveListeners = new CopyOnWriteArrayList<>();
    // The open store: whose it is, its messages by id and its conversations by type and target.
    private String currentUserId;
    private String storeUserId;
    private final Map<Integer, Message> messages = new LinkedHashMap<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final List<Message> offline = new ArrayList<>();
    private int lastMessageId;
    private long lastTime;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void setOnRecallMessageListener(OnRecallMessageListener listener) {
        recallListener = listener;
    }

    /**
     * The stand-in's inbound entry point: hands in a message that senderUserId sent into the
     * conversation (type, targetId) of the current user (for a private chat targetId is the
     * sender). It is stored unread, its content's user info is cached, and the receive listeners
     * get it now while connected, else on the next connect (as offline). Returns the stored
     * message, or null when no user is signed in.
     */
    public static Message receive(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content) {
        // RongIMClient has no such method, since its messages come from its server; here the
        // message gets a random UId and a local sent time through store.
        Message message = Message.obtain(targetId, type, content);
        boolean connected;
        synchronized (INSTANCE) {
            if (INSTANCE.currentUserId == null) {
                return null;
            }
            message.setSenderUserId(senderUserId);
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            message.setSentStatus(Message.SentStatus.SENT);
            message.setUId(UUID.randomUUID().toString());
            INSTANCE.store(message);
            connected = INSTANCE.status == ConnectionStatusListener.ConnectionStatus.CONNECTED;
            // Signed in but not connected: the message waits in offline, and the next connect
            // hands it out with a countdown of how many are left.
            if (!connected) {
                INSTANCE.offline.add(message);
            }
        }
        if (content != null && content.getUserInfo() != null) {
            RongUserInfoManager.getInstance().refreshUserInfoCache(content.getUserInfo());
        }
        if (connected) {
            for (OnReceiveMessageWrapperListener listener : INSTANCE.receiveListeners) {
                listener.onReceived(message, 0, false, false);
            }
        }
        return message;
    }

    /** The other inbound entry point: the sender of message messageId recalled it. */
    public static boolean recall(int messageId) {
        Message message;
        RecallNotificationMessage notification;
        synchronized (INSTANCE) {
            message = INSTANCE.messages.get(messageId);
            if (message == null) {
                return false;
            }
            notification = INSTANCE.replaceByRecall(message, message.getSenderUserId());
        }
        if (recallListener != null) {
            recallListener.onMessageRecalled(message, notification);
        }
        return true;
    }

    /** The IM server's side, read by the stand-in API server: the conversation ("PRIVATE/2", "GROUP/5") of userId's message of this UId, or null. */
    public static String conversationOf(String userId, String uId) {
        synchronized (INSTANCE) {
            for (Message message : INSTANCE.messages.values()) {
                // Only the user whose store is open can find a message here, since one store is
                // kept at a time; any other userId gives null, even for a message that user
                // received.
                if (String.valueOf(userId).equals(INSTANCE.storeUserId) && String.valueOf(uId).equals(message.getUId())) {
                    return key(message.getConversationType(), message.getTargetId());
                }
            }
        }
        return null;
    }

    /** As conversationOf: the sender's id and the text of userId's message of this UId ("" for a message without text), or null. */
    public static String[] senderAndTextOf(String userId, String uId) {
        synchronized (INSTANCE) {
            for (Message message : INSTANCE.messages.values()) {
                if (String.valueOf(userId).equals(INSTANCE.storeUserId) && String.valueOf(uId).equals(message.getUId())) {
                    String text = textOf(message.getContent());
                    return new String[]{message.getSenderUserId(), text == null ? "" : text};
                }
            }
        }
        return null;
    }

    // Connection: called through RongIM.

    public void connect(String token, ConnectCallback callback) {
        // RongIMClient checks the token with its server; here any non-empty token is accepted and
        // only its text before the first ':' is used, so "7:abc" signs in user 7.
        if (token == null || token.isEmpty()) {
            setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            callback.onError(ConnectionErrorCode.TOKEN_INCORRECT);
            return;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        String userId = token.split(":", 2)[0];
        synchronized (this) {
            // A different user's connect wipes the store, so going from user 7 to user 8 and back
            // to 7 finds 7's messages gone, where RongIMClient keeps a local database for each
            // user.
            if (!userId.equals(storeUserId)) {
                messages.clear();
                conversations.clear();
                offline.clear();
                storeUserId = userId;
            }
            currentUserId = userId;
        }
        callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        callback.onSuccess(userId);
        List<Message> arrived;
        synchronized (this) {
            arrived = new ArrayList<>(offline);
            offline.clear();
        }
        // With three queued messages, each listener gets them oldest first with left 2, 1, 0 and
        // offline set, and only after onSuccess has already run.
        for (int i = 0; i < arrived.size(); i++) {
            for (OnReceiveMessageWrapperListener listener : receiveListeners) {
                listener.onReceived(arrived.get(i), arrived.size() - 1 - i, false, true);
            }
        }
    }

    /**
     * Only the status changes: the user stays signed in, so sends fail at deliver and received
     * messages wait in offline for the next connect.
     */
    public void disconnect() {
        setStatus(ConnectionStatusListener.ConnectionStatus.UNCONNECTED);
    }

    /** Disconnects and closes the store; the same user's store opens again on the next connect. */
    public void logout() {
        synchronized (this) {
            currentUserId = null;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.SIGN_OUT);
    }

    public void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public void addOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        receiveListeners.add(listener);
    }

    public void removeOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        receiveListeners.remove(listener);
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus status) {
        this.status = status;
        if (statusListener != null) {
            statusListener.onChanged(status);
        }
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    // Sending.

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback);
    }

    /** Stores the message as sent by the current user; it fails while not connected. */
    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        if (!attach(message)) {
            if (callback != null) {
                callback.onError(message, ErrorCode.NOT_CONNECTED);
            }
            return;
        }
        if (callback != null) {
            callback.onAttached(message);
        }
        if (!deliver(message)) {
            if (callback != null) {
                callback.onError(message, ErrorCode.NOT_CONNECTED);
            }
        } else if (callback != null) {
            callback.onSuccess(message);
        }
    }

    /** As sendMessage; the image's upload is the local file itself, so its remote uri is its local uri. */
    public void sendImageMessage(Message message, String pushContent, String pushData, SendImageMessageCallback callback) {
        if (!attach(message)) {
            callback.onError(message, ErrorCode.NOT_CONNECTED);
            return;
        }
        callback.onAttached(message);
        if (message.getContent() instanceof ImageMessage) {
            ImageMessage image = (ImageMessage) message.getContent();
            image.setRemoteUri(image.getLocalUri());
        }
        if (!deliver(message)) {
            callback.onError(message, ErrorCode.NOT_CONNECTED);
            return;
        }
        // Progress jumps straight to 100 with no upload in between, where RongIMClient reports the
        // upload as it goes.
        callback.onProgress(message, 100);
        callback.onSuccess(message);
    }

    /** Stores an outgoing message as SENDING; false when no user is signed in. */
    private synchronized boolean attach(Message message) {
        if (currentUserId == null) {
            message.setSentStatus(Message.SentStatus.FAILED);
            return false;
        }
        message.setSenderUserId(currentUserId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        if (message.getContent() instanceof VoiceMessage) {
            fillBase64((VoiceMessage) message.getContent());
        }
        store(message);
        return true;
    }

    /** Marks an attached message SENT (with its UId) while connected, else FAILED. */
    private synchronized boolean deliver(Message message) {
        if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            message.setSentStatus(Message.SentStatus.FAILED);
            return false;
        }
        message.setSentStatus(Message.SentStatus.SENT);
        if (message.getUId() == null) {
            message.setUId(UUID.randomUUID().toString());
        }
        return true;
    }

    /** Voice travels inline: reads the recorded file into the content's Base64. */
    private static void fillBase64(VoiceMessage voice) {
        Uri uri = voice.getUri();
        if (voice.getBase64() != null || uri == null || uri.getPath() == null) {
            return;
        }
        try {
            voice.setBase64(Base64.encodeToString(Files.readAllBytes(new File(uri.getPath()).toPath()), Base64.NO_WRAP));
        } catch (IOException e) {
            // no readable file: the message goes without audio
        }
    }

    /**
     * Keeps the message under its id; a message resent under the id it was stored with keeps it,
     * any other gets the next id and a new sent time. Its conversation is created as needed.
     */
    private void store(Message message) {
        Message stored = messages.get(message.getMessageId());
        boolean resent = stored != null && stored.getConversationType() == message.getConversationType()
                && String.valueOf(stored.getTargetId()).equals(message.getTargetId());
        if (!resent) {
            message.setMessageId(++lastMessageId);
        }
        // Sent times come from the local clock, pushed up by at least 1 ms per message: two
        // messages stored in the same millisecond 1000 get 1000 and 1001. In RongIMClient the
        // server sets the sent time.
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        message.setSentTime(lastTime);
        messages.put(message.getMessageId(), message);
        conversation(message.getConversationType(), message.getTargetId(), true);
    }

    // Recalling and deleting.

    public void recallMessage(Message message, String pushContent, ResultCallback<RecallNotificationMessage> callback) {
        RecallNotificationMessage notification;
        synchronized (this) {
            Message stored = message == null ? null : messages.get(message.getMessageId());
            if (stored == null || status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                callback.onError(stored == null ? ErrorCode.MESSAGE_NOT_FOUND : ErrorCode.NOT_CONNECTED);
                return;
            }
            notification = replaceByRecall(stored, currentUserId);
            message.setContent(notification);
        }
        callback.onSuccess(notification);
    }

    private RecallNotificationMessage replaceByRecall(Message message, String operatorId) {
        RecallNotificationMessage notification = new RecallNotificationMessage(operatorId, System.currentTimeMillis(), message.getObjectName());
        message.setContent(notification);
        message.setObjectName(null);
        return notification;
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        synchronized (this) {
            for (int id : messageIds) {
                messages.remove(id);
            }
        }
        done(callback, true);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (this) {
            messages.values().removeAll(messagesOf(type, targetId));
        }
        done(callback, true);
    }

    // Conversations.

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }

    /** The stored conversation, created when create is set; null otherwise when missing. */
    private Conversation conversation(Conversation.ConversationType type, String targetId, boolean create) {
        Conversation conversation = conversations.get(key(type, targetId));
        if (conversation == null && create) {
            conversation = Conversation.obtain(type, targetId, null);
            conversations.put(key(type, targetId), conversation);
        }
        return conversation;
    }

    /** A copy of a stored conversation, with its latest message, unread and mention counts. */
    private Conversation snapshot(Conversation stored) {
        String title = stored.getConversationTitle();
        // A private conversation is titled with its user's name, as far as a message carried it.
        if ((title == null || title.isEmpty()) && stored.getConversationType() == Conversation.ConversationType.PRIVATE
                && RongUserInfoManager.getInstance().getUserInfo(stored.getTargetId()) != null) {
            title = RongUserInfoManager.getInstance().getUserInfo(stored.getTargetId()).getName();
        }
        Conversation copy = Conversation.obtain(stored.getConversationType(), stored.getTargetId(), title);
        copy.setPortraitUrl(stored.getPortraitUrl());
        copy.setTop(stored.isTop());
        copy.setDraft(stored.getDraft());
        copy.setNotificationStatus(stored.getNotificationStatus());
        List<Message> list = messagesOf(stored.getConversationType(), stored.getTargetId());
        int unread = 0;
        int mentioned = 0;
        for (Message message : list) {
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE && !isRead(message)) {
                unread++;
                MessageContent content = message.getContent();
                if (content != null && content.getMentionedInfo() != null && mentions(content, currentUserId)) {
                    mentioned++;
                }
            }
        }
        copy.setUnreadMessageCount(unread);
        copy.setMentionedCount(mentioned);
        if (!list.isEmpty()) {
            Message latest = list.get(list.size() - 1);
            copy.setLatestMessage(latest.getContent());
            copy.setLatestMessageId(latest.getMessageId());
            copy.setSentTime(latest.getSentTime());
            copy.setReceivedTime(latest.getSentTime());
            copy.setSenderUserId(latest.getSenderUserId());
            copy.setObjectName(latest.getObjectName());
            copy.setSentStatus(latest.getSentStatus());
            copy.setReceivedStatus(latest.getReceivedStatus());
        }
        return copy;
    }

    private static boolean isRead(Message message) {
        return message.getReceivedStatus() != null && message.getReceivedStatus().isRead();
    }

    private static boolean mentions(MessageContent content, String userId) {
        switch (content.getMentionedInfo().getType()) {
            case ALL:
                return true;
            case PART:
                List<String> ids = content.getMentionedInfo().getMentionedUserIdList();
                return ids != null && ids.contains(userId);
            default:
                return false;
        }
    }

    /** The messages of a conversation, oldest first. */
    private List<Message> messagesOf(Conversation.ConversationType type, String targetId) {
        List<Message> list = new ArrayList<>();
        for (Message message : messages.values()) {
            if (message.getConversationType() == type && String.valueOf(message.getTargetId()).equals(String.valueOf(targetId))) {
                list.add(message);
            }
        }
        Collections.sort(list, Comparator.comparingLong(Message::getSentTime).thenComparingInt(Message::getMessageId));
        return list;
    }

    /** Pinned conversations first, then the most recent. */
    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        List<Conversation> list = new ArrayList<>();
        synchronized (this) {
            if (!ready(callback)) {
                return;
            }
            for (Conversation conversation : conversations.values()) {
                list.add(snapshot(conversation));
            }
        }
        Collections.sort(list, (a, b) -> a.isTop() != b.isTop() ? (a.isTop() ? -1 : 1) : Long.compare(b.getSentTime(), a.getSentTime()));
        callback.onSuccess(list);
    }

    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        Conversation result;
        synchronized (this) {
            if (!ready(callback)) {
                return;
            }
            Conversation stored = conversation(type, targetId, false);
            result = stored == null ? null : snapshot(stored);
        }
        callback.onSuccess(result);
    }

    /** Takes the conversation off the list; its messages stay. */
    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean removed;
        synchronized (this) {
            removed = conversations.remove(key(type, targetId)) != null;
        }
        done(callback, removed);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop, ResultCallback<Boolean> callback) {
        synchronized (this) {
            if (!ready(callback)) {
                return;
            }
            conversation(type, targetId, true).setTop(isTop);
        }
        done(callback, true);
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
        int count;
        synchronized (this) {
            if (!ready(callback)) {
                return;
            }
            count = snapshot(Conversation.obtain(type, targetId, null)).getUnreadMessageCount();
        }
        callback.onSuccess(count);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (this) {
            for (Message message : messagesOf(type, targetId)) {
                if (!isRead(message)) {
                    message.setReceivedStatus(new Message.ReceivedStatus(1));
                }
            }
        }
        done(callback, true);
    }

    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus status, ResultCallback<Boolean> callback) {
        boolean found;
        synchronized (this) {
            Message message = messages.get(messageId);
            found = message != null;
            if (found) {
                message.setReceivedStatus(status);
            }
        }
        done(callback, found);
    }

    // Reading messages; lists come newest first.

    public void getMessage(int messageId, ResultCallback<Message> callback) {
        Message message;
        synchronized (this) {
            message = messages.get(messageId);
        }
        callback.onSuccess(message);
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count, ResultCallback<List<Message>> callback) {
        getHistoryMessages(type, targetId, Long.MAX_VALUE, count, 0, callback);
    }

    /** Up to before messages sent before dateTime and up to after sent at or after it. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, long dateTime, int before, int after, ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        synchronized (this) {
            if (!ready(callback)) {
                return;
            }
            List<Message> list = messagesOf(type, targetId);
            List<Message> older = new ArrayList<>();
            for (Message message : list) {
                if (message.getSentTime() < dateTime) {
                    older.add(message);
                } else if (result.size() < after) {
                    result.add(message);
                }
            }
            Collections.reverse(result);
            for (int i = older.size() - 1; i >= 0 && i >= older.size() - before; i--) {
                result.add(older.get(i));
            }
        }
        callback.onSuccess(result);
    }

    /** Up to count messages of that object name older than oldestMessageId (from the newest when it is 0 or less). */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, String objectName, int oldestMessageId, int count, ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        synchronized (this) {
            if (!ready(callback)) {
                return;
            }
            List<Message> list = messagesOf(type, targetId);
            for (int i = list.size() - 1; i >= 0 && result.size() < count; i--) {
                Message message = list.get(i);
                if ((oldestMessageId <= 0 || message.getMessageId() < oldestMessageId) && String.valueOf(objectName).equals(message.getObjectName())) {
                    result.add(message);
                }
            }
        }
        callback.onSuccess(result);
    }

    /** The server's history is this store: up to count messages sent before dateTime. */
    public void getRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long dateTime, int count, ResultCallback<List<Message>> callback) {
        getHistoryMessages(type, targetId, dateTime, count, 0, callback);
    }

    /** Up to count messages whose text holds keyword, sent before beginTime (any time when it is 0). */
    public void searchMessages(Conversation.ConversationType type, String targetId, String keyword, int count, long beginTime, ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        synchronized (this) {
            if (!ready(callback)) {
                return;
            }
            List<Message> list = messagesOf(type, targetId);
            for (int i = list.size() - 1; i >= 0 && result.size() < count; i--) {
                Message message = list.get(i);
                if ((beginTime <= 0 || message.getSentTime() < beginTime) && matches(message, keyword)) {
                    result.add(message);
                }
            }
        }
        callback.onSuccess(result);
    }

    /** The conversations of those types holding messages of those object names whose text holds keyword. */
    public void searchConversations(String keyword, Conversation.ConversationType[] types, String[] objectNames, ResultCallback<List<SearchConversationResult>> callback) {
        List<SearchConversationResult> result = new ArrayList<>();
        synchronized (this) {
            if (!ready(callback)) {
                return;
            }
            List<String> names = Arrays.asList(objectNames);
            for (Conversation conversation : conversations.values()) {
                if (!Arrays.asList(types).contains(conversation.getConversationType())) {
                    continue;
                }
                int matches = 0;
                for (Message message : messagesOf(conversation.getConversationType(), conversation.getTargetId())) {
                    if (names.contains(message.getObjectName()) && matches(message, keyword)) {
                        matches++;
                    }
                }
                if (matches > 0) {
                    SearchConversationResult found = new SearchConversationResult();
                    found.setConversation(snapshot(conversation));
                    found.setMatchCount(matches);
                    result.add(found);
                }
            }
        }
        callback.onSuccess(result);
    }

    private static boolean matches(Message message, String keyword) {
        String text = textOf(message.getContent());
        return text != null && keyword != null && text.contains(keyword);
    }

    /** A text's or a link card's words, else null. */
    private static String textOf(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (content instanceof RichContentMessage) {
            return ((RichContentMessage) content).getTitle() + " " + ((RichContentMessage) content).getContent();
        }
        return null;
    }

    /** False, after telling the callback, when no user's store is open. */
    private boolean ready(ResultCallback<?> callback) {
        if (currentUserId != null) {
            return true;
        }
        if (callback != null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
        }
        return false;
    }

    private static <T> void done(ResultCallback<T> callback, T value) {
        if (callback != null) {
            callback.onSuccess(value);
        }
    }
}
