/*
 * Robolectric tests drive the app's remedy-card screens (list, add form, detail and filter)
 * against a session seeded with one user and one on-work punch yesterday that has no matching
 * off-work punch, so the list's first tab starts with exactly one missing punch. Each test acts
 * through the UI, then checks the outcome by calling the server API and reading a request's
 * audit_status: "0" saved, "1" submitted, "2" approved, "3" rejected. The helpers open the list
 * from its workbench tile and switch tabs by index (1 for my submitted requests, 2 for requests
 * awaiting my review, 3 for reviewed ones). Each helper first waits for the first tab to load
 * before switching.
 */
package com.dalrerel.cloudcoach.rechargecard;

import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.rowView;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.rechargecard.activity.RechargeCardAddActivity;
import com.dalrerel.cloudcoach.rechargecard.activity.RechargeCardDetailActivity;
import com.dalrerel.cloudcoach.rechargecard.activity.RechargeCardFilterActivity;
import com.dalrerel.cloudcoach.rechargecard.adapter.RechargeCardListAdapter;
import com.google.android.material.tabs.TabLayout;
import com.dalrerel.cloudcoach.rechargecard.activity.RechargeCardListActivity;
import com.dalrerel.cloudcoach.utils.Constants;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Remedy cards (tile remedy_card): yesterday's punch-in has no punch-out, so yesterday's off-work punch is missing. */
@RunWith(RobolectricTestRunner.class)
public class RemedyCardTest {

    /**
     * Rebuilt for every test in logIn and shut down in stop, so no server data carries over
     * between tests.
     */
    private TestSession session;
    /**
     * Computed from the system clock when each test instance is created, in ISO form (yyyy-MM-dd),
     * so the seeded punch and the expected row texts always refer to the day before the run.
     */
    private final String yesterday = LocalDate.now().minusDays(1).toString();

    @Before
    public void logIn() throws Exception {
        // The seed stores the MD5 of "secret", so signing in with the plain "secret" matches it;
        // the only card row is an onWork1 punch at 08:55 yesterday, which is what makes the
        // off-work punch count as missing.
        session = TestSession.withSeed("{\"user\": [{\"username\": \"13800000000\", \"password\": \"" + TestSession.md5("secret") + "\", \"realname\": \"Tester\", \"bn_number\": \"A017\"}],"
                + " \"card\": [{\"userid\": \"1\", \"work_type\": \"onWork1\", \"is_site\": \"1\", \"addtime\": \"" + yesterday + " 08:55:00\"}]}");
        session.signIn("13800000000", "secret");
        // Takes the activity started by sign-in, so that a test's later nextStarted call returns
        // the screen that test's own click opened.
        nextStarted(session.app);
    }

    @After
    public void stop() {
        session.stop();
    }

    /** The missing punch-out's row, "补卡", a reason, save and submit. */
    @Test
    public void theMissingPunchIsAskedFor() throws Exception {
        RecyclerView rows = list();
        // The seeded punch yields exactly one row; the adapter fills asynchronously, so the count
        // is polled rather than read once.
        waitUntil("the missing punch", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals("缺卡日期:" + yesterday, text(rows, R.id.timeText));
        assertEquals("缺卡时段:下班", text(rows, R.id.noTimeText));
        // The row's addText starts the add form for that missing punch, which nextStarted then
        // picks up.
        rowView(rows, 0).findViewById(R.id.addText).performClick();
        RechargeCardAddActivity add = session.open(RechargeCardAddActivity.class, nextStarted(session.app));
        ((TextView) add.findViewById(R.id.reasonView)).setText("Forgot to punch out after the client call");
        add.findViewById(R.id.saveAndCommitButton).performClick();
        // A finishing form is the only sign in the UI that the save succeeded.
        waitUntil("the request to be saved", add::isFinishing);
        // Reads back the created request from the server; with a fresh seed it is the only one, so
        // index 0 is it.
        JsonNode asked = session.call("pp.module.get_list", "{\"module\":\"created_remedy_card\"}").path("data").path("list").get(0);
        assertEquals(yesterday, asked.path("date").asText());
        assertEquals("下班", asked.path("type_name").asText());
        // "1" rather than "0" shows that saveAndCommitButton submitted the request as well as
        // saving it.
        assertEquals("1", asked.path("audit_status").asText());
    }

    /** A colleague's request saved with 保存并提交 (the add the form sends) awaits approval under "待我审核" and is approved
     *  from its detail (my own shows no approve button). */
    @Test
    public void aColleaguesSavedAndSubmittedRequestIsApproved() throws Exception {
        // Created as a second user with audit_status "1", so it is already submitted; being the
        // first remedy card on a fresh server, it gets id "1", which the next line checks.
        session.callAs("13800000001", "Wang", "pp.remedyCard.add", "{\"date\":\"" + yesterday + "\",\"type_name\":\"下班\",\"clock_id\":\"1\",\"reason\":\"Site visit\",\"audit_status\":\"1\"}");
        decideUnderReview("Site visit", "1", R.id.approveButton, "2");
    }

    /**
     * An add form saved with no reason stays open and creates nothing on the server.
     */
    @Test
    public void aRequestWithoutAReasonIsRefused() throws Exception {
        RecyclerView rows = list();
        waitUntil("the missing punch", () -> rows.getAdapter().getItemCount() == 1);
        rowView(rows, 0).findViewById(R.id.addText).performClick();
        RechargeCardAddActivity add = session.open(RechargeCardAddActivity.class, nextStarted(session.app));
        // reasonView is left empty before saving.
        add.findViewById(R.id.saveAndCommitButton).performClick();
        // Checked right after the click: the refusal keeps the form open instead of closing it.
        assertFalse(add.isFinishing());
        assertEquals(0, session.call("pp.module.get_list", "{\"module\":\"created_remedy_card\"}").path("data").path("list").size());
    }

    /** A saved request is listed under "我提交的" (a colleague's is not). */
    @Test
    public void mySavedRequestIsListed() throws Exception {
        // A colleague's saved request must not appear among mine; submitted() waits for exactly
        // one row, so a second row would make that wait time out.
        session.callAs("13800000001", "Wang", "pp.remedyCard.add", "{\"date\":\"" + yesterday + "\",\"type_name\":\"上班\",\"clock_id\":\"1\",\"reason\":\"Site visit\",\"audit_status\":\"0\"}");
        saveRequest();
        RecyclerView rows = submitted();
        assertEquals("缺卡日期:" + yesterday, text(rows, R.id.timeText));
        assertEquals("缺卡时段:下班", text(rows, R.id.noTimeText));
        assertEquals("是否请假:否", text(rows, R.id.addTake));
        assertEquals("工号:A017", text(rows, R.id.numberText));
        assertEquals("姓名:Tester", text(rows, R.id.ownerText));
        assertEquals("部门:Head Office", text(rows, R.id.deptText));
        // The label for audit_status "0", the value saveRequest stores.
        assertEquals("审核状态:未提交", text(rows, R.id.auditText));
    }

    /** The request's detail shows its reason, submits it, then shows its new state and recalls it; submitted again, it is sent again. */
    @Test
    public void theDetailSubmitsTheRequest() throws Exception {
        String id = saveRequest();
        // Index 0 is the only row in my submitted tab.
        TestSession.clickRow(submitted(), 0);
        RechargeCardDetailActivity detail = session.open(RechargeCardDetailActivity.class, nextStarted(session.app));
        // Waiting on the reason text ensures the detail has loaded before its buttons are used.
        waitUntil("the detail", () -> "Forgot to punch out".contentEquals(((TextView) detail.findViewById(R.id.reasonView)).getText()));
        // Submitting asks for confirmation in a MaterialDialog; the next line presses its positive
        // button.
        detail.findViewById(R.id.applyButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("the submission", () -> "1".equals(request(id).path("audit_status").asText()));
        View recall = detail.findViewById(R.id.recallButton);
        // The recall button appears only after the detail reloads into its submitted state, so it
        // must be awaited rather than clicked at once.
        waitUntil("the recall button", recall::isShown);
        recall.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Recalling takes the request back from "1" to "0".
        waitUntil("the recall", () -> "0".equals(request(id).path("audit_status").asText()));
        View apply = detail.findViewById(R.id.applyButton);
        waitUntil("the submit button", apply::isShown);
        apply.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("the second submission", () -> "1".equals(request(id).path("audit_status").asText()));
        // The same recall view is awaited again: the detail reloads in place instead of opening a
        // new screen.
        waitUntil("the recall button again", recall::isShown);
    }

    /** The approver's side: a colleague's submitted request (my own submitted one is not mine to review), under "待我审核",
     *  rejected from its detail; under "已审核" with its state, opened again, it offers approval no more. */
    @Test
    public void aColleaguesRequestIsRejected() throws Exception {
        session.callAs("13800000001", "Wang", "pp.remedyCard.add", "{\"date\":\"" + yesterday + "\",\"type_name\":\"下班\",\"clock_id\":\"1\",\"reason\":\"Site visit\",\"audit_status\":\"0\"}");
        // The colleague submits the saved request (id "1") separately, unlike the one-step submit
        // in the approval test.
        session.callAs("13800000001", "Wang", "pp.remedyCardAudit.remedy_card_apply", "{\"id\":\"1\"}");
        // My own submitted request (id "2") lets the test check that the review tab ignores it:
        // decideUnderReview waits for exactly one row.
        session.call("pp.remedyCard.add", "{\"date\":\"" + yesterday + "\",\"type_name\":\"下班\",\"clock_id\":\"1\",\"reason\":\"Mine\",\"audit_status\":\"1\"}");
        RechargeCardListActivity list = decideUnderReview("Site visit", "1", R.id.rejectButton, "3");
        RecyclerView rows = list.findViewById(R.id.approvalListView);
        ((TabLayout) list.findViewById(R.id.tabs)).getTabAt(3).select();
        // Both conditions are needed because the adapter can briefly hold the rows of the previous
        // tab.
        waitUntil("the rejected request", () -> rows.getAdapter().getItemCount() == 1 && "审核状态:已驳回".equals(text(rows, R.id.auditText)));
        TestSession.clickRow(rows, 0);
        RechargeCardDetailActivity rejected = session.open(RechargeCardDetailActivity.class, nextStarted(session.app));
        waitUntil("the rejected detail", () -> "Site visit".contentEquals(((TextView) rejected.findViewById(R.id.reasonView)).getText()));
        // Lets pending loads finish first; otherwise approveButton could be hidden only because
        // the detail had not loaded yet, and the assertion would pass for the wrong reason.
        TestSession.settle();
        assertFalse(rejected.findViewById(R.id.approveButton).isShown());
    }

    /** The filter reopened with the date range picked before (as the list hands it in), reset and confirmed, hands back no date filter. */
    @Test
    public void aResetFilterHandsBackNoDateRange() throws Exception {
        HashMap<String, Object> picked = new HashMap<>();
        picked.put("filter_key", "filter_date");
        // Start and end are epoch seconds passed as strings, the form in which the list hands a
        // picked date range to the filter.
        picked.put("filter_value", "{\"start\":\"1700000000\",\"end\":\"1700600000\"}");
        picked.put("filter_type", "date");
        Intent intent = new Intent(session.app, RechargeCardFilterActivity.class);
        // Passed as a Serializable HashMap extra under FILTER_DATA_KEY, the same key the result
        // comes back under.
        intent.putExtra(Constants.FILTER_DATA_KEY, picked);
        RechargeCardFilterActivity filter = session.open(RechargeCardFilterActivity.class, intent);
        // Both date fields must be filled, which shows the handed-in range was applied before
        // resetting it.
        waitUntil("the picked dates", () -> ((TextView) filter.findViewById(R.id.startTextView)).length() > 0
                && ((TextView) filter.findViewById(R.id.endTextView)).length() > 0);
        // Reset is clicked before OK, so the result reflects the cleared form rather than the
        // handed-in range.
        filter.findViewById(R.id.resetButton).performClick();
        filter.findViewById(R.id.okButton).performClick();
        waitUntil("the filter to close", filter::isFinishing);
        // Robolectric's shadow exposes the intent passed to setResult.
        Map<?, ?> handedBack = (Map<?, ?>) shadowOf(filter).getResultIntent().getSerializableExtra(Constants.FILTER_DATA_KEY);
        // On failure the message shows what was handed back.
        assertTrue(String.valueOf(handedBack), handedBack.isEmpty());
    }

    /** Under "待我审核" (opened once "全部" has loaded): the request with this reason opened, approved or rejected (the button) with a remark once its
     *  approve button shows, the server holding it in that state and the list, reloaded by the app, no longer holding it; the detail closed again, the list open. */
    private RechargeCardListActivity decideUnderReview(String reason, String id, int button, String state) throws Exception {
        // Opens the list through its workbench tile, the same path a user takes.
        RechargeCardListActivity list = session.tile("remedy_card", RechargeCardListActivity.class);
        RecyclerView rows = list.findViewById(R.id.approvalListView);
        // The first tab shows the single missing punch, so a count of one here shows the first
        // load has finished.
        waitUntil("the missing punch", () -> rows.getAdapter().getItemCount() == 1);
        ((TabLayout) list.findViewById(R.id.tabs)).getTabAt(2).select();
        // Checking the count alone is not enough, because the missing-punch row also counts as
        // one; a non-null audit_status_str shows the row is a request from the new tab.
        waitUntil("the request to review", () -> rows.getAdapter().getItemCount() == 1 && ((RechargeCardListAdapter) rows.getAdapter()).getDataList().get(0).getAudit_status_str() != null);
        TestSession.clickRow(rows, 0);
        RechargeCardDetailActivity detail = session.open(RechargeCardDetailActivity.class, nextStarted(session.app));
        waitUntil("the approve button", () -> reason.contentEquals(((TextView) detail.findViewById(R.id.reasonView)).getText()) && detail.findViewById(R.id.approveButton).isShown());
        // Approve and reject both open the same remark dialog; the caller picks which by the
        // button id.
        detail.findViewById(button).performClick();
        ((TextView) TestSession.dialog().findViewById(R.id.returnReason)).setText("Checked");
        TestSession.dialog().findViewById(R.id.sendBackButton).performClick();
        waitUntil("the decision", () -> state.equals(request(id).path("audit_status").asText()));
        // Once decided, the request leaves the review tab, and the list reloads itself without the
        // test doing anything.
        waitUntil("the list's own reload", () -> rows.getAdapter().getItemCount() == 0);
        // Finishing the detail returns the caller to the still-open list, which it may go on
        // using.
        detail.finish();
        return list;
    }

    /**
     * Saves one request as the signed-in user with audit_status "0", then returns its server id,
     * read as the first created_remedy_card, for later status checks.
     */
    private String saveRequest() throws Exception {
        session.call("pp.remedyCard.add", "{\"date\":\"" + yesterday + "\",\"type_name\":\"下班\",\"clock_id\":\"1\",\"reason\":\"Forgot to punch out\",\"audit_status\":\"0\"}");
        return session.call("pp.module.get_list", "{\"module\":\"created_remedy_card\"}").path("data").path("list").get(0).path("id").asText();
    }

    /**
     * Fetches one request's detail by id; checked exceptions become AssertionError so the method
     * can be called inside waitUntil lambdas.
     */
    private JsonNode request(String id) {
        try {
            return session.call("pp.remedyCardAudit.details", "{\"id\":\"" + id + "\"}").path("detail");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Opens the list, waits for the first tab, then switches to tab 1 and waits for one row that
     * is a request (non-null audit_status_str), not the missing punch.
     */
    private RecyclerView submitted() throws InterruptedException {
        RechargeCardListActivity list = session.tile("remedy_card", RechargeCardListActivity.class);
        RecyclerView rows = list.findViewById(R.id.approvalListView);
        waitUntil("the missing punch", () -> rows.getAdapter().getItemCount() == 1);
        ((TabLayout) list.findViewById(R.id.tabs)).getTabAt(1).select();
        waitUntil("my requests", () -> rows.getAdapter().getItemCount() == 1 && ((RechargeCardListAdapter) rows.getAdapter()).getDataList().get(0).getAudit_status_str() != null);
        return rows;
    }

    /**
     * Opens the list without waiting; callers wait for the rows they expect.
     */
    private RecyclerView list() throws InterruptedException {
        RechargeCardListActivity list = session.tile("remedy_card", RechargeCardListActivity.class);
        return list.findViewById(R.id.approvalListView);
    }

    /**
     * Always reads row 0, so it is only meaningful while the expected row is the first one.
     */
    private static String text(RecyclerView rows, int id) {
        return ((TextView) rowView(rows, 0).findViewById(id)).getText().toString();
    }
}
