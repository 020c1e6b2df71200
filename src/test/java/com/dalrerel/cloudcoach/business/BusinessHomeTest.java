/*
 * Tests the business home that the businessflow tile opens, together with the write-off list and
 * payment detail reached from it. Every test first seeds one contract of 30 and one payment, HK-1,
 * of 12. The first test reads the home's totals and its payment-count row. The two write-off tests
 * reach HK-1 through unwritten(), then write it off either by checking it in the list or from its
 * detail. Each of them confirms the write-off by polling the server's witeoff_status for payment
 * 1.
 */
package com.dalrerel.cloudcoach.business;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.business.home.activity.HomeBusinessActivity;
import com.dalrerel.cloudcoach.business.home.model.HomeBusinessModel;
import com.dalrerel.cloudcoach.business.writeoff.activity.WriteOffListActivity;
import com.dalrerel.cloudcoach.business.writeoff.activity.WriteoffDetailActivity;
import com.dalrerel.cloudcoach.business.writeoff.model.WriteOffDataEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The business-flow home (workbench tile "businessflow"): its totals, and the write-off list it opens. */
@RunWith(RobolectricTestRunner.class)
public class BusinessHomeTest {

    /**
     * The logged-in session for one test, created in logIn and stopped in stop.
     */
    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
        // These two records drive every expected figure below: contract total 30, payments 12, one
        // payment, 18 unpaid (30 − 12), and HK-1 as the one payment not written off.
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Alpha\",\"contractamount\":\"30\"}]}");
        session.call("PP.AppInvoicePayment.addPayment", "{\"paymentdata\":[{\"payment_num\":\"HK-1\",\"paymentmoney\":\"12\"}]}");
    }

    @After
    public void stop() {
        session.stop();
    }

    /**
     * Checks that the tile's Intent names HomeBusinessActivity before opening it, so a tile wired
     * to another screen fails on this assertion rather than inside session.open.
     */
    private HomeBusinessActivity home() throws Exception {
        Intent next = session.clickTile("businessflow");
        assertEquals(HomeBusinessActivity.class.getName(), next.getComponent().getClassName());
        return session.open(HomeBusinessActivity.class, next);
    }

    @Test
    public void homeShowsTheTotalsOfTheStoredContractsAndPayments() throws Exception {
        HomeBusinessActivity home = home();
        TextView contracts = home.findViewById(R.id.htTitle);
        // The totals fill in after a load. Waiting for the contract total to read 30 means the
        // other views read below are already filled from the same response.
        TestSession.waitUntil("the totals", () -> "30".equals(contracts.getText().toString()));
        assertEquals("12", ((TextView) home.findViewById(R.id.hkTitle)).getText().toString());
        // Rows are found by the key of their model item, not by position, so changing the row
        // order does not break this lookup.
        View row = TestSession.row(home.getWindow().getDecorView(), R.id.dataListView,
                item -> "paymentcount".equals(((HomeBusinessModel.PaymentcountDTO) item).getKey()));
        assertEquals("回款总数 1 | 总金额 30 万元", ((TextView) row.findViewById(R.id.txtCode)).getText().toString());
        // 18 is the contract total of 30 minus the 12 received. The expected text, double space
        // included, is compared exactly.
        assertEquals("未回款 18  万元", ((TextView) row.findViewById(R.id.txtReceivable)).getText().toString());
    }

    /** The row of the payment HK-1 among those not written off, in the write-off list the home's row opens. */
    private View unwritten(HomeBusinessActivity home) throws Exception {
        // A one-slot array lets the lambda keep the row it found, because a local variable cannot
        // be assigned from inside a lambda.
        View[] row = new View[1];
        TestSession.waitUntil("the write-off row", () -> (row[0] = TestSession.row(home.getWindow().getDecorView(), R.id.dataListView,
                item -> "cancellist".equals(((HomeBusinessModel.PaymentcountDTO) item).getKey()))) != null);
        // The cancellist row starts the write-off list; its Intent is taken next so that the list
        // activity can be opened.
        row[0].performClick();
        WriteOffListActivity list = session.open(WriteOffListActivity.class, TestSession.nextStarted(session.app));
        // HK-1 is matched by its payment number among the list's model items, so rows added before
        // or after it do not matter.
        TestSession.waitRunning("the payment not written off", () -> (row[0] = TestSession.row(list.getWindow().getDecorView(), R.id.dataListView,
                item -> "HK-1".equals(((WriteOffDataEntity.ListEntity) item).getPayment_num()))) != null);
        return row[0];
    }

    /** The tabs count the payments not written off (未核销) and those written off (已核销). */
    @Test
    public void writeOffMarksTheCheckedPaymentWrittenOff() throws Exception {
        View payment = unwritten(home());
        // The tabs sit on the write-off list activity, which is reached here through the found
        // row's context.
        com.google.android.material.tabs.TabLayout tabs = ((android.app.Activity) payment.getContext()).findViewById(R.id.tabGuideView);
        TestSession.waitUntil("the counts", () -> "未核销(1)".equals(String.valueOf(tabs.getTabAt(0).getText())));
        assertEquals("已核销(0)", String.valueOf(tabs.getTabAt(1).getText()));
        // The check box marks the payment, and the title bar's right button then writes off what
        // is checked.
        payment.findViewById(R.id.imgChecked).performClick();
        ((android.app.Activity) payment.getContext()).findViewById(R.id.rightButton).performClick();
        // The server is polled because the write-off is sent asynchronously. A failed call becomes
        // an AssertionError, since the condition lambda cannot throw checked exceptions.
        TestSession.waitUntil("the write-off", () -> {
            try {
                // Payment id 1 is HK-1, the only payment seeded.
                return "1".equals(session.call("PP.AppInvoicePayment.get_payment_data", "{\"paymentid\":\"1\"}").path("witeoff_status").asText());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // After the write-off, one payment has moved from 未核销 to 已核销, and the tab titles show both
        // counts.
        TestSession.waitUntil("the counts after", () -> "未核销(0)".equals(String.valueOf(tabs.getTabAt(0).getText())) && "已核销(1)".equals(String.valueOf(tabs.getTabAt(1).getText())));
    }

    /** A payment not yet written off opens its detail from the write-off list; the detail's "核销" writes it off. */
    @Test
    public void aPaymentIsWrittenOffFromItsDetail() throws Exception {
        // Tapping HK-1's row, instead of its check box, opens the payment's detail.
        unwritten(home()).performClick();
        WriteoffDetailActivity detail = session.open(WriteoffDetailActivity.class, TestSession.nextStarted(session.app));
        TextView state = detail.findViewById(R.id.hxstatus);
        // The detail has loaded once its title shows HK-1, so the status is read only after that
        // point.
        TestSession.waitUntil("the payment's detail", () -> "HK-1".equals(((TextView) detail.findViewById(R.id.titleName)).getText().toString()));
        assertEquals("未核销", state.getText().toString());
        detail.findViewById(R.id.rightButton).performClick();
        // The screen's status changes first, and the server's witeoff_status for payment 1 is then
        // asserted directly.
        TestSession.waitUntil("the write-off shown", () -> "已核销".equals(state.getText().toString()));
        assertEquals("1", session.call("PP.AppInvoicePayment.get_payment_data", "{\"paymentid\":\"1\"}").path("witeoff_status").asText());
    }
}
