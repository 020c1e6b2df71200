package com.dalrerel.cloudcoach.visit;

import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.visit.activity.VisitStatisticsChartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The visit statistics charts (workbench tile "visit_statistics"). */
@RunWith(RobolectricTestRunner.class)
public class VisitStatisticsTest {

    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        session.stop();
    }

    /** Both charts draw the colleague's one planned visit. */
    @Test
    public void bothChartsCountMyVisit() throws Exception {
        session.call("pp.visit.addVisitBase", "{\"visit_date\":" + System.currentTimeMillis() / 1000 + ",\"actiontype\":\"243\"}");
        VisitStatisticsChartActivity charts = session.open(VisitStatisticsChartActivity.class, session.clickTile("visit_statistics"));
        for (int id : new int[]{R.id.barChartView, R.id.barAndLineChartView}) {
            ShadowWebView web = shadowOf((WebView) ((LinearLayout) charts.findViewById(id)).getChildAt(0));
            waitUntil("a chart of my visit", () -> web.getLastLoadDataWithBaseURL() != null
                    && web.getLastLoadDataWithBaseURL().data.contains("'Tester'")
                    && web.getLastLoadDataWithBaseURL().data.contains("data:[1.0]"));
        }
    }
}
