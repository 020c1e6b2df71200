/*
 * Seeds leave and trip requests through direct server calls, opens them from their list tiles or
 * from the audit-message screen, and drives the detail screens. Each test waits on screen state,
 * asserts rendered labels, then reads the record back from the server, so the screen and the
 * stored status are checked separately. Recall and delete share a MaterialDialog confirmation
 * through the helpers at the end. The failing delete stops the server first and waits for either a
 * finish or a new toast. The last test starts from the list's add button and fills the trip form
 * with text and tagged epoch seconds.
 */
package com.dalrerel.cloudcoach.checkwork;

import static com.dalrerel.cloudcoach.TestSession.clickRow;
import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.rowView;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.checkwork.activity.AskForLeaveDetailActivity;
import com.dalrerel.cloudcoach.checkwork.activity.AskForLeaveListActivity;
import com.dalrerel.cloudcoach.checkwork.activity.ClockMessageListActivity;
import com.dalrerel.cloudcoach.checkwork.activity.GoOutDetailActivity;
import com.dalrerel.cloudcoach.checkwork.activity.GoOutEditActivity;
import com.dalrerel.cloudcoach.checkwork.activity.GoOutListActivity;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A submitted leave or trip request opened from its list (tiles leave and go_out): its fields, and the recall. */
@RunWith(RobolectricTestRunner.class)
public class RequestDetailTest {

    /**
     * Every seeded request ends one day later, at START + 86400 seconds.
     */
    private static final long START = 1798275600L; // 2026-12-21 09:00 UTC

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
    public void aSubmittedLeaveShowsItsFieldsAndIsRecalled() throws Exception {
        // is_audit 1 seeds a submitted request, so the detail offers recall; the detail call
        // further down reads this record as id 1, the first in the fresh session.
        session.call("pp.clock.leave_add", "{\"type\":\"2\",\"start_time\":\"" + START + "\",\"end_time\":\"" + (START + 86400)
                + "\",\"days\":\"2\",\"text\":\"Flu\",\"is_audit\":\"1\",\"pic\":[]}");
        AskForLeaveListActivity list = session.tile("leave", AskForLeaveListActivity.class);
        RecyclerView rows = list.findViewById(R.id.listView);
        waitUntil("the leave list", () -> rows.getAdapter().getItemCount() == 1);
        // The day digit and the hours are left open in the pattern, as the rendered times depend
        // on the time zone the epoch seconds are shown in.
        assertTrue(text(rowView(rows, 0), R.id.createtimeView).matches("时间：2026-12-2\\d \\d\\d:00 ~ 2026-12-2\\d \\d\\d:00"));
        assertEquals("类型：Sick leave", text(rowView(rows, 0), R.id.typeView));
        assertEquals("所属人：Tester", text(rowView(rows, 0), R.id.ownerView));
        assertEquals("所属部门：Head Office", text(rowView(rows, 0), R.id.deptView));
        // The click on the row's rootView starts the detail activity, which nextStarted hands to
        // open.
        rowView(rows, 0).findViewById(R.id.rootView).performClick();
        AskForLeaveDetailActivity detail = session.open(AskForLeaveDetailActivity.class, nextStarted(session.app));
        waitUntil("the detail", () -> "Flu".equals(text(detail, R.id.reasonView)));
        assertEquals("所属人：Tester", text(detail, R.id.ownerView));
        assertEquals("Sick leave", text(detail, R.id.askTypeView));
        assertTrue(text(detail, R.id.beginTimeView).startsWith("2026-12-2"));
        // Recall must be offered before it is used; after it, the same button is expected hidden.
        assertTrue(detail.findViewById(R.id.recallButton).isShown());
        recall(detail);
        // The commit button appearing marks the recall as done, before the server is asked.
        waitUntil("the recall", () -> detail.findViewById(R.id.commitButton).isShown());
        // Read from the server, apart from the screen: audit_status is 0 once recalled.
        assertEquals("0", session.call("pp.clock.leave_detail", "{\"id\":\"1\"}").path("clock_leave").path("audit_status").asText());
        assertFalse(detail.findViewById(R.id.recallButton).isShown());
    }

    @Test
    public void aSubmittedTripShowsItsFieldsAndIsRecalled() throws Exception {
        // Same span as the leave seed; is_audit 1 again so the trip detail offers recall.
        session.call("pp.clock.out_add", "{\"name\":\"Shanghai fair\",\"start_time\":\"" + START + "\",\"end_time\":\"" + (START + 86400)
                + "\",\"days\":\"2\",\"start_city\":\"Beijing\",\"end_city\":\"Shanghai\",\"is_petty_cash\":\"0\",\"text\":\"\",\"out_text\":\"Stand 12\",\"is_audit\":\"1\"}");
        GoOutListActivity list = session.tile("go_out", GoOutListActivity.class);
        RecyclerView rows = list.findViewById(R.id.listView);
        waitUntil("the trip list", () -> rows.getAdapter().getItemCount() == 1);
        assertTrue(text(rowView(rows, 0), R.id.createtimeView).matches("出差时间：2026-12-2\\d \\d\\d:00 ~ 2026-12-2\\d \\d\\d:00"));
        assertEquals("所属人：Tester", text(rowView(rows, 0), R.id.ownerView));
        assertEquals("所属部门：Head Office", text(rowView(rows, 0), R.id.deptView));
        rowView(rows, 0).findViewById(R.id.rootView).performClick();
        GoOutDetailActivity detail = session.open(GoOutDetailActivity.class, nextStarted(session.app));
        waitUntil("the detail", () -> "Shanghai fair".equals(text(detail, R.id.nameView)));
        assertEquals("Shanghai", text(detail, R.id.goOutCityView));
        assertEquals("Stand 12", text(detail, R.id.reasonView));
        assertEquals("Tester", text(detail, R.id.ownerView));
        recall(detail);
        waitUntil("the recall", () -> detail.findViewById(R.id.commitButton).isShown());
        // Same server check as for the leave, under the clock_out key.
        assertEquals("0", session.call("pp.clock.out_detail", "{\"id\":\"1\"}").path("clock_out").path("audit_status").asText());
    }

    /** A draft leave whose delete fails (the server is gone) stays open with the error, not closed as deleted. */
    @Test
    public void aLeaveWhoseDeleteFailsStaysOpen() throws Exception {
        // is_audit 0 keeps this request a draft, whose detail shows the delete button awaited
        // below.
        session.call("pp.clock.leave_add", "{\"type\":\"2\",\"start_time\":\"" + START + "\",\"end_time\":\"" + (START + 86400)
                + "\",\"days\":\"2\",\"text\":\"Flu\",\"is_audit\":\"0\",\"pic\":[]}");
        AskForLeaveListActivity list = session.tile("leave", AskForLeaveListActivity.class);
        RecyclerView rows = list.findViewById(R.id.listView);
        waitUntil("the leave list", () -> rows.getAdapter().getItemCount() == 1);
        rowView(rows, 0).findViewById(R.id.rootView).performClick();
        AskForLeaveDetailActivity detail = session.open(AskForLeaveDetailActivity.class, nextStarted(session.app));
        waitUntil("the delete button", () -> detail.findViewById(R.id.delButton).isShown());
        // The helper stops the server, so this must be the last step of the test.
        deleteFailing(detail);
    }

    /** A draft trip whose delete fails stays open with the error, not closed as deleted. */
    @Test
    public void aTripWhoseDeleteFailsStaysOpen() throws Exception {
        session.call("pp.clock.out_add", "{\"name\":\"Expo\",\"start_time\":\"" + START + "\",\"end_time\":\"" + (START + 86400)
                + "\",\"days\":\"2\",\"start_city\":\"Beijing\",\"end_city\":\"Xi'an\",\"is_petty_cash\":\"0\",\"text\":\"\",\"out_text\":\"Booth\",\"is_audit\":\"0\"}");
        GoOutListActivity list = session.tile("go_out", GoOutListActivity.class);
        RecyclerView rows = list.findViewById(R.id.listView);
        waitUntil("the trip list", () -> rows.getAdapter().getItemCount() == 1);
        rowView(rows, 0).findViewById(R.id.rootView).performClick();
        GoOutDetailActivity detail = session.open(GoOutDetailActivity.class, nextStarted(session.app));
        waitUntil("the delete button", () -> detail.findViewById(R.id.delButton).isShown());
        deleteFailing(detail);
    }

    /** The audit messages are the message centre's attendance category (Msg[clockmessagelist]), opened here by its action; the manager approves the request there. */
    @Test
    public void aColleaguesLeaveRequestIsInTheAuditMessagesAndIsApproved() throws Exception {
        // callAs files the request as a second user, so for the logged-in user it arrives as an
        // audit message rather than as an own request.
        session.callAs("13900000000", "Colleague", "pp.clock.leave_add", "{\"type\":\"1\",\"start_time\":\"" + START + "\",\"end_time\":\""
                + (START + 86400) + "\",\"days\":\"2\",\"text\":\"Wedding\",\"is_audit\":\"1\",\"pic\":[]}");
        // The message category is opened by its intent action; setClass names the activity
        // directly, so the action need not resolve.
        ClockMessageListActivity messages = session.open(ClockMessageListActivity.class,
                new Intent("com.dalrerel.cloudcoach.intent.action.clockmessagelist").setClass(session.app, ClockMessageListActivity.class));
        RecyclerView rows = messages.findViewById(R.id.listView);
        waitUntil("the message", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals("Colleague 提交了审批：Leave", ((TextView) rowView(rows, 0).findViewById(R.id.textContent)).getText().toString());
        clickRow(rows, 0);
        AskForLeaveDetailActivity detail = session.open(AskForLeaveDetailActivity.class, nextStarted(session.app));
        waitUntil("the detail", () -> "Wedding".equals(text(detail, R.id.reasonView)));
        assertEquals("所属人：Colleague", text(detail, R.id.ownerView));
        // Once the message has been opened, its status on the server reads 2.
        assertEquals("2", session.call("pp.clock.message_list", "{}").path("list").get(0).path("status").asText());
        // The approve button appears after the detail loads, so it is awaited rather than
        // asserted.
        waitUntil("the approve button", () -> detail.findViewById(R.id.acceptButton).getVisibility() == android.view.View.VISIBLE);
        // Approving opens a dialog with a reason field and a send button, the same dialog used for
        // the rejection in the next test.
        detail.findViewById(R.id.acceptButton).performClick();
        ((TextView) TestSession.dialog().findViewById(R.id.returnReason)).setText("Congratulations");
        TestSession.dialog().findViewById(R.id.sendBackButton).performClick();
        // Checked from the requester's side, through the colleague's own leave list; the call's
        // checked exception is rethrown as an AssertionError so the lambda can throw it.
        waitUntil("the approval", () -> {
            try {
                return "2".equals(session.callAs("13900000000", "Colleague", "pp.clock.leave_list", "{}").path("list").get(0).path("audit_status").asText());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** A colleague's trip request opens from the audit messages, where the manager rejects it with a reason. */
    @Test
    public void aColleaguesTripIsRejectedFromTheAuditMessages() throws Exception {
        session.callAs("13900000000", "Colleague", "pp.clock.out_add", "{\"name\":\"Expo\",\"start_time\":\"" + START + "\",\"end_time\":\"" + (START + 86400)
                + "\",\"days\":\"2\",\"start_city\":\"Beijing\",\"end_city\":\"Xi'an\",\"is_petty_cash\":\"0\",\"text\":\"\",\"out_text\":\"Booth\",\"is_audit\":\"1\"}");
        ClockMessageListActivity messages = session.open(ClockMessageListActivity.class,
                new Intent("com.dalrerel.cloudcoach.intent.action.clockmessagelist").setClass(session.app, ClockMessageListActivity.class));
        RecyclerView rows = messages.findViewById(R.id.listView);
        waitUntil("the message", () -> rows.getAdapter().getItemCount() == 1);
        clickRow(rows, 0);
        GoOutDetailActivity detail = session.open(GoOutDetailActivity.class, nextStarted(session.app));
        // Waits for both the loaded name and the reject button before acting on either.
        waitUntil("the reject button", () -> "Expo".equals(text(detail, R.id.nameView)) && detail.findViewById(R.id.refuseButton).isShown());
        detail.findViewById(R.id.refuseButton).performClick();
        ((TextView) TestSession.dialog().findViewById(R.id.returnReason)).setText("Over budget");
        TestSession.dialog().findViewById(R.id.sendBackButton).performClick();
        // Both audit buttons gone marks the rejection as handled on the screen.
        waitUntil("the buttons to go", () -> !detail.findViewById(R.id.refuseButton).isShown() && !detail.findViewById(R.id.acceptButton).isShown());
        // Read as the requester: the trip stores audit_status 3 and the typed reason.
        JsonNode trip = session.callAs("13900000000", "Colleague", "pp.clock.out_list", "{}").path("list").get(0);
        assertEquals("3", trip.path("audit_status").asText());
        assertEquals("Over budget", trip.path("reject_reason").asText());
    }

    @Test
    public void aTripRequestedFromTheListIsSubmitted() throws Exception {
        GoOutListActivity list = session.tile("go_out", GoOutListActivity.class);
        // The list's rightButton opens an empty trip form.
        list.findViewById(R.id.rightButton).performClick();
        // In the fields set next, the end tag is START + 118800, which is 33 hours later (118800 /
        // 3600 = 33), the span between the shown begin and end texts.
        GoOutEditActivity edit = session.open(GoOutEditActivity.class, nextStarted(session.app));
        set(edit, R.id.clientCityDateView, "Acme Shanghai 2026-12-21");
        set(edit, R.id.startCityView, "Beijing");
        set(edit, R.id.goOutCityView, "Shanghai");
        set(edit, R.id.beginTimeView, "2026-12-21 09:00").setTag(START);
        set(edit, R.id.endTimeView, "2026-12-22 18:00").setTag(START + 118800);
        set(edit, R.id.uesdMoneyView, "否");
        set(edit, R.id.reasonView, "Install the line");
        edit.findViewById(R.id.saveAndCommitButton).performClick();
        // The edit activity finishing marks the save and submit as done.
        waitUntil("the request to be saved", edit::isFinishing);
        com.fasterxml.jackson.databind.JsonNode trip = session.call("pp.clock.out_list", "{}").path("list").get(0);
        assertEquals("Acme Shanghai 2026-12-21", trip.path("name").asText());
        assertEquals("Shanghai", trip.path("end_city").asText());
        // Save and commit stores the trip with audit_status 1, unlike a recalled request's 0.
        assertEquals("1", trip.path("audit_status").asText());
    }

    /**
     * Returns the view so a time field can chain setTag on it.
     */
    private static TextView set(android.app.Activity screen, int id, String value) {
        TextView view = screen.findViewById(id);
        view.setText(value);
        return view;
    }

    /**
     * Presses recall, then the positive button of the newest MaterialDialog to confirm.
     */
    private static void recall(android.app.Activity detail) {
        detail.findViewById(R.id.recallButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Deletes with the server stopped: the screen shows the failure and stays. */
    private void deleteFailing(android.app.Activity detail) throws InterruptedException {
        // Stopping the server before the click makes the delete request fail.
        session.server.stop();
        // The toast count is taken first, so only a toast raised after this point ends the wait.
        int toasts = ShadowToast.shownToastCount();
        detail.findViewById(R.id.delButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Either outcome ends the wait; the assertion then fails the test if the screen closed
        // despite the failed delete, instead of letting it hang.
        waitUntil("the delete's end", () -> detail.isFinishing() || ShadowToast.shownToastCount() > toasts);
        assertFalse(detail.isFinishing());
    }

    private static String text(android.app.Activity screen, int id) {
        // Looks up through the window's decor view so activities and row views share one overload.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(android.view.View root, int id) {
        // A missing id throws NullPointerException and a view that isn't a TextView throws
        // ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
