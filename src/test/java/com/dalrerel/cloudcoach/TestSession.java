package com.dalrerel.cloudcoach;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.comm.api.NetModule;
import com.dalrerel.cloudcoach.home.activity.MainActivity;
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

    public static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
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
        ImService service = Robolectric.setupService(ImService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ImService.class), service.onBind(new Intent()));
        return new TestSession(server, url, app);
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

    /** Taps the workbench tile with the key on the main screen's first tab: a tile view of its grid, bound and clicked. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void tapTile(Activity main, String key) throws InterruptedException {
        RecyclerView[] grid = new RecyclerView[1];
        int[] at = new int[1];
        waitUntil("the tile " + key, () -> find(main.getWindow().getDecorView(), key, grid, at));
        RecyclerView.Adapter adapter = grid[0].getAdapter();
        RecyclerView.ViewHolder tile = adapter.createViewHolder(grid[0], adapter.getItemViewType(at[0]));
        adapter.bindViewHolder(tile, at[0]);
        tile.itemView.performClick();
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

    /** A row of a list as its adapter draws it, for lists whose rows lie below the test screen's fold. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static android.view.View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }
}
