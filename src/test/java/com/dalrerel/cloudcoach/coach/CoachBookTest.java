/*
 * Robolectric tests of booking, listing, editing, cancelling and rating coaching sessions, each
 * run against a fresh logged-in TestSession. Each test seeds data through session.call on the
 * server's methods, drives the app's screens by clicking views and dialogs, and then checks what a
 * screen shows or what the server returns from pp.consult.consult_list. Screen loads and server
 * replies arrive asynchronously, so every check that depends on them goes through waitUntil rather
 * than asserting at once. openBookedSession and openCreate hold the shared paths into the session
 * detail and booking screens, and the logged-in user, named Tester, serves as his own coach
 * throughout.
 */
package com.dalrerel.cloudcoach.coach;

import static com.dalrerel.cloudcoach.TestSession.clickRow;
import static com.dalrerel.cloudcoach.TestSession.clickText;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.coach.activity.CoachDetailActivity;
import com.dalrerel.cloudcoach.coach.activity.CoachListActivity;
import com.dalrerel.cloudcoach.coach.activity.CommitScoreActivity;
import com.cb.ratingbar.CBRatingBar;
import com.dalrerel.cloudcoach.coach.activity.CreateCoachActivity;
import com.dalrerel.cloudcoach.coach.activity.EditCoachActivity;
import com.dalrerel.cloudcoach.coach.activity.SelectTeacherActivity;
import com.dalrerel.cloudcoach.coach.activity.TeacherDetailActivity;
import com.dalrerel.cloudcoach.coach.adapter.CoachAdapter;
import com.dalrerel.cloudcoach.coach.fragment.ProjectCoachListFragment;
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean;
import com.dalrerel.cloudcoach.coach.model.CoachItem;
import com.dalrerel.cloudcoach.im.activity.PrivateConversationActivity;
import com.dalrerel.cloudcoach.im.activity.ThemeConversationActivity;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking a coaching session from the coaching list (workbench tile "consult"). */
@RunWith(RobolectricTestRunner.class)
public class CoachBookTest {

    /**
     * Created anew for every test by logIn and released by stop, so each test starts from its own
     * session.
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

    /** Add, a project, a coach and a start time: the session is stored for that project and coach. */
    @Test
    public void aBookedSessionReachesTheServer() throws Exception {
        // A project must exist before booking, because openCreate picks the first row of the
        // project dialog; its id is kept to compare with the stored session.
        String project = session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\"}").path("project_id").asText();
        CreateCoachActivity create = openCreate();
        // Opens the coach picker; session.pick runs the lambda on the picker screen, where row 0
        // is chosen and confirmed with the right-hand button.
        create.findViewById(R.id.teacherView).performClick();
        session.pick(create, SelectTeacherActivity.class, picker -> {
            RecyclerView rows = picker.findViewById(R.id.listView);
            try {
                // The lambda cannot throw the checked InterruptedException, so it is wrapped in an
                // AssertionError that still fails the test.
                waitUntil("the coaches", () -> rows.getAdapter().getItemCount() > 0);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Row 0 must be the logged-in user, since the stored teacher_id is later compared with
            // his own id.
            clickRow(rows, 0);
            picker.findViewById(R.id.rightButton).performClick();
        });
        // The time field opens a dialog; clicking its 确定 button accepts the time it offers, so no
        // time is set by hand.
        create.findViewById(R.id.timeView).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        create.findViewById(R.id.okButton).performClick();
        // The booking is taken as done once a MaterialDialog titled 提示 is the latest dialog; only
        // then is the server queried.
        waitUntil("the booked dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "提示".contentEquals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText()));

        // The server must hold exactly this one session, for the new project and with the
        // logged-in user as coach.
        JsonNode booked = session.call("pp.consult.consult_list", "{}").path("list");
        assertEquals(1, booked.size());
        assertEquals(project, booked.get(0).path("project_id").asText());
        assertEquals(session.call("pp.user.loginer_message", "{}").path("id").asText(), booked.get(0).path("teacher_id").asText());
    }

    /** A booked session shows in the list's first tab with its project and coach. */
    @Test
    public void aBookedSessionShowsInTheList() throws Exception {
        String project = session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\"}").path("project_id").asText();
        String me = session.call("pp.user.loginer_message", "{}").path("id").asText();
        // Seeds the session straight on the server; begintimes is in seconds, so the milliseconds
        // clock is divided by 1000.
        session.call("pp.consult.add_consult", "{\"project_id\":\"" + project + "\",\"teacher_id\":\"" + me + "\",\"begintimes\":"
                + System.currentTimeMillis() / 1000 + ",\"consult_minute\":\"60\"}");
        CoachListActivity list = session.open(CoachListActivity.class, session.clickTile("consult"));
        RecyclerView rows = list.findViewById(R.id.listView);
        // The adapter may still be null when the list opens, so it is checked before its count.
        waitUntil("the sessions", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // Reads the first row's data object from the CoachAdapter rather than its views, so the
        // check does not depend on layout.
        CoachItem item = ((CoachAdapter) rows.getAdapter()).getDataList().get(0);
        assertEquals("Renewal", item.getProject_name());
        assertEquals("Tester", item.getTeacher_realname());
    }

    /**
     * A project's sessions in its coaching tab. Nothing in the app shows that tab: ProjectDetailActivity's tabs have
     * no coach entry, and it never adds ProjectCoachListFragment or hands it the project. The test hosts the fragment over the
     * coaching list and gives it the project through its bindData, as its code takes one.
     */
    @Test
    public void aProjectsSessionsShowInItsCoachingTab() throws Exception {
        String project = session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\"}").path("project_id").asText();
        // A second project with its own session gives the tab something to leave out.
        String other = session.call("pp.project.add_projects_custom", "{\"name\":\"Expansion\"}").path("project_id").asText();
        String me = session.call("pp.user.loginer_message", "{}").path("id").asText();
        for (String p : new String[]{project, other})
            session.call("pp.consult.add_consult", "{\"project_id\":\"" + p + "\",\"teacher_id\":\"" + me + "\",\"begintimes\":" + System.currentTimeMillis() / 1000 + ",\"consult_minute\":\"60\"}");
        CoachListActivity host = session.open(CoachListActivity.class, session.clickTile("consult"));
        ProjectCoachListFragment tab = new ProjectCoachListFragment();
        // commitNow attaches the fragment synchronously, so its view exists before bindData and
        // getView are used.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ProjectDetailBean detail = new ProjectDetailBean();
        detail.setId(project);
        tab.bindData(detail);
        RecyclerView rows = tab.getView().findViewById(R.id.listView);
        // Exactly one row shows that the other project's session is filtered out.
        waitUntil("the project's session", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals("Renewal", ((CoachAdapter) rows.getAdapter()).getDataList().get(0).getProject_name());
    }

    /** A session opens from its row with its coach, whose profile opens from the coach's picture. */
    @Test
    public void aSessionShowsItsCoachAndProfile() throws Exception {
        // 3600 seconds puts the session an hour ahead.
        CoachDetailActivity detail = openBookedSession(3600);
        detail.findViewById(R.id.headImageView).performClick();
        // The click starts the profile screen; nextStarted takes that intent and session.open
        // builds the activity from it.
        TeacherDetailActivity profile = session.open(TeacherDetailActivity.class, TestSession.nextStarted(session.app));
        waitUntil("the coach's profile", () -> TestSession.shows(profile.getWindow().getDecorView(), "Tester"));
    }

    /** The session's edit screen saves a changed topic. */
    @Test
    public void anEditedTopicReachesTheServer() throws Exception {
        CoachDetailActivity detail = openBookedSession(3600);
        // modifyButton starts the edit screen, which loads the session and fills the topic field.
        detail.findViewById(R.id.modifyButton).performClick();
        EditCoachActivity edit = session.open(EditCoachActivity.class, TestSession.nextStarted(session.app));
        EditText topic = edit.findViewById(R.id.editDesc);
        // The topic is seeded as "Pricing" in openBookedSession; waiting for it shows the edit
        // screen has loaded before the text is replaced.
        waitUntil("the session's topic", () -> "Pricing".contentEquals(topic.getText()));
        topic.setText("Pricing and terms");
        edit.findViewById(R.id.okButton).performClick();
        waitUntil("the saved topic", () -> {
            try {
                // The server returns the topic in the consult_minute field, the same field
                // openBookedSession seeds it into; the poll repeats until the saved text appears.
                return session.call("pp.consult.consult_list", "{}").path("list").get(0).path("consult_minute").asText().equals("Pricing and terms");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The session's cancel, confirmed, deletes the session on the server. */
    @Test
    public void aCancelledSessionIsDeleted() throws Exception {
        CoachDetailActivity detail = openBookedSession(3600);
        // Remembered so that a dialog already showing before the click is never taken for the
        // confirmation.
        Dialog before = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.cancelButton).performClick();
        MaterialDialog[] confirm = new MaterialDialog[1];
        waitUntil("the confirmation", () -> {  // a loading dialog may show after it
            // Keeps the last shown MaterialDialog that is new and still showing; the array holds
            // it because the lambda can change an element but not a local variable.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d != before && d instanceof MaterialDialog && d.isShowing()) confirm[0] = (MaterialDialog) d;
            return confirm[0] != null;
        });
        // Confirming starts the deletion; the server is then polled until its list is empty.
        confirm[0].getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        waitUntil("the deletion", () -> {
            try {
                return session.call("pp.consult.consult_list", "{}").path("list").size() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * A session begun opens its coach's private chat from Send message and its consultation topic from Enter; the
     * topic's stop, confirmed, ends the consultation and opens the rating, which is stored on that session.
     */
    @Test
    public void aRatingIsStoredOnTheSession() throws Exception {
        // 0 makes the session start now, so the detail screen offers the buttons of a begun
        // session.
        CoachDetailActivity detail = openBookedSession(0);
        detail.findViewById(R.id.sendMessageButton).performClick();
        // Only the started intent is checked here; the private chat is not opened.
        assertEquals(PrivateConversationActivity.class.getName(), TestSession.nextStarted(session.app).getComponent().getClassName());
        detail.findViewById(R.id.enterButton).performClick();
        Intent toChat = TestSession.nextStarted(session.app);
        assertEquals(ThemeConversationActivity.class.getName(), toChat.getComponent().getClassName());
        // The topic chat is opened so its stop view can be used; that view must be visible for a
        // session that has begun.
        ThemeConversationActivity chat = session.open(ThemeConversationActivity.class, toChat);
        View stop = chat.findViewById(R.id.stopOnlineConsultView);
        assertEquals(View.VISIBLE, stop.getVisibility());
        // Stopping shows an AlertDialog, whose positive button confirms the end of the
        // consultation.
        stop.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent ended = TestSession.nextStarted(session.app);
        assertEquals("com.dalrerel.cloudcoach.intent.action.commitscore", ended.getAction());
        // The started intent names only an action, so setClass gives it CommitScoreActivity before
        // session.open builds the screen from it.
        CommitScoreActivity rate = session.open(CommitScoreActivity.class, ended.setClass(session.app, CommitScoreActivity.class));
        ((CBRatingBar) rate.findViewById(R.id.startsView)).setStarProgress(4f);
        ((EditText) rate.findViewById(R.id.editMemo)).setText("Clear advice");
        // Four stars and a memo are set directly on the views before commit; the poll reads
        // teacher_fen back as a number, so 4 is compared as 4.0.
        rate.findViewById(R.id.commitButton).performClick();
        waitUntil("the rating", () -> {
            try {
                return session.call("pp.consult.consult_list", "{}").path("list").get(0).path("teacher_fen").asDouble() == 4.0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JsonNode sessions = session.call("pp.consult.consult_list", "{}").path("list");
        assertEquals(1, sessions.size());
        // After the rating, the session read back through pp.consult.consult_se must carry the
        // status string "6".
        assertEquals("6", session.call("pp.consult.consult_se", "{\"consult_id\":\"" + sessions.get(0).path("id").asText() + "\"}").path("consult_status").asText());
    }

    /** Books a session of the user's with himself as the coach, starting in the seconds given, and opens it from the list. */
    private CoachDetailActivity openBookedSession(long startsIn) throws Exception {
        // Each call creates a fresh project named Renewal for the session.
        String project = session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\"}").path("project_id").asText();
        String me = session.call("pp.user.loginer_message", "{}").path("id").asText();
        // begintimes is the current time in seconds plus startsIn; consult_minute holds the topic
        // "Pricing", which the edit test waits for.
        session.call("pp.consult.add_consult", "{\"project_id\":\"" + project + "\",\"teacher_id\":\"" + me + "\",\"begintimes\":"
                + (System.currentTimeMillis() / 1000 + startsIn) + ",\"consult_minute\":\"Pricing\"}");
        CoachListActivity list = session.open(CoachListActivity.class, session.clickTile("consult"));
        RecyclerView rows = list.findViewById(R.id.listView);
        waitUntil("the sessions", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // Only one session exists, so row 0 opens it.
        clickRow(rows, 0);
        CoachDetailActivity detail = session.open(CoachDetailActivity.class, TestSession.nextStarted(session.app));
        TextView coach = detail.findViewById(R.id.textName);
        // The coach's name appearing shows the detail has loaded before the caller clicks its
        // buttons.
        waitUntil("the coach's name", () -> "Tester".contentEquals(coach.getText()));
        return detail;
    }

    /** Without a coach nothing is booked. */
    @Test
    public void aSessionWithoutACoachIsNotBooked() throws Exception {
        // A project is still created so that openCreate has a row to pick; only the coach is
        // missing.
        session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\"}");
        CreateCoachActivity create = openCreate();
        create.findViewById(R.id.okButton).performClick();
        // The booking is refused with this toast, the screen stays open and the server's list
        // stays empty.
        assertEquals("请选择导师", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        assertEquals(0, session.call("pp.consult.consult_list", "{}").path("list").size());
    }

    private CreateCoachActivity openCreate() throws Exception {
        CoachListActivity list = session.open(CoachListActivity.class, session.clickTile("consult"));
        // Kept so the wait below ignores any dialog shown before the click.
        Dialog before = ShadowDialog.getLatestDialog();
        list.findViewById(R.id.addNewCoach).performClick();
        // The project choice is a new MaterialDialog; its title is checked to tell it from other
        // dialogs.
        waitUntil("the project choice", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog projects = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("请选择项目", projects.getTitleView().getText().toString());
        // Picks the first project; each caller creates exactly one, so this is it.
        clickRow(projects.getRecyclerView(), 0);
        // Choosing a project starts the booking screen, which is built from that started intent.
        return session.open(CreateCoachActivity.class, TestSession.nextStarted(session.app));
    }
}
