/*
 * Sets up a logged-in app session against a local server for the project tests. The constructor
 * starts the server with one user, points the app's gateway and network module at it, binds the IM
 * service and drives the login screen to a finished login. Only after that does token() hold an
 * access token, so call and callUnchecked depend on the constructor completing. nextStarted and
 * until run the main looper in rounds with a sleep between them, because the server answers on
 * other threads. stop ends the server.
 */
package com.dalrerel.cloudcoach.project;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.comm.api.NetModule;
import com.dalrerel.cloudcoach.im.service.ImService;
import com.dalrerel.cloudcoach.login.activity.LoginActivity;
import com.dalrerel.cloudcoach.utils.Preference;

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

/** The project tests' session: the stand-in server, a user logged in through the login screen, and polling helpers. */
final class ProjectTestSession {
    final Main server;
    final String url;
    /**
     * The Robolectric application, whose shadow records started screens and service bindings used
     * below.
     */
    final Application app = RuntimeEnvironment.getApplication();

    ProjectTestSession() throws Exception {
        // The server is built first because its URL feeds the preference and network settings that
        // follow.
        server = new Main(null, null);
        // The password is stored as an MD5 hex digest, while the login screen below types the
        // plain "secret".
        server.addUser("13800000000", md5("secret"), "Tester");
        // Whatever start returns becomes the port; the URL ends in a slash so paths like index.php
        // append directly.
        url = "http://127.0.0.1:" + server.start(0) + "/";
        Preference.Companion.getInstance(app).setTo_urlgw(url);
        NetModule.Companion.setHTTP_URL(url);
        com.dalrerel.cloudcoach.TestSession.resetProcessState();
        ImService service = Robolectric.setupService(ImService.class);
        // From here on, binding ImService inside the app returns this service's binder, so screens
        // that bind it reach a running instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ImService.class), service.onBind(new Intent()));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.textUser)).setText("13800000000");
        ((EditText) login.findViewById(R.id.textPassword)).setText("secret");
        ((CheckBox) login.findViewById(R.id.txtSysInfoChecked)).setChecked(true);
        // Login finishes asynchronously; nextStarted waits for the screen it launches and fails
        // after its timeout if none appears.
        login.findViewById(R.id.loginButton).performClick();
        nextStarted();
    }

    String token() {
        // Empty until a login has stored a token; call sends whatever this returns.
        return Preference.Companion.getInstance(app).getAccessToken();
    }

    /** One call to the stand-in server as the logged-in user; answers the reply's JSON text. */
    String call(String method, String paramJson) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url + "index.php").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Each value is URL-encoded so that the quotes, braces and ampersands in paramJson survive
        // the form body.
        String body = "method=" + URLEncoder.encode(method, "UTF-8") + "&access_token=" + URLEncoder.encode(token(), "UTF-8")
                + "&param_json=" + URLEncoder.encode(paramJson, "UTF-8");
        // Closing the stream ends the request body before the reply is read.
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream completes the exchange; for a 4xx or 5xx status
        // HttpURLConnection throws here instead.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** call, for use inside until(). */
    String callUnchecked(String method, String paramJson) {
        try {
            return call(method, paramJson);
        } catch (Exception e) {
            // Turns checked exceptions into errors so the call fits inside a BooleanSupplier
            // passed to until.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the app starts another screen (the server answers on other threads). */
    Intent nextStarted() throws InterruptedException {
        // At most 200 rounds with a 50 ms sleep, so about ten seconds plus looper time before
        // failing.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric removes the intent it returns, so each started screen is reported once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen was started");
    }

    /** Runs the main looper until the condition holds. */
    static void until(BooleanSupplier done, String what) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    void stop() {
        server.stop();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // Pads to 32 hex digits because BigInteger drops leading zeros: a digest starting with
        // byte 0x0a would otherwise print as 31 digits.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
