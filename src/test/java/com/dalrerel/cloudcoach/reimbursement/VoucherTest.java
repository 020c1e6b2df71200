/*
 * Robolectric tests for the expense-claim tile: the claim list, the new-claim form, the detail
 * with its submit and approval flow, and the edit form. Claims are seeded through the server API
 * by filling the CLAIM template, and each outcome is checked by reading the first expense custom
 * voucher back from the server. openDetail expects exactly one claim with amount 120, so every
 * test that calls it first seeds such a claim. audit_status "1" means submitted and "2" approved.
 */
package com.dalrerel.cloudcoach.reimbursement;

import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.rowView;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.reimbursement.activity.ReimbursementActivity;
import com.dalrerel.cloudcoach.reimbursement.activity.ReimbursementDetailActivity;
import com.dalrerel.cloudcoach.reimbursement.activity.ReimbursementEditeActivity;
import com.dalrerel.cloudcoach.reimbursement.activity.ReimbursementListActivity;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The "Expense claim" tile: a custom voucher form (is_define 1, form key expense) with an amount and a reason. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

    /**
     * Filled with String.format, first the amount and then the reason; for example format(CLAIM,
     * "120", "Taxi") sets field_value "120" on the amount field and "Taxi" on the reason field,
     * with no files.
     */
    private static final String CLAIM = "{\"form_key\":\"expense\",\"data\":[{\"uuid\":\"v1\",\"field_name\":\"amount\",\"field_type\":\"text\",\"field_value\":\"%s\"},"
            + "{\"uuid\":\"v2\",\"field_name\":\"reason\",\"field_type\":\"text\",\"field_value\":\"%s\"}],\"files\":[]}";

    /**
     * Created anew before each test and stopped after it.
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

    /** Both claims on the server are listed. */
    @Test
    public void theTileListsTheClaims() throws Exception {
        session.call("pp.custom_voucher.add_data", String.format(CLAIM, "120", "Taxi"));
        session.call("pp.custom_voucher.add_data", String.format(CLAIM, "80", "Lunch"));
        RecyclerView rows = list().findViewById(R.id.listView);
        waitUntil("the claims", () -> rows.getAdapter().getItemCount() == 2);
        // Lunch was stored second but shows in row 0, so the list puts the newer claim first.
        assertTrue(TestSession.shows(rowView(rows, 0), "Reason:Lunch"));
    }

    /** "+", the amount and reason, save. */
    @Test
    public void aNewClaimIsSaved() throws Exception {
        // rightButton is the list's "+", which starts the new-claim form.
        list().findViewById(R.id.rightButton).performClick();
        ReimbursementActivity claim = session.open(ReimbursementActivity.class, nextStarted(session.app));
        RecyclerView fields = claim.findViewById(R.id.listView);
        // The form builds six rows asynchronously; the amount input is in row 1 and the reason
        // input in row 3, the indexes set below.
        waitUntil("the fields", () -> fields.getAdapter().getItemCount() == 6);
        ((EditText) rowView(fields, 1).findViewById(R.id.textCaption)).setText("120");
        ((EditText) rowView(fields, 3).findViewById(R.id.textCaption)).setText("Taxi to the plant");
        claim.findViewById(R.id.saveButton).performClick();
        // A finishing form is the UI's sign that the save succeeded.
        waitUntil("the claim to be saved", claim::isFinishing);
        assertEquals("Taxi to the plant", claim().path("reason").asText());
    }

    /**
     * Saving a new claim with the amount left empty shows an error dialog and stores nothing.
     */
    @Test
    public void aClaimWithoutItsAmountIsRefused() throws Exception {
        list().findViewById(R.id.rightButton).performClick();
        ReimbursementActivity claim = session.open(ReimbursementActivity.class, nextStarted(session.app));
        RecyclerView fields = claim.findViewById(R.id.listView);
        waitUntil("the fields", () -> fields.getAdapter().getItemCount() == 6);
        claim.findViewById(R.id.saveButton).performClick();
        // Checked right after the click: the refusal appears as a dialog, and the form stays open.
        assertTrue(TestSession.shows(TestSession.dialog(), "Amount不能为空"));
        assertEquals(0, session.call("pp.module.get_list", "{\"module\":\"custom_voucher\"}").path("data").path("list").size());
    }

    /** A claim's row opens its detail, which shows the amount and submits the claim; approved, it offers no approve or reject. */
    @Test
    public void theDetailSubmitsTheClaim() throws Exception {
        session.call("pp.custom_voucher.add_data", String.format(CLAIM, "120", "Taxi"));
        ReimbursementDetailActivity detail = openDetail();
        detail.findViewById(R.id.applyButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("the submission", () -> "1".equals(claim().path("audit_status").asText()));
        // Approves on the server directly; task_id "1" is the first approval task, created by the
        // submission above.
        session.call("pp.audit.approve", "{\"task_id\":\"1\"}");
        // Opens a fresh list and detail so the approved state is loaded from the server.
        ReimbursementDetailActivity approved = openDetail();
        // Needed because a hidden button could otherwise only mean the answer had not arrived yet.
        TestSession.settle();  // its approval task's answer (the buttons it allows) arrived
        assertFalse(approved.findViewById(R.id.approveButton).isShown() || approved.findViewById(R.id.rejectButton).isShown());
    }

    /** The approver's side: a colleague's submitted claim approved from its detail. */
    @Test
    public void aColleaguesClaimIsApproved() throws Exception {
        session.callAs("13800000001", "Wang", "pp.custom_voucher.add_data", String.format(CLAIM, "120", "Taxi"));
        // The colleague submits claim "1", which gives the signed-in user a task to approve.
        session.callAs("13800000001", "Wang", "pp.custom_voucher.apply", "{\"form_key\":\"expense\",\"id\":\"1\"}");
        ReimbursementDetailActivity detail = openDetail();
        // The approve button shows only once the approval task has loaded.
        waitUntil("the approve button", () -> detail.findViewById(R.id.approveButton).isShown());
        detail.findViewById(R.id.approveButton).performClick();
        ((EditText) TestSession.dialog().findViewById(R.id.returnReason)).setText("Receipt checked");
        TestSession.dialog().findViewById(R.id.sendBackButton).performClick();
        waitUntil("the approval", () -> "2".equals(claim().path("audit_status").asText()));
        // the reloaded detail shows the approval: the approver's opinion in its history, the approver ticked in its progress
        RecyclerView history = detail.findViewById(R.id.auditHistoryListView), progress = detail.findViewById(R.id.auditListView);
        // The opinion typed in the dialog shows up in the third history row.
        waitUntil("the approval's history", () -> history.getAdapter().getItemCount() == 3 && TestSession.shows(rowView(history, 2), "审批意见：Receipt checked"));
        // A shown status image in the single progress row marks that step as done.
        waitUntil("the approval's progress", () -> progress.getAdapter().getItemCount() == 1 && rowView(progress, 0).findViewById(R.id.imgStatus).isShown());
        assertTrue(TestSession.shows(rowView(progress, 0), "Tester"));
    }

    /** The detail's "编辑" opens the claim filled in, and the changed amount is saved. */
    @Test
    public void anEditedClaimIsSaved() throws Exception {
        // openDetail's check on the amount requires this 120 claim.
        session.call("pp.custom_voucher.add_data", String.format(CLAIM, "120", "Taxi"));
        // On the detail, rightButton is the edit entry.
        openDetail().findViewById(R.id.rightButton).performClick();
        ReimbursementEditeActivity edit = session.open(ReimbursementEditeActivity.class, nextStarted(session.app));
        RecyclerView fields = edit.findViewById(R.id.listView);
        waitUntil("the fields", () -> fields.getAdapter().getItemCount() == 6);
        EditText amount = rowView(fields, 1).findViewById(R.id.textCaption);
        // The edit form is filled in from the stored claim before any change.
        assertEquals("120", amount.getText().toString());
        amount.setText("150");
        edit.findViewById(R.id.saveButton).performClick();
        // Polled because the save reaches the server asynchronously.
        waitUntil("the claim to be saved", () -> "150".equals(claim().path("amount").asText()));
    }

    /**
     * Opens the list, waits for exactly one claim, opens its detail, and checks that row 1 shows
     * 120 before returning it.
     */
    private ReimbursementDetailActivity openDetail() throws InterruptedException {
        RecyclerView rows = list().findViewById(R.id.listView);
        waitUntil("the claim", () -> rows.getAdapter().getItemCount() == 1);
        TestSession.clickRow(rows, 0);
        ReimbursementDetailActivity detail = session.open(ReimbursementDetailActivity.class, nextStarted(session.app));
        RecyclerView fields = detail.findViewById(R.id.listView);
        waitUntil("the detail", () -> fields.getAdapter().getItemCount() == 6);
        assertTrue(TestSession.shows(rowView(fields, 1), "120"));
        return detail;
    }

    /**
     * Reads the first custom voucher with form key expense; checked exceptions become
     * AssertionError so the method can be called inside waitUntil lambdas.
     */
    private JsonNode claim() {
        try {
            return session.call("pp.module.get_list", "{\"module\":\"custom_voucher\",\"filter\":[{\"filter_key\":\"form_key\",\"filter_value\":\"expense\"}]}").path("data").path("list").get(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Opens the list through the tile labelled "Expense claim", starting from the workbench each
     * time.
     */
    private ReimbursementListActivity list() throws InterruptedException {
        return session.open(ReimbursementListActivity.class, session.tile("Expense claim"));
    }
}
