/*
 * Robolectric tests that drive the chat screens by clicks and check each outcome both in the IM
 * store and on the session's server. Before each test a TestSession is logged in and a user Wang
 * is added; after the test the session is stopped. Messages reach the app through
 * RongIMClient.receive, and server data is set up with session.call or callAs and read back with
 * call or records. Screens load data asynchronously, so the helpers poll with
 * TestSession.waitUntil, building ListView rows straight from their adapters or laying out
 * RecyclerViews to find rows by text. A screen started for a result is opened separately, and its
 * result is handed back to the screen that asked with shadowOf(...).receiveResult.
 */
package com.dalrerel.cloudcoach.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.coach.activity.CoachDetailActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectFollowUpDetailsActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.dalrerel.cloudcoach.home.activity.MainActivity;
import com.dalrerel.cloudcoach.im.activity.ConversationActivity;
import com.dalrerel.cloudcoach.im.activity.ConversationMessageSearchActivity;
import com.dalrerel.cloudcoach.im.activity.ConversationSearchActivity;
import com.dalrerel.cloudcoach.im.activity.CreateGroupActivity;
import com.dalrerel.cloudcoach.im.activity.EditGroupNameActivity;
import com.dalrerel.cloudcoach.im.activity.ForwardActivity;
import com.dalrerel.cloudcoach.im.activity.GroupDetailActivity;
import com.dalrerel.cloudcoach.im.activity.GroupVerificationActivity;
import com.dalrerel.cloudcoach.im.activity.MaxCardActivity;
import com.dalrerel.cloudcoach.im.activity.MessageCenterActivity;
import com.dalrerel.cloudcoach.im.db.CommGroupManager;
import com.dalrerel.cloudcoach.clue.activity.StationMessageListActivity;
import com.dalrerel.cloudcoach.im.activity.PrivateConversationActivity;
import com.dalrerel.cloudcoach.im.activity.RetweetActivity;
import com.dalrerel.cloudcoach.im.activity.SearchAndAddGroupActivity;
import com.dalrerel.cloudcoach.im.activity.SelectMemberActivity;
import com.dalrerel.cloudcoach.im.activity.SelectConversationActivity;
import com.dalrerel.cloudcoach.im.activity.SelectGroupUserActivity;
import com.dalrerel.cloudcoach.im.activity.SetGroupOpennessActivity;
import com.dalrerel.cloudcoach.im.activity.SystemMessageListActivity;
import com.dalrerel.cloudcoach.im.activity.ThemeConversationActivity;
import com.dalrerel.cloudcoach.im.activity.ThemeEditActivity;
import com.dalrerel.cloudcoach.im.activity.ViewHistoryMessageActivity;
import com.dalrerel.cloudcoach.im.activity.WebActivity;
import com.dalrerel.cloudcoach.im.Im;
import com.dalrerel.cloudcoach.im.model.FollowMessageContent;
import com.dalrerel.cloudcoach.im.model.GroupBak;
import com.dalrerel.cloudcoach.im.model.HistoryMessageContent;
import com.dalrerel.cloudcoach.im.model.ProjectReportMessageContent;
import com.dalrerel.cloudcoach.im.model.ThemeMessageContent;
import com.dalrerel.cloudcoach.im.utils.Constants;

import com.j256.ormlite.dao.Dao;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

/** Chat: conversations, their search, and joining a group. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Created anew by logIn for each test and stopped by stop; it supplies the app, the server,
     * the base url and the call helpers that every test uses.
     */
    private TestSession session;
    /**
     * Wang's user id on the server. It is the sender and target of injected private messages and
     * the member named in every group created here.
     */
    private String wang;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
        // The id field of the node that addUser returns is read as text. The same first argument
        // is later passed to callAs to act as Wang.
        wang = session.server.addUser("13900000000", "0", "Wang").get("id").asText();
    }

    @After
    public void stop() {
        session.stop();
    }

    /**
     * Builds a text message carrying Wang's user info and delivers it into the private
     * conversation whose target and sender are both Wang's id. It returns the stored Message so
     * tests can use its id.
     */
    private Message fromWang(String text) {
        TextMessage content = TextMessage.obtain(text);
        // Without the attached user info the chat tab could not show the name "Wang" that rowNamed
        // looks for.
        content.setUserInfo(new UserInfo(wang, "Wang"));
        return RongIMClient.receive(Conversation.ConversationType.PRIVATE, wang, wang, content);
    }

    /** A received message lists its conversation in the chat tab; its row opens the chat, whose reply reaches the IM store. */
    @Test
    public void receivedMessageOpensItsChatAndTheReplyIsSent() throws Exception {
        MainActivity main = session.open(MainActivity.class, null);
        fromWang("hello from Wang");
        // The conversation list belongs to the chat tab, so the tab is switched before the row is
        // searched for.
        main.findViewById(R.id.tabMessage).performClick();
        rowNamed(main.findViewById(R.id.conversationList), "Wang").findViewById(R.id.rootView).performClick();
        // The row's click starts the chat without opening it, so the intent is taken from the app,
        // its target class is checked, and only then is it opened.
        Intent toChat = TestSession.nextStarted(session.app);
        assertEquals(PrivateConversationActivity.class.getName(), toChat.getComponent().getClassName());
        PrivateConversationActivity chat = session.open(PrivateConversationActivity.class, toChat);
        assertEquals("Wang", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        ((EditText) chat.findViewById(R.id.contentEdit)).setText("hello back");
        chat.findViewById(R.id.sendButton).performClick();
        // lastText reads the newest message of Wang's chat, so this passes only once the reply,
        // not Wang's greeting, is the newest message.
        TestSession.waitUntil("the reply in the IM store", () -> lastText().equals("hello back"));
    }

    /** Chat tab -> a private chat -> report: an empty reason is refused; a reason reaches the server against the sender. */
    @Test
    public void privateChatIsReportedWithAReasonOnly() throws Exception {
        MainActivity main = session.open(MainActivity.class, null);
        fromWang("buy my course");
        main.findViewById(R.id.tabMessage).performClick();
        rowNamed(main.findViewById(R.id.conversationList), "Wang").findViewById(R.id.rootView).performClick();
        PrivateConversationActivity chat = session.open(PrivateConversationActivity.class, TestSession.nextStarted(session.app));
        chat.findViewById(R.id.reportButton).performClick();
        View form = TestSession.dialog();
        // The first tap comes with the reason still empty. The toast is checked straight away
        // without waiting, so the refusal has to be shown synchronously by the click.
        form.findViewById(R.id.dismissDialog).performClick();
        assertEquals("举报理由不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.returnReason)).setText("advertising");
        form.findViewById(R.id.dismissDialog).performClick();
        // records can throw a checked exception, which the lambda cannot pass on, so it is wrapped
        // in an AssertionError. The wait passes at exactly one report, so a second report would
        // keep it waiting.
        TestSession.waitUntil("the report on the server", () -> {
            try {
                return session.records("report").size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JsonNode report = session.records("report").get(0);
        // The report must name the sender's IM user id, here Wang's, and carry the typed reason as
        // its content.
        assertEquals(wang, report.path("to_im_userid").asText());
        assertEquals("advertising", report.path("content").asText());
    }

    /** A private chat with Li, who hasn't written yet (no name cached) -> report: the report reaches the server against Li. */
    @Test
    public void chatWithNoMessageYetIsReportedAgainstItsUser() throws Exception {
        // Li exists only on the server and has sent nothing, so the app holds no cached name for
        // him and the chat tab has no row to open.
        String li = session.server.addUser("13700000000", "0", "Li").get("id").asText();
        session.open(MainActivity.class, null);
        // With no row to tap, the chat intent is built by hand, and the conversation goes under
        // the Constants.CONVERSATION key that the chat screen reads.
        Intent intent = new Intent(session.app, PrivateConversationActivity.class);
        intent.putExtra(Constants.CONVERSATION, Conversation.obtain(Conversation.ConversationType.PRIVATE, li, "Li"));
        PrivateConversationActivity chat = session.open(PrivateConversationActivity.class, intent);
        chat.findViewById(R.id.reportButton).performClick();
        View form = TestSession.dialog();
        ((EditText) form.findViewById(R.id.returnReason)).setText("spam");
        form.findViewById(R.id.dismissDialog).performClick();
        TestSession.waitUntil("the report on the server", () -> {
            try {
                return session.records("report").size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(li, session.records("report").get(0).path("to_im_userid").asText());
    }

    /** A chat with my coach -> "+" -> 分析报告: the latest analysis of the project he coaches is sent into the chat as a card. */
    @Test
    public void projectAnalysisIsSentToTheCoach() throws Exception {
        // The request bodies are JSON built by concatenation. The project id from this call links
        // the consultation and the analysis to the same project.
        String project = session.call("pp.project.add_projects_custom", "{\"name\":\"Pump order\"}").path("project_id").asText();
        // The consultation names Wang as its teacher, which makes Wang the coach of this project.
        session.call("pp.consult.add_consult", "{\"project_id\":\"" + project + "\",\"teacher_id\":\"" + wang + "\",\"begintimes\":1798275600}");
        // The analysis response is kept so that its logic_id and Winindex can be compared with the
        // card sent into the chat.
        JsonNode analysis = session.call("pp.logicAnalyse.do_project_an", "{\"project_id\":\"" + project + "\"}");
        MainActivity main = session.open(MainActivity.class, null);
        fromWang("send me the analysis");
        main.findViewById(R.id.tabMessage).performClick();
        rowNamed(main.findViewById(R.id.conversationList), "Wang").findViewById(R.id.rootView).performClick();
        PrivateConversationActivity chat = session.open(PrivateConversationActivity.class, TestSession.nextStarted(session.app));
        chat.findViewById(R.id.moreIco).performClick();
        // The toolbar shown by the more icon is laid out first so that the text 分析报告 can be found
        // among its views and tapped.
        TestSession.clickText(TestSession.layOut(chat.findViewById(R.id.myToolBar)), "分析报告");
        TestSession.waitUntil("the card in the chat", () -> {
            // latest can return null while the store holds no message yet, so the type test is
            // guarded.
            Message last = latest(Conversation.ConversationType.PRIVATE, wang);
            return last != null && last.getContent() instanceof ProjectReportMessageContent;
        });
        // The newest message is read again after the wait, since the lambda's local value is not
        // visible here.
        ProjectReportMessageContent card = (ProjectReportMessageContent) latest(Conversation.ConversationType.PRIVATE, wang).getContent();
        assertEquals("Pump order", card.projectName);
        assertEquals(analysis.path("logic_id").asText(), card.logicId);
        assertEquals(analysis.path("Winindex").asText(), card.projectWinIndex);
    }

    /** A private chat -> its search: a hit older than the page shown brings the chat to that message. */
    @Test
    public void searchInAChatBringsAnOlderMessageBack() throws Exception {
        // The needle is received first and twenty fillers after it, so it is the 21st newest
        // message. The assertion at 276 checks that it falls outside the page the chat first
        // shows.
        fromWang("needle in the history");
        for (int i = 0; i < 20; i++) {
            fromWang("filler " + i);
        }
        Intent intent = new Intent(session.app, PrivateConversationActivity.class);
        intent.putExtra(Constants.CONVERSATION, Conversation.obtain(Conversation.ConversationType.PRIVATE, wang, "Wang"));
        PrivateConversationActivity chat = session.open(PrivateConversationActivity.class, intent);
        ListView rows = chat.findViewById(R.id.conversationList);
        // The chat shows nothing until its first load, so this waits for the newest message,
        // filler 19, before checking the needle's absence.
        TestSession.waitUntil("the newest page", () -> shownIn(rows, "filler 19"));
        assertFalse(shownIn(rows, "needle in the history"));
        chat.findViewById(R.id.search).performClick();
        // The search is started for a result, so it is taken from the chat's result requests
        // rather than from the app's plain starts, and its intent is kept to answer that request.
        Intent toSearch = shadowOf(chat).getNextStartedActivityForResult().intent;
        ConversationMessageSearchActivity search = session.open(ConversationMessageSearchActivity.class, toSearch);
        ((EditText) search.findViewById(R.id.editSearch)).setText("needle");
        RecyclerView hits = search.findViewById(R.id.messageSearchRecyclerView);
        // layOut is polled together with the child count, and the wait passes only at exactly one
        // hit for "needle".
        TestSession.waitUntil("the hit", () -> TestSession.layOut(hits) != null && hits.getChildCount() == 1);
        hits.getChildAt(0).findViewById(R.id.messageSearcnItemView).performClick();
        // Hands the search's result code and data to the chat as the answer to toSearch; the chat
        // gets nothing from the separately opened search screen otherwise.
        shadowOf(chat).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        TestSession.waitUntil("the found message in the chat", () -> shownIn(rows, "needle in the history"));
    }

    /**
     * Builds each row fresh from the adapter with no view to recycle and searches its view tree,
     * so the ListView need not be laid out. It gives false when there is no adapter yet or no
     * rows.
     */
    private static boolean shownIn(ListView rows, String text) {
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            if (viewWithText(rows.getAdapter().getView(i, null, rows), text)) {
                return true;
            }
        }
        return false;
    }

    /** Waits for a row of the list showing the text, and gives the last such row. */
    private static View rowWithText(String what, ListView rows, String text) throws InterruptedException {
        // A one-element array lets the lambda hand out the row. Every row is checked on each poll,
        // so a later match replaces an earlier one.
        View[] found = new View[1];
        TestSession.waitUntil(what, () -> {
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
                // The row is made by the adapter, not taken from the ListView's children, so a
                // click on it reaches only the listeners the adapter set on its views.
                View row = rows.getAdapter().getView(i, null, rows);
                if (viewWithText(row, text)) {
                    found[0] = row;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Chat tab -> a row's long press -> 置顶: the conversation is pinned in the IM store and heads the list. */
    @Test
    public void longPressedChatIsPinnedToTheTop() throws Exception {
        MainActivity main = session.open(MainActivity.class, null);
        fromWang("pin me");
        main.findViewById(R.id.tabMessage).performClick();
        RecyclerView list = main.findViewById(R.id.conversationList);
        // rowNamed also matches a row whose last message ends with the text, so "pin me" finds
        // Wang's row by its content.
        rowNamed(list, "pin me").findViewById(R.id.rootView).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The long press is expected to open an AlertDialog whose first list item is 置顶.
        assertEquals("置顶", menu.getListView().getAdapter().getItem(0).toString());
        // The item is clicked by position 0 with no view and id 0, which is what the dialog's item
        // listener receives.
        menu.getListView().performItemClick(null, 0, 0);
        // The first laid-out child is the head of the list. The chat counts as pinned there only
        // once its name view reads "Wang".
        TestSession.waitUntil("Wang's chat at the top", () -> TestSession.layOut(list) != null
                && "Wang".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.name)).getText()));
        Conversation[] pinned = new Conversation[1];
        // The callback writes into a one-element array that is read right after the call. The
        // value is therefore set only if the callback ran before the call returned; otherwise
        // pinned[0] is null.
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, wang, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation c) {
                pinned[0] = c;
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
        assertTrue(pinned[0].isTop());
    }

    /** A link card in a chat opens its page, titled with the card's title. */
    @Test
    public void linkCardOpensItsPage() throws Exception {
        // The card's link is built from the session's base url, and the exact string is expected
        // back as the page intent's URL extra.
        String page = session.url + "files/offer.html";
        // RichContentMessage.obtain takes the title, the content, an image url (empty here) and
        // the link url.
        RichContentMessage card = RichContentMessage.obtain("Spring offer", "Prices for the new season", "", page);
        card.setUserInfo(new UserInfo(wang, "Wang"));
        RongIMClient.receive(Conversation.ConversationType.PRIVATE, wang, wang, card);
        MainActivity main = session.open(MainActivity.class, null);
        main.findViewById(R.id.tabMessage).performClick();
        rowNamed(main.findViewById(R.id.conversationList), "Wang").findViewById(R.id.rootView).performClick();
        PrivateConversationActivity chat = session.open(PrivateConversationActivity.class, TestSession.nextStarted(session.app));
        ListView rows = chat.findViewById(R.id.conversationList);
        ((android.view.ViewGroup) rowWithText("the card", rows, "Spring offer").findViewById(R.id.contentView)).getChildAt(0).findViewById(R.id.rootView).performClick();
        Intent toPage = TestSession.nextStarted(session.app);
        assertEquals(WebActivity.class.getName(), toPage.getComponent().getClassName());
        // The extra keys are read through the getters of the Kotlin Constants companion.
        assertEquals(page, toPage.getStringExtra(Constants.Companion.getURL()));
        assertEquals("Spring offer", toPage.getStringExtra(Constants.Companion.getNAME()));
    }

    /** A follow-up card in a chat: a tap on its title (inside the card's bubble) opens the follow-up's detail. */
    @Test
    public void followupCardOpensItsDetail() throws Exception {
        // The client is created first because the follow-up below is added against its id.
        String client = session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\"}").path("id").asText();
        FollowMessageContent card = new FollowMessageContent();
        // The card's id is the id of a real follow-up on the server, so that the detail screen can
        // load it. The note is sent in the same form that the card's content carries.
        card.id = session.call("pp.followup.fo_add", "{\"client_id\":\"" + client + "\",\"encode_note\":\"Q2FsbGVkIHRoZSBidXllcg==\"}").path("id").asText();
        card.title = "Acme Trading follow-up";
        card.content = "Q2FsbGVkIHRoZSBidXllcg==";
        card.setUserInfo(new UserInfo(wang, "Wang"));
        RongIMClient.receive(Conversation.ConversationType.PRIVATE, wang, wang, card);
        MainActivity main = session.open(MainActivity.class, null);
        main.findViewById(R.id.tabMessage).performClick();
        rowNamed(main.findViewById(R.id.conversationList), "Wang").findViewById(R.id.rootView).performClick();
        ListView rows = session.open(PrivateConversationActivity.class, TestSession.nextStarted(session.app)).findViewById(R.id.conversationList);
        // TestSession.tap is used on the card's title text inside the row, since the title is the
        // part that opens the detail.
        TestSession.tap(rowWithText("the card", rows, "Acme Trading follow-up"), "Acme Trading follow-up");
        Intent toDetail = TestSession.nextStarted(session.app);
        // The detail is started by an action rather than a class name, so the action string is
        // what is checked.
        assertEquals("com.dalrerel.cloudcoach.intent.action.followdetail", toDetail.getAction());
        // setClass gives the intent a component so that session.open can start it as the detail
        // screen.
        ProjectFollowUpDetailsActivity detail = session.open(ProjectFollowUpDetailsActivity.class, toDetail.setClass(session.app, ProjectFollowUpDetailsActivity.class));
        // The note can only appear after the detail has loaded the follow-up, so the whole window
        // is polled until it shows the text.
        TestSession.waitUntil("the follow-up's note", () -> TestSession.shows(detail.getWindow().getDecorView(), "Called the buyer"));
    }

    /** A recalled message becomes a notice row in the open chat, drawn with its time. */
    @Test
    public void recalledMessageShowsAsANotice() throws Exception {
        // The received message is kept for its id, which recall needs.
        Message message = fromWang("to be recalled");
        Intent intent = new Intent(session.app, PrivateConversationActivity.class);
        intent.putExtra(Constants.CONVERSATION, Conversation.obtain(Conversation.ConversationType.PRIVATE, wang, "Wang"));
        PrivateConversationActivity chat = session.open(PrivateConversationActivity.class, intent);
        assertTrue(RongIMClient.recall(message.getMessageId()));
        ListView rows = chat.findViewById(R.id.conversationList);
        // The last row built from the adapter is checked for a view with id content. The recall
        // notice's row is taken to be the one whose layout has that view.
        TestSession.waitUntil("the notice row", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0
                && rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).findViewById(R.id.content) != null);
    }

    /** Me -> message centre -> search: a private chat's message is found under the sender's name and its hit opens that chat. */
    @Test
    public void searchFindsAPrivateChatAndOpensIt() throws Exception {
        fromWang("quarterly figures attached");
        MainActivity main = session.open(MainActivity.class, null);
        main.findViewById(R.id.tabMine).performClick();
        // The message centre is reached from the Me tab; its search button opens the search across
        // all conversations.
        main.findViewById(R.id.messageCenter).performClick();
        MessageCenterActivity centre = session.open(MessageCenterActivity.class, TestSession.nextStarted(session.app));
        centre.findViewById(R.id.search).performClick();
        ConversationSearchActivity search = session.open(ConversationSearchActivity.class, TestSession.nextStarted(session.app));
        ((EditText) search.findViewById(R.id.editSearch)).setText("quarterly");
        RecyclerView hits = search.findViewById(R.id.messageSearchRecyclerView);
        TestSession.waitUntil("the hit", () -> {
            // measure(0, 0) passes an unspecified size, and layout then fixes 1080 by 1920, so the
            // hits' child views exist on each poll. The wait passes only at exactly one hit.
            hits.measure(0, 0);
            hits.layout(0, 0, 1080, 1920);
            return hits.getChildCount() == 1;
        });
        // The hit for a private chat is labelled with the sender's name, which is shown in the
        // groupName view.
        assertEquals("Wang", ((TextView) hits.getChildAt(0).findViewById(R.id.groupName)).getText().toString());

        hits.getChildAt(0).findViewById(R.id.messageSearcnItemView).performClick();
        Intent toChat = TestSession.nextStarted(session.app);
        assertEquals(PrivateConversationActivity.class.getName(), toChat.getComponent().getClassName());
        // The hit opens the chat through a Conversation parcelable under Constants.CONVERSATION,
        // and its target must be Wang.
        Conversation conversation = toChat.getExtras().getParcelable(Constants.CONVERSATION);
        assertEquals(wang, conversation.getTargetId());
    }

    /** Chat tab "+" -> join a group: a request with a message is kept and admits nobody; the invitation code admits, a wrong one is refused. */
    @Test
    public void foundGroupIsJoinedByItsCodeOnly() throws Exception {
        // The group is created with Wang as a member. The logged-in user then quits it, so joining
        // it through the screens can be tested.
        String group = session.call("tcp.group.create", "{\"group_name\":\"Harbour Sales\",\"userid_str\":\"" + wang + "\"}").path("groupId").asText();
        session.call("tcp.group.quit", "{\"groupid\":\"" + group + "\"}");
        // The group's real invitation code, which is typed last and has to admit the user.
        String code = session.call("tcp.group.info", "{\"groupid\":\"" + group + "\"}").path("auth_code").asText();
        // Item 1 of the chat tab's "+" menu is the one that starts the group search screen.
        SearchAndAddGroupActivity find = session.open(SearchAndAddGroupActivity.class, chatMenuItem(1));
        ((EditText) find.findViewById(R.id.editSearch)).setText("Harbour");
        find.findViewById(R.id.searchButton).performClick();
        RecyclerView groups = find.findViewById(R.id.groupList);
        TestSession.waitUntil("the found group", () -> {
            groups.measure(0, 0);
            groups.layout(0, 0, 1080, 1920);
            return groups.getChildCount() == 1;
        });
        groups.getChildAt(0).findViewById(R.id.addButton).performClick();
        GroupVerificationActivity ask = session.open(GroupVerificationActivity.class, TestSession.nextStarted(session.app));
        // Running the main looper's pending work lets the verification screen finish setting up
        // before its field is typed into.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ask.findViewById(R.id.editVerification)).setText("I sell harbour freight");
        ask.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the request sent", ask::isFinishing);
        // The first groupapply record holds the typed message. The request is only stored, so the
        // user must still not be a member.
        assertEquals("I sell harbour freight", session.records("groupapply").get(0).path("msg").asText());
        assertFalse(isMember(group));

        // The found group's row is still laid out from the earlier search, so its add button can
        // be tapped a second time.
        groups.getChildAt(0).findViewById(R.id.addButton).performClick();
        GroupVerificationActivity verify = session.open(GroupVerificationActivity.class, TestSession.nextStarted(session.app));
        // This control switches the same field to code entry.
        verify.findViewById(R.id.swipeVerification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText codeField = verify.findViewById(R.id.editVerification);

        // Picks a six-digit code that differs from the real one. For example, with a real code of
        // 123456 this types 000000, and with a real code of 000000 it types 111111.
        codeField.setText("000000".equals(code) ? "111111" : "000000");
        verify.findViewById(R.id.rightButton).performClick();
        // String.valueOf turns a missing toast text into "null", so the comparison cannot throw
        // before any toast is shown.
        TestSession.waitUntil("the refusal", () -> "Wrong group code".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A refused code leaves the screen open for another try, and the user is still not a
        // member.
        assertFalse(verify.isFinishing());
        assertFalse(isMember(group));

        codeField.setText(code);
        verify.findViewById(R.id.rightButton).performClick();
        // A correct code closes the screen, and the sync must then show the user as a member.
        TestSession.waitUntil("the screen to close", verify::isFinishing);
        assertTrue(isMember(group));
    }

    /** A group's chat -> "话题": a titled topic is created on the server and announced in the group by its new id. */
    @Test
    public void topicCreatedFromTheGroupChatIsAnnouncedThere() throws Exception {
        String group = session.call("tcp.group.create", "{\"group_name\":\"Harbour Sales\",\"userid_str\":\"" + wang + "\"}").path("groupId").asText();
        // openGroupChat looks the group up by the name Harbour Sales, which is why every group
        // opened this way has that name.
        newTopic(openGroupChat(group), "Q3 pricing");
        // Exactly one topic must exist on the server, and it must carry the typed title.
        JsonNode topics = session.call("tcp.group.subject_list", "{\"groupid\":\"" + group + "\"}").path("list");
        assertEquals(1, topics.size());
        assertEquals("Q3 pricing", topics.get(0).path("title").asText());
        Message notice = latest(Conversation.ConversationType.GROUP, group);
        // The group's newest message announces the topic by its server id.
        assertEquals(topics.get(0).path("id").asText(), ((ThemeMessageContent) notice.getContent()).themeId);
    }

    /** The group chat's "话题" tool: a topic of this title is created. */
    private void newTopic(ConversationActivity chat, String title) throws InterruptedException {
        chat.findViewById(R.id.moreIco).performClick();
        // The tool list lives inside the toolbar shown by the more icon. It is laid out so its
        // entries become child views.
        RecyclerView tools = chat.findViewById(R.id.myToolBar).findViewById(R.id.listView);
        tools.measure(0, 0);
        tools.layout(0, 0, 1080, 1920);
        // There is no break, so every entry captioned 话题 is clicked. With one such entry, one
        // topic editor is started.
        for (int i = 0; i < tools.getChildCount(); i++) {
            if ("话题".equals(((TextView) tools.getChildAt(i).findViewById(R.id.txtCaption)).getText().toString())) {
                tools.getChildAt(i).findViewById(R.id.rootView).performClick();
            }
        }
        // The editor is opened from the start the tool click made. The title is typed and
        // confirmed, and the helper returns once the editor has closed.
        ThemeEditActivity edit = session.open(ThemeEditActivity.class, TestSession.nextStarted(session.app));
        ((EditText) edit.findViewById(R.id.editTheme)).setText(title);
        edit.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the edit screen to close", edit::isFinishing);
    }

    /** Chat tab "+" -> create a group: pick a member, set it open, and the group with both members is on the server and opens,
     * named by its members (the screens ask for no name). */
    @Test
    public void groupCreatedWithAPickedMemberOpensItsChat() throws Exception {
        MainActivity main = session.open(MainActivity.class, null);
        session.call("tcp.im.sync", "{}");
        main.findViewById(R.id.tabMessage).performClick();
        main.findViewById(R.id.add).performClick();
        // The "+" menu is a popup window. Its list is found in the window's content view, and row
        // 0 is the create-group entry.
        ListView menu = shadowOf(session.app).getLatestPopupWindow().getContentView().findViewById(R.id.menuList);
        menu.getAdapter().getView(0, null, menu).findViewById(R.id.menuView).performClick();
        CreateGroupActivity create = session.open(CreateGroupActivity.class, TestSession.nextStarted(session.app));
        // The create screen starts the member picker for a result as it opens, so that request is
        // taken before anything else.
        Intent toPick = shadowOf(create).getNextStartedActivityForResult().intent;
        // After the pick is handed back, the create screen starts the openness screen for a
        // result, and that request is taken next.
        pickMember(create, toPick, "Wang");

        Intent toOpenness = shadowOf(create).getNextStartedActivityForResult().intent;
        SetGroupOpennessActivity openness = session.open(SetGroupOpennessActivity.class, toOpenness);
        ((RadioButton) openness.findViewById(R.id.openRadio)).setChecked(true);
        openness.findViewById(R.id.rightButton).performClick();
        // The openness result goes back to the create screen as its answer to toOpenness, after
        // which the new group's chat is started.
        shadowOf(create).receiveResult(toOpenness, shadowOf(openness).getResultCode(), shadowOf(openness).getResultIntent());
        Intent toChat = TestSession.nextStarted(session.app);
        // The pickers' starts, taken above by their result requests, stay queued before it.
        while (!toChat.getComponent().getClassName().equals(ConversationActivity.class.getName())) {
            toChat = TestSession.nextStarted(session.app);
        }

        // The group's id is the target of the conversation the chat is opened with.
        String group = ((Conversation) toChat.getExtras().getParcelable(Constants.CONVERSATION)).getTargetId();
        TextView title = session.open(ConversationActivity.class, toChat).findViewById(R.id.title);
        // The screens ask for no name, so the group is named by its members: the logged-in user
        // Tester and Wang, joined by 、.
        TestSession.waitUntil("the chat titled by its members", () -> "Tester、Wang".contentEquals(title.getText()));
        assertEquals("Tester、Wang", session.call("tcp.group.info", "{\"groupid\":\"" + group + "\"}").path("group_name").asText());
        // is_open is 1 because the open radio button was checked on the openness screen.
        assertEquals(1, session.call("tcp.group.info", "{\"groupid\":\"" + group + "\"}").path("is_open").asInt());
        assertTrue(isMember(group));
        boolean wangIn = false;
        // A sync from updatetime 0 lists every group-member row. The |= sets wangIn once any row
        // pairs this group with Wang.
        for (JsonNode row : session.call("tcp.im.sync", "{\"updatetime\":\"0\"}").path("groupUserList")) {
            wangIn |= row.path("groupid").asText().equals(group) && row.path("userid").asText().equals(wang);
        }
        assertTrue(wangIn);
    }

    /** Chat tab "+" -> create a group -> the group button before any group exists: no group details open for a missing
     * conversation (they need one). */
    @Test
    public void createGroupButtonOpensNoDetailsBeforeTheGroupExists() throws Exception {
        // Item 0 of the chat tab's "+" menu opens the create-group screen.
        CreateGroupActivity create = session.open(CreateGroupActivity.class, chatMenuItem(0));
        create.findViewById(R.id.add).performClick();
        // Takes every start left in the app's queue and checks that none is the group details. The
        // test also passes if nothing was started.
        for (Intent next; (next = shadowOf(session.app).getNextStartedActivity()) != null; ) {
            assertFalse(GroupDetailActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /** A topic's row in the chat tab opens the topic chat, whose message goes to the topic. Each test's topic has its
     * own title, as the IM stand-in keeps other tests' conversations in the chat tab. */
    @Test
    public void topicChatOpensFromItsRowAndSendsThere() throws Exception {
        String group = session.call("tcp.group.create", "{\"group_name\":\"Harbour Sales\",\"userid_str\":\"" + wang + "\"}").path("groupId").asText();
        // The topic is created through the API, and its id comes back as subGroupId.
        String topic = session.call("tcp.group.create_subject", "{\"groupid\":\"" + group + "\",\"title\":\"Q3 rebates\"}").path("subGroupId").asText();
        MainActivity main = session.open(MainActivity.class, null);
        // A notification into the topic's conversation puts a row for it in the chat tab, named by
        // the topic's title.
        RongIMClient.receive(Conversation.ConversationType.GROUP, topic, wang, GroupNotificationMessage.obtain(wang, "Create", "", "Wang opened the topic"));
        main.findViewById(R.id.tabMessage).performClick();
        // The row's click reads the stored group's type, so the row is tapped only once the sync
        // has stored the topic as a topic.
        awaitTopicStored(topic);
        rowNamed(main.findViewById(R.id.conversationList), "Q3 rebates").findViewById(R.id.rootView).performClick();
        Intent toTopic = TestSession.nextStarted(session.app);
        assertEquals(ThemeConversationActivity.class.getName(), toTopic.getComponent().getClassName());
        ThemeConversationActivity chat = session.open(ThemeConversationActivity.class, toTopic);
        ((EditText) chat.findViewById(R.id.contentEdit)).setText("price list v2");
        chat.findViewById(R.id.sendButton).performClick();
        TestSession.waitUntil("the message in the topic", () -> {
            Message last = latest(Conversation.ConversationType.GROUP, topic);
            // Passes only once the newest message in the topic's own conversation is a text with
            // the sent words.
            return last != null && last.getContent() instanceof TextMessage && "price list v2".equals(((TextMessage) last.getContent()).getContent());
        });
    }

    /** A topic chat's forward ("转推") into its own group without the messages announces the topic in the group. */
    @Test
    public void topicIsForwardedIntoItsGroup() throws Exception {
        String group = session.call("tcp.group.create", "{\"group_name\":\"Harbour Sales\",\"userid_str\":\"" + wang + "\"}").path("groupId").asText();
        String topic = session.call("tcp.group.create_subject", "{\"groupid\":\"" + group + "\",\"title\":\"Q3 margins\"}").path("subGroupId").asText();
        MainActivity main = session.open(MainActivity.class, null);
        // The notification stores the group's own conversation, so the group can be offered and
        // announced into.
        RongIMClient.receive(Conversation.ConversationType.GROUP, group, wang, GroupNotificationMessage.obtain(wang, "Create", "", "Wang created the group"));
        // The topic is given a message so that it has content that the forward could include.
        RongIMClient.receive(Conversation.ConversationType.GROUP, topic, wang, TextMessage.obtain("first draft"));
        main.findViewById(R.id.tabMessage).performClick();
        awaitTopicStored(topic);
        rowNamed(main.findViewById(R.id.conversationList), "Q3 margins").findViewById(R.id.rootView).performClick();
        ThemeConversationActivity chat = session.open(ThemeConversationActivity.class, TestSession.nextStarted(session.app));
        chat.findViewById(R.id.add).performClick();
        RetweetActivity retweet = session.open(RetweetActivity.class, TestSession.nextStarted(session.app));
        ((RadioButton) retweet.findViewById(R.id.thisGroupButton)).setChecked(true);
        ((RadioButton) retweet.findViewById(R.id.thisUnIncludeContentButton)).setChecked(true);
        // Both radio buttons above pick forwarding into this same group without the messages.
        retweet.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the forward to close", retweet::isFinishing);
        Message announced = latest(Conversation.ConversationType.GROUP, group);
        // The forward lands in the parent group as a topic message that carries the topic's id.
        assertEquals(topic, ((ThemeMessageContent) announced.getContent()).themeId);
    }

    /** Group chat -> its details -> "+": a picked colleague is invited on the server and joins the member grid. */
    @Test
    public void invitedMemberJoinsTheGroupGrid() throws Exception {
        String li = session.server.addUser("13700000000", "0", "Li").get("id").asText();
        String group = session.call("tcp.group.create", "{\"group_name\":\"Harbour Sales\",\"userid_str\":\"" + wang + "\"}").path("groupId").asText();
        ConversationActivity chat = openGroupChat(group);
        // The add button in a group chat opens the group's details.
        chat.findViewById(R.id.add).performClick();
        GroupDetailActivity details = session.open(GroupDetailActivity.class, TestSession.nextStarted(session.app));
        RecyclerView grid = details.findViewById(R.id.groupList);
        // Wang in the grid shows the members have loaded, so the grid's cells are ready to be
        // read.
        TestSession.waitUntil("the member grid", () -> TestSession.shows(TestSession.layOut(grid), "Wang"));
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Taps the first cell whose name is empty, taken here as the "+" cell, and stops at
            // it.
            if (((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().length() == 0) {
                grid.getChildAt(i).findViewById(R.id.userInfoView).performClick();
                break;
            }
        }
        // The details screen asks for the pick for a result, so it is the one that receives the
        // picked member.
        pickMember(details, shadowOf(details).getNextStartedActivityForResult().intent, "Li");
        TestSession.waitUntil("Li in the grid", () -> TestSession.shows(TestSession.layOut(grid), "Li"));
        boolean liIn = false;
        // Li must appear in the full sync's member rows for this group, that is, invited on the
        // server and not just drawn in the grid.
        for (JsonNode row : session.call("tcp.im.sync", "{\"updatetime\":\"0\"}").path("groupUserList")) {
            liIn |= row.path("groupid").asText().equals(group) && row.path("userid").asText().equals(li);
        }
        assertTrue(liIn);
    }

    /** Group chat -> a topic, whose notice loads it from the server, Wang joins it and the chat is opened again -> the group's
     * details -> 解散群组 -> 确定: the owner's group is dismissed on the server and its chat closes. */
    @Test
    public void ownerDismissesTheGroupWithATopicAndItsChatCloses() throws Exception {
        String group = session.call("tcp.group.create", "{\"group_name\":\"Harbour Sales\",\"userid_str\":\"" + wang + "\"}").path("groupId").asText();
        ConversationActivity first = openGroupChat(group);
        // The topic is made in the first chat, where its creator is the only participant, as the
        // count checks.
        newTopic(first, "Q4 pricing");
        awaitUserNum(first, "1人参与");  // its creator
        // The topic has to be read from the server's list because newTopic returns nothing.
        String topic = session.call("tcp.group.subject_list", "{\"groupid\":\"" + group + "\"}").path("list").get(0).path("id").asText();
        // Wang joins the topic as himself, so the participant count on the server rises to two.
        session.callAs("13900000000", "Wang", "tcp.group.join_subject", "{\"sub_groupid\":\"" + topic + "\"}");
        // The first chat is left so that the group's chat is opened again and its topic notice
        // reloads the count.
        session.leave(ConversationActivity.class);
        ConversationActivity chat = openGroupChat(group);
        awaitUserNum(chat, "2人参与");
        chat.findViewById(R.id.add).performClick();
        GroupDetailActivity details = session.open(GroupDetailActivity.class, TestSession.nextStarted(session.app));
        TestSession.waitUntil("the member grid", () -> TestSession.shows(TestSession.layOut(details.findViewById(R.id.groupList)), "Wang"));
        TextView quit = details.findViewById(R.id.quitButton);
        // The quit button reads 解散群组 only for the owner. The wait holds until the details have
        // loaded that state.
        TestSession.waitUntil("the owner's button", () -> "解散群组".contentEquals(quit.getText()));
        quit.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSession.waitUntil("the chat to close", chat::isFinishing);
        // The group's server record must be marked deleted. get() throws if no record has this id.
        assertEquals(1, session.records("group").stream().filter(g -> g.path("id").asText().equals(group)).findFirst().get().path("is_delete").asInt());
    }

    /** The topic notice's member count, read from the server as the chat shows it. */
    private static void awaitUserNum(ConversationActivity chat, String count) throws InterruptedException {
        // The count is read from the first txtUserNum found in the laid-out chat list, and the
        // wait passes when it equals the given text.
        ListView rows = chat.findViewById(R.id.conversationList);
        TestSession.waitUntil("the topic notice's member count from the server", () -> {
            TextView shown = TestSession.layOut(rows).findViewById(R.id.txtUserNum);
            return shown != null && shown.getText().toString().equals(count);
        });
    }

    /** A topic chat's "转推" to another group with all its messages -> that group picked -> 发送: the group gets a copy of the topic on the server. */
    @Test
    public void topicIsForwardedWithItsMessagesToAnotherGroup() throws Exception {
        // With its messages included, the copy's newest message should be a bundle of the topic's
        // history.
        String copy = forwardTopicToAnotherGroup(true);
        TestSession.waitUntil("the messages in the copy", () -> {
            Message history = latest(Conversation.ConversationType.GROUP, copy);
            return history != null && history.getContent() instanceof HistoryMessageContent;
        });
    }

    /** The same "转推" to another group without its messages: the copy is made on the server and the forward is told a success. */
    @Test
    public void topicIsForwardedWithoutItsMessagesToAnotherGroup() throws Exception {
        forwardTopicToAnotherGroup(false);
        // Without messages, the forward's success toast is the sign checked here, along with the
        // copy that the helper waits for.
        TestSession.waitUntil("the forward's success", () -> "转推成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** From a topic's chat through "转推" to the group Harbour Buyers; answers the id of the topic's copy there on the server. */
    private String forwardTopicToAnotherGroup(boolean withItsMessages) throws Exception {
        // Two groups are made: the topic belongs to Harbour Sales, and its copy should land in
        // Harbour Buyers.
        String group = session.call("tcp.group.create", "{\"group_name\":\"Harbour Sales\",\"userid_str\":\"" + wang + "\"}").path("groupId").asText();
        String buyers = session.call("tcp.group.create", "{\"group_name\":\"Harbour Buyers\",\"userid_str\":\"" + wang + "\"}").path("groupId").asText();
        String topic = session.call("tcp.group.create_subject", "{\"groupid\":\"" + group + "\",\"title\":\"Q4 freight\"}").path("subGroupId").asText();
        MainActivity main = session.open(MainActivity.class, null);
        // Notifications into both groups store their conversations, so Harbour Buyers can be
        // picked in the conversation list.
        RongIMClient.receive(Conversation.ConversationType.GROUP, group, wang, GroupNotificationMessage.obtain(wang, "Create", "", "Wang created the group"));
        RongIMClient.receive(Conversation.ConversationType.GROUP, buyers, wang, GroupNotificationMessage.obtain(wang, "Create", "", "Wang created the buyers' group"));
        // The topic gets a message so there is history to copy when messages are included.
        RongIMClient.receive(Conversation.ConversationType.GROUP, topic, wang, TextMessage.obtain("rates rise in October"));
        main.findViewById(R.id.tabMessage).performClick();
        awaitTopicStored(topic);
        rowNamed(main.findViewById(R.id.conversationList), "Q4 freight").findViewById(R.id.rootView).performClick();
        ThemeConversationActivity chat = session.open(ThemeConversationActivity.class, TestSession.nextStarted(session.app));
        chat.findViewById(R.id.add).performClick();
        RetweetActivity retweet = session.open(RetweetActivity.class, TestSession.nextStarted(session.app));
        ((RadioButton) retweet.findViewById(R.id.otherGroupButton)).setChecked(true);
        // Only when the messages are included are both the include option and the all-messages
        // option ticked.
        if (withItsMessages) {
            ((RadioButton) retweet.findViewById(R.id.otherIncludeContentButton)).setChecked(true);
            ((RadioButton) retweet.findViewById(R.id.otherAllContentButton)).setChecked(true);
        }
        retweet.findViewById(R.id.rightButton).performClick();
        SelectConversationActivity select = session.open(SelectConversationActivity.class, TestSession.nextStarted(session.app));
        ListView conversations = select.findViewById(R.id.list);
        // Harbour Buyers is tapped in the conversation picker, which shows a send dialog.
        rowWithText("the other group among the conversations", conversations, "Harbour Buyers").findViewById(R.id.root).performClick();
        TestSession.dialog().findViewById(R.id.dialogSend).performClick();
        String[] copy = new String[1];
        // Polls the buyers' topic list until it holds exactly one topic titled Q4 freight. copy[0]
        // gets that topic's id, or null while none is there.
        TestSession.waitUntil("the copy in the other group", () -> {
            try {
                JsonNode copies = session.call("tcp.group.subject_list", "{\"groupid\":\"" + buyers + "\"}").path("list");
                copy[0] = copies.size() == 1 && "Q4 freight".equals(copies.get(0).path("title").asText()) ? copies.get(0).path("id").asText() : null;
                return copy[0] != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return copy[0];
    }

    /** Group chat -> its details: the owner's openness switch flips the group on the server; the QR card shows how long the server's code lasts. */
    @Test
    public void groupIsOpenedAndItsCardShowsItsCodesLifetime() throws Exception {
        String group = session.call("tcp.group.create", "{\"group_name\":\"Harbour Sales\",\"userid_str\":\"" + wang + "\"}").path("groupId").asText();
        ConversationActivity chat = openGroupChat(group);
        chat.findViewById(R.id.add).performClick();
        GroupDetailActivity details = session.open(GroupDetailActivity.class, TestSession.nextStarted(session.app));
        // The group's info is fetched once. Its auth_code shows on the details screen once they
        // have loaded, and its is_open is the value before the switch.
        JsonNode info = session.call("tcp.group.info", "{\"groupid\":\"" + group + "\"}");
        TextView code = details.findViewById(R.id.code);
        TestSession.waitUntil("the group's details", () -> info.path("auth_code").asText().contentEquals(code.getText()));
        int open = info.path("is_open").asInt();
        details.findViewById(R.id.statusButton).performClick();
        TestSession.waitUntil("the openness switched on the server", () -> {
            try {
                // The switch flips the flag. With open 0 the wait expects 1, and with open 1 it
                // expects 0.
                return session.call("tcp.group.info", "{\"groupid\":\"" + group + "\"}").path("is_open").asInt() == 1 - open;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The bar view opens the card screen, whose text names the code's lifetime in days.
        details.findViewById(R.id.barView).performClick();
        MaxCardActivity card = session.open(MaxCardActivity.class, TestSession.nextStarted(session.app));
        TextView life = card.findViewById(R.id.max_card_tv);
        // The server's life_day for the group's QR code. With 7 the card text must start with
        // 该二维码7天内.
        int days = session.call("tcp.group.qr_code", "{\"groupid\":\"" + group + "\"}").path("life_day").asInt();
        TestSession.waitUntil("the code's lifetime", () -> life.getText().toString().startsWith("该二维码" + days + "天内"));
    }

    /** Group chat -> its details -> the name: an empty name is refused, a new one is saved on the server. */
    @Test
    public void groupIsRenamedFromItsDetailsButNotToNothing() throws Exception {
        String group = session.call("tcp.group.create", "{\"group_name\":\"Harbour Sales\",\"userid_str\":\"" + wang + "\"}").path("groupId").asText();
        ConversationActivity chat = openGroupChat(group);
        chat.findViewById(R.id.add).performClick();
        GroupDetailActivity details = session.open(GroupDetailActivity.class, TestSession.nextStarted(session.app));
        details.findViewById(R.id.nameView).performClick();
        EditGroupNameActivity rename = session.open(EditGroupNameActivity.class, TestSession.nextStarted(session.app));
        EditText name = rename.findViewById(R.id.name_edit_text);

        // An empty name is refused at once with a toast, so the check needs no wait.
        name.setText("");
        rename.findViewById(R.id.rightButton).performClick();
        assertEquals("群组名字不能为空", ShadowToast.getTextOfLatestToast());

        name.setText("Harbour Team");
        rename.findViewById(R.id.rightButton).performClick();
        // The new name counts only once the server's group info returns it.
        TestSession.waitUntil("the new name on the server", () -> {
            try {
                return "Harbour Team".equals(session.call("tcp.group.info", "{\"groupid\":\"" + group + "\"}").path("group_name").asText());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** In the chat's member picker started for a result, ticks the member of the name, confirms and hands the pick back. */
    /** The chat tab's "+" menu, its item at the position given tapped: the screen it starts. */
    private Intent chatMenuItem(int position) throws InterruptedException {
        // Opens the main screen, shows the chat tab, taps "+", then builds the popup's row at that
        // position from its adapter, taps its menuView, and returns the start it caused.
        MainActivity main = session.open(MainActivity.class, null);
        main.findViewById(R.id.tabMessage).performClick();
        main.findViewById(R.id.add).performClick();
        ListView menu = shadowOf(session.app).getLatestPopupWindow().getContentView().findViewById(R.id.menuList);
        menu.getAdapter().getView(position, null, menu).findViewById(R.id.menuView).performClick();
        return TestSession.nextStarted(session.app);
    }

    /**
     * Waits for a row whose name equals the given name, the last such row if there are several. It
     * ticks that row, confirms with the right button, and hands the picker's result to the asker
     * under toPick.
     */
    private void pickMember(android.app.Activity asker, Intent toPick, String name) throws InterruptedException {
        SelectMemberActivity pick = session.open(SelectMemberActivity.class, toPick);
        ListView members = pick.findViewById(R.id.list);
        View[] row = new View[1];
        TestSession.waitUntil(name + " in the member list", () -> {
            for (int i = 0; members.getAdapter() != null && i < members.getAdapter().getCount(); i++) {
                View r = members.getAdapter().getView(i, null, members);
                if (name.equals(((TextView) r.findViewById(R.id.name)).getText().toString())) {
                    row[0] = r;
                }
            }
            return row[0] != null;
        });
        row[0].findViewById(R.id.root).performClick();
        pick.findViewById(R.id.rightButton).performClick();
        shadowOf(asker).receiveResult(toPick, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    }

    /** Chat tab -> the group's row, once the IM server's notice of the new group has made the app sync it. */
    private ConversationActivity openGroupChat(String group) throws Exception {
        MainActivity main = session.open(MainActivity.class, null);
        // A group notification from Wang stores the group's conversation, so a row named Harbour
        // Sales appears in the chat tab.
        RongIMClient.receive(Conversation.ConversationType.GROUP, group, wang, GroupNotificationMessage.obtain(wang, "Create", "", "Wang created the group"));
        main.findViewById(R.id.tabMessage).performClick();
        // Only groups named Harbour Sales can be opened by this helper.
        rowNamed(main.findViewById(R.id.conversationList), "Harbour Sales").findViewById(R.id.rootView).performClick();
        return session.open(ConversationActivity.class, TestSession.nextStarted(session.app));
    }

    /** Wang's chat -> the message's long-press menu -> "更多": the selection screen with that message chosen. */
    private ForwardActivity chooseInTheMoreScreen(String text) throws InterruptedException {
        // A long press is a touch: the screens are in touch mode, as on a phone (the list keeps no selected row to lose)
        ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
        // Wang's chat is opened by hand, since the message to choose has already been received.
        Intent intent = new Intent(session.app, PrivateConversationActivity.class);
        intent.putExtra(Constants.CONVERSATION, Conversation.obtain(Conversation.ConversationType.PRIVATE, wang, "Wang"));
        PrivateConversationActivity chat = session.open(PrivateConversationActivity.class, intent);
        ListView rows = chat.findViewById(R.id.conversationList);
        // The long press goes to the bubble's content view, which holds the menu.
        rowWithText("the message's bubble", rows, text).findViewById(R.id.contentView).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Every item captioned 更多 is clicked, as the loop has no break.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if ("更多".equals(menu.getListView().getAdapter().getItem(i).toString())) {
                menu.getListView().performItemClick(null, i, i);
            }
        }
        ForwardActivity more = session.open(ForwardActivity.class, TestSession.nextStarted(session.app));
        // The screen counts as ready once its delete button is found.
        TestSession.waitUntil("the chosen message", () -> more.findViewById(R.id.delButton) != null);
        return more;
    }

    /** Group chat: "@" typed in the input opens the member picker; the picked member shows once as "@Wang ", and the
     * message sent mentions him. The mention is drawn as a bitmap of the name's measured text, which needs real graphics. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void memberPickedAfterTheAtSignIsMentionedOnce() throws Exception {
        String group = session.call("tcp.group.create", "{\"group_name\":\"Harbour Sales\",\"userid_str\":\"" + wang + "\"}").path("groupId").asText();
        ConversationActivity chat = openGroupChat(group);
        EditText input = chat.findViewById(R.id.contentEdit);
        // Typing "@" at the cursor makes the chat start the member picker for a result.
        input.getText().insert(input.getSelectionStart(), "@");
        Intent toPick = shadowOf(chat).getNextStartedActivityForResult().intent;
        SelectGroupUserActivity pick = session.open(SelectGroupUserActivity.class, toPick);
        ListView members = pick.findViewById(R.id.list);
        // The group's only other member, Wang, must be the single row in the picker.
        TestSession.waitUntil("Wang in the picker", () -> members.getAdapter().getCount() == 1);
        members.getAdapter().getView(0, null, members).findViewById(R.id.root).performClick();
        shadowOf(chat).receiveResult(toPick, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // The mention goes into the input as "@Wang " with a trailing space.
        assertEquals("@Wang ", input.getText().toString());
        chat.findViewById(R.id.sendButton).performClick();
        TestSession.waitUntil("the message in the group", () -> latest(Conversation.ConversationType.GROUP, group).getContent() instanceof TextMessage);
        Message sent = latest(Conversation.ConversationType.GROUP, group);
        assertEquals("@Wang ", ((TextMessage) sent.getContent()).getContent());
        // The sent message's mention list must hold Wang's id and nothing else.
        assertEquals(List.of(wang), sent.getContent().getMentionedInfo().getMentionedUserIdList());
    }

    /** A chosen message -> 转发 -> 逐条转发 -> a group from the conversations -> 发送: the message is sent into the group. */
    @Test
    public void messageChosenInTheMoreScreenIsForwardedToAGroup() throws Exception {
        String group = session.call("tcp.group.create", "{\"group_name\":\"Harbour Sales\",\"userid_str\":\"" + wang + "\"}").path("groupId").asText();
        // The group notification stores the group's conversation, so it is offered in the picker.
        RongIMClient.receive(Conversation.ConversationType.GROUP, group, wang, GroupNotificationMessage.obtain(wang, "Create", "", "Wang created the group"));
        fromWang("tender closes Monday");
        ForwardActivity more = chooseInTheMoreScreen("tender closes Monday");
        more.findViewById(R.id.forwardButton).performClick();
        // 逐条转发 sends each chosen message on its own, so the group should get the plain text
        // message.
        TestSession.dialog().findViewById(R.id.batchSendButton).performClick();
        sendToHarbourSales();
        TestSession.waitUntil("the message in the group", () -> {
            Message last = latest(Conversation.ConversationType.GROUP, group);
            return last != null && last.getContent() instanceof TextMessage && "tender closes Monday".equals(((TextMessage) last.getContent()).getContent());
        });
    }

    /** A chosen message -> 转发 -> 合并转发 -> a group -> 发送: the group gets the bundle, titled by the chat it comes from (not
     * by the group's topic that has Wang's id); tapping it in the group's chat opens the forward's page, which lists Wang's message. */
    @Test
    public void messageChosenInTheMoreScreenIsForwardedMergedToAGroup() throws Exception {
        String group = session.call("tcp.group.create", "{\"group_name\":\"Harbour Sales\",\"userid_str\":\"" + wang + "\"}").path("groupId").asText();
        // The topic created here gets Wang's id as its id. The bundle's title must still come from
        // the private chat, not from this topic.
        assertEquals(wang, session.call("tcp.group.create_subject", "{\"groupid\":\"" + group + "\",\"title\":\"Q1 leads\"}").path("subGroupId").asText());
        RongIMClient.receive(Conversation.ConversationType.GROUP, group, wang, GroupNotificationMessage.obtain(wang, "Create", "", "Wang created the group"));
        Message forwarded = fromWang("tender closes Monday");
        ForwardActivity more = chooseInTheMoreScreen("tender closes Monday");
        more.findViewById(R.id.forwardButton).performClick();
        // This dialog button is the merged forward, which sends one bundle instead of single
        // messages.
        TestSession.dialog().findViewById(R.id.sendButton).performClick();
        sendToHarbourSales();
        TestSession.waitUntil("the bundle in the group", () -> latest(Conversation.ConversationType.GROUP, group) != null
                && latest(Conversation.ConversationType.GROUP, group).getContent() instanceof HistoryMessageContent);
        HistoryMessageContent bundle = (HistoryMessageContent) latest(Conversation.ConversationType.GROUP, group).getContent();
        // The title joins both users' names as the chat's record, and the content gives the count
        // of messages.
        assertEquals("Tester和Wang的聊天记录", bundle.title);  // what its row shows
        assertEquals("1条聊天记录", bundle.content);

        // The private chat is left so that the group's chat can be opened from the chat tab.
        session.leave(PrivateConversationActivity.class);  // back from Wang's chat to the chat tab
        ListView rows = openGroupChat(group).findViewById(R.id.conversationList);
        ((View) rowWithText("the bundle's row", rows, "Tester和Wang的聊天记录").findViewById(R.id.chatRecordTitle).getParent()).performClick();
        android.app.Activity history = session.open(ViewHistoryMessageActivity.class, TestSession.nextStarted(session.app));
        // The history screen loads a page into its WebView, and its last loaded URL is fetched
        // directly.
        String page = shadowOf((android.webkit.WebView) history.findViewById(R.id.webView)).getLastLoadedUrl();
        // The page is read over its URL as UTF-8 text, so its HTML can be searched.
        String html = new String(new java.net.URL(page).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<h1>Tester和Wang的聊天记录</h1>") && html.contains("1条聊天记录") && html.contains("<p>Tester "));
        // The page lists each message by sender and text, and the message's UId must not appear in
        // it.
        assertTrue(html, html.contains("<p>Wang：tender closes Monday</p>") && !html.contains(forwarded.getUId()));  // each message's sender and text
    }

    /** In the conversation picker a group is tapped and its dialog cancelled, then another group -> 发送: only the second
     * group gets the message, not the one whose pick was cancelled. */
    @Test
    public void cancelledPickInThePickerGetsNoForward() throws Exception {
        String group = session.call("tcp.group.create", "{\"group_name\":\"Pier Sales\",\"userid_str\":\"" + wang + "\"}").path("groupId").asText();
        String other = session.call("tcp.group.create", "{\"group_name\":\"Dock Crew\",\"userid_str\":\"" + wang + "\"}").path("groupId").asText();
        RongIMClient.receive(Conversation.ConversationType.GROUP, group, wang, GroupNotificationMessage.obtain(wang, "Create", "", "Wang created the group"));
        // The other group's notification is kept as its newest message, to show later that nothing
        // was sent there.
        Message before = RongIMClient.receive(Conversation.ConversationType.GROUP, other, wang, GroupNotificationMessage.obtain(wang, "Create", "", "Wang created the group"));
        fromWang("tender closes Monday");
        ForwardActivity more = chooseInTheMoreScreen("tender closes Monday");
        more.findViewById(R.id.forwardButton).performClick();
        TestSession.dialog().findViewById(R.id.batchSendButton).performClick();
        SelectConversationActivity select = session.open(SelectConversationActivity.class, TestSession.nextStarted(session.app));
        ListView conversations = select.findViewById(R.id.list);
        rowWithText("Dock Crew among the conversations", conversations, "Dock Crew").findViewById(R.id.root).performClick();
        // Cancelling the dialog for Dock Crew must drop that pick before Pier Sales is tapped.
        TestSession.dialog().findViewById(R.id.dialogCancel).performClick();
        rowWithText("Pier Sales among the conversations", conversations, "Pier Sales").findViewById(R.id.root).performClick();
        TestSession.dialog().findViewById(R.id.dialogSend).performClick();
        // The picker closes once the forward has ended.
        TestSession.waitUntil("the forward to end", select::isFinishing);
        Message last = latest(Conversation.ConversationType.GROUP, group);
        assertTrue(last.getContent() instanceof TextMessage && "tender closes Monday".equals(((TextMessage) last.getContent()).getContent()));
        // Dock Crew's newest message is still the notification, so the cancelled pick sent
        // nothing.
        assertEquals(before.getMessageId(), latest(Conversation.ConversationType.GROUP, other).getMessageId());
    }

    /** In the conversation picker: the group Harbour Sales, then the dialog's 发送. */
    private void sendToHarbourSales() throws InterruptedException {
        // The picker is opened from the start made by the previous step, and Harbour Sales is
        // chosen in it and sent to.
        SelectConversationActivity select = session.open(SelectConversationActivity.class, TestSession.nextStarted(session.app));
        ListView conversations = select.findViewById(R.id.list);
        rowWithText("the group among the conversations", conversations, "Harbour Sales").findViewById(R.id.root).performClick();
        TestSession.dialog().findViewById(R.id.dialogSend).performClick();
    }

    /** A chat message's long-press menu -> "更多" -> delete: the chosen message leaves the IM store, the other stays. */
    @Test
    public void messageChosenInTheMoreScreenIsDeleted() throws Exception {
        fromWang("keep this");
        // The message to delete is kept for its id, which is compared with the history afterwards.
        Message doomed = fromWang("delete this");
        ForwardActivity more = chooseInTheMoreScreen("delete this");
        more.findViewById(R.id.delButton).performClick();
        TestSession.waitUntil("the screen to close", more::isFinishing);

        List<Message> left = new java.util.ArrayList<>();
        // The callback fills the list, which is read right after the call. Only messages delivered
        // before the call returns are counted.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, wang, Long.MAX_VALUE, 100, 0,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        left.addAll(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
        // The deleted id must be gone from the history, while the other message is still there.
        assertTrue(left.stream().noneMatch(m -> m.getMessageId() == doomed.getMessageId()));
        assertTrue(left.stream().anyMatch(m -> m.getContent() instanceof TextMessage && "keep this".equals(((TextMessage) m.getContent()).getContent())));
    }

    /** A consultation notice lists the system conversation in the chat tab; its row opens the notices, and the notice its consultation. */
    @Test
    public void systemNoticeOpensFromTheChatTabIntoItsConsultation() throws Exception {
        String project = session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\"}").path("project_id").asText();
        // The consultation names the logged-in user as its teacher, one hour after now in epoch
        // seconds, so the detail is expected to show Tester.
        String consult = session.call("pp.consult.add_consult", "{\"project_id\":\"" + project + "\",\"teacher_id\":\"" + myId()
                + "\",\"begintimes\":" + (System.currentTimeMillis() / 1000 + 3600) + ",\"consult_minute\":\"Pricing\"}").path("id").asText();
        MainActivity main = session.open(MainActivity.class, null);
        TextMessage notice = TextMessage.obtain("Your consultation was booked");
        // The notice's extra carries the consultation's id under data.id, which is what leads to
        // the consultation.
        notice.setExtra("{\"data\":{\"id\":\"" + consult + "\"}}");
        // System notices go into a SYSTEM conversation with target and sender system2.
        RongIMClient.receive(Conversation.ConversationType.SYSTEM, "system2", "system2", notice);
        main.findViewById(R.id.tabMessage).performClick();
        // The system conversation's row is found by its last message's text.
        rowNamed(main.findViewById(R.id.conversationList), "Your consultation was booked").findViewById(R.id.rootView).performClick();
        Intent toNotices = TestSession.nextStarted(session.app);
        assertEquals(SystemMessageListActivity.class.getName(), toNotices.getComponent().getClassName());
        SystemMessageListActivity notices = session.open(SystemMessageListActivity.class, toNotices);
        ListView rows = notices.findViewById(R.id.conversationList);
        // A one-element array lets the lambda record the notice's position, the last matching row.
        int[] at = {-1};
        TestSession.waitUntil("the notice", () -> {
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
                if (viewWithText(rows.getAdapter().getView(i, null, rows), "Your consultation was booked")) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        // The ListView's item click is fired with a freshly built row at that position.
        rows.performItemClick(rows.getAdapter().getView(at[0], null, rows), at[0], at[0]);
        Intent toConsult = TestSession.nextStarted(session.app);
        // The consultation is started by an action, which is checked and then given the detail
        // class to open.
        assertEquals("com.dalrerel.cloudcoach.intent.action.coachdetail", toConsult.getAction());
        CoachDetailActivity detail = session.open(CoachDetailActivity.class, toConsult.setClass(session.app, CoachDetailActivity.class));
        TestSession.waitUntil("the consultation's coach", () -> "Tester".contentEquals(((TextView) detail.findViewById(R.id.textName)).getText()));
    }

    /** Me -> message centre: a colleague's shared AI suggestion is a station message; its category shows it unread and opens it. */
    @Test
    public void sharedSuggestionIsAStationMessage() throws Exception {
        // Li shares a suggestion as a station message to the logged-in user.
        session.callAs("13700000000", "Li", "pp.commonAi.transfer_message", "{\"content\":\"Call the buyer before Friday\",\"to_userid\":\"" + myId() + "\",\"rel_type\":\"6\",\"rel_id\":\"0\"}");
        MainActivity main = session.open(MainActivity.class, null);
        main.findViewById(R.id.tabMine).performClick();
        main.findViewById(R.id.messageCenter).performClick();
        MessageCenterActivity centre = session.open(MessageCenterActivity.class, TestSession.nextStarted(session.app));
        ListView categories = centre.findViewById(R.id.list);
        TestSession.waitUntil("the categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
        int station = 0;
        while (!CommGroupManager.SYSTEM_STATION_ID.equals(((Conversation) categories.getAdapter().getItem(station)).getTargetId())) station++;
        // The found position is copied into a final variable so the lambdas below can use it.
        int at = station;
        // The station category must show one unread message.
        TestSession.waitUntil("the unread count", () -> "1".equals(((TextView) categories.getAdapter().getView(at, null, categories).findViewById(R.id.count)).getText().toString()));
        categories.performItemClick(categories.getAdapter().getView(at, null, categories), at, at);
        StationMessageListActivity messages = session.open(StationMessageListActivity.class, TestSession.nextStarted(session.app));
        RecyclerView rows = messages.findViewById(R.id.listView);
        // The station list must hold exactly the one shared message, and its first row must show
        // the text.
        TestSession.waitUntil("the station message", () -> rows.getAdapter().getItemCount() == 1 && TestSession.shows(TestSession.row(rows, 0), "Call the buyer before Friday"));
    }

    /**
     * Searches the view tree depth first for a TextView, or any of its subclasses, whose whole
     * text equals the given text.
     */
    private static boolean viewWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (viewWithText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The chat list's row titled name (or showing it as its last message), once it shows (the IM store keeps earlier tests' chats). */
    private static View rowNamed(RecyclerView list, String name) throws InterruptedException {
        // On each poll the list is measured with an unspecified size and laid out at 1080 by 1920,
        // so new rows become children. The last matching child wins.
        View[] row = new View[1];
        TestSession.waitUntil("the row of " + name, () -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                // A row matches when its name equals the text or its last message ends with it.
                // For example, "pin me" finds Wang's row by its content.
                if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString())
                        || ((TextView) list.getChildAt(i).findViewById(R.id.content)).getText().toString().endsWith(name)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Waits until the main screen's IM sync has stored the topic as one (type 1), which its row's click reads. */
    private static void awaitTopicStored(String topic) throws InterruptedException {
        TestSession.waitUntil("the topic in the app's group store", () -> {
            try {
                // The app's stored group row for the topic's id is read through its ORMLite DAO.
                Dao<GroupBak, Object> groups = Im.Companion.getInstance().getDataBaseManager().getDao(GroupBak.class);
                GroupBak stored = groups.queryForId(topic);
                return stored != null && stored.getType() == 1;
            } catch (java.sql.SQLException e) {
                return false;
            }
        });
    }

    /**
     * True when the full sync has a row for this group and the logged-in user whose is_delete is
     * 0. A row marked deleted does not count.
     */
    private boolean isMember(String group) throws Exception {
        for (JsonNode row : session.call("tcp.im.sync", "{\"updatetime\":\"0\"}").path("groupUserList")) {
            if (row.path("groupid").asText().equals(group) && row.path("userid").asText().equals(myId())
                    && row.path("is_delete").asInt() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the server for the logged-in user's id on each call.
     */
    private String myId() throws Exception {
        return session.call("pp.user.loginer_message", "{}").path("id").asText();
    }

    /** The newest message of the chat with Wang in the IM store. */
    private String lastText() {
        Message message = latest(Conversation.ConversationType.PRIVATE, wang);
        return message != null && message.getContent() instanceof TextMessage ? ((TextMessage) message.getContent()).getContent() : "";
    }

    /**
     * Returns the newest message of the conversation, or null when it has none. The result is read
     * right after the call, so a callback that had not run by then also gives null.
     */
    private static Message latest(Conversation.ConversationType type, String target) {
        Message[] latest = new Message[1];
        RongIMClient.getInstance().getLatestMessages(type, target, 1, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                latest[0] = messages.isEmpty() ? null : messages.get(0);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
        return latest[0];
    }
}
