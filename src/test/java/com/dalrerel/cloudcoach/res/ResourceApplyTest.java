/*
 * Robolectric tests for applying for a resource. openApply opens the resource list from its
 * workbench tile and follows the list's right button to the apply screen. Some tests fill that
 * form and then query pp.appresource.resourcelist; one seeds records through session.call and
 * checks what the list renders. The relation field needs the form and its bottom list loaded
 * first, and a picked visit comes back from VisitListActivity.
 */
package com.dalrerel.cloudcoach.res;

import static com.dalrerel.cloudcoach.TestSession.clickRow;
import static com.dalrerel.cloudcoach.TestSession.clickText;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.res.activity.ResourceCreatActivity;
import com.dalrerel.cloudcoach.res.activity.ResourceListActivity;
import com.dalrerel.cloudcoach.visit.activity.VisitListActivity;
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDateTime;
import java.time.ZoneId;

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

    /**
     * Fresh per test: logged in before each one and stopped after it.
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

    /** A request tied to a visit, with a start time, is stored with that visit. */
    @Test
    public void aRequestForAVisitReachesTheServer() throws Exception {
        // visit_date is sent in seconds (milliseconds / 1000); the returned id is compared later
        // with the stored visit_id.
        String visit = session.call("pp.visit.addVisitBase", "{\"visit_date\":" + System.currentTimeMillis() / 1000 + "}").path("id").asText();
        ResourceCreatActivity apply = openApply();
        DetailBodyEditView form = apply.findViewById(R.id.detailBodyView);
        // The form's fields are built after the screen opens, so getEditText returns null for
        // "select" until then.
        waitUntil("the form", () -> form.getEditText("select") != null);
        // Waits until the relation choices include "visit", so the select dialog offers the Visit
        // entry when tapped.
        waitUntil("the relation choices", () -> apply.getBottomList().containsKey("visit"));
        form.getEditText("select").performClick();
        // Choosing Visit starts the visit list, which is opened as the next started activity.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Visit");
        VisitListActivity visits = session.open(VisitListActivity.class, TestSession.nextStarted(session.app));
        RecyclerView rows = visits.findViewById(R.id.dataListView);
        waitUntil("the visits", () -> rows.getAdapter().getItemCount() > 0);
        // The visit added above is the only one this test created, so row 0 is taken as it.
        clickRow(rows, 0);
        form.getEditText("start_time_str").performClick();
        // Confirms the time picker with its preset value, which gives the request a start time.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        apply.findViewById(R.id.rightButton).performClick();
        // The apply screen finishes itself once the request is sent, so finishing is the signal to
        // query the server.
        waitUntil("the request to be sent", apply::isFinishing);

        JsonNode requests = session.call("pp.appresource.resourcelist", "{}").path("data");
        assertEquals(1, requests.size());
        assertEquals(visit, requests.get(0).path("visit_id").asText());
    }

    /** My request shows in the first tab, whose title counts it, with its visit's client, project and trade, its expert and times. */
    @Test
    public void myRequestShowsInTheList() throws Exception {
        // Builds a client, then a project under it, then a visit under the project, so the request
        // row can show the client's name and trade and the project's name through its visit.
        String client = session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\",\"trade_name\":\"Retail\"}").path("id").asText();
        String project = session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\",\"client_id\":\"" + client + "\"}").path("project_id").asText();
        String visit = session.call("pp.visit.addVisitBase", "{\"prjid\":\"" + project + "\",\"visit_date\":" + System.currentTimeMillis() / 1000 + "}").path("id").asText();
        // Calls as a second user, named Wang, only to get that user's id for expert_id.
        String wang = session.callAs("13900000000", "Wang", "pp.user.loginer_message", "{}").path("userid").asText();
        // Start is taken from local wall time in the system zone, and end is start + 7200 seconds,
        // two hours later, so the list should show 09:30:00 and 11:30:00.
        long start = LocalDateTime.of(2026, 3, 2, 9, 30).atZone(ZoneId.systemDefault()).toEpochSecond();
        session.call("pp.appresource.addresource", "{\"visit_id\":\"" + visit + "\",\"expert_id\":\"" + wang + "\",\"note\":\"Need an expert\",\"start_time\":\""
                + start + "\",\"end_time\":\"" + (start + 7200) + "\"}");
        ResourceListActivity list = session.open(ResourceListActivity.class, session.clickTile("resource"));
        // The first tab's fragment is looked up by its tag, and its list view is the one read.
        RecyclerView rows = list.getSupportFragmentManager().findFragmentByTag("myAppliedResource").getView().findViewById(R.id.listView);
        waitUntil("my requests", () -> rows.getAdapter().getItemCount() > 0);
        assertEquals(1, rows.getAdapter().getItemCount());
        // Each expected text must appear somewhere in row 0; the message argument names the text
        // that was missing.
        for (String shown : new String[]{"Acme Trading", "Renewal", "Visit", "Retail", "Wang", "2026-03-02 09:30:00", "2026-03-02 11:30:00"})
            assertTrue(shown, TestSession.shows(TestSession.row(rows, 0), shown));
        TabLayout tabs = list.findViewById(R.id.tab);
        // The first tab's title ends with " 1", the count of my requests.
        waitUntil("the tab count", () -> tabs.getTabAt(0).getText().toString().endsWith(" 1"));
    }

    /** Without a related object nothing is sent. */
    @Test
    public void aRequestWithoutARelationIsNotSent() throws Exception {
        ResourceCreatActivity apply = openApply();
        // Saved with the form untouched, so no relation is set.
        apply.findViewById(R.id.rightButton).performClick();
        // A toast blocks the send; the screen stays open and the server holds no request.
        assertEquals("请选择关联项目", ShadowToast.getTextOfLatestToast());
        assertFalse(apply.isFinishing());
        assertEquals(0, session.call("pp.appresource.resourcelist", "{}").path("data").size());
    }

    /**
     * Opens the resource list from its tile and follows its right button to the apply screen.
     */
    private ResourceCreatActivity openApply() throws Exception {
        ResourceListActivity list = session.open(ResourceListActivity.class, session.clickTile("resource"));
        list.findViewById(R.id.rightButton).performClick();
        return session.open(ResourceCreatActivity.class, TestSession.nextStarted(session.app));
    }
}
