package com.dalrerel.cloudcoach.business;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.business.home.activity.HomeBusinessActivity;
import com.dalrerel.cloudcoach.business.receivable.activity.ReceivableListActivity;
import com.dalrerel.cloudcoach.business.receivable.model.ReceivableDataListEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Receivables: what each contract still owes after its payments, listed from the business home. */
@RunWith(RobolectricTestRunner.class)
public class ReceivableTest {

    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Alpha\",\"contractnum\":\"HT-9\",\"contractamount\":\"30\"}]}");
        session.call("PP.AppInvoicePayment.addPayment", "{\"paymentdata\":[{\"payment_num\":\"HK-1\",\"contractid\":\"1\",\"paymentmoney\":\"12\"}]}");
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void aContractShowsWhatIsLeftAfterItsPayments() throws Exception {
        HomeBusinessActivity home = session.open(HomeBusinessActivity.class, session.clickTile("businessflow"));
        home.findViewById(R.id.receivableView).performClick();
        ReceivableListActivity list = session.open(ReceivableListActivity.class, TestSession.nextStarted(session.app));
        View[] row = new View[1];
        TestSession.waitRunning("the contract's receivable", () -> (row[0] = TestSession.row(list.getWindow().getDecorView(), R.id.listView,
                item -> "HT-9".equals(((ReceivableDataListEntity.ListEntity) item).getContractnum()))) != null);
        assertEquals("18", ((TextView) row[0].findViewById(R.id.moneyText)).getText().toString());
    }
}
