package com.dalrerel.cloudcoach.visit;

import static com.dalrerel.cloudcoach.TestSession.clickRow;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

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
        VisitAddActivity add = planVisit();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        waitUntil("the add screen to close", add::isFinishing);

        JsonNode visits = session.call("pp.visit.getVisitList", "{}").path("list");
        assertEquals(1, visits.size());
        assertEquals("Renewal", visits.get(0).path("project_name").asText());
        assertEquals("Site visit", visits.get(0).path("actiontypename").asText());
    }

    /** "去完善" after step 1 opens the preparation wizard, whose first step stores the expectation. */
    @Test
    public void theWizardStoresTheExpectation() throws Exception {
        VisitAddActivity add = planVisit();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("the expectation step", () -> add.findViewById(R.id.editContent) != null);
        ((EditText) add.findViewById(R.id.editContent)).setText("Sign the renewal");
        add.findViewById(R.id.nextButton).performClick();
        String visit = session.call("pp.visit.getVisitList", "{}").path("list").get(0).path("id").asText();
        waitUntil("the stored expectation", () -> expect(visit).equals("Sign the renewal"));
    }

    /** Step 1: project, today, action type, saved up to the "continue?" dialog. */
    private VisitAddActivity planVisit() throws Exception {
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
        return add;
    }

    private String expect(String visit) {
        try {
            return session.call("pp.visit.lookVisitReady", "{\"visit_id\":\"" + visit + "\"}").path("expect").path("content").asText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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
