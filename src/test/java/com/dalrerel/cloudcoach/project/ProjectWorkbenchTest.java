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

    /** Job 7.19: the carry-over tile lists the user's projects; all selected and confirmed, they are carried over. */
    @Test
    public void selectedProjectsAreCarriedOver() throws Exception {
        session.call("pp.project.add_projects_custom", "{\"name\":\"Harbor crane upgrade\"}");
        Intent toCarry = session.clickTile("carry_down");
        assertEquals(ProjectCarryDownListActivity.class.getName(), toCarry.getComponent().getClassName());
        ProjectCarryDownListActivity carry = session.open(ProjectCarryDownListActivity.class, toCarry);
        RecyclerView rows = carry.findViewById(R.id.listView);
        // The owner's group row and the project's row.
        TestSession.waitUntil("the projects to carry over", () -> rows.getAdapter().getItemCount() == 2);
        carry.findViewById(R.id.allSelectedButton).performClick();
        carry.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the carry-over", carry::isFinishing);
        assertEquals("1", session.call("pp.project.project_particulars", "{\"project_id\":\"1\"}").path("carry_down").asText());
        assertEquals(0, session.call("pp.project.settings_pro_list", "{}").path("new_list").size());
    }

    /** Job 7.20: the statistics tile shows the dashboard's tiles; the funnel tile opens the funnel statistics. */
    @Test
    public void statisticsTilesOpenTheirScreens() throws Exception {
        Intent toHome = session.clickTile("statistics_analyze");
        assertEquals(ProjectCountHomeActivity.class.getName(), toHome.getComponent().getClassName());
        ProjectCountHomeActivity home = session.open(ProjectCountHomeActivity.class, toHome);
        RecyclerView tiles = home.findViewById(R.id.listView);
        TestSession.waitUntil("the dashboard's tiles", () -> tiles.getAdapter().getItemCount() == 7);
        ProjectDetailTest.row(tiles, 0).performClick();
        assertEquals(ProjectCountFunnelActivity.class.getName(), TestSession.nextStarted(session.app).getComponent().getClassName());
    }

    /** The funnel counts the projects of the period picked: all at first, this month's after a tap on the month. */
    @Test
    public void theFunnelCountsTheProjectsOfThePeriodPicked() throws Exception {
        String old = session.call("pp.project.add_projects_custom", "{\"name\":\"Old line\",\"amount\":\"10\"}").path("project_id").asText();
        session.call("pp.project.save_project_custom", "{\"project_id\":\"" + old + "\",\"addtime\":\"2020-03-02 10:00:00\"}");
        session.call("pp.project.add_projects_custom", "{\"name\":\"New line\",\"amount\":\"20\"}");
        RecyclerView tiles = session.open(ProjectCountHomeActivity.class, session.clickTile("statistics_analyze")).findViewById(R.id.listView);
        TestSession.waitUntil("the dashboard's tiles", () -> tiles.getAdapter().getItemCount() == 7);
        ProjectDetailTest.row(tiles, 0).performClick();
        ProjectCountFunnelActivity funnel = session.open(ProjectCountFunnelActivity.class, TestSession.nextStarted(session.app));
        TextView count = funnel.findViewById(R.id.textProjectNum);
        TestSession.waitUntil("all projects", () -> {  // the first figures are drawn 500 ms after they arrive
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            return count.getText().toString().equals("项目数量：2");
        });
        ProjectDetailTest.row(funnel.findViewById(R.id.timeView).findViewById(R.id.listView), 0).performClick();
        TestSession.waitUntil("this month's project", () -> count.getText().toString().equals("项目数量：1"));
    }

    /** The business tile charts the projects each department added month by month this year. */
    @Test
    public void theBusinessChartCountsEachDepartmentsProjects() throws Exception {
        session.call("pp.project.add_projects_custom", "{\"name\":\"New line\",\"amount\":\"20\"}");
        RecyclerView tiles = session.open(ProjectCountHomeActivity.class, session.clickTile("statistics_analyze")).findViewById(R.id.listView);
        TestSession.waitUntil("the dashboard's tiles", () -> tiles.getAdapter().getItemCount() == 7);
        ProjectDetailTest.row(tiles, 1).performClick();
        ProjectCountBusinessActivity business = session.open(ProjectCountBusinessActivity.class, TestSession.nextStarted(session.app));
        org.robolectric.shadows.ShadowWebView web = org.robolectric.Shadows.shadowOf((android.webkit.WebView) TestSession.first(business.findViewById(R.id.chartView), android.webkit.WebView.class));
        String months = String.join("", java.util.Collections.nCopies(java.time.LocalDate.now().getMonthValue() - 1, "0,"));
        TestSession.waitUntil("the chart", () -> web.getLastLoadDataWithBaseURL() != null
                && web.getLastLoadDataWithBaseURL().data.contains("name: 'Head Office'") && web.getLastLoadDataWithBaseURL().data.contains("data: [" + months + "1]"));
    }

    /** The risk tile lists the lost projects' reasons with their counts (won projects aside). */
    @Test
    public void theRiskAnalysisCountsTheLostProjectsReasons() throws Exception {
        for (String[] p : new String[][]{{"Old line", "2", "Price too high"}, {"New line", "1", ""}}) {
            String id = session.call("pp.project.add_projects_custom", "{\"name\":\"" + p[0] + "\"}").path("project_id").asText();
            session.call("pp.projectNew.close_project", "{\"project_id\":\"" + id + "\",\"close_status\":\"" + p[1] + "\",\"loss_reason\":\"" + p[2] + "\"}");
        }
        RecyclerView tiles = session.open(ProjectCountHomeActivity.class, session.clickTile("statistics_analyze")).findViewById(R.id.listView);
        TestSession.waitUntil("the dashboard's tiles", () -> tiles.getAdapter().getItemCount() == 7);
        ProjectDetailTest.row(tiles, 2).performClick();
        RecyclerView risks = session.open(ProjectCountRiskActivity.class, TestSession.nextStarted(session.app)).findViewById(R.id.riskListView);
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
        business.findViewById(R.id.viewRankingsButton).performClick();
        android.view.View ranking = business.getSupportFragmentManager().findFragmentByTag("ProjectParseCountBusinessRankingsFragment").requireView();
        org.robolectric.shadows.ShadowWebView web = org.robolectric.Shadows.shadowOf((android.webkit.WebView) TestSession.first(ranking.findViewById(R.id.chartView), android.webkit.WebView.class));
        TestSession.waitUntil("the chart", () -> web.getLastLoadDataWithBaseURL() != null && web.getLastLoadDataWithBaseURL().data.contains("'Tester'")
                && web.getLastLoadDataWithBaseURL().data.contains("name: 'Proposal'") && web.getLastLoadDataWithBaseURL().data.contains("data: [1]"));
    }

    /** The bottleneck tile counts the projects by stage, each stage against the one before; a stage's lost projects, by reason, open those projects. */
    @Test
    public void theBottleneckCountsTheStagesAndTheirLostProjects() throws Exception {
        String lost = "";
        for (String[] p : new String[][]{{"Old line", "Proposal"}, {"New line", "Proposal"}, {"Crane", "Negotiation"}})
            lost = session.call("pp.project.add_projects_custom", "{\"name\":\"" + p[0] + "\",\"stage\":\"" + p[1] + "\"}").path("project_id").asText();
        session.call("pp.projectNew.close_project", "{\"project_id\":\"" + lost + "\",\"close_status\":\"2\",\"loss_reason\":\"Price too high\"}");
        RecyclerView tiles = session.open(ProjectCountHomeActivity.class, session.clickTile("statistics_analyze")).findViewById(R.id.listView);
        TestSession.waitUntil("the dashboard's tiles", () -> tiles.getAdapter().getItemCount() == 7);
        ProjectDetailTest.row(tiles, 3).performClick();
        android.app.Activity bottleneck = session.open(com.dalrerel.cloudcoach.project.activity.ProjectCountBottleneckActivity.class, TestSession.nextStarted(session.app));
        RecyclerView stages = bottleneck.findViewById(R.id.ListView);
        TestSession.waitUntil("the stages", () -> stages.getAdapter().getItemCount() == 2);
        assertEquals("Negotiation  1", ((TextView) TestSession.row(stages, 1).findViewById(R.id.textCaption)).getText().toString());
        assertEquals("50%", ((TextView) TestSession.row(stages, 1).findViewById(R.id.textViewRate)).getText().toString());
        bottleneck.findViewById(R.id.riskButton).performClick();
        RecyclerView risks = bottleneck.findViewById(R.id.riskListView);
        assertEquals("Price too high（1）", ((TextView) TestSession.row(risks, 0).findViewById(R.id.textCaption)).getText().toString());
        TestSession.row(risks, 0).performClick();
        assertEquals(lost, TestSession.nextStarted(session.app).getStringExtra(com.dalrerel.cloudcoach.utils.Constants.ID));
    }
}
