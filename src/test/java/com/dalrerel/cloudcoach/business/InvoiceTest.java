/*
 * Robolectric tests that drive the app's invoice screens against a logged-in TestSession. Each
 * test seeds records with session.call, opens each screen from the intent the previous click
 * started (TestSession.nextStarted, then session.open), clicks and types into views, and waits for
 * asynchronous loads. It then checks the view text and the records read back from the server.
 * Setup seeds invoices 1 (KP-1, 8) and 2 (KP-2, 3) and sends invoice 2 for approval, so an invoice
 * made inside a test is read back as invoice 3. The helpers list, detail, renewalInvoice,
 * editForm, clientInvoiceForm and addItem build the navigation paths the tests share.
 */
package com.dalrerel.cloudcoach.business;

import static com.dalrerel.cloudcoach.business.ContractTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.approval.activity.ApprovalListActivity;
import com.dalrerel.cloudcoach.business.home.activity.BusinessMessageListActivity;
import com.dalrerel.cloudcoach.business.home.activity.HomeBusinessActivity;
import com.dalrerel.cloudcoach.im.activity.MessageCenterActivity;
import com.dalrerel.cloudcoach.im.db.CommGroupManager;
import com.dalrerel.cloudcoach.home.activity.MainActivity;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.business.invoice.activity.InvoiceClientDetailActivity;
import com.dalrerel.cloudcoach.business.invoice.activity.InvoiceDetailActivity;
import com.dalrerel.cloudcoach.business.invoice.activity.InvoiceAddressListActivity;
import com.dalrerel.cloudcoach.business.invoice.activity.InvoiceEditeAddressDetailActivity;
import com.dalrerel.cloudcoach.business.invoice.activity.InvoiceEditeAddressListActivity;
import com.dalrerel.cloudcoach.business.invoice.activity.InvoiceListActivity;
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceDataEntity;
import com.dalrerel.cloudcoach.business.contract.activity.ContractSelectProjectListActivity;
import com.dalrerel.cloudcoach.business.invoice.activity.CreatClientInvoiceActivity;
import com.dalrerel.cloudcoach.business.invoice.activity.CreatProjectInvoiceActivity;
import com.dalrerel.cloudcoach.business.invoice.activity.EditeCreatClientInvoiceActivity;
import com.dalrerel.cloudcoach.business.invoice.activity.EditeCreatProjectInvoiceActivity;
import com.dalrerel.cloudcoach.business.invoice.activity.InvoiceAddAddressActivity;
import com.dalrerel.cloudcoach.business.invoice.activity.InvoiceAddInformationListActivity;
import com.dalrerel.cloudcoach.business.invoice.activity.InvoiceEditeInformationDetailActivity;
import com.dalrerel.cloudcoach.business.invoice.activity.InvoiceEditeInformationListActivity;
import com.dalrerel.cloudcoach.business.invoice.activity.InvoiceInformationListActivity;
import com.dalrerel.cloudcoach.client.activity.SelectedClientListActivity;
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.tabs.TabLayout;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Invoices: the list the business home opens, its tabs counting the user's requests and those awaiting approval, and an invoice's detail and actions. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    /**
     * Made anew by logIn before each test and stopped after it. Every helper goes through it, so
     * none may run before logIn.
     */
    private TestSession session;

    @Before
    public void logIn() throws Exception {
        // Must come first, because the seeding calls below go through the logged-in session.
        session = TestSession.logIn();
        // Becomes invoice 1. Tests submit it, lock it and attach a payment to it by that id.
        session.call("PP.AppInvoice.new_add_invoices", "{\"invoicedata\":[{\"name\":\"KP-1\",\"iamount\":\"8\"}]}");
        session.call("PP.AppInvoice.new_add_invoices", "{\"invoicedata\":[{\"name\":\"KP-2\",\"iamount\":\"3\"}]}");
        // Sending invoice 2 for approval is why the list's tabs read 我的申请(2) and 待我审核(1), and why
        // KP-2's row shows 待审核.
        session.call("PP.AppInvoice.tigger_approval_invoice", "{\"invoiceid\":\"2\"}");
    }

    @After
    public void stop() {
        // Runs even when a test's assertion fails, so no session is left open for the next test.
        session.stop();
    }

    /**
     * Opens the business home through its tile, then the invoice list from the home's invoice
     * entry. Each call opens a fresh home and list, so a test that calls detail after list works
     * on a second list.
     */
    private InvoiceListActivity list() throws Exception {
        HomeBusinessActivity home = session.open(HomeBusinessActivity.class, session.clickTile("businessflow"));
        home.findViewById(R.id.invoiceView).performClick();
        // Reads the intent the click above just started, so it must follow that click.
        return session.open(InvoiceListActivity.class, TestSession.nextStarted(session.app));
    }

    /** The detail of the invoice with this name (its number), opened from its row in the list, once its amount shows. */
    /** The project Renewal (client 5) and its invoice KP-3 of 12 under Acme Ltd's title, with one Licence product and one Licence fee
     *  item: the invoice's detail. */
    private InvoiceDetailActivity renewalInvoice() throws Exception {
        // Project Renewal for client 5. The invoice below refers to it as proid 1.
        session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\",\"client_name\":\"Acme\",\"client_id\":\"5\"}");
        // Billing info for client 5, which the invoice below refers to as invoicemsgid 1.
        session.call("PP.AppInvoice.add_invoicemsg", "{\"clientid\":\"5\",\"types\":\"2\",\"title\":\"Acme Ltd\"}");
        // The third invoice, so it is read back as id 3. Its product has all 12 uninvoiced and 12
        // on this invoice, and its one item is 12 at rate 6.
        session.call("PP.AppInvoice.new_add_invoices", "{\"invoicedata\":[{\"name\":\"KP-3\",\"iamount\":\"12\",\"proid\":\"1\",\"clientid\":\"5\",\"types\":\"2\","
                + "\"invoice_type\":\"2\",\"invoicemsgid\":\"1\",\"idepartment\":\"Sales\"}],\"productdata\":[{\"type_id\":\"7\",\"type\":\"7\",\"name\":\"Licence\","
                + "\"amount\":\"12\",\"invoice_money\":\"0\",\"noinvoice_money\":\"12\",\"this_invoice_money\":\"12\"}],\"itemdata\":[{\"name\":\"Licence fee\",\"amount\":\"12\",\"rate\":\"6\"}]}");
        // Waiting for "12" in the amount means the detail's data has arrived before any test acts
        // on it.
        return detail("KP-3", "12");
    }

    /** The detail's menu: the project invoice's edit form. */
    private EditeCreatProjectInvoiceActivity editForm(InvoiceDetailActivity detail) throws InterruptedException {
        // For this project invoice (invoice_type 2) the menu starts the project edit form.
        // aClientInvoiceIsEditedFromItsDetail shows a type 4 invoice opening the client form
        // instead.
        detail.findViewById(R.id.menu).performClick();
        return session.open(EditeCreatProjectInvoiceActivity.class, TestSession.nextStarted(session.app));
    }

    /**
     * Finds the row whose list item has this name, clicks it and opens the detail the click
     * started. It returns only after the detail's amount view shows the given amount.
     */
    private InvoiceDetailActivity detail(String name, String amount) throws Exception {
        InvoiceListActivity list = list();
        // A one-element array carries the found row out of the lambda, whose captured locals must
        // be effectively final.
        View[] row = new View[1];
        // Rows load asynchronously, so the search repeats until a row matches. The predicate
        // compares the adapter item's name, not the row's text.
        TestSession.waitRunning("the invoice row", () -> (row[0] = TestSession.row(list.getWindow().getDecorView(), R.id.dataListView,
                item -> name.equals(((InvoiceDataEntity.ListEntity) item).getName()))) != null);
        row[0].performClick();
        InvoiceDetailActivity detail = session.open(InvoiceDetailActivity.class, TestSession.nextStarted(session.app));
        TextView money = detail.findViewById(R.id.txtMoney);
        // The amount must be passed exactly as the view shows it, for example "12.5" in the cents
        // test. Any other form of the number never matches, and the wait never ends.
        TestSession.waitUntil("the invoice's detail", () -> amount.equals(money.getText().toString()));
        return detail;
    }

    /**
     * KP-1, submitted from its detail's action dialog and confirmed, reaches audit_status 1 on the
     * server.
     */
    @Test
    public void anInvoiceOpenedFromTheListIsSubmitted() throws Exception {
        InvoiceDetailActivity detail = detail("KP-1", "8");
        // The action button opens the dialog of actions. "提交" is picked there, and the dialog that
        // follows is confirmed with its positive button.
        detail.findViewById(R.id.txtButton).performClick();
        TestSession.clickInDialog("提交");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The server is polled rather than the view, because the test asserts the stored status.
        TestSession.waitUntil("the submitted invoice", () -> {
            try {
                // session.call can throw checked exceptions, which this lambda may not. They are
                // rethrown as AssertionError, so a failed call fails the test instead of being
                // swallowed.
                return session.call("PP.AppInvoice.get_invoice", "{\"invoiceid\":\"1\"}").path("invoicedata").path("audit_status").asInt() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The invoice sent for approval is listed under 审批 (workbench); passed from its detail, it is approved and its approval closes. */
    @Test
    public void aSubmittedInvoiceIsListedForApprovalAndPassed() throws Exception {
        // MainActivity is opened with no intent, and its audit tile starts the approval list.
        MainActivity main = session.open(MainActivity.class, null);
        TestSession.tapTile(main, "audit");
        androidx.recyclerview.widget.RecyclerView approvals = session.open(ApprovalListActivity.class, TestSession.nextStarted(session.app)).findViewById(R.id.approvalListView);
        // Exactly one approval row is expected, because setup sent only invoice 2 for approval.
        TestSession.waitUntil("the invoice's approval", () -> approvals.getChildCount() == 1);
        // The server's own approval list must agree that its first entry is an invoice.
        assertEquals("invoice", session.call("pp.audit.audit_list", "{\"type\":\"1\"}").path("list").get(0).path("type").asText());
        InvoiceDetailActivity detail = detail("KP-2", "3");
        detail.findViewById(R.id.txtButton).performClick();
        // "通过" is picked and then confirmed, the same two steps the submit test takes.
        TestSession.clickInDialog("通过");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSession.waitUntil("the approved invoice", () -> {
            try {
                // Passing sets audit_status to 2. The other tests show 1 after submitting and 3
                // after rejecting.
                return session.call("PP.AppInvoice.get_invoice", "{\"invoiceid\":\"2\"}").path("invoicedata").path("audit_status").asInt() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The approval entry itself must now read as approved, not only the invoice.
        assertEquals("approved", session.call("pp.audit.audit_list", "{\"type\":\"1\"}").path("list").get(0).path("status_str").asText());
    }

    /** An invoice's 回款 tab lists its payment with the payment's client, amount and creator. */
    @Test
    public void anInvoicesPaymentIsListedInItsPaymentTab() throws Exception {
        // The first private client made in this session, which the payment below refers to as
        // clientid 1.
        session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme\"}");
        // Payment HK-7 of 5, tied to invoice 1 (KP-1), whose detail is opened next.
        session.call("PP.AppInvoicePayment.addPayment", "{\"paymentdata\":[{\"payment_num\":\"HK-7\",\"invoiceid\":\"1\",\"clientid\":\"1\",\"paymentmoney\":\"5\"}]}");
        InvoiceDetailActivity detail = detail("KP-1", "8");
        // value, from ContractTest, reads the field with this label from the detail's base info
        // view.
        assertEquals("KP-1", value(detail.findViewById(R.id.baseInfoView), "开票申请编号"));
        ((com.google.android.material.tabs.TabLayout) detail.findViewById(R.id.tabGuideView)).getTabAt(2).select();
        // One statement declares both the fragment's view and the one-element row holder.
        View payments = detail.getSupportFragmentManager().findFragmentByTag("paymentFragment").getView(), row[] = new View[1];
        // Any row matches, because invoice 1 has only the one payment.
        TestSession.waitRunning("the payment row", () -> (row[0] = TestSession.row(payments, R.id.dataListView, item -> true)) != null);
        // The owner text carries its label prefix, so the whole string is compared.
        assertEquals("创建人：Tester", ((TextView) row[0].findViewById(R.id.txtOwner)).getText().toString());
        assertEquals("Acme", ((TextView) row[0].findViewById(R.id.txtClientName)).getText().toString());
        assertEquals("5", ((TextView) row[0].findViewById(R.id.txtAmount)).getText().toString());
    }

    /** An unlocked invoice offers 变更负责人 and 作废; "锁定" locks it, and a locked one offers neither. */
    @Test
    public void anInvoiceIsLockedFromItsDetail() throws Exception {
        InvoiceDetailActivity detail = detail("KP-1", "8");
        // The action dialog is opened once before locking and again after, and the two option
        // checks are compared.
        detail.findViewById(R.id.txtButton).performClick();
        // Both options must show while the invoice is unlocked. Otherwise their absence at the end
        // would prove nothing.
        assertEquals(true, TestSession.shows(TestSession.dialog(), "变更负责人") && TestSession.shows(TestSession.dialog(), "作废"));
        TestSession.clickInDialog("锁定");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The lock label changes only after the server answers, so the test waits for it rather
        // than checking at once.
        TestSession.waitUntil("the lock", () -> "已锁定".equals(((TextView) detail.findViewById(R.id.txtLock)).getText().toString()));
        detail.findViewById(R.id.txtButton).performClick();
        // After reopening the dialog, neither option may show.
        assertEquals(false, TestSession.shows(TestSession.dialog(), "变更负责人") || TestSession.shows(TestSession.dialog(), "作废"));
    }

    /** An invoice for a picked project's product line, with its billing info, mailing address and one invoice item, sent for approval;
     *  its detail's base tab names its client, billing title and its type, invoice type, mailing address and creator. */
    @Test
    public void aProjectInvoiceIsRequestedForAPickedProject() throws Exception {
        // The new client's id is taken from the response and put into every later seeding call.
        String client = session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme\"}").path("id").asText();
        // A mailing address (addrtype 0) for the client. The detail later shows its region ids as
        // names followed by the street.
        session.call("PP.AppInvoice.apiinvoiceaddr", "{\"clientid\":\"" + client + "\",\"addrtype\":\"0\",\"contractuser\":\"Li Lei\",\"provinceid\":\"20\",\"cityid\":\"2\",\"areaid\":\"2\",\"addrmsg\":\"8 Dock Street\"}");
        // product_line is a JSON string inside the JSON body, so its quotes are escaped twice.
        session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\",\"client_name\":\"Acme\",\"client_id\":\"" + client + "\",\"product_line\":\"[{\\\"id\\\":\\\"7\\\",\\\"products\\\":\\\"Licence\\\",\\\"price\\\":\\\"120000\\\"}]\"}");
        session.call("PP.AppInvoice.add_invoicemsg", "{\"clientid\":\"" + client + "\",\"types\":\"2\",\"type\":\"1\",\"title\":\"Acme Ltd\"}");
        InvoiceListActivity list = list();
        // The list's right button opens a popup, and "新建发票" there starts the project invoice form.
        list.findViewById(R.id.rightButton).performClick();
        TestSession.clickText(TestSession.popup(), "新建发票");
        CreatProjectInvoiceActivity form = session.open(CreatProjectInvoiceActivity.class, TestSession.nextStarted(session.app));
        DetailBodyEditView body = form.findViewById(R.id.detailBodyView);
        // The project-name field does not take typing. Clicking it starts the project picker.
        body.getEditText("peojectname").performClick();
        ContractSelectProjectListActivity picker = session.open(ContractSelectProjectListActivity.class, TestSession.nextStarted(session.app));
        ((TextView) picker.findViewById(R.id.editSearch)).setText("Renewal");
        View[] row = new View[1];
        TestSession.waitRunning("the project row", () -> (row[0] = TestSession.row(picker.getWindow().getDecorView(), R.id.dataListView, item -> true)) != null);
        row[0].performClick();
        RecyclerView products = form.findViewById(R.id.productListView);
        // A count of 2 is the header plus the project's one product, Licence. The same
        // header-plus-entries count is used for the billing, mailing and item lists below.
        TestSession.waitUntil("the project's products", () -> products.getAdapter().getItemCount() == 2);
        // Ticks the first row's checkbox, which carries no label text of its own.
        TestSession.row(products, 0).findViewById(R.id.checked).performClick();
        assertEquals("", ((android.widget.CheckBox) TestSession.row(products, 0).findViewById(R.id.checked)).getText().toString());
        TestSession.choose(body.getEditText("invoicetype"), "增值税电子普通发票");
        RecyclerView infos = form.findViewById(R.id.invoiceListView);
        // Choosing the client's project loads its billing info: a header plus Acme Ltd gives 2.
        TestSession.waitUntil("the client's billing info", () -> infos.getAdapter().getItemCount() == 2);
        // The address list likewise counts its header plus the one seeded address.
        TestSession.waitUntil("the client's address", () -> ((RecyclerView) form.findViewById(R.id.sendListView)).getAdapter().getItemCount() == 2);
        addItem(form, "Licence fee", "12");
        body.getEditText("idepartment").setText("Sales");
        // The right button sends the invoice for approval (isapprove 1). The client test's
        // onlySaveButton only saves it (isapprove 0).
        form.findViewById(R.id.rightButton).performClick();
        // The form finishes once the server has accepted the invoice, so waiting on isFinishing
        // orders the reads below after the save.
        TestSession.waitUntil("the invoice to be sent", form::isFinishing);
        // Two invoices were seeded, so this one is invoice 3.
        JsonNode made = session.call("PP.AppInvoice.get_invoice", "{\"invoiceid\":\"3\"}").path("invoicedata");
        assertEquals(12, made.path("iamount").asDouble(), 0);
        assertEquals("1", made.path("isapprove").asText());
        // After this invoice, the project's product has no money left to invoice.
        assertEquals("0", session.call("PP.AppInvoice.get_con_pro_product", "{\"id\":\"1\",\"type\":\"project\"}").get(0).path("noinvoice_money").asText());
        InvoiceDetailActivity detail = detail(made.path("invoicenum").asText(), made.path("iamount").asText());  // its row shows its number
        View billing = detail.findViewById(R.id.cwInfoView);
        assertEquals("Acme", value(detail.findViewById(R.id.baseInfoView), "客户名称"));
        // The number is "KP", eight digits that are not checked, and the id 3 padded to four
        // digits.
        assertTrue(value(detail.findViewById(R.id.baseInfoView), "开票申请编号").matches("KP\\d{8}0003"));
        // The four billing values are joined with "|" so that one assertion reports all of them
        // when it fails.
        assertEquals("Acme|企业|Acme Ltd|增值税电子普通发票", value(billing, "客户名称") + "|" + value(billing, "抬头类型") + "|" + value(billing, "开票抬头") + "|" + value(billing, "开票类型"));
        // The detail joins region names and street with no separator, whereas the add form's
        // picker shows the region joined with "-".
        assertEquals("收票地址|Province BCity BDistrict B8 Dock Street", value(detail.findViewById(R.id.postInfoView), "地址类型") + "|" + value(detail.findViewById(R.id.postInfoView), "寄送地址"));
        assertEquals("Tester", value(detail.findViewById(R.id.systemInfoView), "创建人"));
    }

    /** Adds one invoice item (its text, amount and a 6% rate) through the form's item dialog. */
    static void addItem(android.app.Activity form, String text, String money) {
        // The items list's first row carries the button that opens the item dialog.
        TestSession.row((RecyclerView) form.findViewById(R.id.invoiceProjectListView), 0).findViewById(R.id.addButton).performClick();
        View item = TestSession.dialog();
        ((TextView) item.findViewById(R.id.inputProject)).setText(text);
        ((TextView) item.findViewById(R.id.inputInvoiceMoney)).setText(money);
        ((TextView) item.findViewById(R.id.inputRate)).setText("6");
        // The dialog's send-back button confirms the item and adds it to the form's list.
        item.findViewById(R.id.sendBackButton).performClick();
    }

    /** The client invoice form ("+" on the list) with a client picked in the client list and an invoice type chosen. */
    private CreatClientInvoiceActivity clientInvoiceForm() throws Exception {
        // Starts from a fresh list. The list's popup entry "新建客户发票" starts the client invoice
        // form.
        InvoiceListActivity list = list();
        list.findViewById(R.id.rightButton).performClick();
        TestSession.clickText(TestSession.popup(), "新建客户发票");
        CreatClientInvoiceActivity form = session.open(CreatClientInvoiceActivity.class, TestSession.nextStarted(session.app));
        DetailBodyEditView body = form.findViewById(R.id.detailBodyView);
        // Like the project field, the client field opens a picker instead of taking typing.
        body.getEditText("clientname").performClick();
        SelectedClientListActivity picker = session.open(SelectedClientListActivity.class, TestSession.nextStarted(session.app));
        View[] row = new View[1];
        TestSession.waitRunning("the client row", () -> (row[0] = TestSession.row(picker.getWindow().getDecorView(), R.id.listView, item -> true)) != null);
        row[0].performClick();
        // Callers must seed exactly one private client named "Acme Trading", because the first
        // picker row is taken and its name is checked here.
        assertEquals("Acme Trading", body.getEditText("clientname").getText().toString());
        TestSession.choose(body.getEditText("invoicetype"), "增值税电子普通发票");  // its choices load from the server
        return form;
    }

    /** An invoice for a client picked in the client list, with the client's billing info and one item, saved. */
    @Test
    public void aClientInvoiceIsSavedForAPickedClient() throws Exception {
        String client = session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\"}").path("id").asText();
        session.call("PP.AppInvoice.add_invoicemsg", "{\"clientid\":\"" + client + "\",\"types\":\"2\",\"title\":\"Acme Ltd\"}");
        CreatClientInvoiceActivity form = clientInvoiceForm();
        DetailBodyEditView body = form.findViewById(R.id.detailBodyView);
        RecyclerView infos = form.findViewById(R.id.invoiceListView);
        // A header plus the one seeded Acme Ltd entry gives 2.
        TestSession.waitUntil("the client's billing info", () -> infos.getAdapter().getItemCount() == 2);
        addItem(form, "Service fee", "5");
        body.getEditText("idepartment").setText("Sales");
        // Saves without sending for approval, so isapprove is read back as "0" below.
        form.findViewById(R.id.onlySaveButton).performClick();
        TestSession.waitUntil("the invoice to be saved", form::isFinishing);
        JsonNode made = session.call("PP.AppInvoice.get_invoice", "{\"invoiceid\":\"3\"}").path("invoicedata");
        // The stored invoice must point at the client picked in the picker, whose id came from
        // seeding.
        assertEquals(client, made.path("clientid").asText());
        assertEquals(5, made.path("iamount").asDouble(), 0);
        assertEquals("0", made.path("isapprove").asText());
    }

    /** A client without billing info: the form's billing row opens the add screen; the title entered there is stored and offered. */
    @Test
    public void billingInfoAddedFromTheFormIsOffered() throws Exception {
        String client = session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\"}").path("id").asText();
        CreatClientInvoiceActivity form = clientInvoiceForm();
        RecyclerView infos = form.findViewById(R.id.invoiceListView);
        // With no billing info the list holds only its header, so the count is 1.
        TestSession.waitUntil("the billing header", () -> infos.getAdapter().getItemCount() == 1);
        // Clicking the header of an empty list starts the add screen. When the client has entries,
        // the same row starts the info list instead.
        TestSession.clickRow(infos, 0);
        InvoiceAddInformationListActivity add = session.open(InvoiceAddInformationListActivity.class, TestSession.nextStarted(session.app));
        DetailBodyEditView fields = add.findViewById(R.id.detailBodyView);
        fields.getEditText("type").performClick();
        // Picks "企业" from the type dialog's choices, which the server later stores as type "1".
        TestSession.clickText(TestSession.layOut(TestSession.dialog()), "企业");
        fields.getEditText("title").setText("Acme Trading Ltd");
        fields.getEditText("taxpayernum").setText("91310000");
        fields.getEditText("email").setText("bills@acme.test");
        // The right button adds the info, and the screen finishes when the server accepts it.
        add.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the billing info to be added", add::isFinishing);
        // After returning, the form's list reloads to the header plus the new entry.
        TestSession.waitUntil("the billing info offered", () -> infos.getAdapter().getItemCount() == 2);
        // The client's first billing info is read back to check what was stored, not only what the
        // form shows.
        JsonNode info = session.call("PP.AppInvoice.get_invoicemsg", "{\"clientid\":\"" + client + "\",\"types\":\"2\"}").get(0);
        assertEquals("Acme Trading Ltd", info.path("title").asText());
        assertEquals("1", info.path("type").asText());
    }

    /** The form's billing row lists the client's billing info; its edit list opens one entry, whose changed title is stored and listed. */
    @Test
    public void billingInfoIsEditedFromTheForm() throws Exception {
        String client = session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\"}").path("id").asText();
        session.call("PP.AppInvoice.add_invoicemsg", "{\"clientid\":\"" + client + "\",\"types\":\"2\",\"type\":\"1\",\"title\":\"Acme Ltd\",\"taxpayernum\":\"913\",\"email\":\"a@acme.test\"}");
        RecyclerView infos = clientInvoiceForm().findViewById(R.id.invoiceListView);
        TestSession.waitUntil("the client's billing info", () -> infos.getAdapter().getItemCount() == 2);
        // With info present, the row starts the read-only info list. Its right button leads on to
        // the edit list.
        TestSession.clickRow(infos, 0);
        InvoiceInformationListActivity shown = session.open(InvoiceInformationListActivity.class, TestSession.nextStarted(session.app));
        shown.findViewById(R.id.rightButton).performClick();
        InvoiceEditeInformationListActivity editList = session.open(InvoiceEditeInformationListActivity.class, TestSession.nextStarted(session.app));
        TestSession.clickRow(editList.findViewById(R.id.dataListView), 0);
        InvoiceEditeInformationDetailActivity edit = session.open(InvoiceEditeInformationDetailActivity.class, TestSession.nextStarted(session.app));
        DetailBodyEditView fields = edit.findViewById(R.id.detailBodyView);
        // The edit screen must arrive filled with the stored title before it is changed.
        assertEquals("Acme Ltd", fields.getEditText("title").getText().toString());
        fields.getEditText("title").setText("Acme Trading Ltd");
        edit.findViewById(R.id.saveButton).performClick();
        TestSession.waitUntil("the billing info to be saved", edit::isFinishing);
        assertEquals("Acme Trading Ltd", session.call("PP.AppInvoice.get_invoicemsg", "{\"clientid\":\"" + client + "\",\"types\":\"2\"}").get(0).path("title").asText());
        // The edit list must reload after the edit screen closes and show the new title.
        TestSession.waitUntil("the edit list to reload", () -> TestSession.shows(editList.getWindow().getDecorView(), "Acme Trading Ltd"));
    }

    /** A client without mailing addresses: the form's mailing row opens the add screen; its region is picked from the region tree. */
    @Test
    public void aMailingAddressAddedFromTheFormIsOffered() throws Exception {
        String client = session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\"}").path("id").asText();
        CreatClientInvoiceActivity form = clientInvoiceForm();
        RecyclerView sends = form.findViewById(R.id.sendListView);
        // A client without addresses gives only the header row.
        TestSession.waitUntil("the mailing header", () -> sends.getAdapter().getItemCount() == 1);
        TestSession.clickRow(sends, 0);
        InvoiceAddAddressActivity add = session.open(InvoiceAddAddressActivity.class, TestSession.nextStarted(session.app));
        DetailBodyEditView fields = add.findViewById(R.id.detailBodyView);
        fields.getEditText("addrtype").performClick();
        // "收票地址" is picked as the address type before contact details are filled in.
        TestSession.clickText(TestSession.layOut(TestSession.dialog()), "收票地址");
        fields.getEditText("contractuser").setText("Li Lei");
        fields.getEditText("contracttel").setText("13900000000");
        // The region field opens a picker dialog instead of taking typing. Its title is waited for
        // before the dialog is used.
        fields.getEditText("sendAddress").performClick();
        TestSession.waitUntil("the region picker", () -> TestSession.shows(TestSession.dialog(), "选择区域"));
        ((android.widget.NumberPicker) TestSession.first(TestSession.dialog(), android.widget.NumberPicker.class)).setValue(1);
        TestSession.clickInDialog("确定");
        // The add form shows the region parts joined with "-".
        assertEquals("Province B-City B-District B", fields.getEditText("sendAddress").getText().toString());
        fields.getEditText("addrmsg").setText("8 Dock Street");
        add.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the address to be added", add::isFinishing);
        TestSession.waitUntil("the address offered", () -> sends.getAdapter().getItemCount() == 2);
        JsonNode addr = session.call("PP.AppInvoice.get_invoiceaddr", "{\"clientid\":\"" + client + "\"}").get(0);
        // The region picked in the dialog is stored by id.
        assertEquals("2", addr.path("cityid").asText());
        assertEquals("8 Dock Street", addr.path("addrmsg").asText());
    }

    /** A client's mailing address, listed from the form's mailing row, is opened from the edit list; its changed street is stored. */
    @Test
    public void aMailingAddressIsEditedFromTheForm() throws Exception {
        String client = session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\"}").path("id").asText();
        // Address type 1, which the last assertion expects to survive the edit unchanged.
        session.call("PP.AppInvoice.apiinvoiceaddr", "{\"clientid\":\"" + client + "\",\"addrtype\":\"1\",\"contractuser\":\"Li Lei\",\"contracttel\":\"13900000000\","
                + "\"provinceid\":\"20\",\"cityid\":\"2\",\"areaid\":\"2\",\"addrmsg\":\"8 Dock Street\"}");
        RecyclerView sends = clientInvoiceForm().findViewById(R.id.sendListView);
        TestSession.waitUntil("the client's address", () -> sends.getAdapter().getItemCount() == 2);
        // With an address present, the row starts the read-only address list. Its right button
        // leads to the edit list.
        TestSession.clickRow(sends, 0);
        InvoiceAddressListActivity shown = session.open(InvoiceAddressListActivity.class, TestSession.nextStarted(session.app));
        shown.findViewById(R.id.rightButton).performClick();
        InvoiceEditeAddressListActivity editList = session.open(InvoiceEditeAddressListActivity.class, TestSession.nextStarted(session.app));
        TestSession.clickRow(editList.findViewById(R.id.dataListView), 0);
        InvoiceEditeAddressDetailActivity edit = session.open(InvoiceEditeAddressDetailActivity.class, TestSession.nextStarted(session.app));
        DetailBodyEditView fields = edit.findViewById(R.id.detailBodyView);
        assertEquals("8 Dock Street", fields.getEditText("addrmsg").getText().toString());
        // The edit form shows the region parts run together, unlike the add form's "-" joins.
        assertEquals("Province BCity BDistrict B", fields.getEditText("sendAddress").getText().toString());
        fields.getEditText("addrmsg").setText("9 Dock Street");
        edit.findViewById(R.id.saveButton).performClick();
        TestSession.waitUntil("the address to be saved", edit::isFinishing);
        JsonNode addr = session.call("PP.AppInvoice.get_invoiceaddr", "{\"clientid\":\"" + client + "\"}").get(0);
        assertEquals("9 Dock Street", addr.path("addrmsg").asText());
        // Only the street changed, so the stored region id must stay as seeded.
        assertEquals("2", addr.path("cityid").asText());
        assertEquals("1", addr.path("addrtype").asText());  // the type it was saved with, not re-picked
    }

    /** A saved project invoice edited from its detail: the form comes filled in, a changed remark is saved; its 操作日志 lists the making
     *  and the change, each with its time and who made it. */
    @Test
    public void aProjectInvoiceIsEditedFromItsDetail() throws Exception {
        InvoiceDetailActivity detail = renewalInvoice();
        EditeCreatProjectInvoiceActivity edit = editForm(detail);
        DetailBodyEditView body = edit.findViewById(R.id.detailBodyView);
        // The form loads the invoice asynchronously. Editing before the project name appears could
        // be overwritten by the load.
        TestSession.waitUntil("the invoice in the form", () -> "Renewal".equals(body.getEditText("peojectname").getText().toString()));
        body.getEditText("iremark").setText("Rush");
        edit.findViewById(R.id.onlySaveButton).performClick();
        TestSession.waitUntil("the invoice to be saved", edit::isFinishing);
        JsonNode saved = session.call("PP.AppInvoice.get_invoice", "{\"invoiceid\":\"3\"}").path("invoicedata");
        assertEquals("Rush", saved.path("iremark").asText());
        // Saving the remark must leave the amount of 12 as seeded.
        assertEquals(12, saved.path("iamount").asDouble(), 0);
        ((TabLayout) detail.findViewById(R.id.tabGuideView)).getTabAt(4).select();
        // Exactly two entries, in this order: the creation and the remark change.
        assertEquals(java.util.Arrays.asList("(time) Tester created", "(time) Tester changed"), ContractTest.log(detail));
    }

    /** The project invoice's edit form opens its item dialog from the items' header; the item entered there is listed. */
    @Test
    public void anItemIsAddedInTheProjectInvoiceEditForm() throws Exception {
        EditeCreatProjectInvoiceActivity edit = editForm(renewalInvoice());
        RecyclerView items = edit.findViewById(R.id.invoiceProjectListView);
        // A header plus the seeded Licence fee item gives 2.
        TestSession.waitUntil("the invoice's item", () -> items.getAdapter().getItemCount() == 2);
        addItem(edit, "Support fee", "2");
        // Checked at once with no wait, so the item must be listed as soon as the dialog closes.
        assertEquals(3, items.getAdapter().getItemCount());
    }

    /** A project invoice's amount with cents comes into its edit form with its cents. */
    @Test
    public void aProjectInvoicesAmountKeepsItsCentsInTheEditForm() throws Exception {
        session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\",\"client_name\":\"Acme\",\"client_id\":\"5\"}");
        // This invoice has no billing info, products or items. Only the amount's cents matter
        // here.
        session.call("PP.AppInvoice.new_add_invoices", "{\"invoicedata\":[{\"name\":\"KP-3\",\"iamount\":\"12.5\",\"proid\":\"1\",\"clientid\":\"5\",\"types\":\"2\",\"invoice_type\":\"2\"}]}");
        DetailBodyEditView body = editForm(detail("KP-3", "12.5")).findViewById(R.id.detailBodyView);
        TestSession.waitUntil("the invoice in the form", () -> "Renewal".equals(body.getEditText("peojectname").getText().toString()));
        // The amount must show as "12.5", exactly as the detail showed it.
        assertEquals("12.5", body.getEditText("iamount").getText().toString());
    }

    /** A saved client invoice (type 4) opens its own edit form from the detail; a changed remark is saved. */
    @Test
    public void aClientInvoiceIsEditedFromItsDetail() throws Exception {
        String client = session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\"}").path("id").asText();
        session.call("PP.AppInvoice.add_invoicemsg", "{\"clientid\":\"" + client + "\",\"types\":\"2\",\"title\":\"Acme Ltd\"}");
        // invoice_type 4 marks a client invoice, which sends the detail's menu to the client edit
        // form.
        session.call("PP.AppInvoice.new_add_invoices", "{\"invoicedata\":[{\"name\":\"KP-3\",\"iamount\":\"5\",\"clientid\":\"" + client + "\",\"types\":\"2\","
                + "\"invoice_type\":\"4\",\"invoicemsgid\":\"1\",\"idepartment\":\"Sales\"}],\"itemdata\":[{\"name\":\"Service fee\",\"amount\":\"5\",\"rate\":\"6\"}]}");
        InvoiceDetailActivity detail = detail("KP-3", "5");
        detail.findViewById(R.id.menu).performClick();
        EditeCreatClientInvoiceActivity edit = session.open(EditeCreatClientInvoiceActivity.class, TestSession.nextStarted(session.app));
        DetailBodyEditView body = edit.findViewById(R.id.detailBodyView);
        // The client name appearing means the invoice has loaded into the form.
        TestSession.waitUntil("the invoice in the form", () -> "Acme Trading".equals(body.getEditText("clientname").getText().toString()));
        body.getEditText("iremark").setText("Rush");
        edit.findViewById(R.id.onlySaveButton).performClick();
        TestSession.waitUntil("the invoice to be saved", edit::isFinishing);
        assertEquals("Rush", session.call("PP.AppInvoice.get_invoice", "{\"invoiceid\":\"3\"}").path("invoicedata").path("iremark").asText());
    }

    /** Me -> message centre -> 财务消息: the invoice and the payment sent for approval are listed (the payment by its number and amount); a row marks its message read and opens its invoice or payment. */
    @Test
    public void anInvoiceMessageIsReadFromTheMessageCentre() throws Exception {
        // Payment HK-7 of 5, with no invoice or client.
        session.call("PP.AppInvoicePayment.addPayment", "{\"paymentdata\":[{\"payment_num\":\"HK-7\",\"paymentmoney\":\"5\"}]}");
        // Sending payment 1 for approval adds a second finance message next to invoice 2's, so the
        // list below holds two.
        session.call("PP.AppInvoicePayment.apply_audit_payment", "{\"paymentid\":\"1\"}");
        MainActivity main = session.open(MainActivity.class, null);
        main.findViewById(R.id.tabMine).performClick();
        main.findViewById(R.id.messageCenter).performClick();
        android.widget.ListView categories = session.open(MessageCenterActivity.class, TestSession.nextStarted(session.app)).findViewById(R.id.list);
        // Index of the finance conversation, or -1 until it is found. An array so the lambda can
        // set it.
        int[] at = {-1};
        TestSession.waitUntil("the finance category", () -> {
            // The adapter can still be null before the centre loads, so it is checked on every
            // pass. The loop keeps the last row whose target id is the invoice system id.
            for (int i = 0; categories.getAdapter() != null && i < categories.getAdapter().getCount(); i++)
                if (CommGroupManager.SYSTEM_INVOICE_ID.equals(((io.rong.imlib.model.Conversation) categories.getAdapter().getItem(i)).getTargetId())) at[0] = i;
            return at[0] >= 0;
        });
        // The row's own view is passed so the list's item-click listener runs as it does for a
        // tap.
        categories.performItemClick(categories.getAdapter().getView(at[0], null, categories), at[0], at[0]);
        BusinessMessageListActivity messages = session.open(BusinessMessageListActivity.class, TestSession.nextStarted(session.app));
        RecyclerView rows = messages.findViewById(R.id.listView);
        TestSession.waitUntil("the two messages", () -> rows.getAdapter().getItemCount() == 2);
        // The payment's message is the first row and reads as its number and amount.
        assertEquals("HK-7 5", ((TextView) TestSession.row(rows, 0).findViewById(R.id.text_content)).getText().toString());
        TestSession.clickRow(rows, 0);
        // Each row click starts a screen for its record: the payment's detail here, and the
        // invoice's detail for the second row.
        assertEquals(com.dalrerel.cloudcoach.business.payment.activity.PaymentDetailActivity.class.getName(), TestSession.nextStarted(session.app).getComponent().getClassName());
        TestSession.clickRow(rows, 1);
        assertEquals(InvoiceDetailActivity.class.getName(), TestSession.nextStarted(session.app).getComponent().getClassName());
        // Opening the invoice's message also marks its row as read.
        assertEquals("已读", ((TextView) TestSession.row(rows, 1).findViewById(R.id.text_status)).getText().toString());
        // The server's copy of that message now has status "2".
        assertEquals("2", session.call("PP.AppMessage.getMessageList", "{}").path("list").get(1).path("status").asText());
    }

    /** A client invoice (type 4) opens its own detail from the list; refused there with a reason, it is rejected. */
    @Test
    public void aClientInvoiceIsRefusedFromItsDetail() throws Exception {
        // Invoice 3, a client invoice (type 4), is sent for approval on the next line.
        session.call("PP.AppInvoice.new_add_invoices", "{\"invoicedata\":[{\"name\":\"KP-4\",\"iamount\":\"6\",\"invoice_type\":\"4\"}]}");
        session.call("PP.AppInvoice.tigger_approval_invoice", "{\"invoiceid\":\"3\"}");
        InvoiceListActivity list = list();
        View[] row = new View[1];
        TestSession.waitRunning("the invoice row", () -> (row[0] = TestSession.row(list.getWindow().getDecorView(), R.id.dataListView,
                item -> "KP-4".equals(((InvoiceDataEntity.ListEntity) item).getName()))) != null);
        row[0].performClick();
        // The started intent is read once, then both checked for its class and used to open the
        // screen.
        android.content.Intent next = TestSession.nextStarted(session.app);
        assertEquals(InvoiceClientDetailActivity.class.getName(), next.getComponent().getClassName());
        InvoiceClientDetailActivity detail = session.open(InvoiceClientDetailActivity.class, next);
        TextView status = detail.findViewById(R.id.txtStatus);
        // 待审核 shows once the detail has loaded the pending invoice.
        TestSession.waitUntil("the invoice's detail", () -> "待审核".equals(status.getText().toString()));
        detail.findViewById(R.id.txtButton).performClick();
        // "驳回" opens a reason dialog. The reason is typed and sent with its send-back button.
        TestSession.clickInDialog("驳回");
        ((TextView) TestSession.dialog().findViewById(R.id.returnReason)).setText("Wrong title");
        TestSession.dialog().findViewById(R.id.sendBackButton).performClick();
        TestSession.waitUntil("the rejection shown", () -> "已驳回".equals(status.getText().toString()));
        // Rejecting sets audit_status to 3.
        assertEquals("3", session.call("PP.AppInvoice.get_invoice", "{\"invoiceid\":\"3\"}").path("invoicedata").path("audit_status").asText());
    }

    /** The filter screen's invoice type narrows the list to the invoices of that type. */
    @Test
    public void theFilterNarrowsTheListToAChosenType() throws Exception {
        // KP-9 has types 1, the only invoice the chosen filter type should keep.
        session.call("PP.AppInvoice.new_add_invoices", "{\"invoicedata\":[{\"name\":\"KP-9\",\"iamount\":\"4\",\"types\":\"1\"}]}");
        InvoiceListActivity list = list();
        // Waits for KP-1 first, so that its absence later comes from the filter and not from a
        // list that has not loaded.
        TestSession.waitRunning("the invoice rows", () -> TestSession.row(list.getWindow().getDecorView(), R.id.dataListView,
                item -> "KP-1".equals(((InvoiceDataEntity.ListEntity) item).getName())) != null);
        list.findViewById(R.id.filterImageView).performClick();
        // pick opens the filter screen from the list and runs this block on it. Its OK button
        // applies the chosen type to the list.
        session.pick(list, com.dalrerel.cloudcoach.business.invoice.activity.InvoiceCommFilterActivity.class, filter -> {
            TestSession.choose(filter.findViewById(R.id.invoiceTypeView), "增值税专用发票");
            filter.findViewById(R.id.okButton).performClick();
        });
        // KP-1 leaving the list shows the filtered reload has finished.
        TestSession.waitRunning("the filtered list", () -> TestSession.row(list.getWindow().getDecorView(), R.id.dataListView,
                item -> "KP-1".equals(((InvoiceDataEntity.ListEntity) item).getName())) == null);
        // KP-9, of the chosen type, must remain.
        assertNotNull(TestSession.row(list.getWindow().getDecorView(), R.id.dataListView, item -> "KP-9".equals(((InvoiceDataEntity.ListEntity) item).getName())));
    }

    /**
     * Checks the list against the setup data alone: two requests, one awaiting approval, and
     * KP-2's row.
     */
    @Test
    public void theListShowsTheRequestsAndTheTabsCountThem() throws Exception {
        InvoiceListActivity list = list();
        TabLayout tabs = list.findViewById(R.id.tabGuideView);
        // The counts come from the server, so the test waits for the first tab to read 2 before
        // checking the second.
        TestSession.waitRunning("the tab counts", () -> "我的申请(2)".equals(String.valueOf(tabs.getTabAt(0).getText())));
        assertEquals("待我审核(1)", String.valueOf(tabs.getTabAt(1).getText()));
        View[] row = new View[1];
        TestSession.waitRunning("the invoice rows", () -> (row[0] = TestSession.row(list.getWindow().getDecorView(), R.id.dataListView,
                item -> "KP-2".equals(((InvoiceDataEntity.ListEntity) item).getName()))) != null);
        // Number and status are joined into one string so one assertion checks both.
        assertEquals("KP-2 待审核", ((TextView) row[0].findViewById(R.id.txtInvoiceNum)).getText() + " " + ((TextView) row[0].findViewById(R.id.txtStatus)).getText());
        assertEquals("", ((TextView) row[0].findViewById(R.id.txtDate)).getText().toString());  // the date view shows no placeholder word
    }
}
