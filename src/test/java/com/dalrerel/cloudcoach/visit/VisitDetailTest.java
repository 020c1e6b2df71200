/*
 * Robolectric tests for a visit's detail screen and the screens reached from it. These are
 * comments and praise, editing the basics and the expectation, reports, AI questions, the
 * preparation review, mailing the summary and rating the expert. Most tests use openDetail, which
 * creates a project and a visit for today through session.call, opens the visit list and clicks
 * its first row. The detail is built from fragments looked up by tag, and their text arrives after
 * the activity opens, so each test waits for a known value before acting. Outcomes are checked on
 * screen and by reading the server back; several reads use visit id "1", which the tests take to
 * be the first visit a new session creates.
 */
package com.dalrerel.cloudcoach.visit;

import static com.dalrerel.cloudcoach.TestSession.clickRow;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.visit.activity.CommEditModelActivity;
import com.dalrerel.cloudcoach.visit.activity.CommentAddActivity;
import com.dalrerel.cloudcoach.visit.activity.CommentDetailActivity;
import com.dalrerel.cloudcoach.visit.activity.CommentListActivity;
import com.dalrerel.cloudcoach.visit.activity.PraisePersonListActivity;
import com.dalrerel.cloudcoach.visit.activity.VisitAiSuggestionActivity;
import com.dalrerel.cloudcoach.visit.activity.VisitDetailActivity;
import com.dalrerel.cloudcoach.visit.activity.VisitEditActivity;
import com.dalrerel.cloudcoach.res.activity.ResCommitScoreActivity;
import com.cb.ratingbar.CBRatingBar;
import com.dalrerel.cloudcoach.visit.activity.SendEmailActivity;
import com.dalrerel.cloudcoach.visit.activity.ShareActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectSelectPlanTypeActivity;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import org.robolectric.shadows.ShadowDialog;
import com.dalrerel.cloudcoach.visit.adapter.CommentAdapter;
import com.dalrerel.cloudcoach.visit.activity.VisitListActivity;
import com.dalrerel.cloudcoach.visit.activity.VisitProcessActivity;
import com.dalrerel.cloudcoach.visit.activity.VisitReportActivity;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A visit's detail, opened from its row in the visit list. */
@RunWith(RobolectricTestRunner.class)
public class VisitDetailTest {

    /**
     * A new logged-in session for each test, stopped after it.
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

    /** The detail shows the visit's project and action type. */
    @Test
    public void aVisitOpensFromItsRow() throws Exception {
        VisitDetailActivity detail = openDetail();
        View base = detail.getSupportFragmentManager().findFragmentByTag("visitBaseDetailFragment").getView();
        TextView projectName = base.findViewById(R.id.projectName);
        waitUntil("the visit's project", () -> "Renewal".contentEquals(projectName.getText()));
        assertEquals("Site visit", ((TextView) base.findViewById(R.id.actionTypeCaption)).getText().toString());
        // Joining both texts and comparing with "" checks in one assertion that both are empty;
        // the visit was created without a source or an expectation.
        assertEquals("", ((TextView) base.findViewById(R.id.sourceInfo)).getText().toString() + ((TextView) base.findViewById(R.id.expectInfo)).getText());
    }

    /** A comment written on the visit is stored and shows in the visit's comment list, where it is praised, and who praised it is listed. */
    @Test
    public void aCommentShowsInTheCommentList() throws Exception {
        VisitDetailActivity detail = openDetail();
        detail.findViewById(R.id.writeComment).performClick();
        CommentAddActivity add = session.open(CommentAddActivity.class, TestSession.nextStarted(session.app));
        ((EditText) add.findViewById(R.id.commentEdit)).setText("Good preparation");
        add.findViewById(R.id.sendButton).performClick();
        // The add screen must finish before the comment list is opened, so the list loads after
        // the comment was sent.
        waitUntil("the comment to be sent", add::isFinishing);

        detail.findViewById(R.id.commentCount).performClick();
        CommentListActivity comments = session.open(CommentListActivity.class, TestSession.nextStarted(session.app));
        CommentAdapter adapter = (CommentAdapter) ((RecyclerView) comments.findViewById(R.id.commentRecycler)).getAdapter();
        waitUntil("the comment", () -> adapter.getItemCount() > 0);
        assertEquals("Good preparation", adapter.getDataList().get(0).getContent());
        // The second user praises first, through the server; the click on the row's praise count
        // then adds the session user's own praise, which makes 2.
        session.callAs("13900000000", "Colleague", "pp.visit.praiseVisitComment", "{\"id\":\"" + adapter.getDataList().get(0).getComment_id() + "\"}");
        TestSession.row((RecyclerView) comments.findViewById(R.id.commentRecycler), 0).findViewById(R.id.praiseCount).performClick();
        // Integer.valueOf(2).equals does not fail on a null count while the adapter refreshes.
        waitUntil("the praise", () -> Integer.valueOf(2).equals(adapter.getDataList().get(0).getCommendernum()));
        // The server's stored count must agree with the adapter's.
        assertEquals(2, session.call("pp.visit.visitCommentList", "{}").path("comment").get(0).path("commendernum").asInt());
        clickRow(comments.findViewById(R.id.commentRecycler), 0);
        CommentDetailActivity one = session.open(CommentDetailActivity.class, TestSession.nextStarted(session.app));
        // The time text must match the pattern: either the single literal word or digits followed
        // by the suffix, as a just-posted comment shows.
        waitUntil("the comment's time", () -> ((TextView) one.findViewById(R.id.commentTimeTv)).getText().toString().matches("刚刚|\\d+分钟前"));
        one.findViewById(R.id.zanPersonDetailView).performClick();
        RecyclerView praisers = session.open(PraisePersonListActivity.class, TestSession.nextStarted(session.app)).findViewById(R.id.praiseRecyclerView);
        // List equality also checks order: the second user, who praised first, and then the
        // session user.
        waitUntil("who praised it", () -> TestSession.texts(praisers, R.id.nameTv).equals(java.util.List.of("Colleague", "Tester")));
    }

    /** The basics' edit saves another action type for the visit. */
    @Test
    public void anEditedActionTypeReachesTheServer() throws Exception {
        VisitDetailActivity detail = openDetail();
        View base = detail.getSupportFragmentManager().findFragmentByTag("visitBaseDetailFragment").getView();
        TextView type = base.findViewById(R.id.actionTypeCaption);
        // The action type must be on screen before the basics' edit button is clicked.
        waitUntil("the visit's action type", () -> "Site visit".contentEquals(type.getText()));
        base.findViewById(R.id.editButton).performClick();
        VisitEditActivity edit = session.open(VisitEditActivity.class, TestSession.nextStarted(session.app));
        TextView editType = edit.findViewById(R.id.visitTypeEdit);
        // The edit form fills in the current type after it opens, so the test waits for it before
        // opening the picker.
        waitUntil("the visit's basics", () -> "Site visit".contentEquals(editType.getText()));
        editType.performClick();
        session.pick(edit, ProjectSelectPlanTypeActivity.class, picker -> {
            RecyclerView types = picker.findViewById(R.id.listView);
            try {
                // More than one row is needed so that row 1, a type other than the first, can be
                // picked.
                waitUntil("the action types", () -> types.getAdapter().getItemCount() > 1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            clickRow(types, 1);
        });
        // Next saves the edit, and the negative button on the saved dialog then closes the edit
        // screen.
        edit.findViewById(R.id.nextButton).performClick();
        waitUntil("the saved dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        waitUntil("the edit screen to close", edit::isFinishing);
        // "Regular chat" is the name the test expects for row 1 of the picker; id "1" is the visit
        // openDetail created.
        assertEquals("Regular chat", session.call("pp.visit.getVisitBase", "{\"id\":\"1\"}").path("actiontypename").asText());
    }

    /** The expectation card's edit changes that one section; the new text shows on the detail and on the server. */
    @Test
    public void anEditedExpectationShowsOnTheDetail() throws Exception {
        VisitDetailActivity detail = openDetail();
        View expect = detail.getSupportFragmentManager().findFragmentByTag("visitExpectViewFragment").getView();
        TextView project = detail.getSupportFragmentManager().findFragmentByTag("visitBaseDetailFragment").getView().findViewById(R.id.projectName);
        waitUntil("the visit", () -> "Renewal".contentEquals(project.getText()));
        expect.findViewById(R.id.titleBackView).performClick();
        expect.findViewById(R.id.editButton).performClick();
        CommEditModelActivity edit = session.open(CommEditModelActivity.class, TestSession.nextStarted(session.app));
        // the visit's sections arrive after the editor and refill it: the text is typed once they are in
        waitUntil("the section's editor with the visit", () -> edit.findViewById(R.id.editContent) != null && ((com.dalrerel.cloudcoach.visit.fragment.VisitModelEditFragment)
                edit.getSupportFragmentManager().findFragmentById(R.id.fragmentFrame)).getVisitReadyEntity() != null);
        ((EditText) edit.findViewById(R.id.editContent)).setText("Sign for two years");
        edit.findViewById(R.id.saveButton).performClick();
        waitUntil("the edit screen to close", edit::isFinishing);
        assertEquals("Sign for two years", session.call("pp.visit.lookVisitReady", "{\"id\":\"1\"}").path("expect").path("content").asText());
        // backTo returns to the detail, and the wait below covers the card reloading the new text.
        session.backTo(detail);
        TextView text = expect.findViewById(R.id.textContent);
        waitUntil("the new expectation", () -> "Sign for two years".contentEquals(text.getText()));
    }

    /** The menu's preparation report generates a report that the visit's report list holds. */
    @Test
    public void aGeneratedReportIsListed() throws Exception {
        VisitDetailActivity detail = openDetail();
        TextView project = detail.getSupportFragmentManager().findFragmentByTag("visitBaseDetailFragment").getView().findViewById(R.id.projectName);
        waitUntil("the visit", () -> "Renewal".contentEquals(project.getText()));
        detail.findViewById(R.id.menu).performClick();
        // The menu opens a popup window; clickInTopWindow clicks the item with that label in it.
        TestSession.clickInTopWindow("准备报告");
        VisitReportActivity reports = session.open(VisitReportActivity.class, TestSession.nextStarted(session.app));
        // OK generates the report, and the list fills once the server returns it.
        reports.findViewById(R.id.okButton).performClick();
        RecyclerView rows = reports.findViewById(R.id.listView);
        waitUntil("the new report", () -> rows.getAdapter().getItemCount() > 0);
        // getVisitReport returns an array; its first entry's catalog must be "Prepare".
        assertEquals("Prepare", session.call("pp.visit.getVisitReport", "{\"visit_id\":\"1\"}").get(0).path("catalog").asText());
    }

    /** The AI screen offers a question for each preparation section. */
    @Test
    public void theAiOffersQuestions() throws Exception {
        VisitDetailActivity detail = openDetail();
        detail.findViewById(R.id.gotoAiButton).performClick();
        VisitAiSuggestionActivity ai = session.open(VisitAiSuggestionActivity.class, TestSession.nextStarted(session.app));
        RecyclerView questions = ai.findViewById(R.id.center_recycler_view);
        // Exactly five questions are expected, one for each preparation section as the test's
        // description says.
        waitUntil("the questions", () -> questions.getAdapter().getItemCount() == 5);
        // Row 1 must show the expectation section's question.
        waitUntil("a question", () -> TestSession.shows(TestSession.row(questions, 1), "What is the expect of this visit?"));
    }

    /** The row's review button shows the visit's preparation, as saved on the server. */
    @Test
    public void thePreparationShowsInTheReview() throws Exception {
        // The visit and its expectation are written on the server directly, so the review shows
        // saved data and nothing typed in this session's screens.
        String visit = session.call("pp.visit.addVisitBase", "{\"visit_date\":" + System.currentTimeMillis() / 1000 + "}").path("id").asText();
        session.call("pp.visit.updateVisitReady", "{\"visit_id\":\"" + visit + "\",\"catalog\":\"expect\",\"content\":\"Sign the renewal\"}");
        VisitListActivity list = session.open(VisitListActivity.class, session.clickTile("cl"));
        RecyclerView rows = list.findViewById(R.id.dataListView);
        waitUntil("the visit rows", () -> rows.getAdapter().getItemCount() > 0);
        // The row's visit button opens the review, not a click on the row itself.
        TestSession.row(rows, 0).findViewById(R.id.visitButton).performClick();
        VisitProcessActivity review = session.open(VisitProcessActivity.class, TestSession.nextStarted(session.app));
        waitUntil("the expectation", () -> TestSession.shows(review.getWindow().getDecorView(), "Sign the renewal"));
    }

    /** The menu's "send summary" mails the summary template's text to the address given. */
    @Test
    public void theSummaryIsMailed() throws Exception {
        VisitDetailActivity detail = openDetail();
        TextView project = detail.getSupportFragmentManager().findFragmentByTag("visitBaseDetailFragment").getView().findViewById(R.id.projectName);
        waitUntil("the visit", () -> "Renewal".contentEquals(project.getText()));
        detail.findViewById(R.id.menu).performClick();
        TestSession.clickInTopWindow("发送总结");
        ShareActivity share = session.open(ShareActivity.class, TestSession.nextStarted(session.app));
        EditText text = share.findViewById(R.id.edit_share);
        // Mail is chosen only once the summary text has arrived in the share field.
        waitUntil("the summary text", () -> text.getText().length() > 0);
        share.findViewById(R.id.share_mail).performClick();
        SendEmailActivity mail = session.open(SendEmailActivity.class, TestSession.nextStarted(session.app));
        ((EditText) mail.findViewById(R.id.mainEmail)).setText("buyer@example.com");
        ((EditText) mail.findViewById(R.id.title)).setText("Our visit");
        mail.findViewById(R.id.nextButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button confirms the send, and the mail screen's finishing marks it done.
        waitUntil("the mail to be sent", mail::isFinishing);
        // The mail is read back as the first record of the session's "outbox" store, and its
        // sendMail and sendBody fields are checked.
        JsonNode sent = session.records("outbox").get(0);
        assertEquals("buyer@example.com", sent.path("sendMail").asText());
        assertEquals("Thank you for your time. Here is what we agreed:", sent.path("sendBody").asText());
    }

    /** The expert who joined the visit is rated from the visit's detail; the score is stored with the visit. */
    @Test
    public void theExpertIsRatedFromTheVisit() throws Exception {
        // The second user's id links the visit to an expert who can be rated.
        String expert = session.callAs("13900000000", "Wang", "pp.user.loginer_message", "{}").path("id").asText();
        session.call("pp.visit.addVisitBase", "{\"visit_date\":" + System.currentTimeMillis() / 1000 + ",\"resource_user_id\":\"" + expert + "\"}");
        VisitListActivity list = session.open(VisitListActivity.class, session.clickTile("cl"));
        RecyclerView rows = list.findViewById(R.id.dataListView);
        waitUntil("the visit rows", () -> rows.getAdapter().getItemCount() > 0);
        clickRow(rows, 0);
        VisitDetailActivity detail = session.open(VisitDetailActivity.class, TestSession.nextStarted(session.app));
        View rate = detail.getSupportFragmentManager().findFragmentByTag("visitBaseDetailFragment").getView().findViewById(R.id.toScore);
        // The rating button is used only after it has both a click listener and is visible, which
        // happens once the detail has loaded the expert.
        waitUntil("the rating button", () -> rate.hasOnClickListeners() && rate.getVisibility() == View.VISIBLE);
        rate.performClick();
        ResCommitScoreActivity score = session.open(ResCommitScoreActivity.class, TestSession.nextStarted(session.app));
        waitUntil("the expert", () -> TestSession.shows(score.getWindow().getDecorView(), "Wang"));
        ((CBRatingBar) score.findViewById(R.id.startsView)).setStarProgress(8f);
        ((EditText) score.findViewById(R.id.evaluateEditView)).setText("Knew the market");
        // The test expects a star progress of 8 to be stored as a score of 4.0, compared with zero
        // tolerance, together with the note.
        score.findViewById(R.id.rightButton).performClick();
        waitUntil("the rating to be sent", score::isFinishing);
        JsonNode visit = session.call("pp.visit.getVisitBase", "{\"id\":\"1\"}");
        assertEquals(4.0, visit.path("score").asDouble(), 0.0);
        assertEquals("Knew the market", visit.path("assess_note").asText());
    }

    private VisitDetailActivity openDetail() throws Exception {
        // The project id from the response links the visit to "Renewal". The visit date is in
        // seconds and the action type is passed as "243".
        String project = session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\"}").path("project_id").asText();
        session.call("pp.visit.addVisitBase", "{\"prjid\":\"" + project + "\",\"visit_date\":"
                + System.currentTimeMillis() / 1000 + ",\"actiontype\":\"243\"}");
        VisitListActivity list = session.open(VisitListActivity.class, session.clickTile("cl"));
        RecyclerView rows = list.findViewById(R.id.dataListView);
        waitUntil("the visit rows", () -> rows.getAdapter().getItemCount() > 0);
        clickRow(rows, 0);
        return session.open(VisitDetailActivity.class, TestSession.nextStarted(session.app));
    }
}
