package com.dalrerel.cloudcoach;

import static org.junit.Assert.assertEquals;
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

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.comm.adapter.DataListAdapter;
import com.dalrerel.cloudcoach.comm.api.NetModule;
import com.dalrerel.cloudcoach.home.activity.MainActivity;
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
        ImService service = Robolectric.setupService(ImService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ImService.class), service.onBind(new Intent()));

        TestSession session = new TestSession(server, url, app);
        LoginActivity login = session.open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.textUser)).setText("13800000000");
        ((EditText) login.findViewById(R.id.textPassword)).setText("secret");
        ((CheckBox) login.findViewById(R.id.txtSysInfoChecked)).setChecked(true);
        login.findViewById(R.id.loginButton).performClick();
        Intent toMain = nextStarted(app);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        return session;
    }

    /** Starts a screen as the program does, through create, start and resume. */
    public <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    public void stop() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        server.stop();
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

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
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

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** Opens the main screen and clicks the workbench tile of the key; gives the screen the tile starts. */
    public Intent clickTile(String key) throws InterruptedException {
        MainActivity main = open(MainActivity.class, null);
        View[] tile = new View[1];
        waitUntil("the workbench tile " + key, () -> (tile[0] = row(main.getWindow().getDecorView(), R.id.toolListView,
                item -> key.equals(((WorkControlData.BodyEntity.ListEntity) item).getKey()))) != null);
        tile[0].performClick();
        return nextStarted(app);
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
     * animations run as on a device. (SmartRefreshLayout.autoRefresh() still loads nothing: the app sets no refresh
     * header, and without one the refresh ends before its listener.)
     */
    public static void waitRunning(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Clicks the view showing the text in the latest dialog (its nearest clickable parent): a menu item or a dialog button. */
    public static void clickInDialog(String text) {
        clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Clicks the first view under the root showing the text, or its nearest parent that takes clicks. */
    public static void clickText(View root, String text) {
        ArrayList<View> hits = new ArrayList<>();
        root.findViewsWithText(hits, text, View.FIND_VIEWS_WITH_TEXT);
        View v = hits.get(0);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }
}
