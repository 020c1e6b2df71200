package com.dalrerel.cloudcoach.report;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.report.activity.ReportDetailListActivity;
import com.dalrerel.cloudcoach.report.activity.ReportListActivity;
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
    public void theCatalogueOpensTheChosenReport() throws Exception {
        Intent next = session.clickTile("report");
        assertEquals(ReportListActivity.class.getName(), next.getComponent().getClassName());
        ReportListActivity list = session.open(ReportListActivity.class, next);
        View[] entry = new View[1];
        TestSession.waitUntil("the catalogue", () -> (entry[0] = TestSession.row(list.getWindow().getDecorView(), R.id.fristList,
                item -> "部门总表".equals(((ReportListModel) item).getTitle()))) != null);
        entry[0].performClick();
        Intent report = TestSession.nextStarted(session.app);
        assertEquals(ReportDetailListActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("income_express_dep", report.getStringExtra(Constants.MODULE));
    }
}
