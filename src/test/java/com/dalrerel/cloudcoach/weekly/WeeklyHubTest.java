/*
 * Robolectric tests for the weekly tile's hub and the screens reached from it: the four tabs, this
 * week's work items, a work item's detail and edit screens, the statistics figures and the
 * achievement figures. They also cover department views opened with hand-built intents. logIn
 * seeds one task for the current user, due ten minutes from now, which the work-item tests and the
 * AI advice rely on. The hub field must be set by the test before fragment is called, because
 * fragment looks the tabs up in that activity. call and task wrap back-end calls so lambdas can
 * use them.
 */
package com.dalrerel.cloudcoach.weekly;

import static com.dalrerel.cloudcoach.TestSession.clickRow;
import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.rowView;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.home.activity.ViewRateMoreEditActivity;
import com.dalrerel.cloudcoach.schedule.model.ScheduleDetail;
import com.dalrerel.cloudcoach.utils.Constants;
import com.dalrerel.cloudcoach.utils.Preference;
import com.dalrerel.cloudcoach.weekly.activity.TaskToScheduleActivity;
import com.dalrerel.cloudcoach.weekly.activity.TaskToVisitActivity;
import com.dalrerel.cloudcoach.weekly.activity.WeekTaskDetailActivity;
import com.dalrerel.cloudcoach.weekly.activity.WeekTaskEditActivity;
import com.dalrerel.cloudcoach.weekly.activity.WeeklyAchievementCharsActivity;
import com.dalrerel.cloudcoach.weekly.activity.WeeklyAiSuggestionActivity;
import com.dalrerel.cloudcoach.weekly.activity.WeeklyDepartmentAchievementActivity;
import com.dalrerel.cloudcoach.weekly.activity.WeeklyListActivity;
import com.dalrerel.cloudcoach.weekly.activity.WeeklyStatisticDepListActivity;
import com.dalrerel.cloudcoach.weekly.activity.WeeklyStatisticsFollowUpActivity;
import com.dalrerel.cloudcoach.weekly.adapter.WeeklyAiSuggestionAdapter;
import com.dalrerel.cloudcoach.weekly.entity.WeeklyStatisticsDepItemEntity;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The weekly tile's hub: its four tabs, this week's work items with their notes, a work item's screen, the statistics. */
@RunWith(RobolectricTestRunner.class)
public class WeeklyHubTest {

    /**
     * The position of each tag matches its tab index in the TabLayout: 0 achievement, 1
     * statistics, 2 summary list, 3 plan list.
     */
    private static final String[] TAGS = {"weeklyAchievementFragment", "weeklyStatisticsFragment", "weeklySummaryListFragment", "weeklyPlanListFragment"};

    private TestSession session;
    /**
     * Holds the hub most recently opened, which fragment reads. If it is null, fragment fails.
     */
    private WeeklyListActivity hub;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
        String me = Preference.Companion.getInstance(session.app).getUserId();
        // end_time is in seconds: now plus 600 seconds, ten minutes ahead. task_userid assigns the
        // task to the logged-in user.
        session.call("pp.apptask.add_or_save_task", "{\"title\":\"Send the quote\",\"more\":\"Prices\",\"end_time\":\""
                + (System.currentTimeMillis() / 1000 + 600) + "\",\"task_userid\":\"" + me + "\"}");
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void eachTabShowsItsView() throws Exception {
        hub = session.tile("weekly", WeeklyListActivity.class);
        TabLayout tabs = hub.findViewById(R.id.tabs);
        // Selects each tab in turn and waits until the fragment tagged for that index is visible.
        for (int i = 0; i < 4; i++) {
            tabs.getTabAt(i).select();
            Fragment shown = fragment(TAGS[i]);
            waitUntil(TAGS[i], shown::isVisible);
        }
    }

    @Test
    public void thisWeeksTaskIsListedAndTakesANote() throws Exception {
        RecyclerView items = thisWeek();
        // Row 1 holds the task because thisWeek has expanded row 0 above it.
        assertEquals("Send the quote", ((TextView) rowView(items, 1).findViewById(R.id.textTitleName)).getText().toString());
        rowView(items, 1).findViewById(R.id.textRemark).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        ((TextView) note.findViewById(R.id.textRemark)).setText("Call the buyer first");
        note.findViewById(R.id.saveButton).performClick();
        // The saved note is read back from the task's week_note field on the back end.
        waitUntil("the note", () -> "Call the buyer first".equals(task("week_note")));
    }

    @Test
    public void aWorkItemOpensTurnsIntoAScheduleAndIsEdited() throws Exception {
        clickRow(thisWeek(), 1);
        WeekTaskDetailActivity item = session.open(WeekTaskDetailActivity.class, nextStarted(session.app));
        TextView title = item.findViewById(R.id.weekTitle);
        waitUntil("the work item", () -> "Send the quote".equals(title.getText().toString()));
        item.findViewById(R.id.agreeButton).performClick();
        // agreeButton opens a sheet. Its first option leads to the schedule screen, carrying a
        // ScheduleDetail that uses the task's title.
        ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(R.id.bodyLayout);
        sheet.getChildAt(0).performClick();
        Intent toSchedule = nextStarted(session.app);
        assertEquals(TaskToScheduleActivity.class.getName(), toSchedule.getComponent().getClassName());
        assertEquals("Send the quote", ((ScheduleDetail) toSchedule.getSerializableExtra(Constants.SCHEDULE)).getTitle());
        // The menu opens the edit form. rightButton then saves it, and the new title is read back
        // through task.
        item.findViewById(R.id.menu).performClick();
        Intent toEdit = nextStarted(session.app);
        assertEquals(WeekTaskEditActivity.class.getName(), toEdit.getComponent().getClassName());
        WeekTaskEditActivity edit = session.open(WeekTaskEditActivity.class, toEdit);
        TextView editTitle = edit.findViewById(R.id.weekTitle);
        waitUntil("the item in the form", () -> "Send the quote".equals(editTitle.getText().toString()));
        editTitle.setText("Send the final quote");
        edit.findViewById(R.id.rightButton).performClick();
        waitUntil("the edited item", () -> "Send the final quote".equals(task("title")));
    }

    /** A work item related to no project turns into a visit with no project chosen. */
    @Test
    public void aWorkItemWithoutProjectsTurnsIntoAVisit() throws Exception {
        clickRow(thisWeek(), 1);
        WeekTaskDetailActivity item = session.open(WeekTaskDetailActivity.class, nextStarted(session.app));
        View agree = item.findViewById(R.id.agreeButton);
        waitUntil("the work item", () -> agree.getVisibility() == View.VISIBLE);
        agree.performClick();
        // The sheet option is found by its label. With no project linked to the task, it still
        // opens TaskToVisitActivity.
        TestSession.clickText(ShadowDialog.getLatestDialog().findViewById(R.id.bodyLayout), "转换拜访");
        assertEquals(TaskToVisitActivity.class.getName(), nextStarted(session.app).getComponent().getClassName());
    }

    /** The new-client figure counts my clients of the week and opens their list (not a colleague's client). */
    @Test
    public void theStatisticsCountTheClientsAddedThisWeek() throws Exception {
        String id = session.call("pp.client.client_private_add_customize", "{\"name\":\"Acme Trading\"}").path("id").asText();
        String id2 = session.call("pp.client.client_private_add_customize", "{\"name\":\"Bolt Works\"}").path("id").asText();
        // This client is added by the other account, so it must be left out of the count of 2 and
        // the ids below.
        session.callAs("13800000001", "Wang", "pp.client.client_private_add_customize", "{\"name\":\"Wang's client\"}");
        hub = session.tile("weekly", WeeklyListActivity.class);
        ((TabLayout) hub.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView figures = fragment(TAGS[1]).requireView().findViewById(R.id.listView);
        waitUntil("the statistics", () -> figures.getAdapter().getItemCount() > 0);
        assertEquals("2", ((TextView) rowView(figures, 0).findViewById(R.id.textDesc)).getText().toString());
        // value_ids joins the two clients' ids with a comma, in the order they were added.
        assertEquals(id + "," + id2, session.call("pp.weekly.statistical_weekly", "{}").path("list").get(0).path("value_ids").asText());
        clickRow(figures, 0);
        com.dalrerel.cloudcoach.client.activity.ClientListActivity clients = session.open(com.dalrerel.cloudcoach.client.activity.ClientListActivity.class, nextStarted(session.app));
        RecyclerView rows = clients.findViewById(R.id.listView);
        waitUntil("the figure's clients", () -> rows.getAdapter().getItemCount() > 0);
        // The names are compared as sets, because the test does not check the order of the list.
        assertEquals(java.util.Set.of("Acme Trading", "Bolt Works"), new java.util.HashSet<>(TestSession.texts(rows, R.id.client_name_view)));
    }

    /** The statistics' follow-up figure opens the week's follow-ups. */
    @Test
    public void theFollowupFigureListsTheWeeksFollowups() throws Exception {
        String project = session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\"}").path("project_id").asText();
        // The follow-up is attached to the project just added; its count appears in statistics row
        // 2.
        String id = session.call("pp.followup.fo_add", "{\"encode_note\":\"Q2FsbGVk\",\"pro_id\":\"" + project + "\"}").path("id").asText();
        hub = session.tile("weekly", WeeklyListActivity.class);
        ((TabLayout) hub.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView figures = fragment(TAGS[1]).requireView().findViewById(R.id.listView);
        // More than two rows must be loaded before row 2 can be read.
        waitUntil("the statistics", () -> figures.getAdapter().getItemCount() > 2);
        assertEquals("1", ((TextView) rowView(figures, 2).findViewById(R.id.textDesc)).getText().toString());
        clickRow(figures, 2);
        WeeklyStatisticsFollowUpActivity followups = session.open(WeeklyStatisticsFollowUpActivity.class, nextStarted(session.app));
        RecyclerView rows = followups.getSupportFragmentManager().findFragmentByTag("weeklyFollowUpMoreFragment").requireView().findViewById(R.id.contentView);
        waitUntil("the follow-ups", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(id, ((com.dalrerel.cloudcoach.project.adapter.FollowAdapter) rows.getAdapter()).getDataList().get(0).getId());
    }

    @Test
    public void theAchievementSumsTheProjectsAddedThisWeek() throws Exception {
        session.call("pp.project.add_projects_custom", "{\"name\":\"Line 3 upgrade\",\"amount\":\"12\"}");
        session.call("pp.project.add_projects_custom", "{\"name\":\"Spare parts\",\"amount\":\"3\"}");
        hub = session.tile("weekly", WeeklyListActivity.class);
        RecyclerView figures = fragment(TAGS[0]).requireView().findViewById(R.id.listView);
        waitUntil("the achievement", () -> figures.getAdapter().getItemCount() == 3);
        assertEquals("新增项目金额", ((TextView) rowView(figures, 1).findViewById(R.id.textTitle)).getText().toString());
        // Row 1 adds up the two amounts: 12 + 3 shows as 15.0.
        assertEquals("15.0", ((TextView) rowView(figures, 1).findViewById(R.id.textDesc)).getText().toString());
    }

    /** The achievement's AI button gives advice computed from the week: the projects added, their amount, the tasks due. */
    @Test
    public void theAiAdviceCountsTheWeeksProjectsAndTasks() throws Exception {
        session.call("pp.project.add_projects_custom", "{\"name\":\"Line 3 upgrade\",\"amount\":\"12\"}");
        hub = session.tile("weekly", WeeklyListActivity.class);
        View achievement = fragment(TAGS[0]).requireView();
        waitUntil("the achievement", () -> ((RecyclerView) achievement.findViewById(R.id.listView)).getAdapter().getItemCount() == 3);
        achievement.findViewById(R.id.my_button).performClick();
        WeeklyAiSuggestionActivity ai = session.open(WeeklyAiSuggestionActivity.class, nextStarted(session.app));
        WeeklyAiSuggestionAdapter replies = (WeeklyAiSuggestionAdapter) ((RecyclerView) ai.findViewById(R.id.listView)).getAdapter();
        waitUntil("the advice", () -> replies.getItemCount() == 1);
        // The reply shows one project worth 12.0 and one due task, the one seeded in logIn.
        assertEquals("1 projects added this week, worth 12.0; 1 tasks due. Keep the pace.", replies.getDataList().get(0).getContent());
    }

    /** The achievement's target row opens the rate editor (a manager's); the yearly target saved there (in 10,000s) is the row's figure and the rate's base. */
    @Test
    public void theTargetSetFromTheAchievementIsItsBase() throws Exception {
        session.call("pp.project.add_projects_custom", "{\"name\":\"Line 3 upgrade\",\"amount\":\"3\"}");
        hub = session.tile("weekly", WeeklyListActivity.class);
        RecyclerView figures = fragment(TAGS[0]).requireView().findViewById(R.id.listView);
        waitUntil("the achievement", () -> figures.getAdapter().getItemCount() == 3);
        clickRow(figures, 0);
        ViewRateMoreEditActivity edit = session.open(ViewRateMoreEditActivity.class, nextStarted(session.app));
        View user = edit.getSupportFragmentManager().findFragmentByTag("viewRateMoreEditUserFragment").requireView();
        // The form is ready once DecemberEdit shows the stored "0"; typing before then could be
        // overwritten by the load.
        waitUntil("the stored target", () -> "0".equals(((TextView) user.findViewById(R.id.DecemberEdit)).getText().toString()));
        ((TextView) user.findViewById(R.id.targetAmount)).setText("12");
        // yearSum saves the target, and target_oneself_find then reports planamount 12.
        user.findViewById(R.id.yearSum).performClick();
        String me = Preference.Companion.getInstance(session.app).getUserId();
        waitUntil("the target", () -> call("pp.index.target_oneself_find", "{\"userid\":\"" + me + "\"}").path("planamount").asText().equals("12"));
        // Opens the tile again instead of using fragment, because hub still points at the first
        // load.
        RecyclerView again = session.tile("weekly", WeeklyListActivity.class).getSupportFragmentManager().findFragmentByTag(TAGS[0]).requireView().findViewById(R.id.listView);
        waitUntil("the achievement", () -> again.getAdapter().getItemCount() == 3);
        assertEquals("12.0", ((TextView) rowView(again, 0).findViewById(R.id.textDesc)).getText().toString());
        // Row 0 shows the target, 12.0, and row 2 the rate: 3 / 12 = 25%.
        assertEquals("25%", ((TextView) rowView(again, 2).findViewById(R.id.textDesc)).getText().toString());
    }

    /** A manager's department filter (Sales, under the manager's department) turns the statistics to the department; its project
     *  figure opens the department's members with their projects this week and last. */
    @Test
    public void theDepartmentsProjectFigureListsItsMembers() throws Exception {
        String wang = session.callAs("13800000001", "Wang", "pp.personal.index", "{}").path("member").path("userid").asText();
        // Moves the other account into department 2 before it adds a project, so the project
        // counts for that department.
        session.call("pp.user.batch_transfer_department", "{\"userids\":\"" + wang + "\",\"new_depid\":\"2\"}");
        session.callAs("13800000001", "Wang", "pp.project.add_projects_custom", "{\"name\":\"Line 3 upgrade\"}");
        hub = session.tile("weekly", WeeklyListActivity.class);
        ((TabLayout) hub.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView figures = fragment(TAGS[1]).requireView().findViewById(R.id.listView);
        waitUntil("the statistics", () -> figures.getAdapter().getItemCount() > 1);
        hub.findViewById(R.id.searchImageView).performClick();
        // A one-element array lets the lambda keep the department list it found.
        RecyclerView[] deps = new RecyclerView[1];
        waitUntil("the departments", () -> shadowOf(session.app).getLatestPopupWindow() != null
                && (deps[0] = shadowOf(session.app).getLatestPopupWindow().getContentView().findViewById(R.id.departmentList)).getAdapter().getItemCount() > 0);
        rowView(deps[0], 0).findViewById(R.id.checkedImg).performClick();
        // awaitChange runs the ok click and waits for the statistics adapter to change.
        TestSession.awaitChange(figures.getAdapter(), () -> shadowOf(session.app).getLatestPopupWindow().getContentView().findViewById(R.id.okButton).performClick());
        assertEquals("1", ((TextView) rowView(figures, 1).findViewById(R.id.textDesc)).getText().toString());
        clickRow(figures, 1);
        WeeklyStatisticDepListActivity members = session.open(WeeklyStatisticDepListActivity.class, nextStarted(session.app));
        View[] row = new View[1];
        waitUntil("Wang's row", () -> (row[0] = TestSession.row(members.getWindow().getDecorView(), R.id.listView, o -> "Wang".equals(((WeeklyStatisticsDepItemEntity) o).getName()))) != null);
        assertEquals("1", ((TextView) row[0].findViewById(R.id.projectNewlyValue)).getText().toString());
        // The member has one project this week and none last week.
        assertEquals("0", ((TextView) row[0].findViewById(R.id.lastweekprojectNewlyValue)).getText().toString());
    }

    /** The department view's chart (menu) draws each member's projects week by week. The department view needs the
     *  department filter; the screen is opened with the intent the achievement tab builds for a department row. */
    @Test
    public void theDepartmentChartDrawsTheWeeksProjectAmounts() throws Exception {
        session.call("pp.project.add_projects_custom", "{\"name\":\"Line 3 upgrade\",\"amount\":\"12\"}");
        // The intent is built by hand, with the department id from loginer_message and the skip
        // key for project amounts.
        Intent toDep = new Intent(session.app, WeeklyDepartmentAchievementActivity.class).putExtra(Constants.WEEK_SKIP_TYPE, "dep")
                .putExtra(Constants.SKIP_VALUE, session.call("pp.user.loginer_message", "{}").path("dep_id").asText())
                .putExtra(Constants.SKIP_KEY, "this_week_project_amount").putExtra(Constants.WEEK_QUERY_TIME, System.currentTimeMillis());
        session.open(WeeklyDepartmentAchievementActivity.class, toDep).findViewById(R.id.menu).performClick();
        WeeklyAchievementCharsActivity charts = session.open(WeeklyAchievementCharsActivity.class, nextStarted(session.app));
        ShadowWebView web = shadowOf((WebView) TestSession.first(charts.findViewById(R.id.stackView), WebView.class));
        // The series ends with this week's 12, after three zero entries.
        waitUntil("the chart", () -> web.getLastLoadDataWithBaseURL() != null
                && web.getLastLoadDataWithBaseURL().data.contains("name: 'Tester'") && web.getLastLoadDataWithBaseURL().data.contains("data: [0,0,0,12]"));
    }

    /** The department's yearly completion (opened with the intent the achievement tab builds for a department row) ranks its members:
     *  this year's project amount against each one's yearly target, in 10,000s; the payment view this month's against the month's target. */
    @Test
    public void theDepartmentsRankingSetsTheYearsProjectsAgainstTheTargets() throws Exception {
        String me = Preference.Companion.getInstance(session.app).getUserId();
        // The English full month name forms the monthly target key, for example
        // "March_planamount".
        String month = java.time.LocalDate.now().getMonth().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.ENGLISH);
        // Sets a yearly target of 10 and a target of 5 for this month, both in 10,000s.
        session.call("pp.index.target_oneself_save", "{\"userid\":\"" + me + "\",\"planamount\":\"10\",\"" + month + "_planamount\":\"5\"}");
        session.call("pp.project.add_projects_custom", "{\"name\":\"Line 3 upgrade\",\"amount\":\"2.5\"}");
        Intent toDep = new Intent(session.app, WeeklyDepartmentAchievementActivity.class).putExtra(Constants.WEEK_SKIP_TYPE, "dep")
                .putExtra(Constants.SKIP_VALUE, session.call("pp.user.loginer_message", "{}").path("dep_id").asText())
                .putExtra(Constants.SKIP_KEY, "annual_completion_rate").putExtra(Constants.WEEK_QUERY_TIME, System.currentTimeMillis());
        WeeklyDepartmentAchievementActivity dep = session.open(WeeklyDepartmentAchievementActivity.class, toDep);
        RecyclerView rows = dep.findViewById(R.id.listView);
        waitUntil("the members", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        dep.findViewById(R.id.rightButton).performClick();
        RecyclerView ranks = session.open(com.dalrerel.cloudcoach.weekly.activity.WeeklyRankingListActivity.class, nextStarted(session.app)).findViewById(R.id.listView);
        waitUntil("the ranking", () -> ranks.getAdapter().getItemCount() > 0);
        // The yearly rate is 2.5 / 10 = 25%.
        assertEquals("25%", ((TextView) rowView(ranks, 0).findViewById(R.id.textRate)).getText().toString());
        // The same intent with the down-payment skip key gives the monthly view.
        RecyclerView rates = session.open(WeeklyDepartmentAchievementActivity.class, new Intent(toDep).putExtra(Constants.SKIP_KEY, "this_week_project_down_payment")).findViewById(R.id.listView);
        waitUntil("the month's rates", () -> rates.getAdapter() != null && rates.getAdapter().getItemCount() == 2);  // the Sales department, then me
        // Row 1 is the user, after the department row: 2.5 / 5 = 50%.
        assertEquals("完成率：50% ", ((TextView) rowView(rates, 1).findViewById(R.id.thisRateView)).getText().toString());
    }

    /** The department's project count (opened with the intent the achievement tab builds for a department row) shows each member's
     *  projects this week and last; the figure opens this week's projects. */
    @Test
    public void theDepartmentsProjectCountShowsEachMembersWeek() throws Exception {
        String id = session.call("pp.project.add_projects_custom", "{\"name\":\"Line 3 upgrade\"}").path("project_id").asText();
        Intent toDep = new Intent(session.app, WeeklyDepartmentAchievementActivity.class).putExtra(Constants.WEEK_SKIP_TYPE, "dep")
                .putExtra(Constants.SKIP_VALUE, session.call("pp.user.loginer_message", "{}").path("dep_id").asText())
                .putExtra(Constants.SKIP_KEY, "this_week_project_count").putExtra(Constants.WEEK_QUERY_TIME, System.currentTimeMillis());
        WeeklyDepartmentAchievementActivity dep = session.open(WeeklyDepartmentAchievementActivity.class, toDep);
        RecyclerView rows = dep.findViewById(R.id.listView);
        View[] row = new View[1];
        // Scans the rows for the user's name and keeps the matching row in row[0] for the
        // assertions below.
        waitUntil("my row", () -> {
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getItemCount(); i++)
                if ("Tester".equals(((TextView) (row[0] = rowView(rows, i)).findViewById(R.id.textName)).getText().toString())) return true;
            return false;
        });
        // The labels end with a space after the count.
        assertEquals("本周：1 ", ((TextView) row[0].findViewById(R.id.thisDataView)).getText().toString());
        assertEquals("上周：0 ", ((TextView) row[0].findViewById(R.id.lastDataView)).getText().toString());
        row[0].findViewById(R.id.thisDataView).performClick();
        // Clicking this week's figure starts an intent whose PROJECT_IDS holds the single
        // project's id.
        assertEquals(id, nextStarted(session.app).getStringExtra(Constants.PROJECT_IDS));
    }

    /**
     * Opens the tile on tab 2 and waits for three rows. Clicking row 0 expands it to four, which
     * moves the seeded task into row 1.
     */
    private RecyclerView thisWeek() throws InterruptedException {
        hub = session.tile("weekly", WeeklyListActivity.class);
        ((TabLayout) hub.findViewById(R.id.tabs)).getTabAt(2).select();
        RecyclerView items = fragment(TAGS[2]).requireView().findViewById(R.id.listView);
        waitUntil("this week's work", () -> items.getAdapter().getItemCount() == 3);
        clickRow(items, 0);
        assertEquals(4, items.getAdapter().getItemCount());
        return items;
    }

    private Fragment fragment(String tag) {
        return hub.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private JsonNode call(String method, String json) {
        try {
            return session.call(method, json);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the given field of the first task returned by my_task, which is the task seeded in
     * logIn.
     */
    private String task(String field) {
        try {
            return session.call("pp.apptask.my_task", "{}").path("list").get(0).path(field).asText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

