package com.dalrerel.cloudcoach.visit;

import static com.dalrerel.cloudcoach.TestSession.clickRow;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.project.activity.ProjectSelectPlanTypeActivity;
import com.dalrerel.cloudcoach.project.activity.SelectProjectActivity;
import com.dalrerel.cloudcoach.visit.activity.VisitAddActivity;
import com.dalrerel.cloudcoach.visit.activity.VisitListActivity;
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
        session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\"}");
        VisitListActivity list = session.open(VisitListActivity.class, session.clickTile("cl"));
        list.findViewById(R.id.addButton).performClick();
        VisitAddActivity add = session.open(VisitAddActivity.class, TestSession.nextStarted(session.app));

        add.findViewById(R.id.projectEdit).performClick();
        session.pick(add, SelectProjectActivity.class, picker -> choose(picker.findViewById(R.id.listView)));
        add.findViewById(R.id.dateEdit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        add.findViewById(R.id.visitTypeEdit).performClick();
        session.pick(add, ProjectSelectPlanTypeActivity.class, picker -> choose(picker.findViewById(R.id.listView)));
        add.findViewById(R.id.nextButton).performClick();
        waitUntil("the saved dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        waitUntil("the add screen to close", add::isFinishing);

        JsonNode visits = session.call("pp.visit.getVisitList", "{}").path("list");
        assertEquals(1, visits.size());
        assertEquals("Renewal", visits.get(0).path("project_name").asText());
        assertEquals("Site visit", visits.get(0).path("actiontypename").asText());
    }

    private static void choose(RecyclerView rows) {
        try {
            waitUntil("the rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        clickRow(rows, 0);
    }
}
