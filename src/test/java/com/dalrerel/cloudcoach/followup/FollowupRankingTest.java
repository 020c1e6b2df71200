/*
 * A Robolectric test of the follow-up ranking. It adds one follow-up as the logged-in user and
 * opens the statistics screen from its workbench tile. It then clicks the fifth card, at index 4,
 * and checks that the ranking's first row names that user with a count of 1.
 */
package com.dalrerel.cloudcoach.followup;

import static com.dalrerel.cloudcoach.TestSession.waitUntil;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.followup.activity.FollowupRiskActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectCountHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The follow-up ranking, from the statistics tile's "Follow-up ranking" card. */
@RunWith(RobolectricTestRunner.class)
public class FollowupRankingTest {

    /**
     * Created before and stopped after each test.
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

    /** This week's one follow-up puts its writer in the ranking with a count of 1. */
    @Test
    public void theWriterIsRankedByThisWeeksFollowups() throws Exception {
        // A follow-up with no client, only an encoded note and classification "1", written by the
        // logged-in user this week.
        session.call("pp.followup.fo_add", "{\"encode_note\":\"Q2FsbGVk\",\"classification\":[\"1\"]}");
        ProjectCountHomeActivity home = session.open(ProjectCountHomeActivity.class, session.clickTile("statistics_analyze"));
        RecyclerView cards = home.findViewById(R.id.listView);
        // The wait requires more than four cards so that index 4 exists before it is clicked.
        waitUntil("the cards", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 4);
        // The card at index 4 is the one the class comment calls "Follow-up ranking"; the test
        // finds it by position, not by text.
        TestSession.clickRow(cards, 4);
        FollowupRiskActivity ranking = session.open(FollowupRiskActivity.class, TestSession.nextStarted(session.app));
        RecyclerView rows = ranking.findViewById(R.id.contentView);
        waitUntil("the ranking", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // The top row must show the logged-in user's name and the count "1".
        waitUntil("the writer's count", () -> TestSession.shows(TestSession.row(rows, 0), "Tester")
                && TestSession.shows(TestSession.row(rows, 0), "1"));
    }
}
