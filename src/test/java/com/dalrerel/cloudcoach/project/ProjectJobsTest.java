/*
 * Robolectric tests that drive the project screens against a ProjectTestSession, which the tests
 * treat as a logged-in user whose calls take a method name and a JSON body. Each test seeds or
 * reads data through session calls, opens activities through Robolectric controllers, and checks
 * what the screens show and what the server holds afterwards. Asynchronous results are awaited
 * with ProjectTestSession.until, which gets a condition and a description. Every controller goes
 * into screens so that the @After step can destroy it before the session is stopped.
 */
package com.dalrerel.cloudcoach.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.followup.activity.CommAddFollowupActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectAddActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectDetailActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectListActivity;
import com.dalrerel.cloudcoach.project.fragment.ProjectListFragment;
import com.dalrerel.cloudcoach.project.model.ProjectListParent;
import com.dalrerel.cloudcoach.project.model.ProjectListSub;
import com.dalrerel.cloudcoach.utils.Constants;
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProjectJobsTest {

    private ProjectTestSession session;

    @Before
    public void logIn() throws Exception {
        // A new session per test; its token goes into the JSON body of every call the tests make.
        session = new ProjectTestSession();
    }

    /** Screens left open would stay subscribed to the app's event bus in the next test. */
    @After
    public void closeScreensAndStopServer() {
        for (ActivityController<?> screen : screens) {
            // Runs the usual lifecycle order so that each activity gets its teardown callbacks
            // before the next test.
            screen.pause().stop().destroy();
        }
        session.stop();
    }

    /**
     * JUnit 4 builds a new instance for each test, so this list starts empty every time, even
     * though it is declared after the methods that use it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    private <T extends Activity> T open(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The project list shows the server's projects, grouped by stage. */
    @Test
    public void projectListShowsTheServersProjects() throws Exception {
        // Seeds two projects in different stages, so the list should show two groups of one row
        // each.
        session.call("pp.project.add_projects_custom", "{\"token\":\"" + session.token() + "\",\"name\":\"Harbor crane upgrade\",\"stage\":\"Proposal\",\"amount\":\"12\"}");
        session.call("pp.project.add_projects_custom", "{\"token\":\"" + session.token() + "\",\"name\":\"Depot lighting\",\"stage\":\"Negotiation\",\"amount\":\"3\"}");

        // The rows are read from the list's adapter before the screen is drawn.
        ActivityController<ProjectListActivity> controller = Robolectric.buildActivity(ProjectListActivity.class);
        screens.add(controller);
        // This is the same chain that setup() runs, minus the final visible() step.
        ProjectListActivity list = controller.create().start().postCreate(null).resume().get();
        ProjectListFragment fragment = list.getFragment();
        // The adapter's list can be null before the first load, so the null check comes before
        // isEmpty.
        ProjectTestSession.until(() -> fragment.getExpandProjectAdapter().getDataList() != null
                && !fragment.getExpandProjectAdapter().getDataList().isEmpty(), "the project list");

        List<String> names = new ArrayList<>();
        for (Object group : fragment.getExpandProjectAdapter().getDataList()) {
            for (ProjectListSub project : ((ProjectListParent) group).getPro_list()) {
                // Each row becomes "stage/name", for example "Proposal/Harbor crane upgrade", so
                // the grouping and the project are checked together.
                names.add(((ProjectListParent) group).getName() + "/" + project.getName());
            }
        }
        // Exactly two rows, so neither project is repeated and no extra rows appear.
        assertEquals(2, names.size());
        assertTrue(names.toString(), names.contains("Proposal/Harbor crane upgrade"));
        assertTrue(names.toString(), names.contains("Negotiation/Depot lighting"));
    }

    /** A project saved on the add screen reaches the server, and its detail screen opens on it. */
    @Test
    public void addedProjectReachesTheServerAndOpensItsDetail() throws Exception {
        ProjectAddActivity add = open(ProjectAddActivity.class);
        DetailBodyEditView body = add.findViewById(R.id.detailBodyView);
        // The form's fields come from a template, so getEditText("name") returns null until it
        // loads and setText would fail.
        ProjectTestSession.until(() -> body.getEditText("name") != null, "the add form's template");
        body.getEditText("name").setText("Harbor crane upgrade");
        add.findViewById(R.id.saveButton).performClick();

        // The Intent the add screen started; its PROJECT_ID extra is the id used below to fetch
        // the project from the server.
        Intent toDetail = session.nextStarted();
        assertEquals(ProjectDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        String id = toDetail.getStringExtra(Constants.PROJECT_ID);
        String detail = session.call("pp.project.project_particulars", "{\"token\":\"" + session.token() + "\",\"project_id\":\"" + id + "\"}");
        // A plain substring check on the raw JSON reply; the reply doubles as the failure message.
        assertTrue(detail, detail.contains("\"name\":\"Harbor crane upgrade\""));
        assertTrue(add.isFinishing());
        // The detail's tabs keep their titles; the views that only lend the tabs their ids show no words.
        ActivityController<ProjectDetailActivity> shown = Robolectric.buildActivity(ProjectDetailActivity.class, toDetail).setup();
        screens.add(shown);
        // ProjectDetailTest.withText searches the whole decor view; a non-null result means the
        // title is shown somewhere.
        for (String title : List.of("项目概况", "跟进记录", "竞争对手", "项目分析", "行动计划", "拜访计划", "审核信息", "操作日志"))
            assertTrue(title, ProjectDetailTest.withText(shown.get().getWindow().getDecorView(), title) != null);
        // These ten ids must have empty text, so the titles come only from the tabs.
        for (int view : new int[]{R.id.detailButton, R.id.coachButton, R.id.planButton, R.id.analyseButton, R.id.chartButton, R.id.recordButton,
                R.id.actionPlanButton, R.id.auditButton, R.id.competitorButton, R.id.logsButton})
            assertEquals("", ((TextView) shown.get().findViewById(view)).getText().toString());
    }

    /** The add screen's required name: saving without it shows what is missing and sends nothing. */
    @Test
    public void addWithoutANameIsRefused() throws Exception {
        ProjectAddActivity add = open(ProjectAddActivity.class);
        DetailBodyEditView body = add.findViewById(R.id.detailBodyView);
        ProjectTestSession.until(() -> body.getEditText("name") != null, "the add form's template");
        // Only the amount is filled, so the required name stays empty.
        body.getEditText("amount").setText("5");
        add.findViewById(R.id.saveButton).performClick();
        // The check waits until the latest dialog is a MaterialDialog, since it may appear only
        // after the click is handled.
        ProjectTestSession.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, "the refusal");

        assertEquals("Project name不能为空", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertFalse(add.isFinishing());
        // No screen was started, so saving did not go on to the detail screen.
        assertEquals(null, shadowOf(add).getNextStartedActivity());
        String stored = session.call("pp.project.pro_lists", "{\"token\":\"" + session.token() + "\"}");
        // An empty data array in pro_lists shows that nothing was stored.
        assertTrue(stored, stored.contains("\"data\":[]"));
    }

    /** From a project's follow-up tab: the note written on the project reaches the server under that project. */
    @Test
    public void followUpWrittenOnAProjectReachesTheServer() throws Exception {
        session.call("pp.project.add_projects_custom", "{\"token\":\"" + session.token() + "\",\"name\":\"Harbor crane upgrade\"}");
        // The intent names project "1", the id this test expects the only seeded project to have;
        // the check below looks for the same pro_id.
        Intent intent = new Intent(session.app, CommAddFollowupActivity.class)
                .putExtra(Constants.PROJECT_ID, "1").putExtra(Constants.PROJECT_NAME, "Harbor crane upgrade");
        ActivityController<CommAddFollowupActivity> controller = Robolectric.buildActivity(CommAddFollowupActivity.class, intent);
        // Filled and saved before the screen is drawn.
        controller.create().start().postCreate(null).resume();
        screens.add(controller);
        CommAddFollowupActivity add = controller.get();
        // The related-item field shows the project name taken from the intent.
        assertEquals("Harbor crane upgrade", ((TextView) add.findViewById(R.id.correlation)).getText().toString());
        ((EditText) add.findViewById(R.id.followContent)).setText("Met the port engineer");
        add.findViewById(R.id.rightButton).performClick();

        // A one-element array lets the lambda keep the last reply, because a lambda cannot
        // reassign a local variable.
        String[] stored = {""};
        ProjectTestSession.until(() -> {
            // The follow-up list is fetched again on each poll until an entry with pro_id "1"
            // appears.
            stored[0] = session.callUnchecked("pp.module.get_list", "{\"token\":\"" + session.token() + "\",\"module\":\"new_select_followup_app\"}");
            return stored[0].contains("\"pro_id\":\"1\"");
        }, "the follow-up on the server");
        // The server keeps the note as the Base64 of its UTF-8 bytes, so the expected value is
        // encoded the same way.
        assertTrue(stored[0], stored[0].contains("\"encode_note\":\"" + Base64.getEncoder().encodeToString("Met the port engineer".getBytes("UTF-8")) + "\""));
    }
}
