/*
 * Runs a client's billing-info flow end to end under Robolectric, across two users. The seed holds
 * one company and two users, Tester and Wang. Setup adds a client as Wang and keeps its id. The
 * test signs in as Wang and reaches the client's finance tab from the client list. It fills and
 * saves the billing form, then submits it for audit. It then logs Wang out, signs in as Tester and
 * approves the submission from the approval list. Each UI step waits for a visible state before
 * going on. billingInfo reads the server's audit_status to confirm the submission ("1") and the
 * approval ("2").
 */
package com.dalrerel.cloudcoach.client;

import static com.dalrerel.cloudcoach.TestSession.clickRow;
import static com.dalrerel.cloudcoach.TestSession.dialog;
import static com.dalrerel.cloudcoach.TestSession.md5;
import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.shows;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.approval.activity.ApprovalListActivity;
import com.dalrerel.cloudcoach.client.activity.BankCheckActivity;
import com.dalrerel.cloudcoach.client.activity.ClientDetailActivity;
import com.dalrerel.cloudcoach.client.activity.ClientListActivity;
import com.dalrerel.cloudcoach.client.activity.FinanceCreatActivity;
import com.dalrerel.cloudcoach.client.fragment.FinanceInformationFragment;
import com.dalrerel.cloudcoach.home.activity.MainActivity;
import com.dalrerel.cloudcoach.login.activity.LoginActivity;
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A client's billing info and its finance audit, on the detail's finance tab (shown for the company served at its tenant address). */
@RunWith(RobolectricTestRunner.class)
public class ClientFinanceTest {

    /**
     * Built fresh for each test by logIn and stopped by stop, so no test sees another's server
     * state.
     */
    private TestSession session;
    /**
     * The id the server returned for the client added in logIn; billingInfo sends it to read that
     * client's finance record.
     */
    private String id;

    @Before
    public void logIn() throws Exception {
        // Both seeded users share this prefix, so each stores the md5 of "secret", while signIn
        // later sends the plain password.
        String user = "{\"password\": \"" + md5("secret") + "\", \"username\": ";
        session = TestSession.withSeed("{\"company\": [{\"id\": \"1\", \"server\": \"tenant.example/\"}], \"user\": [" + user + "\"13800000000\", \"realname\": \"Tester\"}, "
                + user + "\"13900000001\", \"realname\": \"Wang\"}]}");
        // The client is created as Wang, so it is the one row in his client list. Its address is
        // the text financeTab waits for before switching tabs.
        id = session.callAs("13900000001", "Wang", "pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\",\"address\":\"1 Harbour Road\"}").path("id").asText();
    }

    @After
    public void stop() {
        // Shuts the session down so the next test's seed starts from nothing.
        session.stop();
    }

    /** The detail's finance tab (the second), opened once the client's values show. */
    private static View financeTab(ClientDetailActivity detail) throws Exception {
        // The tab is only clicked once the detail shows the client's address, that is, once its
        // values have loaded.
        waitUntil("the client's values", () -> shows(detail.getWindow().getDecorView(), "1 Harbour Road"));
        ((TabLayout) detail.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        // Picks the first FinanceInformationFragment among the detail's fragments; get() throws if
        // clicking the second tab added none.
        return detail.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FinanceInformationFragment).findFirst().get().requireView();
    }

    private JsonNode billingInfo() {
        // Wraps any failure in an AssertionError, so callers, including the lambdas passed to
        // waitUntil, need no throws clause for a checked exception.
        try {
            return session.call("pp.client.caiwu_info", "{\"id\":\"" + id + "\"}");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Wang fills in his client's billing info, with a bank found by name, and submits it; Tester, an admin, approves it from his approvals. */
    @Test
    public void billingInfoIsFilledSubmittedAndApprovedByAnother() throws Exception {
        session.signIn("13900000001", "secret");
        // Takes the screen started by the sign-in off the queue, so the later nextStarted calls
        // return the detail and the form.
        nextStarted(session.app);
        RecyclerView rows = session.open(ClientListActivity.class, session.tile("client")).findViewById(R.id.listView);
        // Exactly one row is expected: the client Wang added in logIn.
        waitUntil("the client list", () -> rows.getAdapter().getItemCount() == 1);
        clickRow(rows, 0);
        ClientDetailActivity detail = session.open(ClientDetailActivity.class, nextStarted(session.app));
        View tab = financeTab(detail);
        View edit = tab.findViewById(R.id.editIcon);
        // The edit icon is only clicked once the finance tab shows it.
        waitUntil("the edit icon", edit::isShown);
        edit.performClick();
        FinanceCreatActivity form = session.open(FinanceCreatActivity.class, nextStarted(session.app));
        DetailBodyEditView body = form.findViewById(R.id.detailBodyView);
        // The form's fields are looked up by their key names; the bank name field is filled by the
        // picker below, not typed.
        body.getEditText("kp_name").setText("Acme Trading Ltd");
        body.getEditText("bank_code").setText("6222020200112233");
        body.getEditText("kp_addr").setText("1 Harbour Road");
        body.getEditText("kp_phone").setText("02112345678");
        body.getEditText("kh_bank_name").performClick();
        // pick runs the lambda on the opened bank screen. The lambda sets the search text and
        // submits it with IME_ACTION_SEARCH, as the keyboard's search key would. It then waits for
        // exactly one match before clicking row 0.
        session.pick(form, BankCheckActivity.class, bank -> {
            ((EditText) bank.findViewById(R.id.selectCheck)).setText("招商");
            ((EditText) bank.findViewById(R.id.selectCheck)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            RecyclerView banks = bank.findViewById(R.id.companyList);
            try {
                waitUntil("the bank found", () -> banks.getAdapter().getItemCount() == 1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            clickRow(banks, 0);
        });
        // Choosing the bank also fills cnaps_code with that bank's code, checked here before the
        // form is saved.
        assertEquals("308584000013", body.getEditText("cnaps_code").getText().toString());
        // choose opens the type's dialog and selects "VAT invoice"; the latest dialog's positive
        // button then confirms it.
        TestSession.choose(body.getEditText("kp_type"), "VAT invoice");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        form.findViewById(R.id.saveButton).performClick();
        // The form closing shows the save's reply has arrived.
        waitUntil("the billing info to be saved", form::isFinishing);
        View apply = tab.findViewById(R.id.applyButton);
        // Submit is pressed only after the tab has reloaded and shows the picked bank's full name,
        // so the saved values are what gets submitted; the confirmation dialog follows.
        waitUntil("the submit button", () -> apply.isShown() && shows(tab, "招商银行深圳分行营业部"));
        apply.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The recall button is the UI's sign of submission. The server's audit_status of "1"
        // confirms it on the next line.
        waitUntil("the recall button", tab.findViewById(R.id.recallButton)::isShown);
        waitUntil("the submission", () -> "1".equals(billingInfo().path("audit_status").asText()));

        // Wang logs out (a login sent with his saved token enters as him), his screens' loads done (one sent without a token logs out the next user)
        MainActivity main = session.open(MainActivity.class, null);
        main.findViewById(R.id.tabMine).performClick();
        TestSession.settle();
        // "main3" is the fragment behind the Mine tab. Its exit button asks for confirmation,
        // accepted on the next line.
        main.getSupportFragmentManager().findFragmentByTag("main3").requireView().findViewById(R.id.exitBtn_person).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Logging out leads back to LoginActivity; signing in as Tester then leads to
        // MainActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted(session.app).getComponent().getClassName());
        session.signIn("13800000000", "secret");
        assertEquals(MainActivity.class.getName(), nextStarted(session.app).getComponent().getClassName());
        TestSession.tapTile(session.open(MainActivity.class, null), "audit");
        ApprovalListActivity list = session.open(ApprovalListActivity.class, nextStarted(session.app));
        waitUntil("已提交's answer (none)", () -> !list.findViewById(R.id.processView).isShown());  // one arriving after 待我审核's would empty the list
        ((TabLayout) list.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView approvals = list.findViewById(R.id.approvalListView);
        waitUntil("the billing info's approval", () -> approvals.getAdapter().getItemCount() == 1);
        assertEquals(java.util.List.of("Billing info"), TestSession.texts(approvals, R.id.approvalContent));  // the type's name
        clickRow(approvals, 0);
        ClientDetailActivity approver = session.open(ClientDetailActivity.class, nextStarted(session.app));
        // Tester opens the same client's detail and its finance tab, where the approve button
        // appears for him.
        View approve = financeTab(approver).findViewById(R.id.approveButton);
        waitUntil("the approve button", approve::isShown);
        approve.performClick();
        ((EditText) dialog().findViewById(R.id.returnReason)).setText("Checked with the bank");
        // The dialog's reason is filled, then its sendBackButton sends the approval; audit_status
        // then moves from "1" to "2".
        dialog().findViewById(R.id.sendBackButton).performClick();
        waitUntil("the approval", () -> "2".equals(billingInfo().path("audit_status").asText()));
        // The approved record still holds the name Wang typed in the form.
        assertEquals("Acme Trading Ltd", billingInfo().path("kp_name").asText());
    }
}
