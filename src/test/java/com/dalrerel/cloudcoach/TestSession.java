package com.dalrerel.cloudcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.comm.adapter.DataListAdapter;
import com.dalrerel.cloudcoach.comm.api.NetModule;
import com.dalrerel.cloudcoach.home.activity.MainActivity;
import com.dalrerel.cloudcoach.home.adapter.ToolAdapter;
import com.dalrerel.cloudcoach.home.model.WorkControlData;
import com.dalrerel.cloudcoach.im.service.ImService;
import com.dalrerel.cloudcoach.login.activity.LoginActivity;
import com.dalrerel.cloudcoach.utils.Preference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.Main;

/** The stand-in server and a user logged in through the login screen, for the area job tests. */
public final class TestSession {

    public final Main server;
    public final String url;
    public final Application app;
    /** Screens this test opened; stop() destroys them so that none is left subscribed to the app's events. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private TestSession(Main server, String url, Application app) {
        this.server = server;
        this.url = url;
        this.app = app;
    }

    public static TestSession logIn() throws Exception {
        Main server = new Main(null, null);
        server.addUser("13800000000", md5("secret"), "Tester");
        String url = "http://127.0.0.1:" + server.start(0) + "/";
        Application app = RuntimeEnvironment.getApplication();
        Preference.Companion.getInstance(app).setTo_urlgw(url);
        NetModule.Companion.setHTTP_URL(url);
        resetProcessState();
        ImService service = Robolectric.setupService(ImService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ImService.class), service.onBind(new Intent()));

        TestSession session = new TestSession(server, url, app);
        session.signIn("13800000000", "secret");
        try {
            assertEquals(MainActivity.class.getName(), nextStarted(app).getComponent().getClassName());
        } catch (AssertionError e) {
            session.stop(); // a login left in flight would end in the next test, and log that one out
            throw e;
        }
        return session;
    }

    /** Starts a screen as the program does, through create, start and resume. */
    public <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    public void stop() {
        settle();
        for (ActivityController<?> controller : opened) {
            // The main screen's fragments stay subscribed to the shared EventBus after it is destroyed.
            if (controller.get() instanceof FragmentActivity) unsubscribe(((FragmentActivity) controller.get()).getSupportFragmentManager());
            controller.pause().stop().destroy();
        }
        server.stop();
        // what the test's app left open (cursors holding database locks) is closed before the next test
        System.gc();
        System.runFinalization();
        try {  // the file provider keeps the folders of the device it served first (this test's) for the JVM's life
            java.lang.reflect.Field folders = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            folders.setAccessible(true);
            ((java.util.Map<?, ?>) folders.get(null)).clear();
            // the reply cache belongs to the test's app (a new install), not to the JVM's first one
            java.lang.reflect.Field replies = com.dalrerel.cloudcoach.manager.DiskLruCacheManager.class.getDeclaredField("instance");
            replies.setAccessible(true);
            replies.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the server as the logged-in user, outside the app, and gives its data. */
    public JsonNode call(String method, String paramJson) throws Exception {
        String token = Preference.Companion.getInstance(app).getAccessToken();
        HttpURLConnection c = (HttpURLConnection) new URL(url + "index.php?method=" + method
                + "&access_token=" + URLEncoder.encode(token, "UTF-8")).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(("param_json=" + URLEncoder.encode(paramJson, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        JsonNode reply = new ObjectMapper().readTree(c.getInputStream());
        assertEquals(reply.toString(), 1, reply.path("status").asInt());
        return reply.path("data");
    }

    /** Runs the main looper until none of the app's requests is on the wire, so that no answer reaches the next test (or user). */
    public static void settle() {
        for (int quiet = 0, i = 0; quiet < 3 && i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp http"));
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Runs the action, then the main looper until the adapter's rows are replaced (an answer has arrived). */
    public static void awaitChange(RecyclerView.Adapter<?> adapter, Runnable action) throws InterruptedException {
        boolean[] changed = new boolean[1];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        action.run();
        waitUntil("the list to change", () -> changed[0]);
    }

    /** Runs the main looper until the app starts another screen. */
    public static Intent nextStarted(Application app) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil("a started screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    public static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** The main screen's workbench: clicks the tile with the key (as the user taps it) and gives the screen it starts. */
    public Intent clickTile(String key) throws InterruptedException {
        MainActivity main = open(MainActivity.class, null);
        View[] tile = new View[1];
        waitUntil("the tile " + key, () -> (tile[0] = tile(main.getWindow().getDecorView(), key)) != null);
        tapUnmasked(tile[0]);
        return nextStarted(app);
    }

    private static View tile(View v, String key) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof ToolAdapter) {
            RecyclerView list = (RecyclerView) v;
            List<WorkControlData.BodyEntity.ListEntity> tiles = ((ToolAdapter) list.getAdapter()).getDataList();
            for (int i = 0; i < tiles.size(); i++) {
                if (key.equals(tiles.get(i).getKey())) {
                    list.scrollToPosition(i);
                    list.measure(0, 0);
                    list.layout(0, 0, 1000, 10000);
                    RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
                    return h == null ? null : h.itemView;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = tile(((ViewGroup) v).getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the picker the asker started for a result, lets the user choose in it, and hands its result back to the asker. */
    public <T extends Activity> T pick(Activity asker, Class<T> picker, Consumer<T> choose) throws InterruptedException {
        Intent asked = nextStarted(app);
        assertEquals(picker.getName(), asked.getComponent().getClassName());
        T screen = open(picker, asked);
        choose.accept(screen);
        waitUntil("the picker to close", screen::isFinishing);
        shadowOf(asker).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** In a member picker listing the company's two members, ticks the one of the name and confirms. */
    public static void chooseMember(Activity picker, String name) {
        RecyclerView members = picker.findViewById(R.id.contactList);
        try {
            waitUntil("the company's members", () -> members.getAdapter().getItemCount() >= 2);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        List<?> rows = ((DataListAdapter<?>) members.getAdapter()).getDataList();
        clickRow(members, rows.indexOf(rows.stream().filter(m -> name.equals(
                ((com.dalrerel.cloudcoach.comm.model.OrgEntity.MemberListEntity) m).getRealname())).findFirst().get()));
        picker.findViewById(R.id.okButton).performClick();
    }

    /** Taps row i of a list, as the user does once it is drawn. */
    public static void clickRow(RecyclerView list, int i) {
        row(list, i).performClick();
    }

    /** Row i of a list, drawn. */
    public static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Taps the view showing the text inside root, or the nearest parent that takes the tap. */
    public static void clickText(View root, String text) {
        View v = withText(root, text);
        if (v == null) {
            throw new AssertionError("nothing shows " + text);
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Whether some view inside root shows the text. */
    public static boolean shows(View root, String text) {
        return withText(root, text) != null;
    }

    public static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the entry showing the text in the window shown last (a popup menu, a dialog). */
    public static void clickInTopWindow(String text) {
        List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        clickText(windows.get(windows.size() - 1), text);
    }

    /** Calls the server as another user of the company (added on first use), outside the app. */
    public JsonNode callAs(String phone, String name, String method, String paramJson) throws Exception {
        server.addUser(phone, md5("secret"), name);
        JsonNode login = post(null, "pp.user.login", "{\"username\":\"" + phone + "\",\"password\":\"" + md5("secret") + "\"}");
        JsonNode enter = post(null, "pp.user.company_enter", "{\"userid\":\"" + login.path("userid").asText() + "\"}");
        return post(enter.path("token").asText(), method, paramJson);
    }

    private JsonNode post(String token, String method, String paramJson) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url + "index.php?method=" + method
                + (token == null ? "" : "&access_token=" + token)).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(("param_json=" + URLEncoder.encode(paramJson, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        JsonNode reply = new ObjectMapper().readTree(c.getInputStream());
        assertEquals(reply.toString(), 1, reply.path("status").asInt());
        return reply.path("data");
    }

    /** The view of a list's row, laid out. */
    public static View rowView(RecyclerView rows, int position) {
        return row(rows, position);
    }

    /** Clicks the workbench tile with this key; opens and gives the screen it starts. */
    public <T extends Activity> T tile(String key, Class<T> screen) throws InterruptedException {
        Intent next = clickTile(key);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    /** The laid-out row of the first list with the id under the root whose item matches, or null. */
    public static View row(View root, int listId, java.util.function.Predicate<Object> match) {
        List<View> found = new ArrayList<>();
        collect(root, listId, found);
        for (View v : found) {
            RecyclerView list = (RecyclerView) v;
            if (!(list.getAdapter() instanceof DataListAdapter)) continue;
            List<?> items = ((DataListAdapter<?>) list.getAdapter()).getDataList();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            for (int i = 0; i < list.getChildCount(); i++) {
                int at = list.getChildAdapterPosition(list.getChildAt(i));
                if (items != null && at >= 0 && at < items.size() && match.test(items.get(at))) return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void collect(View v, int id, List<View> into) {
        if (v.getId() == id && v instanceof RecyclerView) into.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, into);
    }

    /**
     * Runs the main looper with its clock moving, 100 ms a round, until the condition holds, so that delayed posts and
     * animations run as on a device (a list's SmartRefreshLayout.autoRefresh() reaches its listener this way).
     */
    public static void waitRunning(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);  // the server and the app's worker threads answer in real time (a loaded CI machine took over 4 s)
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Clicks the view showing the text in the latest dialog (its nearest clickable parent): a menu item or a dialog button. */
    public static void clickInDialog(String text) {
        clickText(dialog(), text);
    }

    /** The stand-in server with a seed file (users in several companies, first logins), the app pointed at it, nobody signed in. */
    public static TestSession withSeed(String seedJson) throws Exception {
        java.nio.file.Path seed = java.nio.file.Files.createTempFile("seed", ".json");
        java.nio.file.Files.write(seed, seedJson.getBytes(StandardCharsets.UTF_8));
        Main server = new Main(seed, null);
        String url = "http://127.0.0.1:" + server.start(0) + "/";
        Application app = RuntimeEnvironment.getApplication();
        Preference.Companion.getInstance(app).setTo_urlgw(url);
        NetModule.Companion.setHTTP_URL(url);
        // As at the program's start (CloudApplication.init): the network layer points at the server.
        com.dalrerel.cloudcoach.im.HttpUtils.Companion.getInstance().setUrl(url);
        NetModule.Companion.getINSTANCE().destroy();
        resetProcessState();
        ImService service = Robolectric.setupService(ImService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ImService.class), service.onBind(new Intent()));
        return new TestSession(server, url, app);
    }

    /**
     * The chat client is one object for the app's process, built with its context; a test is a new process, so its chat
     * client and database belong to it: with one client for the JVM, every test's app opened the first test's database
     * file, where cursors that an earlier test's app left open held their locks (SQLITE_BUSY at the next logins).
     * The gallery's double-tap guard is the process's too: it refuses an opening within 600 ms of the last one (0 at
     * first), and a test's clock starts at 100 ms, where a device's has run since its boot; so it starts clear.
     * So is the default event bus: screens that an earlier test built and left took this test's events (a contact list
     * reloaded on this test's contact edit, and the server's 403 to its request logged this test's app out).
     */
    public static void resetProcessState() throws ReflectiveOperationException {
        java.lang.reflect.Field client = com.dalrerel.cloudcoach.im.ImClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
        java.lang.reflect.Field lastTap = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.set(null, android.os.SystemClock.elapsedRealtime() - 600);
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Opens the login screen, fills it in and taps the login button. */
    public LoginActivity signIn(String phone, String password) {
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.textUser)).setText(phone);
        ((EditText) login.findViewById(R.id.textPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.txtSysInfoChecked)).setChecked(true);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    public static void tapTile(Activity main, String key) throws InterruptedException {
        RecyclerView[] grid = new RecyclerView[1];
        int[] at = new int[1];
        waitUntil("the tile " + key, () -> find(main.getWindow().getDecorView(), key, grid, at));
        RecyclerView.Adapter adapter = grid[0].getAdapter();
        RecyclerView.ViewHolder tile = adapter.createViewHolder(grid[0], adapter.getItemViewType(at[0]));
        adapter.bindViewHolder(tile, at[0]);
        tapUnmasked(tile.itemView);
    }

    private static boolean find(android.view.View v, String key, RecyclerView[] grid, int[] at) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof com.dalrerel.cloudcoach.home.adapter.ToolAdapter) {
            List<com.dalrerel.cloudcoach.home.model.WorkControlData.BodyEntity.ListEntity> tiles =
                    ((com.dalrerel.cloudcoach.home.adapter.ToolAdapter) ((RecyclerView) v).getAdapter()).getDataList();
            for (int i = 0; tiles != null && i < tiles.size(); i++)
                if (key.equals(tiles.get(i).getKey())) { grid[0] = (RecyclerView) v; at[0] = i; return true; }
        }
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (find(((android.view.ViewGroup) v).getChildAt(i), key, grid, at)) return true;
        return false;
    }

    /** Opens the main screen and clicks its workbench tile with this caption; gives the screen the tile starts. */
    public Intent tile(String caption) throws InterruptedException {
        imSyncDone();
        MainActivity main = open(MainActivity.class, null);
        View[] tile = new View[1];
        waitUntil("the tile " + caption, () -> (tile[0] = captioned(layOut(main.getWindow().getDecorView()), caption)) != null);
        tapUnmasked(tile[0]);
        Intent next = nextStarted(app);
        imSyncDone();
        return next;
    }

    /** Waits until no IM sync (PullData) runs: the login's and the main screen's syncs deadlock on the IM database when they overlap. */
    private static void imSyncDone() throws InterruptedException {
        waitUntil("the IM sync", () -> Thread.getAllStackTraces().values().stream().noneMatch(
                trace -> java.util.Arrays.stream(trace).anyMatch(e -> e.getClassName().contains("PullData"))));
    }

    private static View captioned(View v, String caption) {
        if (v instanceof TextView && v.getId() == R.id.captionView && caption.equals(((TextView) v).getText().toString())) {
            while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = captioned(((ViewGroup) v).getChildAt(i), caption);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Measures and lays out a view as on a phone screen, so that lists bind their rows. */
    public static View layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        return v;
    }

    /** The texts of the view with this id in each shown row of a list. */
    public static List<String> texts(RecyclerView rows, int id) {
        layOut(rows);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Clicks the view showing this text (or its nearest clickable parent) under root, e.g. a dialog's decor view. */
    public static void tap(View root, String text) {
        View v = withText(root, text);
        if (v == null) throw new AssertionError("nothing shows " + text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** The latest dialog's window content, for tap(). */
    public static View dialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The latest popup window's content (a drop-down menu), for tap(). */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The first view of this class under root, e.g. a picker's wheel. */
    public static View first(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void unsubscribe(FragmentManager fragments) {
        for (Fragment f : fragments.getFragments()) {
            if (EventBus.getDefault().isRegistered(f)) EventBus.getDefault().unregister(f);
            unsubscribe(f.getChildFragmentManager());
        }
    }

    /** The stand-in server's records of a collection that no app method reads back (the sent mails, "outbox"). */
    @SuppressWarnings("unchecked")
    public List<JsonNode> records(String coll) throws Exception {
        java.lang.reflect.Field store = Main.class.getDeclaredField("store");
        store.setAccessible(true);
        java.lang.reflect.Method all = store.getType().getDeclaredMethod("all", String.class);
        all.setAccessible(true);
        return (List<JsonNode>) all.invoke(store.get(server), coll);
    }

    /** Leaves the screens of this class this test opened, as the back button does: each is finished and destroyed, and hears the app's events no more. */
    public void leave(Class<? extends Activity> screen) {
        for (ActivityController<?> controller : new ArrayList<>(opened)) {
            if (screen.isInstance(controller.get())) {
                controller.get().finish();
                controller.pause().stop().destroy();
                opened.remove(controller);
            }
        }
    }

    /** Brings back a screen this test opened, as when the screen above it closes (pause, then resume). */
    public void backTo(Activity screen) {
        for (ActivityController<?> controller : opened) if (controller.get() == screen) controller.pause().resume();
    }

    /** Taps a workbench tile; a tile whose mask shows would take the user's tap on its mask ("coming soon"). */
    public static void tapUnmasked(View tile) {
        View mask = tile.findViewById(R.id.maskingView);
        assertTrue("the tile is masked", mask == null || mask.getVisibility() != View.VISIBLE);
        tile.performClick();
    }

    /** Taps the field until its choice dialog lists the text (the choices load from the server), then taps the choice. */
    public static void choose(View field, String text) {
        try {
            waitUntil("the choice " + text, () -> {
                field.performClick();
                if (shows(layOut(dialog()), text)) return true;
                org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
                return false;
            });
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        clickText(dialog(), text);
    }

    /**
     * Confirms the camera note of the latest dialog ("确定") and answers the camera that the screen starts with a photo of a
     * business card: a JPEG whose comment holds the card's text, which the card recognition stand-in (this server) reads, in the
     * app's image folder.
     */
    public void cardPhotographed(Activity screen, String vcard) throws Exception {
        cardPhotographed(screen, vcard, () -> tap(dialog(), "确定"));
    }

    /** The same, with the camera started by the given tap. */
    public void cardPhotographed(Activity screen, String vcard, Runnable startCamera) throws Exception {
        com.dalrerel.cloudcoach.contact.viewmodel.NameCardViewModel.Companion.setURL(url + "BCRService/BCR_VCF2?PIN=%s&user=%s&pass=%s&json=1&lang=15&size=%s");
        // The app's folders (PathUtils) are those of the JVM's first test, as a device keeps one storage: this test's device has it too.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                new java.io.File(com.dalrerel.cloudcoach.utils.PathUtils.INSTANCE.getIMG_PATH()).getParentFile().getParentFile().toPath());
        shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);  // the user allows the camera when asked
        startCamera.run();
        Intent camera = nextStarted(screen.getApplication());
        android.net.Uri photo = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        byte[] card = vcard.getBytes("UTF-8");
        try (OutputStream jpeg = new java.io.FileOutputStream(new java.io.File(
                com.dalrerel.cloudcoach.utils.PathUtils.INSTANCE.getIMG_PATH(), photo.getLastPathSegment()))) {
            jpeg.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xFE, 0, (byte) (card.length + 2)});
            jpeg.write(card);  // the card's text as the image's comment
            jpeg.write(new byte[]{(byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }
}
