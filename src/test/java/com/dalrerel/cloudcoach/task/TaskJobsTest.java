/*
 * Exercises the task screens under Robolectric. Before each test a fresh session logs in and
 * creates one task, "Send the quote", assigned to the logged-in user with a deadline a day ahead,
 * so lists and details start with that row. Tests reach screens through the tile, action intents
 * or started intents. They drive forms (a DetailBodyEditView keyed by field names), pickers and
 * dialogs, then check the views or read the saved task back through pp.apptask.my_task. Pickers
 * opened for a result are driven through pick or pickRelation, and a second user, "Colleague",
 * acts through callAs.
 */
package com.dalrerel.cloudcoach.task;

import static com.dalrerel.cloudcoach.TestSession.clickRow;
import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.rowView;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.comm.activity.SingleSelectMemberActivity;
import com.dalrerel.cloudcoach.project.activity.SelectProjectActivity;
import com.dalrerel.cloudcoach.recommend.activity.RecommendHomeActivity;
import com.dalrerel.cloudcoach.schedule.activity.ScheduleSelectedClientActivity;
import com.dalrerel.cloudcoach.schedule.activity.ScheduleSelectedContactActivity;
import com.dalrerel.cloudcoach.schedule.model.ScheduleDetail;
import com.dalrerel.cloudcoach.task.activity.TaskCreatActivity;
import com.dalrerel.cloudcoach.task.activity.TaskDetailActivity;
import com.dalrerel.cloudcoach.task.activity.TaskEditeDetailActivity;
import com.dalrerel.cloudcoach.task.activity.TaskEditeRecommendActivity;
import com.dalrerel.cloudcoach.task.activity.TaskListActivity;
import com.dalrerel.cloudcoach.utils.Constants;
import com.dalrerel.cloudcoach.utils.Preference;
import com.dalrerel.cloudcoach.weekly.activity.TaskMessageListActivity;
import com.dalrerel.cloudcoach.weekly.activity.TaskToScheduleActivity;
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The task tile's lists, a task's detail, its edit screen and the client picker it opens. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    private TestSession session;
    /**
     * Epoch seconds one day ahead: milliseconds divided by 1000, plus 86400. It is sent as a
     * string and compared as text after saving.
     */
    private final long deadline = System.currentTimeMillis() / 1000 + 86400;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
        String me = Preference.Companion.getInstance(session.app).getUserId();
        // The setup task is assigned to the logged-in user, so ownList has a row to wait for and
        // task() finds it as the first entry of my_task.
        session.call("pp.apptask.add_or_save_task", "{\"title\":\"Send the quote\",\"more\":\"Prices for 2027\",\"end_time\":\""
                + deadline + "\",\"task_userid\":\"" + me + "\"}");
    }

    @After
    public void stop() {
        session.stop();
    }

    /** My tab lists the tasks given to me (mine and a colleague's), the assigned tab those I gave (mine and the colleague's). */
    @Test
    public void theTileListsMyTasksAndThoseIAssigned() throws Exception {
        String me = Preference.Companion.getInstance(session.app).getUserId();
        // The colleague assigns a task to me, and the reply's userid is kept as the colleague's
        // id.
        String colleague = session.callAs("13900000000", "Colleague", "pp.apptask.add_or_save_task", "{\"title\":\"Visit the plant\",\"end_time\":\""
                + deadline + "\",\"task_userid\":\"" + me + "\"}").path("userid").asText();
        // After this, my tab holds the setup task and Visit the plant, and the assigned tab holds
        // the setup task and Call the buyer.
        session.call("pp.apptask.add_or_save_task", "{\"title\":\"Call the buyer\",\"end_time\":\"" + deadline + "\",\"task_userid\":\"" + colleague + "\"}");
        TaskListActivity list = session.tile("task", TaskListActivity.class);
        RecyclerView rows = ownList(list);
        waitUntil("my two tasks", () -> rows.getAdapter().getItemCount() == 2);
        // Visit the plant, created after the setup task, is expected in the first row.
        assertEquals("Visit the plant", ((TextView) rowView(rows, 0).findViewById(R.id.titleName)).getText().toString());
        ((com.google.android.material.tabs.TabLayout) list.findViewById(R.id.tab)).getTabAt(1).select();
        // The assigned tab's fragment is found by its tag after the second tab is selected.
        RecyclerView given = list.getSupportFragmentManager().findFragmentByTag("myAssignedTaskListFragment").requireView().findViewById(R.id.listView);
        waitUntil("the two tasks I gave", () -> given.getAdapter().getItemCount() == 2);
        assertEquals("Call the buyer", ((TextView) rowView(given, 0).findViewById(R.id.titleName)).getText().toString());
    }

    /** A task's status in the list is coloured by its colour code (colorstatus), whatever its status text. */
    @Test
    public void theListColoursTheStatusByItsColourCode() throws Exception {
        // Updates the setup task by task_id with a status text and colour code "1". The list must
        // show the text and use #333333 for that code.
        session.call("pp.apptask.add_or_save_task", "{\"task_id\":\"" + task().path("id").asText() + "\",\"statusname\":\"进行中\",\"colorstatus\":\"1\"}");
        RecyclerView rows = ownList(session.tile("task", TaskListActivity.class));
        TextView status = rowView(rows, 0).findViewById(R.id.statusname);
        assertEquals("进行中", status.getText().toString());
        assertEquals(Color.parseColor("#333333"), status.getCurrentTextColor());
    }

    @Test
    public void theDetailsMoreSheetTurnsTheTaskIntoASchedule() throws Exception {
        TaskDetailActivity detail = openDetail();
        assertEquals("Tester", ((TextView) detail.findViewById(R.id.chargeName)).getText().toString());
        // The creator row is found by its caption 创建人, and its value view is read from the
        // caption's parent.
        assertEquals("Tester", ((TextView) ((View) TestSession.withText(detail.findViewById(R.id.baseInfoView), "创建人").getParent()).findViewById(R.id.textValue)).getText().toString());
        // The more button opens a sheet dialog whose body lists actions, with 转日程 expected first.
        detail.findViewById(R.id.txtButton).performClick();
        ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(R.id.bodyLayout);
        assertEquals("转日程", ((TextView) sheet.getChildAt(0).findViewById(R.id.textCaption)).getText().toString());
        // Tapping the action asks for confirmation, and only the positive button leads on to the
        // schedule screen.
        sheet.getChildAt(0).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent toSchedule = nextStarted(session.app);
        assertEquals(TaskToScheduleActivity.class.getName(), toSchedule.getComponent().getClassName());
        // The task reaches the schedule screen as a serializable ScheduleDetail extra carrying the
        // task's title.
        assertEquals("Send the quote", ((ScheduleDetail) toSchedule.getSerializableExtra(Constants.SCHEDULE)).getTitle());
    }

    @Test
    public void theEditScreenOpensFilledAndSavesTheChange() throws Exception {
        TaskEditeDetailActivity edit = openEdit();
        DetailBodyEditView body = edit.findViewById(R.id.detailBodyView);
        // The edit form opens already filled from the saved task, which the assignee's name shows.
        assertEquals("Tester", body.getEditText("task_userName").getText().toString());
        body.getEditText("taskName").setText("Send the final quote");
        edit.findViewById(R.id.rightButton).performClick();
        // Saving finishes the screen only after the server answers, so isFinishing is polled.
        waitUntil("the task to be saved", edit::isFinishing);
        JsonNode task = task();
        assertEquals("Send the final quote", task.path("title").asText());
        // Only the title was edited, so the deadline and the assignee must be saved unchanged.
        assertEquals(String.valueOf(deadline), task.path("end_time").asText());
        assertEquals(Preference.Companion.getInstance(session.app).getUserId(), task.path("task_userid").asText());
    }

    /** The client picker, opened from the task's edit screen, relates the task to the chosen client. */
    @Test
    public void aClientPickedForTheTaskIsSaved() throws Exception {
        // A single client is created so that the picker has exactly the one row pickRelation waits
        // for.
        String clientId = session.call("pp.client.client_private_add_customize", "{\"name\":\"Acme Trading\"}").path("id").asText();
        TaskEditeDetailActivity edit = openEdit();
        DetailBodyEditView body = edit.findViewById(R.id.detailBodyView);
        // The picker returned by pickRelation must have finished itself after OK.
        assertTrue(pickRelation(edit, "客户", ScheduleSelectedClientActivity.class).isFinishing());
        assertEquals("Acme Trading", body.getEditText("client_name").getText().toString());
        edit.findViewById(R.id.rightButton).performClick();
        waitUntil("the task to be saved", edit::isFinishing);
        // The saved task must carry the id of the client created above.
        assertEquals(clientId, task().path("client_id").asText());
    }

    /** A contact made without a client, picked in the contact picker, is the task's relation, with no client. */
    @Test
    public void aContactWithoutAClientIsPickedForTheTask() throws Exception {
        // A contact with only a name and no client.
        session.call("pp.contact.contact_private_add_judge", "{\"name\":\"Han Meimei\"}");
        TaskEditeDetailActivity edit = openEdit();
        DetailBodyEditView body = edit.findViewById(R.id.detailBodyView);
        pickRelation(edit, "联系人", ScheduleSelectedContactActivity.class);
        assertEquals("Han Meimei", body.getEditText("contract_name").getText().toString());
        // The client field is present but empty, because the contact has no client.
        assertEquals("", body.getEditText("client_name").getText().toString());
    }

    /** A client picked for a task already related to a client takes its place, so clearing it leaves no relation row. */
    @Test
    public void aClientPickedOverTheTasksClientReplacesIt() throws Exception {
        String clientId = session.call("pp.client.client_private_add_customize", "{\"name\":\"Acme Trading\"}").path("id").asText();
        // Relates the setup task to the client before the edit screen opens, so the form starts
        // with a client row.
        session.call("pp.apptask.add_or_save_task", "{\"task_id\":\"" + task().path("id").asText() + "\",\"client_id\":\"" + clientId + "\"}");
        TaskEditeDetailActivity edit = openEdit();
        DetailBodyEditView body = edit.findViewById(R.id.detailBodyView);
        assertEquals("Acme Trading", body.getEditText("client_name").getText().toString());
        pickRelation(edit, "客户", ScheduleSelectedClientActivity.class);
        // The relation row's right icon clears the relation. Since the picked client replaced the
        // old one, no client row is left behind.
        body.getRightView("select").performClick();
        // null means the field's row was removed, not merely emptied.
        assertNull(body.getEditText("client_name"));
    }

    /** The task messages are the message centre's task category (Msg[taskmessagelist]), opened here by its action. */
    @Test
    public void aTaskFromAColleagueIsInTheMessagesAndOpens() throws Exception {
        String me = Preference.Companion.getInstance(session.app).getUserId();
        // The colleague assigns me a task, and the reply's id is kept to check the detail intent.
        String id = session.callAs("13900000000", "Colleague", "pp.apptask.add_or_save_task", "{\"title\":\"Visit the plant\",\"more\":\"Line 3\",\"end_time\":\""
                + deadline + "\",\"task_userid\":\"" + me + "\"}").path("id").asText();
        TaskMessageListActivity messages = session.open(TaskMessageListActivity.class,
                new Intent("com.dalrerel.cloudcoach.intent.action.taskmessagelist").setClass(session.app, TaskMessageListActivity.class));
        RecyclerView rows = messages.findViewById(R.id.listView);
        waitUntil("the message", () -> rows.getAdapter().getItemCount() == 1);
        // The message text is the assigner's name, a fixed phrase and the task title.
        assertEquals("Colleague 指派给你任务：Visit the plant", ((TextView) rowView(rows, 0).findViewById(R.id.textContent)).getText().toString());
        clickRow(rows, 0);
        Intent toDetail = nextStarted(session.app);
        assertEquals(TaskDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        // The row opens that task's detail, passing its id under Constants.TASK_ID.
        assertEquals(id, toDetail.getStringExtra(Constants.TASK_ID));
        // Opening the message is expected to set task_view of the first task-log entry to "1".
        assertEquals("1", session.call("pp.task.task_log_list", "{}").path("list").get(0).path("task_view").asText());
    }

    /** The "+" of the task list, a deadline from the wheel and a colleague from the assignee picker. */
    @Test
    public void aNewTaskIsAssignedToThePickedColleague() throws Exception {
        // Called as the colleague only to learn their user id for the final check.
        String colleague = session.callAs("13900000000", "Colleague", "pp.user.loginer_message", "{}").path("userid").asText();
        TaskListActivity list = session.tile("task", TaskListActivity.class);
        list.findViewById(R.id.rightButton).performClick();
        TaskCreatActivity create = session.open(TaskCreatActivity.class, nextStarted(session.app));
        DetailBodyEditView body = create.findViewById(R.id.detailBodyView);
        body.getEditText("taskName").setText("Call the plant");
        body.getEditText("sjTitle").setText("Line 3 stopped");
        body.getEditText("end_time").performClick();
        // The deadline field opens a wheel dialog, and its OK button accepts the value already
        // shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        body.getEditText("task_userName").performClick();
        session.pick(create, SingleSelectMemberActivity.class, picker -> {
            RecyclerView members = picker.getSupportFragmentManager().findFragmentByTag("selectCompanyMemberFragment").requireView().findViewById(R.id.contactList);
            try {
                // Two members are expected, with the colleague at row 1, as the next assertion
                // checks.
                waitUntil("the members", () -> members.getAdapter().getItemCount() == 2);
            } catch (InterruptedException e) {
                // An interrupted wait is rethrown as an AssertionError so that it fails the test
                // from inside the callback.
                throw new AssertionError(e);
            }
            assertEquals("Colleague", ((TextView) rowView(members, 1).findViewById(R.id.name)).getText().toString());
            clickRow(members, 1);
            picker.findViewById(R.id.okButton).performClick();
        });
        assertEquals("Colleague", body.getEditText("task_userName").getText().toString());
        create.findViewById(R.id.rightButton).performClick();
        waitUntil("the task to be saved", create::isFinishing);
        // The new task is read back as the colleague: it must be first in their my_task list and
        // name them as assignee.
        JsonNode task = session.callAs("13900000000", "Colleague", "pp.apptask.my_task", "{}").path("list").get(0);
        assertEquals("Call the plant", task.path("title").asText());
        assertEquals(colleague, task.path("task_userid").asText());
    }

    /** A recommendation (a project with no follow-up) accepted from the recommend tile becomes a task of the project. */
    @Test
    public void aRecommendationBecomesATaskOfItsProject() throws Exception {
        // The project becomes the recommendation, and its project_id is the value the saved task
        // must carry.
        String project = session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\"}").path("project_id").asText();
        // A call as the colleague before the member picker opens, which is later expected to list
        // two members.
        session.callAs("13900000000", "Colleague", "pp.user.loginer_message", "{}");
        TaskEditeRecommendActivity create = acceptRecommendation();
        DetailBodyEditView body = create.findViewById(R.id.detailBodyView);
        // The recommended task form arrives with the project already related.
        assertEquals("Renewal", body.getEditText("pro_name").getText().toString());
        body.getEditText("taskName").setText("Follow up Renewal");
        body.getEditText("end_time").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        body.getEditText("task_userName").performClick();
        session.pick(create, SingleSelectMemberActivity.class, picker -> {
            RecyclerView members = picker.getSupportFragmentManager().findFragmentByTag("selectCompanyMemberFragment").requireView().findViewById(R.id.contactList);
            try {
                waitUntil("the members", () -> members.getAdapter().getItemCount() == 2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Row 1 is the colleague, as in the member picker of
            // aNewTaskIsAssignedToThePickedColleague.
            clickRow(members, 1);
            picker.findViewById(R.id.okButton).performClick();
        });
        create.findViewById(R.id.rightButton).performClick();
        waitUntil("the task to be saved", create::isFinishing);
        JsonNode task = session.callAs("13900000000", "Colleague", "pp.apptask.my_task", "{}").path("list").get(0);
        assertEquals("Follow up Renewal", task.path("title").asText());
        // The saved task must keep the recommended project's id.
        assertEquals(project, task.path("pro_id").asText());
    }

    /** The relation of a recommended project, cleared before saving, takes the project's client with it. */
    @Test
    public void aRecommendationWithItsProjectClearedIsSavedWithoutItsClient() throws Exception {
        String clientId = session.call("pp.client.client_private_add_customize", "{\"name\":\"Acme Trading\"}").path("id").asText();
        // This time the project is tied to a client, so clearing the project must also drop that
        // client.
        session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\",\"client_id\":\"" + clientId + "\"}");
        session.callAs("13900000000", "Colleague", "pp.user.loginer_message", "{}");
        TaskEditeRecommendActivity create = acceptRecommendation();
        DetailBodyEditView body = create.findViewById(R.id.detailBodyView);
        assertEquals("Renewal", body.getEditText("pro_name").getText().toString());
        // Clears the project relation before any other field is filled in.
        body.getRightView("select").performClick();
        body.getEditText("taskName").setText("Follow up Renewal");
        body.getEditText("end_time").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        body.getEditText("task_userName").performClick();
        session.pick(create, SingleSelectMemberActivity.class, picker -> TestSession.chooseMember(picker, "Colleague"));
        create.findViewById(R.id.rightButton).performClick();
        waitUntil("the task to be saved", create::isFinishing);
        JsonNode task = session.callAs("13900000000", "Colleague", "pp.apptask.my_task", "{}").path("list").get(0);
        // Both relation ids are saved empty.
        assertEquals("", task.path("pro_id").asText());
        assertEquals("", task.path("client_id").asText());
    }

    /** A project picked for a new task and cleared again takes its rows away, and only those: the deadline stays. */
    @Test
    public void aProjectClearedFromANewTaskLeavesTheDeadline() throws Exception {
        DetailBodyEditView body = newTaskWithProject();
        assertEquals("Renewal", body.getEditText("pro_name").getText().toString());
        body.getRightView("select").performClick();
        // Clearing removes the project row, and the next assertion checks that the deadline row
        // survives.
        assertNull(body.getEditText("pro_name"));
        assertTrue(body.getEditText("end_time") != null);
    }

    /** The relation's icon, tapped again once the relation is cleared, removes no more rows. */
    @Test
    public void aSecondTapOnTheClearedRelationKeepsTheDeadline() throws Exception {
        DetailBodyEditView body = newTaskWithProject();
        body.getRightView("select").performClick();
        // The second tap finds nothing left to clear and must not remove the deadline row.
        body.getRightView("select").performClick();
        assertTrue(body.getEditText("end_time") != null);
    }

    @Test
    public void anUnnamedTaskIsNotCreated() throws Exception {
        TaskListActivity list = session.tile("task", TaskListActivity.class);
        list.findViewById(R.id.rightButton).performClick();
        TaskCreatActivity create = session.open(TaskCreatActivity.class, nextStarted(session.app));
        // The dialog shown before saving is kept, so a new one can be told apart after the tap.
        Dialog before = ShadowDialog.getLatestDialog();
        create.findViewById(R.id.rightButton).performClick();
        // Saving without a name shows a different dialog instead of saving.
        assertTrue(ShadowDialog.getLatestDialog() != before);
        // my_task still holds only the setup task, so nothing was created.
        assertEquals(1, session.call("pp.apptask.my_task", "{}").path("list").size());
    }

    /** The task list's "+", with the project Renewal picked as the new task's relation: the form. */
    private DetailBodyEditView newTaskWithProject() throws Exception {
        session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\"}");
        TaskListActivity list = session.tile("task", TaskListActivity.class);
        list.findViewById(R.id.rightButton).performClick();
        TaskCreatActivity create = session.open(TaskCreatActivity.class, nextStarted(session.app));
        DetailBodyEditView body = create.findViewById(R.id.detailBodyView);
        body.getEditText("select").performClick();
        // The relation field opens a sheet of relation types, and 项目 chooses projects.
        TestSession.clickText(ShadowDialog.getLatestDialog().findViewById(R.id.bodyLayout), "项目");
        session.pick(create, SelectProjectActivity.class, picker -> {
            RecyclerView projects = picker.findViewById(R.id.listView);
            try {
                // The adapter may not be set when the picker opens, so it is checked for null
                // before rows are counted.
                waitUntil("the projects", () -> projects.getAdapter() != null && projects.getAdapter().getItemCount() > 0);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Taps the first project row; this picker is not confirmed with an OK button.
            clickRow(projects, 0);
        });
        return body;
    }

    /** The edit screen's relation sheet answered with the type given; in its picker the one row tapped and confirmed, and the
     *  picker's result handed back to the edit screen: the picker. */
    private <T extends Activity> T pickRelation(TaskEditeDetailActivity edit, String type, Class<T> screen) throws Exception {
        ((DetailBodyEditView) edit.findViewById(R.id.detailBodyView)).getEditText("select").performClick();
        TestSession.clickText(ShadowDialog.getLatestDialog().findViewById(R.id.bodyLayout), type);
        // The sheet choice starts the picker for a result, and its intent is taken from the edit
        // screen's queue of activities started for a result.
        Intent toPicker = shadowOf(edit).getNextStartedActivityForResult().intent;
        T picker = session.open(screen, toPicker);
        RecyclerView rows = picker.findViewById(R.id.listView);
        // Exactly one row is expected, so the caller must have created just one client or contact.
        waitUntil("the rows", () -> rows.getAdapter().getItemCount() == 1);
        clickRow(rows, 0);
        picker.findViewById(R.id.okButton).performClick();
        // Robolectric does not hand a result back on its own. receiveResult delivers the picker's
        // result intent to the edit screen with RESULT_OK, as if the picker had returned.
        shadowOf(edit).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return picker;
    }

    private JsonNode task() throws Exception {
        // The first entry of my_task; in the tests that call this method, that entry is the setup
        // task.
        return session.call("pp.apptask.my_task", "{}").path("list").get(0);
    }

    private RecyclerView ownList(TaskListActivity list) throws InterruptedException {
        // The my-tasks fragment is found by its tag, and the setup task satisfies the wait for at
        // least one row.
        RecyclerView rows = list.getSupportFragmentManager().findFragmentByTag("myOwnTaskListFragment").requireView().findViewById(R.id.listView);
        waitUntil("my tasks", () -> rows.getAdapter().getItemCount() > 0);
        return rows;
    }

    /** The recommend tile's second recommendation (the project with no follow-up), accepted: its task form. */
    private TaskEditeRecommendActivity acceptRecommendation() throws InterruptedException {
        RecommendHomeActivity home = session.tile("recommend", RecommendHomeActivity.class);
        RecyclerView[] rows = new RecyclerView[1];
        // The recommendations fragment, tagged f0, may not exist yet, so it is looked up inside
        // the poll. The assignment keeps its list for after the wait, and the list is ready once
        // it holds three recommendations.
        waitUntil("the recommendations", () -> home.getSupportFragmentManager().findFragmentByTag("f0") != null
                && (rows[0] = home.getSupportFragmentManager().findFragmentByTag("f0").requireView().findViewById(R.id.listView)).getAdapter() != null && rows[0].getAdapter().getItemCount() == 3);
        // Row 1's second button accepts that recommendation, and a confirmation dialog follows.
        rowView(rows[0], 1).findViewById(R.id.secondBtn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        return session.open(TaskEditeRecommendActivity.class, nextStarted(session.app));
    }

    private TaskDetailActivity openDetail() throws InterruptedException {
        clickRow(ownList(session.tile("task", TaskListActivity.class)), 0);
        TaskDetailActivity detail = session.open(TaskDetailActivity.class, nextStarted(session.app));
        // A filled company-name field marks the detail as loaded.
        waitUntil("the detail", () -> ((TextView) detail.findViewById(R.id.commpayName)).getText().length() > 0);
        return detail;
    }

    private TaskEditeDetailActivity openEdit() throws InterruptedException {
        TaskDetailActivity detail = openDetail();
        // The edit button must be shown on the detail before it is clicked.
        assertTrue(detail.findViewById(R.id.rightButton).isShown());
        detail.findViewById(R.id.rightButton).performClick();
        return session.open(TaskEditeDetailActivity.class, nextStarted(session.app));
    }
}

