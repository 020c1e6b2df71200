/*
 * Robolectric tests of the contact list screen. Each test seeds contacts through session calls,
 * opens the activity and polls its RecyclerView until the adapter count settles before reading the
 * rows. The names helper forces a fixed-size layout so that rows exist as child views and can be
 * read in display order. The last test follows the card scan path: the tile's menu, the photo
 * dialog and the scan result screen. It then checks both the stored contact and the stored client
 * record.
 */
package com.dalrerel.cloudcoach.contact;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.contact.activity.ContactListActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contact list shows the server's contacts with their edit times, and its search narrows them by keyword. */
@RunWith(RobolectricTestRunner.class)
public class ContactListTest {

    /**
     * Replaced before each test and stopped after it. The tests use it for server calls, opening
     * screens and reading stored records.
     */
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
    public void listShowsTheServersContactsAndSearchNarrowsThem() throws Exception {
        // Both contacts exist before the screen opens, so its first load can already show both.
        session.call("pp.contact.contact_private_add_judge", "{\"name\":\"Han Meimei\"}");
        session.call("pp.contact.contact_private_add_judge", "{\"name\":\"Li Lei\"}");

        ContactListActivity list = session.open(ContactListActivity.class, null);  // stop() destroys it
        RecyclerView rows = list.findViewById(R.id.listView);
        // Polls rather than asserting at once because the adapter fills only after the list loads.
        // The count of 2 matches the two contacts added above.
        TestSession.waitUntil("the contact list", () -> rows.getAdapter().getItemCount() == 2);
        // The expected order is the reverse of insertion: Li Lei, added last, is expected in the
        // first row.
        assertEquals(List.of("Li Lei", "Han Meimei"), names(rows));
        List<String> edited = new ArrayList<>();  // each row's edit time, the server's
        // For each name in display order, this finds that contact's stored record and builds the
        // row's expected label from its update_time. The resulting list lines up index by index
        // with the rows read on the next line.
        for (String name : List.of("Li Lei", "Han Meimei")) edited.add("修改时间：" + session.records("contact").stream().filter(c -> c.path("name").asText().equals(name)).findFirst().get().path("update_time").asText());
        assertEquals(edited, TestSession.texts(rows, R.id.updateTimeView));

        ((EditText) list.findViewById(R.id.editSearch)).setText("Han");
        // After the click, the wait below expects the count to drop from 2 to 1, since only one of
        // the two names contains the keyword.
        list.findViewById(R.id.searchButton).performClick();
        TestSession.waitUntil("the search result", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Han Meimei"), names(rows));
    }

    /** Clearing a search with its clear button lists every contact again. */
    @Test
    public void clearingTheSearchShowsEveryContactAgain() throws Exception {
        session.call("pp.contact.contact_private_add_judge", "{\"name\":\"Han Meimei\"}");
        session.call("pp.contact.contact_private_add_judge", "{\"name\":\"Li Lei\"}");

        ContactListActivity list = session.open(ContactListActivity.class, null);  // stop() destroys it
        RecyclerView rows = list.findViewById(R.id.listView);
        TestSession.waitUntil("the contact list", () -> rows.getAdapter().getItemCount() == 2);
        ((EditText) list.findViewById(R.id.editSearch)).setText("Han");
        list.findViewById(R.id.searchButton).performClick();
        TestSession.waitUntil("the search result", () -> rows.getAdapter().getItemCount() == 1);

        // The button with id deleteButton clears the search. Both rows are then expected back, in
        // the same order as the unfiltered list.
        list.findViewById(R.id.deleteButton).performClick();
        TestSession.waitUntil("every contact again", () -> rows.getAdapter().getItemCount() == 2);
        assertEquals(List.of("Li Lei", "Han Meimei"), names(rows));
    }

    /** "扫名片": the contact tile's list, its menu, "拍照", the camera's card read by the recognition service: the scan
     *  result screen, filled from the card, saves the contact and its company. */
    @Test
    public void scannedCardSavesTheContactAndItsCompany() throws Exception {
        // Opening through the tile reaches the list the same way the workbench does, which the
        // menu path below depends on.
        ContactListActivity list = session.tile("contact", ContactListActivity.class);
        list.findViewById(R.id.rightButton).performClick();
        TestSession.tap(TestSession.popup(), "扫名片");
        TestSession.tap(TestSession.layOut(TestSession.dialog()), "拍照");
        // Hands the list a vCard text as the photographed card. In vCard, the first ORG component
        // is the organisation name, which is why the client check at the end expects "Delta
        // Logistics" rather than "Sales".
        session.cardPhotographed(list, "BEGIN:VCARD\nFN:Wang Fang\nORG:Delta Logistics;Sales\nTEL;TYPE=CELL:13911112222\nEND:VCARD");
        com.dalrerel.cloudcoach.contact.activity.ContactScanResultActivity result = session.open(
                com.dalrerel.cloudcoach.contact.activity.ContactScanResultActivity.class, TestSession.nextStarted(session.app));
        com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView contact = result.findViewById(R.id.contactView);
        // The form's fields are built after the screen opens, so getEditText("name") can be null
        // at first. That is why it is checked before its text is read.
        TestSession.waitUntil("the card in the form", () -> contact.getEditText("name") != null
                && contact.getEditText("name").getText().toString().equals("Wang Fang"));
        result.findViewById(R.id.saveButton).performClick();
        TestSession.waitUntil("the result screen to close", result::isFinishing);
        // get(0) is taken as the scanned contact because this test adds no other contact.
        com.fasterxml.jackson.databind.JsonNode saved = session.records("contact").get(0);
        assertEquals("Wang Fang", saved.path("name").asText());
        assertEquals("Delta Logistics", session.records("client").get(0).path("name").asText());
    }

    private static List<String> names(RecyclerView rows) {
        // Measures and lays out at an exact 1080 by 1920 so that the RecyclerView creates child
        // views for its items; without a layout pass getChildCount can be zero. Only rows that fit
        // within this height are read.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.contactName)).getText().toString());
        }
        return names;
    }
}
