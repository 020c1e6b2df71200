/*
 * Robolectric tests of a clue's detail screen and the screens its menu starts: status, conversion
 * to a client, editing, grouping, partners, change of owner and return to the pool. Other tests
 * cover the clue and station categories of the message centre. Before each test one clue is
 * created on the server and its id is kept. openDetail reaches that clue through the clue list,
 * and clue() reads it back so each test can check the server after driving the screens. Pop-ups,
 * dialogs and member pickers are handled with TestSession helpers, and colleagues are made with
 * callAs.
 */
package com.dalrerel.cloudcoach.clue;

import static com.dalrerel.cloudcoach.TestSession.dialog;
import static com.dalrerel.cloudcoach.TestSession.layOut;
import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.popup;
import static com.dalrerel.cloudcoach.TestSession.tap;
import static com.dalrerel.cloudcoach.TestSession.texts;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static com.dalrerel.cloudcoach.TestSession.withText;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.client.activity.ClueTransformClientActivity;
import com.dalrerel.cloudcoach.clue.activity.ClueDetailActivity;
import com.dalrerel.cloudcoach.clue.activity.ClueEditeTemplateActivity;
import com.dalrerel.cloudcoach.clue.activity.ClueListActivity;
import com.dalrerel.cloudcoach.clue.activity.ClueListGroupActivity;
import com.dalrerel.cloudcoach.clue.activity.ClueMessageListActivity;
import com.dalrerel.cloudcoach.clue.activity.StationMessageDetailActivity;
import com.dalrerel.cloudcoach.clue.activity.StationMessageListActivity;
import com.dalrerel.cloudcoach.clue.fragment.CluesAddFragment;
import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity;
import com.dalrerel.cloudcoach.comm.activity.SingleSelectMemberActivity;
import com.dalrerel.cloudcoach.home.activity.MainActivity;
import com.dalrerel.cloudcoach.im.activity.MessageCenterActivity;
import com.dalrerel.cloudcoach.im.db.CommGroupManager;
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView;
import com.fasterxml.jackson.databind.JsonNode;

import io.rong.imlib.model.Conversation;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A clue's detail, opened from its row in the clue list, and the actions of its menu. */
@RunWith(RobolectricTestRunner.class)
public class ClueDetailTest {

    private TestSession session;
    /**
     * Id of the clue created in logIn; clue() and several server calls build their JSON from it.
     */
    private String id;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
        // The clue is created directly on the server, so openDetail can wait for a list of exactly
        // one row.
        id = session.call("pp.clue.addupdate_clue_revision", "{\"name\":\"Wang Fang\",\"corp_name\":\"Delta Works\"}").path("id").asText();
    }

    @After
    public void stop() {
        session.stop();
    }

    private ClueDetailActivity openDetail() throws Exception {
        ClueListActivity list = session.open(ClueListActivity.class, session.tile("clue"));
        RecyclerView rows = list.findViewById(R.id.listView);
        // The rows come from the server, and the single row shows that the clue has arrived and
        // can be clicked.
        waitUntil("the clue list", () -> rows.getAdapter().getItemCount() == 1);
        // layOut runs before getChildAt(0), which needs the row's view to exist.
        layOut(rows);
        rows.getChildAt(0).performClick();
        ClueDetailActivity detail = session.open(ClueDetailActivity.class, nextStarted(session.app));
        // Delta Works appearing anywhere in the window shows that the clue's values have loaded
        // into the detail.
        waitUntil("the clue's values", () -> withText(detail.getWindow().getDecorView(), "Delta Works") != null);
        return detail;
    }

    @Test
    public void detailShowsTheCluesValues() throws Exception {
        // openDetail's own waits are the whole check: the test fails if the values never appear.
        openDetail();
    }

    @Test
    public void statusIsChangedFromTheMenu() throws Exception {
        ClueDetailActivity detail = openDetail();
        detail.findViewById(R.id.menu).performClick();
        // popup() is the menu opened by the click; tap picks an entry by its text.
        tap(popup(), "更改状态");
        tap(dialog(), "已联系");
        // The server stores the status as a code, and "已联系" is expected to be saved as "1".
        waitUntil("the new status", () -> "1".equals(clue().path("status").asText()));
    }

    @Test
    public void clueIsConvertedIntoAClientFromAPrefilledForm() throws Exception {
        ClueDetailActivity detail = openDetail();
        detail.findViewById(R.id.menu).performClick();
        tap(popup(), "线索转化");
        ClueTransformClientActivity convert = session.open(ClueTransformClientActivity.class, nextStarted(session.app));
        // The conversion form is read directly from clientView on the started screen.
        DetailBodyEditView form = convert.findViewById(R.id.clientView);
        // client_name is prefilled with the clue's company, Delta Works, not with the person's
        // name.
        waitUntil("the form prefilled from the clue", () -> form.getEditText("client_name") != null
                && form.getEditText("client_name").getText().toString().equals("Delta Works"));
        convert.findViewById(R.id.rightButton).performClick();
        waitUntil("the convert screen to close", convert::isFinishing);

        // The converted clue is the only client, so it comes first in client_list_all.
        assertEquals("Delta Works", session.call("pp.clientContact.client_list_all", "{}").get(0).path("client_name").asText());
    }

    /**
     * Turns session.call's checked exception into an AssertionError so that clue() can be called
     * inside waitUntil lambdas.
     */
    private com.fasterxml.jackson.databind.JsonNode clue() {
        try {
            return session.call("pp.clue.detail", "{\"clue_id\":\"" + id + "\"}");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Menu "编辑": the changed company name is saved on the clue. */
    @Test
    public void editedCompanyReachesTheServer() throws Exception {
        ClueDetailActivity detail = openDetail();
        detail.findViewById(R.id.menu).performClick();
        tap(popup(), "编辑");
        ClueEditeTemplateActivity edit = session.open(ClueEditeTemplateActivity.class, nextStarted(session.app));
        // A one-element array lets the lambda keep the form it finds.
        DetailBodyEditView[] form = new DetailBodyEditView[1];
        waitUntil("the clue's values in the form", () -> {
            // All of the screen's fragments are searched on each try, so a fragment added late is
            // still found.
            for (Object f : edit.getSupportFragmentManager().getFragments())
                if (f instanceof CluesAddFragment) form[0] = ((CluesAddFragment) f).getDetailBodyEditView();
            return form[0] != null && form[0].getEditText("corp_name") != null
                    && form[0].getEditText("corp_name").getText().toString().equals("Delta Works");
        });
        form[0].getEditText("corp_name").setText("Delta Holdings");
        edit.findViewById(R.id.rightButton).performClick();
        waitUntil("the edit screen to close", edit::isFinishing);

        // The one clue is first in index_lists.
        assertEquals("Delta Holdings", session.call("pp.clue.index_lists", "{}").get(0).path("corp_name").asText());
    }

    /** Me -> message centre -> the clue category: a clue's change is listed, and its row marks it read and opens the clue. */
    @Test
    public void clueMessageIsReadFromTheMessageCentre() throws Exception {
        // openCategory finds this conversation's row by target id and clicks it, which starts the
        // clue message list.
        openCategory(CommGroupManager.SYSTEM_CLUE_ID);
        ClueMessageListActivity messages = session.open(ClueMessageListActivity.class, nextStarted(session.app));
        RecyclerView rows = messages.findViewById(R.id.listView);
        waitUntil("the clue's message", () -> rows.getAdapter().getItemCount() == 1);
        // The one message starts as "未读".
        assertEquals(List.of("未读"), texts(rows, R.id.readStatus));
        rows.getChildAt(0).performClick();

        // nextStarted gives the intent the row click started, and its class shows that the row
        // opens the clue detail.
        assertEquals(ClueDetailActivity.class.getName(), nextStarted(session.app).getComponent().getClassName());
        // On the server the message's status_name is now "已读".
        assertEquals("已读", session.call("pp.clue.clue_message", "{}").path("list").get(0).path("status_name").asText());
    }

    /** Menu "更改分组": a group added on the group screen is chosen, and the clue is put into it. */
    @Test
    public void clueIsPutIntoANewGroup() throws Exception {
        ClueDetailActivity detail = openDetail();
        detail.findViewById(R.id.menu).performClick();
        tap(popup(), "更改分组");
        ClueListGroupActivity groups = session.open(ClueListGroupActivity.class, nextStarted(session.app));
        RecyclerView system = groups.findViewById(R.id.listViewSystem), own = groups.findViewById(R.id.listView);
        // The single system group appearing shows that the group screen has loaded.
        waitUntil("the system groups", () -> system.getAdapter().getItemCount() == 1);
        groups.findViewById(R.id.addGroup).performClick();
        ((EditText) dialog().findViewById(R.id.groupName)).setText("Hot leads");
        dialog().findViewById(R.id.submitText).performClick();
        waitUntil("the new group", () -> own.getAdapter().getItemCount() == 1);
        // Clicking row 0's itemLayout selects Hot leads, and rightButton then confirms it for the
        // clue.
        TestSession.row(own, 0).findViewById(R.id.itemLayout).performClick();
        groups.findViewById(R.id.rightButton).performClick();
        waitUntil("the group screen to close", groups::isFinishing);

        String hot = "";
        // The new group's id is found by name among the server's groups and must equal the clue's
        // custom_group_id.
        for (JsonNode g : session.call("pp.clue.clue_group_list", "{}")) if (g.path("name").asText().equals("Hot leads")) hot = g.path("id").asText();
        assertEquals(hot, clue().path("custom_group_id").asText());
    }

    /** The partners' "+" -> member picker: the colleague picked becomes the clue's partner, on the screen and the server. */
    @Test
    public void partnerIsAddedThroughTheMemberPicker() throws Exception {
        // A call made as Wang before the detail opens, so that the picker can list him.
        session.callAs("13900000001", "Wang", "pp.user.loginer_message", "{}");
        ClueDetailActivity detail = openDetail();
        RecyclerView partners = detail.findViewById(R.id.joinedUserListView);
        // With no partners the list holds one row, the tools row with addButton, and each partner
        // adds a row, so a count of 2 means Wang was added.
        waitUntil("the partners' tools", () -> partners.getAdapter().getItemCount() == 1);
        TestSession.row(partners, 0).findViewById(R.id.addButton).performClick();
        session.pick(detail, SelectMemberActivity.class, picker -> TestSession.chooseMember(picker, "Wang"));
        waitUntil("Wang among the partners", () -> partners.getAdapter().getItemCount() == 2);
        // Wang is the first and only entry of the clue's partner_arr.
        assertEquals("Wang", clue().path("partner_arr").get(0).path("realname").asText());
    }

    /** Me -> message centre -> the category of this id, once listed. */
    private void openCategory(String id) throws InterruptedException {
        // MainActivity is opened with no intent, and the Mine tab's messageCenter entry starts the
        // message centre.
        MainActivity main = session.open(MainActivity.class, null);
        main.findViewById(R.id.tabMine).performClick();
        main.findViewById(R.id.messageCenter).performClick();
        MessageCenterActivity centre = session.open(MessageCenterActivity.class, nextStarted(session.app));
        ListView categories = centre.findViewById(R.id.list);
        int[] at = {-1};
        // Each item is a Rong Conversation, and the row whose target id equals the category id is
        // recorded. The adapter can be null before the list loads, and the loop checks for this.
        waitUntil("the category " + id, () -> {
            for (int i = 0; categories.getAdapter() != null && i < categories.getAdapter().getCount(); i++)
                if (id.equals(((Conversation) categories.getAdapter().getItem(i)).getTargetId())) at[0] = i;
            return at[0] >= 0;
        });
        // performItemClick needs a view, so one is built from the adapter for that position; the
        // position is also passed as the row id.
        categories.performItemClick(categories.getAdapter().getView(at[0], null, categories), at[0], at[0]);
    }

    /** A station message (a colleague's shared AI suggestion) tapped in its list opens with its sender and text, and is read. */
    @Test
    public void stationMessageOpensAndIsRead() throws Exception {
        // The logged-in user's id is the message's recipient.
        String me = session.call("pp.user.loginer_message", "{}").path("userid").asText();
        // Li sends the message to the logged-in user, so it appears in that user's station
        // category.
        session.callAs("13700000000", "Li", "pp.commonAi.transfer_message", "{\"content\":\"Call the buyer before Friday\",\"to_userid\":\"" + me + "\",\"rel_type\":\"6\",\"rel_id\":\"0\"}");
        openCategory(CommGroupManager.SYSTEM_STATION_ID);
        StationMessageListActivity messages = session.open(StationMessageListActivity.class, nextStarted(session.app));
        RecyclerView rows = messages.findViewById(R.id.listView);
        waitUntil("the station message", () -> rows.getAdapter().getItemCount() == 1);
        layOut(rows);
        rows.getChildAt(0).performClick();
        StationMessageDetailActivity detail = session.open(StationMessageDetailActivity.class, nextStarted(session.app));
        // The detail shows the sender and the content with their "发送人:" and "内容:" prefixes.
        assertEquals("发送人:Li", ((TextView) detail.findViewById(R.id.peopleTextView)).getText().toString());
        assertEquals("内容:Call the buyer before Friday", ((TextView) detail.findViewById(R.id.contentTextView)).getText().toString());
        // The row in the same list now reads "已读".
        assertEquals(List.of("已读"), texts(rows, R.id.readStatus));
        // The server stores the read state as status "2".
        assertEquals("2", session.call("pp.commonAi.message_list", "{}").path("list").get(0).path("status").asText());
    }

    /** Menu "退回": the pool picked and the reason given return the clue to that pool, and the detail closes. */
    @Test
    public void clueIsReturnedToThePoolWithAReason() throws Exception {
        ClueDetailActivity detail = openDetail();
        detail.findViewById(R.id.menu).performClick();
        tap(popup(), "退回");
        // Both the pool list and its one row are waited for before the row is clicked.
        waitUntil("the pools", () -> dialog().findViewById(R.id.gonghaiList) != null
                && ((RecyclerView) dialog().findViewById(R.id.gonghaiList)).getAdapter().getItemCount() == 1);
        TestSession.clickRow(dialog().findViewById(R.id.gonghaiList), 0);
        ((EditText) dialog().findViewById(R.id.returnReason)).setText("Not reachable");
        dialog().findViewById(R.id.sendBackButton).performClick();
        waitUntil("the detail to close", detail::isFinishing);
        // The clue's pool becomes "public", the one pool offered in the dialog.
        assertEquals("public", clue().path("pool").asText());
    }

    /** Menu "更换负责人" -> the member picker: the colleague picked and confirmed owns the clue, and the detail's 负责 names him;
     *  once Wang hands it on to Li, the list row and the detail name Li. */
    @Test
    public void ownerIsChangedThroughTheMemberPicker() throws Exception {
        // Two colleagues are made with callAs, and their user ids are what the owner checks
        // compare against.
        String wang = session.callAs("13900000001", "Wang", "pp.user.loginer_message", "{}").path("userid").asText();
        String li = session.callAs("13900000002", "Li", "pp.user.loginer_message", "{}").path("userid").asText();
        ClueDetailActivity detail = openDetail();
        detail.findViewById(R.id.menu).performClick();
        tap(popup(), "更换负责人");
        session.pick(detail, SingleSelectMemberActivity.class, picker -> TestSession.chooseMember(picker, "Wang"));
        // The picker's choice is confirmed in a dialog before the owner changes.
        tap(dialog(), "确定");
        waitUntil("Wang as the owner", () -> clue().path("userid").asText().equals(wang));
        waitUntil("Wang as the detail's 负责", () -> withText(detail.findViewById(R.id.systemDetailView), "Wang") != null);
        // Wang, now the owner, hands the clue to Li directly on the server, with mark "3".
        session.callAs("13900000001", "Wang", "pp.clue.allot_clue", "{\"clue_id\":\"" + id + "\",\"userid\":\"" + li + "\",\"mark\":\"3\"}");
        // A new list screen is opened, so its rows have to reflect the handover made on the
        // server.
        RecyclerView rows = session.open(ClueListActivity.class, session.tile("clue")).findViewById(R.id.listView);
        TestSession.waitRunning("Li as the list row's 负责人", () -> texts(rows, R.id.ownerView).equals(List.of("负责人：Li")));  // the cached rows' refresh
        TestSession.clickRow(rows, 0);
        ClueDetailActivity again = session.open(ClueDetailActivity.class, nextStarted(session.app));
        // The reopened detail names Li in its system section.
        waitUntil("Li as the detail's 负责", () -> withText(again.findViewById(R.id.systemDetailView), "Li") != null);
    }

    /** The partners' "-" then a partner's delete mark: the colleague is no longer a partner, on the screen and the server. */
    @Test
    public void partnerIsRemoved() throws Exception {
        String wang = session.callAs("13900000001", "Wang", "pp.user.loginer_message", "{}").path("userid").asText();
        // Wang is made a partner on the server before the detail opens, so the list starts with
        // two rows: Wang, then the tools row.
        session.call("pp.cluenew.add_partners", "{\"clue_id\":\"" + id + "\",\"partner_json\":[{\"partner\":\"" + wang + "\"}]}");
        ClueDetailActivity detail = openDetail();
        RecyclerView partners = detail.findViewById(R.id.joinedUserListView);
        waitUntil("Wang and the partners' tools", () -> partners.getAdapter().getItemCount() == 2);
        // The tools row comes after the partners, here at index 1. Its subButton puts the list
        // into removal, after which Wang's row shows delButton.
        TestSession.row(partners, 1).findViewById(R.id.subButton).performClick();
        TestSession.row(partners, 0).findViewById(R.id.delButton).performClick();
        waitUntil("only the tools left", () -> partners.getAdapter().getItemCount() == 1);
        // The server's partner_arr is empty again.
        assertEquals(0, clue().path("partner_arr").size());
    }
}
