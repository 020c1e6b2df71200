/*
 * Robolectric tests for a resource request once it is stored. Each test seeds a visit and a
 * request through session.call, then opens the request's detail from the first tab of the resource
 * list or opens the messages screen directly. Server-side checks go through
 * pp.appresource.getnewdetail with id "1", the first request in the fresh session. The private
 * status helper wraps that lookup so it can be used inside waitUntil conditions.
 */
package com.dalrerel.cloudcoach.res;

import static com.dalrerel.cloudcoach.TestSession.clickRow;
import static com.dalrerel.cloudcoach.TestSession.clickText;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.cb.ratingbar.CBRatingBar;
import com.dalrerel.cloudcoach.res.activity.ResCommitScoreActivity;
import com.dalrerel.cloudcoach.res.activity.ResMessageListActivity;
import com.dalrerel.cloudcoach.res.activity.ResourceItemDetailActivity;
import com.dalrerel.cloudcoach.res.activity.ResourceListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Reviewing a resource request, opened from its row in the resource list. */
@RunWith(RobolectricTestRunner.class)
public class ResourceDetailTest {

    /**
     * Fresh per test: logged in before each one and stopped after it.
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

    /** Approve marks the request approved on the server. */
    @Test
    public void anApprovedRequestIsApprovedOnTheServer() throws Exception {
        String visit = session.call("pp.visit.addVisitBase", "{\"visit_date\":" + System.currentTimeMillis() / 1000 + "}").path("id").asText();
        // A request with only a visit and a note starts out awaiting review.
        session.call("pp.appresource.addresource", "{\"visit_id\":\"" + visit + "\",\"note\":\"Need an expert\"}");
        ResourceListActivity list = session.open(ResourceListActivity.class, session.clickTile("resource"));
        RecyclerView rows = list.getSupportFragmentManager().findFragmentByTag("myAppliedResource").getView().findViewById(R.id.listView);
        waitUntil("my requests", () -> rows.getAdapter().getItemCount() > 0);
        clickRow(rows, 0);
        ResourceItemDetailActivity detail = session.open(ResourceItemDetailActivity.class, TestSession.nextStarted(session.app));
        TextView status = detail.findViewById(R.id.reviewStatus);
        // contentEquals compares with the CharSequence on screen, with no toString needed.
        waitUntil("the request's state", () -> "awaiting review".contentEquals(status.getText()));
        // txtButton opens a dialog of actions, and its Approve entry is clicked next.
        detail.findViewById(R.id.txtButton).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Approve");
        // Polls the server until audit_status reads "2", because the approval is sent while the
        // test waits.
        waitUntil("the approval", () -> status().equals("2"));
        // status_str is checked as well as audit_status once the approval has landed.
        assertEquals("approved", session.call("pp.appresource.getnewdetail", "{\"id\":\"1\"}").path("status_str").asText());
    }

    /** An approved request is rated from its detail; the score is stored on the request. */
    @Test
    public void aRatingIsStoredOnTheRequest() throws Exception {
        String visit = session.call("pp.visit.addVisitBase", "{\"visit_date\":" + System.currentTimeMillis() / 1000 + "}").path("id").asText();
        session.call("pp.appresource.addresource", "{\"visit_id\":\"" + visit + "\",\"note\":\"Need an expert\"}");
        // The request is approved on the server before its detail opens, so the action dialog
        // offers Rate.
        session.call("pp.appresource.resourceapprove", "{\"id\":\"1\"}");
        ResourceListActivity list = session.open(ResourceListActivity.class, session.clickTile("resource"));
        RecyclerView rows = list.getSupportFragmentManager().findFragmentByTag("myAppliedResource").getView().findViewById(R.id.listView);
        waitUntil("my requests", () -> rows.getAdapter().getItemCount() > 0);
        clickRow(rows, 0);
        ResourceItemDetailActivity detail = session.open(ResourceItemDetailActivity.class, TestSession.nextStarted(session.app));
        TextView status = detail.findViewById(R.id.reviewStatus);
        waitUntil("the request's state", () -> "approved".contentEquals(status.getText()));
        detail.findViewById(R.id.txtButton).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Rate");
        ResCommitScoreActivity rate = session.open(ResCommitScoreActivity.class, TestSession.nextStarted(session.app));
        ((CBRatingBar) rate.findViewById(R.id.startsView)).setStarProgress(8f);
        ((EditText) rate.findViewById(R.id.evaluateEditView)).setText("Solved it");
        // Sends the score and the note; the screen finishes once they are sent.
        rate.findViewById(R.id.rightButton).performClick();
        waitUntil("the rating to be sent", rate::isFinishing);
        // A star progress of 8 is stored as a score of 4.0, half the progress value.
        assertEquals(4.0, session.call("pp.appresource.getnewdetail", "{\"id\":\"1\"}").path("score").asDouble(), 0.0);
        assertEquals("Solved it", session.call("pp.appresource.getnewdetail", "{\"id\":\"1\"}").path("assess_note").asText());
    }

    /** The resource messages list each request (a screen nothing in the app starts: opened with the Intent its code builds). */
    @Test
    public void aRequestShowsInTheResourceMessages() throws Exception {
        String visit = session.call("pp.visit.addVisitBase", "{\"visit_date\":" + System.currentTimeMillis() / 1000 + "}").path("id").asText();
        session.call("pp.appresource.addresource", "{\"visit_id\":\"" + visit + "\",\"note\":\"Need an expert\"}");
        // Started with a plain explicit Intent that carries no extras.
        ResMessageListActivity messages = session.open(ResMessageListActivity.class, new Intent(session.app, ResMessageListActivity.class));
        RecyclerView rows = messages.findViewById(R.id.listView);
        waitUntil("the messages", () -> rows.getAdapter().getItemCount() > 0);
        // The row's text joins the applicant's name, Tester, with the request's note.
        waitUntil("the request's text", () -> TestSession.shows(TestSession.row(rows, 0), "Tester applied for a resource: Need an expert"));
    }

    /**
     * session.call throws checked exceptions, so they are rethrown as AssertionError to let this
     * helper be called inside a lambda condition.
     */
    private String status() {
        try {
            return session.call("pp.appresource.getnewdetail", "{\"id\":\"1\"}").path("audit_status").asText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
