/*
 * Tests for the follow-up writing screen reached from the workbench tile. One test types a note,
 * links it to a project through the relation dialog and the project picker, saves, and then asks
 * the server for that project's follow-ups. The other saves with no note. It checks the toast,
 * that the screen stays open, and that the server's follow-up list is empty. Each test logs in a
 * new session and stops it afterwards.
 */
package com.dalrerel.cloudcoach.followup;

import static com.dalrerel.cloudcoach.TestSession.clickRow;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.followup.activity.CommAddFollowupActivity;
import com.dalrerel.cloudcoach.project.activity.SelectProjectActivity;
import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Writing a follow-up from the workbench tile "jlsf". */
@RunWith(RobolectricTestRunner.class)
public class FollowupAddTest {

    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        session.stop();
    }

    /** A note tied to a picked project is stored on that project. */
    @Test
    public void aFollowupOnAProjectReachesTheServer() throws Exception {
        // The project id from the add call is kept so that the project's follow-ups can be queried
        // after saving.
        String project = session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\"}").path("project_id").asText();
        // clickTile gives the intent the tile started, and open launches the writing screen from
        // it.
        CommAddFollowupActivity add = session.open(CommAddFollowupActivity.class, session.clickTile("jlsf"));
        ((EditText) add.findViewById(R.id.followContent)).setText("Called the buyer");
        add.findViewById(R.id.relationView).performClick();
        // Picks the relation option that the project picker follows.
        TestSession.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "项目");
        // Inside the lambda, the wait's InterruptedException is wrapped in an unchecked
        // AssertionError, which fails the test.
        session.pick(add, SelectProjectActivity.class, picker -> {
            RecyclerView rows = picker.findViewById(R.id.listView);
            try {
                waitUntil("the projects", () -> rows.getAdapter().getItemCount() > 0);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The project added above is expected at row 0.
            clickRow(rows, 0);
        });
        add.findViewById(R.id.rightButton).performClick();
        // The screen finishing is taken as the sign that the save completed.
        waitUntil("the follow-up to be saved", add::isFinishing);

        JsonNode saved = session.call("pp.followup.followup", "{\"id\":\"" + project + "\"}").path("list");
        assertEquals(1, saved.size());
        // The note is stored Base64-encoded in encode_note, so it is decoded as UTF-8 before
        // comparing it with the typed text.
        assertEquals("Called the buyer", new String(Base64.getDecoder().decode(saved.get(0).path("encode_note").asText()), StandardCharsets.UTF_8));
    }

    /** An empty note is refused before anything is sent. */
    @Test
    public void anEmptyFollowupIsNotSaved() throws Exception {
        CommAddFollowupActivity add = session.open(CommAddFollowupActivity.class, session.clickTile("jlsf"));
        // Save is pressed without typing anything into the note field.
        add.findViewById(R.id.rightButton).performClick();
        assertEquals("请输入跟进内容", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // An empty list from this call shows that no follow-up was stored.
        assertEquals(0, session.call("pp.followup.followup_message", "{}").path("list").size());
    }
}
