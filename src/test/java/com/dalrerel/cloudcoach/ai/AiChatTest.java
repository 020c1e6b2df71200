package com.dalrerel.cloudcoach.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.ai.Activity.AiChatActivity;
import com.dalrerel.cloudcoach.ai.api.DoubaoApiClient;
import com.dalrerel.cloudcoach.im.Im;
import com.dalrerel.cloudcoach.im.model.ChatMessage;
import com.dalrerel.cloudcoach.utils.Preference;
import com.j256.ormlite.dao.Dao;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AiChatTest {

    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        session.stop();
    }

    /** The AI assistant (nothing in the app starts it; opened as its Intent would be): a question, the answer streamed back on screen, and both once in the history the screen shows when opened again. */
    @Test
    public void aQuestionGetsAStreamedAnswer() throws Exception {
        // The assistant's address setting, pointed at the stand-in; the client is built once, so this is the only test that uses it.
        Preference.Companion.getInstance(session.app).put(DoubaoApiClient.AI_URL_KEY, session.url);
        AiChatActivity chat = session.open(AiChatActivity.class, new Intent(session.app, AiChatActivity.class));
        ((EditText) chat.findViewById(R.id.contentView)).setText("How do I close a deal?");
        long sent = System.currentTimeMillis();
        chat.findViewById(R.id.sendBtn).performClick();
        RecyclerView rows = chat.findViewById(R.id.chatView);
        String answer = "You asked: \"How do I close a deal?\". No language model runs on this stand-in server; this reply only repeats the question.";
        // The finished answer's row is redrawn with a fade that keeps the old row for a moment: waits for its end.
        TestSession.waitRunning("the whole answer", () -> chat.findViewById(R.id.sendBtn).isEnabled()
                && answer.equals(last(TestSession.texts(rows, R.id.tvContent))) && !rows.isAnimating());
        assertEquals(Arrays.asList("How do I close a deal?", answer), TestSession.texts(rows, R.id.tvContent));
        AiChatActivity again = session.open(AiChatActivity.class, new Intent(session.app, AiChatActivity.class));
        assertEquals(Arrays.asList("How do I close a deal?", answer), TestSession.texts(again.findViewById(R.id.chatView), R.id.tvContent));
        // Both stored with the time they were saved, in milliseconds.
        Dao<ChatMessage, Object> stored = Im.Companion.getInstance().getDataBaseManager().getDao(ChatMessage.class);
        for (ChatMessage row : stored.queryForAll()) {
            assertTrue(row.getUpdatetime() >= sent && row.getUpdatetime() <= System.currentTimeMillis());
        }
    }

    private static String last(List<String> texts) {
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }
}
