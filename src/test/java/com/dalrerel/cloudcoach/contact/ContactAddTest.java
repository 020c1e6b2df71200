/*
 * Drives the contact add screens under Robolectric against the server that a TestSession logs in
 * to, then reads the saved contacts back with the pp.clientContact.client_contact call to check
 * what was stored. Each test opens a screen, waits for its asynchronously built form, fills or
 * imports values, presses the title bar's right button and waits for the activity to finish as the
 * sign of success. A refused save is seen instead as a MaterialDialog, with nothing on the server.
 * PhoneBook stands in for the phone's contacts provider in the import test, and the follow-up test
 * walks through the follow-up form and its project and contact pickers first.
 */
package com.dalrerel.cloudcoach.contact;

import static org.junit.Assert.assertEquals;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.contact.activity.ContactAddActivity;
import com.dalrerel.cloudcoach.contact.activity.ContactsBookActivity;
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Creating a contact through its add screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactAddTest {

    /**
     * Fresh per test: logIn creates it before each test and stop ends it after, so no contacts
     * carry over between tests.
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

    /** The saved contact reaches the server and the screen closes. */
    @Test
    public void addedContactReachesTheServer() throws Exception {
        ContactAddActivity add = Robolectric.buildActivity(ContactAddActivity.class).setup().get();
        DetailBodyEditView form = add.findViewById(R.id.contactView);
        // The form's fields exist only once the contact template has loaded, so
        // getEditText("name") is null until then and setText would throw.
        TestSession.waitUntil("the contact template", () -> form.getEditText("name") != null);
        form.getEditText("name").setText("Han Meimei");
        form.getEditText("position_name").setText("Buyer");
        add.findViewById(R.id.rightButton).performClick();
        // Finishing is the only sign the screen gives that the save went through; the server is
        // queried only after it.
        TestSession.waitUntil("the add screen to close", add::isFinishing);

        // The list holds every contact on the server, so the count of 1 also proves the save was
        // sent once.
        JsonNode contacts = session.call("pp.clientContact.client_contact", "{}").path("list");
        assertEquals(1, contacts.size());
        assertEquals("Han Meimei", contacts.get(0).path("name").asText());
        assertEquals("Buyer", contacts.get(0).path("position_name").asText());
    }

    /** The required name: saving without it names the field and sends nothing. */
    @Test
    public void addWithoutANameIsRefused() throws Exception {
        ContactAddActivity add = Robolectric.buildActivity(ContactAddActivity.class).setup().get();
        DetailBodyEditView form = add.findViewById(R.id.contactView);
        TestSession.waitUntil("the contact template", () -> form.getEditText("name") != null);
        form.getEditText("position_name").setText("Buyer");
        add.findViewById(R.id.rightButton).performClick();
        // The refusal is a MaterialDialog rather than a field error, so the test waits for the
        // latest dialog to become one.
        TestSession.waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        // The dialog's text must match exactly, including the field's label and the message
        // appended after it.
        assertEquals("Contact name不能为空", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // An empty list shows that the refused save made no call that created a contact.
        assertEquals(0, session.call("pp.clientContact.client_contact", "{}").path("list").size());
    }

    /** The phone's address book: one person with a name and a number, as the contacts provider gives them. */
    public static class PhoneBook extends android.content.ContentProvider {
        /**
         * Only query is used; the other overrides return empty answers, so nothing can be written
         * to this address book.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String w, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String w, String[] a) { return 0; }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
            // The cursor takes whatever projection the app asks for, but each row has four values,
            // so the query must list exactly four columns in this order or addRow throws
            // IllegalArgumentException.
            android.database.MatrixCursor c = new android.database.MatrixCursor(columns);
            // The where, args and sort order are ignored: every query returns these same two rows,
            // which share contact id 7 and differ by MIME item type, one the name and one the
            // phone number of the same person.
            c.addRow(new Object[]{7L, "Zhang Wei", android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Z"});
            c.addRow(new Object[]{7L, "13900001111", android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "Z"});
            return c;
        }
    }

    /** The contact tile, "直接添加", the name's address-book button; the person picked fills the form and is saved. */
    @Test
    public void contactImportedFromThePhonesAddressBook() throws Exception {
        // Registering under ContactsContract.AUTHORITY routes the app's contacts queries to
        // PhoneBook instead of the shadow resolver's empty answer.
        Robolectric.setupContentProvider(PhoneBook.class, android.provider.ContactsContract.AUTHORITY);
        // Without READ_CONTACTS granted, the app's permission check would stop before it queried
        // the address book.
        org.robolectric.Shadows.shadowOf(session.app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        com.dalrerel.cloudcoach.contact.activity.ContactListActivity list = session.open(
                com.dalrerel.cloudcoach.contact.activity.ContactListActivity.class, session.clickTile("contact"));
        // The list's right button opens a popup of ways to add; the tap on "直接添加" starts the add
        // screen, read back through nextStarted.
        list.findViewById(R.id.rightButton).performClick();
        TestSession.tap(TestSession.popup(), "直接添加");
        ContactAddActivity add = session.open(ContactAddActivity.class, TestSession.nextStarted(session.app));
        DetailBodyEditView form = add.findViewById(R.id.contactView);
        // Here the test waits for the name row's right-hand view, the address-book button, rather
        // than its edit text, since that is what it clicks.
        TestSession.waitUntil("the contact template", () -> form.getRightView("name") != null);
        form.getRightView("name").performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        ContactsBookActivity book = session.open(ContactsBookActivity.class, TestSession.nextStarted(session.app));
        androidx.recyclerview.widget.RecyclerView people = book.findViewById(R.id.contactsBookList);
        // The two provider rows share id 7, so the book lists them as one person, hence a count of
        // exactly 1.
        TestSession.waitUntil("the address book", () -> people.getAdapter().getItemCount() == 1);
        TestSession.tap(TestSession.row(people, 0), "Zhang Wei");
        // Picking the row returns to the add screen, which fills the name only after the pick is
        // handled, so the test polls for it.
        TestSession.waitUntil("the form filled", () -> "Zhang Wei".equals(form.getEditText("name").getText().toString()));
        add.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the add screen to close", add::isFinishing);
        JsonNode saved = session.call("pp.clientContact.client_contact", "{}").path("list").get(0);
        assertEquals("Zhang Wei", saved.path("name").asText());
        // The phone number comes from the provider's Phone row, showing that both rows of the
        // person were merged into the saved contact.
        assertEquals("13900001111", saved.path("phone").asText());
    }
    /** ContactAddFromFollowUpActivity: the follow-up tile, "关联", "项目", the project picked, the contacts' add cell, the picker's "+":
     *  the contact saved there is linked to the project and listed in the picker. */
    @Test
    public void contactAddedFromAFollowUpsContactPicker() throws Exception {
        // The project is created first so the project picker has exactly one row to wait for.
        session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\"}");
        com.dalrerel.cloudcoach.followup.activity.CommAddFollowupActivity follow = session.open(
                com.dalrerel.cloudcoach.followup.activity.CommAddFollowupActivity.class, session.clickTile("jlsf"));
        follow.findViewById(R.id.relationView).performClick();
        TestSession.clickText(TestSession.dialog(), "项目");
        // The lambda runs on the project picker that the follow-up form opened; clicking row 0
        // picks the Renewal project.
        session.pick(follow, com.dalrerel.cloudcoach.project.activity.SelectProjectActivity.class, picker -> {
            androidx.recyclerview.widget.RecyclerView rows = picker.findViewById(R.id.listView);
            // waitUntil declares InterruptedException, which this lambda cannot throw, so it is
            // rethrown as an AssertionError to fail the test.
            try {
                TestSession.waitUntil("the projects", () -> rows.getAdapter().getItemCount() == 1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            TestSession.clickRow(rows, 0);
        });
        // The contact list view is laid out first so that its child add button exists to be found
        // and clicked.
        TestSession.layOut(follow.findViewById(R.id.contactListView)).findViewById(R.id.addButton).performClick();
        com.dalrerel.cloudcoach.project.activity.ProjectFollowSelectContactsActivity pick = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectFollowSelectContactsActivity.class, TestSession.nextStarted(session.app));
        // The picker's "+" is shown only after the picker has loaded, so clicking it earlier would
        // do nothing.
        TestSession.waitUntil("the picker's add button", () -> pick.findViewById(R.id.rightButton).isShown());
        pick.findViewById(R.id.rightButton).performClick();
        com.dalrerel.cloudcoach.project.activity.ContactAddFromFollowUpActivity add = session.open(
                com.dalrerel.cloudcoach.project.activity.ContactAddFromFollowUpActivity.class, TestSession.nextStarted(session.app));
        DetailBodyEditView form = add.findViewById(R.id.contactView);
        TestSession.waitUntil("the contact template", () -> form.getEditText("name") != null);
        form.getEditText("name").setText("Li Lei");
        add.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the add screen to close", add::isFinishing);
        androidx.recyclerview.widget.RecyclerView rows = pick.findViewById(R.id.listView);
        // Both conditions are needed: the picker must have reloaded to exactly one row, and that
        // row must show the new contact.
        TestSession.waitUntil("the contact in the picker", () -> rows.getAdapter().getItemCount() == 1 && TestSession.shows(TestSession.row(rows, 0), "Li Lei"));
        JsonNode saved = session.call("pp.clientContact.client_contact", "{}").path("list").get(0);
        // "1" is the id of the Renewal project, the only project this test creates, so the contact
        // was linked to the project picked on the follow-up form.
        assertEquals("1", saved.path("project_id").asText());
    }
}
