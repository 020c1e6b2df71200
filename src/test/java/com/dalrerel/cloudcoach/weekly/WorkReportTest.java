package com.dalrerel.cloudcoach.weekly;

import static com.dalrerel.cloudcoach.TestSession.rowView;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.utils.Constants;
import com.dalrerel.cloudcoach.weekly.activity.WeekSummeryListActivity;
import com.dalrerel.cloudcoach.weekly.activity.WeeklyAddSummeryActivity;
import com.dalrerel.cloudcoach.weekly.adapter.DayReportAdapter;
import com.dalrerel.cloudcoach.weekly.entity.DayReportEntity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WorkReportTest {

    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        session.stop();
    }

    /** A daily report written on the new-report screen reaches the server and shows in the report list's day tab; the history
     *  tabs: 提交给我 holds a colleague's reports submitted to me, not mine, each row with its own state; 全部 holds mine too. */
    @Test
    public void aDailyReportShowsInTheDayTab() throws Exception {
        WeeklyAddSummeryActivity add = openNewReport("日报", "2026-12-15");
        ((EditText) add.findViewById(R.id.reasonView)).setText("Met the buyer about the renewal");
        add.findViewById(R.id.rightButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("the report to be saved", add::isFinishing);

        WeekSummeryListActivity list = session.tile("summery", WeekSummeryListActivity.class);
        RecyclerView rows = list.getSupportFragmentManager().findFragmentByTag("dayReportFragment")
                .getView().findViewById(R.id.listView);
        DayReportAdapter adapter = (DayReportAdapter) rows.getAdapter();
        waitUntil("the day list", () -> adapter.getItemCount() > 0);
        List<DayReportEntity.ListDTO> days = adapter.getDataList();
        assertEquals(1, days.size());
        assertEquals("2026-12-15", days.get(0).getDate());
        assertNotNull(days.get(0).getId());

        session.callAs("13900000000", "Colleague", "pp.weekly.add_summery", "{\"content\":\"Closed the deal\",\"date_time\":\"2026-12-14\",\"type\":\"week\"}");
        session.callAs("13900000000", "Colleague", "pp.weekly.add_summery", "{\"content\":\"Lost the bid\",\"date_time\":\"2026-12-16\",\"type\":\"week\"}");
        session.call("pp.summery.apply", "{\"id\":\"2\"}");  // approved unread
        session.call("pp.weekly.summery_detail", "{\"id\":\"3\"}");  // read by me, still submitted
        assertEquals(List.of("类型:week 提交人:Colleague 所属部门:Head Office 审核状态:Read 提交状态:Submitted",
                "类型:week 提交人:Colleague 所属部门:Head Office 审核状态:Unread 提交状态:Approved"), history(list, 3, "reportCommitHistoryFragment"));
        assertEquals("类型:day 提交人:Tester 所属部门:Head Office 审核状态:Unread 提交状态:Submitted", history(list, 4, "reportMoreHistoryFragment").get(2));
    }

    /** The 全部 tab, shown again once it holds rows, loads them again (setting its own status view, not a row's 审核状态 text). */
    @Test
    public void theHistoryTabShownAgainReloads() throws Exception {
        session.call("pp.weekly.add_summery", "{\"content\":\"Closed the deal\",\"date_time\":\"2026-12-14\",\"type\":\"week\"}");
        WeekSummeryListActivity list = session.tile("summery", WeekSummeryListActivity.class);
        List<String> rows = history(list, 4, "reportMoreHistoryFragment");
        ((TabLayout) list.findViewById(R.id.tabs)).getTabAt(0).select();
        assertEquals(rows, history(list, 4, "reportMoreHistoryFragment"));
        TestSession.settle();
    }

    /** A tab whose first page fails ends its loading: its status view shows its fail view, not the spinner (the 日报 tab,
     * shown first, and the 全部 tab). */
    @Test
    public void aFailedFirstPageShowsTheFailure() throws Exception {
        Intent next = session.clickTile("summery");
        session.server.stop();
        WeekSummeryListActivity list = session.open(WeekSummeryListActivity.class, next);
        for (int tab : new int[] {0, 4}) {
            ((TabLayout) list.findViewById(R.id.tabs)).getTabAt(tab).select();
            ViewGroup status = list.getSupportFragmentManager().findFragmentByTag(tab == 0 ? "dayReportFragment" : "reportMoreHistoryFragment")
                    .requireView().findViewById(R.id.statusView);
            // the status view's first child is its fail view, its second the spinner
            waitUntil("the failure", () -> status.getChildAt(0).isShown() && !status.getChildAt(1).isShown());
        }
    }

    /** The history tab's rows, once loaded: each row's type, author, department, 审核状态 and 提交状态 captions. */
    private static List<String> history(WeekSummeryListActivity list, int tab, String tag) throws InterruptedException {
        ((TabLayout) list.findViewById(R.id.tabs)).getTabAt(tab).select();
        RecyclerView rows = list.getSupportFragmentManager().findFragmentByTag(tag).requireView().findViewById(R.id.listView);
        waitUntil(tag, () -> rows.getAdapter().getItemCount() > 0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            List<String> row = new ArrayList<>();
            for (int id : new int[]{R.id.typeNameView, R.id.realNameView, R.id.depNameView, R.id.statusView, R.id.commitStatusView})
                row.add(((TextView) rowView(rows, i).findViewById(id)).getText().toString());
            out.add(String.join(" ", row));
        }
        return out;
    }

    /** Each empty field blocks the submit with its own message, before any confirmation is asked. */
    @Test
    public void anEmptyReportIsNotSubmitted() throws Exception {
        WeeklyAddSummeryActivity add = openNewReport("日报", "2026-12-15");
        Dialog before = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.rightButton).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());

        WeeklyAddSummeryActivity noDate = openNewReport("周报", "");
        ((EditText) noDate.findViewById(R.id.reasonView)).setText("Week notes");
        noDate.findViewById(R.id.rightButton).performClick();
        assertEquals("日期不能为空", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(noDate.isFinishing());
    }

    private WeeklyAddSummeryActivity openNewReport(String type, String date) {
        Intent intent = new Intent(session.app, WeeklyAddSummeryActivity.class)
                .putExtra(Constants.TYPE, type).putExtra(Constants.DATA_KEY, date);
        return session.open(WeeklyAddSummeryActivity.class, intent);
    }
}
