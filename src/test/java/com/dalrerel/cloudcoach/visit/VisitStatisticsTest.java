/*
 * Robolectric tests for the visit statistics screens: the activity table under the statistics
 * tile, and the two charts under the visit statistics tile. Each test logs in a fresh TestSession
 * and stops it afterwards. The two counting tests seed one visit dated now, then read the
 * resulting count from an adapter row or from the HTML loaded into a chart WebView. The filter
 * test instead reads the Map that the filter screen puts in its result intent.
 */
package com.dalrerel.cloudcoach.visit;

import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.project.activity.ProjectCountHomeActivity;
import com.dalrerel.cloudcoach.utils.Constants;
import com.dalrerel.cloudcoach.visit.activity.VisitActivityListActivity;
import com.dalrerel.cloudcoach.visit.activity.VisitStatisticsChartActivity;
import com.dalrerel.cloudcoach.visit.activity.VisitStatisticsChartFilterActivity;
import com.dalrerel.cloudcoach.visit.adapter.VisitActivityListAdapter;
import com.dalrerel.cloudcoach.visit.model.VisitActivityListDataEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The visit statistics charts (workbench tile "visit_statistics"). */
@RunWith(RobolectricTestRunner.class)
public class VisitStatisticsTest {

    /**
     * Replaced before each test, so every test starts with only the data it adds itself.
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

    /** The activity table (statistics tile, "Visit activity" card) counts the colleague's visit this month. */
    @Test
    public void theActivityTableCountsMyVisit() throws Exception {
        // Dated now in seconds, so the visit counts toward the current month. The action type
        // value is reused unchanged in the chart test.
        session.call("pp.visit.addVisitBase", "{\"visit_date\":" + System.currentTimeMillis() / 1000 + ",\"actiontype\":\"243\"}");
        ProjectCountHomeActivity home = session.open(ProjectCountHomeActivity.class, session.clickTile("statistics_analyze"));
        RecyclerView cards = home.findViewById(R.id.listView);
        waitUntil("the cards", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0);
        // The first card is the one that opens the visit activity table.
        TestSession.clickRow(cards, 0);
        VisitActivityListActivity table = session.open(VisitActivityListActivity.class, TestSession.nextStarted(session.app));
        RecyclerView rows = table.findViewById(R.id.listView);
        waitUntil("the colleagues", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // The first row is expected to be the logged-in test user's, and it carries that user's
        // visit count as a string.
        VisitActivityListDataEntity.DataDTO.ListEntity me = ((VisitActivityListAdapter) rows.getAdapter()).getDataList().get(0);
        assertEquals("Tester", me.getReal_name());
        assertEquals("1", me.getFollow_visit_count());
    }

    /** Both charts draw the colleague's one planned visit. */
    @Test
    public void bothChartsCountMyVisit() throws Exception {
        session.call("pp.visit.addVisitBase", "{\"visit_date\":" + System.currentTimeMillis() / 1000 + ",\"actiontype\":\"243\"}");
        VisitStatisticsChartActivity charts = session.open(VisitStatisticsChartActivity.class, session.clickTile("visit_statistics"));
        // Both chart containers are checked the same way: each is a LinearLayout whose first child
        // is the chart's WebView.
        for (int id : new int[]{R.id.barChartView, R.id.barAndLineChartView}) {
            ShadowWebView web = shadowOf((WebView) ((LinearLayout) charts.findViewById(id)).getChildAt(0));
            // The chart is drawn from HTML passed to loadDataWithBaseURL. The check waits until
            // that HTML names the user and contains the single count, formatted as the number 1.0.
            waitUntil("a chart of my visit", () -> web.getLastLoadDataWithBaseURL() != null
                    && web.getLastLoadDataWithBaseURL().data.contains("'Tester'")
                    && web.getLastLoadDataWithBaseURL().data.contains("data:[1.0]"));
        }
    }

    /** Dates picked after the month period replace the period: the filter sent back carries no period type. */
    @Test
    public void aPickedDateReplacesThePeriod() throws Exception {
        VisitStatisticsChartActivity charts = session.open(VisitStatisticsChartActivity.class, session.clickTile("visit_statistics"));
        charts.findViewById(R.id.filterImageView).performClick();
        // session.pick returns the filter activity, so its result intent can be read after
        // okButton closes it.
        VisitStatisticsChartFilterActivity filter = session.pick(charts, VisitStatisticsChartFilterActivity.class, f -> {
            // The month period is chosen first; the start and end dates confirmed afterwards
            // should then override it.
            TestSession.choose(f.findViewById(R.id.yearAndMonthTextView), "月");
            f.findViewById(R.id.startTextView).performClick();
            TestSession.clickInDialog("确定");
            f.findViewById(R.id.endTextView).performClick();
            TestSession.clickInDialog("确定");
            f.findViewById(R.id.okButton).performClick();
        });
        // The filter is returned as a serializable Map under FILTER_DATA_KEY. An empty time_type
        // shows that the period was dropped.
        java.util.Map<?, ?> sent = (java.util.Map<?, ?>) shadowOf(filter).getResultIntent().getSerializableExtra(Constants.FILTER_DATA_KEY);
        assertEquals("", sent.get("time_type"));
    }
}
