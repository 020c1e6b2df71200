package com.dalrerel.cloudcoach.client;

import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.client.activity.ClientStatisticsChartActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The client statistics charts (workbench tile "client_statistics"). */
@RunWith(RobolectricTestRunner.class)
public class ClientStatisticsTest {

    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void levelTabChartsTheClientsByLevel() throws Exception {
        session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\",\"level_name\":\"Key account\"}");
        ClientStatisticsChartActivity stats = session.open(ClientStatisticsChartActivity.class, session.tile("client_statistics"));
        ((TabLayout) stats.findViewById(R.id.tab)).getTabAt(2).view.performClick();
        WebView chart = (WebView) TestSession.first(stats.getSupportFragmentManager().findFragmentByTag("clientLevelFragment")
                .requireView().findViewById(R.id.reportTotalBarChartView), WebView.class);
        waitUntil("the level chart", () -> shadowOf(chart).getLastLoadDataWithBaseURL() != null
                && shadowOf(chart).getLastLoadDataWithBaseURL().data.contains("Key account"));
    }
}
