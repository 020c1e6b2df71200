/*
 * Robolectric tests of the payment screens. Each test gets a fresh TestSession that is logged in
 * and seeded with payment HK-7 of 5. Data is set up through backend calls. The tests then go from
 * the business home to the payment list, and from there to a payment's detail, its action dialogs
 * or the create and edit forms. They check both the text on screen and what the backend returns
 * afterwards. The static helpers list, sendFirstProductPaidAtOnce and chooseWay take the session
 * or the form as arguments, so ReceivableTest reuses them. The formDate field holds a value only
 * after pay has run.
 */
package com.dalrerel.cloudcoach.business;

import static com.dalrerel.cloudcoach.business.ContractTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.business.home.activity.HomeBusinessActivity;
import com.dalrerel.cloudcoach.business.contract.activity.ContractSelectProjectListActivity;
import com.dalrerel.cloudcoach.business.payment.activity.CreatProjectPaymentActivity;
import com.dalrerel.cloudcoach.business.payment.activity.EditeCreatProjectPaymentActivity;
import com.dalrerel.cloudcoach.business.payment.activity.PaymentDetailActivity;
import com.dalrerel.cloudcoach.business.payment.activity.PaymentListActivity;
import com.dalrerel.cloudcoach.business.payment.model.PaymentDataEntity;
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Payments received: the list the business home opens, a payment's detail and its actions. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Created for each test by logIn and stopped by stop; every helper here opens screens and
     * makes backend calls through it.
     */
    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
        // HK-7 is the session's first payment, so the tests below address it as paymentid 1.
        session.call("PP.AppInvoicePayment.addPayment", "{\"paymentdata\":[{\"payment_num\":\"HK-7\",\"paymentmoney\":\"5\",\"payment_date\":\"2026-01-05\"}]}");
    }

    @After
    public void stop() {
        session.stop();
    }

    private PaymentListActivity list() throws Exception {
        // Delegates to the static overload, which takes the session as an argument so
        // ReceivableTest can open the same list.
        return list(session);
    }

    /** The payment list the business home opens. */
    static PaymentListActivity list(TestSession session) throws Exception {
        // Opens the home through its businessflow tile, then the payments entry; the list is
        // whichever activity that click starts next.
        HomeBusinessActivity home = session.open(HomeBusinessActivity.class, session.clickTile("businessflow"));
        home.findViewById(R.id.returnmoneyView).performClick();
        return session.open(PaymentListActivity.class, TestSession.nextStarted(session.app));
    }

    /** The detail of the payment with this number, opened from the list the business home opens. */
    private PaymentDetailActivity detail(String num) throws Exception {
        PaymentListActivity list = list();
        // A one-slot array lets the polling lambda hand back the row it found, because a lambda
        // cannot assign a local variable.
        View[] row = new View[1];
        // Keeps polling while no row's bound item carries this payment number, which covers the
        // list still loading.
        TestSession.waitRunning("the payment row", () -> (row[0] = TestSession.row(list.getWindow().getDecorView(), R.id.dataListView,
                item -> num.equals(((PaymentDataEntity.ListEntity) item).getPayment_num()))) != null);
        row[0].performClick();
        PaymentDetailActivity detail = session.open(PaymentDetailActivity.class, TestSession.nextStarted(session.app));
        TextView code = detail.findViewById(R.id.txtCode);
        // The detail fills in after it opens, so this waits until the code field shows the
        // requested number before handing the screen back.
        TestSession.waitUntil("the payment's detail", () -> num.equals(code.getText().toString()));
        return detail;
    }

    /** The filter screen's payment status narrows the list to the payments of that status. */
    @Test
    public void theFilterNarrowsTheListToAChosenStatus() throws Exception {
        // HK-8 is the second payment, so paymentid 2; only it is sent for approval, which is what
        // lets the 审核中 filter tell it apart from HK-7.
        session.call("PP.AppInvoicePayment.addPayment", "{\"paymentdata\":[{\"payment_num\":\"HK-8\",\"paymentmoney\":\"4\"}]}");
        session.call("PP.AppInvoicePayment.apply_audit_payment", "{\"paymentid\":\"2\"}");
        PaymentListActivity list = list();
        // Waits until HK-7 is listed, so its later absence shows the filter acting rather than a
        // list that has not loaded yet.
        TestSession.waitRunning("the payment rows", () -> TestSession.row(list.getWindow().getDecorView(), R.id.dataListView,
                item -> "HK-7".equals(((PaymentDataEntity.ListEntity) item).getPayment_num())) != null);
        list.findViewById(R.id.filterImageView).performClick();
        session.pick(list, com.dalrerel.cloudcoach.business.payment.activity.PaymentCommFilterActivity.class, filter -> {
            TestSession.choose(filter.findViewById(R.id.paymentSelect), "审核中");
            filter.findViewById(R.id.okButton).performClick();
        });
        // The wait ends once HK-7 drops out, and HK-8 must still be there.
        TestSession.waitRunning("the filtered list", () -> TestSession.row(list.getWindow().getDecorView(), R.id.dataListView,
                item -> "HK-7".equals(((PaymentDataEntity.ListEntity) item).getPayment_num())) == null);
        assertNotNull(TestSession.row(list.getWindow().getDecorView(), R.id.dataListView, item -> "HK-8".equals(((PaymentDataEntity.ListEntity) item).getPayment_num())));
    }

    /** A payment for a picked project's product line, its way and date chosen, submitted; two payments take their own numbers
     *  (shown on the form), and the list's rows show each one's number, client, amount, creator, project and date; its detail
     *  shows the project's unpaid amount, the way's name, the date, the owner, department, creator and last editor, its 其他信息 tab the project
     *  and the product with what it brought, and its 操作日志 a row with its time and who made it. */
    @Test
    public void aProjectPaymentIsRecordedForAPickedProject() throws Exception {
        session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme\"}");
        // Both projects belong to client 1 with one product line each, priced 120000 and 30000;
        // the form shows these in 万, as 12.000000 and 3.000000.
        session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\",\"client_name\":\"Acme\",\"client_id\":\"1\",\"product_line\":\"[{\\\"id\\\":\\\"7\\\",\\\"products\\\":\\\"Licence\\\",\\\"price\\\":\\\"120000\\\"}]\"}");
        session.call("pp.project.add_projects_custom", "{\"name\":\"Upgrade\",\"client_name\":\"Acme\",\"client_id\":\"1\",\"product_line\":\"[{\\\"id\\\":\\\"8\\\",\\\"products\\\":\\\"Support\\\",\\\"price\\\":\\\"30000\\\"}]\"}");
        String first = pay("Renewal", "12.000000");  // the ticked product's amount
        // The form's payment comes after HK-7, so it is read back as paymentid 2; proid 1 is
        // Renewal, the first project added.
        JsonNode made = session.call("PP.AppInvoicePayment.get_payment_data", "{\"paymentid\":\"2\"}");
        assertEquals("1", made.path("proid").asText());
        assertEquals("1", made.path("isapprove").asText());
        // Paying the whole 12 of Renewal's one line leaves project 1's unpaid money at 0.
        assertEquals("0", session.call("PP.AppInvoicePayment.new_getall_payment_product", "{\"id\":\"1\",\"type\":\"project\"}").get(0).path("unpayment_money").asText());
        String second = pay("Upgrade", "3.000000");
        // Each form is given its own number, so two payments in a row must not share one.
        assertNotEquals(first, second);
        PaymentListActivity list = list();
        // Each triple is number, amount and project; the row's six fields are joined with spaces
        // into one string, with formDate (set by the later pay) used for both rows.
        for (String[] p : new String[][]{{first, "12.000000", "Renewal"}, {second, "3.000000", "Upgrade"}}) {
            View[] row = new View[1];
            TestSession.waitRunning("the payment row", () -> (row[0] = TestSession.row(list.getWindow().getDecorView(), R.id.dataListView,
                    item -> p[0].equals(((PaymentDataEntity.ListEntity) item).getPayment_num()))) != null);
            assertEquals(p[0] + " Acme " + p[1] + " 创建人：Tester 项目：" + p[2] + " " + formDate, java.util.stream.IntStream.of(R.id.txtNum, R.id.txtClientName,
                    R.id.txtAmount, R.id.txtOwner, R.id.txtProname, R.id.txtDate).mapToObj(id -> ((TextView) row[0].findViewById(id)).getText().toString()).collect(java.util.stream.Collectors.joining(" ")));
        }
        PaymentDetailActivity detail = detail(first);
        // value, imported from ContractTest, reads a field from a block by its label.
        View base = detail.findViewById(R.id.baseInfoView), system = detail.findViewById(R.id.systemInfoView);
        assertEquals("Acme 0 一次性付款 " + formDate, String.join(" ", value(base, "客户名称"), value(base, "未回款金额（万元）"), value(base, "回款方式"), value(base, "回款日期")));
        assertEquals("Tester Head Office Tester Tester", String.join(" ", value(system, "负责人"), value(system, "部门"), value(system, "创建人"), value(system, "修改人")));
        // A payment not edited since it was made has equal creation and modification times.
        assertEquals(value(system, "创建时间"), value(system, "修改时间"));
        com.google.android.material.tabs.TabLayout tabs = detail.findViewById(R.id.tabGuideView);
        // Tab index 1 holds the project and product lists, which fill in after selection, hence
        // the wait for one row in each.
        tabs.getTabAt(1).select();
        RecyclerView projects = detail.findViewById(R.id.projectListView), products = detail.findViewById(R.id.productListView);
        TestSession.waitUntil("the payment's project", () -> projects.getAdapter().getItemCount() == 1 && products.getAdapter().getItemCount() == 1);
        assertEquals("Renewal Licence 12", ((TextView) TestSession.row(projects, 0).findViewById(R.id.projectName)).getText() + " "
                + ((TextView) TestSession.row(products, 0).findViewById(R.id.txtName)).getText() + " " + ((TextView) TestSession.row(products, 0).findViewById(R.id.txtTotal)).getText());
        // Tab index 3 shows the fragment tagged logFragment; row is declared alongside as the
        // usual one-slot holder.
        tabs.getTabAt(3).select();
        View log = detail.getSupportFragmentManager().findFragmentByTag("logFragment").getView(), row[] = new View[1];
        TestSession.waitRunning("the log row", () -> (row[0] = TestSession.row(log, R.id.dataListView, item -> true)) != null);
        // The log row's time must match the creation time in the system block, and its description
        // is trimmed before comparing.
        assertEquals(value(system, "创建时间") + " Tester created", ((TextView) row[0].findViewById(R.id.txtDate)).getText() + " " + ((TextView) row[0].findViewById(R.id.txtDesc)).getText().toString().trim());
    }

    /** The payment date the last payment's form showed. */
    private String formDate;

    /** A payment recorded through the list's form for the project of this name; gives the number the form showed. */
    private String pay(String project, String amount) throws Exception {
        // Each call opens a fresh list; its right button starts the create form.
        list().findViewById(R.id.rightButton).performClick();
        CreatProjectPaymentActivity form = session.open(CreatProjectPaymentActivity.class, TestSession.nextStarted(session.app));
        DetailBodyEditView body = form.findViewById(R.id.detailBodyView);
        // The number fills in after the form opens; the wait needs the field to exist and to hold
        // an HK number.
        TestSession.waitUntil("the payment's number", () -> body.getEditText("payment_num") != null && body.getEditText("payment_num").getText().toString().startsWith("HK"));
        String num = body.getEditText("payment_num").getText().toString();
        // Clicking the project field opens the project picker, and the typed name narrows its
        // search.
        body.getEditText("proname").performClick();
        ContractSelectProjectListActivity picker = session.open(ContractSelectProjectListActivity.class, TestSession.nextStarted(session.app));
        ((TextView) picker.findViewById(R.id.editSearch)).setText(project);
        View[] row = new View[1];
        TestSession.waitRunning("the project row", () -> (row[0] = TestSession.row(picker.getWindow().getDecorView(), R.id.dataListView,
                item -> project.equals(((com.dalrerel.cloudcoach.business.contract.model.ContractSelectProjectEntity.ListEntity) item).getName()))) != null);
        // Picking the row returns to the form with that project's product lines.
        row[0].performClick();
        sendFirstProductPaidAtOnce(form);
        // After one product is ticked, the money field holds that product's amount.
        assertEquals(amount, body.getEditText("paymentmoney").getText().toString());
        // Kept for the caller's row and detail checks.
        formDate = body.getEditText("payment_date").getText().toString();
        return num;
    }

    /**
     * HK-7's detail shows its 5; 提交审核 in the action dialog, once confirmed, sets its backend
     * audit_status to 1.
     */
    @Test
    public void aPaymentOpenedFromTheListIsSubmittedForApproval() throws Exception {
        PaymentDetailActivity detail = detail("HK-7");
        assertEquals("5", ((TextView) detail.findViewById(R.id.txtMoney)).getText().toString());
        detail.findViewById(R.id.txtButton).performClick();
        TestSession.clickInDialog("提交审核");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSession.waitUntil("the submitted payment", () -> {
            try {
                return session.call("PP.AppInvoicePayment.get_payment_data", "{\"paymentid\":\"1\"}").path("audit_status").asInt() == 1;
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so a failed backend call is rethrown
                // as an AssertionError and ends the wait.
                throw new AssertionError(e);
            }
        });
    }

    /** Payment HK-7 sent for approval, its detail showing it awaited, the detail's actions opened; gives the detail. */
    private PaymentDetailActivity awaitingApprovalsMenu() throws Exception {
        // Submits HK-7 on the backend directly, so the detail opens already 审核中 without the UI
        // submit step.
        session.call("PP.AppInvoicePayment.apply_audit_payment", "{\"paymentid\":\"1\"}");
        PaymentDetailActivity detail = detail("HK-7");
        TextView status = detail.findViewById(R.id.txtStatus);
        TestSession.waitUntil("the awaited approval", () -> "审核中".equals(status.getText().toString()));
        // Leaves the action dialog open; callers choose an action with clickInDialog.
        detail.findViewById(R.id.txtButton).performClick();
        return detail;
    }

    /** A payment form's first product ticked, paid at once, dated (the date picker's 确定) and sent. */
    static void sendFirstProductPaidAtOnce(android.app.Activity form) throws Exception {
        DetailBodyEditView body = form.findViewById(R.id.detailBodyView);
        RecyclerView products = form.findViewById(R.id.productListView);
        // The product list is expected to hold exactly two adapter items before its first row can
        // be ticked.
        TestSession.waitUntil("the project's products", () -> products.getAdapter().getItemCount() == 2);
        TestSession.row(products, 0).findViewById(R.id.checked).performClick();
        // The checkbox itself carries no text.
        assertEquals("", ((android.widget.CheckBox) TestSession.row(products, 0).findViewById(R.id.checked)).getText().toString());
        chooseWay(body, "一次性付款");
        body.getEditText("payment_date").performClick();
        // Opening the date field brings up a picker; its 确定 accepts the date it shows.
        TestSession.clickInDialog("确定");
        form.findViewById(R.id.rightButton).performClick();
        // The form finishing is taken as the sign that the payment was sent.
        TestSession.waitUntil("the payment to be sent", form::isFinishing);
    }

    /** Chooses the payment way on a payment form; the ways come in their own answer, so the chooser is reopened until it lists them. */
    static void chooseWay(DetailBodyEditView body, String way) throws Exception {
        // Each try opens the chooser; if the way is not listed yet, the dialog is dismissed so the
        // next try opens a fresh one.
        TestSession.waitUntil("the ways in the chooser", () -> {
            body.getEditText("payment_mode").performClick();
            if (TestSession.shows(TestSession.layOut(TestSession.dialog()), way)) return true;
            ShadowDialog.getLatestDialog().dismiss();
            return false;
        });
        // The successful check left the chooser open, so the way is clicked in that same dialog.
        TestSession.clickText(TestSession.layOut(TestSession.dialog()), way);
    }

    /** A payment awaiting approval is accepted from its detail ("回款"). */
    @Test
    public void aSubmittedPaymentIsAccepted() throws Exception {
        TextView status = awaitingApprovalsMenu().findViewById(R.id.txtStatus);
        TestSession.clickInDialog("回款");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSession.waitUntil("the acceptance shown", () -> "已通过".equals(status.getText().toString()));
        // Acceptance stores audit_status 2.
        assertEquals(2, session.call("PP.AppInvoicePayment.get_payment_data", "{\"paymentid\":\"1\"}").path("audit_status").asInt());
    }

    /** A payment awaiting approval is refused from its detail with a reason. */
    @Test
    public void aSubmittedPaymentIsRefusedWithAReason() throws Exception {
        TextView status = awaitingApprovalsMenu().findViewById(R.id.txtStatus);
        TestSession.clickInDialog("驳回");
        ((TextView) TestSession.dialog().findViewById(R.id.returnReason)).setText("Wrong amount");
        TestSession.dialog().findViewById(R.id.sendBackButton).performClick();
        TestSession.waitUntil("the refusal shown", () -> "已驳回".equals(status.getText().toString()));
        // Refusal stores audit_status 3.
        assertEquals(3, session.call("PP.AppInvoicePayment.get_payment_data", "{\"paymentid\":\"1\"}").path("audit_status").asInt());
    }

    /** The detail's edit button opens a project's payment (as the 回款 form posts it) filled in with its number, client and
     *  product rows (the line's figures before this payment); a changed note is saved, the number and the product rows kept (the next
     *  编辑 shows the product). */
    @Test
    public void anEditedPaymentIsSaved() throws Exception {
        session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme\"}");
        session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\",\"client_id\":\"1\",\"product_line\":\"[{\\\"id\\\":\\\"7\\\",\\\"products\\\":\\\"Licence\\\",\\\"price\\\":\\\"120000\\\"}]\"}");
        // HK-8 is linked to project 1 and client 1 with one Licence row, 4 paid this time against
        // 12 unreturned; as the second payment it is paymentid 2.
        session.call("PP.AppInvoicePayment.addPayment", "{\"paymentdata\":[{\"proid\":\"1\",\"clientid\":\"1\",\"payment_num\":\"HK-8\",\"paymentmoney\":\"4\",\"payment_mode\":\"1\",\"payment_date\":\"2026-02-05\"}],"
                + "\"productdata\":[{\"type_id\":\"7\",\"type_name\":\"Licence\",\"this_payment_money\":\"4\",\"noreturned_money\":\"12\",\"product_name\":\"Licence\"}]}");
        PaymentDetailActivity detail = detail("HK-8");
        // The detail's menu button opens the edit form.
        detail.findViewById(R.id.menu).performClick();
        EditeCreatProjectPaymentActivity edit = session.open(EditeCreatProjectPaymentActivity.class, TestSession.nextStarted(session.app));
        DetailBodyEditView body = edit.findViewById(R.id.detailBodyView);
        // The stored date showing means the payment has loaded; the number must then be HK-8
        // itself, not a freshly issued one.
        TestSession.waitUntil("the payment in the form", () -> "2026-02-05".equals(body.getEditText("payment_date").getText().toString()));
        TestSession.waitUntil("the payment's own number", () -> body.getEditText("payment_num") != null && "HK-8".equals(body.getEditText("payment_num").getText().toString()));
        View row = TestSession.row(edit.findViewById(R.id.productListView), 0);
        // The client and the row's number, total, paid and unpaid figures are joined into one
        // string: 12 total, 0 paid and 12 unpaid.
        assertEquals("Acme 编号:1 金额(万):12 已回款金额(万):0 未回款金额(万):12", body.getEditText("clientname").getText() + " " + java.util.stream.IntStream.of(R.id.proNum, R.id.totalMoney,
                R.id.haveMoney, R.id.noHaveMoney).mapToObj(id -> ((TextView) row.findViewById(id)).getText().toString()).collect(java.util.stream.Collectors.joining(" ")));
        // The way is changed as well, so the save must store payment_mode as the way's name.
        chooseWay(body, "分期付款");
        body.getEditText("payment_note").setText("Second half");
        edit.findViewById(R.id.onlySaveButton).performClick();
        TestSession.waitUntil("the note to be saved", () -> {
            try {
                JsonNode p = session.call("PP.AppInvoicePayment.get_payment_data", "{\"paymentid\":\"2\"}");
                // The save has landed only when the note, the new way and the unchanged number all
                // read back together.
                return "Second half".equals(p.path("payment_note").asText()) && "分期付款".equals(p.path("payment_mode").asText()) && "HK-8".equals(p.path("payment_num").asText());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JsonNode kept = session.call("PP.AppInvoicePayment.get_payment_related_data", "{\"paymentid\":\"2\"}").path("productdata");
        // The product rows survive the save: one row, of type 7, with 4 paid.
        assertEquals("1 7 4", kept.size() + " " + kept.path(0).path("type_id").asText() + " " + kept.path(0).path("this_payment_money").asText());
        detail.findViewById(R.id.menu).performClick();
        RecyclerView again = session.open(EditeCreatProjectPaymentActivity.class, TestSession.nextStarted(session.app)).findViewById(R.id.productListView);
        // Reopening the form from the same detail shows the product row again, with the list again
        // holding two items.
        TestSession.waitUntil("the kept product row", () -> again.getAdapter().getItemCount() == 2);
        assertEquals("Licence", ((TextView) TestSession.row(again, 0).findViewById(R.id.productName)).getText().toString());
    }
}
