package com.dalrerel.cloudcoach.home;

import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static com.dalrerel.cloudcoach.TestSession.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.client.activity.ClientDetailActivity;
import com.dalrerel.cloudcoach.home.activity.MainActivity;
import com.dalrerel.cloudcoach.im.Im;
import com.dalrerel.cloudcoach.im.activity.MessageCenterActivity;
import com.dalrerel.cloudcoach.im.activity.MessageForwardActivity;
import com.dalrerel.cloudcoach.im.activity.PrivateConversationActivity;
import com.dalrerel.cloudcoach.im.widget.messagewidget.LeftVoiceMsgWidget;
import com.dalrerel.cloudcoach.im.receiver.MiNotificationReceiver;
import com.dalrerel.cloudcoach.schedule.ScheduleListTest;
import com.dalrerel.cloudcoach.schedule.activity.ScheduleDetailActivity;
import com.dalrerel.cloudcoach.schedule.activity.ScheduleListActivity;
import com.dalrerel.cloudcoach.service.SyncScheduleService;
import com.dalrerel.cloudcoach.wxapi.WXEntryActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/** The program's entry points besides the launcher: push, push links, services, provider, public actions. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointTest {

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

    /** A tapped schedule push (the push SDK calls the receiver) opens the router, which opens the schedule. */
    @Test
    public void aTappedSchedulePushOpensTheSchedule() throws Exception {
        // The start is ten minutes ahead, in Unix seconds, and the end 1800 s later. For example,
        // now = 1,700,000,000 s gives begin 1,700,000,600 and end 1,700,002,400.
        long begin = System.currentTimeMillis() / 1000 + 600;
        session.call("pp.schedule.schedule_add_or_save", "{\"title\":\"Site visit\",\"type_id\":\"1\",\"begin_time\":"
                + begin + ",\"end_time\":" + (begin + 1800) + "}");
        // The schedule's id is read back from pull_schedule_all, taking the first entry, because
        // the add call's reply is not used.
        String id = session.call("pp.schedule.pull_schedule_all", "{\"pull_time\":\"0\"}").path("list").get(0).path("id").asText();
        MiPushMessage push = new MiPushMessage();
        // This is the payload the push SDK hands over. Its "rc" block names the system schedule
        // sender, and appData is a JSON string nested inside the JSON, hence the doubly escaped
        // quotes; it carries type "schedule" and the schedule's id.
        push.setContent("{\"rc\":{\"conversationType\":\"6\",\"tId\":\"systemScheduleMessage\",\"fromUserId\":\"systemScheduleMessage\"},"
                + "\"content\":\"Site visit\",\"appData\":\"{\\\"pushData\\\":{\\\"type\\\":\\\"schedule\\\",\\\"data\\\":{\\\"id\\\":\\\"" + id + "\\\"}}}\"}");
        // Calls the receiver directly, as the push SDK does when the notification is tapped.
        new MiNotificationReceiver().onNotificationMessageClicked(session.app, push);
        Intent toRouter = nextStarted(session.app);
        // The receiver does not open the schedule itself: its first started screen must be the
        // MessageForwardActivity router.
        assertEquals(MessageForwardActivity.class.getName(), toRouter.getComponent().getClassName());
        session.open(MessageForwardActivity.class, toRouter);
        // The router starts an Intent that may be implicit; resolved maps it to the app's screen
        // before opening.
        ScheduleDetailActivity detail = session.open(ScheduleDetailActivity.class, resolved(nextStarted(session.app)));
        // contentEquals compares the String with the CharSequence from getText without converting
        // it.
        waitUntil("the schedule", () -> "Site visit".contentEquals(((TextView) detail.findViewById(R.id.scheduleTitle)).getText()));
    }

    /** A push link (rong://…?isFromPush=true) about a client opens the client's detail and the message centre. */
    @Test
    public void aClientPushLinkOpensTheClient() throws Exception {
        String id = session.call("pp.client.client_private_add_customize",
                "{\"client_name\":\"Acme Trading\",\"address\":\"1 Harbour Road\"}").path("id").asText();
        // The link has the isFromPush=true query and an "options" extra. Its rc block is from
        // systemClientMessage, and its appData has type "client" with the client's id and an empty
        // messageid.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + session.app.getPackageName() + "/conversationlist?isFromPush=true"))
                .putExtra("options", "{\"rc\":{\"fromUserId\":\"systemClientMessage\",\"conversationType\":\"SYSTEM\",\"id\":\"p1\"},"
                        + "\"appData\":\"{\\\"type\\\":\\\"client\\\",\\\"data\\\":{\\\"id\\\":\\\"" + id + "\\\",\\\"messageid\\\":\\\"\\\"}}\"}");
        // setClass pins the link to the router, as the system would after matching it.
        session.open(MessageForwardActivity.class, link.setClass(session.app, MessageForwardActivity.class));
        // The order matters because nextStarted takes started Intents in turn: the message centre
        // comes first, then the client detail.
        assertEquals(MessageCenterActivity.class.getName(), nextStarted(session.app).getComponent().getClassName());
        ClientDetailActivity detail = session.open(ClientDetailActivity.class, resolved(nextStarted(session.app)));
        // withText returns the view showing that text, or null; the client's address marks the
        // detail as loaded.
        waitUntil("the client's values", () -> withText(detail.getWindow().getDecorView(), "1 Harbour Road") != null);
    }

    /** A schedule message from the IM server starts the schedule sync service, which writes my schedules into the phone's calendar. */
    @Test
    public void aScheduleMessageSyncsTheCalendar() throws Exception {
        long begin = System.currentTimeMillis() / 1000 + 600;
        session.call("pp.schedule.schedule_add_or_save", "{\"title\":\"Board meeting\",\"type_id\":\"1\",\"begin_time\":"
                + begin + ",\"end_time\":" + (begin + 1800) + "}");
        // The fake provider is registered before anything writes, so the service's inserts into
        // the calendar land in calendar.events.
        Calendar calendar = Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        session.open(MainActivity.class, null);
        // Opening MainActivity brings up the IM layer. Waiting for its sync manager makes sure
        // something is there to react before the schedule message arrives.
        waitUntil("the IM sync manager", () -> Im.Companion.getInstance().getSyncManager() != null);
        TextMessage notice = TextMessage.obtain("New schedule");
        notice.setExtra("{\"type\":\"schedule\",\"data\":{\"id\":\"1\"}}");
        // Delivers the text as if from the IM server, in the SYSTEM conversation of
        // systemScheduleMessage; its extra carries type "schedule".
        RongIMClient.receive(Conversation.ConversationType.SYSTEM, "systemScheduleMessage", "systemScheduleMessage", notice);
        Intent[] start = new Intent[1];
        // getNextStartedService removes the Intent it returns, so the value is kept in the array
        // rather than read again.
        waitUntil("the sync service's start", () -> (start[0] = shadowOf(session.app).getNextStartedService()) != null);
        // The message must start the service by the SYNC_SCHEDULE action.
        assertEquals("com.dalrerel.cloudcoach.SYNC_SCHEDULE", start[0].getAction());
        // Robolectric does not run started services by itself. The test builds the service from
        // the captured Intent and calls onCreate, then onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(SyncScheduleService.class, start[0]).create().startCommand(0, 1);
        // events is a CopyOnWriteArrayList, so this stream can read it while the service inserts
        // from another thread.
        waitUntil("the calendar event", () -> calendar.events.stream().anyMatch(
                v -> "Board meeting".equals(v.getAsString(CalendarContract.Events.TITLE))));
    }

    /** A voice message played in a chat registers the volume receiver while it plays; stopping it removes the receiver. */
    @Test
    public void aPlayingVoiceMessageFollowsTheVolume() throws Exception {
        View bubble = voiceBubble();
        // The first tap starts playback.
        bubble.performClick();
        // While playing, one receiver for the volume-changed action must be registered.
        waitUntil("the volume receiver", () -> volumeReceivers() == 1);
        // Tapping the same bubble again stops playback.
        bubble.performClick();
        waitUntil("the receiver's removal", () -> volumeReceivers() == 0);
    }

    /** A voice message playing with the phone held to the ear (the proximity sensor near) goes to the earpiece, off the loudspeaker. */
    @Test
    public void aVoiceMessageHeldToTheEarLeavesTheLoudspeaker() throws Exception {
        // A proximity sensor with a 5 maximum range is added to the shadow SensorManager so the
        // app finds one to listen to.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5f);
        SensorManager sensors = (SensorManager) session.app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(proximity);
        voiceBubble().performClick();
        waitUntil("the voice playing", () -> volumeReceivers() == 1);
        // A reading of 0, below the 5 maximum range, means the phone is near the ear.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] {0f}).build());
        // The speakerphone being off shows that playback moved to the earpiece.
        assertFalse(((AudioManager) session.app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
    }

    /** Wang's voice message, received and shown in his chat: its bubble, not yet tapped. */
    private View voiceBubble() throws Exception {
        // Adds the colleague on the server and keeps the id it assigns, used as both sender and
        // conversation target.
        String wang = session.server.addUser("13900000000", "0", "Wang").get("id").asText();
        // The uploaded file is named hello.amr and its body is the word "voice"; its server
        // address becomes the voice message's Uri.
        Uri voice = Uri.parse(upload("hello.amr", "voice"));
        // ShadowMediaPlayer needs media info for this data source, or preparing the player fails:
        // 3000 ms long, no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(session.app, voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainActivity main = session.open(MainActivity.class, null);
        // The message's duration of 3 seconds matches the 3000 ms given to the player.
        VoiceMessage content = VoiceMessage.obtain(voice, 3);
        content.setUserInfo(new UserInfo(wang, "Wang"));
        // The message arrives in a PRIVATE conversation with the colleague as both target and
        // sender, which puts his chat in the conversation list.
        RongIMClient.receive(Conversation.ConversationType.PRIVATE, wang, wang, content);
        main.findViewById(R.id.tabMessage).performClick();
        RecyclerView chats = main.findViewById(R.id.conversationList);
        View[] row = new View[1];
        waitUntil("Wang's chat", () -> {
            // layOut forces a layout pass, so the list's children exist before they are scanned.
            TestSession.layOut(chats);
            for (int i = 0; i < chats.getChildCount(); i++)
                if ("Wang".contentEquals(((TextView) chats.getChildAt(i).findViewById(R.id.name)).getText())) row[0] = chats.getChildAt(i);
            return row[0] != null;
        });
        // The click listener is on rootView, not on the row itself.
        row[0].findViewById(R.id.rootView).performClick();
        PrivateConversationActivity chat = session.open(PrivateConversationActivity.class, nextStarted(session.app));
        View[] bubble = new View[1];
        // The message list gets no height beside the open input panel under Robolectric: its row is drawn through its adapter.
        android.widget.ListView messages = (android.widget.ListView) TestSession.first(chat.getWindow().getDecorView(), android.widget.ListView.class);
        // The IM stand-in keeps other tests' messages (ids repeat across tests): this one is the newest.
        waitUntil("the voice message", () -> messages.getAdapter() != null && messages.getAdapter().getCount() > 0
                && (bubble[0] = TestSession.first(messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages), LeftVoiceMsgWidget.class)) != null);
        return bubble[0];
    }

    /**
     * Counts the app's registered receivers whose filter has the volume-changed action: 1 while a
     * voice message plays, 0 after it stops.
     */
    private long volumeReceivers() {
        return shadowOf(session.app).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction("android.media.VOLUME_CHANGED_ACTION")).count();
    }

    /** Workbench → 日程 → a schedule: its document, tapped, is downloaded and handed to a viewer through the app's file provider. */
    @Test
    public void aDownloadedDocumentOpensThroughTheFileProvider() throws Exception {
        // The body is compared byte for byte with the downloaded file at the end.
        String file = upload("agenda.pdf", "Agenda: 1. Budget");
        long begin = System.currentTimeMillis() / 1000 + 600;
        // The document list gives the file's name and its uploaded address as preview_url.
        session.call("pp.schedule.schedule_add_or_save", "{\"title\":\"Budget review\",\"type_id\":\"1\",\"begin_time\":" + begin
                + ",\"end_time\":" + (begin + 1800) + ",\"document\":[{\"file_name\":\"agenda.pdf\",\"preview_url\":\"" + file + "\"}]}");
        // Opens the schedule list from its tile and clicks its first row, the schedule just added.
        TestSession.clickRow(ScheduleListTest.listOf(session.tile("schedule", ScheduleListActivity.class)), 0);
        ScheduleDetailActivity detail = session.open(ScheduleDetailActivity.class, nextStarted(session.app));
        RecyclerView documents = detail.findViewById(R.id.filesListView);
        // Waits for exactly one document row, the one attached above.
        waitUntil("the document row", () -> documents.getAdapter() != null && documents.getAdapter().getItemCount() == 1);
        // The tap is on the fileName view, which downloads the file and then starts a viewer.
        TestSession.row(documents, 0).findViewById(R.id.fileName).performClick();
        Intent view = nextStarted(session.app);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The Uri goes through the app's own FileProvider authority, the package name plus
        // ".provider", not a plain file path.
        assertEquals("com.dalrerel.cloudcoach.provider", view.getData().getAuthority());
        // The shared file keeps the fixed name downloaded_file.pdf, whatever the document was
        // called.
        assertTrue(view.getData().getPath().endsWith("/downloaded_file.pdf"));
        // The file under the app's external files directory must hold exactly the uploaded text,
        // read back as UTF-8.
        assertEquals("Agenda: 1. Budget", new String(java.nio.file.Files.readAllBytes(
                new java.io.File(session.app.getExternalFilesDir(null), "downloaded_file.pdf").toPath()), java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Uploads a file to the stand-in server as the app's uploaders do, and gives its address. */
    private String upload(String name, String text) throws Exception {
        // The address is session.url plus "upload", so session.url must end with a slash.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(session.url + "upload").openConnection();
        c.setDoOutput(true);
        // The body is written by hand, so the boundary "b0" here must match the one used in the
        // parts below.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        // The upload is authorised by the logged-in user's access token, sent as the form field
        // "token".
        String token = com.dalrerel.cloudcoach.utils.Preference.Companion.getInstance(session.app).getAccessToken();
        try (java.io.OutputStream o = c.getOutputStream()) {
            // Two parts, the token and then the file under the given filename, closed by "--b0--".
            // The try block closes the stream before the reply is read.
            o.write(("--b0\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + name + "\"\r\n\r\n" + text + "\r\n--b0--\r\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        // The file's address is taken from data.url in the JSON reply.
        return new com.fasterxml.jackson.databind.ObjectMapper().readTree(c.getInputStream()).path("data").path("url").asText();
    }

    /** WeChat's callback after a share or login reaches the exported callback screen, which hands it to the share SDK and closes. */
    @Test
    public void weChatCallsBackTheCallbackScreen() throws Exception {
        // The class is named by string, so the test checks the exact name WeChat calls: the
        // package name plus ".wxapi.WXEntryActivity".
        Intent callback = new Intent().setClassName(session.app.getPackageName(), session.app.getPackageName() + ".wxapi.WXEntryActivity");
        // The screen must be exported, or WeChat could not start it.
        assertTrue(session.app.getPackageManager().getActivityInfo(callback.getComponent(), 0).exported);
        // isFinishing is true once the screen has closed itself after handing over the callback.
        assertTrue(session.open(WXEntryActivity.class, callback).isFinishing());
    }

    /** Every `<pkg>.intent.action.*` the code fires (IntentUtils, ImActivityManager, the push router...) opens one of the app's screens. */
    @Test
    public void everyActionTheCodeFiresOpensAScreen() throws Exception {
        // The source root is relative to the working directory, which is either the module folder
        // or one level below it.
        java.nio.file.Path src = java.nio.file.Paths.get("src/main/java");
        if (!java.nio.file.Files.isDirectory(src)) src = java.nio.file.Paths.get("../src/main/java");
        // A TreeSet drops repeated actions and keeps them sorted, so failures come out in a stable
        // order.
        java.util.Set<String> actions = new java.util.TreeSet<>();
        // The pattern matches quoted string literals of the form
        // "com.dalrerel.cloudcoach.intent.action.<word>"; group 1 is the action without its
        // quotes.
        java.util.regex.Pattern fired = java.util.regex.Pattern.compile("\"(com\\.dalrerel\\.cloudcoach\\.intent\\.action\\.\\w+)\"");
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(src)) {
            // Casting the stream's iterator method to Iterable lets the for-each loop consume the
            // stream. Only .kt files are read, and the try block closes the stream.
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files.filter(f -> f.toString().endsWith(".kt"))::iterator) {
                java.util.regex.Matcher m = fired.matcher(new String(java.nio.file.Files.readAllBytes(f), java.nio.charset.StandardCharsets.UTF_8));
                while (m.find()) actions.add(m.group(1));
            }
        }
        // At least 31 actions must be found, so a wrong source root that finds none cannot pass.
        assertTrue(actions.size() > 30);
        for (String action : actions) {
            List<android.content.pm.ResolveInfo> to = session.app.getPackageManager().queryIntentActivities(new Intent(action), 0);
            // Each action must resolve to exactly one activity: 0 means no screen handles it, and
            // 2 or more would bring up a chooser. The action is the failure message.
            assertEquals(action, 1, to.size());
        }
    }

    /** The app's own screen that an implicit intent (a `<pkg>.intent.action.*` action) reaches. */
    private Intent resolved(Intent implicit) {
        // An Intent that already names a component is returned as it is.
        if (implicit.getComponent() != null) return implicit;
        android.content.pm.ResolveInfo to = session.app.getPackageManager().resolveActivity(implicit, 0);
        // The copy keeps the action and extras and adds the concrete class that resolveActivity
        // chose.
        return new Intent(implicit).setClassName(session.app, to.activityInfo.name);
    }

    /** The phone's calendar (no calendar app under Robolectric): keeps the events written to it. */
    public static class Calendar extends ContentProvider {
        /**
         * The instance that setupContentProvider returns is the registered one, so the test reads
         * inserted events straight from this list.
         */
        final List<ContentValues> events = new CopyOnWriteArrayList<>();

        /**
         * Every operation other than insert is a no-op; only insert is needed to see what the
         * service writes.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only inserts to the /events path are kept; inserts to other paths are accepted and
            // dropped.
            if (uri.getPath().equals("/events")) events.add(values);
            // The returned Uri is the request Uri with its query removed, plus id = size + 1. For
            // example, the first event makes size 1 and returns id 2.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), events.size() + 1);
        }
    }
}
