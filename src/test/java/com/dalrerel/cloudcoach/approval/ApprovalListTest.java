/*
 * Covers the approval list that the workbench's audit tile opens, with leave requests as the
 * records under approval. The first test posts a colleague's request under another account. It
 * then fills and submits the admin's own request through the leave form, checks that it is the one
 * row of the list, and checks that the row starts the leave detail with that request's id. It also
 * checks that the second tab shows only the colleague as submitter. The second test seeds a
 * request with a direct call and reads the approval flow that the leave detail shows for it. Each
 * test logs in a fresh session before it runs and stops that session afterwards.
 */
package com.dalrerel.cloudcoach.approval;

import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.approval.activity.ApprovalListActivity;
import com.dalrerel.cloudcoach.checkwork.activity.AskForLeaveDetailActivity;
import com.dalrerel.cloudcoach.checkwork.activity.AskForLeaveEditActivity;
import com.dalrerel.cloudcoach.home.activity.MainActivity;
import com.dalrerel.cloudcoach.utils.Constants;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApprovalListTest {

    /**
     * The logged-in session through which each test opens screens and calls the server; logIn
     * replaces it before every test and stop ends it after every test.
     */
    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        session.stop();
    }

    /** A leave request saved and submitted is listed under 审批 (workbench) as mine, named by its type, and its row opens the
     *  request; 待我审核 lists a colleague's request for the admin, not the admin's own. */
    @Test
    public void aSubmittedLeaveRequestIsListedForApproval() throws Exception {
        // Posted under a second account, named Colleague, before the admin's own request exists.
        // This gives the later 待我审核 tab exactly one request that is not the admin's.
        session.callAs("13900000000", "Colleague", "pp.clock.leave_add", "{\"type\":\"2\",\"start_time\":\"1798275600\",\"end_time\":\"1798308000\","
                + "\"days\":\"1\",\"text\":\"Flu\",\"is_audit\":\"1\",\"pic\":[]}");
        AskForLeaveEditActivity edit = session.open(AskForLeaveEditActivity.class, null);
        edit.findViewById(R.id.askTypeView).performClick();
        // The type picker is a MaterialDialog that appears after the tap; waiting for it keeps the
        // positive-button click from landing on an earlier dialog.
        waitUntil("the leave types", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Both times fall on the same day, and the day count typed below is 1. These are the same
        // start and end seconds that the direct leave_add calls send.
        pick(edit, R.id.beginTimeView, "2026-12-21 09:00", 1798275600L);
        pick(edit, R.id.endTimeView, "2026-12-21 18:00", 1798308000L);
        ((EditText) edit.findViewById(R.id.dayCountView)).setText("1");
        ((EditText) edit.findViewById(R.id.reasonView)).setText("Dentist");
        // Saving and submitting closes the edit screen, and that is the only sign the test waits
        // for before opening the workbench.
        edit.findViewById(R.id.saveAndCommitButton).performClick();
        waitUntil("the request to be submitted", edit::isFinishing);

        MainActivity main = session.open(MainActivity.class, null);
        TestSession.tapTile(main, "audit");
        // The tile starts the approval list through an Intent; nextStarted takes that Intent so
        // that session.open builds the activity the app asked for.
        ApprovalListActivity approvals = session.open(ApprovalListActivity.class, nextStarted(session.app));
        RecyclerView list = approvals.findViewById(R.id.approvalListView);
        // The mine tab holds only the admin's own request, so one child view means it has loaded.
        waitUntil("my request", () -> list.getChildCount() == 1);
        assertEquals("Leave", ((TextView) list.getChildAt(0).findViewById(R.id.approvalContent)).getText().toString());
        list.getChildAt(0).performClick();
        Intent toDetail = nextStarted(session.app);
        assertEquals(AskForLeaveDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        // The id the row passes on must equal the first entry of the leave list as this session
        // reads it from the server.
        String leave = session.call("pp.clock.leave_list", "{}").path("list").get(0).path("id").asText();
        assertEquals(leave, toDetail.getStringExtra(Constants.ID));
        // The server files the request under the audit type clock_leave, the kind whose row the
        // list names Leave.
        assertEquals("clock_leave", session.call("pp.audit.audit_list", "{\"type\": \"1\"}").path("list").get(0).path("type").asText());
        ((TabLayout) approvals.findViewById(R.id.tabs)).getTabAt(1).select();
        // The tab at index 1 lists requests awaiting the admin. Its submitter column must hold
        // exactly one entry, the colleague's, so the admin's own request is absent.
        waitUntil("the colleague's request", () -> TestSession.texts(list, R.id.peopleText).equals(java.util.Collections.singletonList("提交人:Colleague")));
    }

    /** A submitted request's detail (reached from 审批) shows its approval flow: the step, its approver and the request's history. */
    @Test
    public void aRequestShowsItsApprovalFlow() throws Exception {
        // The request is posted straight to the server, so this test begins at the list without
        // going through the leave form.
        session.call("pp.clock.leave_add", "{\"type\":\"2\",\"start_time\":\"1798275600\",\"end_time\":\"1798308000\",\"days\":\"1\","
                + "\"text\":\"Flu\",\"is_audit\":\"1\",\"pic\":[]}");
        MainActivity main = session.open(MainActivity.class, null);
        TestSession.tapTile(main, "audit");
        ApprovalListActivity approvals = session.open(ApprovalListActivity.class, nextStarted(session.app));
        RecyclerView list = approvals.findViewById(R.id.approvalListView);
        waitUntil("my request", () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        AskForLeaveDetailActivity detail = session.open(AskForLeaveDetailActivity.class, nextStarted(session.app));
        TabLayout steps = detail.findViewById(R.id.tabs);
        // The approval flow arrives after the detail has loaded. One tab means a single step,
        // which the assertion below expects to be titled 审批.
        waitUntil("the approval flow", () -> steps.getTabCount() == 1);
        assertEquals("审批", steps.getTabAt(0).getText().toString());
        // The step's approver list and the request's history list each hold one entry, read from
        // their adapters rather than from drawn rows.
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.auditListView)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.auditHistoryListView)).getAdapter().getItemCount());
    }

    /**
     * Fills a time field as its picker would. The text is what the field shows, and the tag holds
     * the same moment as epoch seconds, so the view carries both forms.
     */
    private static void pick(AskForLeaveEditActivity edit, int id, String shown, long seconds) {
        EditText view = edit.findViewById(id);
        view.setText(shown);
        view.setTag(seconds);
    }
}
