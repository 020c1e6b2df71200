/*
 * Robolectric tests of the clock-in screen. Each test first grants fine-location permission and
 * plants a GPS last-known location through Robolectric's shadow LocationManager. It then opens the
 * add_card tile and waits until the punch button is enabled. A click on that button, with its
 * prompt confirmed, sends the punch, which the tests read back through pp.clock.card_list.
 * deviceAt has to run before the screen or the place picker reads the position.
 */
package com.dalrerel.cloudcoach.checkwork;

import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.checkwork.activity.CheckWorkActivity;
import com.dalrerel.cloudcoach.followup.activity.SelectLocationActivity;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Clocking in (tile add_card) at the device's location, or at a place picked near it. */
@RunWith(RobolectricTestRunner.class)
public class ClockInTest {

    /**
     * Created for each test by logIn and stopped by stop.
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

    /** The screen shows where the device is; "打卡" sends that position and address. */
    @Test
    public void aClockInSendsTheDevicesPosition() throws Exception {
        CheckWorkActivity clock = clockScreenAt(31.23, 121.47);
        // Coordinates are shown with six decimals: 31.23 becomes 31.230000.
        assertEquals("31.230000, 121.470000", ((TextView) clock.findViewById(R.id.locationTextView)).getText().toString());
        assertTrue(((TextView) clock.findViewById(R.id.distanceTextView)).getText().toString().startsWith("您距离打卡地"));
        clock.findViewById(R.id.cardAddButton).performClick();
        // No clock-in site is set for the company, so the app asks before a punch outside the range.
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("the clock-in", () -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()));
        // The first entry of card_list is taken as this punch.
        JsonNode punch = session.call("pp.clock.card_list", "{}").path("list").get(0);
        // The status string is 外勤： followed by the punch's coordinates.
        assertEquals("外勤：31.230000, 121.470000", punch.path("status_str").asText());
        // the screen, asked again, shows the day's on-work punch as made outside the range
        waitUntil("the on-work punch", () -> "外勤".equals(((TextView) clock.findViewById(R.id.onWorkStatusTextView)).getText().toString()));
        assertEquals("未打卡", ((TextView) clock.findViewById(R.id.offWorkStatusTextView)).getText().toString());
    }

    /** "adjust" offers the place where the device now is; the one picked is where the clock-in is made. */
    @Test
    public void aPickedPlaceIsWhereTheClockInIsMade() throws Exception {
        CheckWorkActivity clock = clockScreenAt(31.23, 121.47);
        // The device moves after the screen has its first position, so the picker must offer
        // 31.2305, 121.4705 rather than the screen's position.
        deviceAt(31.2305, 121.4705);
        clock.findViewById(R.id.addressView).performClick();
        SelectLocationActivity select = session.open(SelectLocationActivity.class, TestSession.nextStarted(session.app));
        RecyclerView places = select.findViewById(R.id.listView);
        // Waits for exactly one place, showing the moved position.
        waitUntil("the place", () -> places.getAdapter().getItemCount() == 1 && TestSession.shows(TestSession.row(places, 0), "31.230500, 121.470500"));
        TestSession.row(places, 0).performClick();
        select.findViewById(R.id.rightButton).performClick();
        // Confirming the picker puts the picked place on the clock screen.
        assertEquals("31.230500, 121.470500", ((TextView) clock.findViewById(R.id.locationTextView)).getText().toString());
        clock.findViewById(R.id.cardAddButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("the clock-in", () -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("外勤：31.230500, 121.470500", session.call("pp.clock.card_list", "{}").path("list").get(0).path("status_str").asText());
    }

    /** The clock-in screen (tile add_card) once it has the device's position. */
    private CheckWorkActivity clockScreenAt(double latitude, double longitude) throws Exception {
        // Granted before the screen opens, so it can read the position.
        shadowOf(session.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        deviceAt(latitude, longitude);
        CheckWorkActivity clock = session.tile("add_card", CheckWorkActivity.class);
        // The punch button turning enabled is taken as the sign that the position arrived.
        waitUntil("the position", () -> clock.findViewById(R.id.cardAddButton).isEnabled());
        return clock;
    }

    private void deviceAt(double latitude, double longitude) {
        // A GPS fix stamped with the current time; each call replaces the provider's last known
        // location.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) session.app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }
}
