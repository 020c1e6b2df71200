/*
 * Exercises the schedule screens under Robolectric against a logged-in TestSession. Each test
 * first creates schedules through service calls, some as a second user, "Colleague". It then opens
 * a screen, drives its views and polls with waitUntil for asynchronous loads. Finally it checks
 * rows, or reads the server's data back through another call. The helpers build the schedule JSON
 * from the shared begin time, switch the schedule tile to its list view and read a row's
 * ScheduleEntity from the adapter rather than from its views.
 */
package com.dalrerel.cloudcoach.schedule;

import static com.dalrerel.cloudcoach.TestSession.clickRow;
import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.rowView;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter;
import com.dalrerel.cloudcoach.schedule.activity.RejectedScheduleListActivity;
import com.dalrerel.cloudcoach.schedule.activity.ScheduleDetailActivity;
import com.dalrerel.cloudcoach.schedule.activity.ScheduleListActivity;
import com.dalrerel.cloudcoach.schedule.activity.ScheduleMessageListActivity;
import com.dalrerel.cloudcoach.schedule.fragment.ScheduleListFragment;
import com.dalrerel.cloudcoach.schedule.model.ScheduleEntity;
import com.dalrerel.cloudcoach.utils.Preference;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The schedule tile's calendar and list, a schedule's detail, invitations and the declined list. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleListTest {

    private TestSession session;
    /** Today at 10:00: a schedule of half an hour that starts late in the evening would reach into tomorrow and be listed on both days. */
    private final long begin = java.time.LocalDate.now().atTime(10, 0).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();

    @Before
    public void logIn() throws Exception {
        // Each test starts its own logged-in session. The After method stops it, and JUnit runs
        // that method even when the test fails.
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void theTileListsThisMonthsSchedules() throws Exception {
        // The schedule exists before the tile is opened, so the list's first load can already
        // contain it.
        session.call("pp.schedule.schedule_add_or_save", schedule("Pipeline review", ""));
        RecyclerView rows = listOf(session.tile("schedule", ScheduleListActivity.class));
        assertEquals("Pipeline review", row(rows, 0).getTitle());
    }

    @Test
    public void aRowOpensTheDetailWhereTheScheduleIsCompleted() throws Exception {
        session.call("pp.schedule.schedule_add_or_save", schedule("Contract signing", ""));
        RecyclerView rows = listOf(session.tile("schedule", ScheduleListActivity.class));
        // The tap only starts an intent. session.open then builds the detail activity from the
        // intent that nextStarted takes.
        clickRow(rows, 0);
        ScheduleDetailActivity detail = session.open(ScheduleDetailActivity.class, nextStarted(session.app));
        TextView complete = detail.findViewById(R.id.completeButton);
        // The detail fills in asynchronously. Waiting for both the visible button and the loaded
        // title avoids asserting on an empty screen.
        waitUntil("the detail", () -> complete.isShown() && "Contract signing".equals(
                ((TextView) detail.findViewById(R.id.scheduleTitle)).getText().toString()));
        assertEquals("完成日程", complete.getText().toString());
        complete.performClick();
        // The label changes only after the server answers, so it is polled rather than read right
        // after the click.
        waitUntil("the reopen button", () -> complete.getText().toString().equals("重开日程"));
        String id = row(rows, 0).getId();
        // The id comes from the list's entity. The server's own record must then report is_achieve
        // as "1".
        assertEquals("1", session.call("pp.schedule.schedule_particulars", "{\"schedule_id\":\"" + id + "\"}")
                .path("is_achieve").asText());
    }

    /** The message list is the schedule category of the message centre (Msg[schedulemessagelist]); it is opened by its action. */
    @Test
    public void anInvitationIsRefusedFromTheMessages() throws Exception {
        // The colleague lists the logged-in user's id as participator, which makes the schedule an
        // invitation in this user's messages.
        session.callAs("13900000000", "Colleague", "pp.schedule.schedule_add_or_save", schedule("Trade fair", me()));
        // setClass gives the action intent an explicit component, so it resolves to the message
        // list directly.
        ScheduleMessageListActivity messages = session.open(ScheduleMessageListActivity.class,
                new Intent("com.dalrerel.cloudcoach.intent.action.schedulemessagelist").setClass(session.app, ScheduleMessageListActivity.class));
        RecyclerView rows = messages.findViewById(R.id.listView);
        waitUntil("the invitation", () -> rows.getAdapter().getItemCount() == 1);
        // The row shows the start as date plus time. begin is today at 10:00, so the text is
        // today's ISO date followed by " 10:00".
        assertEquals(java.time.LocalDate.now() + " 10:00", ((TextView) rowView(rows, 0).findViewById(R.id.textCreateTime)).getText().toString());
        rowView(rows, 0).findViewById(R.id.refuseButton).performClick();
        // The refuse button opens an input dialog for the reason, which is the latest dialog
        // shown.
        MaterialDialog reason = (MaterialDialog) ShadowDialog.getLatestDialog();
        reason.getInputEditText().setText("Out of town");
        reason.getActionButton(DialogAction.POSITIVE).performClick();
        // The refusal is checked on the server through declined(), which is polled because the
        // dialog's action sends it asynchronously.
        waitUntil("the refusal", () -> declined().size() == 1);
        assertEquals("Trade fair", declined().get(0).path("title").asText());
    }

    @Test
    public void aDeclinedInvitationShowsInTheDeclinedList() throws Exception {
        session.callAs("13900000000", "Colleague", "pp.schedule.schedule_add_or_save", schedule("Golf day", me()));
        session.callAs("13900000000", "Colleague", "pp.schedule.schedule_add_or_save", schedule("Board dinner", me()));
        // The next assertion pins index 1 of the log list to Golf day, the first invitation
        // created, so the test depends on that order.
        JsonNode invitation = session.call("pp.schedule.schedule_log_list", "{}").path("list").get(1);
        assertEquals("Golf day", invitation.path("value").asText());
        // Golf day is answered with status "3" directly through the service, and Board dinner is
        // left unanswered.
        session.call("pp.schedule.schedule_consent_or_refusal", "{\"schedule_member_id\":\""
                + invitation.path("schedule_member_id").asText() + "\",\"status\":\"3\"}");

        ScheduleListActivity list = session.tile("schedule", ScheduleListActivity.class);
        list.findViewById(R.id.rejectedButton).performClick();
        RejectedScheduleListActivity rejected = session.open(RejectedScheduleListActivity.class, nextStarted(session.app));
        RecyclerView rows = rejected.findViewById(R.id.scheduleListView);
        waitUntil("the declined schedules", () -> rows.getAdapter().getItemCount() > 0);
        // The wait only asks for some rows; this asserts exactly one, so the unanswered Board
        // dinner must not be listed.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Golf day", row(rows, 0).getTitle());
    }

    /** The filter's member choice lists that colleague's schedules instead of everyone's. */
    @Test
    public void theFilterListsAColleaguesSchedules() throws Exception {
        session.call("pp.schedule.schedule_add_or_save", schedule("Pipeline review", ""));
        // Each user makes one schedule and neither invites the other, so two rows means the tile
        // starts with everyone's schedules.
        session.callAs("13900000000", "Colleague", "pp.schedule.schedule_add_or_save", schedule("Trade fair", ""));
        ScheduleListActivity list = session.tile("schedule", ScheduleListActivity.class);
        RecyclerView rows = listOf(list);
        waitUntil("both schedules", () -> rows.getAdapter().getItemCount() == 2);
        list.findViewById(R.id.menu).performClick();
        // The filter is a popup window. It counts as ready only once its laid-out view shows the
        // colleague's name, because the members arrive after it opens.
        waitUntil("the filter's members", () -> shadowOf(session.app).getLatestPopupWindow() != null
                && TestSession.shows(TestSession.layOut(TestSession.popup()), "Colleague"));
        TestSession.clickText(TestSession.popup(), "Colleague");
        TestSession.popup().findViewById(R.id.okButton).performClick();
        // The list reloads after OK, so the count and the remaining title are polled together.
        waitUntil("the colleague's schedule only", () -> rows.getAdapter().getItemCount() == 1 && "Trade fair".equals(row(rows, 0).getTitle()));
    }

    /** The filter's second list, the schedule types, narrows the list to the type picked. */
    @Test
    public void theFilterListsOneTypeOfSchedule() throws Exception {
        session.call("pp.schedule.schedule_add_or_save", schedule("Pipeline review", ""));
        // The second schedule becomes type 3 by rewriting schedule()'s JSON text, which relies on
        // the exact substring "type_id":"1".
        session.call("pp.schedule.schedule_add_or_save", schedule("Client call", "").replace("\"type_id\":\"1\"", "\"type_id\":\"3\""));
        ScheduleListActivity list = session.tile("schedule", ScheduleListActivity.class);
        RecyclerView rows = listOf(list);
        waitUntil("both schedules", () -> rows.getAdapter().getItemCount() == 2);
        list.findViewById(R.id.menu).performClick();
        waitUntil("the filter's members", () -> shadowOf(session.app).getLatestPopupWindow() != null
                && TestSession.shows(TestSession.layOut(TestSession.popup()), "Tester"));
        TestSession.clickText(TestSession.popup(), "Tester");
        // The type list is waited for only after a member, Tester, has been chosen.
        waitUntil("the types", () -> TestSession.shows(TestSession.layOut(TestSession.popup()), "Call"));
        TestSession.clickText(TestSession.popup(), "Call");
        TestSession.popup().findViewById(R.id.okButton).performClick();
        waitUntil("the calls only", () -> rows.getAdapter().getItemCount() == 1 && "Client call".equals(row(rows, 0).getTitle()));
    }

    private String schedule(String title, String participators) {
        // Builds a half-hour schedule of type 1: end_time is begin + 1800 seconds, so a 10:00
        // begin ends at 10:30. Title and participators are inserted as given, so they must be
        // valid inside a JSON string.
        return "{\"title\":\"" + title + "\",\"type_id\":\"1\",\"begin_time\":" + begin + ",\"end_time\":" + (begin + 1800)
                + ",\"participators\":\"" + participators + "\"}";
    }

    private String me() {
        // The logged-in user's id from the stored preferences, used as participators to invite
        // this user.
        return Preference.Companion.getInstance(session.app).getUserId();
    }

    private java.util.List<JsonNode> declined() {
        java.util.List<JsonNode> out = new java.util.ArrayList<>();
        try {
            // Copies the refusal list's entries into a Java list. Any failure of the call is
            // turned into an AssertionError, so waitUntil conditions can call this method without
            // handling a checked exception.
            session.call("pp.schedule.schedule_refusal_list", "{}").path("list").forEach(out::add);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return out;
    }

    public static RecyclerView listOf(ScheduleListActivity list) throws InterruptedException {
        // Clicks the change-view button so the list fragment is shown, then looks for that
        // fragment among the activity's fragments.
        list.findViewById(R.id.changeViewButton).performClick();
        // A one-element array lets the waitUntil lambda read the value found in the loop, since a
        // lambda can only capture effectively final variables.
        RecyclerView[] rows = new RecyclerView[1];
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            // The class must match exactly; a subclass of ScheduleListFragment would not be
            // picked.
            if (f.getClass() == ScheduleListFragment.class) {
                rows[0] = f.requireView().findViewById(R.id.scheduleListView);
            }
        }
        // Waits for at least one row, so callers must have created a schedule first or the wait
        // cannot be satisfied.
        waitUntil("the schedule list", () -> rows[0].getAdapter().getItemCount() > 0);
        return rows[0];
    }

    @SuppressWarnings("unchecked")
    private static ScheduleEntity row(RecyclerView rows, int i) {
        // Reads the entity from the adapter's data list rather than from a row view, so rows that
        // are not laid out can be read too. The cast assumes a BaseAdapter of ScheduleEntity.
        return ((BaseAdapter<ScheduleEntity>) rows.getAdapter()).getDataList().get(i);
    }
}
