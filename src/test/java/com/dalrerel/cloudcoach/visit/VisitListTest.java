/*
 * Robolectric tests for the visit list screen, reached from the workbench tile. Each test gets a
 * freshly logged-in TestSession in logIn and stops it in stop. The tests seed data through
 * session.call with JSON bodies, open the list from its tile and drive its views. They then check
 * the adapter's data, the text in row views, the latest toast and what the back end returns.
 */
package com.dalrerel.cloudcoach.visit;

import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.visit.activity.VisitAddActivity;
import com.dalrerel.cloudcoach.visit.activity.VisitFilterActivity;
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

    /**
     * Set up again before every test, so data one test adds does not carry over into the next.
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

    /** Visits planned for today show in the list's day tab, with their project, its client and the contact met; the status filter keeps the open one. */
    @Test
    public void todaysVisitShowsInTheList() throws Exception {
        // The contact and project below both send client_id "1". That relies on this client being
        // the first one in the fresh session, and the asserted client name in the row confirms it.
        session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\"}");
        session.call("pp.contact.contact_private_add_judge", "{\"name\":\"Han Meimei\",\"client_id\":\"1\"}");
        String project = session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\",\"amount\":\"12.5\",\"client_id\":\"1\"}").path("project_id").asText();
        // visit_date is in seconds (milliseconds divided by 1000), which puts the visit on today
        // for the day tab. vist_contacts refers to the contact added above, whose name the row
        // shows.
        session.call("pp.visit.addVisitBase", "{\"prjid\":\"" + project + "\",\"visit_date\":"
                + System.currentTimeMillis() / 1000 + ",\"actiontype\":\"1\",\"vist_contacts\":[\"1\"]}");
        // This second visit has no project and is ended by the evaluate call below. It exists so
        // the status filter has something to remove.
        String done = session.call("pp.visit.addVisitBase", "{\"visit_date\":" + System.currentTimeMillis() / 1000 + "}").path("id").asText();
        session.call("pp.visit.NewAddUpdateVisitEvaluate", "{\"visitid\":\"" + done + "\",\"endtime\":\"1\"}");
        VisitListActivity list = session.open(VisitListActivity.class, session.clickTile("cl"));
        RecyclerView rows = list.findViewById(R.id.dataListView);
        VisitAdapter adapter = (VisitAdapter) rows.getAdapter();
        // The condition asks for more than one row, so both seeded visits must be loaded before
        // the filter is applied; otherwise the later count of one could pass without the filter
        // doing anything.
        waitUntil("the visit rows", () -> adapter.getItemCount() > 1);
        list.findViewById(R.id.filterView).performClick();
        // The lambda runs against the filter screen that session.pick opens from the list.
        session.pick(list, VisitFilterActivity.class, filter -> {
            try {
                // The lambda cannot throw the checked InterruptedException, so it is rethrown as
                // an AssertionError.
                waitUntil("the filter groups", () -> TestSession.shows(TestSession.layOut(filter.getWindow().getDecorView()), "Status"));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            TestSession.clickText(filter.getWindow().getDecorView(), "Status");
            RecyclerView options = filter.findViewById(R.id.itemList);
            // Every option row is checked, and each row showing "Open" is clicked. Option order
            // therefore does not matter.
            for (int i = 0; i < options.getAdapter().getItemCount(); i++) if (TestSession.shows(TestSession.row(options, i), "Open")) TestSession.clickRow(options, i);
            filter.findViewById(R.id.okButton).performClick();
        });
        // After the filter returns, only the visit that was never evaluated should remain.
        waitUntil("the open visit alone", () -> adapter.getDataList().size() == 1);
        assertEquals("Renewal", adapter.getDataList().get(0).getProject_name());
        // The amount sent as "12.5" appears unchanged, with the screen's prefix and its 10,000s
        // unit.
        assertEquals("金额：12.5万", ((android.widget.TextView) TestSession.row(rows, 0).findViewById(R.id.visitMoney)).getText().toString());
        assertEquals("Han Meimei", ((android.widget.TextView) TestSession.row(rows, 0).findViewById(R.id.visitRealName)).getText().toString());
        assertEquals("Acme Trading", ((android.widget.TextView) TestSession.row(rows, 0).findViewById(R.id.visitClient)).getText().toString());
    }

    /** The new-visit form refuses to save without a project. */
    @Test
    public void aVisitWithoutAProjectIsNotSaved() throws Exception {
        VisitListActivity list = session.open(VisitListActivity.class, session.clickTile("cl"));
        list.findViewById(R.id.addButton).performClick();
        // nextStarted yields the intent that the "+" click started; session.open then builds the
        // form from it.
        Intent toAdd = TestSession.nextStarted(session.app);
        VisitAddActivity add = session.open(VisitAddActivity.class, toAdd);
        add.findViewById(R.id.nextButton).performClick();
        // Pressing next with no project chosen must show this toast, keep the form open and add no
        // visit on the back end.
        assertEquals("请选择项目", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, session.call("pp.visit.getVisitList", "{}").path("list").size());
    }
}
