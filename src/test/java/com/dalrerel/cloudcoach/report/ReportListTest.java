/*
 * Robolectric tests that drive the report screens with a logged-in TestSession. Each test seeds
 * contracts and payments through session.call, goes from the workbench tile into the catalogue,
 * and then checks either the table fragment's map list or the HTML that a chart WebView was given.
 * The entry helper is the shared path into a report: it waits for the catalogue row with the given
 * title, taps it, and returns the Intent that tap started, which the caller then opens. Table
 * checks read sums at fixed list indexes, and chart checks read the last data each WebView shadow
 * recorded.
 */
package com.dalrerel.cloudcoach.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.report.activity.ReportChartListActivity;
import com.dalrerel.cloudcoach.report.activity.ReportDetailListActivity;
import com.dalrerel.cloudcoach.report.activity.ReportFilterActivity;
import com.dalrerel.cloudcoach.report.activity.ReportListActivity;
import com.dalrerel.cloudcoach.report.fragment.ReportDetailFragment;
import com.dalrerel.cloudcoach.report.model.ReportListModel;
import com.dalrerel.cloudcoach.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The report catalogue (workbench tile "report"): the reports the server lets the user open, each opening its table. */
@RunWith(RobolectricTestRunner.class)
public class ReportListTest {

    /**
     * Created before every test and stopped after it, so records seeded in one test do not carry
     * into the next.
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

    /** Taps the catalogue's entry with this title (workbench tile "report") and gives the screen it starts. */
    private Intent entry(String title) throws Exception {
        Intent next = session.clickTile("report");
        // The tile must lead to the catalogue, since the next line opens the Intent as
        // ReportListActivity.
        assertEquals(ReportListActivity.class.getName(), next.getComponent().getClassName());
        ReportListActivity list = session.open(ReportListActivity.class, next);
        // One-element array, because the lambda can only capture effectively final locals and
        // still has to hand back the row it found.
        View[] entry = new View[1];
        // Polls until the catalogue list has a row whose ReportListModel title equals the
        // argument; the assignment inside the condition keeps that row for the click below.
        TestSession.waitUntil("the catalogue", () -> (entry[0] = TestSession.row(list.getWindow().getDecorView(), R.id.fristList,
                item -> title.equals(((ReportListModel) item).getTitle()))) != null);
        entry[0].performClick();
        // The Intent the tap started, not yet opened, so each caller picks the activity class to
        // open it as.
        return TestSession.nextStarted(session.app);
    }

    /** The department income report's table: each department's contract amounts and payments received, from the stored records. */
    @Test
    public void theDepartmentIncomeReportSumsContractsAndPayments() throws Exception {
        // Alpha and Beta carry no dep_id, while Gamma is given dep_id 2, and the payment of 5
        // carries none; the row at index 2 expects 30 + 10 + 7 = 47, so it includes Gamma's 7 as
        // well.
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Alpha\",\"contractamount\":\"30\"}]}");
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Beta\",\"contractamount\":\"10\"}]}");
        session.call("PP.AppInvoicePayment.addPayment", "{\"paymentdata\":[{\"payment_num\":\"HK-7\",\"paymentmoney\":\"5\"}]}");
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Gamma\",\"contractamount\":\"7\",\"dep_id\":\"2\"}]}");
        ReportDetailListActivity report = session.open(ReportDetailListActivity.class, entry("部门总表"));
        // The fragment is looked up by this exact tag string; a differently spelled tag returns
        // null and the next line fails.
        ReportDetailFragment table = (ReportDetailFragment) report.getSupportFragmentManager().findFragmentByTag("reportDetaiFragment");
        // Three entries before any drill-down; index 2 holds the department row checked here, and
        // entries 0 and 1 are not asserted.
        TestSession.waitUntil("the report's rows", () -> table.getMapList().size() == 3);
        java.util.Map<?, ?> row = (java.util.Map<?, ?>) table.getMapList().get(2);
        assertEquals("47", row.get("contractamount"));
        assertEquals("5", row.get("paymentmoney"));

        // a tap on the top department's row opens the department under it, with its own sums
        View grid = table.requireView().findViewById(R.id.smartTable);
        // Both specs are 0, which is UNSPECIFIED, so the table measures to its natural height; the
        // layout then gives it real bounds for the touch to hit.
        grid.measure(0, 0);  // the table's own size: its rows' height
        grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
        // 2.5 / 3 of the height is the middle of the third of three equal bands, matching list
        // index 2 when rows are of equal height; for example, a table 300 pixels high is tapped at
        // y 250.
        float y = grid.getHeight() * 2.5f / 3;
        // Down and up share the down time t, and up comes 50 ms later at the same point (x 5),
        // forming a single tap.
        long t = android.os.SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, y, 0));
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, y, 0));
        // The drill-down appends the child department as a fourth entry rather than replacing the
        // list.
        TestSession.waitUntil("the department under it", () -> table.getMapList().size() == 4);
        row = (java.util.Map<?, ?>) table.getMapList().get(3);
        // Gamma's 7 is the only contract seeded with dep_id 2, so the child row sums just that.
        assertEquals("Sales", row.get("name"));
        assertEquals("7", row.get("contractamount"));
    }

    /** The report's filter (its funnel icon) narrows the table to the department picked there. */
    @Test
    public void theReportFilterNarrowsTheTableToAPickedDepartment() throws Exception {
        // 30 with no dep_id and 10 under dep_id 2, so the unfiltered table shows 40 at index 2.
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Alpha\",\"contractamount\":\"30\"}]}");
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Beta\",\"contractamount\":\"10\",\"dep_id\":\"2\"}]}");
        ReportDetailListActivity report = session.open(ReportDetailListActivity.class, entry("部门总表"));
        ReportDetailFragment table = (ReportDetailFragment) report.getSupportFragmentManager().findFragmentByTag("reportDetaiFragment");
        // Waits for both the row count and the 40 total, so the filter is applied after the
        // unfiltered load and a later 10 cannot be mistaken for the first result.
        TestSession.waitUntil("the company's contracts", () -> table.getMapList().size() == 3 && "40".equals(((java.util.Map<?, ?>) table.getMapList().get(2)).get("contractamount")));
        report.findViewById(R.id.filterImageView).performClick();
        // The lambda receives the ReportFilterActivity handed over by session.pick and works its
        // form.
        session.pick(report, ReportFilterActivity.class, filter -> {
            try {
                // The lambda cannot throw the checked InterruptedException, so it is rethrown as
                // AssertionError, which fails the test.
                TestSession.waitUntil("the filter's fields", () -> ((RecyclerView) filter.findViewById(R.id.filterListView)).getAdapter().getItemCount() == 1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The filter offers one field; tapping it opens a dialog, and the "Sales" text in that
            // dialog is picked.
            TestSession.clickRow(filter.findViewById(R.id.filterListView), 0);
            TestSession.clickText(TestSession.layOut(TestSession.dialog()), "Sales");
            filter.findViewById(R.id.okButton).performClick();
        });
        // Only Beta's 10 lies under the picked department, so index 2 dropping from 40 to 10 shows
        // the filter reached the table.
        TestSession.waitUntil("the Sales contract alone", () -> "10".equals(((java.util.Map<?, ?>) table.getMapList().get(2)).get("contractamount")));
    }

    /** The income flash report (the catalogue's chart link) charts the year's contract amounts and payments per department (bars, pie) and in total. */
    @Test
    public void theIncomeFlashReportChartsTheYearsIncome() throws Exception {
        // The flash report formats amounts with two decimals, so 30 and 5 are expected as 30.00
        // and 5.00 in the chart data.
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Alpha\",\"contractamount\":\"30\"}]}");
        session.call("PP.AppInvoicePayment.addPayment", "{\"paymentdata\":[{\"payment_num\":\"HK-7\",\"paymentmoney\":\"5\"}]}");
        ReportListActivity list = session.open(ReportListActivity.class, session.clickTile("report"));
        // The catalogue's right-hand view leads to the chart screen instead of to a catalogue row.
        list.findViewById(R.id.rightReportView).performClick();
        ReportChartListActivity charts = session.open(ReportChartListActivity.class, TestSession.nextStarted(session.app));
        // Each chart container holds a WebView, and the chart is drawn by loading data into it, so
        // the assertions read the data string the shadow recorded last.
        android.webkit.WebView bar = (android.webkit.WebView) TestSession.first(charts.findViewById(R.id.reportBarChartView), android.webkit.WebView.class);
        TestSession.waitUntil("the bar chart", () -> org.robolectric.Shadows.shadowOf(bar).getLastLoadDataWithBaseURL() != null);
        String drawn = org.robolectric.Shadows.shadowOf(bar).getLastLoadDataWithBaseURL().data;
        // The drawn HTML is the failure message, so a mismatch shows what was actually loaded.
        assertTrue(drawn, drawn.contains("data:[30.00], name:'合同金额'") && drawn.contains("data:[5.00], name:'回款金额'"));
        android.webkit.WebView pie = (android.webkit.WebView) TestSession.first(charts.findViewById(R.id.reportPieChartView), android.webkit.WebView.class);
        android.webkit.WebView total = (android.webkit.WebView) TestSession.first(charts.findViewById(R.id.reportTotalBarChartView), android.webkit.WebView.class);
        // Pie and total charts load separately, so both are waited for before either is read.
        TestSession.waitUntil("the pie and total charts", () -> org.robolectric.Shadows.shadowOf(pie).getLastLoadDataWithBaseURL() != null
                && org.robolectric.Shadows.shadowOf(total).getLastLoadDataWithBaseURL() != null);
        drawn = org.robolectric.Shadows.shadowOf(pie).getLastLoadDataWithBaseURL().data;
        // The single contract's 30 appears as the Head Office slice.
        assertTrue(drawn, drawn.contains("{value:30.00, name:'Head Office'}"));
        drawn = org.robolectric.Shadows.shadowOf(total).getLastLoadDataWithBaseURL().data;
        // The total chart stacks the contract series under 'Add' and carries a total label.
        assertTrue(drawn, drawn.contains("stack:'Add',data:[30.00], name:'合同金额'") && drawn.contains("'合计'"));
    }

    /** The flash report's time button ("本年") offers get_statement_filter's periods; "本月" leaves out last month's contract. */
    @Test
    public void theFlashReportsMonthLeavesOutEarlierContracts() throws Exception {
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Alpha\",\"contractamount\":\"30\"}]}");
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Beta\",\"contractamount\":\"10\"}]}");
        // First day of the current month minus one day gives the last day of the previous month,
        // set to 10:00.
        String lastMonth = java.time.LocalDate.now().withDayOfMonth(1).minusDays(1) + " 10:00:00";
        // Moves contract id 2, Beta, into last month, so only Alpha's 30 stays in the current
        // month.
        session.call("PP.AppContract.update", "{\"contractid\":\"2\",\"contractdata\":[{\"addtime\":\"" + lastMonth + "\"}]}");
        ReportListActivity list = session.open(ReportListActivity.class, session.clickTile("report"));
        list.findViewById(R.id.rightReportView).performClick();
        ReportChartListActivity charts = session.open(ReportChartListActivity.class, TestSession.nextStarted(session.app));
        android.webkit.WebView total = (android.webkit.WebView) TestSession.first(charts.findViewById(R.id.reportTotalBarChartView), android.webkit.WebView.class);
        // The year view is waited for first, so the period change comes after the first draw
        // instead of racing it.
        TestSession.waitUntil("the year's total", () -> org.robolectric.Shadows.shadowOf(total).getLastLoadDataWithBaseURL() != null);
        TestSession.choose(charts.findViewById(R.id.rightButton), "本月");
        // After the choice, the total chart's contract series holds only Alpha's 30, because
        // Beta's 10 now lies outside the chosen period.
        TestSession.waitUntil("the month's total", () -> org.robolectric.Shadows.shadowOf(total).getLastLoadDataWithBaseURL().data.contains("stack:'Add',data:[30.00], name:'合同金额'"));
        // The time button shows the period that was chosen.
        assertEquals("本月", ((android.widget.TextView) charts.findViewById(R.id.rightButton)).getText().toString());
    }

    /** The report's chart tab draws the contract amounts signed month by month. */
    @Test
    public void theReportsChartTabDrawsTheMonthsContracts() throws Exception {
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Alpha\",\"contractamount\":\"30\"}]}");
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Beta\",\"contractamount\":\"10\"}]}");
        ReportDetailListActivity report = session.open(ReportDetailListActivity.class, entry("部门总表"));
        ((com.google.android.material.tabs.TabLayout) report.findViewById(R.id.tab)).getTabAt(1).select();
        // The chart tab's WebView sits inside stackChartView.
        android.webkit.WebView bar = (android.webkit.WebView) TestSession.first(report.findViewById(R.id.stackChartView), android.webkit.WebView.class);
        TestSession.waitUntil("the bar chart", () -> org.robolectric.Shadows.shadowOf(bar).getLastLoadDataWithBaseURL() != null);
        String drawn = org.robolectric.Shadows.shadowOf(bar).getLastLoadDataWithBaseURL().data;
        // 30 + 10 = 40, both added in the current month, so the chart has that total under the
        // year-month label, which is the first seven characters of the ISO date; this chart writes
        // the amount without decimals.
        assertTrue(drawn, drawn.contains("data:[40], name:'合同金额'") && drawn.contains("'" + java.time.LocalDate.now().toString().substring(0, 7) + "'"));
    }

    /** The chart tab's field selector (get_chart_filter's choices) redraws the chart with the payments received. */
    @Test
    public void theChartsFieldChoiceRedrawsItWithThePayments() throws Exception {
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Alpha\",\"contractamount\":\"30\"}]}");
        session.call("PP.AppInvoicePayment.addPayment", "{\"paymentdata\":[{\"payment_num\":\"HK-1\",\"paymentmoney\":\"12\"}]}");
        ReportDetailListActivity report = session.open(ReportDetailListActivity.class, entry("部门总表"));
        ((com.google.android.material.tabs.TabLayout) report.findViewById(R.id.tab)).getTabAt(1).select();
        android.webkit.WebView bar = (android.webkit.WebView) TestSession.first(report.findViewById(R.id.stackChartView), android.webkit.WebView.class);
        // The field selector's text names the series currently charted.
        android.widget.TextView field = report.findViewById(R.id.rightTextView);
        // Waits for the default field to appear, so the choices have loaded before the selector is
        // tapped.
        TestSession.waitUntil("the chart's fields", () -> "签约金额".equals(field.getText().toString()));
        field.performClick();
        TestSession.clickInDialog("回款金额");
        // The choice in the dialog takes effect only after this confirm view is tapped.
        report.findViewById(R.id.clickText).performClick();
        // 12 is the seeded payment, so seeing it under the payments series name shows the chart
        // was redrawn.
        TestSession.waitUntil("the payments' chart", () -> org.robolectric.Shadows.shadowOf(bar).getLastLoadDataWithBaseURL() != null
                && org.robolectric.Shadows.shadowOf(bar).getLastLoadDataWithBaseURL().data.contains("data:[12], name:'回款金额'"));
    }

    /**
     * The department summary entry opens ReportDetailListActivity, with income_express_dep as the
     * Constants.MODULE extra.
     */
    @Test
    public void theCatalogueOpensTheChosenReport() throws Exception {
        Intent report = entry("部门总表");
        assertEquals(ReportDetailListActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("income_express_dep", report.getStringExtra(Constants.MODULE));
    }
}
