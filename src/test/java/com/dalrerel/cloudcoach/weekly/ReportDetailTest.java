package com.dalrerel.cloudcoach.weekly;

import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.rowView;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.weekly.activity.WeekSummeryDetailActivity;
import com.dalrerel.cloudcoach.weekly.activity.WeekSummeryListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A report opened from the work-report tile's day tab: its text, and the owner's recall and resubmit. */
@RunWith(RobolectricTestRunner.class)
public class ReportDetailTest {

    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void theOwnerRecallsAndResubmitsAReport() throws Exception {
        session.call("pp.weekly.add_summery", "{\"content\":\"Met the buyer\",\"date_time\":\"2026-12-15\",\"type\":\"day\"}");
        WeekSummeryListActivity list = session.tile("summery", WeekSummeryListActivity.class);
        RecyclerView days = list.getSupportFragmentManager().findFragmentByTag("dayReportFragment").requireView().findViewById(R.id.listView);
        waitUntil("the day list", () -> days.getAdapter().getItemCount() > 0);
        rowView(days, 0).findViewById(R.id.viewDetailButton).performClick();
        WeekSummeryDetailActivity detail = session.open(WeekSummeryDetailActivity.class, nextStarted(session.app));
        waitUntil("the report", () -> "Met the buyer".equals(((TextView) detail.findViewById(R.id.editText)).getText().toString()));
        assertFalse(detail.findViewById(R.id.submitButton).isShown());
        detail.findViewById(R.id.recallButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("the submit button", () -> detail.findViewById(R.id.submitButton).isShown());
        assertEquals("0", status());
        detail.findViewById(R.id.submitButton).performClick();
        waitUntil("the recall button", () -> detail.findViewById(R.id.recallButton).isShown());
        assertEquals("1", status());
    }

    private String status() throws Exception {
        return session.call("pp.weekly.summery_detail", "{\"id\":\"1\"}").path("audit_status").asText();
    }
}
