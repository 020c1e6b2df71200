/*
 * Robolectric tests of the messages a user gets about their own follow-ups, run against a test
 * server through TestSession. Each test seeds data with session.call as the logged-in user and
 * with session.callAs as a second user, so the comments and reminders come from a colleague. It
 * then reaches the list and follows each tap by opening the Intent that nextStarted hands back.
 * Three tests reach their list through fromMessageCentre; the fourth goes from the client list to
 * the client detail, then to its follow-up records. Screens load their data off the main thread,
 * so every check after a screen opens polls with waitUntil instead of asserting at once.
 */
package com.dalrerel.cloudcoach.followup;

import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.home.activity.MainActivity;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.client.activity.ClientDetailActivity;
import com.dalrerel.cloudcoach.client.activity.ClientFollowUpRecordActivity;
import com.dalrerel.cloudcoach.client.activity.ClientFollowupMessageActivity;
import com.dalrerel.cloudcoach.client.activity.ClientListActivity;
import com.dalrerel.cloudcoach.comm.activity.CommentMessageListActivity;
import com.dalrerel.cloudcoach.followup.activity.AtMessageListActivity;
import com.dalrerel.cloudcoach.im.activity.MessageCenterActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectFollowUpDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Messages about my follow-ups, from Me -> message centre. */
@RunWith(RobolectricTestRunner.class)
public class FollowupMessageTest {

    /**
     * Set by logIn before each test and stopped after it; every test and fromMessageCentre read
     * it, so none of them can run outside a test.
     */
    private TestSession session;

    @Before
    public void logIn() throws Exception {
        // Runs before each test, so each test starts from a freshly logged-in session.
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        // JUnit runs @After even when the test fails, so the session is always stopped.
        session.stop();
    }

    /** A colleague's comment on my follow-up shows in the comment messages. */
    @Test
    public void aColleaguesCommentShowsInTheCommentMessages() throws Exception {
        // The client's id is read from the reply's "id" field; Jackson's path(...).asText() yields
        // an empty string instead of throwing when the field is absent.
        String client = session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\"}").path("id").asText();
        // client_id ties the follow-up to the client just made, and the note goes in encoded form.
        // The detail test later expects its plain text on screen.
        String followup = session.call("pp.followup.fo_add", "{\"client_id\":\"" + client + "\",\"encode_note\":\"Q2FsbGVkIHRoZSBidXllcg==\"}").path("id").asText();
        // callAs sends the comment as the second user, so it is a colleague's comment on my
        // follow-up and produces a message for me. The words travel in both the content and the
        // encode_content fields.
        session.callAs("13900000000", "Wang", "pp.followup.comment_add", "{\"fo_id\":\"" + followup + "\",\"content\":\"Well+done\",\"encode_content\":\"V2VsbCBkb25l\"}");
        // fromMessageCentre taps the "评论" category and returns the Intent it starts; session.open
        // turns that Intent into the running list activity.
        CommentMessageListActivity messages = session.open(CommentMessageListActivity.class, fromMessageCentre("评论"));
        RecyclerView rows = messages.findViewById(R.id.listView);
        // The adapter is filled asynchronously, so the test waits for a first row before reading
        // it.
        waitUntil("the message", () -> rows.getAdapter().getItemCount() > 0);
        waitUntil("its text", () -> TestSession.shows(TestSession.row(rows, 0), "Well done"));
        // The date column must hold a full timestamp: four-digit year, two-digit month and day,
        // then hours, minutes and seconds separated by colons.
        assertTrue(((android.widget.TextView) TestSession.row(rows, 0).findViewById(R.id.date)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    /** The comment message opens the follow-up's detail, with its note and the comment; the message is then read. */
    @Test
    public void aCommentMessageOpensTheFollowupDetail() throws Exception {
        String client = session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\"}").path("id").asText();
        String followup = session.call("pp.followup.fo_add", "{\"client_id\":\"" + client + "\",\"encode_note\":\"Q2FsbGVkIHRoZSBidXllcg==\"}").path("id").asText();
        session.callAs("13900000000", "Wang", "pp.followup.comment_add", "{\"fo_id\":\"" + followup + "\",\"content\":\"Well+done\",\"encode_content\":\"V2VsbCBkb25l\"}");
        CommentMessageListActivity messages = session.open(CommentMessageListActivity.class, fromMessageCentre("评论"));
        RecyclerView rows = messages.findViewById(R.id.listView);
        waitUntil("the message", () -> rows.getAdapter().getItemCount() > 0);
        // Clicking the first row starts the detail screen, and nextStarted returns that Intent for
        // session.open.
        TestSession.row(rows, 0).performClick();
        ProjectFollowUpDetailsActivity detail = session.open(ProjectFollowUpDetailsActivity.class, TestSession.nextStarted(session.app));
        View root = detail.getWindow().getDecorView();
        // Both texts must appear. The comment line joins the commenter's name and the text with a
        // full-width colon, as in "Wang：Well done".
        waitUntil("the note and the comment", () -> TestSession.shows(root, "Called the buyer") && TestSession.shows(root, "Wang：Well done"));
        // Opening the detail marks the message read on the server. The first entry of
        // followup_message must then carry status "2".
        assertEquals("2", session.call("pp.followup.followup_message", "{}").path("list").get(0).path("status").asText());
    }

    /** A colleague's follow-up that reminds me shows in my "@me" messages with its note; the task the colleague gave me doesn't. */
    @Test
    public void aFollowupRemindingMeShowsInTheAtMessages() throws Exception {
        // The colleague's follow-up has no client and names user "1" in remind_user, which is what
        // should put it among my "@me" messages.
        session.callAs("13900000000", "Wang", "pp.followup.fo_add", "{\"encode_note\":\"Q2FsbGVkIHRoZSBidXllcg==\",\"remind_user\":[\"1\"]}");
        // A task from the same colleague, given to user "1"; it must not appear among the "@me"
        // messages.
        session.callAs("13900000000", "Wang", "pp.apptask.add_or_save_task", "{\"title\":\"Send the quote\",\"task_userid\":\"1\"}");
        AtMessageListActivity messages = session.open(AtMessageListActivity.class, fromMessageCentre("@我的"));
        RecyclerView rows = messages.findViewById(R.id.listView);
        waitUntil("the message", () -> rows.getAdapter().getItemCount() > 0);
        waitUntil("its text", () -> TestSession.shows(TestSession.row(rows, 0), "Called the buyer"));
        // Exactly one row remains: the reminding follow-up. A count of 2 would mean the task also
        // reached this list.
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    /** A colleague's comment on my follow-up of a client: the client's follow-up records show "1条新消息", which lists it; then it is read. */
    @Test
    public void aClientsNewFollowupMessageIsListedFromItsRecords() throws Exception {
        // The address is set so the test can tell the client detail has loaded, by waiting for
        // that text.
        String client = session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\",\"address\":\"1 Harbour Road\"}").path("id").asText();
        String followup = session.call("pp.followup.fo_add", "{\"client_id\":\"" + client + "\",\"encode_note\":\"Q2FsbGVkIHRoZSBidXllcg==\"}").path("id").asText();
        session.callAs("13900000000", "Wang", "pp.followup.comment_add", "{\"fo_id\":\"" + followup + "\",\"content\":\"Well+done\",\"encode_content\":\"V2VsbCBkb25l\"}");
        // The list is opened from the Intent that session.tile gives for the "client" tile.
        ClientListActivity list = session.open(ClientListActivity.class, session.tile("client"));
        RecyclerView clients = list.findViewById(R.id.listView);
        // Waits for exactly one row, the client just created.
        waitUntil("the client", () -> clients.getAdapter().getItemCount() == 1);
        TestSession.row(clients, 0).performClick();
        ClientDetailActivity detail = session.open(ClientDetailActivity.class, TestSession.nextStarted(session.app));
        waitUntil("the client's values", () -> TestSession.shows(detail.getWindow().getDecorView(), "1 Harbour Road"));
        // viewFollowButton on the client detail starts the client's follow-up records.
        detail.findViewById(R.id.viewFollowButton).performClick();
        ClientFollowUpRecordActivity records = session.open(ClientFollowUpRecordActivity.class, TestSession.nextStarted(session.app));
        View banner = records.findViewById(R.id.newMessageView);
        // The banner must be visible and must show the count of unread messages: one comment gives
        // "1条新消息".
        waitUntil("the new message", () -> banner.getVisibility() == View.VISIBLE && TestSession.shows(records.getWindow().getDecorView(), "1条新消息"));
        banner.performClick();
        ClientFollowupMessageActivity messages = session.open(ClientFollowupMessageActivity.class, TestSession.nextStarted(session.app));
        // This screen's list uses the contentView id, not listView like the other lists.
        RecyclerView rows = messages.findViewById(R.id.contentView);
        waitUntil("the message", () -> rows.getAdapter().getItemCount() == 1);
        View row = TestSession.row(rows, 0);
        // The single row must show the commenter, the comment and the note of the follow-up it
        // answers.
        assertTrue(TestSession.shows(row, "Wang") && TestSession.shows(row, "Well done") && TestSession.shows(row, "Called the buyer"));
        // The records screen stays under the message list, and listing the message hides its
        // banner; the test waits for GONE.
        waitUntil("the banner to go", () -> banner.getVisibility() == View.GONE);
        // The server must agree: the client's new_message_total is back to zero.
        assertEquals(0, session.call("pp.followup.client_followup", "{\"id\":\"" + client + "\"}").path("new_message_total").asInt());
    }

    /** Me tab -> message centre -> the category row with this title; gives the Intent it starts. */
    private Intent fromMessageCentre(String title) throws Exception {
        // MainActivity is opened with a null Intent, as from the launcher.
        MainActivity main = session.open(MainActivity.class, null);
        // The Me tab holds the message-centre entry clicked next; the entry must exist only after
        // this tab is shown.
        main.findViewById(R.id.tabMine).performClick();
        main.findViewById(R.id.messageCenter).performClick();
        MessageCenterActivity centre = session.open(MessageCenterActivity.class, TestSession.nextStarted(session.app));
        ListView categories = centre.findViewById(R.id.list);
        // A one-element array lets the lambda store the found index; -1 means the title has not
        // been seen yet.
        int[] at = {-1};
        // the categories arrive from the chat client's conversation list, loaded on another thread
        waitUntil("the category " + title, () -> {
            // Each row is built through the adapter rather than read from on-screen children, so
            // the search works before the list is laid out. If several rows show the title, the
            // last one wins.
            for (int i = 0; i < categories.getAdapter().getCount(); i++)
                if (TestSession.shows(categories.getAdapter().getView(i, null, categories), title)) at[0] = i;
            // Keeps polling until some row shows the title.
            return at[0] >= 0;
        });
        // performItemClick with a null view and the index as both position and id fires the list's
        // item-click listener as a tap would.
        categories.performItemClick(null, at[0], at[0]);
        // Returns the Intent the category row started, for the caller to open with its own
        // activity class.
        return TestSession.nextStarted(session.app);
    }
}
