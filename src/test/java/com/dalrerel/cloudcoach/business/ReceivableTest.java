/*
 * Robolectric tests of the receivables list and its detail. Each test starts from a fresh session
 * seeded with client 1, contract HT-9 for 30, and payment HK-1 of 12 against that contract. row
 * goes from the business home to the receivables list and waits for a contract's row. The second
 * test continues into the detail and the payment form, then checks the result. It reuses
 * PaymentTest's sendFirstProductPaidAtOnce and list to submit the form and find the new payment.
 */
package com.dalrerel.cloudcoach.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.business.home.activity.HomeBusinessActivity;
import com.dalrerel.cloudcoach.business.receivable.activity.ReceivableDetailActivity;
import com.dalrerel.cloudcoach.business.receivable.activity.ReceivableListActivity;
import com.dalrerel.cloudcoach.business.payment.activity.EditeCreatProjectPaymentActivity;
import com.dalrerel.cloudcoach.business.payment.activity.PaymentListActivity;
import com.dalrerel.cloudcoach.business.payment.model.PaymentDataEntity;
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView;
import com.fasterxml.jackson.databind.JsonNode;
import androidx.recyclerview.widget.RecyclerView;
import com.dalrerel.cloudcoach.business.receivable.model.ReceivableDataListEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Receivables: what each contract still owes after its payments, listed from the business home. */
@RunWith(RobolectricTestRunner.class)
public class ReceivableTest {

    /**
     * Created for each test by logIn and stopped by stop.
     */
    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
        session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme\"}");
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Alpha\",\"contractnum\":\"HT-9\",\"contractamount\":\"30\",\"clientid\":\"1\"}]}");  // as the form posts it
        // All three records are the first of their kind in the session; contractid 1 ties HK-1 to
        // HT-9.
        session.call("PP.AppInvoicePayment.addPayment", "{\"paymentdata\":[{\"payment_num\":\"HK-1\",\"contractid\":\"1\",\"paymentmoney\":\"12\"}]}");
    }

    @After
    public void stop() {
        session.stop();
    }

    /** The row of the contract with this number in the receivables the business home lists. */
    private View row(String num) throws Exception {
        HomeBusinessActivity home = session.open(HomeBusinessActivity.class, session.clickTile("businessflow"));
        // The receivables entry on the home starts the list, picked up as the next started
        // activity.
        home.findViewById(R.id.receivableView).performClick();
        ReceivableListActivity list = session.open(ReceivableListActivity.class, TestSession.nextStarted(session.app));
        View[] row = new View[1];
        // Keeps polling while no row's item carries this contract number.
        TestSession.waitRunning("the contract's receivable", () -> (row[0] = TestSession.row(list.getWindow().getDecorView(), R.id.listView,
                item -> num.equals(((ReceivableDataListEntity.ListEntity) item).getContractnum()))) != null);
        return row[0];
    }

    /** A contract's receivable shows the contract's amount and names its client. */
    @Test
    public void aContractIsListedWithItsAmountAndClient() throws Exception {
        View row = row("HT-9");
        // The row shows the contract's 30, not the 18 left after HK-1's 12.
        assertEquals("30", ((TextView) row.findViewById(R.id.moneyText)).getText().toString());
        assertEquals("Acme", ((TextView) row.findViewById(R.id.commpayName)).getText().toString());
    }

    /** A receivable of a contract made through its form opens its detail, naming its client, project, department and date, its amount (合同应收)
     *  and what is left (合同未收); its "回款" records a payment for the contract's project, of a product line's amount, which what is left takes and whose list
     *  row names the client and project. */
    @Test
    public void aPaymentIsRecordedFromAReceivable() throws Exception {
        session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\",\"client_name\":\"Acme\",\"client_id\":\"1\",\"product_line\":\"[{\\\"id\\\":\\\"7\\\",\\\"products\\\":\\\"Licence\\\",\\\"price\\\":\\\"120000\\\"}]\"}");
        // HT-10 for 14 is the second contract and is tied to project 1, whose one line is priced
        // 120000 (12 in 万).
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Beta\",\"contractnum\":\"HT-10\",\"contractamount\":\"14\",\"proid\":\"1\",\"clientid\":\"1\"}]}");  // as the form posts it
        // HK-2 of 2 against contract 2 leaves 14 − 2 = 12 uncalled.
        session.call("PP.AppInvoicePayment.addPayment", "{\"paymentdata\":[{\"payment_num\":\"HK-2\",\"contractid\":\"2\",\"paymentmoney\":\"2\"}]}");
        row("HT-10").performClick();
        ReceivableDetailActivity detail = session.open(ReceivableDetailActivity.class, TestSession.nextStarted(session.app));
        // The detail fills in after it opens, so the wait is on its amount.
        TestSession.waitUntil("the receivable's detail", () -> "14".equals(((TextView) detail.findViewById(R.id.htMoney)).getText().toString()));
        assertEquals("未全部回款", ((TextView) detail.findViewById(R.id.typeText)).getText().toString());
        DetailBodyEditView info = detail.findViewById(R.id.detailBodyView);
        assertEquals("12", info.getEditText("contract_uncalled").getText().toString());
        assertEquals("Acme Renewal Head Office", String.join(" ", info.getEditText("clientname").getText(), info.getEditText("proname").getText(), info.getEditText("depmame").getText()));
        // Only the date's yyyy-MM-dd shape is checked.
        assertTrue(info.getEditText("contime").getText().toString().matches("\\d{4}-\\d{2}-\\d{2}"));
        // The right button opens the edit form already naming the contract's project.
        detail.findViewById(R.id.rightButton).performClick();
        EditeCreatProjectPaymentActivity form = session.open(EditeCreatProjectPaymentActivity.class, TestSession.nextStarted(session.app));
        DetailBodyEditView body = form.findViewById(R.id.detailBodyView);
        assertEquals("Renewal", body.getEditText("proname").getText().toString());
        TestSession.waitUntil("the payment's number", () -> body.getEditText("payment_num") != null && !body.getEditText("payment_num").getText().toString().isEmpty());
        String num = body.getEditText("payment_num").getText().toString();
        PaymentTest.sendFirstProductPaidAtOnce(form);
        // The form's payment is the session's third, so paymentid 3; it carries the form's number,
        // project 1 and the line's 12.
        JsonNode made = session.call("PP.AppInvoicePayment.get_payment_data", "{\"paymentid\":\"3\"}");
        assertEquals(num, made.path("payment_num").asText());
        assertEquals("1", made.path("proid").asText());
        assertEquals(12, made.path("paymentmoney").asDouble(), 0);
        // Paying 12 against the 12 left brings contract_uncalled to 0 on the open detail.
        TestSession.waitUntil("the payment taken", () -> "0".equals(info.getEditText("contract_uncalled").getText().toString()));  // the detail reloads
        PaymentListActivity list = PaymentTest.list(session);
        View[] paid = new View[1];
        // The new payment is found in the list by its id, 3.
        TestSession.waitRunning("the payment's row", () -> (paid[0] = TestSession.row(list.getWindow().getDecorView(), R.id.dataListView,
                item -> "3".equals(((PaymentDataEntity.ListEntity) item).getId()))) != null);
        assertEquals("Acme 项目：Renewal", ((TextView) paid[0].findViewById(R.id.txtClientName)).getText() + " " + ((TextView) paid[0].findViewById(R.id.txtProname)).getText());
    }
}
