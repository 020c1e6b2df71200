/*
 * Drives the app end to end under Robolectric against a local HTTP server from Main that knows one
 * user. The path runs through the splash screen, the consent dialog, login, the main screen's
 * first tab, and a workbench tile that opens the contact list. Each step reads the intent the
 * previous screen started and builds that activity from it. The server answers on other threads,
 * so the helpers run the main looper and sleep in a loop until the awaited tile or intent appears.
 * A new server is started before each test and stopped after it.
 */
package com.dalrerel.cloudcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.comm.api.NetModule;
import com.dalrerel.cloudcoach.contact.activity.ContactListActivity;
import com.dalrerel.cloudcoach.home.fragment.WorkControlItemFragment;
import com.dalrerel.cloudcoach.home.activity.MainActivity;
import com.dalrerel.cloudcoach.home.activity.SplashActivity;
import com.dalrerel.cloudcoach.im.service.ImService;
import com.dalrerel.cloudcoach.login.activity.LoginActivity;
import com.dalrerel.cloudcoach.utils.Preference;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Main;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Main server;
    private String url;

    @Before
    public void startServer() throws Exception {
        server = new Main(null, null);
        // The password is stored as the MD5 hex of its text, the same form md5() below produces.
        server.addUser("13800000000", md5("secret"), "Tester");
        // The value start(0) returns becomes the port in the base URL the app is pointed at.
        url = "http://127.0.0.1:" + server.start(0) + "/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Splash, consent, login with a user the server knows, the main screen with its first tab, and a workbench tile. */
    @Test
    public void splashLeadsThroughLoginToTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stores the gateway preference so that the app's requests go to this server.
        Preference.Companion.getInstance(app).setTo_urlgw(url);
        // The login screen sets the gateway back to this address before it signs in.
        NetModule.Companion.setHTTP_URL(url);
        // Robolectric doesn't create a bound service; bindService(BIND_AUTO_CREATE) would.
        ImService service = Robolectric.setupService(ImService.class);
        // Binding to ImService now hands back this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ImService.class), service.onBind(new Intent()));

        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the main looper's clock by 300 ms so that delayed posts run before the latest
        // dialog is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.agreeButton).performClick();
        Intent toLogin = nextStarted(app);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // setup() runs create, start and resume on the screen built from the recorded intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.textUser)).setText("13800000000");
        ((EditText) login.findViewById(R.id.textPassword)).setText("secret");
        ((CheckBox) login.findViewById(R.id.txtSysInfoChecked)).setChecked(true);
        login.findViewById(R.id.loginButton).performClick();
        Intent toMain = nextStarted(app);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // A stored token shows that the server accepted the login.
        assertFalse(Preference.Companion.getInstance(app).getAccessToken().isEmpty());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // Lets the main screen's posted work run before its tabs are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.tabWork).isSelected());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("main0"));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main0").isVisible());

        // The workbench's tiles come from the server; a tap on the contact tile opens the contact list.
        Fragment work = main.getSupportFragmentManager().findFragmentByTag("main0");
        // tapUnmasked asserts that the tile's mask is not showing before it clicks the tile.
        TestSession.tapUnmasked(waitForTile(work, "contact"));
        Intent toList = nextStarted(app);
        assertEquals(ContactListActivity.class.getName(), toList.getComponent().getClassName());
        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class, toList).setup().get();
        assertNotNull(list.findViewById(R.id.listView));
        // Its fragments would stay subscribed to the shared EventBus and take later tests' events (the recorder's start).
        TestSession.unsubscribe(main.getSupportFragmentManager());
    }

    /** The body tile whose caption is the given name, once the workbench has drawn it. */
    private static View waitForTile(Fragment work, String name) throws InterruptedException {
        // Tries up to 200 rounds with a 50 ms sleep each, about 10 s, before failing.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment body : work.getChildFragmentManager().getFragments()) {
                if (!(body instanceof WorkControlItemFragment) || body.getView() == null) {
                    continue;
                }
                RecyclerView tiles = body.getView().findViewById(R.id.toolListView);
                // Rows exist only once the list is measured and laid out, here exactly 1080 px
                // wide and at most 1920 px high.
                tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
                tiles.layout(0, 0, 1080, tiles.getMeasuredHeight());
                for (int t = 0; t < tiles.getChildCount(); t++) {
                    View tile = tiles.getChildAt(t);
                    if (name.contentEquals(((TextView) tile.findViewById(R.id.captionView)).getText())) {
                        return tile;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no tile " + name);
    }

    /** Runs the main looper until the app starts another screen (the server answers on other threads). */
    private static Intent nextStarted(Application app) throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so successive calls give
        // successive screens.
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

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // BigInteger(1, ...) reads the digest as a positive number, and %032x pads it to 32 hex
        // digits, so a digest beginning with byte 0x0a keeps its leading 0.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
