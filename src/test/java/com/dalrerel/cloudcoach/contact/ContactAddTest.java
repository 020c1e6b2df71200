package com.dalrerel.cloudcoach.contact;

import static org.junit.Assert.assertEquals;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.contact.activity.ContactAddActivity;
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
        TestSession.waitUntil("the contact template", () -> form.getEditText("name") != null);
        form.getEditText("name").setText("Han Meimei");
        form.getEditText("position_name").setText("Buyer");
        add.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the add screen to close", add::isFinishing);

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
        TestSession.waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        assertEquals("Contact name不能为空", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertEquals(0, session.call("pp.clientContact.client_contact", "{}").path("list").size());
    }
}
