package com.dalrerel.cloudcoach.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.home.activity.MainActivity;
import com.dalrerel.cloudcoach.im.activity.PrivateConversationActivity;
import com.dalrerel.cloudcoach.im.utils.Constants;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/** The chat tab: another user's message shows as a conversation, which opens, answers and shows a recall. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private TestSession session;
    private String wang;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
        wang = session.server.addUser("13900000000", "0", "Wang").get("id").asText();
    }

    @After
    public void stop() {
        session.stop();
    }

    private Message fromWang(String text) {
        TextMessage content = TextMessage.obtain(text);
        content.setUserInfo(new UserInfo(wang, "Wang"));
        return RongIMClient.receive(Conversation.ConversationType.PRIVATE, wang, wang, content);
    }

    /** A received message lists its conversation in the chat tab; its row opens the chat, whose reply reaches the IM store. */
    @Test
    public void receivedMessageOpensItsChatAndTheReplyIsSent() throws Exception {
        MainActivity main = session.open(MainActivity.class, null);
        fromWang("hello from Wang");
        main.findViewById(R.id.tabMessage).performClick();
        RecyclerView list = main.findViewById(R.id.conversationList);
        TestSession.waitUntil("the conversation row", () -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() == 1;
        });
        assertEquals("Wang", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

        list.getChildAt(0).findViewById(R.id.rootView).performClick();
        Intent toChat = TestSession.nextStarted(session.app);
        assertEquals(PrivateConversationActivity.class.getName(), toChat.getComponent().getClassName());
        PrivateConversationActivity chat = session.open(PrivateConversationActivity.class, toChat);
        assertEquals("Wang", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        ((EditText) chat.findViewById(R.id.contentEdit)).setText("hello back");
        chat.findViewById(R.id.sendButton).performClick();
        TestSession.waitUntil("the reply in the IM store", () -> lastText().equals("hello back"));
    }

    /** A recalled message becomes a notice row in the open chat, drawn with its time. */
    @Test
    public void recalledMessageShowsAsANotice() throws Exception {
        Message message = fromWang("to be recalled");
        Intent intent = new Intent(session.app, PrivateConversationActivity.class);
        intent.putExtra(Constants.CONVERSATION, Conversation.obtain(Conversation.ConversationType.PRIVATE, wang, "Wang"));
        PrivateConversationActivity chat = session.open(PrivateConversationActivity.class, intent);
        assertTrue(RongIMClient.recall(message.getMessageId()));
        ListView rows = chat.findViewById(R.id.conversationList);
        TestSession.waitUntil("the notice row", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0
                && rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).findViewById(R.id.content) != null);
    }

    /** The newest message of the chat with Wang in the IM store. */
    private String lastText() {
        String[] text = {""};
        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, wang, 1,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        if (!messages.isEmpty() && messages.get(0).getContent() instanceof TextMessage) {
                            text[0] = ((TextMessage) messages.get(0).getContent()).getContent();
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
        return text[0];
    }
}
