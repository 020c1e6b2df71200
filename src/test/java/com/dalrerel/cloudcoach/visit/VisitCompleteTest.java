/*
 * Robolectric tests for finishing a visit. They cover the summary form, the two-step evaluation
 * (effect, then trust), the visit-time dialog that ends it, and the role analysis that can follow.
 * Visits are created directly through session.call with the current time in seconds, then reached
 * through the visit list's first row and its summary button. answerEffect saves a summary and
 * answers the effect step; evaluate builds on it to answer trust and confirm the time, so each
 * test uses the helper that stops where it needs. Results are checked by reading the visit, its
 * summary or its role data back from the server.
 */
package com.dalrerel.cloudcoach.visit;

import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.visit.activity.VisitAnalysisActivity;
import com.dalrerel.cloudcoach.visit.activity.VisitCompleteActivity;
import com.dalrerel.cloudcoach.visit.activity.VisitListActivity;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Completing a visit: the summary, from the row's summary button in the visit list. */
@RunWith(RobolectricTestRunner.class)
public class VisitCompleteTest {

    /**
     * A new session for each test. anEmptyTrustStepShowsItsTitle replaces it with another, and
     * stop still ends whichever one the field holds.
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

    /** The saved summary is stored with the visit. */
    @Test
    public void aSummaryReachesTheServer() throws Exception {
        // visit_date is given in seconds, not milliseconds; the visit is created on the server so
        // the list shows it without going through the add screen.
        String visit = session.call("pp.visit.addVisitBase", "{\"visit_date\":" + System.currentTimeMillis() / 1000 + "}").path("id").asText();
        VisitListActivity list = session.open(VisitListActivity.class, session.clickTile("cl"));
        RecyclerView rows = list.findViewById(R.id.dataListView);
        waitUntil("the visit rows", () -> rows.getAdapter().getItemCount() > 0);
        // Only one visit exists, so row 0's summary button belongs to it.
        TestSession.row(rows, 0).findViewById(R.id.conclusionButton).performClick();
        VisitCompleteActivity complete = session.open(VisitCompleteActivity.class, TestSession.nextStarted(session.app));
        waitUntil("the summary form", () -> complete.findViewById(R.id.editAgreementContent) != null);
        ((EditText) complete.findViewById(R.id.editAgreementContent)).setText("Agreed on pricing");
        ((EditText) complete.findViewById(R.id.editNextPlan)).setText("Send the offer");
        complete.findViewById(R.id.saveButton).performClick();
        // summary polls the stored agreement; the next plan is checked only once, after the wait
        // shows the save has arrived.
        waitUntil("the summary to be saved", () -> summary(visit).equals("Agreed on pricing"));
        assertEquals("Send the offer", session.call("pp.visit.getVisitSummary", "{\"visit_id\":\"" + visit + "\"}").path("nextplan").asText());
    }

    /** After the summary, the evaluation's effect and trust answers are saved, the trust answer last, with the confirmed visit time. */
    @Test
    public void theEvaluationReachesTheServer() throws Exception {
        String visit = session.call("pp.visit.addVisitBase", "{\"visit_date\":" + System.currentTimeMillis() / 1000 + "}").path("id").asText();
        VisitCompleteActivity complete = evaluate();
        waitUntil("the screen to close", complete::isFinishing);
        JsonNode saved = session.call("pp.visit.getVisitBase", "{\"id\":\"" + visit + "\"}");
        // content is compared as raw JSON text: a one-element array holding the string "4", the
        // answer saved last.
        assertEquals("[\"4\"]", saved.path("content").toString());
        // The test expects the end to be 7200 seconds, two hours, after the start confirmed in the
        // time dialog.
        assertEquals(saved.path("starttime").asLong() + 7200, saved.path("endtime").asLong());
    }

    /** The evaluated visit is complete: the list counts it so, its summary button shows the evaluation read-only, the radar scoring each question's answer. */
    @Test
    public void theCompletedVisitShowsItsEvaluation() throws Exception {
        // The id is not needed because this visit is the list's only row.
        session.call("pp.visit.addVisitBase", "{\"visit_date\":" + System.currentTimeMillis() / 1000 + "}");
        VisitCompleteActivity done = evaluate();
        waitUntil("the screen to close", done::isFinishing);
        VisitListActivity list = session.open(VisitListActivity.class, session.clickTile("cl"));
        RecyclerView rows = list.findViewById(R.id.dataListView);
        waitUntil("the visit rows", () -> rows.getAdapter().getItemCount() > 0);
        // The count label only has to end in 1, whatever text comes before it.
        assertTrue(((android.widget.TextView) list.findViewById(R.id.completeCount)).getText().toString().endsWith("1"));
        TestSession.row(rows, 0).findViewById(R.id.conclusionButton).performClick();
        VisitCompleteActivity complete = session.open(VisitCompleteActivity.class, TestSession.nextStarted(session.app));
        // Once the visit is evaluated, the summary button shows the read-only fragment instead of
        // the edit one, so this tag shows that the screen has loaded.
        waitUntil("the read-only evaluation", () -> complete.getSupportFragmentManager().findFragmentByTag("effectEvaluateViewFragment") != null);
        ((com.google.android.material.tabs.TabLayout) TestSession.first(complete.getWindow().getDecorView(), com.google.android.material.tabs.TabLayout.class)).getTabAt(1).select();
        // Tab 1 is selected first so that the evaluation fragment's view is the one on screen when
        // it is read.
        View evaluation = complete.getSupportFragmentManager().findFragmentByTag("effectEvaluateViewFragment").getView();
        // The radar is drawn in a WebView; its Robolectric shadow records the last
        // loadDataWithBaseURL call, whose HTML carries the chart options.
        org.robolectric.shadows.ShadowWebView radar = org.robolectric.Shadows.shadowOf((android.webkit.WebView) TestSession.first(evaluation, android.webkit.WebView.class));
        waitUntil("the radar", () -> radar.getLastLoadDataWithBaseURL() != null);
        String drawn = radar.getLastLoadDataWithBaseURL().data;
        // The HTML must name the Effect indicator with max 2.0 and hold the value 2.0; on failure
        // the whole HTML is the assertion message.
        assertTrue(drawn, drawn.contains("{ name: 'Effect', max: 2.0") && drawn.contains("value : [2.0]"));
    }

    /** A visit with a contact goes on from the evaluation to the role analysis, whose chosen engagement is stored. */
    @Test
    public void theContactsRoleReachesTheServer() throws Exception {
        // The contact is created before the visit so the visit can list it; the test takes "1" to
        // be that contact's id in this new session.
        session.call("pp.contact.contact_private_add_judge", "{\"name\":\"Han Meimei\"}");
        String visit = session.call("pp.visit.addVisitBase", "{\"visit_date\":" + System.currentTimeMillis() / 1000 + ",\"vist_contacts\":[\"1\"]}").path("id").asText();
        // After evaluate's last click, a visit with a contact starts the analysis screen, which is
        // opened next.
        evaluate();
        VisitAnalysisActivity analysis = session.open(VisitAnalysisActivity.class, TestSession.nextStarted(session.app));
        waitUntil("the contact", () -> TestSession.shows(analysis.getWindow().getDecorView(), "Han Meimei"));
        analysis.findViewById(R.id.editEngagement).performClick();
        // The engagement dialog is laid out before its text is searched, and its positive button
        // then confirms the choice.
        TestSession.clickText(TestSession.layOut(TestSession.dialog()), "Takes part");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        analysis.findViewById(R.id.updateButton).performClick();
        waitUntil("the analysis to close", analysis::isFinishing);
        // contact_info is an array; entry 0 is the visit's only contact.
        JsonNode role = session.call("pp.visit.visitRoleSituation", "{\"visitid\":\"" + visit + "\"}").path("contact_info").get(0);
        assertEquals("Takes part", role.path("engagementname").asText());
    }

    /** A step of one question (the seeded trust step) is its last: its button submits. */
    @Test
    public void aOneQuestionStepOffersTheSubmit() throws Exception {
        session.call("pp.visit.addVisitBase", "{\"visit_date\":" + System.currentTimeMillis() / 1000 + "}");
        View evaluation = evaluation(answerEffect());
        waitUntil("the trust questions", () -> TestSession.shows(evaluation, "Trust unchanged"));
        // The last step's button must show this label.
        assertEquals("提交试卷", ((android.widget.TextView) evaluation.findViewById(R.id.nextButton)).getText().toString());
    }

    /** With no trust questions set up, the effect answer still leads on to the trust step, shown by its title. */
    @Test
    public void anEmptyTrustStepShowsItsTitle() throws Exception {
        // The default session is stopped before a new one with its own seed replaces the field, so
        // @After stops the new one.
        session.stop();
        // The seed holds one user whose password is stored as an md5 hash, so signIn with the
        // plain "secret" matches. It also holds an evaluation config with one effect class of one
        // row (value "2") and an empty trust list.
        session = TestSession.withSeed("{\"user\": [{\"username\": \"13800000000\", \"password\": \"" + TestSession.md5("secret") + "\", \"realname\": \"Tester\"}],"
                + " \"config\": {\"visit_evaluation\": {\"effect\": [{\"classname\": \"Effect\", \"selectValue\": \"\", \"rows\": [{\"itemid\": \"2\","
                + " \"evaluateitem\": \"Partly reached\", \"evaluatevalue\": \"2\"}]}], \"trust\": []}}}");
        session.signIn("13800000000", "secret");
        // Takes the intent the sign-in started, so later nextStarted calls in answerEffect get the
        // screens this test opens.
        TestSession.nextStarted(session.app);
        session.call("pp.visit.addVisitBase", "{\"visit_date\":" + System.currentTimeMillis() / 1000 + "}");
        View evaluation = evaluation(answerEffect());
        // Even with no trust questions, the trust step is reached and shows its title label.
        waitUntil("the trust step", () -> TestSession.shows(evaluation, "信任评估"));
    }

    /** From the visit row's summary button: the summary, then both evaluation answers and the visit time. */
    private VisitCompleteActivity evaluate() throws Exception {
        VisitCompleteActivity complete = answerEffect();
        View evaluation = evaluation(complete);
        // The trust step loads after the effect answer, so its option text is awaited before the
        // click.
        waitUntil("the trust questions", () -> TestSession.shows(evaluation, "Trust unchanged"));
        TestSession.clickText(evaluation, "Trust unchanged");
        // Next on this last step opens the time dialog instead of another step; TestSession.dialog
        // returns that dialog's view.
        evaluation.findViewById(R.id.nextButton).performClick();
        View times = TestSession.dialog();
        // fristSelectTime opens a date picker whose OK accepts the default; sendBackButton then
        // submits the evaluation.
        times.findViewById(R.id.fristSelectTime).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        times.findViewById(R.id.sendBackButton).performClick();
        // Returns the same activity so callers can wait for it to finish or open what it started.
        return complete;
    }

    /** From the visit row's summary button: the summary, then the effect answer, on to the evaluation's next step. */
    private VisitCompleteActivity answerEffect() throws Exception {
        VisitListActivity list = session.open(VisitListActivity.class, session.clickTile("cl"));
        RecyclerView rows = list.findViewById(R.id.dataListView);
        waitUntil("the visit rows", () -> rows.getAdapter().getItemCount() > 0);
        TestSession.row(rows, 0).findViewById(R.id.conclusionButton).performClick();
        VisitCompleteActivity complete = session.open(VisitCompleteActivity.class, TestSession.nextStarted(session.app));
        waitUntil("the summary form", () -> complete.findViewById(R.id.editAgreementContent) != null);
        ((EditText) complete.findViewById(R.id.editAgreementContent)).setText("Agreed on pricing");
        // Saving the summary switches the screen to the evaluation's edit fragment.
        complete.findViewById(R.id.saveButton).performClick();
        View evaluation = evaluation(complete);
        // Waits both for the fragment view to be shown and for the effect option to appear, since
        // the options arrive after the save.
        waitUntil("the evaluation", () -> evaluation.isShown() && TestSession.shows(evaluation, "Partly reached"));
        TestSession.clickText(evaluation, "Partly reached");
        evaluation.findViewById(R.id.nextButton).performClick();
        return complete;
    }

    /**
     * Looks up the edit fragment by tag on every call, so the returned view belongs to the
     * fragment attached now; callers still wait for its content.
     */
    private static View evaluation(VisitCompleteActivity complete) {
        return complete.getSupportFragmentManager().findFragmentByTag("effectEvaluateEditFragment").getView();
    }

    /**
     * Wraps server failures in an AssertionError for use inside waitUntil; a missing agreement
     * field gives "" through path and asText, which keeps the poll going.
     */
    private String summary(String visit) {
        try {
            return session.call("pp.visit.getVisitSummary", "{\"visit_id\":\"" + visit + "\"}").path("agreement").asText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
