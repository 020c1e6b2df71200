/*
 * Tests the business search opened from the business home's search icon. Contracts Alpha and Beta
 * and an invoice named Beta invoice are seeded, with only Beta tied to the client Acme Trading.
 * Typing Beta into the search box must list that contract with its client and 执行中 status, and list
 * the invoice as 待提交. Tapping the contract row must then start ContractDetailActivity for contract
 * id 2.
 */
package com.dalrerel.cloudcoach.business;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.business.contract.activity.ContractDetailActivity;
import com.dalrerel.cloudcoach.business.home.activity.HomeBusinessActivity;
import com.dalrerel.cloudcoach.business.home.activity.HomeBusinessSearchActivity;
import com.dalrerel.cloudcoach.business.home.model.HomeSearchListModel;
import com.dalrerel.cloudcoach.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The business search (the business home's search icon): a keyword finds the stored contract (with its client and status)
 *  and invoice (with its status), and the contract opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class BusinessSearchTest {

    /**
     * The logged-in session for one test, created before it and stopped after it.
     */
    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
        // Alpha is seeded first, so Beta becomes contract 2, the id the detail Intent must carry.
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Alpha\",\"contractamount\":\"30\"}]}");
        // The new client's id is read from the add call and written into Beta's clientid. This is
        // what lets the search row show 客户:Acme Trading.
        String client = session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\"}").path("id").asText();
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Beta\",\"contractamount\":\"10\",\"clientid\":\"" + client + "\"}]}");
        session.call("PP.AppInvoice.new_add_invoices", "{\"invoicedata\":[{\"name\":\"Beta invoice\",\"iamount\":\"5\"}]}");
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void aKeywordFindsTheContractAndOpensIt() throws Exception {
        HomeBusinessActivity home = session.open(HomeBusinessActivity.class, session.clickTile("businessflow"));
        home.findViewById(R.id.filterImageView).performClick();
        // The search icon starts the search screen; its Intent is taken next so that the screen
        // can be opened.
        HomeBusinessSearchActivity search = session.open(HomeBusinessSearchActivity.class, TestSession.nextStarted(session.app));
        ((TextView) search.findViewById(R.id.editSearch)).setText("Beta");
        View[] row = new View[1];
        // Results arrive after the text changes. The wait retries until a contract row whose model
        // title is exactly Beta appears, and stores that row.
        TestSession.waitUntil("the contract found", () -> (row[0] = TestSession.row(search.getWindow().getDecorView(), R.id.contractDataListView,
                item -> "Beta".equals(((HomeSearchListModel.CONTRACTDTO) item).contracttitle))) != null);
        assertEquals("客户:Acme Trading", ((TextView) row[0].findViewById(R.id.txtClient)).getText().toString());
        assertEquals("执行中", ((TextView) row[0].findViewById(R.id.txtStatus)).getText().toString());
        // The invoice list is read without a wait of its own, only after the contract row has
        // appeared.
        View invoice = TestSession.row(search.getWindow().getDecorView(), R.id.invoiceDataListView, item -> "Beta invoice".equals(((HomeSearchListModel.INVOICEDTO) item).name));
        assertEquals("待提交", ((TextView) invoice.findViewById(R.id.txtStatus)).getText().toString());
        row[0].performClick();
        Intent detail = TestSession.nextStarted(session.app);
        assertEquals(ContractDetailActivity.class.getName(), detail.getComponent().getClassName());
        // 2 is Beta's id, the second contract seeded in logIn.
        assertEquals("2", detail.getExtras().getString(Constants.ID));
    }
}
