/*
 * Robolectric tests for a day report's detail screen, reached from the work-report tile's day tab
 * or from the report messages. One test has the owner recall and resubmit a report. The other has
 * a second account submit reports that the logged-in manager then approves and rejects. The tests
 * read audit_status through status, which always asks for report id 1, so that report must be the
 * first one added in the session. dayList and states reload the day tab and turn its rows into
 * strings, so the list can be checked in one assertion.
 */
package com.dalrerel.cloudcoach.weekly;

import static com.dalrerel.cloudcoach.TestSession.clickRow;
import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.rowView;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.weekly.activity.SummeryMessageListActivity;
import com.dalrerel.cloudcoach.weekly.activity.WeekSummeryDetailActivity;
import com.dalrerel.cloudcoach.weekly.activity.WeekSummeryListActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A report opened from the work-report tile's day tab: its text, and the owner's recall and resubmit. */
@RunWith(RobolectricTestRunner.class)
public class ReportDetailTest {

    /**
     * Recreated before each test, so report id 1 is always the test's first report.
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

    @Test
    public void theOwnerRecallsAndResubmitsAReport() throws Exception {
        // Added as type "day", so it appears in the tile's day tab.
        session.call("pp.weekly.add_summery", "{\"content\":\"Met the buyer\",\"date_time\":\"2026-12-15\",\"type\":\"day\"}");
        WeekSummeryListActivity list = session.tile("summery", WeekSummeryListActivity.class);
        RecyclerView days = list.getSupportFragmentManager().findFragmentByTag("dayReportFragment").requireView().findViewById(R.id.listView);
        waitUntil("the day list", () -> days.getAdapter().getItemCount() > 0);
        rowView(days, 0).findViewById(R.id.viewDetailButton).performClick();
        WeekSummeryDetailActivity detail = session.open(WeekSummeryDetailActivity.class, nextStarted(session.app));
        waitUntil("the report", () -> "Met the buyer".equals(((TextView) detail.findViewById(R.id.editText)).getText().toString()));
        // A report that is already submitted shows recall instead of submit.
        assertFalse(detail.findViewById(R.id.submitButton).isShown());
        detail.findViewById(R.id.recallButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("the submit button", () -> detail.findViewById(R.id.submitButton).isShown());
        // audit_status reads "0" after the recall and "1" after resubmitting.
        assertEquals("0", status());
        detail.findViewById(R.id.submitButton).performClick();
        waitUntil("the recall button", () -> detail.findViewById(R.id.recallButton).isShown());
        assertEquals("1", status());
    }

    /** The report messages are the message centre's report category (Msg[summerymessagelist]), opened here by its action. */
    @Test
    public void aManagerApprovesAColleaguesReportFromTheMessages() throws Exception {
        // callAs adds the report as the second account, so it reaches the logged-in manager as a
        // message to act on.
        session.callAs("13900000000", "Colleague", "pp.weekly.add_summery", "{\"content\":\"Closed the deal\",\"date_time\":\"2026-12-15\",\"type\":\"day\"}");
        // The message list is opened with an explicit intent that carries the message centre's
        // action string.
        SummeryMessageListActivity messages = session.open(SummeryMessageListActivity.class,
                new Intent("com.dalrerel.cloudcoach.intent.action.summerymessagelist").setClass(session.app, SummeryMessageListActivity.class));
        RecyclerView rows = messages.findViewById(R.id.listView);
        waitUntil("the message", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals("Colleague 提交了2026-12-15的汇报", ((TextView) rowView(rows, 0).findViewById(R.id.textContent)).getText().toString());
        clickRow(rows, 0);
        WeekSummeryDetailActivity detail = session.open(WeekSummeryDetailActivity.class, nextStarted(session.app));
        waitUntil("the approve button", () -> detail.findViewById(R.id.agreeButton).isShown());
        // The condition waits until the message's status reads "2", which shows it was marked read
        // once the detail opened.
        waitUntil("the message read", () -> {  // marked read by a request of its own, beside the detail's
            try {
                return "2".equals(session.call("pp.AppMessage.getSummeryMessage", "{}").path("list").get(0).path("status").asText());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        detail.findViewById(R.id.agreeButton).performClick();
        // Approving opens a dialog where the opinion is typed into returnReason and sent with
        // sendBackButton.
        Dialog opinion = ShadowDialog.getLatestDialog();
        ((TextView) opinion.findViewById(R.id.returnReason)).setText("Well done");
        opinion.findViewById(R.id.sendBackButton).performClick();
        // statusQuietly is used because the lambda cannot throw the checked exception status
        // declares. Here, "2" marks the report approved.
        waitUntil("the approval", () -> "2".equals(statusQuietly()));
        RecyclerView log = detail.findViewById(R.id.logView);  // the comment is the approval's opinion in the reloaded log; the report keeps its text
        // The opinion is expected in the last row of the reloaded log, so the index is the
        // adapter's count minus one.
        waitUntil("the opinion", () -> log.getAdapter().getItemCount() > 0 && "Well done".equals(((TextView) rowView(log, log.getAdapter().getItemCount() - 1).findViewById(R.id.reasonTextView)).getText().toString()));
        assertEquals("Closed the deal", ((TextView) detail.findViewById(R.id.editText)).getText().toString());
        assertEquals("Closed the deal", session.call("pp.weekly.summery_detail", "{\"id\":\"1\"}").path("content").asText());
        // the day list's rows show each report's state: this one approved and read; a second one unread until opened, then rejected
        session.callAs("13900000000", "Colleague", "pp.weekly.add_summery", "{\"content\":\"Lost the bid\",\"date_time\":\"2026-12-16\",\"type\":\"day\"}");
        RecyclerView days = dayList();
        assertEquals(List.of("2026-12-16 Submitted Unread", "2026-12-15 Approved Read"), states(days));
        rowView(days, 0).findViewById(R.id.viewDetailButton).performClick();
        WeekSummeryDetailActivity second = session.open(WeekSummeryDetailActivity.class, nextStarted(session.app));
        waitUntil("the reject button", () -> second.findViewById(R.id.rejectButton).isShown());
        // Rejecting opens a MaterialDialog with an input field for the reason; its positive button
        // sends the rejection.
        second.findViewById(R.id.rejectButton).performClick();
        MaterialDialog reason = (MaterialDialog) ShadowDialog.getLatestDialog();
        reason.getInputEditText().setText("Too short");
        reason.getActionButton(DialogAction.POSITIVE).performClick();
        // The reject button disappears once the rejection is saved, which is the signal to read
        // the list again.
        waitUntil("the rejection", () -> !second.findViewById(R.id.rejectButton).isShown());
        assertEquals(List.of("2026-12-16 Rejected Read", "2026-12-15 Approved Read"), states(dayList()));
    }

    /** The work-report tile's day tab, loaded. */
    private RecyclerView dayList() throws Exception {
        // Opening the tile again gives a fresh load. The wait asks for more than one row because
        // both reports must be present.
        WeekSummeryListActivity list = session.tile("summery", WeekSummeryListActivity.class);
        RecyclerView days = list.getSupportFragmentManager().findFragmentByTag("dayReportFragment").requireView().findViewById(R.id.listView);
        waitUntil("the day list", () -> days.getAdapter().getItemCount() > 1);
        return days;
    }

    /** Each row's date, state and read state, in the list's order. */
    private static List<String> states(RecyclerView days) {
        // Each entry joins the day, the commit status and the read status with single spaces, in
        // adapter order.
        List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < days.getAdapter().getItemCount(); i++) {
            android.view.View row = rowView(days, i);
            rows.add(((TextView) row.findViewById(R.id.dayView)).getText() + " " + ((TextView) row.findViewById(R.id.commitStatusView)).getText()
                    + " " + ((TextView) row.findViewById(R.id.viewStatusView)).getText());
        }
        return rows;
    }

    /**
     * Wraps status for lambdas, turning any failure into an AssertionError.
     */
    private String statusQuietly() {
        try {
            return status();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String status() throws Exception {
        // Always reads report id 1.
        return session.call("pp.weekly.summery_detail", "{\"id\":\"1\"}").path("audit_status").asText();
    }
}
