package com.dalrerel.cloudcoach.project;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.project.activity.ProjectCarryDownListActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectCountFunnelActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectCountHomeActivity;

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
}
