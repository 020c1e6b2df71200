/*
 * Opens the client add screen through the client list's menu and checks the outcome both on screen
 * and in the server records. openAddScreen, used by all three tests, keeps the list activity in a
 * field so the first test can reload it after the add closes. The tests cover a client saved with
 * its first contact, a save refused for an empty required field, and a contact whose name matches
 * a stored one, routed through the merge screen and saved anyway.
 */
package com.dalrerel.cloudcoach.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.client.activity.ClientAddActivity;
import com.dalrerel.cloudcoach.client.activity.ClientListActivity;
import com.dalrerel.cloudcoach.contact.activity.ContactMergeActivity;
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Creating a client through its add screen, and the rule that a required field must be filled first. */
@RunWith(RobolectricTestRunner.class)
public class ClientAddTest {

    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        session.stop();
    }

    /**
     * Set by openAddScreen and read afterwards; it holds a value only once that helper has run in
     * the current test.
     */
    private ClientListActivity list;

    /** Client tile -> the menu's "新建客户". */
    private ClientAddActivity openAddScreen() throws InterruptedException {
        list = session.open(ClientListActivity.class, session.tile("client"));
        list.findViewById(R.id.menu).performClick();
        // The list menu is a popup; its entry is tapped by its label.
        TestSession.tap(TestSession.popup(), "新建客户");
        // The tap starts the add activity, which nextStarted returns for open to drive.
        ClientAddActivity add = session.open(ClientAddActivity.class, TestSession.nextStarted(session.app));
        DetailBodyEditView form = add.findViewById(R.id.clientView);
        // The form's fields come from a template loaded from the server; getEditText returns null
        // until then.
        TestSession.waitUntil("the client template", () -> form.getEditText("client_name") != null);
        return add;
    }

    /** The saved client and its first contact reach the server, the contact tied to the client, and the screen closes. */
    @Test
    public void addedClientWithItsFirstContactReachesTheServer() throws Exception {
        ClientAddActivity add = openAddScreen();
        DetailBodyEditView form = add.findViewById(R.id.clientView);
        form.getEditText("client_name").setText("Acme Trading");
        form.getEditText("address").setText("1 Harbour Road");
        ((CheckBox) add.findViewById(R.id.checkboxSaveContact)).setChecked(true);
        // The box ticked just above adds this contact form to the save.
        DetailBodyEditView contact = add.findViewById(R.id.contactView);
        contact.getEditText("name").setText("Li Lei");
        // rightButton saves; the screen closes once the save goes through.
        add.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the add screen to close", add::isFinishing);
        list.findViewById(R.id.searchButton).performClick(); // the list reloads on a search, not on the add's return
        RecyclerView rows = list.findViewById(R.id.listView);
        TestSession.waitUntil("the new client in the list", () -> rows.getAdapter().getItemCount() == 1);
        // Exactly the new client, read from the row's name view.
        assertEquals(List.of("Acme Trading"), TestSession.texts(rows, R.id.client_name_view));

        // On the server: exactly one client, with the typed name and address.
        JsonNode clients = session.call("pp.clientContact.client_list_all", "{}");
        assertEquals(1, clients.size());
        assertEquals("Acme Trading", clients.get(0).path("client_name").asText());
        assertEquals("1 Harbour Road", clients.get(0).path("address").asText());
        JsonNode contacts = session.call("pp.clientContact.client_contact", "{}").path("list");
        assertEquals(1, contacts.size());
        assertEquals("Li Lei", contacts.get(0).path("name").asText());
        // The contact's client_id equals the new client's id, tying the two records together.
        assertEquals(clients.get(0).path("id").asText(), contacts.get(0).path("client_id").asText());
    }

    /** Saving without the required client name names the field and sends nothing. */
    @Test
    public void saveWithoutTheClientNameIsRefused() throws Exception {
        ClientAddActivity add = openAddScreen();
        ((CheckBox) add.findViewById(R.id.checkboxSaveContact)).setChecked(false);
        // With the contact box unticked just above, the contact form plays no part in the refusal.
        add.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        MaterialDialog refusal = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing());
        // The message names the empty field by its template label.
        assertTrue(refusal.getContentView().getText().toString().contains("Client name不能为空"));
        assertFalse(add.isFinishing());
        // The server still holds no clients.
        assertEquals(0, session.call("pp.clientContact.client_list_all", "{}").size());
    }

    /** A contact named like a stored one opens the duplicate screen, which lists it; "继续保存" files the new one anyway. */
    @Test
    public void duplicateContactIsListedAndSavedAsNew() throws Exception {
        // Seeds a stored client and a contact under it with the name the new contact repeats.
        String acme = session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\"}").path("id").asText();
        session.call("pp.contact.contact_private_add_judge", "{\"name\":\"Li Lei\",\"client_id\":\"" + acme + "\",\"client_name\":\"Acme Trading\"}");
        ClientAddActivity add = openAddScreen();
        ((DetailBodyEditView) add.findViewById(R.id.clientView)).getEditText("client_name").setText("Beta Corp");
        ((CheckBox) add.findViewById(R.id.checkboxSaveContact)).setChecked(true);
        ((DetailBodyEditView) add.findViewById(R.id.contactView)).getEditText("name").setText("Li Lei");
        add.findViewById(R.id.rightButton).performClick();
        // The save opens the merge screen; the block checks that it lists the stored contact's
        // client, then presses its right button to save the new one anyway.
        session.pick(add, ContactMergeActivity.class, merge -> {
            RecyclerView rows = merge.findViewById(R.id.listView);
            // Laid out first, since texts reads the attached row views.
            TestSession.layOut(rows);
            assertEquals(List.of("Acme Trading"), TestSession.texts(rows, R.id.clientNameTextView));
            merge.findViewById(R.id.rightButton).performClick();
        });
        TestSession.waitUntil("the add screen to close", add::isFinishing);

        // Counted over the raw contact records: two with the repeated name means the new contact
        // was filed, not merged.
        assertEquals(2, session.records("contact").stream().filter(c -> c.path("name").asText().equals("Li Lei")).count());
    }
}
