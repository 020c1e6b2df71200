package com.dalrerel.cloudcoach.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.client.activity.ClientStatisticsChartFilterActivity;
import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity;
import com.dalrerel.cloudcoach.comm.fragment.SelectOrgMemberFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The member picker opens from a screen that chooses members and lists the company's members. */
@RunWith(RobolectricTestRunner.class)
public class MemberPickerTest {

    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void pickerOpensFromTheClientChartFilterAndListsTheMembers() throws Exception {
        // Opened as the client chart's filter button opens it (with no filter chosen yet).
        ClientStatisticsChartFilterActivity filter = session.open(ClientStatisticsChartFilterActivity.class, null);
        RecyclerView chosen = filter.findViewById(R.id.itemListView);
        chosen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        chosen.layout(0, 0, 1080, chosen.getMeasuredHeight());
        chosen.getChildAt(0).performClick();

        Intent toPicker = TestSession.nextStarted(session.app);
        assertEquals(SelectMemberActivity.class.getName(), toPicker.getComponent().getClassName());
        SelectMemberActivity picker = session.open(SelectMemberActivity.class, toPicker);
        SelectOrgMemberFragment company = null;
        for (androidx.fragment.app.Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelectOrgMemberFragment) {
                company = (SelectOrgMemberFragment) f;
            }
        }
        assertNotNull(company);
        RecyclerView members = company.requireView().findViewById(R.id.contactList);
        TestSession.waitUntil("the company's members", () -> members.getAdapter().getItemCount() > 0);
    }
}
