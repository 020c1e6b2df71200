package com.dalrerel.cloudcoach.business;

import static org.junit.Assert.assertEquals;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.approval.activity.ApprovalListActivity;
import com.dalrerel.cloudcoach.business.home.activity.HomeBusinessActivity;
import com.dalrerel.cloudcoach.home.activity.MainActivity;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.business.invoice.activity.InvoiceDetailActivity;
import com.dalrerel.cloudcoach.business.invoice.activity.InvoiceListActivity;
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceDataEntity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Invoices: the list the business home opens, its tabs counting the user's requests and those awaiting approval, and an invoice's detail and actions. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
        session.call("PP.AppInvoice.new_add_invoices", "{\"invoicedata\":[{\"name\":\"KP-1\",\"iamount\":\"8\"}]}");
        session.call("PP.AppInvoice.new_add_invoices", "{\"invoicedata\":[{\"name\":\"KP-2\",\"iamount\":\"3\"}]}");
        session.call("PP.AppInvoice.tigger_approval_invoice", "{\"invoiceid\":\"2\"}");
    }

    @After
    public void stop() {
        session.stop();
    }

    private InvoiceListActivity list() throws Exception {
        HomeBusinessActivity home = session.open(HomeBusinessActivity.class, session.clickTile("businessflow"));
        home.findViewById(R.id.invoiceView).performClick();
        return session.open(InvoiceListActivity.class, TestSession.nextStarted(session.app));
    }

    @Test
    public void anInvoiceOpenedFromTheListIsSubmitted() throws Exception {
        InvoiceListActivity list = list();
        android.view.View[] row = new android.view.View[1];
        TestSession.waitRunning("the invoice row", () -> (row[0] = TestSession.row(list.getWindow().getDecorView(), R.id.dataListView,
                item -> "KP-1".equals(((InvoiceDataEntity.ListEntity) item).getName()))) != null);
        row[0].performClick();
        InvoiceDetailActivity detail = session.open(InvoiceDetailActivity.class, TestSession.nextStarted(session.app));
        android.widget.TextView money = detail.findViewById(R.id.txtMoney);
        TestSession.waitUntil("the invoice's detail", () -> "8".equals(money.getText().toString()));
        detail.findViewById(R.id.txtButton).performClick();
        TestSession.clickInDialog("提交");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSession.waitUntil("the submitted invoice", () -> {
            try {
                return session.call("PP.AppInvoice.get_invoice", "{\"invoiceid\":\"1\"}").path("invoicedata").path("audit_status").asInt() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The invoice sent for approval is listed under 审批 (workbench); passed from its detail, it is approved and its approval closes. */
    @Test
    public void aSubmittedInvoiceIsListedForApprovalAndPassed() throws Exception {
        MainActivity main = session.open(MainActivity.class, null);
        TestSession.tapTile(main, "audit");
        androidx.recyclerview.widget.RecyclerView approvals = session.open(ApprovalListActivity.class, TestSession.nextStarted(session.app)).findViewById(R.id.approvalListView);
        TestSession.waitUntil("the invoice's approval", () -> approvals.getChildCount() == 1);
        assertEquals("invoice", session.call("pp.audit.audit_list", "{\"type\":\"1\"}").path("list").get(0).path("type").asText());
        InvoiceListActivity list = list();
        android.view.View[] row = new android.view.View[1];
        TestSession.waitRunning("the invoice row", () -> (row[0] = TestSession.row(list.getWindow().getDecorView(), R.id.dataListView,
                item -> "KP-2".equals(((InvoiceDataEntity.ListEntity) item).getName()))) != null);
        row[0].performClick();
        InvoiceDetailActivity detail = session.open(InvoiceDetailActivity.class, TestSession.nextStarted(session.app));
        android.widget.TextView money = detail.findViewById(R.id.txtMoney);
        TestSession.waitUntil("the invoice's detail", () -> "3".equals(money.getText().toString()));
        detail.findViewById(R.id.txtButton).performClick();
        TestSession.clickInDialog("通过");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSession.waitUntil("the approved invoice", () -> {
            try {
                return session.call("PP.AppInvoice.get_invoice", "{\"invoiceid\":\"2\"}").path("invoicedata").path("audit_status").asInt() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("approved", session.call("pp.audit.audit_list", "{\"type\":\"1\"}").path("list").get(0).path("status_str").asText());
    }

    @Test
    public void theListShowsTheRequestsAndTheTabsCountThem() throws Exception {
        InvoiceListActivity list = list();
        TabLayout tabs = list.findViewById(R.id.tabGuideView);
        TestSession.waitRunning("the tab counts", () -> "我的申请(2)".equals(String.valueOf(tabs.getTabAt(0).getText())));
        assertEquals("待我审核(1)", String.valueOf(tabs.getTabAt(1).getText()));
        TestSession.waitRunning("the invoice rows", () -> TestSession.row(list.getWindow().getDecorView(), R.id.dataListView,
                item -> "KP-1".equals(((InvoiceDataEntity.ListEntity) item).getName())) != null);
    }
}
