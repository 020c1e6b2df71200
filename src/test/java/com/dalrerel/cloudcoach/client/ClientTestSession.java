package com.dalrerel.cloudcoach.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalrerel.cloudcoach.R;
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
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.server.Main;

/** The client- and clue-area tests' session: the stand-in server, and a user logged in through the app's login screen. */
public final class ClientTestSession {
    final Main server;
    final String url;
    final Application app;

    private ClientTestSession(Main server, String url, Application app) {
        this.server = server;
        this.url = url;
        this.app = app;
    }

    public static ClientTestSession logIn() throws Exception {
        Main server = new Main(null, null);
        server.addUser("13800000000", md5("secret"), "Tester");
        String url = "http://127.0.0.1:" + server.start(0) + "/";
        Application app = RuntimeEnvironment.getApplication();
        Preference.Companion.getInstance(app).setTo_urlgw(url);
        NetModule.Companion.setHTTP_URL(url);
        ImService service = Robolectric.setupService(ImService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ImService.class), service.onBind(new Intent()));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.textUser)).setText("13800000000");
        ((EditText) login.findViewById(R.id.textPassword)).setText("secret");
        ((CheckBox) login.findViewById(R.id.txtSysInfoChecked)).setChecked(true);
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(app).getComponent().getClassName());
        return new ClientTestSession(server, url, app);
    }

    public void stop() {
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

    /** Runs the main looper until the app starts another screen (the server answers on other threads). */
    public static Intent nextStarted(Application app) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen was started");
    }

    /** Runs the main looper until the condition holds. */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
