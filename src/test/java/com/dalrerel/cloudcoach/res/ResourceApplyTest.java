package com.dalrerel.cloudcoach.res;

import static com.dalrerel.cloudcoach.TestSession.clickRow;
import static com.dalrerel.cloudcoach.TestSession.clickText;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.res.activity.ResourceCreatActivity;
import com.dalrerel.cloudcoach.res.activity.ResourceListActivity;
import com.dalrerel.cloudcoach.visit.activity.VisitListActivity;
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Applying for a resource from the resource list (workbench tile "resource"). */
@RunWith(RobolectricTestRunner.class)
public class ResourceApplyTest {

    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        session.stop();
    }

    /** A request tied to a visit, with a start time, is stored with that visit. */
    @Test
    public void aRequestForAVisitReachesTheServer() throws Exception {
        String visit = session.call("pp.visit.addVisitBase", "{\"visit_date\":" + System.currentTimeMillis() / 1000 + "}").path("id").asText();
        ResourceCreatActivity apply = openApply();
        DetailBodyEditView form = apply.findViewById(R.id.detailBodyView);
        waitUntil("the form", () -> form.getEditText("select") != null);
        waitUntil("the relation choices", () -> apply.getBottomList().containsKey("visit"));
        form.getEditText("select").performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Visit");
        VisitListActivity visits = session.open(VisitListActivity.class, TestSession.nextStarted(session.app));
        RecyclerView rows = visits.findViewById(R.id.dataListView);
        waitUntil("the visits", () -> rows.getAdapter().getItemCount() > 0);
        clickRow(rows, 0);
        form.getEditText("start_time_str").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        apply.findViewById(R.id.rightButton).performClick();
        waitUntil("the request to be sent", apply::isFinishing);

        JsonNode requests = session.call("pp.appresource.resourcelist", "{}").path("data");
        assertEquals(1, requests.size());
        assertEquals(visit, requests.get(0).path("visit_id").asText());
    }

    /** My request shows in the first tab, whose title counts it. */
    @Test
    public void myRequestShowsInTheList() throws Exception {
        String visit = session.call("pp.visit.addVisitBase", "{\"visit_date\":" + System.currentTimeMillis() / 1000 + "}").path("id").asText();
        session.call("pp.appresource.addresource", "{\"visit_id\":\"" + visit + "\",\"note\":\"Need an expert\"}");
        ResourceListActivity list = session.open(ResourceListActivity.class, session.clickTile("resource"));
        RecyclerView rows = list.getSupportFragmentManager().findFragmentByTag("myAppliedResource").getView().findViewById(R.id.listView);
        waitUntil("my requests", () -> rows.getAdapter().getItemCount() > 0);
        assertEquals(1, rows.getAdapter().getItemCount());
        TabLayout tabs = list.findViewById(R.id.tab);
        waitUntil("the tab count", () -> tabs.getTabAt(0).getText().toString().endsWith(" 1"));
    }

    /** Without a related object nothing is sent. */
    @Test
    public void aRequestWithoutARelationIsNotSent() throws Exception {
        ResourceCreatActivity apply = openApply();
        apply.findViewById(R.id.rightButton).performClick();
        assertEquals("请选择关联项目", ShadowToast.getTextOfLatestToast());
        assertFalse(apply.isFinishing());
        assertEquals(0, session.call("pp.appresource.resourcelist", "{}").path("data").size());
    }

    private ResourceCreatActivity openApply() throws Exception {
        ResourceListActivity list = session.open(ResourceListActivity.class, session.clickTile("resource"));
        list.findViewById(R.id.rightButton).performClick();
        return session.open(ResourceCreatActivity.class, TestSession.nextStarted(session.app));
    }
}
