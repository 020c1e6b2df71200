/*
 * Robolectric tests for planning a visit from the visit list's add button. Each test clicks
 * through the app's activities and then reads what was stored back through session.call. A new
 * TestSession is logged in before each test and stopped after it. The helpers build the flow in
 * layers: choose clicks the first row of a picker list, planVisit fills step 1 and stops at the
 * saved dialog, and expertsOffered and expertsOfferedFor reach and filter the expert allocation
 * screen. Each screen is opened from the intent that the previous click started, so every click
 * must come before its matching nextStarted or pick.
 */
package com.dalrerel.cloudcoach.visit;

import static com.dalrerel.cloudcoach.TestSession.clickRow;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.project.activity.ProjectSelectPlanTypeActivity;
import com.dalrerel.cloudcoach.project.activity.SelectProjectActivity;
import com.dalrerel.cloudcoach.res.activity.ResExpertDetailActivity;
import com.dalrerel.cloudcoach.res.activity.ResViewExpertScheduleActivity;
import com.dalrerel.cloudcoach.visit.activity.VisitAddActivity;
import com.dalrerel.cloudcoach.visit.activity.VisitAllocationExpertActivity;
import com.dalrerel.cloudcoach.visit.activity.VisitDetailActivity;
import com.dalrerel.cloudcoach.visit.activity.VisitListActivity;
import com.dalrerel.cloudcoach.visit.widget.wheel.WheelView;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Planning a visit: the list's "+", step 1 (basics). */
@RunWith(RobolectricTestRunner.class)
public class VisitAddTest {

    /**
     * Reassigned for every test: logIn sets it before each test and stop ends it after, so each
     * test starts from its own logged-in session.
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

    /** A visit with a picked project and action type is saved for today. */
    @Test
    public void aPlannedVisitReachesTheServer() throws Exception {
        // planVisit leaves the add screen open under the "continue?" dialog; its negative button
        // declines the wizard and closes the add screen.
        VisitAddActivity add = planVisit();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // Waiting for the add screen to finish comes before the read, so the list is fetched only
        // after the dialog's action has run.
        waitUntil("the add screen to close", add::isFinishing);

        JsonNode visits = session.call("pp.visit.getVisitList", "{}").path("list");
        // Exactly one visit is expected because planVisit created the only one in this session.
        assertEquals(1, visits.size());
        // The project name comes from the project planVisit created, and the action type is
        // whichever type sits in the first row choose clicked.
        assertEquals("Renewal", visits.get(0).path("project_name").asText());
        assertEquals("Site visit", visits.get(0).path("actiontypename").asText());
    }

    /** "去完善" after step 1 opens the preparation wizard, whose first step stores the expectation. */
    @Test
    public void theWizardStoresTheExpectation() throws Exception {
        // The positive button keeps the same activity and swaps in the wizard's first step, so the
        // wait below polls the add screen itself until the step's editor exists.
        VisitAddActivity add = planVisit();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("the expectation step", () -> add.findViewById(R.id.editContent) != null);
        ((EditText) add.findViewById(R.id.editContent)).setText("Sign the renewal");
        // Next submits the expectation; the visit id is then taken from the first list entry,
        // which is the only visit in this session.
        add.findViewById(R.id.nextButton).performClick();
        String visit = session.call("pp.visit.getVisitList", "{}").path("list").get(0).path("id").asText();
        // expect asks the server again on each poll, so the wait ends once the stored content
        // equals the typed text.
        waitUntil("the stored expectation", () -> expect(visit).equals("Sign the renewal"));
    }

    /** An expert picked in the expert allocation screen is saved with the new visit. */
    @Test
    public void anAllocatedExpertIsSavedWithTheVisit() throws Exception {
        // Calling as a second user makes that user known to the server before the allocation
        // screen lists experts; the response is not used.
        session.callAs("13900000000", "Wang", "pp.user.loginer_message", "{}");
        session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\"}");
        // Repeats planVisit's first steps here because the date must be set on the wheels and not
        // left at the picker's default.
        VisitListActivity list = session.open(VisitListActivity.class, session.clickTile("cl"));
        list.findViewById(R.id.addButton).performClick();
        VisitAddActivity add = session.open(VisitAddActivity.class, TestSession.nextStarted(session.app));
        add.findViewById(R.id.projectEdit).performClick();
        session.pick(add, SelectProjectActivity.class, picker -> choose(picker.findViewById(R.id.listView)));
        add.findViewById(R.id.dateEdit).performClick();
        // this hour today: the picker starts at the next whole hour, tomorrow after 23:00, a day the reopened list (today's) doesn't show
        java.util.Calendar now = java.util.Calendar.getInstance();
        // The wheels are set from the current time. The year wheel counts from 1900 and the month
        // is already zero-based in Calendar. The day is shifted down by one and the hour is the
        // 0–23 value. For example, year Y gives item Y − 1900 and the 3rd day of the month gives
        // item 2.
        android.app.Dialog wheel = ShadowDialog.getLatestDialog();
        ((WheelView) wheel.findViewById(R.id.year)).setCurrentItem(now.get(java.util.Calendar.YEAR) - 1900);
        ((WheelView) wheel.findViewById(R.id.possible)).setCurrentItem(now.get(java.util.Calendar.MONTH));
        ((WheelView) wheel.findViewById(R.id.day)).setCurrentItem(now.get(java.util.Calendar.DAY_OF_MONTH) - 1);
        ((WheelView) wheel.findViewById(R.id.hour)).setCurrentItem(now.get(java.util.Calendar.HOUR_OF_DAY));
        wheel.findViewById(R.id.btn_ok).performClick();
        add.findViewById(R.id.visitTypeEdit).performClick();
        session.pick(add, ProjectSelectPlanTypeActivity.class, picker -> choose(picker.findViewById(R.id.listView)));
        ((android.widget.CheckBox) add.findViewById(R.id.checkboxSaveRes)).setChecked(true);
        // The resource checkbox is ticked before the apply button is clicked, the same order
        // expertsOffered uses.
        add.findViewById(R.id.applyResInfo).performClick();
        // peekNextStartedActivity looks at the intent without removing it, so it is still queued
        // when pick opens the allocation screen.
        waitUntil("the expert screen", () -> shadowOf(add).peekNextStartedActivity() != null);
        // An InterruptedException from expertsOfferedFor is wrapped in an AssertionError so it can
        // leave the callback and fail the test.
        session.pick(add, VisitAllocationExpertActivity.class, experts -> {
            try {
                RecyclerView rows = expertsOfferedFor(experts, "Expert");
                // Row 1 is selected; expertsOfferedFor already waited for more than one row, so
                // this row exists.
                TestSession.row(rows, 1).findViewById(R.id.select).performClick();
                experts.findViewById(R.id.okButton).performClick();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // The end date is read from the form before saving, so the detail can later be compared
        // with the exact text the form showed.
        String end = ((android.widget.TextView) add.findViewById(R.id.endDateEdit)).getText().toString();
        add.findViewById(R.id.nextButton).performClick();
        waitUntil("the saved dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        JsonNode visit = session.call("pp.visit.getVisitList", "{}").path("list").get(0);
        // The stored ids must match the values the test expects for the selected expert row and
        // the "Expert" type.
        assertEquals("2", visit.path("resource_user_id").asText());
        assertEquals("1", visit.path("resource_type_id").asText());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // After the negative button ends the flow, the list is reopened from its tile to reach the
        // new visit's detail.
        RecyclerView rows = session.open(VisitListActivity.class, session.clickTile("cl")).findViewById(R.id.dataListView);
        waitUntil("the visit rows", () -> rows.getAdapter().getItemCount() > 0);
        clickRow(rows, 0);  // the detail's expert block: the expert, the resource type and the end time picked
        android.view.View base = session.open(VisitDetailActivity.class, TestSession.nextStarted(session.app))
                .getSupportFragmentManager().findFragmentByTag("visitBaseDetailFragment").getView();
        // Waits for the expert's name because the detail fragment fills in after the activity
        // opens.
        waitUntil("the expert", () -> TestSession.shows(base, "Wang"));
        assertEquals("Wang", ((android.widget.TextView) base.findViewById(R.id.resName)).getText().toString());
        assertEquals("Expert", ((android.widget.TextView) base.findViewById(R.id.resLevel)).getText().toString());
        assertEquals(end, ((android.widget.TextView) base.findViewById(R.id.endDateCaption)).getText().toString());
    }

    /** An expert's profile, from their row in the allocation screen, shows their average score from the visits they joined, and no e-mail where none is stored. */
    @Test
    public void anExpertsProfileShowsTheirScore() throws Exception {
        // The id returned for the second user links the visit below to that expert.
        String wang = session.callAs("13900000000", "Wang", "pp.user.loginer_message", "{}").path("id").asText();
        // A visit_date of 1 is one second after the epoch; the profile check below does not depend
        // on the visit's date.
        String visit = session.call("pp.visit.addVisitBase", "{\"visit_date\":1,\"resource_user_id\":\"" + wang + "\"}").path("id").asText();
        // A single score of 4 gives an average of 4.0, which the profile shows inside full-width
        // parentheses as "（4.0）".
        session.call("pp.resource.resource_score_add", "{\"visit_id\":\"" + visit + "\",\"score\":4}");
        RecyclerView rows = expertsOffered();
        // Row 1 is the row expertsOfferedFor made sure of; its personal-details item opens the
        // profile.
        TestSession.row(rows, 1).findViewById(R.id.personalDetailsItem).performClick();
        ResExpertDetailActivity profile = session.open(ResExpertDetailActivity.class, TestSession.nextStarted(session.app));
        waitUntil("the expert's score", () -> TestSession.shows(profile.getWindow().getDecorView(), "Wang")
                && TestSession.shows(profile.getWindow().getDecorView(), "（4.0）"));
        // Only the label, with nothing after it, is expected for an expert with no stored e-mail.
        assertEquals("电子邮箱：", ((android.widget.TextView) profile.findViewById(R.id.textEmail)).getText().toString());  // none stored
    }

    /** An expert's schedule, from their row in the allocation screen, shows the day's schedules they keep. */
    @Test
    public void anExpertsScheduleShowsTheirDay() throws Exception {
        session.callAs("13900000000", "Wang", "pp.schedule.schedule_member_all", "{}");  // Wang joins the company
        RecyclerView rows = expertsOffered();
        TestSession.row(rows, 1).findViewById(R.id.viewDetailsItem).performClick();
        // The intent is taken before the schedule entry exists so its day can be read; the
        // schedule screen is opened only after the entry is added.
        android.content.Intent shown = TestSession.nextStarted(session.app);
        // on the visit's day (late in the evening the form's default time falls on tomorrow), at 10:00
        java.util.Calendar day = java.util.Calendar.getInstance();
        // The long extra is read as milliseconds; if the extra is missing, the default 0 would put
        // the day at the epoch.
        day.setTimeInMillis(shown.getLongExtra(com.dalrerel.cloudcoach.utils.Constants.Extras.DATA_KEY, 0));
        day.set(java.util.Calendar.HOUR_OF_DAY, 10);
        // Only the hour is reset, so the minutes and seconds keep their current values. Dividing
        // by 1000 gives seconds for the server, and the entry lasts 3600 seconds, one hour.
        long begin = day.getTimeInMillis() / 1000;
        session.callAs("13900000000", "Wang", "pp.schedule.schedule_add_or_save", "{\"title\":\"Client workshop\",\"type_id\":\"1\",\"begin_time\":" + begin + ",\"end_time\":" + (begin + 3600) + "}");
        ResViewExpertScheduleActivity schedule = session.open(ResViewExpertScheduleActivity.class, shown);
        waitUntil("Wang's schedule", () -> TestSession.shows(TestSession.layOut(schedule.getWindow().getDecorView()), "Client workshop"));
    }

    /** Step 1: project, today, action type, saved up to the "continue?" dialog. */
    private VisitAddActivity planVisit() throws Exception {
        // Step 1 needs a project to pick, so one named "Renewal" is created first; choose then
        // clicks the first row of the project picker.
        session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\"}");
        VisitListActivity list = session.open(VisitListActivity.class, session.clickTile("cl"));
        list.findViewById(R.id.addButton).performClick();
        VisitAddActivity add = session.open(VisitAddActivity.class, TestSession.nextStarted(session.app));
        add.findViewById(R.id.projectEdit).performClick();
        session.pick(add, SelectProjectActivity.class, picker -> choose(picker.findViewById(R.id.listView)));
        add.findViewById(R.id.dateEdit).performClick();
        // OK on the date dialog accepts the picker's default time, the next whole hour, as the
        // comment in the expert test notes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        add.findViewById(R.id.visitTypeEdit).performClick();
        session.pick(add, ProjectSelectPlanTypeActivity.class, picker -> choose(picker.findViewById(R.id.listView)));
        // Next saves step 1. The wait ends when a MaterialDialog is the latest dialog, and callers
        // then click one of its buttons.
        add.findViewById(R.id.nextButton).performClick();
        waitUntil("the saved dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        return add;
    }

    /**
     * Wraps any failure of the server call in an AssertionError so the method can serve as a
     * waitUntil condition. Before the save, Jackson's path and asText give an empty string, so the
     * poll just goes on.
     */
    private String expect(String visit) {
        try {
            return session.call("pp.visit.lookVisitReady", "{\"visit_id\":\"" + visit + "\"}").path("expect").path("content").asText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Used for every picker in these tests. It waits until the list has an adapter and at least
     * one row, because rows load after the picker opens, and then clicks row 0.
     */
    private static void choose(RecyclerView rows) {
        try {
            waitUntil("the rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        clickRow(rows, 0);
    }

    /** Visit list "+" -> apply for a resource -> the allocation screen's experts of the type "Expert". */
    private RecyclerView expertsOffered() throws Exception {
        // Opens the add form with nothing filled in and goes straight to applying for a resource.
        VisitListActivity list = session.open(VisitListActivity.class, session.clickTile("cl"));
        list.findViewById(R.id.addButton).performClick();
        VisitAddActivity add = session.open(VisitAddActivity.class, TestSession.nextStarted(session.app));
        ((android.widget.CheckBox) add.findViewById(R.id.checkboxSaveRes)).setChecked(true);
        add.findViewById(R.id.applyResInfo).performClick();
        waitUntil("the expert screen", () -> shadowOf(add).peekNextStartedActivity() != null);
        VisitAllocationExpertActivity experts = session.open(VisitAllocationExpertActivity.class, TestSession.nextStarted(session.app));
        return expertsOfferedFor(experts, "Expert");
    }

    /** The allocation screen's expert list, filtered by a resource type and today's dates. */
    private static RecyclerView expertsOfferedFor(VisitAllocationExpertActivity experts, String type) throws InterruptedException {
        experts.findViewById(R.id.resourceTypeEdit).performClick();
        waitUntil("the resource types", () -> TestSession.shows(TestSession.dialog(), type));
        TestSession.clickText(TestSession.dialog(), type);
        experts.findViewById(R.id.startDateEdit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        experts.findViewById(R.id.endDateEdit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        experts.findViewById(R.id.filterExpectButton).performClick();
        RecyclerView rows = experts.findViewById(R.id.expertList);
        // More than one row is needed, not just one, because the callers act on row 1.
        waitUntil("the experts", () -> rows.getAdapter().getItemCount() > 1);
        return rows;
    }
}
