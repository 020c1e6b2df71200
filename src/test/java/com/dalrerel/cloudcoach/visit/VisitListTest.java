package com.dalrerel.cloudcoach.visit;

import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.visit.activity.VisitAddActivity;
import com.dalrerel.cloudcoach.visit.activity.VisitListActivity;
import com.dalrerel.cloudcoach.visit.adapter.VisitAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The visit list (workbench tile "cl") and its "+". */
@RunWith(RobolectricTestRunner.class)
public class VisitListTest {

    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        session.stop();
    }

    /** A visit planned for today shows in the list's day tab, with its project. */
    @Test
    public void todaysVisitShowsInTheList() throws Exception {
        String project = session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\",\"amount\":\"12.5\"}").path("project_id").asText();
        session.call("pp.visit.addVisitBase", "{\"prjid\":\"" + project + "\",\"visit_date\":"
                + System.currentTimeMillis() / 1000 + ",\"actiontype\":\"1\"}");
        VisitListActivity list = session.open(VisitListActivity.class, session.clickTile("cl"));
        RecyclerView rows = list.findViewById(R.id.dataListView);
        VisitAdapter adapter = (VisitAdapter) rows.getAdapter();
        waitUntil("the visit rows", () -> adapter.getItemCount() > 0);
        assertEquals(1, adapter.getDataList().size());
        assertEquals("Renewal", adapter.getDataList().get(0).getProject_name());
        assertEquals("金额：12.5万", ((android.widget.TextView) TestSession.row(rows, 0).findViewById(R.id.visitMoney)).getText().toString());
    }

    /** The new-visit form refuses to save without a project. */
    @Test
    public void aVisitWithoutAProjectIsNotSaved() throws Exception {
        VisitListActivity list = session.open(VisitListActivity.class, session.clickTile("cl"));
        list.findViewById(R.id.addButton).performClick();
        Intent toAdd = TestSession.nextStarted(session.app);
        VisitAddActivity add = session.open(VisitAddActivity.class, toAdd);
        add.findViewById(R.id.nextButton).performClick();
        assertEquals("请选择项目", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, session.call("pp.visit.getVisitList", "{}").path("list").size());
    }
}
