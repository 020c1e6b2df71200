/*
 * Tests the client list and the screens that pick, merge, filter, audit or report clients. Each
 * test starts from a session given by TestSession.logIn, with two clients added by server calls:
 * Acme Trading with no level or type, and Beta Foods with level "2" and type "2". A test opens an
 * activity from a workbench tile or another screen. It waits until a RecyclerView's count settles,
 * then compares row texts. Some tests then check the server's records through call or records.
 * clients reads every client from the server, so tests can act on an id or check a merge's
 * survivor by name.
 */
package com.dalrerel.cloudcoach.client;

import static com.dalrerel.cloudcoach.TestSession.dialog;
import static com.dalrerel.cloudcoach.TestSession.layOut;
import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.popup;
import static com.dalrerel.cloudcoach.TestSession.tap;
import static com.dalrerel.cloudcoach.TestSession.texts;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.client.activity.ClientAddActivity;
import com.dalrerel.cloudcoach.client.activity.ClientAuditListActivity;
import com.dalrerel.cloudcoach.client.activity.ClientFilterActivity;
import com.dalrerel.cloudcoach.client.activity.ClientListActivity;
import com.dalrerel.cloudcoach.client.activity.ClientListHomeReportActivity;
import com.dalrerel.cloudcoach.client.activity.ClientMergeListActivity;
import com.dalrerel.cloudcoach.client.activity.SelectedClientListActivity;
import com.dalrerel.cloudcoach.followup.activity.CommAddFollowupActivity;
import com.dalrerel.cloudcoach.weekly.activity.WeeklyListActivity;
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView;
import com.google.android.material.tabs.TabLayout;
import com.fasterxml.jackson.databind.JsonNode;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The client list (workbench tile "client"): its rows, search and filter. */
@RunWith(RobolectricTestRunner.class)
public class ClientListTest {

    /**
     * Created by logIn before each test and stopped by stop after it.
     */
    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
        session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\"}");
        // Beta Foods is added second, and the lists below expect it first. Its client_type gives
        // the first row's "Person"; Acme's type stays empty.
        session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Beta Foods\",\"client_level\":\"2\",\"client_type\":\"2\"}");
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void tileListsTheServersClientsAndSearchNarrowsThem() throws Exception {
        ClientListActivity list = session.open(ClientListActivity.class, session.tile("client"));
        RecyclerView rows = list.findViewById(R.id.listView);
        // Two rows: the clients added in setup.
        waitUntil("the client list", () -> rows.getAdapter().getItemCount() == 2);
        assertEquals(List.of("Beta Foods", "Acme Trading"), texts(rows, R.id.client_name_view));
        assertEquals(List.of("客户类型：Person", "客户类型："), texts(rows, R.id.clientTypeView));
        assertEquals(List.of("部门：Head Office", "部门：Head Office"), texts(rows, R.id.dept_view));
        // Only the timestamp's year-first format is checked, since its value depends on when setup
        // saved the client.
        assertTrue(texts(rows, R.id.editTimeView).get(0).matches("更新时间：\\d{4}-.*"));

        ((EditText) list.findViewById(R.id.editSearch)).setText("Acme");
        // The search runs on the button click, not on text change, so the count is only checked
        // after the click.
        list.findViewById(R.id.searchButton).performClick();
        waitUntil("the search result", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Acme Trading"), texts(rows, R.id.client_name_view));
    }

    /** The title's switch: "我的客户" reloads the list with the user's own clients, "全部客户" with everyone's. */
    @Test
    public void titleSwitchesBetweenMyClientsAndAll() throws Exception {
        // A client added as another user makes the full list three rows and "my clients" two.
        session.callAs("13900000000", "Colleague", "pp.client.client_private_add_customize", "{\"client_name\":\"Gamma Steel\"}");
        ClientListActivity list = session.open(ClientListActivity.class, session.tile("client"));
        RecyclerView rows = list.findViewById(R.id.listView);
        waitUntil("the client list", () -> rows.getAdapter().getItemCount() == 3);
        list.findViewById(R.id.titleView).performClick();
        tap(popup(), "我的客户");
        TestSession.waitRunning("my clients", () -> rows.getAdapter().getItemCount() == 2);
        // With the colleague's client gone, the user's own two clients keep their order.
        assertEquals(List.of("Beta Foods", "Acme Trading"), texts(rows, R.id.client_name_view));
        SmartRefreshLayout refresh = list.findViewById(R.id.refreshLayout);
        TestSession.waitRunning("the refresh's end", () -> refresh.getState() == RefreshState.None);  // autoRefresh does nothing before it
        list.findViewById(R.id.titleView).performClick();
        tap(popup(), "全部客户");
        TestSession.waitRunning("all clients", () -> rows.getAdapter().getItemCount() == 3);
        // Gamma Steel, added last, heads the full list once it reloads.
        assertEquals("Gamma Steel", texts(rows, R.id.client_name_view).get(0));
    }

    /** Reopened in the same session, the list is first answered from the reply cache, and shows its rows (the server stopped, so
     *  they can come from the cache alone; the cached page's own reload fails). */
    @Test
    public void aReopenedListShowsTheCachedRows() throws Exception {
        ClientListActivity list = session.open(ClientListActivity.class, session.tile("client"));
        RecyclerView first = list.findViewById(R.id.listView);
        waitUntil("the client list", () -> first.getAdapter().getItemCount() == 2);
        // The first list is closed, and the reopening intent is taken from the tile while the
        // server still answers. Only then is the server stopped.
        list.finish();
        Intent reopen = session.tile("client");
        session.server.stop();
        ClientListActivity again = session.open(ClientListActivity.class, reopen);
        RecyclerView rows = again.findViewById(R.id.listView);
        // With the server stopped, these two rows can only come from the reply cached by the first
        // open.
        waitUntil("the cached list", () -> rows.getAdapter().getItemCount() == 2);
        assertEquals(List.of("Beta Foods", "Acme Trading"), texts(rows, R.id.client_name_view));
    }

    @Test
    public void filterByLevelNarrowsTheList() throws Exception {
        ClientListActivity list = session.open(ClientListActivity.class, session.tile("client"));
        RecyclerView rows = list.findViewById(R.id.listView);
        waitUntil("the client list", () -> rows.getAdapter().getItemCount() == 2);
        // The filter icon starts ClientFilterActivity, taken from the queue on the next line.
        list.findViewById(R.id.filterImageView).performClick();
        ClientFilterActivity filter = session.open(ClientFilterActivity.class, nextStarted(session.app));
        RecyclerView conditions = filter.findViewById(R.id.bodyView);
        // A single condition, Level, is expected; layOut makes its row a child view before tap
        // looks it up.
        waitUntil("the filter's conditions", () -> conditions.getAdapter().getItemCount() == 1);
        tap(layOut(conditions), "Level");
        ((NumberPicker) TestSession.first(dialog(), NumberPicker.class)).setValue(1);
        // The picker is set to value 1 and confirmed with "确定". okButton then applies the filter
        // to the list.
        tap(dialog(), "确定");
        filter.findViewById(R.id.okButton).performClick();

        waitUntil("the filtered list", () -> rows.getAdapter().getItemCount() == 1);
        // Only Beta Foods, the one client added with a level, passes the filter.
        assertEquals(List.of("Beta Foods"), texts(rows, R.id.client_name_view));
    }

    @Test
    public void twoClientsAreMergedFromTheMenu() throws Exception {
        ClientListActivity list = session.open(ClientListActivity.class, session.tile("client"));
        list.findViewById(R.id.menu).performClick();
        tap(popup(), "合并客户");
        ClientMergeListActivity merge = session.open(ClientMergeListActivity.class, nextStarted(session.app));
        RecyclerView rows = merge.findViewById(R.id.listView);
        waitUntil("the clients to merge", () -> rows.getAdapter().getItemCount() == 2);
        // Each row is laid out before getChildAt, and again before the second checkbox, after the
        // first click.
        layOut(rows);
        rows.getChildAt(0).findViewById(R.id.checkbox).performClick();
        layOut(rows);
        rows.getChildAt(1).findViewById(R.id.checkbox).performClick();
        // With both clients checked, rightButton brings up the comparison dialog holding
        // mergeButton.
        merge.findViewById(R.id.rightButton).performClick();
        waitUntil("the comparison", () -> dialog().findViewById(R.id.mergeButton) != null);
        dialog().findViewById(R.id.mergeButton).performClick();
        // The server's count must drop to one before the screens are checked.
        waitUntil("one client left", () -> clients().size() == 1);
        TestSession.waitRunning("the merge list's reload", () -> rows.getAdapter().getItemCount() == 1);
        // Which client survives the merge is read from the server, not assumed, and the merge list
        // must show that name.
        assertEquals(List.of(clients().get(0).path("client_name").asText()), texts(rows, R.id.textName));
        merge.findViewById(R.id.backButton).performClick();
        // Back on the client list, the search button reloads it so that it drops the merged
        // client.
        list.findViewById(R.id.searchButton).performClick();
        RecyclerView left = list.findViewById(R.id.listView);
        waitUntil("one client in the list", () -> left.getAdapter().getItemCount() == 1);
        assertEquals(List.of(clients().get(0).path("client_name").asText()), texts(left, R.id.client_name_view));
    }

    /**
     * Returns every client on the server as a JSON array and turns any failure into an
     * AssertionError, so it can run inside lambdas.
     */
    private JsonNode clients() {
        try {
            return session.call("pp.clientContact.client_list_all", "{}");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Follow-up tile -> "关联对象" -> "客户": the client picked in the client picker is the follow-up's relation, saved with it. */
    @Test
    public void clientIsPickedAsAFollowUpsRelation() throws Exception {
        String acme = "";
        // Acme's id, read from the server, is what the final check asks follow-ups for. It stays
        // "" if no client has that name.
        for (JsonNode c : clients()) if (c.path("client_name").asText().equals("Acme Trading")) acme = c.path("id").asText();
        // clickTile "jlsf" opens the follow-up add screen.
        CommAddFollowupActivity add = session.open(CommAddFollowupActivity.class, session.clickTile("jlsf"));
        ((EditText) add.findViewById(R.id.followContent)).setText("Sent the catalogue");
        add.findViewById(R.id.relationView).performClick();
        // The relation dialog offers object types; "客户" opens the client picker.
        TestSession.clickText(dialog(), "客户");
        SelectedClientListActivity picker = session.open(SelectedClientListActivity.class, nextStarted(session.app));
        RecyclerView rows = picker.findViewById(R.id.listView);
        waitUntil("the clients", () -> rows.getAdapter().getItemCount() == 2);
        assertEquals(List.of("Beta Foods", "Acme Trading"), texts(rows, R.id.client_name_view));
        // Row 1 is Acme Trading, since Beta Foods is listed first.
        TestSession.clickRow(rows, 1);
        waitUntil("the picker to close", picker::isFinishing);
        // The picker closing puts the chosen client's name into the correlation field.
        assertEquals("Acme Trading", ((TextView) add.findViewById(R.id.correlation)).getText().toString());
        add.findViewById(R.id.rightButton).performClick();
        waitUntil("the follow-up to be saved", add::isFinishing);

        // The saved follow-up is recorded against Acme, so its follow-up list has exactly one
        // entry.
        assertEquals(1, session.call("pp.followup.client_followup", "{\"id\":\"" + acme + "\"}").path("list").size());
    }

    /** "扫名片": the camera's photo of a card is read by the recognition service (pointed at the stand-in), and the add screen, filled from the card, saves the company and its contact. */
    @Test
    public void scannedCardFillsTheNewClientAndItsContact() throws Exception {
        ClientListActivity list = session.open(ClientListActivity.class, session.tile("client"));
        list.findViewById(R.id.menu).performClick();
        tap(popup(), "扫名片");
        // The card is handed over as vCard text: ORG starts with the company and ADR holds the
        // street line the form should show.
        session.cardPhotographed(list, "BEGIN:VCARD\nFN:Wang Fang\nORG:Delta Logistics;Sales\nTEL;TYPE=CELL:13911112222\nADR:;;1 Harbour Road;Shanghai;;;\nEND:VCARD");
        ClientAddActivity add = session.open(ClientAddActivity.class, nextStarted(session.app));
        DetailBodyEditView form = add.findViewById(R.id.clientView);
        // client_name is null until the form's template loads, so it is null-checked before its
        // text is read.
        waitUntil("the card in the form", () -> form.getEditText("client_name") != null
                && form.getEditText("client_name").getText().toString().equals("Delta Logistics"));
        // The address must contain the street line, not equal it, and the actual address is the
        // message if it fails.
        assertTrue(form.getEditText("address").getText().toString(), form.getEditText("address").getText().toString().contains("1 Harbour Road"));
        add.findViewById(R.id.rightButton).performClick();
        waitUntil("the add screen to close", add::isFinishing);
        // The card's person is saved as a contact with the card's name and mobile number.
        JsonNode contact = session.records("contact").get(0);
        assertEquals("Wang Fang", contact.path("name").asText());
        assertTrue(contact.toString().contains("13911112222"));
        // Three clients: the two from setup plus Delta Logistics from the card.
        assertEquals(3, session.call("pp.clientContact.client_list_all", "{}").size());
    }

    /** Weekly tile -> statistics -> "线索转化客户": the week's clients turned from clues, listed on their own. */
    @Test
    public void weeklyFigureOpensTheClientsTurnedFromClues() throws Exception {
        // A clue_id on this client is what counts it as turned from a clue.
        session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Gamma Steel\",\"clue_id\":\"7\"}");
        WeeklyListActivity hub = session.tile("weekly", WeeklyListActivity.class);
        ((TabLayout) hub.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView figures = hub.getSupportFragmentManager().findFragmentByTag("weeklyStatisticsFragment").requireView().findViewById(R.id.listView);
        // Five figures are expected. Row 4 is "线索转化客户", showing 1 for Gamma Steel.
        waitUntil("the statistics", () -> figures.getAdapter().getItemCount() == 5);
        assertEquals("1", ((TextView) TestSession.rowView(figures, 4).findViewById(R.id.textDesc)).getText().toString());
        TestSession.clickRow(figures, 4);
        ClientListHomeReportActivity list = session.open(ClientListHomeReportActivity.class, nextStarted(session.app));
        RecyclerView rows = list.findViewById(R.id.listView);
        // The adapter may still be null before the first load, so it is checked first.
        waitUntil("the turned client", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Gamma Steel"), texts(rows, R.id.textName));
    }

    /** Client audit tile: "待我审核" lists the client submitted for audit, "已审核" the approved one. */
    @Test
    public void auditTabsSplitTheClientsByTheirAuditState() throws Exception {
        // Acme Trading is submitted for audit and Beta Foods approved, so each later tab holds a
        // different client.
        for (JsonNode c : clients())
            session.call(c.path("client_name").asText().equals("Acme Trading") ? "pp.appClientAddAudit.client_apply" : "pp.appClientAddAudit.client_approve",
                    "{\"client_id\":\"" + c.path("id").asText() + "\"}");
        ClientAuditListActivity audits = session.open(ClientAuditListActivity.class, session.tile("client_audit"));
        RecyclerView rows = audits.findViewById(R.id.listView);
        TabLayout tabs = audits.findViewById(R.id.tabs);
        // The first tab lists both clients this user created.
        waitUntil("the clients I created", () -> rows.getAdapter().getItemCount() == 2);
        tabs.getTabAt(1).view.performClick();
        waitUntil("the client to review", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Acme Trading"), texts(rows, R.id.client_name_view));
        tabs.getTabAt(2).view.performClick();
        // The names are checked too, since this tab's count of one matches the previous tab's.
        waitUntil("the reviewed client", () -> rows.getAdapter().getItemCount() == 1 && texts(rows, R.id.client_name_view).equals(List.of("Beta Foods")));
    }
}
