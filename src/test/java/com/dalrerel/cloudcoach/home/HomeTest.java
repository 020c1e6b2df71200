/*
 * Robolectric tests for the home screen's tabs and workbench tiles, plus search, the recorder,
 * project voice memos in a chat, announcements, the tip list, the win-rate card with its target
 * editor, and the web pages. Each test seeds a test server through session.call and opens each
 * screen from the Intent nextStarted captures. Because data arrives off the main thread, it polls
 * with waitUntil. openRates is shared by the three win-rate tests. topWindow serves the recorder
 * test, whose screens are overlay windows and dialogs rather than an activity.
 */
package com.dalrerel.cloudcoach.home;

import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.client.activity.ClientDetailActivity;
import com.dalrerel.cloudcoach.coach.activity.CoachListActivity;
import com.dalrerel.cloudcoach.coach.activity.CoachSearchActivity;
import com.dalrerel.cloudcoach.home.activity.AnnounceMessageDetailActivity;
import com.dalrerel.cloudcoach.home.activity.AnnounceMessageListActivity;
import com.dalrerel.cloudcoach.home.activity.HomeTipInfoActivity;
import com.dalrerel.cloudcoach.home.activity.MainActivity;
import com.dalrerel.cloudcoach.home.activity.SearchActivity;
import com.dalrerel.cloudcoach.home.activity.SendProjectVoiceMemosActivity;
import com.dalrerel.cloudcoach.im.activity.PrivateConversationActivity;
import com.dalrerel.cloudcoach.im.model.ProjectVoiceMessageContent;
import com.dalrerel.cloudcoach.home.activity.SmallClassActivity;
import com.dalrerel.cloudcoach.home.activity.WAppActivity;
import com.dalrerel.cloudcoach.home.activity.ViewRateMoreActivity;
import com.dalrerel.cloudcoach.home.activity.ViewRateMoreEditActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectCountHomeActivity;
import com.dalrerel.cloudcoach.utils.Constants;
import com.fasterxml.jackson.databind.JsonNode;
import com.dalrerel.cloudcoach.project.activity.ProjectDetailActivity;
import com.dalrerel.cloudcoach.weekly.activity.WeekTaskDetailActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Created before and stopped after each test.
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

    /** The reminders tab lists my open task, and its row opens the task. */
    @Test
    public void theRemindersTabListsMyTask() throws Exception {
        // Creates the task for the logged-in user, with an end time given in seconds.
        session.call("pp.apptask.add_or_save_task", "{\"title\": \"Call back Ann\", \"end_time\": \"1798275600\"}");
        MainActivity main = session.open(MainActivity.class, null);
        main.findViewById(R.id.tabRemind).performClick();
        // The reminders tab's fragment has the tag "main1". requireView only succeeds because the
        // tab click above has created the fragment's view.
        RecyclerView kinds = main.getSupportFragmentManager().findFragmentByTag("main1").requireView().findViewById(R.id.remindList);
        // Exactly one reminder group is expected, the tasks group.
        waitUntil("the reminders", () -> kinds.getChildCount() == 1);
        assertEquals("Tasks", ((TextView) kinds.getChildAt(0).findViewById(R.id.remindName)).getText().toString());
        RecyclerView rows = kinds.getChildAt(0).findViewById(R.id.remindContentList);
        waitUntil("the task row", () -> rows.getChildCount() == 1);
        // The title id comes from the com.necer library's R, since the row's title view uses that
        // id.
        assertEquals("Call back Ann", ((TextView) rows.getChildAt(0).findViewById(com.necer.R.id.title)).getText().toString());
        // The row opens the task through its textWatch view, not through the row itself.
        rows.getChildAt(0).findViewById(R.id.textWatch).performClick();
        assertEquals(WeekTaskDetailActivity.class.getName(), nextStarted(session.app).getComponent().getClassName());
    }

    /** Workbench → 辅导 → search (this search opens on 客户): a client hit opens the client; on 项目 a project hit names its client. */
    @Test
    public void aSearchFindsAClient() throws Exception {
        String client = session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\"}").path("id").asText();
        // client_id links the project to the client, so the project hit can later show the
        // client's name.
        session.call("pp.project.add_projects_custom", "{\"name\":\"Acme dock crane\",\"client_id\":\"" + client + "\"}");
        // tile opens the coach list, whose menu button starts the search.
        session.tile("consult", CoachListActivity.class).findViewById(R.id.menu).performClick();
        // CoachSearchActivity is opened from the captured Intent but held as a SearchActivity,
        // which is all the test uses.
        SearchActivity search = session.open(CoachSearchActivity.class, nextStarted(session.app));
        ((EditText) search.findViewById(R.id.editSearch)).setText("Acme");
        search.findViewById(R.id.searchButton).performClick();
        RecyclerView[] hits = new RecyclerView[1];
        // recyclerList is looked up again on each poll, because the list may not exist until
        // results arrive. layOut returns the list after laying it out.
        waitUntil("the hit", () -> (hits[0] = search.findViewById(R.id.recyclerList)) != null
                && TestSession.withText(TestSession.layOut(hits[0]), "Acme Trading") != null);
        // A client hit shows its department as "部门:Head Office" and leaves searchName empty.
        assertEquals("部门:Head Office", ((TextView) TestSession.row(hits[0], 0).findViewById(R.id.depName)).getText().toString());
        assertEquals("", ((TextView) TestSession.row(hits[0], 0).findViewById(R.id.searchName)).getText().toString());
        TestSession.clickRow(hits[0], 0);
        assertEquals(ClientDetailActivity.class.getName(), nextStarted(session.app).getComponent().getClassName());
        // Switches the search to the "项目" tab; the same recyclerList id then holds the project
        // hits.
        TestSession.tap(search.getWindow().getDecorView(), "项目");
        waitUntil("the project hit", () -> (hits[0] = search.findViewById(R.id.recyclerList)) != null
                && TestSession.withText(TestSession.layOut(hits[0]), "Acme dock crane") != null);
        // The project hit's row names its client, from the client_id given when the project was
        // added.
        assertEquals("Acme Trading", ((TextView) TestSession.row(hits[0], 0).findViewById(R.id.clientName)).getText().toString());
    }

    /** Workbench → 录音, once the microphone and overlay are allowed: the recording is filed under my project with its name and tag. */
    @Test
    public void aRecordingIsFiledUnderMyProject() throws Exception {
        session.call("pp.project.add_projects_custom", "{\"name\": \"Pump order\"}");
        // The upload address setting, pointed at this machine as the API's is.
        com.dalrerel.cloudcoach.comm.viewmodel.ViewModel.Companion.setUPLOAD_BASE_URL(session.url + "index.php/");
        // The microphone permission and the overlay permission are both granted; the recorder
        // draws in an overlay window.
        shadowOf(session.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = session.open(MainActivity.class, null);
        TestSession.tapTile(main, "record");
        // Confirms the dialog that the recorder's tile shows before recording.
        TestSession.clickInDialog("确定");
        // Waits until the timer shows "00:01", one second of recording.
        TestSession.waitRunning("a second of recording", () -> TestSession.withText(topWindow(), "00:01") != null);
        topWindow().findViewById(R.id.complete).performClick();
        // The kinds of object to file under appear after completing; "Projects" is picked, then
        // the project itself.
        waitUntil("the kinds of object", () -> TestSession.withText(topWindow(), "Projects") != null);
        TestSession.clickText(topWindow(), "Projects");
        waitUntil("my projects", () -> TestSession.withText(topWindow(), "Pump order") != null);
        TestSession.clickText(topWindow(), "Pump order");
        topWindow().findViewById(R.id.saveRecord).performClick();
        // The name and tag form is ready once its save button exists.
        waitUntil("the name and tag", () -> topWindow().findViewById(R.id.saveRecordOtherInfo) != null);
        ((EditText) topWindow().findViewById(R.id.editName)).setText("Pricing call");
        ((EditText) topWindow().findViewById(R.id.editTag)).setText("Idea");
        topWindow().findViewById(R.id.saveRecordOtherInfo).performClick();
        // The dialog confirms where the recording was filed.
        waitUntil("the saved note", () -> TestSession.withText(TestSession.dialog(), "录音已保存到 [我的]-[语音备忘录]") != null);
        // The first entry of record_list is the memo just saved.
        JsonNode memo = session.call("pp.index.record_list", "{}").get(0);
        assertEquals("Pricing call", memo.path("intitle").asText());
        assertEquals("Pump order", memo.path("parallelism_name").asText());
        // The recording was uploaded under the test server's "files/" folder.
        assertTrue(memo.path("file").asText().startsWith(session.url + "files/"));
    }

    /**
     * WindowManagerGlobal keeps window views in order of adding, so the last one is the newest
     * window.
     */
    private static View topWindow() {
        List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1);
    }

    /** A chat with my coach → "+" → 语音备忘: the memo of the project he coaches is sent into the chat. */
    @Test
    public void aProjectVoiceMemoIsSentIntoTheChat() throws Exception {
        // Adds the colleague on the server and keeps the id it assigns.
        String wang = session.server.addUser("13900000000", "0", "Wang").get("id").asText();
        String project = session.call("pp.project.add_projects_custom", "{\"name\": \"Pump order\"}").path("project_id").asText();
        // add_consult with teacher_id makes the colleague the coach of the project.
        session.call("pp.consult.add_consult", "{\"project_id\":\"" + project + "\",\"teacher_id\":\"" + wang + "\",\"begintimes\":1798275600}");
        // parallelism_id ties the memo to the project. Its duration of 5300 is sent later as "5".
        session.call("pp.index.record_add", "{\"intitle\":\"Pump pricing\",\"parallelism_id\":\"" + project
                + "\",\"parallelism_name\":\"Pump order\",\"file\":\"" + session.url + "files/pump.amr\",\"duration\":5300}");
        // A memo with no project, which must not appear in the list of the coached project's
        // memos.
        session.call("pp.index.record_add", "{\"intitle\":\"Other memo\"}");
        TextMessage hello = TextMessage.obtain("hello");
        hello.setUserInfo(new UserInfo(wang, "Wang"));
        // A received message creates the colleague's chat, so it shows in the conversation list.
        RongIMClient.receive(Conversation.ConversationType.PRIVATE, wang, wang, hello);
        MainActivity main = session.open(MainActivity.class, null);
        main.findViewById(R.id.tabMessage).performClick();
        RecyclerView chats = main.findViewById(R.id.conversationList);
        View[] row = new View[1];
        waitUntil("Wang's chat", () -> {
            // The loop's condition lays out the list on each pass before counting its children.
            for (int i = 0; TestSession.layOut(chats) != null && i < chats.getChildCount(); i++)
                if (TestSession.withText(chats.getChildAt(i), "Wang") != null) row[0] = chats.getChildAt(i);
            return row[0] != null;
        });
        row[0].findViewById(R.id.rootView).performClick();
        PrivateConversationActivity chat = session.open(PrivateConversationActivity.class, nextStarted(session.app));
        // moreIco opens the "+" panel, whose toolbar holds the "语音备忘" entry.
        chat.findViewById(R.id.moreIco).performClick();
        TestSession.clickText(TestSession.layOut(chat.findViewById(R.id.myToolBar)), "语音备忘");
        Intent toMemos = nextStarted(session.app);
        // setClass pins the captured Intent to the memo screen before opening it.
        SendProjectVoiceMemosActivity memos = session.open(SendProjectVoiceMemosActivity.class, toMemos.setClass(session.app, SendProjectVoiceMemosActivity.class));
        RecyclerView rows = memos.findViewById(R.id.voiceMemosList);
        // Exactly one memo is listed: the project's memo, without the one that has no project.
        waitUntil("the project's memo", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        View memo = TestSession.row(rows, 0);
        // The title is the memo's name followed by "的语音备忘录".
        assertEquals("Pump pricing的语音备忘录", ((TextView) memo.findViewById(R.id.voiceTitle)).getText().toString());
        memo.findViewById(R.id.voiceItemLayout).performClick();
        // Choosing a memo closes the screen right away.
        assertTrue(memos.isFinishing());
        Message[] sent = new Message[1];
        waitUntil("the memo in the chat", () -> {
            // Asks for the newest message of the chat; the callback stores it, or null if the chat
            // is empty.
            RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, wang, 1, new RongIMClient.ResultCallback<java.util.List<Message>>() {
                @Override public void onSuccess(java.util.List<Message> m) { sent[0] = m.isEmpty() ? null : m.get(0); }
                @Override public void onError(RongIMClient.ErrorCode e) { }
            });
            // Polls until the newest message is a project voice memo.
            return sent[0] != null && sent[0].getContent() instanceof ProjectVoiceMessageContent;
        });
        ProjectVoiceMessageContent voice = (ProjectVoiceMessageContent) sent[0].getContent();
        assertEquals(project, voice.projectId);
        // The memo's duration of 5300 arrives as "5".
        assertEquals("5", voice.duration);
    }

    /** Company announcements (their message list is opened by its action, which nothing in the app fires): one opens with its text. */
    @Test
    public void anAnnouncementOpensWithItsText() throws Exception {
        // The screen is opened by its action, with setClass pinning it to the activity.
        AnnounceMessageListActivity list = session.open(AnnounceMessageListActivity.class,
                new Intent("com.dalrerel.cloudcoach.intent.action.announcemessagelist").setClass(session.app, AnnounceMessageListActivity.class));
        RecyclerView rows = list.findViewById(R.id.listView);
        // Waits for exactly one announcement row.
        waitUntil("the announcement", () -> rows.getAdapter().getItemCount() == 1);
        View row = TestSession.row(rows, 0);
        assertEquals("Office closed on Friday", ((TextView) row.findViewById(R.id.textContent)).getText().toString());
        row.performClick();
        // The detail's Intent is taken right after the click, before the row and the server are
        // checked.
        Intent toDetail = nextStarted(session.app);
        // Opening the announcement marks its row "已读" at once.
        assertEquals("已读", ((TextView) TestSession.row(rows, 0).findViewById(R.id.readStatus)).getText().toString());
        // The server's copy of the announcement now has status "2".
        assertEquals("2", session.call("pp.index.announce_list", "{}").path("list").get(0).path("status").asText());
        AnnounceMessageDetailActivity detail = session.open(AnnounceMessageDetailActivity.class, toDetail);
        WebView text = detail.findViewById(R.id.webView);
        // The detail loads its text through loadData, so the WebView's shadow keeps the last data
        // loaded.
        waitUntil("the text", () -> shadowOf(text).getLastLoadData() != null);
        assertEquals("<p>The office is closed on Friday for the move.</p>", shadowOf(text).getLastLoadData().data);
    }

    /** The smart-tip project list (its home tip card is gone, so nothing opens it; opened as TipAdapter builds it): a project's row opens it. */
    @Test
    public void theTipListShowsMyProject() throws Exception {
        session.call("pp.project.add_projects_custom", "{\"name\": \"Boiler retrofit\"}");
        // The list is opened with the Constants.ID extra set to "1".
        Intent intent = new Intent(session.app, HomeTipInfoActivity.class).putExtra(Constants.ID, "1");
        RecyclerView rows = session.open(HomeTipInfoActivity.class, intent).findViewById(R.id.homeTipInfoList);
        waitUntil("the project row", () -> rows.getAdapter().getItemCount() == 1);
        View row = TestSession.row(rows, 0);
        assertEquals("Boiler retrofit", ((TextView) row.findViewById(R.id.tipInfoProjectName)).getText().toString());
        // The row opens the project through its tipInfoLayout view.
        row.findViewById(R.id.tipInfoLayout).performClick();
        assertEquals(ProjectDetailActivity.class.getName(), nextStarted(session.app).getComponent().getClassName());
    }

    /** Statistics → the win-rate card: my target, my share of it and my place, and each colleague's share, best first. */
    @Test
    public void theRateCardRanksEachMembersShareOfTheirTarget() throws Exception {
        String wang = session.server.addUser("13900000000", TestSession.md5("secret"), "Wang").get("id").asText();
        // The colleague's target is 50 and his project's amount is 40, so his share is 40 / 50 =
        // 80%.
        session.call("pp.index.target_oneself_save", "{\"userid\":\"" + wang + "\",\"planamount\":\"50\"}");
        session.callAs("13900000000", "Wang", "pp.project.add_projects_custom", "{\"name\":\"Boiler\",\"amount\":\"40\"}");
        String me = com.dalrerel.cloudcoach.utils.Preference.Companion.getInstance(session.app).getUserId();
        // My target is 100 and my project's amount is 25, so my share is 25 / 100 = 25%.
        session.call("pp.index.target_oneself_save", "{\"userid\":\"" + me + "\",\"planamount\":\"100\"}");
        session.call("pp.project.add_projects_custom", "{\"name\":\"Pump order\",\"amount\":\"25\"}");
        ViewRateMoreActivity rates = openRates();
        TextView target = rates.findViewById(R.id.target);
        // The target shows with one decimal and the unit 万, as "100.0万".
        waitUntil("my figures", () -> "100.0万".contentEquals(target.getText()));
        assertEquals("25%", ((TextView) rates.findViewById(R.id.percentage)).getText().toString());
        // The gap is the target minus the amount: 100 - 25 = 75, shown as "75.0万".
        assertEquals("75.0万", ((TextView) rates.findViewById(R.id.gap)).getText().toString());
        // My place is 2, since the colleague's 80% ranks above my 25%.
        assertEquals("2", ((TextView) rates.findViewById(R.id.titleNoticeText)).getText().toString());
        RecyclerView members = rates.findViewById(R.id.listView);
        // The members are listed best first: the colleague at 80%, then me at 25%.
        assertEquals(java.util.Arrays.asList("Wang", "Tester"), TestSession.texts(members, R.id.textName));
        assertEquals(java.util.Arrays.asList("80%", "25%"), TestSession.texts(members, R.id.textRate));
    }

    /** The win-rate card's edit icon → 员工: a yearly target split over the months is saved (a split that doesn't add up is refused) and the card shows it. */
    @Test
    public void myYearlyTargetIsSetFromTheRateCard() throws Exception {
        ViewRateMoreActivity rates = openRates();
        TextView target = rates.findViewById(R.id.target);
        // The editing tests start from a zero target.
        waitUntil("my figures", () -> "0.0万".contentEquals(target.getText()));
        rates.findViewById(R.id.edit).performClick();
        ViewRateMoreEditActivity edit = session.open(ViewRateMoreEditActivity.class, nextStarted(session.app));
        ((com.google.android.material.tabs.TabLayout) edit.findViewById(R.id.tabs)).getTabAt(1).select();
        // The form is the fragment tagged "viewRateMoreEditUserFragment".
        View form = edit.getSupportFragmentManager().findFragmentByTag("viewRateMoreEditUserFragment").requireView();
        // December showing "0" means the saved months have loaded into the form.
        waitUntil("my target's months", () -> "0".contentEquals(((EditText) form.findViewById(R.id.DecemberEdit)).getText()));
        ((EditText) form.findViewById(R.id.targetAmount)).setText("120");
        // Eleven months of 10 plus December at 5 add up to 115, not the yearly 120, so the first
        // save is refused.
        for (int id : new int[]{R.id.JanuaryEdit, R.id.FebruaryEdit, R.id.MarchEdit, R.id.AprilEdit, R.id.MayEdit, R.id.JuneEdit,
                R.id.JulyEdit, R.id.AugustEdit, R.id.SeptemberEdit, R.id.OctoberEdit, R.id.NovemberEdit, R.id.DecemberEdit})
            ((EditText) form.findViewById(id)).setText("10");
        ((EditText) form.findViewById(R.id.DecemberEdit)).setText("5");
        form.findViewById(R.id.yearSum).performClick();
        assertEquals("您的12个月度目标合计数与年度总目标不相等，请修改后再提交", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.DecemberEdit)).setText("10");
        form.findViewById(R.id.yearSum).performClick();
        // After saving, the card shows the new target as "120.0万".
        waitUntil("the card's new target", () -> "120.0万".contentEquals(target.getText()));
        String me = com.dalrerel.cloudcoach.utils.Preference.Companion.getInstance(session.app).getUserId();
        JsonNode saved = session.call("pp.index.target_oneself_find", "{\"userid\":\"" + me + "\"}");
        assertEquals("120", saved.path("planamount").asText());
        // The server keeps the monthly values as well as the yearly one.
        assertEquals("10", saved.path("December_planamount").asText());
    }

    /** A yearly target left empty while the months add up to more than zero is refused as a mismatch, not a stop. */
    @Test
    public void anEmptyYearlyTargetIsRefused() throws Exception {
        ViewRateMoreActivity rates = openRates();
        TextView target = rates.findViewById(R.id.target);
        waitUntil("my figures", () -> "0.0万".contentEquals(target.getText()));
        rates.findViewById(R.id.edit).performClick();
        ViewRateMoreEditActivity edit = session.open(ViewRateMoreEditActivity.class, nextStarted(session.app));
        ((com.google.android.material.tabs.TabLayout) edit.findViewById(R.id.tabs)).getTabAt(1).select();
        View form = edit.getSupportFragmentManager().findFragmentByTag("viewRateMoreEditUserFragment").requireView();
        waitUntil("my target's months", () -> "0".contentEquals(((EditText) form.findViewById(R.id.DecemberEdit)).getText()));
        ((EditText) form.findViewById(R.id.targetAmount)).setText("");
        ((EditText) form.findViewById(R.id.JanuaryEdit)).setText("10");
        form.findViewById(R.id.yearSum).performClick();
        // The refusal is the same mismatch message as for a wrong sum.
        assertEquals("您的12个月度目标合计数与年度总目标不相等，请修改后再提交", ShadowToast.getTextOfLatestToast());
    }

    /** Statistics → the win-rate card. */
    private ViewRateMoreActivity openRates() throws Exception {
        // clickTile gives the Intent started by the statistics tile.
        RecyclerView cards = session.open(ProjectCountHomeActivity.class, session.clickTile("statistics_analyze")).findViewById(R.id.listView);
        // The list is laid out on each poll, so the card's text exists to be found.
        waitUntil("the rate card", () -> TestSession.withText(TestSession.layOut(cards), "Win rate") != null);
        TestSession.clickText(cards, "Win rate");
        return session.open(ViewRateMoreActivity.class, nextStarted(session.app));
    }

    /** Workbench → 微课: the lessons page. */
    @Test
    public void theMicroClassTileOpensTheLessons() throws Exception {
        MainActivity main = session.open(MainActivity.class, null);
        TestSession.tapTile(main, "small_class");
        SmallClassActivity lessons = session.open(SmallClassActivity.class, nextStarted(session.app));
        // The lessons page loads Constants.TCP_BASE_URL plus "/weike/win".
        assertEquals(Constants.TCP_BASE_URL + "/weike/win", shadowOf((WebView) lessons.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** Workbench → a company web app: its page, with my login as its sign-on cookie. */
    @Test
    public void aCompanyWebAppOpensSignedIn() throws Exception {
        WAppActivity page = session.tile("wApp", WAppActivity.class);
        // The page loads session.url plus "wapp/".
        assertEquals(session.url + "wapp/", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        String token = com.dalrerel.cloudcoach.utils.Preference.Companion.getInstance(session.app).getAccessToken();
        assertEquals("xslp_sso_token=" + token, android.webkit.CookieManager.getInstance().getCookie("127.0.0.1"));
    }

    /** Every tile the server lists on the workbench opens a screen when tapped (the recorder's tile asks first). */
    @Test
    public void everyWorkbenchTileOpensAScreen() throws Exception {
        MainActivity main = session.open(MainActivity.class, null);
        // The tiles are read from the server's workbench listing: groups under "body", each with
        // its tiles under "list".
        for (JsonNode group : session.call("pp.workbench.index_new", "{}").path("body")) {
            for (JsonNode tile : group.path("list")) {
                String key = tile.path("key").asText();
                // The record tile is skipped because it asks a question before opening anything.
                if (key.equals("record")) continue;
                TestSession.tapTile(main, key);
                // getNextStartedActivity removes the Intent it returns, so each tile is checked
                // against its own start. The tile's key is the failure message.
                assertNotNull(key, shadowOf(session.app).getNextStartedActivity());
            }
        }
    }
}
