/*
 * Robolectric tests of a punch made outside the range. The punch is seeded in logIn through
 * card_add with is_site 0, a site string and coordinates. history opens the add_card tile's
 * history screen and waits for its single row. punch reads the first card_list entry so a test can
 * watch its status: empty before any explanation, 1 once explained and 0 after a recall. One test
 * goes through the explanation, the audit detail, the map marker and the recall, and another
 * checks that an empty reason is refused.
 */
package com.dalrerel.cloudcoach.checkwork;

import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.rowView;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.amap.api.maps2d.MapView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.checkwork.activity.CheckWorkActivity;
import com.dalrerel.cloudcoach.checkwork.activity.CheckWorkHistoryActivity;
import com.dalrerel.cloudcoach.checkwork.activity.MapViewActivity;
import com.dalrerel.cloudcoach.checkwork.activity.WorkOutsideActivity;
import com.dalrerel.cloudcoach.checkwork.activity.WorkOutsideDetailActivity;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A punch outside the range in the history (tile add_card, "记录"), explained as field work, its place on the map, and its audit recalled. */
@RunWith(RobolectricTestRunner.class)
public class FieldPunchTest {

    /**
     * Created for each test by logIn and stopped by stop.
     */
    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
        // is_site 0 marks the punch as made outside the range; its site string is what the history
        // and audit rows show.
        session.call("pp.clock.card_add", "{\"is_site\":\"0\",\"site_str\":\"Acme plant\",\"latitude\":\"31.2\",\"longitude\":\"121.5\",\"device\":\"d1\"}");
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void theHistoryShowsTheFieldPunch() throws Exception {
        RecyclerView rows = history();
        // The history row shows the site string after 外勤：, and its button offers 申请外勤.
        assertEquals("外勤：Acme plant", text(rowView(rows, 0), R.id.statusStr));
        assertEquals("申请外勤", text(rowView(rows, 0), R.id.reasonButton));
    }

    @Test
    public void anExplainedPunchIsUnderReviewAndItsAuditIsRecalled() throws Exception {
        RecyclerView rows = history();
        rowView(rows, 0).findViewById(R.id.reasonButton).performClick();
        WorkOutsideActivity explain = session.open(WorkOutsideActivity.class, nextStarted(session.app));
        ((TextView) explain.findViewById(R.id.auditTextView)).setText("Installing the line at the client");
        // Sends the reason; status 1 on the backend shows the explanation was stored.
        explain.findViewById(R.id.summitButton).performClick();
        waitUntil("the explanation", () -> "1".equals(punch().path("status").asText()));

        // The history is reopened to see the row's new state; its button now reads 审核中 and opens
        // the audit.
        RecyclerView again = history();
        assertEquals("审核中", text(rowView(again, 0), R.id.reasonButton));
        rowView(again, 0).findViewById(R.id.reasonButton).performClick();
        WorkOutsideDetailActivity audit = session.open(WorkOutsideDetailActivity.class, nextStarted(session.app));
        // The audit fills in after it opens, so the wait is on the stored reason.
        waitUntil("the audit", () -> "Installing the line at the client".equals(text(audit.getWindow().getDecorView(), R.id.cardReasonTextView)));
        RecyclerView punches = audit.findViewById(R.id.cardListView);
        assertEquals("Acme plant", text(rowView(punches, 0), R.id.addressTextView));
        rowView(punches, 0).findViewById(R.id.rootView).performClick();
        MapViewActivity map = session.open(MapViewActivity.class, nextStarted(session.app));
        // The map's first marker must sit at the seeded latitude, 31.2, within 1e-6.
        assertEquals(31.2, ((MapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);
        audit.findViewById(R.id.recallButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Recalling, once confirmed, sets the status back to 0.
        waitUntil("the recall", () -> "0".equals(punch().path("status").asText()));
    }

    @Test
    public void anEmptyReasonIsRefused() throws Exception {
        rowView(history(), 0).findViewById(R.id.reasonButton).performClick();
        WorkOutsideActivity explain = session.open(WorkOutsideActivity.class, nextStarted(session.app));
        // Kept to show that submitting brings up a new dialog rather than the one already shown.
        Dialog before = ShadowDialog.getLatestDialog();
        explain.findViewById(R.id.summitButton).performClick();
        assertFalse(ShadowDialog.getLatestDialog() == before);
        assertFalse(explain.isFinishing());
        // The form stays open and the status stays empty, so nothing was stored.
        assertEquals("", punch().path("status").asText());
    }

    private RecyclerView history() throws InterruptedException {
        CheckWorkActivity clock = session.tile("add_card", CheckWorkActivity.class);
        clock.findViewById(R.id.rightButton).performClick();
        CheckWorkHistoryActivity history = session.open(CheckWorkHistoryActivity.class, nextStarted(session.app));
        RecyclerView rows = history.findViewById(R.id.listView);
        // Exactly one row is expected: the punch seeded in logIn.
        waitUntil("the history", () -> rows.getAdapter().getItemCount() == 1);
        return rows;
    }

    private JsonNode punch() {
        try {
            // card_list's first entry; a failed call is rethrown as an AssertionError so the
            // polling lambdas can use this.
            return session.call("pp.clock.card_list", "{}").path("list").get(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String text(android.view.View in, int id) {
        // Reads a TextView's text by id within a row or window.
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}

