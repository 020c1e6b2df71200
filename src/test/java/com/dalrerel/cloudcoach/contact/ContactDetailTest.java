/*
 * Tests the contact detail screen and the screens it opens, each test starting from contacts
 * created on the session's server and checking results through further server calls. openDetail
 * creates one contact, goes from the workbench tile through the list's only row to the detail and
 * waits for its values, so most tests start there. The static helpers row and withText lay out a
 * RecyclerView and search a view tree by exact text, while field and listSize turn server calls
 * into plain values for waitUntil predicates. Screens opened for a result get their answer through
 * Robolectric's receiveResult, since the test delivers it by hand.
 */
package com.dalrerel.cloudcoach.contact;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.contact.activity.ContactDetailActivity;
import com.dalrerel.cloudcoach.contact.activity.ContactFollowupRecordActivity;
import com.dalrerel.cloudcoach.contact.activity.ContactEditActivity;
import com.dalrerel.cloudcoach.contact.activity.ContactListActivity;
import com.dalrerel.cloudcoach.contact.activity.ContactProjectActivity;
import com.dalrerel.cloudcoach.contact.activity.ContactSelectAddProjectActivity;
import com.dalrerel.cloudcoach.contact.activity.ContactSelectDeleteProjectActivity;
import com.dalrerel.cloudcoach.visit.activity.ContactVisitListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A contact's detail screen, reached from the workbench's contact tile and the list's row, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {

    /**
     * Created before each test by logIn and ended after it by stop, so each test sees a server
     * with only what it created.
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

    /**
     * Returns the item view at a position after forcing a layout of 1080 by 4000 pixels;
     * RecyclerView creates view holders only during layout, so without it
     * findViewHolderForAdapterPosition gives null. A position whose row does not fit within the
     * 4000-pixel height also has no holder and leads to a NullPointerException.
     */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Depth-first, parent before children, finds the first TextView whose whole text equals the
     * given text; a partial match does not count. Returns null when nothing matches, including
     * when root is neither a match nor a ViewGroup, since then the loop does not run.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Runs a server call and returns one top-level key as text, turning any failure into an
     * AssertionError so that waitUntil predicates can use it without handling exceptions. A
     * missing key reads as an empty string, which simply does not match the awaited value.
     */
    private String field(String method, String params, String key) {
        try {
            return session.call(method, params).path(key).asText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The contact tile, the list's row, the detail showing the contact's values. */
    private ContactDetailActivity openDetail() throws Exception {
        return openDetail("");
    }

    /**
     * moreFields is spliced into the JSON right after position_name, so it must be empty or begin
     * with a comma; for example ",\"tel\":\"010-5555\"" gives {"name":"Han
     * Meimei","position_name":"Buyer","tel":"010-5555"}.
     */
    private ContactDetailActivity openDetail(String moreFields) throws Exception {
        session.call("pp.contact.contact_private_add_judge", "{\"name\":\"Han Meimei\",\"position_name\":\"Buyer\"" + moreFields + "}");
        Intent toList = session.clickTile("contact");
        // This checks that the tile leads to the contact list before the test opens it, so a wrong
        // target fails here instead of at a later wait.
        assertEquals(ContactListActivity.class.getName(), toList.getComponent().getClassName());
        ContactListActivity list = session.open(ContactListActivity.class, toList);
        RecyclerView rows = list.findViewById(R.id.listView);
        // Exactly one row is expected because each test starts with an empty server and openDetail
        // adds one contact.
        TestSession.waitUntil("the contact list", () -> rows.getAdapter().getItemCount() == 1);
        row(rows, 0).performClick();
        ContactDetailActivity detail = session.open(ContactDetailActivity.class, TestSession.nextStarted(session.app));
        // The detail loads its values after opening; the position "Buyer" appearing shows that
        // they have arrived.
        TestSession.waitUntil("the contact's values", () -> withText(detail.getWindow().getDecorView(), "Buyer") != null);
        return detail;
    }

    @Test
    public void detailShowsTheContactsValues() throws Exception {
        ContactDetailActivity detail = openDetail();
        assertEquals("Han Meimei", ((TextView) withText(detail.getWindow().getDecorView(), "Han Meimei")).getText().toString());
    }

    /** The more dialog's delete removes the contact from the server. */
    @Test
    public void deletedFromTheMoreDialog() throws Exception {
        ContactDetailActivity detail = openDetail();
        detail.findViewById(R.id.viewMoreButton).performClick();
        // The more dialog is the latest dialog shown; its buttons are found in it, not in the
        // activity.
        Dialog more = ShadowDialog.getLatestDialog();
        more.findViewById(R.id.btnDelete).performClick();
        // The deletion is asynchronous, so the server's list is polled until it is empty.
        TestSession.waitUntil("the deletion", () -> listSize() == 0);
    }

    /** The more dialog's "save to phone" of a contact with four numbers hands the first three to the address book. */
    @Test
    public void savedToPhoneWithItsFirstThreeNumbers() throws Exception {
        // Four numbers are sent, and only the first and third are checked below; their keys are
        // the standard contact insert extras "phone" and "tertiary_phone".
        ContactDetailActivity detail = openDetail(",\"phone_arr\":[\"13900000001\",\"13900000002\",\"13900000003\",\"13900000004\"]");
        detail.findViewById(R.id.viewMoreButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSaveToPhone).performClick();
        // The insert intent is only recorded by Robolectric, so no address book is changed.
        Intent insert = TestSession.nextStarted(session.app);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("13900000001", insert.getStringExtra("phone"));
        assertEquals("13900000003", insert.getStringExtra("tertiary_phone"));
    }

    /** Visibility: the more dialog's permission button, "public" picked and sent; the contact's visibility on the server. */
    @Test
    public void visibilitySetFromTheMoreDialog() throws Exception {
        ContactDetailActivity detail = openDetail();
        detail.findViewById(R.id.viewMoreButton).performClick();
        // This button's click shows a second dialog, which then becomes the latest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.persmissionBtn).performClick();
        Dialog rights = ShadowDialog.getLatestDialog();
        rights.findViewById(R.id.gkImgOption).performClick();
        rights.findViewById(R.id.sendBackButton).performClick();
        // The contact created by openDetail is the first on the server, so its id is "1"; an
        // auth_type of "1" is the public visibility.
        TestSession.waitUntil("the visibility saved", () -> "1".equals(field("pp.contact.contact_particulars", "{\"contact_id\":\"1\"}", "auth_type")));
    }

    /** Follow-up: a tap on the telephone dials it; back on the detail, "确定" to the follow-up prompt opens the follow-up
     *  form on this contact, whose record is saved on it. */
    @Test
    public void followUpAddedAfterCallingTheContact() throws Exception {
        ContactDetailActivity detail = openDetail(",\"tel\":\"010-5555\"");
        TestSession.clickText(detail.getWindow().getDecorView(), "010-5555");
        // ACTION_DIAL only opens the dialer with the number and places no call, and here it is
        // merely recorded.
        assertEquals(Intent.ACTION_DIAL, TestSession.nextStarted(session.app).getAction());
        // Returning to the detail is what brings up the follow-up prompt that the next line
        // confirms.
        session.backTo(detail);
        TestSession.clickInDialog("确定");
        com.dalrerel.cloudcoach.followup.activity.CommAddFollowupActivity add = session.open(
                com.dalrerel.cloudcoach.followup.activity.CommAddFollowupActivity.class, TestSession.nextStarted(session.app));
        // The follow-up form opens already linked to the contact, whose name shows in the
        // correlation field.
        assertEquals("Han Meimei", ((TextView) add.findViewById(R.id.correlation)).getText().toString());
        ((TextView) add.findViewById(R.id.followContent)).setText("Called about the tender");
        add.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the follow-up saved", add::isFinishing);
        // The first follow-up record's first contact must be contact "1", the one dialed.
        assertEquals("1", session.records("followup").get(0).path("contacts").path(0).path("id").asText());
    }

    /** A long press on the telephone, for which the detail sets no long-press action, leaves the detail open. */
    @Test
    public void longPressOnTheTelephoneLeavesTheDetailOpen() throws Exception {
        ContactDetailActivity detail = openDetail(",\"tel\":\"010-5555\"");
        withText(detail.getWindow().getDecorView(), "010-5555").performLongClick();
        // The only check is that the activity is not finishing; no started intent is inspected.
        assertEquals(false, detail.isFinishing());
    }

    /** A contact of several clients: the home search's contact tab finds one person under two clients, whose screen
     *  lists both; the second client's row opens the contact's detail there. */
    @Test
    public void contactOfTwoClientsFoundByTheSearch() throws Exception {
        // The two clients get ids 1 and 2 in that order, which the contacts below use to attach
        // one name to both.
        session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\"}");
        session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Bolt Works\"}");
        session.call("pp.contact.contact_private_add_judge", "{\"name\":\"Han Meimei\",\"client_id\":\"1\",\"position_name\":\"Buyer\"}");
        // The same name under the second client has a different position, "Engineer", so the
        // detail later shows which client it was opened for.
        session.call("pp.contact.contact_international_waters_add_not_judge", "{\"name\":\"Han Meimei\",\"client_id\":\"2\",\"position_name\":\"Engineer\"}");
        // The consult tile opens the coach list, whose menu button starts the search screen.
        session.tile("consult", com.dalrerel.cloudcoach.coach.activity.CoachListActivity.class).findViewById(R.id.menu).performClick();
        // session.open returns a CoachSearchActivity, held as a SearchActivity, whose fragment
        // manager and views the rest of the test uses.
        com.dalrerel.cloudcoach.home.activity.SearchActivity search = session.open(
                com.dalrerel.cloudcoach.coach.activity.CoachSearchActivity.class, TestSession.nextStarted(session.app));
        TestSession.tap(search.getWindow().getDecorView(), "联系人");
        // The contact tab swaps in SearchContactFragment asynchronously; the search field and
        // button are used only after it is in place.
        TestSession.waitUntil("the contact tab", () -> search.getSupportFragmentManager().findFragmentById(R.id.seach_load)
                instanceof com.dalrerel.cloudcoach.home.fragment.SearchContactFragment);
        ((TextView) search.findViewById(R.id.editSearch)).setText("Han");
        search.findViewById(R.id.searchButton).performClick();
        RecyclerView hits = search.findViewById(R.id.recyclerList);
        // The hit list is laid out before it is searched, since its rows do not exist until
        // layout.
        TestSession.waitUntil("the hit", () -> TestSession.withText(TestSession.layOut(hits), "Han Meimei") != null);
        TestSession.clickRow(hits, 0);
        com.dalrerel.cloudcoach.contact.activity.ContactDetailManyClientsActivity clients = session.open(
                com.dalrerel.cloudcoach.contact.activity.ContactDetailManyClientsActivity.class, TestSession.nextStarted(session.app));
        RecyclerView rows = clients.findViewById(R.id.clientListView);
        // The second client is listed first, so row 0 below is Bolt Works.
        assertEquals(java.util.List.of("Bolt Works", "Acme Trading"), TestSession.texts(rows, R.id.clientName));
        TestSession.clickRow(rows, 0);
        ContactDetailActivity detail = session.open(ContactDetailActivity.class, TestSession.nextStarted(session.app));
        // "Engineer" is the position held at Bolt Works only, so finding it proves the detail
        // opened for that client.
        TestSession.waitUntil("the contact at Bolt Works", () -> withText(detail.getWindow().getDecorView(), "Engineer") != null);
    }

    /**
     * Counts every contact on the server, wrapping failures in AssertionError so that waitUntil
     * predicates can call it.
     */
    private int listSize() {
        try {
            return session.call("pp.clientContact.client_contact", "{}").path("list").size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The edit screen (detail's menu) saves the visibility chosen, "public" (1). */
    @Test
    public void visibilityChosenOnTheEditScreenReachesTheServer() throws Exception {
        ContactDetailActivity detail = openDetail();
        detail.findViewById(R.id.menu).performClick();
        Intent toEdit = TestSession.nextStarted(session.app);
        assertEquals(ContactEditActivity.class.getName(), toEdit.getComponent().getClassName());
        ContactEditActivity edit = session.open(ContactEditActivity.class, toEdit);
        // The edit form fills in asynchronously; the position appearing shows the contact has
        // loaded before the option is changed.
        TestSession.waitUntil("the contact in the form", () -> withText(edit.getWindow().getDecorView(), "Buyer") != null);
        edit.findViewById(R.id.addGkImgOption).performClick();
        edit.findViewById(R.id.rightButton).performClick();
        // The same visibility check as the more dialog's: contact "1" must have an auth_type of
        // "1".
        TestSession.waitUntil("the saved visibility", () -> field("pp.contact.contact_particulars", "{\"contact_id\":\"1\"}", "auth_type").equals("1"));
    }

    /** The contact's projects, "+", a project picked and confirmed: the contact is linked to it and it is listed; the edit
     *  button, the project ticked and "移除": the link is gone. */
    @Test
    public void projectLinkedFromTheContact() throws Exception {
        // One project exists before the picker opens, so the picker has exactly one row to wait
        // for.
        session.call("pp.project.add_projects_custom", "{\"name\":\"Harbor crane upgrade\"}");
        ContactDetailActivity detail = openDetail();
        detail.findViewById(R.id.viewProjectButton).performClick();
        Intent toProjects = TestSession.nextStarted(session.app);
        assertEquals(ContactProjectActivity.class.getName(), toProjects.getComponent().getClassName());
        ContactProjectActivity projects = session.open(ContactProjectActivity.class, toProjects);
        projects.findViewById(R.id.menu).performClick();
        Intent toPick = TestSession.nextStarted(session.app);
        ContactSelectAddProjectActivity pick = session.open(ContactSelectAddProjectActivity.class, toPick);
        RecyclerView rows = pick.findViewById(R.id.listView);
        TestSession.waitUntil("the projects to pick", () -> rows.getAdapter().getItemCount() == 1);
        // A click on the row selects the project, and the right button then confirms the
        // selection.
        row(rows, 0).performClick();
        pick.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the link", pick::isFinishing);  // its result is set as the server's answer arrives
        // The answer's top-level size counts the contact's linked projects, here 1.
        assertEquals(1, session.call("pp.contact.contact_particulars_pro", "{\"contact_id\":\"1\"}").size());
        // Robolectric does not pass results back between activities by itself, so the picker's
        // result code and intent are fed into the projects screen as the answer to toPick.
        org.robolectric.Shadows.shadowOf(projects).receiveResult(toPick, org.robolectric.Shadows.shadowOf(pick).getResultCode(), org.robolectric.Shadows.shadowOf(pick).getResultIntent());
        // The decor view is laid out so that the reloaded list's rows exist to be searched.
        TestSession.waitUntil("the linked project listed", () -> withText(TestSession.layOut(projects.getWindow().getDecorView()), "Harbor crane upgrade") != null);
        projects.findViewById(R.id.rightButton).performClick();
        ContactSelectDeleteProjectActivity unlink = session.open(ContactSelectDeleteProjectActivity.class, TestSession.nextStarted(session.app));
        // The only linked project is ticked, and the right button, "移除", removes its link.
        TestSession.clickRow(unlink.findViewById(R.id.listView), 0);
        unlink.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the unlink", unlink::isFinishing);
        // After the removal no project stays linked, so the answer is empty.
        assertEquals(0, session.call("pp.contact.contact_particulars_pro", "{\"contact_id\":\"1\"}").size());
    }

    /** The detail's follow-up button lists the follow-ups written on this contact. */
    @Test
    public void followUpsOfTheContactListed() throws Exception {
        ContactDetailActivity detail = openDetail();
        // The second follow-up belongs to contact id "2", so the count of 1 below shows the list
        // keeps only this contact's follow-ups.
        session.call("pp.followup.fo_add", "{\"contact_id\":\"1\",\"note\":\"Met at the fair\"}");
        session.call("pp.followup.fo_add", "{\"contact_id\":\"2\",\"note\":\"Someone else\"}");
        detail.findViewById(R.id.viewFollowButton).performClick();
        Intent toRecords = TestSession.nextStarted(session.app);
        assertEquals(ContactFollowupRecordActivity.class.getName(), toRecords.getComponent().getClassName());
        ContactFollowupRecordActivity records = session.open(ContactFollowupRecordActivity.class, toRecords);
        // The record screen's list is found by type as the first RecyclerView in its window.
        RecyclerView rows = (RecyclerView) TestSession.first(records.getWindow().getDecorView(), RecyclerView.class);
        TestSession.waitUntil("the contact's follow-up", () -> rows.getAdapter().getItemCount() == 1);
    }

    /** The detail's visit button lists the visits with this contact, counted under their state, each row with its amount and expert. */
    @Test
    public void visitsOfTheContactListed() throws Exception {
        ContactDetailActivity detail = openDetail();
        // A second user, Wang, logs in through callAs, and the id read back is used as the visit's
        // supporting expert.
        String wang = session.callAs("13900000000", "Wang", "pp.user.loginer_message", "{}").path("id").asText();
        // Contact ids travel as a JSON array inside a string; visit_date is a Unix time in
        // seconds, and this visit is the only one on contact "1".
        session.call("pp.visit.addVisitBase", "{\"vist_contacts\":\"[\\\"1\\\"]\",\"visit_date\":\"1760000000\",\"is_add_user\":\"1\",\"resource_user_id\":\"" + wang + "\"}");
        session.call("pp.visit.addVisitBase", "{\"vist_contacts\":\"[\\\"2\\\"]\",\"visit_date\":\"1760000000\"}");
        detail.findViewById(R.id.viewVisitButton).performClick();
        Intent toVisits = TestSession.nextStarted(session.app);
        assertEquals(ContactVisitListActivity.class.getName(), toVisits.getComponent().getClassName());
        ContactVisitListActivity visits = session.open(ContactVisitListActivity.class, toVisits);
        // The state label and its count are separated by a non-breaking space, so a plain space
        // would not match.
        TestSession.waitUntil("the open visits' count", () -> TestSession.shows(visits.getWindow().getDecorView(), "准备中\u00a01"));
        RecyclerView rows = visits.findViewById(R.id.listView);
        TestSession.waitUntil("the contact's visit", () -> rows.getAdapter().getItemCount() == 1);
        // No amount is sent when the visit is added, so the row shows zero; the expert line shows
        // Wang's name.
        assertEquals("金额：0万", ((TextView) row(rows, 0).findViewById(R.id.visitMoney)).getText().toString());
        assertEquals("支持专家：Wang", ((TextView) row(rows, 0).findViewById(R.id.specialistRes)).getText().toString());
    }

    /** The any-contact picker: the workbench's follow-up tile, "关联", "联系人", the contact's row: the follow-up written is on that contact. */
    @Test
    public void contactPickedForAFollowUp() throws Exception {
        session.call("pp.contact.contact_private_add_judge", "{\"name\":\"Han Meimei\"}");
        com.dalrerel.cloudcoach.followup.activity.CommAddFollowupActivity add = session.open(
                com.dalrerel.cloudcoach.followup.activity.CommAddFollowupActivity.class, session.clickTile("jlsf"));
        add.findViewById(R.id.relationView).performClick();
        TestSession.tap(TestSession.dialog(), "联系人");
        // The picker is started for a result, so its intent, which receiveResult needs below,
        // comes from getNextStartedActivityForResult.
        Intent toPick = org.robolectric.Shadows.shadowOf(add).getNextStartedActivityForResult().intent;
        com.dalrerel.cloudcoach.contact.activity.SelectContactActivity pick = session.open(com.dalrerel.cloudcoach.contact.activity.SelectContactActivity.class, toPick);
        RecyclerView rows = pick.findViewById(R.id.listView);
        TestSession.waitUntil("the contacts", () -> rows.getAdapter().getItemCount() == 1);
        TestSession.clickRow(rows, 0);
        // The pick is passed back by hand, as for the project picker, and the form then shows the
        // chosen contact.
        org.robolectric.Shadows.shadowOf(add).receiveResult(toPick, org.robolectric.Shadows.shadowOf(pick).getResultCode(), org.robolectric.Shadows.shadowOf(pick).getResultIntent());
        assertEquals("Han Meimei", ((TextView) add.findViewById(R.id.correlation)).getText().toString());
        ((TextView) add.findViewById(R.id.followContent)).setText("Called about the tender");
        add.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the follow-up saved", add::isFinishing);
        com.fasterxml.jackson.databind.JsonNode saved = session.records("followup").get(0);
        // The whole saved record is the failure message, so a mismatch shows what was stored.
        assertEquals(saved.toString(), "Han Meimei", saved.path("contacts").path(0).path("name").asText());
    }
}
