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

    /** Opens the main screen and clicks its workbench tile with this key; gives the screen the tile starts. */
    public Intent clickTile(String key) throws InterruptedException {
        MainActivity main = open(MainActivity.class, null);
        RecyclerView.ViewHolder[] tile = new RecyclerView.ViewHolder[1];
        waitUntil("the tile " + key, () -> (tile[0] = tile(main.getWindow().getDecorView(), key)) != null);
        tile[0].itemView.performClick();
        return nextStarted(app);
    }

    private static RecyclerView.ViewHolder tile(View view, String key) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof ToolAdapter) {
            RecyclerView tiles = (RecyclerView) view;
            List<WorkControlData.BodyEntity.ListEntity> items = ((ToolAdapter) tiles.getAdapter()).getDataList();
            for (int i = 0; i < items.size(); i++) {
                if (key.equals(items.get(i).getKey())) {
                    tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                    tiles.layout(0, 0, 1080, 4000);
                    return tiles.findViewHolderForAdapterPosition(i);
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView.ViewHolder found = tile(((ViewGroup) view).getChildAt(i), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
