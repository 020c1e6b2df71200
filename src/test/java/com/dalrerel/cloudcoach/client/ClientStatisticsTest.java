/*
 * Robolectric tests of the client statistics chart screen. Each test seeds clients with
 * session.call and opens the screen from the workbench tile. It then switches to the third tab and
 * reads the HTML last loaded into the level fragment's WebView chart. The second test also goes
 * through the filter screen and the member picker, with one session.pick callback nested inside
 * another, and then waits for the chart to reload with only the picked colleague's level. logIn
 * creates a new TestSession before each test and stop ends it afterwards.
 */
package com.dalrerel.cloudcoach.client;

import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.client.activity.ClientStatisticsChartActivity;
import com.dalrerel.cloudcoach.client.activity.ClientStatisticsChartFilterActivity;
import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity;
import com.dalrerel.cloudcoach.comm.adapter.DataListAdapter;
import com.dalrerel.cloudcoach.comm.model.OrgEntity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The client statistics charts (workbench tile "client_statistics"). */
@RunWith(RobolectricTestRunner.class)
public class ClientStatisticsTest {

    /**
     * Replaced before each test by logIn and stopped by stop after it.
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

    @Test
    public void levelTabChartsTheClientsByLevel() throws Exception {
        // Seeds one client at the level "Key account", the text the chart's HTML is then expected
        // to contain.
        session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\",\"level_name\":\"Key account\"}");
        // The screen is started with the intent that session.tile gives for the
        // "client_statistics" tile.
        ClientStatisticsChartActivity stats = session.open(ClientStatisticsChartActivity.class, session.tile("client_statistics"));
        ((TabLayout) stats.findViewById(R.id.tab)).getTabAt(2).view.performClick();
        // The chart is the first WebView under the level fragment's reportTotalBarChartView. The
        // fragment is looked up by its tag only after the third tab has been clicked.
        WebView chart = (WebView) TestSession.first(stats.getSupportFragmentManager().findFragmentByTag("clientLevelFragment")
                .requireView().findViewById(R.id.reportTotalBarChartView), WebView.class);
        // The shadow's last loadDataWithBaseURL call is null until the chart has loaded once, so
        // it is checked for null before its data is read.
        waitUntil("the level chart", () -> shadowOf(chart).getLastLoadDataWithBaseURL() != null
                && shadowOf(chart).getLastLoadDataWithBaseURL().data.contains("Key account"));
    }

    /** The charts' filter → a colleague picked in the member picker: the charts count only that colleague's clients. */
    @Test
    public void theFilterNarrowsTheChartsToAPickedColleague() throws Exception {
        // addUser returns the new user as JSON, and its id becomes the userid of the second
        // client.
        String wang = session.server.addUser("13900000000", "0", "Wang").get("id").asText();
        session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\",\"level_name\":\"Key account\"}");
        // Only this client is given a userid, Wang's, and a level, Gold, that the other client
        // lacks.
        session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Harbour Ltd\",\"level_name\":\"Gold\",\"userid\":\"" + wang + "\"}");
        ClientStatisticsChartActivity stats = session.open(ClientStatisticsChartActivity.class, session.tile("client_statistics"));
        ((TabLayout) stats.findViewById(R.id.tab)).getTabAt(2).view.performClick();
        WebView chart = (WebView) TestSession.first(stats.getSupportFragmentManager().findFragmentByTag("clientLevelFragment")
                .requireView().findViewById(R.id.reportTotalBarChartView), WebView.class);
        // Waiting for the unfiltered chart first means the final wait can only pass on a reload
        // after the filter.
        waitUntil("both levels", () -> shadowOf(chart).getLastLoadDataWithBaseURL() != null
                && shadowOf(chart).getLastLoadDataWithBaseURL().data.contains("Key account"));
        // The filter icon starts ClientStatisticsChartFilterActivity, which the following pick
        // drives.
        stats.findViewById(R.id.filterImageView).performClick();
        // The member picker's pick is nested in the filter's callback because the picker is
        // started from the filter screen.
        session.pick(stats, ClientStatisticsChartFilterActivity.class, filter -> {
            // Row 0 of the filter list is clicked before the nested pick expects
            // SelectMemberActivity to start.
            TestSession.row((RecyclerView) filter.findViewById(R.id.itemListView), 0).performClick();
            try {
                session.pick(filter, SelectMemberActivity.class, picker -> {
                    View company = picker.getSupportFragmentManager().findFragmentByTag("selectCompanyMemberFragment").requireView();
                    RecyclerView members = company.findViewById(R.id.contactList);
                    // A one-element array lets the lambda record Wang's row index; -1 means he has
                    // not been found yet.
                    int[] at = {-1};
                    try {
                        waitUntil("Wang's row", () -> {
                            // The adapter's data list can be null before the members arrive, and
                            // the loop condition checks this on each try.
                            java.util.List<?> rows = ((DataListAdapter<?>) members.getAdapter()).getDataList();
                            for (int i = 0; rows != null && i < rows.size(); i++)
                                if ("Wang".equals(((OrgEntity.MemberListEntity) rows.get(i)).getRealname())) at[0] = i;
                            return at[0] >= 0;
                        });
                    } catch (InterruptedException e) {
                        // The callback cannot throw the checked InterruptedException, so it is
                        // rethrown as an AssertionError to fail the test.
                        throw new AssertionError(e);
                    }
                    TestSession.row(members, at[0]).performClick();
                    // The company fragment's OK hands the picked member back to the filter screen.
                    company.findViewById(R.id.okButton).performClick();
                });
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The filter screen's own OK then applies the condition to the charts.
            filter.findViewById(R.id.okButton).performClick();
        });
        // Gold present and Key account absent shows that the chart now counts only Wang's client.
        waitUntil("only Wang's clients", () -> shadowOf(chart).getLastLoadDataWithBaseURL().data.contains("Gold")
                && !shadowOf(chart).getLastLoadDataWithBaseURL().data.contains("Key account"));
    }
}
