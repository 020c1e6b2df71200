/*
 * Robolectric tests of the clue list, the clue pool, the clue picker used by follow-ups, and the
 * clue filter. logIn seeds two clues for the logged-in user, one with source_id 2, and one clue in
 * the pool. Each test checks the rows' texts against those records, which it reads through
 * session.call and session.records. The pool tests reach the pool clue's detail through
 * openPoolClue, then check claiming, assigning, editing and deleting on the server. names reduces
 * a clue list to the names of the clues with an empty pool.
 */
package com.dalrerel.cloudcoach.clue;

import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.texts;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static com.dalrerel.cloudcoach.TestSession.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.clue.activity.ClueFilterActivity;
import com.dalrerel.cloudcoach.clue.activity.ClueListActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.dalrerel.cloudcoach.clue.activity.ClueOpenDetailActivity;
import com.dalrerel.cloudcoach.clue.activity.ClueOpenListActivity;
import com.dalrerel.cloudcoach.clue.activity.SelectClueActivity;
import com.dalrerel.cloudcoach.comm.activity.SingleSelectMemberActivity;
import com.dalrerel.cloudcoach.followup.activity.CommAddFollowupActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RobolectricTestRunner;

/** The clue list (workbench tile "clue") and the clue pool (tile "clues_circle"): their rows and search. */
@RunWith(RobolectricTestRunner.class)
public class ClueListTest {

    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
        // source_id 2 is what Wang Fang's row later shows as "Referral".
        session.call("pp.clue.addupdate_clue_revision", "{\"name\":\"Wang Fang\",\"corp_name\":\"Delta Works\",\"source_id\":\"2\"}");
        session.call("pp.clue.addupdate_clue_revision", "{\"name\":\"Li Ming\",\"corp_name\":\"Omega Ltd\"}");
        // Made with addupdate_gonghai_clue, so the clue list shows two rows and the pool one.
        session.call("pp.clue.addupdate_gonghai_clue", "{\"name\":\"Zhao Lei\",\"corp_name\":\"Pool Corp\"}");
    }

    @After
    public void stop() {
        session.stop();
    }

    /** The older clue, edited a second later, comes first: the list is in the 更新时间↓ order its header reads. */
    @Test
    public void tileListsMyCluesAndSearchNarrowsThem() throws Exception {
        // Wang Fang's record is found by name to get the id for the later edit.
        JsonNode wang = session.records("clue").stream().filter(c -> c.path("name").asText().equals("Wang Fang")).findFirst().get();
        // made is the latest update_time among the seeded clues, in the server's text form.
        String made = session.records("clue").stream().map(c -> c.path("update_time").asText()).max(String::compareTo).get();
        // update_time has second precision, so the test waits until the local time, in the same
        // yyyy-MM-dd HH:mm:ss form, is past made. Only then does the edit give Wang Fang a
        // strictly later time. The strings compare in time order because every field is
        // fixed-width and the fields run from year to second.
        waitUntil("a second after the clues were made", () -> java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).compareTo(made) > 0);
        // Saving again with the id edits Wang Fang instead of adding a clue.
        session.call("pp.clue.addupdate_clue_revision", "{\"id\":\"" + wang.path("id").asText() + "\",\"name\":\"Wang Fang\",\"corp_name\":\"Delta Group\"}");
        ClueListActivity list = session.open(ClueListActivity.class, session.tile("clue"));
        RecyclerView rows = list.findViewById(R.id.listView);
        waitUntil("the clue list", () -> rows.getAdapter().getItemCount() == 2);
        assertEquals(List.of("Wang Fang", "Li Ming"), texts(rows, R.id.textNameView));
        // Both clues were made by the logged-in user, shown as "Tester".
        assertEquals(List.of("创建人：Tester", "创建人：Tester"), texts(rows, R.id.createView));
        // Li Ming has no source_id, so his row shows the label with nothing after it.
        assertEquals(List.of("线索来源:Referral", "线索来源:"), texts(rows, R.id.sourceView));
        List<String> updated = new java.util.ArrayList<>();  // each row's update time, the server's
        // Built in the order Wang Fang, Li Ming, so each expected time lines up with its row.
        for (String name : List.of("Wang Fang", "Li Ming")) updated.add("更新时间：" + session.records("clue").stream().filter(c -> c.path("name").asText().equals(name)).findFirst().get().path("update_time").asText());
        assertEquals(updated, texts(rows, R.id.editTimeView));

        ((EditText) list.findViewById(R.id.editSearch)).setText("Wang");
        // The search runs when the button is clicked, with "Wang" as the text.
        list.findViewById(R.id.searchButton).performClick();
        waitUntil("the search result", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Wang Fang"), texts(rows, R.id.textNameView));
    }

    @Test
    public void poolTileListsThePoolsCluesAndOneIsClaimedFromItsDetail() throws Exception {
        ClueOpenListActivity pool = session.open(ClueOpenListActivity.class, session.tile("clues_circle"));
        RecyclerView rows = pool.findViewById(R.id.listView);
        // Only Zhao Lei is in the pool.
        waitUntil("the clue pool", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Zhao Lei"), texts(rows, R.id.textNameView));

        rows.getChildAt(0).performClick();
        ClueOpenDetailActivity detail = session.open(ClueOpenDetailActivity.class, nextStarted(session.app));
        waitUntil("the pool clue's values", () -> withText(detail.getWindow().getDecorView(), "Pool Corp") != null);
        // getButton claims the pool clue for the logged-in user.
        detail.findViewById(R.id.getButton).performClick();
        waitUntil("the detail to close", detail::isFinishing);
        // names keeps only the clues with an empty pool, so seeing Zhao Lei among them shows that
        // he left the pool.
        assertEquals(List.of("Zhao Lei", "Li Ming", "Wang Fang"), names(session.call("pp.clue.index_lists", "{\"pool\":\"\"}")));

        session.call("pp.clue.clue_fo_add", "{\"id\":\"2\",\"content\":\"Called\"}");  // Li Ming followed up, then he and Wang Fang returned
        for (String id : List.of("2", "1")) session.call("pp.clue.return_gonghai", "{\"id\":\"" + id + "\",\"cate_id\":\"1\",\"reason\":\"Idle\"}");
        pool.findViewById(R.id.updateTimeView).performClick();  // 更新时间↑: the rows reloaded, Li Ming's return first
        TestSession.waitRunning("the returned clues", () -> rows.getAdapter().getItemCount() == 2);
        // Each returned clue has been returned once.
        assertEquals(List.of("退回次数：1", "退回次数：1"), texts(rows, R.id.backCountView));
        // Only Li Ming had a follow-up, by the logged-in Tester, and his row is first in this
        // order.
        assertEquals(List.of("最近跟进人：Tester", "最近跟进人："), texts(rows, R.id.lastOwnerView));
        // The pattern checks only the shape of each time, not its value.
        for (String time : texts(rows, R.id.backTimeView)) assertTrue(time, time.matches("退回时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));  // each return's time
    }

    /**
     * Keeps the names of the clues whose pool field is empty, in the server's order, and drops any
     * clue that is in a pool.
     */
    private static List<String> names(com.fasterxml.jackson.databind.JsonNode clues) {
        List<String> names = new java.util.ArrayList<>();
        clues.forEach(c -> { if (c.path("pool").asText().isEmpty()) names.add(c.path("name").asText()); });
        return names;
    }

    /** Follow-up tile -> "关联对象" -> "线索": the clue picked from my clues is the follow-up's relation, saved with it. */
    @Test
    public void clueIsPickedAsAFollowUpsRelation() throws Exception {
        String wang = "";
        // Wang Fang's id is found among my clues so that his follow-ups can be checked at the end.
        for (com.fasterxml.jackson.databind.JsonNode c : session.call("pp.clue.index_lists", "{}"))
            if (c.path("name").asText().equals("Wang Fang")) wang = c.path("id").asText();
        // clickTile for "jlsf" gives the intent of the follow-up add screen.
        CommAddFollowupActivity add = session.open(CommAddFollowupActivity.class, session.clickTile("jlsf"));
        ((EditText) add.findViewById(R.id.followContent)).setText("Asked for a quote");
        add.findViewById(R.id.relationView).performClick();
        // The relation dialog lists object types, and "线索" starts the clue picker.
        TestSession.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "线索");
        SelectClueActivity picker = session.open(SelectClueActivity.class, nextStarted(session.app));
        RecyclerView rows = picker.findViewById(R.id.listView);
        waitUntil("my clues", () -> rows.getAdapter().getItemCount() == 2);
        // The picker lists Li Ming first, so Wang Fang is row 1.
        assertEquals(List.of("Li Ming", "Wang Fang"), texts(rows, R.id.textNameView));
        TestSession.clickRow(rows, 1);
        waitUntil("the picker to close", picker::isFinishing);
        // Picking closes the picker and puts the clue's name into correlation.
        assertEquals("Wang Fang", ((TextView) add.findViewById(R.id.correlation)).getText().toString());
        add.findViewById(R.id.rightButton).performClick();
        waitUntil("the follow-up to be saved", add::isFinishing);

        // Exactly one follow-up is now tied to Wang Fang.
        assertEquals(1, session.call("pp.clue.get_followup", "{\"clue_id\":\"" + wang + "\"}").path("list").size());
    }

    /** The filter icon -> "Status": the list narrows to the clue of the status picked. */
    @Test
    public void filterByStatusNarrowsTheList() throws Exception {
        for (JsonNode c : session.call("pp.clue.index_lists", "{}"))
            if (c.path("name").asText().equals("Li Ming")) session.call("pp.clue.change_status", "{\"id\":\"" + c.path("id").asText() + "\",\"status\":\"1\"}");
        ClueListActivity list = session.open(ClueListActivity.class, session.tile("clue"));
        RecyclerView rows = list.findViewById(R.id.listView);
        waitUntil("the clue list", () -> rows.getAdapter().getItemCount() == 2);
        list.findViewById(R.id.filterImageView).performClick();
        ClueFilterActivity filter = session.open(ClueFilterActivity.class, nextStarted(session.app));
        RecyclerView conditions = filter.findViewById(R.id.bodyView);
        // layOut is applied so that the condition rows have views in which "Status" can be found
        // and tapped.
        waitUntil("the status condition", () -> TestSession.withText(TestSession.layOut(conditions), "Status") != null);
        TestSession.tap(TestSession.layOut(conditions), "Status");
        ((NumberPicker) TestSession.first(TestSession.dialog(), NumberPicker.class)).setValue(1);
        // The dialog's NumberPicker is set to 1 and confirmed; Li Ming, the clue set to status 1,
        // is the one expected to remain.
        TestSession.tap(TestSession.dialog(), "确定");
        // The filter screen's OK applies the condition to the list behind it.
        filter.findViewById(R.id.okButton).performClick();

        waitUntil("the filtered list", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Li Ming"), texts(rows, R.id.textNameView));
    }

    /** Opens the pool's one clue from the pool tile. */
    private ClueOpenDetailActivity openPoolClue() throws Exception {
        ClueOpenListActivity pool = session.open(ClueOpenListActivity.class, session.tile("clues_circle"));
        RecyclerView rows = pool.findViewById(R.id.listView);
        waitUntil("the clue pool", () -> rows.getAdapter().getItemCount() == 1);
        TestSession.clickRow(rows, 0);
        ClueOpenDetailActivity detail = session.open(ClueOpenDetailActivity.class, nextStarted(session.app));
        waitUntil("the pool clue's values", () -> withText(detail.getWindow().getDecorView(), "Pool Corp") != null);
        return detail;
    }

    /** A pool clue's "分配" -> the member picker: the colleague picked and confirmed owns the clue, out of the pool. */
    @Test
    public void poolClueIsAssignedToAColleague() throws Exception {
        // Wang is made through a call as him, and his id is what the assignment is checked
        // against.
        String wang = session.callAs("13900000001", "Wang", "pp.user.loginer_message", "{}").path("userid").asText();
        ClueOpenDetailActivity detail = openPoolClue();
        // The assign button is clicked only once it is shown.
        waitUntil("the assign button", () -> detail.findViewById(R.id.allotButton).isShown());
        detail.findViewById(R.id.allotButton).performClick();
        session.pick(detail, SingleSelectMemberActivity.class, picker -> TestSession.chooseMember(picker, "Wang"));
        // The picked colleague is confirmed in a dialog before the clue is assigned.
        TestSession.tap(TestSession.dialog(), "确定");
        waitUntil("the detail to close", detail::isFinishing);
        JsonNode zhao = null;
        // Zhao Lei is found in index_lists, and is expected there with Wang's user id and an empty
        // pool.
        for (JsonNode c : session.call("pp.clue.index_lists", "{}")) if (c.path("name").asText().equals("Zhao Lei")) zhao = c;
        assertEquals(wang, zhao.path("userid").asText());
        assertEquals("", zhao.path("pool").asText());
    }

    /** A pool clue's menu "编辑": the changed company name is saved on the clue, which stays in the pool, and its detail shows it. */
    @Test
    public void poolClueIsEditedFromItsDetail() throws Exception {
        ClueOpenDetailActivity detail = openPoolClue();
        detail.findViewById(R.id.menu).performClick();
        TestSession.tap(TestSession.popup(), "编辑");
        com.dalrerel.cloudcoach.clue.activity.ClueEditeTemplateActivity edit = session.open(com.dalrerel.cloudcoach.clue.activity.ClueEditeTemplateActivity.class, nextStarted(session.app));
        com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView[] form = new com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView[1];
        waitUntil("the clue's values in the form", () -> {
            for (Object f : edit.getSupportFragmentManager().getFragments())
                if (f instanceof com.dalrerel.cloudcoach.clue.fragment.CluesAddFragment) form[0] = ((com.dalrerel.cloudcoach.clue.fragment.CluesAddFragment) f).getDetailBodyEditView();
            return form[0] != null && form[0].getEditText("corp_name") != null && form[0].getEditText("corp_name").getText().toString().equals("Pool Corp");
        });
        form[0].getEditText("corp_name").setText("Pool Holdings");
        edit.findViewById(R.id.rightButton).performClick();
        waitUntil("the edit screen to close", edit::isFinishing);

        // The stored record is read, and its pool must still be "public" after the edit.
        JsonNode zhao = session.records("clue").stream().filter(c -> c.path("name").asText().equals("Zhao Lei")).findFirst().get();
        assertEquals("Pool Holdings", zhao.path("corp_name").asText());
        assertEquals("public", zhao.path("pool").asText());
        // The detail left open behind the edit screen shows the new company name.
        waitUntil("the detail's new company", () -> withText(detail.getWindow().getDecorView(), "Pool Holdings") != null);
    }

    /** A pool clue's menu "删除", confirmed: the clue is gone from the server and the detail closes. */
    @Test
    public void poolClueIsDeletedFromItsDetail() throws Exception {
        ClueOpenDetailActivity detail = openPoolClue();
        detail.findViewById(R.id.menu).performClick();
        TestSession.tap(TestSession.popup(), "删除");
        TestSession.tap(TestSession.dialog(), "确定");
        waitUntil("the detail to close", detail::isFinishing);
        // No stored clue is left with the name Zhao Lei.
        assertEquals(0, session.records("clue").stream().filter(c -> c.path("name").asText().equals("Zhao Lei")).count());
    }
}
