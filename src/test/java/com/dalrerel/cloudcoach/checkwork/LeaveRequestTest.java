/*
 * Drives the leave-request form and list under Robolectric, with a logged-in TestSession created
 * before each test and stopped after it. The first test picks the leave type from the
 * server-loaded dialog and writes the times straight into the view text and tags. It then saves
 * and submits, opens the list and expects exactly that one row. The second test swaps in a session
 * with its own seed, routes plain HTTP through the session server as a proxy and points the app at
 * the company host, so the form disables the day field and fills it from the server once both
 * times are confirmed.
 */
package com.dalrerel.cloudcoach.checkwork;

import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.checkwork.activity.AskForLeaveEditActivity;
import com.dalrerel.cloudcoach.checkwork.activity.AskForLeaveListActivity;
import com.dalrerel.cloudcoach.checkwork.adapter.AskForLeaveListAdapter;
import com.dalrerel.cloudcoach.checkwork.model.AskOfLeaveListEntity;
import com.dalrerel.cloudcoach.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LeaveRequestTest {

    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        session.stop();
    }

    /** A leave request with a type from the server is saved and submitted, and shows in the leave list. */
    @Test
    public void aSubmittedLeaveRequestShowsInTheLeaveList() throws Exception {
        AskForLeaveEditActivity edit = session.open(AskForLeaveEditActivity.class, null);
        edit.findViewById(R.id.askTypeView).performClick();
        // The types load from the server after the click, so the dialog is awaited rather than
        // expected at once; its positive button must leave the field holding the type the next
        // assertion names.
        waitUntil("the leave types", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Annual leave", ((EditText) edit.findViewById(R.id.askTypeView)).getText().toString());
        // As the time picker sets them: the shown time, and epoch seconds in the tag.
        pick(edit, R.id.beginTimeView, "2026-12-21 09:00", 1798275600L);
        pick(edit, R.id.endTimeView, "2026-12-22 18:00", 1798394400L);
        ((EditText) edit.findViewById(R.id.dayCountView)).setText("2");
        ((EditText) edit.findViewById(R.id.reasonView)).setText("Family visit");
        edit.findViewById(R.id.saveAndCommitButton).performClick();
        // The save finishes the edit activity, so isFinishing marks the end of the save and
        // submit.
        waitUntil("the request to be saved", edit::isFinishing);

        AskForLeaveListActivity list = session.open(AskForLeaveListActivity.class, null);
        AskForLeaveListAdapter adapter =
                (AskForLeaveListAdapter) ((RecyclerView) list.findViewById(R.id.listView)).getAdapter();
        waitUntil("the leave list", () -> adapter.getItemCount() > 0);
        // The wait only needs some row; this then requires exactly one, so a second stored request
        // fails here.
        assertEquals(1, adapter.getItemCount());
        AskOfLeaveListEntity.ListDTO row = adapter.getDataList().get(0);
        assertEquals("Family visit", row.getText());
        assertEquals("2", row.getDays());
    }

    /** For a company on its own server (is_ydlp 0; its address names client.example and is reached through the stand-in as
     *  the HTTP proxy, so requests stay on 127.0.0.1): the day count isn't typed but asked from the server for the picked times. */
    @Test
    public void theOwnServersFormAsksForTheDays() throws Exception {
        // The session from @Before is stopped first so the two sessions don't overlap.
        session.stop();
        session = TestSession.withSeed("{\"company\": [{\"id\": \"1\", \"is_ydlp\": \"0\"}], \"user\": [{\"username\": \"13800000000\", \"password\": \""
                + TestSession.md5("secret") + "\", \"realname\": \"Tester\"}]}");
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy port is the session server's own port, read from its URL, so requests for the
        // company host land on the test server.
        System.setProperty("http.proxyPort", String.valueOf(new java.net.URL(session.url).getPort()));
        try {
            com.dalrerel.cloudcoach.comm.api.NetModule.Companion.setHTTP_URL("http://client.example/");
            session.signIn("13800000000", "secret");
            TestSession.nextStarted(session.app);
            AskForLeaveEditActivity edit = session.open(AskForLeaveEditActivity.class, null);
            EditText days = edit.findViewById(R.id.dayCountView);
            // For this company type the count is not typed by hand, so the field must start
            // disabled.
            org.junit.Assert.assertFalse(days.isEnabled());
            for (int id : new int[]{R.id.beginTimeView, R.id.endTimeView}) {
                edit.findViewById(id).performClick();
                // Each time dialog is confirmed without changes; the day count request follows
                // both confirmations.
                TestSession.tap(TestSession.dialog(), "确定");
            }
            waitUntil("the day count", () -> "1".equals(days.getText().toString()));
        } finally {
            // Cleared in finally so a failed assertion can't leave the proxy set for later tests
            // in the same JVM.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /**
     * Writes the view directly, so nothing checks that the text and the seconds agree; callers
     * keep them consistent.
     */
    private static void pick(AskForLeaveEditActivity edit, int id, String shown, long seconds) {
        EditText view = edit.findViewById(id);
        view.setText(shown);
        view.setTag(seconds);
    }
}
