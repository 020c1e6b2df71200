/*
 * Drives the performance charts screen under Robolectric against a test session whose server holds
 * two contracts, worth 30 and 10, so the unfiltered current figure is 40.0. Each test reaches the
 * screen through the workbench tile and polls the content text until the figures, which load
 * asynchronously, appear. Two tests then change the filter in PerformanceFilterActivity and poll
 * again. One session is created before each test, shared by the test's server calls and screens,
 * and stopped after it.
 */
package com.dalrerel.cloudcoach.performance;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.performance.activity.PerformanceListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Performance charts (workbench tile "performance"), computed from the stored contracts. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceTest {

    /**
     * Set by logIn before every test and stopped by stop after it.
     */
    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
        // Alpha (30) and Beta (10) give the 40.0 that every test first expects; Beta, the second
        // contract added, is the one the month test moves by its contractid 2.
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Alpha\",\"contractamount\":\"30\"}]}");
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Beta\",\"contractamount\":\"10\"}]}");
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void theChartsShowTheSalesOfTheStoredContracts() throws Exception {
        // The tile click only returns the intent it started, so the test checks its target and
        // then opens the activity itself.
        Intent next = session.clickTile("performance");
        assertEquals(PerformanceListActivity.class.getName(), next.getComponent().getClassName());
        PerformanceListActivity charts = session.open(PerformanceListActivity.class, next);
        TextView sales = charts.findViewById(R.id.contentText);
        // The figures come from a server call, so the test polls the text rather than reading it
        // at once.
        TestSession.waitUntil("the figures", () -> sales.getText().toString().startsWith("目标：100.0    现状：40.0"));
        assertEquals("40.0万 | 50.0万", ((TextView) charts.findViewById(R.id.rjdcText)).getText().toString());
        assertEquals("20.0万 | 0.0万", ((TextView) charts.findViewById(R.id.mddcText)).getText().toString());
    }

    /** The sales target is the sum of the months' targets set for the department (the company: every department). */
    @Test
    public void theSalesTargetIsTheSumOfTheMonthsSet() throws Exception {
        // The signed-in user's own department id, so the targets below are set for the department
        // that the screen shows.
        String dep = session.call("pp.user.loginer_message", "{}").path("dep_id").asText();
        java.time.LocalDate now = java.time.LocalDate.now();
        // Targets of 70 this month, 5 last month and 900 next month; the expected 75.0 is 70 + 5,
        // so next month's 900 must stay out of the sum.
        session.call("pp.index.target_dep_save", "{\"dep_id\":\"" + dep + "\",\"" + month(now) + "_planamount\":\"70\",\""
                + month(now.minusMonths(1)) + "_planamount\":\"5\",\"" + month(now.plusMonths(1)) + "_planamount\":\"900\"}");
        PerformanceListActivity charts = session.open(PerformanceListActivity.class, session.clickTile("performance"));
        TextView sales = charts.findViewById(R.id.contentText);
        TestSession.waitUntil("the figures", () -> sales.getText().toString().startsWith("目标：75.0    现状：40.0"));
    }

    /** The filter's department picker narrows the figures to the contracts of the department picked. */
    @Test
    public void theFilterNarrowsTheFiguresToAPickedDepartment() throws Exception {
        // Gamma is stored under dep_id 2, which raises the company-wide figure to 30 + 10 + 5 =
        // 45.0.
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Gamma\",\"contractamount\":\"5\",\"dep_id\":\"2\"}]}");
        PerformanceListActivity charts = session.open(PerformanceListActivity.class, session.clickTile("performance"));
        TextView sales = charts.findViewById(R.id.contentText);
        TestSession.waitUntil("the figures", () -> sales.getText().toString().contains("现状：45.0"));
        charts.findViewById(R.id.filterImageView).performClick();
        session.pick(charts, com.dalrerel.cloudcoach.performance.activity.PerformanceFilterActivity.class, filter -> {
            filter.findViewById(R.id.peopleTextView).performClick();
            // A one-element array lets the polling lambda hand the found row out, since a captured
            // local must stay effectively final.
            android.view.View[] row = new android.view.View[1];
            try {
                // Polls until the department popup exists and holds a row whose entity is named
                // Sales, storing that row as a side effect of the condition.
                TestSession.waitUntil("the departments", () -> org.robolectric.Shadows.shadowOf(session.app).getLatestPopupWindow() != null && (row[0] = TestSession.row(TestSession.popup(), R.id.departmentList,
                        item -> "Sales".equals(((com.dalrerel.cloudcoach.comm.model.OrgEntity.DepListEntity) item).getName()))) != null);
            } catch (InterruptedException e) {
                // Rethrown unchecked so that the callback body needs no checked throws clause.
                throw new AssertionError(e);
            }
            row[0].findViewById(R.id.checkedImg).performClick();
            TestSession.popup().findViewById(R.id.okButton).performClick();
            filter.findViewById(R.id.okButton).performClick();
        });
        // Only Gamma's 5 remains once Sales is picked, so the test takes Sales to be department 2.
        TestSession.waitUntil("the department's figures", () -> sales.getText().toString().contains("现状：5.0"));
    }

    /** The filter's start month (this month, the picker's first choice) leaves out last month's contract. */
    @Test
    public void theFilterNarrowsTheFiguresToThePickedMonths() throws Exception {
        // The day before the first of this month, which is always the last day of last month, in
        // ISO date form with a time appended.
        String lastMonth = java.time.LocalDate.now().withDayOfMonth(1).minusDays(1) + " 10:00:00";
        session.call("PP.AppContract.update", "{\"contractid\":\"2\",\"contractdata\":[{\"addtime\":\"" + lastMonth + "\"}]}");
        PerformanceListActivity charts = session.open(PerformanceListActivity.class, session.clickTile("performance"));
        TextView sales = charts.findViewById(R.id.contentText);
        TestSession.waitUntil("the figures", () -> sales.getText().toString().contains("现状：40.0"));
        charts.findViewById(R.id.filterImageView).performClick();
        session.pick(charts, com.dalrerel.cloudcoach.performance.activity.PerformanceFilterActivity.class, filter -> {
            filter.findViewById(R.id.startTextView).performClick();
            TestSession.clickInDialog("确定");
            filter.findViewById(R.id.okButton).performClick();
        });
        // Picking this month as the start leaves out Beta's 10, so 40.0 drops to 30.0.
        TestSession.waitUntil("this month's figures", () -> sales.getText().toString().contains("现状：30.0"));
    }

    /**
     * The month's full English name, such as March, which prefixes the _planamount keys of the
     * target save call.
     */
    private static String month(java.time.LocalDate d) {
        return d.getMonth().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.ENGLISH);
    }
}
