/*
 * Drives the workbench's project, statistics, approval, weekly, follow-up and leave screens end to
 * end. Each test gets a freshly logged-in session, seeds data by calling server methods directly,
 * opens a screen by clicking a workbench tile and polls until its asynchronous load shows up. It
 * then checks what the screen shows, or after a click, what the server stored. Several tests read
 * project "1" back, which relies on each test's server starting empty so that its first project
 * gets id 1. The session is stopped after every test, including one that swaps it for a seeded
 * one.
 */
package com.dalrerel.cloudcoach.project;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.project.activity.ProjectCarryDownListActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectCountBusinessActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectCountFunnelActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectCountHomeActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectCountRiskActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The project screens that the workbench's other tiles open: carry-over and statistics. */
@RunWith(RobolectricTestRunner.class)
public class ProjectWorkbenchTest {

    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        session.stop();
    }

    /** The carry-over tile lists the user's projects with their client and state; all selected and confirmed, they are carried over. */
    @Test
    public void selectedProjectsAreCarriedOver() throws Exception {
        // The new client's id from the reply links the project added next to that client.
        String client = session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\"}").path("id").asText();
        session.call("pp.project.add_projects_custom", "{\"name\":\"Harbor crane upgrade\",\"client_id\":\"" + client + "\"}");
        // Closes the first project with status "1", which the list below shows as "Won".
        session.call("pp.projectNew.close_project", "{\"project_id\":\"1\",\"close_status\":\"1\"}");
        Intent toCarry = session.clickTile("carry_down");
        assertEquals(ProjectCarryDownListActivity.class.getName(), toCarry.getComponent().getClassName());
        ProjectCarryDownListActivity carry = session.open(ProjectCarryDownListActivity.class, toCarry);
        RecyclerView rows = carry.findViewById(R.id.listView);
        // The owner's group row and the project's row.
        TestSession.waitUntil("the projects to carry over", () -> rows.getAdapter().getItemCount() == 2);
        // The group row carries no project name, so its name field is empty.
        assertEquals("", ((android.widget.TextView) TestSession.row(rows, 0).findViewById(R.id.txt_project_name)).getText().toString());
        assertEquals("Acme Trading", ((TextView) TestSession.row(rows, 1).findViewById(R.id.txt_client)).getText().toString());
        assertEquals("Won", ((TextView) TestSession.row(rows, 1).findViewById(R.id.txt_status_name)).getText().toString());
        // Selecting all and confirming sends the carry-over; the screen finishes once the server
        // has accepted it.
        carry.findViewById(R.id.allSelectedButton).performClick();
        carry.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the carry-over", carry::isFinishing);
        // The project is flagged as carried over and no longer listed among the new projects.
        assertEquals("1", session.call("pp.project.project_particulars", "{\"project_id\":\"1\"}").path("carry_down").asText());
        assertEquals(0, session.call("pp.project.settings_pro_list", "{}").path("new_list").size());
    }

    /** The statistics tile shows the dashboard's tiles; the funnel tile opens the funnel statistics. */
    @Test
    public void statisticsTilesOpenTheirScreens() throws Exception {
        Intent toHome = session.clickTile("statistics_analyze");
        assertEquals(ProjectCountHomeActivity.class.getName(), toHome.getComponent().getClassName());
        ProjectCountHomeActivity home = session.open(ProjectCountHomeActivity.class, toHome);
        RecyclerView tiles = home.findViewById(R.id.listView);
        // Seven dashboard tiles; the tests below open index 0 as the funnel, 1 as the business
        // chart, 2 as risk and 3 as the bottleneck.
        TestSession.waitUntil("the dashboard's tiles", () -> tiles.getAdapter().getItemCount() == 7);
        ProjectDetailTest.row(tiles, 0).performClick();
        // nextStarted reads the intent the tile click launched, without building the funnel
        // screen.
        assertEquals(ProjectCountFunnelActivity.class.getName(), TestSession.nextStarted(session.app).getComponent().getClassName());
    }

    /** The funnel counts the projects of the period picked: all at first, this month's after a tap on the month, with their figures in 万:
     *  the forecast weighted by the stage's win rate, signed and paid as the last stage has them. */
    @Test
    public void theFunnelCountsTheProjectsOfThePeriodPicked() throws Exception {
        // The old project is backdated to 2020 so it counts among all projects but not this
        // month's.
        String old = session.call("pp.project.add_projects_custom", "{\"name\":\"Old line\",\"amount\":\"10\"}").path("project_id").asText();
        session.call("pp.project.save_project_custom", "{\"project_id\":\"" + old + "\",\"addtime\":\"2020-03-02 10:00:00\"}");
        String won = session.call("pp.project.add_projects_custom", "{\"name\":\"New line\",\"amount\":\"42\"}").path("project_id").asText();
        // Moving the second project to the Closing stage sets the win rate its forecast is
        // weighted by.
        session.call("pp.project.save_project_custom", "{\"project_id\":\"" + won + "\",\"stage\":\"Closing\"}");
        // A payment of 15 on the second project gives the paid figure: 15.0万.
        session.call("PP.AppInvoicePayment.addPayment", "{\"paymentdata\":[{\"proid\":\"" + won + "\",\"paymentmoney\":\"15\"}]}");
        RecyclerView tiles = session.open(ProjectCountHomeActivity.class, session.clickTile("statistics_analyze")).findViewById(R.id.listView);
        TestSession.waitUntil("the dashboard's tiles", () -> tiles.getAdapter().getItemCount() == 7);
        ProjectDetailTest.row(tiles, 0).performClick();
        // Opened from the intent the funnel tile started, so it gets the tile's extras.
        ProjectCountFunnelActivity funnel = session.open(ProjectCountFunnelActivity.class, TestSession.nextStarted(session.app));
        TextView count = funnel.findViewById(R.id.textProjectNum);
        TestSession.waitUntil("all projects", () -> {  // the first figures are drawn 500 ms after they arrive
            // Idles 600 ms of looper time on each poll, past the 500 ms delay before the first
            // figures are drawn.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            return count.getText().toString().equals("项目数量：2");
        });
        // Row 0 of the time picker's list is the current month, which leaves only the second
        // project.
        ProjectDetailTest.row(funnel.findViewById(R.id.timeView).findViewById(R.id.listView), 0).performClick();
        TestSession.waitUntil("this month's project", () -> count.getText().toString().equals("项目数量：1"));
        // The expected figures: amount 42, forecast 42 × 0.9 = 37.8 at the Closing stage's rate,
        // signed 42 and paid 15, all in 万, joined with single spaces.
        assertEquals("合同额：42.0万 合同额：37.8万 已签单：42.0万 已回款：15.0万", java.util.stream.Stream.of(R.id.textProjectAmount, R.id.textProjectForecasts,
                R.id.textProjectSignBill, R.id.textProjectReturnedMoney).map(id -> ((TextView) funnel.findViewById(id)).getText().toString()).collect(java.util.stream.Collectors.joining(" ")));
    }

    /** The business tile charts the projects each department added month by month this year. */
    @Test
    public void theBusinessChartCountsEachDepartmentsProjects() throws Exception {
        session.call("pp.project.add_projects_custom", "{\"name\":\"New line\",\"amount\":\"20\"}");
        RecyclerView tiles = session.open(ProjectCountHomeActivity.class, session.clickTile("statistics_analyze")).findViewById(R.id.listView);
        TestSession.waitUntil("the dashboard's tiles", () -> tiles.getAdapter().getItemCount() == 7);
        ProjectDetailTest.row(tiles, 1).performClick();
        ProjectCountBusinessActivity business = session.open(ProjectCountBusinessActivity.class, TestSession.nextStarted(session.app));
        // The chart is rendered in a WebView, so the test reads the HTML it was last loaded with.
        org.robolectric.shadows.ShadowWebView web = org.robolectric.Shadows.shadowOf((android.webkit.WebView) TestSession.first(business.findViewById(R.id.chartView), android.webkit.WebView.class));
        // One "0," per month before this one: in May, for example, it gives "0,0,0,0," and the
        // expected series is "data: [0,0,0,0,1]".
        String months = String.join("", java.util.Collections.nCopies(java.time.LocalDate.now().getMonthValue() - 1, "0,"));
        // The new project falls in this month under the department named 'Head Office'.
        TestSession.waitUntil("the chart", () -> web.getLastLoadDataWithBaseURL() != null
                && web.getLastLoadDataWithBaseURL().data.contains("name: 'Head Office'") && web.getLastLoadDataWithBaseURL().data.contains("data: [" + months + "1]"));
    }

    /** The risk tile lists the lost projects' reasons with their counts (won projects aside). */
    @Test
    public void theRiskAnalysisCountsTheLostProjectsReasons() throws Exception {
        // One lost project with a reason and one won project with an empty reason; only the lost
        // one is counted.
        for (String[] p : new String[][]{{"Old line", "2", "Price too high"}, {"New line", "1", ""}}) {
            String id = session.call("pp.project.add_projects_custom", "{\"name\":\"" + p[0] + "\"}").path("project_id").asText();
            // close_status "2" closes as lost with the reason, "1" as won.
            session.call("pp.projectNew.close_project", "{\"project_id\":\"" + id + "\",\"close_status\":\"" + p[1] + "\",\"loss_reason\":\"" + p[2] + "\"}");
        }
        RecyclerView tiles = session.open(ProjectCountHomeActivity.class, session.clickTile("statistics_analyze")).findViewById(R.id.listView);
        TestSession.waitUntil("the dashboard's tiles", () -> tiles.getAdapter().getItemCount() == 7);
        ProjectDetailTest.row(tiles, 2).performClick();
        RecyclerView risks = session.open(ProjectCountRiskActivity.class, TestSession.nextStarted(session.app)).findViewById(R.id.riskListView);
        // A single row, since the won project's empty reason is not listed.
        TestSession.waitUntil("the risks", () -> risks.getAdapter().getItemCount() == 1);
        assertEquals("Price too high（1）", ((TextView) TestSession.row(risks, 0).findViewById(R.id.textCaption)).getText().toString());
    }

    /** The business tile's ranking charts each colleague's projects by stage. */
    @Test
    public void theBusinessRankingChartsEachColleaguesProjectsByStage() throws Exception {
        session.call("pp.project.add_projects_custom", "{\"name\":\"New line\",\"amount\":\"20\",\"stage\":\"Proposal\"}");
        RecyclerView tiles = session.open(ProjectCountHomeActivity.class, session.clickTile("statistics_analyze")).findViewById(R.id.listView);
        TestSession.waitUntil("the dashboard's tiles", () -> tiles.getAdapter().getItemCount() == 7);
        ProjectDetailTest.row(tiles, 1).performClick();
        ProjectCountBusinessActivity business = session.open(ProjectCountBusinessActivity.class, TestSession.nextStarted(session.app));
        // The rankings button shows a fragment in the same activity rather than starting a screen.
        business.findViewById(R.id.viewRankingsButton).performClick();
        // requireView fails the test if the fragment is not attached or has no view yet.
        android.view.View ranking = business.getSupportFragmentManager().findFragmentByTag("ProjectParseCountBusinessRankingsFragment").requireView();
        org.robolectric.shadows.ShadowWebView web = org.robolectric.Shadows.shadowOf((android.webkit.WebView) TestSession.first(ranking.findViewById(R.id.chartView), android.webkit.WebView.class));
        // The chart must name the user, carry a 'Proposal' series and count one project in it.
        TestSession.waitUntil("the chart", () -> web.getLastLoadDataWithBaseURL() != null && web.getLastLoadDataWithBaseURL().data.contains("'Tester'")
                && web.getLastLoadDataWithBaseURL().data.contains("name: 'Proposal'") && web.getLastLoadDataWithBaseURL().data.contains("data: [1]"));
    }

    /** The bottleneck tile counts the projects by stage, each stage against the one before; a stage's lost projects, by reason, open those projects. */
    @Test
    public void theBottleneckCountsTheStagesAndTheirLostProjects() throws Exception {
        String lost = "";
        // The loop keeps the last project's id, so the Negotiation project is the one closed as
        // lost.
        for (String[] p : new String[][]{{"Old line", "Proposal"}, {"New line", "Proposal"}, {"Crane", "Negotiation"}})
            lost = session.call("pp.project.add_projects_custom", "{\"name\":\"" + p[0] + "\",\"stage\":\"" + p[1] + "\"}").path("project_id").asText();
        session.call("pp.projectNew.close_project", "{\"project_id\":\"" + lost + "\",\"close_status\":\"2\",\"loss_reason\":\"Price too high\"}");
        RecyclerView tiles = session.open(ProjectCountHomeActivity.class, session.clickTile("statistics_analyze")).findViewById(R.id.listView);
        TestSession.waitUntil("the dashboard's tiles", () -> tiles.getAdapter().getItemCount() == 7);
        ProjectDetailTest.row(tiles, 3).performClick();
        android.app.Activity bottleneck = session.open(com.dalrerel.cloudcoach.project.activity.ProjectCountBottleneckActivity.class, TestSession.nextStarted(session.app));
        RecyclerView stages = bottleneck.findViewById(R.id.ListView);
        // Two stage rows: Proposal with two projects and Negotiation with one.
        TestSession.waitUntil("the stages", () -> stages.getAdapter().getItemCount() == 2);
        // The lost project still counts in its stage: Negotiation shows 1.
        assertEquals("Negotiation  1", ((TextView) TestSession.row(stages, 1).findViewById(R.id.textCaption)).getText().toString());
        // Each stage is measured against the one before: Negotiation's 1 against Proposal's 2
        // gives 50%.
        assertEquals("50%", ((TextView) TestSession.row(stages, 1).findViewById(R.id.textViewRate)).getText().toString());
        // The risk button switches the screen to its lost-projects list by reason.
        bottleneck.findViewById(R.id.riskButton).performClick();
        RecyclerView risks = bottleneck.findViewById(R.id.riskListView);
        assertEquals("Price too high（1）", ((TextView) TestSession.row(risks, 0).findViewById(R.id.textCaption)).getText().toString());
        TestSession.row(risks, 0).performClick();
        // The row opens the lost project's screen, passing its id as the Constants.ID extra.
        assertEquals(lost, TestSession.nextStarted(session.app).getStringExtra(com.dalrerel.cloudcoach.utils.Constants.ID));
    }

    /** The approval tile lists the user's project awaiting approval; its detail's submit button sends it for approval. */
    @Test
    public void projectSentForApprovalFromItsDetail() throws Exception {
        // audit_status "0" seeds a project that has not been submitted yet.
        session.call("pp.project.add_projects_custom", "{\"name\":\"Harbor crane upgrade\",\"audit_status\":\"0\"}");
        com.dalrerel.cloudcoach.project.activity.ProjectCheckListActivity list = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectCheckListActivity.class, session.clickTile("project_check"));
        // A one-slot array lets the lambda store the RecyclerView it finds, which a captured local
        // could not hold.
        RecyclerView[] rows = new RecyclerView[1];
        TestSession.waitUntil("the user's project under approval", () -> (rows[0] = (RecyclerView) TestSession.first(list.getWindow().getDecorView(), RecyclerView.class)) != null
                && rows[0].getAdapter().getItemCount() == 1);
        TestSession.clickRow(rows[0], 0);
        com.dalrerel.cloudcoach.project.activity.ProjectCheckDetailActivity detail = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectCheckDetailActivity.class, TestSession.nextStarted(session.app));
        // The submit button appears only once the detail has loaded.
        TestSession.waitUntil("the submit button", () -> detail.findViewById(R.id.apply_Button).isShown());
        detail.findViewById(R.id.apply_Button).performClick();
        // After submitting, the detail swaps the submit button for the recall button.
        TestSession.waitUntil("the recall button", () -> detail.findViewById(R.id.recall_Button).isShown());
        // The server is polled too, since the screen may change before it reads the new status
        // back; "1" means under approval.
        TestSession.waitUntil("the project under approval on the server", () -> {
            try {
                return "1".equals(session.call("pp.project.project_particulars", "{\"project_id\":\"1\"}").path("audit_status").asText());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Project approval, the approver's side: a colleague's project under approval, in the manager's 待我审核 tab; its process tab's reject
     *  refuses an empty reason, then takes one: the log shows it and the project is rejected on the server. Submitted again, it is approved. */
    @Test
    public void colleaguesProjectRejectedThenApproved() throws Exception {
        // A second user adds a project and submits it, so it reaches this user's review tab.
        session.callAs("13800000001", "Wang", "pp.project.add_projects_custom", "{\"name\":\"Depot lighting\",\"audit_status\":\"0\"}");
        session.callAs("13800000001", "Wang", "PP.AppProjectCheck.project_apply", "{\"projectid\":\"1\"}");
        com.dalrerel.cloudcoach.project.activity.ProjectCheckListActivity list = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectCheckListActivity.class, session.clickTile("project_check"));
        ((com.google.android.material.tabs.TabLayout) list.findViewById(R.id.tab)).getTabAt(1).view.performClick();
        // The tab click attaches the fragment tagged "unReviewProject", whose list is read here.
        RecyclerView rows = (RecyclerView) TestSession.first(list.getSupportFragmentManager().findFragmentByTag("unReviewProject").requireView(), RecyclerView.class);
        TestSession.waitUntil("the project to review", () -> rows.getAdapter().getItemCount() == 1);
        // The row's date and time match the project's addtime as stored on the server.
        assertEquals(java.util.List.of(session.records("project").get(0).path("addtime").asText()), TestSession.texts(rows, R.id.dealTime));  // its date and time
        com.dalrerel.cloudcoach.project.activity.ProjectCheckDetailActivity detail = auditLogOfFirstRow(rows);
        // The audit-log fragment of the detail, opened on its second tab by auditLogOfFirstRow.
        android.view.View process = detail.getSupportFragmentManager().findFragmentByTag("auditLogFragment").requireView();
        TestSession.waitUntil("the reject button", () -> process.findViewById(R.id.rejectButton).isShown());
        process.findViewById(R.id.rejectButton).performClick();
        android.view.View form = TestSession.dialog();
        // Sending with an empty reason leaves the dialog open, as the next line checks.
        form.findViewById(R.id.sendBackButton).performClick();
        assertEquals(true, org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        ((TextView) form.findViewById(R.id.returnReason)).setText("Not budgeted");
        form.findViewById(R.id.sendBackButton).performClick();
        RecyclerView log = process.findViewById(R.id.auditHistoryListView);
        // The log grows to three entries and the reject button is hidden once the rejection is in.
        TestSession.waitUntil("the rejection in the log", () -> log.getAdapter().getItemCount() == 3 && !process.findViewById(R.id.rejectButton).isShown());
        assertEquals(true, TestSession.shows(TestSession.row(log, 2), "驳回理由：Not budgeted"));
        // audit_status "3" marks the project as rejected.
        assertEquals("3", session.call("pp.project.project_particulars", "{\"project_id\":\"1\"}").path("audit_status").asText());
        // The second user submits again, putting the project back under approval.
        session.callAs("13800000001", "Wang", "PP.AppProjectCheck.project_apply", "{\"projectid\":\"1\"}");
        // The old detail is closed so the next one opens from the list on the resubmitted project.
        detail.finish();
        android.view.View resubmitted = auditLogOfFirstRow(rows).getSupportFragmentManager().findFragmentByTag("auditLogFragment").requireView();
        TestSession.waitUntil("the approve button", () -> resubmitted.findViewById(R.id.approveButton).isShown());
        resubmitted.findViewById(R.id.approveButton).performClick();
        ((TextView) TestSession.dialog().findViewById(R.id.returnReason)).setText("Go ahead");
        // The approval dialog reuses the reject form's reason field and send button.
        TestSession.dialog().findViewById(R.id.sendBackButton).performClick();
        RecyclerView resubmittedLog = resubmitted.findViewById(R.id.auditHistoryListView);
        // Two more entries after the resubmission and the approval give five.
        TestSession.waitUntil("the approval in the log", () -> resubmittedLog.getAdapter().getItemCount() == 5);
        assertEquals(true, TestSession.shows(TestSession.row(resubmittedLog, 4), "审批意见：Go ahead"));
        // audit_status "2" marks the project as approved.
        assertEquals("2", session.call("pp.project.project_particulars", "{\"project_id\":\"1\"}").path("audit_status").asText());
    }

    /** The approval list's filter, the Sales department picked and confirmed: my list keeps that department's project. */
    @Test
    public void approvalListFilteredByDepartment() throws Exception {
        session.call("pp.project.add_projects_custom", "{\"name\":\"Harbor crane upgrade\",\"audit_status\":\"0\"}");
        // The second project belongs to department 2, which the filter below offers as Sales.
        session.call("pp.project.add_projects_custom", "{\"name\":\"Pier lighting\",\"audit_status\":\"0\",\"dep_id\":\"2\"}");
        com.dalrerel.cloudcoach.project.activity.ProjectCheckListActivity list = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectCheckListActivity.class, session.clickTile("project_check"));
        RecyclerView[] rows = new RecyclerView[1];
        TestSession.waitUntil("my two projects", () -> (rows[0] = (RecyclerView) TestSession.first(list.getWindow().getDecorView(), RecyclerView.class)) != null
                && rows[0].getAdapter().getItemCount() == 2);
        list.findViewById(R.id.filterImageView).performClick();
        // The lambda runs inside the filter screen; picking Sales and confirming hands the choice
        // back to the list.
        session.pick(list, com.dalrerel.cloudcoach.project.activity.ProjectAuditFilterActivity.class, filter -> {
            TestSession.choose(filter.findViewById(R.id.topTextView), "Sales");
            filter.findViewById(R.id.okButton).performClick();
        });
        // Only the Sales project remains after the filter.
        TestSession.waitUntil("the department's project", () -> rows[0].getAdapter().getItemCount() == 1);
        assertEquals(true, TestSession.shows(TestSession.row(rows[0], 0), "Pier lighting"));
    }

    /** The weekly tile's achievement tab, the new projects' figure tapped; only the projects behind it are listed. */
    @Test
    public void weeklyFigureListsItsProjects() throws Exception {
        session.call("pp.project.add_projects_custom", "{\"name\":\"Line 3 upgrade\",\"stage\":\"Proposal\",\"amount\":\"12\"}");
        // The colleague's project also sits at the Proposal stage, so only its owner separates it
        // from the figure's.
        session.callAs("13800000001", "Wang", "pp.project.add_projects_custom", "{\"name\":\"Depot lighting\",\"stage\":\"Proposal\",\"amount\":\"5\"}");
        com.dalrerel.cloudcoach.weekly.activity.WeeklyListActivity hub = session.tile("weekly", com.dalrerel.cloudcoach.weekly.activity.WeeklyListActivity.class);
        RecyclerView figures = hub.getSupportFragmentManager().findFragmentByTag("weeklyAchievementFragment").requireView().findViewById(R.id.listView);
        // Three achievement figures; row 1 is the new projects' figure.
        TestSession.waitUntil("the achievement", () -> figures.getAdapter().getItemCount() == 3);
        TestSession.clickRow(figures, 1);
        Intent toProjects = TestSession.nextStarted(session.app);
        assertEquals(com.dalrerel.cloudcoach.project.activity.ProjectListHomeReportActivity.class.getName(), toProjects.getComponent().getClassName());
        com.dalrerel.cloudcoach.project.activity.ProjectListHomeReportActivity projects = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectListHomeReportActivity.class, toProjects);
        RecyclerView groups = projects.findViewById(R.id.list);
        // One group, since both figure projects share a single stage.
        TestSession.waitUntil("the stage group", () -> groups.getAdapter().getItemCount() == 1);
        android.view.View group = TestSession.row(groups, 0);
        // Clicking the group expands it and loads its projects into the nested list.
        group.performClick();
        // The nested list sits inside the group's first child under the same id.
        RecyclerView rows = ((android.view.ViewGroup) group.findViewById(R.id.subProjectListView)).getChildAt(0).findViewById(R.id.subProjectListView);
        TestSession.waitUntil("the projects", () -> rows.getAdapter().getItemCount() > 0);
        assertEquals(1, rows.getAdapter().getItemCount());  // the figure's project, not the colleague's
        assertEquals(true, TestSession.shows(TestSession.row(rows, 0), "Line 3 upgrade"));
    }

    /** The follow-up tile's project picker lists the user's own projects, and all of them after "全部项目" in its title menu. */
    @Test
    public void projectPickerListsOwnThenAllProjects() throws Exception {
        session.call("pp.project.add_projects_custom", "{\"name\":\"Line 3 upgrade\"}");
        session.callAs("13800000001", "Wang", "pp.project.add_projects_custom", "{\"name\":\"Depot lighting\"}");
        com.dalrerel.cloudcoach.followup.activity.CommAddFollowupActivity add = session.open(
                com.dalrerel.cloudcoach.followup.activity.CommAddFollowupActivity.class, session.clickTile("jlsf"));
        // The relation field opens a dialog of relation kinds; 项目 picks projects.
        add.findViewById(R.id.relationView).performClick();
        TestSession.clickText(TestSession.dialog(), "项目");
        com.dalrerel.cloudcoach.project.activity.SelectProjectActivity pick = session.open(
                com.dalrerel.cloudcoach.project.activity.SelectProjectActivity.class, TestSession.nextStarted(session.app));
        RecyclerView rows = pick.findViewById(R.id.listView);
        // At first only the user's own project is listed.
        TestSession.waitUntil("the user's project", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(true, TestSession.shows(TestSession.row(rows, 0), "Line 3 upgrade"));
        // The title opens a popup menu whose 全部项目 entry switches to every project, the colleague's
        // included.
        pick.findViewById(R.id.titleView).performClick();
        TestSession.tap(TestSession.popup(), "全部项目");
        TestSession.waitUntil("all projects", () -> rows.getAdapter().getItemCount() == 2);
    }

    /** The project tile's add screen, its funnel field, a funnel model picked; the new project is saved with it. */
    @Test
    public void newProjectTakesTheFunnelPicked() throws Exception {
        com.dalrerel.cloudcoach.project.activity.ProjectAddActivity add = newProjectWithFieldTapped("Funnel");
        com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView form = add.findViewById(R.id.detailBodyView);
        com.dalrerel.cloudcoach.project.activity.ProjectSelectFunnelActivity pick = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectSelectFunnelActivity.class, TestSession.nextStarted(session.app));
        RecyclerView funnels = pick.findViewById(R.id.listView);
        // One funnel model exists; it is the one the project is saved with.
        TestSession.waitUntil("the funnel models", () -> funnels.getAdapter().getItemCount() == 1);
        TestSession.tap(TestSession.row(funnels, 0), "Key account plan");
        // Confirming returns the pick to the add form.
        pick.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the funnel in the form", () -> TestSession.shows(form, "Key account plan"));
        add.findViewById(R.id.saveButton).performClick();
        TestSession.waitUntil("the save", add::isFinishing);
        // The saved project references funnel model 1.
        assertEquals("1", session.call("pp.project.project_particulars", "{\"project_id\":\"1\"}").path("funnel_model_id").asText());
    }

    /** The add screen's products field, a product of the product library checked and counted in the picker (priced in 元, its stored price) sets the funnel model; the new project is saved with the line, its total in 万 as the amount and the funnel model. */
    @Test
    public void newProjectTakesTheProductsPicked() throws Exception {
        // A category at the top (parentid 0) and below it, a product under parentid 1, the
        // category's id.
        session.call("pp.user.add_products", "{\"name\":\"Lifting\",\"parentid\":\"0\"}");
        session.call("pp.user.add_products", "{\"name\":\"Crane\",\"parentid\":\"1\",\"is_cate\":\"0\",\"unit_price\":\"120000\"}");  // as 产品库 posts it
        com.dalrerel.cloudcoach.project.activity.ProjectAddActivity add = newProjectWithFieldTapped("Products");
        com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView form = add.findViewById(R.id.detailBodyView);
        com.dalrerel.cloudcoach.project.activity.ProjectSelectProductActivity pick = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectSelectProductActivity.class, TestSession.nextStarted(session.app));
        RecyclerView products = pick.findViewById(R.id.itemList);
        TestSession.waitUntil("the products", () -> products.getAdapter().getItemCount() == 1);
        android.view.View product = TestSession.row(products, 0);
        // The picker labels prices in 元, the unit the product's price is stored in.
        assertEquals("单价(元)", ((android.widget.TextView) product.findViewById(R.id.unitPriceText)).getText().toString());
        product.findViewById(R.id.checked).performClick();
        ((android.widget.EditText) product.findViewById(R.id.editeNumber)).setText("2");
        pick.findViewById(R.id.rightButton).performClick();
        // Count and line total: 2 × 120000 元 = 240000.00.
        TestSession.waitUntil("the products in the form", () -> TestSession.shows(form, "Crane(2/240000.00)"));
        // The form picks the funnel model from the amount on its own, with no funnel picker
        // opened.
        TestSession.waitUntil("the funnel its amount takes", () -> TestSession.shows(form, "Key account plan"));
        add.findViewById(R.id.saveButton).performClick();
        TestSession.waitUntil("the save", add::isFinishing);
        com.fasterxml.jackson.databind.JsonNode saved = session.call("pp.project.project_particulars", "{\"project_id\":\"1\"}");
        assertEquals(true, saved.path("product_line").asText().contains("Crane"));
        // The amount is saved in 万: 240000 元 ÷ 10000 = 24.0.
        assertEquals(24.0, saved.path("amount").asDouble(), 0);
        assertEquals("1", saved.path("funnel_model_id").asText());
    }

    /** With the discount field cleared: a checked product's discount emptied, then its count typed; the line takes count × unit price. */
    @Test
    public void productCountedAfterItsDiscountIsCleared() throws Exception {
        session.call("pp.user.add_products", "{\"name\":\"Lifting\",\"parentid\":\"0\"}");
        session.call("pp.user.add_products", "{\"name\":\"Crane\",\"parentid\":\"1\",\"is_cate\":\"0\",\"unit_price\":\"120000\"}");
        com.dalrerel.cloudcoach.project.activity.ProjectAddActivity add = newProjectWithFieldTapped("Products");
        com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView form = add.findViewById(R.id.detailBodyView);
        com.dalrerel.cloudcoach.project.activity.ProjectSelectProductActivity pick = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectSelectProductActivity.class, TestSession.nextStarted(session.app));
        RecyclerView products = pick.findViewById(R.id.itemList);
        TestSession.waitUntil("the products", () -> products.getAdapter().getItemCount() == 1);
        android.view.View product = TestSession.row(products, 0);
        // Checking the product comes first so its discount and count fields belong to a selected
        // line.
        product.findViewById(R.id.checked).performClick();
        ((android.widget.EditText) product.findViewById(R.id.editeDiscount)).setText("");
        ((android.widget.EditText) product.findViewById(R.id.editeNumber)).setText("2");
        pick.findViewById(R.id.rightButton).performClick();
        // With no discount the line is the plain count × price: 2 × 120000 = 240000.00.
        TestSession.waitUntil("the products in the form", () -> TestSession.shows(form, "Crane(2/240000.00)"));
    }

    /** The add form's multiple-choice custom field (the company's, from the seed): its option's tick box has no caption of its own. */
    @Test
    public void multipleChoiceFieldsBoxHasNoCaption() throws Exception {
        // The default session is replaced by one seeded with a company-wide multiple-choice
        // project field.
        session.stop();
        session = TestSession.withSeed("{\"user\": [{\"username\": \"13800000000\", \"password\": \"" + TestSession.md5("secret") + "\", \"realname\": \"Tester\"}],"
                + " \"config\": {\"custom_fields\": {\"project\": [{\"uuid\": \"p1\", \"field_name\": \"services\", \"field_caption\": \"Services\", \"field_type\": \"multiple\","
                + " \"is_group\": \"0\", \"is_visible\": \"1\", \"field_value\": \"\", \"field_attr\": [{\"value\": \"[{\\\"name\\\": \\\"Survey\\\", \\\"value\\\": \\\"Survey\\\"}]\"}]}]}}}");
        // The seeded session is not logged in; signing in and waiting for the next screen does
        // that here.
        session.signIn("13800000000", "secret");
        TestSession.nextStarted(session.app);
        session.open(com.dalrerel.cloudcoach.project.activity.ProjectListActivity.class, session.clickTile("project")).findViewById(R.id.rightButton).performClick();
        com.dalrerel.cloudcoach.project.activity.ProjectAddActivity add = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectAddActivity.class, TestSession.nextStarted(session.app));
        RecyclerView fields = add.findViewById(R.id.listView);
        // The form's list is laid out before searching, so the option's row exists to be found.
        TestSession.waitUntil("the custom field's option", () -> TestSession.withText(TestSession.layOut(fields), "Survey") != null);
        // The option's caption and its tick box share a parent, so the box is found from the
        // caption's parent.
        android.widget.CheckBox box = ((android.view.View) TestSession.withText(fields, "Survey").getParent()).findViewById(R.id.checkedSquare);
        assertEquals(true, box.isShown());
        // The box shows no text of its own; the caption beside it names the option.
        assertEquals("", box.getText().toString());
    }

    /** The project tile's "+": the add form, named, with the field of the caption tapped. */
    private com.dalrerel.cloudcoach.project.activity.ProjectAddActivity newProjectWithFieldTapped(String caption) throws Exception {
        com.dalrerel.cloudcoach.project.activity.ProjectListActivity list = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectListActivity.class, session.clickTile("project"));
        // The list's "+" starts the add screen.
        list.findViewById(R.id.rightButton).performClick();
        com.dalrerel.cloudcoach.project.activity.ProjectAddActivity add = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectAddActivity.class, TestSession.nextStarted(session.app));
        com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView form = add.findViewById(R.id.detailBodyView);
        // The form loads its fields asynchronously; the name field's presence marks it ready.
        TestSession.waitUntil("the add form", () -> form.getEditText("name") != null);
        form.getEditText("name").setText("Harbor crane upgrade");
        // Climbs from the caption's text view up to the row tagged with a FieldDescEntity, the
        // field's whole row.
        android.view.View row = TestSession.withText(form, caption);
        while (!(row.getTag() instanceof com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity)) row = (android.view.View) row.getParent();
        // The row's value area is what opens the field's picker, which the callers then read as
        // the next started screen.
        row.findViewById(R.id.textValue).performClick();
        return add;
    }

    /** In the leave request (the leave tile's "申请"): "add picture" confirmed starts the gallery; the image picked there (the gallery
     *  lists the device's media, so its pick is handed to the form's callback) is shown in the grid; the submitted request holds it uploaded. */
    @Test
    public void imagePickedIntoAFormIsUploadedWithIt() throws Exception {
        // The uploader's address is a fixed outside one, read when the uploader is first built (only here).
        com.dalrerel.cloudcoach.manager.ImageManager.Companion.setBASE_URL(session.url + "index.php/");
        // The picker checks these permissions before starting the gallery.
        org.robolectric.Shadows.shadowOf(session.app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.CAMERA);
        com.dalrerel.cloudcoach.checkwork.activity.AskForLeaveListActivity list = session.tile("leave", com.dalrerel.cloudcoach.checkwork.activity.AskForLeaveListActivity.class);
        list.findViewById(R.id.rightButton).performClick();
        com.dalrerel.cloudcoach.checkwork.activity.AskForLeaveEditActivity edit = session.open(
                com.dalrerel.cloudcoach.checkwork.activity.AskForLeaveEditActivity.class, TestSession.nextStarted(session.app));
        android.view.View images = edit.findViewById(R.id.imageSelect);
        // The gallery ignores a start within 0.6 s of the device's start-up clock (a double tap): a device has been on for longer.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        // The add-picture button asks for confirmation in a dialog before starting the gallery.
        images.findViewById(R.id.addPicButton).performClick();
        ((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        // The gallery opened, but its picks are not driven through its own screens.
        assertEquals(com.luck.picture.lib.basic.PictureSelectorSupporterActivity.class.getName(), TestSession.nextStarted(session.app).getComponent().getClassName());
        java.io.File photo = new java.io.File(session.app.getCacheDir(), "site.png");
        // A real 8 × 8 PNG on disk gives the form a file to upload.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
        com.luck.picture.lib.entity.LocalMedia picked = new com.luck.picture.lib.entity.LocalMedia();
        picked.setRealPath(photo.getPath());
        // The selector's result listener receives the picked media directly, as if the gallery had
        // returned it.
        com.luck.picture.lib.config.SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new java.util.ArrayList<>(java.util.List.of(picked)));
        // The grid now shows the one picked image.
        assertEquals(1, ((RecyclerView) images.findViewById(R.id.gridView)).getAdapter().getItemCount());
        edit.findViewById(R.id.askTypeView).performClick();
        // The leave type dialog lists the types from the server; its positive button takes the
        // current choice.
        TestSession.waitUntil("the leave types", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && TestSession.shows(TestSession.dialog(), "Annual leave"));
        ((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        // The begin and end fields are filled directly, bypassing their pickers, each with a date
        // text and a long tag.
        for (int[] f : new int[][]{{R.id.beginTimeView, 1798275600}, {R.id.endTimeView, 1798394400}}) {
            ((TextView) edit.findViewById(f[0])).setText("2026-12-2" + (f[0] == R.id.beginTimeView ? 1 : 2));
            edit.findViewById(f[0]).setTag((long) f[1]);
        }
        ((TextView) edit.findViewById(R.id.dayCountView)).setText("2");
        ((TextView) edit.findViewById(R.id.reasonView)).setText("Site survey");
        // Saving and committing uploads the image and sends the request, after which the screen
        // finishes.
        edit.findViewById(R.id.saveAndCommitButton).performClick();
        TestSession.waitUntil("the request saved", edit::isFinishing);
        // toString gives the field's JSON text, so the check works whether pic holds a string or
        // an array.
        String pic = session.records("leave").get(0).path("pic").toString();
        // The stored picture address points under the server's files/ path, showing the image was
        // uploaded there.
        org.junit.Assert.assertTrue(pic, pic.contains(session.url + "files/"));
    }

    /** Search: the project tile's list, a keyword typed and searched keeps the matching project's group; its sub-list lists only it. */
    @Test
    public void projectListSearchedByKeyword() throws Exception {
        session.call("pp.project.add_projects_custom", "{\"name\":\"Harbor crane upgrade\",\"stage\":\"Proposal\"}");
        session.call("pp.project.add_projects_custom", "{\"name\":\"Depot lighting\",\"stage\":\"Negotiation\"}");
        session.call("pp.project.add_projects_custom", "{\"name\":\"Office crane\",\"stage\":\"Negotiation\"}");
        com.dalrerel.cloudcoach.project.activity.ProjectListActivity list = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectListActivity.class, session.clickTile("project"));
        RecyclerView groups = list.findViewById(R.id.list);
        // Proposal and Negotiation each form a group.
        TestSession.waitUntil("both stage groups", () -> groups.getAdapter().getItemCount() == 2);
        ((TextView) list.findViewById(R.id.editSearch)).setText("Depot");
        list.findViewById(R.id.searchButton).performClick();
        // Only Negotiation remains, the stage of the one project whose name has "Depot".
        TestSession.waitRunning("the matching project's group", () -> groups.getAdapter().getItemCount() == 1 && TestSession.shows(TestSession.row(groups, 0), "Negotiation"));
        android.view.View group = TestSession.row(groups, 0);
        group.performClick();
        RecyclerView rows = ((android.view.ViewGroup) group.findViewById(R.id.subProjectListView)).getChildAt(0).findViewById(R.id.subProjectListView);
        TestSession.waitUntil("the group's projects", () -> rows.getAdapter().getItemCount() > 0);
        // Both checks are compared at once: the nested list shows the matching project and nothing
        // else.
        assertEquals(java.util.Arrays.asList(true, 1), java.util.Arrays.asList(TestSession.shows(TestSession.row(rows, 0), "Depot lighting"), rows.getAdapter().getItemCount()));
    }

    /** Filter: the project tile's list, the filter screen's stage picked keeps that stage's group. */
    @Test
    public void projectListFilteredByStage() throws Exception {
        session.call("pp.project.add_projects_custom", "{\"name\":\"Harbor crane upgrade\",\"stage\":\"Proposal\"}");
        session.call("pp.project.add_projects_custom", "{\"name\":\"Depot lighting\",\"stage\":\"Negotiation\"}");
        com.dalrerel.cloudcoach.project.activity.ProjectListActivity list = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectListActivity.class, session.clickTile("project"));
        RecyclerView groups = list.findViewById(R.id.list);
        TestSession.waitUntil("both stage groups", () -> groups.getAdapter().getItemCount() == 2);
        list.findViewById(R.id.filterImageView).performClick();
        com.dalrerel.cloudcoach.project.activity.ProjectFilterActivity filter = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectFilterActivity.class, TestSession.nextStarted(session.app));
        RecyclerView conditions = filter.findViewById(R.id.bodyView);
        // The filter screen offers one condition, the stage.
        TestSession.waitUntil("the filter's conditions", () -> conditions.getAdapter().getItemCount() == 1);
        // Tapping Stage opens a dialog with a number picker; value 1 is the choice expected to
        // give Negotiation.
        TestSession.tap(TestSession.layOut(conditions), "Stage");
        ((android.widget.NumberPicker) TestSession.first(TestSession.dialog(), android.widget.NumberPicker.class)).setValue(1);
        TestSession.tap(TestSession.dialog(), "确定");
        filter.findViewById(R.id.okButton).performClick();
        // The list keeps only the picked stage's group.
        TestSession.waitUntil("the filtered stage's group", () -> groups.getAdapter().getItemCount() == 1 && TestSession.shows(TestSession.row(groups, 0), "Negotiation"));
    }

    /** The approval list's first row opened, its detail on the audit log tab (审核记录). */
    private com.dalrerel.cloudcoach.project.activity.ProjectCheckDetailActivity auditLogOfFirstRow(RecyclerView rows) throws InterruptedException {
        // Opens the first row's approval detail.
        TestSession.clickRow(rows, 0);
        com.dalrerel.cloudcoach.project.activity.ProjectCheckDetailActivity detail = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectCheckDetailActivity.class, TestSession.nextStarted(session.app));
        ((com.google.android.material.tabs.TabLayout) detail.findViewById(R.id.tab)).getTabAt(1).view.performClick();
        // The detail comes back on its audit-log tab, after the tab click.
        return detail;
    }
}
