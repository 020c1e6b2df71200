/*
 * Robolectric test of the company address book reached from the workbench: it seeds a second
 * member on the test server, opens the book from MainActivity's tile, searches for him and opens
 * his profile, waiting on each asynchronous load with waitUntil.
 */
package com.dalrerel.cloudcoach.comm;

import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.comm.activity.OrgStructActivity;
import com.dalrerel.cloudcoach.home.activity.MainActivity;
import com.dalrerel.cloudcoach.member.activity.MemberDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        session.stop();
    }

    /** Workbench → 企业通讯录: the company's members, narrowed by a search; a colleague's row opens his profile (name and phone from the server). */
    @Test
    public void theAddressBookFindsAColleague() throws Exception {
        // Bob is added with an MD5 of his password, so the company has two members, him and the
        // logged-in user.
        session.server.addUser("13800000001", TestSession.md5("secret"), "Bob Lee");
        MainActivity main = session.open(MainActivity.class, null);
        TestSession.tapTile(main, "address_list");
        OrgStructActivity book = session.open(OrgStructActivity.class, nextStarted(session.app));
        TextView count = book.findViewById(R.id.memberCount);
        // "2人" is the count the book shows for those two members.
        waitUntil("the members", () -> "2人".contentEquals(count.getText()));
        ((EditText) book.findViewById(R.id.editSearch)).setText("Bob");
        RecyclerView contacts = book.findViewById(R.id.contactList);
        // Typing "Bob" must leave a single row.
        waitUntil("the search", () -> contacts.getAdapter().getItemCount() == 1);
        TestSession.row(contacts, 0).findViewById(R.id.userInfoView).performClick();
        MemberDetailActivity profile = session.open(MemberDetailActivity.class, nextStarted(session.app));
        TextView phone = profile.findViewById(R.id.textPhone);
        // The phone text is matched by its end, so any label before the number does not matter.
        waitUntil("his profile", () -> phone.getText().toString().endsWith("13800000001"));
        assertEquals("Bob Lee", ((TextView) profile.findViewById(R.id.textName)).getText().toString());
    }
}
