/*
 * Tests the client pool screens. Each test logs in, adds pool clients with
 * client_international_waters_add, and gets their ids from the "new_select_clientgonghai" module
 * list. A test opens the pool from its tile and goes to a client's detail, through
 * detailOfItsClient when the pool holds one client. There it claims, edits, deletes, lists
 * projects or assigns the client, then waits for the screen to close. Finally it reads the client
 * back from the server with client_id_value or get_list; an empty "pool" field is taken as the
 * client having left the pool.
 */
package com.dalrerel.cloudcoach.client;

import static com.dalrerel.cloudcoach.TestSession.layOut;
import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.popup;
import static com.dalrerel.cloudcoach.TestSession.tap;
import static com.dalrerel.cloudcoach.TestSession.texts;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.client.activity.ClientOpenDetailActivity;
import com.dalrerel.cloudcoach.client.activity.ClientOpenListActivity;
import com.dalrerel.cloudcoach.client.activity.ClientOpenProjectActivity;

import com.dalrerel.cloudcoach.client.activity.ClientOpenAddActivity;
import com.dalrerel.cloudcoach.client.activity.ClientOpenEditActivity;
import com.dalrerel.cloudcoach.client.fragment.ClientEditFragment;
import com.dalrerel.cloudcoach.comm.activity.SingleSelectMemberActivity;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The client pool (workbench tile "client_pool"): its rows, adding a client to it, and claiming or editing a pool client from its detail. */
@RunWith(RobolectricTestRunner.class)
public class ClientPoolTest {

    /**
     * Created by logIn before each test and stopped by stop after it.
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
    public void poolClientIsClaimedFromItsDetail() throws Exception {
        session.call("pp.client.client_international_waters_add", "{\"client_name\":\"Gamma Mills\"}");
        // The pool holds only Gamma Mills, so the first entry of the module list is its id.
        String id = session.call("pp.module.get_list", "{\"module\":\"new_select_clientgonghai\"}").path("data").path("list").get(0).path("id").asText();
        ClientOpenListActivity pool = session.open(ClientOpenListActivity.class, session.tile("client_pool"));
        RecyclerView rows = pool.findViewById(R.id.listView);
        waitUntil("the pool list", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Gamma Mills"), texts(rows, R.id.textNameView));

        // The row is laid out first so that getChildAt(0) returns a view to click.
        layOut(rows);
        rows.getChildAt(0).performClick();
        ClientOpenDetailActivity detail = session.open(ClientOpenDetailActivity.class, nextStarted(session.app));
        // The claim button is only clicked once the detail shows it.
        waitUntil("the claim button", () -> detail.findViewById(R.id.getButton).isShown());
        detail.findViewById(R.id.getButton).performClick();
        waitUntil("the detail to close", detail::isFinishing);

        // After the claim, the client's pool field is empty.
        assertEquals("", session.call("pp.client.client_id_value", "{\"id\":\"" + id + "\"}").path("pool").asText());
    }

    /** The pool's header reads 更新时间↓ from the start, the newer client first; a tap turns it to ↑ and the older comes first. */
    @Test
    public void poolListsByUpdateTimeAndItsHeaderTurnsTheOrder() throws Exception {
        session.call("pp.client.client_international_waters_add", "{\"client_name\":\"Gamma Mills\"}");
        // The first client's update_time, as stored, to compare against the clock.
        String made = session.records("client").stream().filter(c -> c.path("client_name").asText().equals("Gamma Mills")).findFirst().get().path("update_time").asText();
        // Waits until the clock, formatted like update_time, is past it, so Delta Works gets a
        // later update time. String comparison orders these times, since the format is fixed-width
        // from year to second.
        waitUntil("a second after the first client", () -> java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).compareTo(made) > 0);
        session.call("pp.client.client_international_waters_add", "{\"client_name\":\"Delta Works\"}");
        ClientOpenListActivity pool = session.open(ClientOpenListActivity.class, session.tile("client_pool"));
        RecyclerView rows = pool.findViewById(R.id.listView);
        waitUntil("the pool list", () -> rows.getAdapter().getItemCount() == 2);
        TextView header = pool.findViewById(R.id.updateTimeView);
        // The header starts descending, so the newer Delta Works comes first.
        assertEquals("更新时间↓", header.getText().toString());
        assertEquals(List.of("Delta Works", "Gamma Mills"), texts(rows, R.id.textNameView));

        header.performClick();
        // The header's arrow turns at once, but the rows only reorder after the list reloads,
        // hence the wait.
        assertEquals("更新时间↑", header.getText().toString());
        waitUntil("the older client first", () -> texts(rows, R.id.textNameView).equals(List.of("Gamma Mills", "Delta Works")));
    }

    /** The pool's "+" -> "直接添加": the client saved from the form lands in the pool. */
    @Test
    public void clientIsAddedStraightIntoThePool() throws Exception {
        ClientOpenListActivity pool = session.open(ClientOpenListActivity.class, session.tile("client_pool"));
        pool.findViewById(R.id.rightButton).performClick();
        tap(popup(), "直接添加");
        ClientOpenAddActivity add = session.open(ClientOpenAddActivity.class, nextStarted(session.app));
        // The add screen's form is the ClientEditFragment in flContent.
        ClientEditFragment form = (ClientEditFragment) add.getSupportFragmentManager().findFragmentById(R.id.flContent);
        // client_name is null until the template loads, so the wait comes before setText.
        waitUntil("the client template", () -> form.getDetailBodyEditView().getEditText("client_name") != null);
        form.getDetailBodyEditView().getEditText("client_name").setText("Gamma Mills");
        add.findViewById(R.id.rightButton).performClick();
        waitUntil("the add screen to close", add::isFinishing);

        // The pool now holds one client, read straight from the server to check the saved name.
        JsonNode client = session.call("pp.module.get_list", "{\"module\":\"new_select_clientgonghai\"}").path("data").path("list").get(0);
        assertEquals("Gamma Mills", client.path("client_name").asText());
        RecyclerView rows = pool.findViewById(R.id.listView);
        // The pool list reloads after the add screen closes and shows the new client.
        waitUntil("the new client in the pool list", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Gamma Mills"), texts(rows, R.id.textNameView));
    }

    /** A pool client's menu "编辑": the changed address is saved on the client. */
    @Test
    public void poolClientIsEditedFromItsDetail() throws Exception {
        session.call("pp.client.client_international_waters_add", "{\"client_name\":\"Gamma Mills\",\"address\":\"2 Mill Lane\"}");
        String id = session.call("pp.module.get_list", "{\"module\":\"new_select_clientgonghai\"}").path("data").path("list").get(0).path("id").asText();
        ClientOpenListActivity pool = session.open(ClientOpenListActivity.class, session.tile("client_pool"));
        ClientOpenDetailActivity detail = detailOfItsClient(pool);
        detail.findViewById(R.id.menu).performClick();
        tap(popup(), "编辑");
        ClientOpenEditActivity edit = session.open(ClientOpenEditActivity.class, nextStarted(session.app));
        // The edit screen holds its form in container, not flContent as the add screen does.
        ClientEditFragment form = (ClientEditFragment) edit.getSupportFragmentManager().findFragmentById(R.id.container);
        // The wait ends only when the loaded address shows, so the new text is not overwritten by
        // the load.
        waitUntil("the client's values in the form", () -> form.getDetailBodyEditView().getEditText("address") != null
                && form.getDetailBodyEditView().getEditText("address").getText().toString().equals("2 Mill Lane"));
        form.getDetailBodyEditView().getEditText("address").setText("8 Weir Road");
        edit.findViewById(R.id.rightButton).performClick();
        waitUntil("the edit screen to close", edit::isFinishing);

        // The server holds the changed address for the same id.
        assertEquals("8 Weir Road", session.call("pp.client.client_id_value", "{\"id\":\"" + id + "\"}").path("address").asText());
    }

    /** A pool client's "项目" (ClientOpenProjectActivity): its projects, listed without the add button. */
    @Test
    public void poolClientsProjectsAreListedFromItsDetail() throws Exception {
        session.call("pp.client.client_international_waters_add", "{\"client_name\":\"Gamma Mills\"}");
        String id = session.call("pp.module.get_list", "{\"module\":\"new_select_clientgonghai\"}").path("data").path("list").get(0).path("id").asText();
        // The project is tied to the pool client by its client_id.
        session.call("pp.project.add_projects_custom", "{\"name\":\"Mill retrofit\",\"client_id\":\"" + id + "\"}");
        ClientOpenListActivity pool = session.open(ClientOpenListActivity.class, session.tile("client_pool"));
        ClientOpenDetailActivity detail = detailOfItsClient(pool);
        detail.findViewById(R.id.viewProjectButton).performClick();
        ClientOpenProjectActivity projects = session.open(ClientOpenProjectActivity.class, nextStarted(session.app));
        RecyclerView list = projects.findViewById(R.id.projectListView);
        // The adapter may still be null before the first load, so it is checked first.
        waitUntil("the client's project", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals(true, TestSession.shows(TestSession.row(list, 0), "Mill retrofit"));
        // The pool's project list hides rightButton, the add button.
        assertEquals(false, projects.findViewById(R.id.rightButton).isShown());
    }

    /** A pool client's menu "删除", confirmed: the pool list, reloaded, counts no client, and the server's pool is empty. */
    @Test
    public void poolClientIsDeletedFromItsDetail() throws Exception {
        session.call("pp.client.client_international_waters_add", "{\"client_name\":\"Gamma Mills\"}");
        ClientOpenListActivity pool = session.open(ClientOpenListActivity.class, session.tile("client_pool"));
        ClientOpenDetailActivity detail = detailOfItsClient(pool);
        detail.findViewById(R.id.menu).performClick();
        tap(popup(), "删除");
        // The delete asks for confirmation, accepted with "确定".
        tap(TestSession.dialog(), "确定");
        waitUntil("the detail to close", detail::isFinishing);

        // The pool list reloads after the detail closes, and its count label reads 0.
        waitUntil("the pool's count of 0", () -> TestSession.shows(pool.getWindow().getDecorView(), "总数：0"));
        assertEquals(0, session.call("pp.module.get_list", "{\"module\":\"new_select_clientgonghai\"}").path("data").path("list").size());
    }

    /** A pool client's "分配" -> the member picker: the colleague picked and confirmed owns the client, out of the pool. */
    @Test
    public void poolClientIsAssignedToAColleague() throws Exception {
        // Wang's userid, read as Wang, is the owner expected after the assignment.
        String wang = session.callAs("13900000001", "Wang", "pp.user.loginer_message", "{}").path("userid").asText();
        session.call("pp.client.client_international_waters_add", "{\"client_name\":\"Gamma Mills\"}");
        String id = session.call("pp.module.get_list", "{\"module\":\"new_select_clientgonghai\"}").path("data").path("list").get(0).path("id").asText();
        ClientOpenListActivity pool = session.open(ClientOpenListActivity.class, session.tile("client_pool"));
        RecyclerView rows = pool.findViewById(R.id.listView);
        waitUntil("the pool list", () -> rows.getAdapter().getItemCount() == 1);
        TestSession.clickRow(rows, 0);
        ClientOpenDetailActivity detail = session.open(ClientOpenDetailActivity.class, nextStarted(session.app));
        // The assign button is only clicked once the detail shows it.
        waitUntil("the assign button", () -> detail.findViewById(R.id.allotButton).isShown());
        detail.findViewById(R.id.allotButton).performClick();
        // pick runs chooseMember on the member picker to choose Wang; the confirmation dialog
        // follows.
        session.pick(detail, SingleSelectMemberActivity.class, picker -> TestSession.chooseMember(picker, "Wang"));
        tap(TestSession.dialog(), "确定");
        waitUntil("the detail to close", detail::isFinishing);

        JsonNode client = session.call("pp.client.client_id_value", "{\"id\":\"" + id + "\"}");
        assertEquals(wang, client.path("userid").asText());
        // The new owner is Wang, and the empty pool field shows the client has left the pool.
        assertEquals("", client.path("pool").asText());
    }

    /** The pool list's one client, tapped: its detail, loaded. */
    private ClientOpenDetailActivity detailOfItsClient(ClientOpenListActivity pool) throws Exception {
        RecyclerView rows = pool.findViewById(R.id.listView);
        waitUntil("the pool list", () -> rows.getAdapter().getItemCount() == 1);
        // The row is laid out first so that getChildAt(0) returns a view to click.
        layOut(rows);
        rows.getChildAt(0).performClick();
        ClientOpenDetailActivity detail = session.open(ClientOpenDetailActivity.class, nextStarted(session.app));
        waitUntil("the client's detail", () -> TestSession.shows(detail.getWindow().getDecorView(), "Notes"));
        return detail;
    }
}
