package com.dalrerel.cloudcoach.visit;

import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.visit.activity.VisitCompleteActivity;
import com.dalrerel.cloudcoach.visit.activity.VisitListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Completing a visit: the summary, from the row's summary button in the visit list. */
@RunWith(RobolectricTestRunner.class)
public class VisitCompleteTest {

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
        String visit = session.call("pp.visit.addVisitBase", "{\"visit_date\":" + System.currentTimeMillis() / 1000 + "}").path("id").asText();
        VisitListActivity list = session.open(VisitListActivity.class, session.clickTile("cl"));
        RecyclerView rows = list.findViewById(R.id.dataListView);
        waitUntil("the visit rows", () -> rows.getAdapter().getItemCount() > 0);
        TestSession.row(rows, 0).findViewById(R.id.conclusionButton).performClick();
        VisitCompleteActivity complete = session.open(VisitCompleteActivity.class, TestSession.nextStarted(session.app));
        waitUntil("the summary form", () -> complete.findViewById(R.id.editAgreementContent) != null);
        ((EditText) complete.findViewById(R.id.editAgreementContent)).setText("Agreed on pricing");
        ((EditText) complete.findViewById(R.id.editNextPlan)).setText("Send the offer");
        complete.findViewById(R.id.saveButton).performClick();
        waitUntil("the summary to be saved", () -> summary(visit).equals("Agreed on pricing"));
        assertEquals("Send the offer", session.call("pp.visit.getVisitSummary", "{\"visit_id\":\"" + visit + "\"}").path("nextplan").asText());
    }

    private String summary(String visit) {
        try {
            return session.call("pp.visit.getVisitSummary", "{\"visit_id\":\"" + visit + "\"}").path("agreement").asText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
