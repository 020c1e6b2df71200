/*
 * Covers a client's detail screen and the screens it opens: the action sheet's return, owner
 * change, edit and special fields, the audit tab, contacts, projects, business plans, follow-ups,
 * charts and visits. @Before logs in and seeds one client whose id every later query reuses.
 * openDetail reaches the detail through the single row of a client list and waits for the seeded
 * address to render. Most tests seed more records with session.call, drive the screens with clicks
 * and waits, and then read the server state back through client() or another call. Each child
 * screen is taken from nextStarted after the click that launched it.
 */
package com.dalrerel.cloudcoach.client;

import static com.dalrerel.cloudcoach.TestSession.dialog;
import static com.dalrerel.cloudcoach.TestSession.layOut;
import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.tap;
import static com.dalrerel.cloudcoach.TestSession.texts;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static com.dalrerel.cloudcoach.TestSession.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.client.activity.ClientAddPlanListActivity;
import com.dalrerel.cloudcoach.client.activity.ClientAuditListActivity;
import com.dalrerel.cloudcoach.client.activity.ClientBusinessPlanDetailListActivity;
import com.dalrerel.cloudcoach.client.activity.ClientBusinessPlanListActivity;
import com.dalrerel.cloudcoach.client.activity.ClientChartTreeActivity;
import com.dalrerel.cloudcoach.client.activity.ClientConactsListActivity;
import com.dalrerel.cloudcoach.client.activity.ClientDetailActivity;
import com.dalrerel.cloudcoach.client.activity.ClientDetailSelectDeleteContactActivity;
import com.dalrerel.cloudcoach.client.activity.ClientListActivity;
import com.dalrerel.cloudcoach.client.activity.ClientParticipantListActivity;
import com.dalrerel.cloudcoach.client.activity.ClientPlanUpdateListActivity;
import com.dalrerel.cloudcoach.client.activity.ClientEditActivity;
import com.dalrerel.cloudcoach.client.activity.ClientFollowUpRecordActivity;
import com.dalrerel.cloudcoach.client.activity.ClientFunnelBarActivity;
import com.dalrerel.cloudcoach.client.activity.ClientProjectActivity;
import com.dalrerel.cloudcoach.client.activity.ClientProjectAddActivity;
import com.dalrerel.cloudcoach.client.activity.SelectedContractListActivity;
import com.dalrerel.cloudcoach.client.fragment.ClientContactNewFragment;
import com.dalrerel.cloudcoach.client.fragment.ClientFollowupNewFragment;
import com.dalrerel.cloudcoach.followup.activity.CommAddFollowupActivity;
import com.dalrerel.cloudcoach.client.fragment.ClientEditFragment;
import com.dalrerel.cloudcoach.comm.activity.SingleSelectMemberActivity;
import com.dalrerel.cloudcoach.contact.activity.ContactAddFromClientDetailActivity;
import com.dalrerel.cloudcoach.contact.activity.ContactDetailActivity;
import com.dalrerel.cloudcoach.contact.activity.ContactEditActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectSaveCustomCloseActivity;
import com.dalrerel.cloudcoach.project.activity.SendRecordCommentActivity;
import com.dalrerel.cloudcoach.visit.activity.ClientVisitListActivity;
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A client's detail, opened from its row in the client list, and the actions of its "操作" sheet and tabs. */
@RunWith(RobolectricTestRunner.class)
public class ClientDetailTest {

    private TestSession session;
    /**
     * Id of the client seeded before each test; server queries and seeds for related records are
     * built from it.
     */
    private String id;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
        // The address doubles as the marker openDetail waits for, so it must stay in this seed.
        id = session.call("pp.client.client_private_add_customize",
                "{\"client_name\":\"Acme Trading\",\"address\":\"1 Harbour Road\"}").path("id").asText();
    }

    @After
    public void stop() {
        session.stop();
    }

    private ClientDetailActivity openDetail() throws Exception {
        // Default route: the client tile's list screen.
        return openDetail(session.open(ClientListActivity.class, session.tile("client")));
    }

    /** Opens the detail from the one row of a client list screen. */
    private ClientDetailActivity openDetail(android.app.Activity list) throws Exception {
        RecyclerView rows = list.findViewById(R.id.listView);
        // The given list must show exactly this one client; with any other count the wait does not
        // succeed.
        waitUntil("the client list", () -> rows.getAdapter().getItemCount() == 1);
        // Rows are laid out before getChildAt, which only sees attached views.
        layOut(rows);
        // Clicking the row's view starts the detail activity.
        rows.getChildAt(0).performClick();
        ClientDetailActivity detail = session.open(ClientDetailActivity.class, nextStarted(session.app));
        // The detail fills in after loading, and the seeded address appearing anywhere in the
        // window shows that it has.
        waitUntil("the client's values", () -> withText(root(detail), "1 Harbour Road") != null);
        return detail;
    }

    private static View root(ClientDetailActivity detail) {
        // The decor view covers the whole window, so withText finds values in any tab or header.
        return detail.getWindow().getDecorView();
    }

    @Test
    public void detailShowsTheClientsValues() throws Exception {
        ClientDetailActivity detail = openDetail();
        // The client name shows too, beside the address openDetail already waited for.
        assertNotNull(withText(root(detail), "Acme Trading"));
    }

    @Test
    public void returnToThePoolWithAReason() throws Exception {
        ClientDetailActivity detail = openDetail();
        // rightButton opens the action sheet whose entries are tapped by label.
        detail.findViewById(R.id.rightButton).performClick();
        tap(dialog(), "退回公海");
        // Tapping the return entry swaps the sheet for a reason dialog; its field must exist
        // before it is filled.
        waitUntil("the return dialog", () -> dialog().findViewById(R.id.returnReason) != null);
        ((EditText) dialog().findViewById(R.id.returnReason)).setText("No budget this year");
        dialog().findViewById(R.id.sendBackButton).performClick();
        // Returning the client closes the detail, which marks the request as done.
        waitUntil("the detail to close", detail::isFinishing);

        // On the server the client's pool now reads public.
        assertEquals("public", client().path("pool").asText());
    }

    @Test
    public void auditIsSubmittedRecalledRejectedAndApprovedFromItsTab() throws Exception {
        // A rejection call puts the client in the audit list, which the client_audit tile opens.
        session.call("pp.appClientAddAudit.client_reject", "{\"client_id\":\"" + id + "\"}");
        ClientDetailActivity detail = openDetail(session.open(ClientAuditListActivity.class, session.tile("client_audit")));
        TabLayout tabs = detail.findViewById(R.id.tabs);
        // The submit, recall and review buttons are on the tab at index 8, so this ties the test
        // to the tab order.
        tabs.getTabAt(8).view.performClick();
        // Both buttons are looked up once; their visibility toggles with each step, which the
        // waits below follow.
        View commit = detail.findViewById(R.id.commitButton), recall = detail.findViewById(R.id.recallButton);
        waitUntil("the submit button", commit::isShown);
        commit.performClick();
        waitUntil("the recall button", recall::isShown);
        // Status trace: submit gives 0, recall 4, the rejection below 3 and the approval 1, each
        // read from the server after the screen settles.
        assertEquals("0", status());
        recall.performClick();
        waitUntil("the submit button again", commit::isShown);
        assertEquals("4", status());

        // Submitted again so the review buttons show; the logged-in user both submits and reviews
        // here.
        commit.performClick();
        View refuse = detail.findViewById(R.id.refuseButton);
        waitUntil("the reject button", refuse::isShown);
        // Rejecting opens the reason dialog also used to return the client to the pool.
        refuse.performClick();
        ((EditText) dialog().findViewById(R.id.returnReason)).setText("Missing tax id");
        dialog().findViewById(R.id.sendBackButton).performClick();
        // The root is laid out on each poll so the new history row, with its reason, can be found.
        waitUntil("the rejection in the audit history", () -> withText(layOut(root(detail)), "驳回理由：Missing tax id") != null);
        assertEquals("3", status());

        // Submitted a third time, now to be approved.
        commit.performClick();
        View accept = detail.findViewById(R.id.acceptButton);
        waitUntil("the approve button", accept::isShown);
        accept.performClick();
        ((EditText) dialog().findViewById(R.id.returnReason)).setText("Fine");
        dialog().findViewById(R.id.sendBackButton).performClick();
        // The approve button hiding marks the approval as done before the status is read.
        waitUntil("the approval", () -> !accept.isShown());
        assertEquals("1", status());
    }

    @Test
    public void editedAddressReachesTheServer() throws Exception {
        ClientDetailActivity detail = openDetail();
        // Same action sheet; the edit entry opens the edit activity.
        detail.findViewById(R.id.rightButton).performClick();
        tap(dialog(), "编辑");
        ClientEditActivity edit = session.open(ClientEditActivity.class, nextStarted(session.app));
        // The form belongs to the fragment placed in R.id.container, found through the support
        // fragment manager.
        ClientEditFragment form = (ClientEditFragment) edit.getSupportFragmentManager().findFragmentById(R.id.container);
        // Waits for the field and for the stored address in it, so the edit starts from the loaded
        // record rather than an empty template.
        waitUntil("the client's values in the form", () -> form.getDetailBodyEditView().getEditText("address") != null
                && form.getDetailBodyEditView().getEditText("address").getText().toString().equals("1 Harbour Road"));
        form.getDetailBodyEditView().getEditText("address").setText("9 Pier Street");
        // rightButton saves the form and closes the edit screen.
        edit.findViewById(R.id.rightButton).performClick();
        waitUntil("the edit screen to close", edit::isFinishing);

        // The server record carries the new address.
        assertEquals("9 Pier Street", client().path("address").asText());
    }

    /** The client's projects, "+", the main contact's picker
     *  listing the client's contact, its "+" (ContactSelectedAddActivity):
     *  the contact added there is the client's and becomes the new project's main contact. */
    @Test
    public void projectIsAddedFromTheClientsProjects() throws Exception {
        // One stored contact, so the main-contact picker lists exactly one row before a new one is
        // added.
        session.call("pp.contact.contact_private_add_judge", "{\"name\":\"Han Meimei\",\"client_id\":\"" + id + "\"}");
        ClientDetailActivity detail = openDetail();
        detail.findViewById(R.id.viewProjectButton).performClick();
        ClientProjectActivity projects = session.open(ClientProjectActivity.class, nextStarted(session.app));
        // The add button shows once the project screen has loaded.
        waitUntil("the add button", () -> projects.findViewById(R.id.rightButton).isShown());
        projects.findViewById(R.id.rightButton).performClick();
        ClientProjectAddActivity add = session.open(ClientProjectAddActivity.class, nextStarted(session.app));
        DetailBodyEditView form = add.findViewById(R.id.detailBodyView);
        // The project form comes from a template, so its fields appear only after loading.
        waitUntil("the project template", () -> form.getEditText("name") != null);
        form.getEditText("name").setText("Harbour upgrade");
        // withText finds the field's label; climbing parents until the tag is a FieldDescEntity
        // reaches that field's row, whose textValue opens the picker. The label must sit inside
        // such a row, or the climb runs past the root.
        View field = withText(form, "Main contact");
        while (!(field.getTag() instanceof com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity)) field = (View) field.getParent();
        field.findViewById(R.id.textValue).performClick();
        com.dalrerel.cloudcoach.project.activity.ProjectSingleSelectClientContactActivity pick = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectSingleSelectClientContactActivity.class, nextStarted(session.app));
        RecyclerView listed = pick.findViewById(R.id.listView);
        waitUntil("the client's contact in the picker", () -> listed.getAdapter().getItemCount() == 1);
        // The picker's rightButton opens the add-contact screen from which the new contact is
        // returned.
        pick.findViewById(R.id.rightButton).performClick();
        com.dalrerel.cloudcoach.contact.activity.ContactSelectedAddActivity added = session.open(
                com.dalrerel.cloudcoach.contact.activity.ContactSelectedAddActivity.class, nextStarted(session.app));
        DetailBodyEditView contactForm = added.findViewById(R.id.contactView);
        waitUntil("the contact template", () -> contactForm.getEditText("name") != null);
        contactForm.getEditText("name").setText("Li Lei");
        added.findViewById(R.id.rightButton).performClick();
        // Both child screens closing and the new name showing in the project form mean the contact
        // came back as the pick.
        waitUntil("the contact in the project form", () -> added.isFinishing() && pick.isFinishing() && TestSession.shows(form, "Li Lei"));
        // saveButton stores the project and closes the add screen.
        add.findViewById(R.id.saveButton).performClick();
        waitUntil("the add screen to close", add::isFinishing);
        RecyclerView rows = projects.findViewById(R.id.projectListView);
        // The client's project list refreshes after the add closes, so it is awaited by name.
        waitUntil("the new project in the client's projects", () -> texts(rows, R.id.projectName).contains("Harbour upgrade"));

        // Read back through the generic module list, filtered by the client's id; get(0) assumes
        // the new project is the first entry.
        JsonNode project = session.call("pp.module.get_list", "{\"module\":\"new_sub_project\",\"client_id\":\"" + id + "\"}").path("data").path("list").get(0);
        assertEquals("Harbour upgrade", project.path("name").asText());
        // The first contact the server lists for the client must be the new one, and its id must
        // be the project's chief_contact.
        JsonNode contact = session.call("pp.contact.client_all_contact", "{\"client_id\":\"" + id + "\"}").path("list").get(0);
        assertEquals("Li Lei", contact.path("name").asText());
        assertEquals(contact.path("id").asText(), project.path("chief_contact").asText());
    }

    private JsonNode client() throws Exception {
        // A fresh server read on every call, so each check sees the current record.
        return session.call("pp.client.client_id_value", "{\"id\":\"" + id + "\"}");
    }

    /**
     * Wraps client() for waitUntil lambdas, turning a failed call into an AssertionError rather
     * than a checked exception.
     */
    private JsonNode clientOrNull() {
        try {
            return client();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void contactsTabListsTheClientsContactsAndAddsOne() throws Exception {
        session.call("pp.contact.contact_private_add_judge", "{\"name\":\"Han Meimei\",\"client_id\":\"" + id + "\"}");
        ClientDetailActivity detail = openDetail();
        ((TabLayout) detail.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        // The tab at index 1, clicked above, holds the contacts fragment; it is found by type,
        // since its view is where the list and the add button live.
        View tab = fragment(detail, ClientContactNewFragment.class).requireView();
        RecyclerView rows = tab.findViewById(R.id.listView);
        waitUntil("the client's contacts", () -> rows.getAdapter().getItemCount() == 1);
        // The seeded contact is the one row.
        assertEquals(List.of("Han Meimei"), texts(rows, R.id.contactName));

        tab.findViewById(R.id.newContactButton).performClick();
        ContactAddFromClientDetailActivity add = session.open(ContactAddFromClientDetailActivity.class, nextStarted(session.app));
        DetailBodyEditView form = add.findViewById(R.id.contactView);
        waitUntil("the contact template", () -> form.getEditText("name") != null);
        form.getEditText("name").setText("Li Lei");
        add.findViewById(R.id.rightButton).performClick();
        // The add screen closing marks the save as done.
        waitUntil("the add screen to close", add::isFinishing);

        JsonNode contacts = session.call("pp.contact.client_all_contact", "{\"client_id\":\"" + id + "\"}").path("list");
        // Two contacts: the seeded one and the one added here.
        assertEquals(2, contacts.size());
        assertTrue(contacts.toString().contains("\"name\":\"Li Lei\""));
    }

    private static <T> T fragment(FragmentActivity detail, Class<T> type) {
        // Returns the first attached fragment of the type; the loop covers every fragment the
        // manager holds.
        for (Object f : detail.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        // Fails the test when no fragment of the type is attached yet.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private String status() throws Exception {
        // The audit state that the audit test traces, read fresh from the server.
        return client().path("audit_status").asText();
    }

    /** "操作" -> "更换负责人": the member picked in the company list becomes the client's owner. */
    @Test
    public void ownerIsChangedThroughTheMemberPicker() throws Exception {
        // Calls as a second member under another number, then reads that member's userid to
        // compare with the owner later.
        String wang = session.callAs("13900000001", "Wang", "pp.user.loginer_message", "{}").path("userid").asText();
        ClientDetailActivity detail = openDetail();
        detail.findViewById(R.id.rightButton).performClick();
        tap(dialog(), "更换负责人");
        // pick gives the member picker to chooseMember, which selects by the shown name.
        session.pick(detail, SingleSelectMemberActivity.class, picker -> TestSession.chooseMember(picker, "Wang"));
        // The owner change is checked on the server first; the detail closes after it.
        waitUntil("Wang as the owner", () -> clientOrNull().path("userid").asText().equals(wang));
        // Changing the owner also closes the detail.
        waitUntil("the detail to close", detail::isFinishing);
        // Opened again from a fresh list so the new owner's name is read from a newly loaded
        // detail.
        ClientDetailActivity again = openDetail(session.open(ClientListActivity.class, session.tile("client")));
        waitUntil("Wang as the owner on the detail", () -> withText(root(again), "Wang") != null);
    }

    /** "操作" -> "维护联网实施信息": the client's special closing fields are filled and saved on the client. */
    @Test
    public void specialFieldsAreSavedOnTheClient() throws Exception {
        ClientDetailActivity detail = openDetail();
        detail.findViewById(R.id.rightButton).performClick();
        tap(dialog(), "维护联网实施信息");
        ProjectSaveCustomCloseActivity special = session.open(ProjectSaveCustomCloseActivity.class, nextStarted(session.app));
        RecyclerView fields = special.findViewById(R.id.listView);
        // The adapter holds four rows for the special fields, each under its caption per the
        // wait's message; row 1 takes the typed value.
        waitUntil("the special fields, each under its caption", () -> fields.getAdapter().getItemCount() == 4);
        ((EditText) TestSession.row(fields, 1).findViewById(R.id.textCaption)).setText("Net 60");
        // rightButton saves the values on the client.
        special.findViewById(R.id.rightButton).performClick();
        // The value is stored as the client's special_terms.
        waitUntil("the saved terms", () -> clientOrNull().path("special_terms").asText().equals("Net 60"));
    }

    /** "经营计划" -> "+": a template picked and named becomes the client's plan, listed and on the server; its row opens the plan's steps,
     *  where a step's progress is updated (and listed in its history) and the plan deleted. */
    @Test
    public void businessPlanIsAddedFromATemplateAndOpensWithItsSteps() throws Exception {
        ClientDetailActivity detail = openDetail();
        // Opens the client's plan list; its rightButton leads to the template picker.
        detail.findViewById(R.id.viewBusinessPlanButton).performClick();
        ClientBusinessPlanListActivity plans = session.open(ClientBusinessPlanListActivity.class, nextStarted(session.app));
        plans.findViewById(R.id.rightButton).performClick();
        ClientAddPlanListActivity add = session.open(ClientAddPlanListActivity.class, nextStarted(session.app));
        RecyclerView templates = add.findViewById(R.id.listView);
        // The session's data offers exactly one plan template.
        waitUntil("the plan templates", () -> templates.getAdapter().getItemCount() == 1);
        TestSession.clickRow(templates, 0);
        // Confirming the picked template asks for a plan name in an input dialog.
        add.findViewById(R.id.rightButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText("FY27 plan");
        tap(dialog(), "确定");
        // The add screen closes once the plan is created.
        waitUntil("the add screen to close", add::isFinishing);

        RecyclerView rows = plans.findViewById(R.id.listView);
        waitUntil("the new plan in the list", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(List.of("FY27 plan"), texts(rows, R.id.planName));
        // funnel_list answers with an array of the client's plans; its first entry is the new one.
        JsonNode plan = session.call("pp.clientfunnel.funnel_list", "{\"client_id\":\"" + id + "\"}").get(0);
        assertEquals("FY27 plan", plan.path("name").asText());

        TestSession.clickRow(rows, 0);
        ClientBusinessPlanDetailListActivity steps = session.open(ClientBusinessPlanDetailListActivity.class, nextStarted(session.app));
        // The steps screen titles itself with the plan's name.
        assertEquals("FY27 plan", ((TextView) steps.findViewById(R.id.titleBar)).getText().toString());
        RecyclerView stepRows = steps.findViewById(R.id.listView);
        // The template yields four steps, checked below in order by name.
        waitUntil("the plan's steps", () -> stepRows.getAdapter().getItemCount() == 4);
        String[] names = {"Qualify", "Proposal", "Negotiation", "Closing"};
        // Each row's step text is the fixed prefix followed by the step's name, in template order.
        for (int i = 0; i < 4; i++) assertEquals("步骤：" + names[i], ((TextView) TestSession.row(stepRows, i).findViewById(R.id.stepTextView)).getText().toString());
        assertEquals("任务：Confirm the need and the budget", texts(stepRows, R.id.taskTextView).get(0));
        // A new step starts at 0%.
        assertEquals("0%", texts(stepRows, R.id.progressTextView).get(0));
        // Request body reused for both plan_list reads.
        String planList = "{\"funnel_id\":\"" + plan.path("id").asText() + "\"}";
        // The server holds four steps for the plan too.
        assertEquals(4, session.call("pp.clientfunnel.plan_list", planList).path("list").size());

        TestSession.row(stepRows, 0).findViewById(R.id.updataText).performClick();  // "更新进度": the step's progress, with a note
        View sheet = dialog();
        ((android.widget.SeekBar) sheet.findViewById(R.id.seekBar)).setProgress(60);
        ((EditText) sheet.findViewById(R.id.inputText)).setText("Budget confirmed");
        // Saving sends the slider's 60 with the note; the first row then shows 60%.
        sheet.findViewById(R.id.saveText).performClick();
        waitUntil("the step at 60%", () -> texts(stepRows, R.id.progressTextView).get(0).equals("60%"));
        // The server keeps the progress as process 60.
        assertEquals("60", session.call("pp.clientfunnel.plan_list", planList).path("list").get(0).path("process").asText());
        TestSession.row(stepRows, 0).findViewById(R.id.recordText).performClick();  // "更新记录": the step's history
        ClientPlanUpdateListActivity history = session.open(ClientPlanUpdateListActivity.class, nextStarted(session.app));
        RecyclerView notes = history.findViewById(R.id.listView);
        waitUntil("the update in the history", () -> notes.getAdapter().getItemCount() == 1);
        // The history row carries the note and, in the next view, the progress before the update,
        // 0%.
        assertEquals(List.of("更新说明:Budget confirmed"), texts(notes, R.id.updateName));
        assertEquals(List.of("上次更新进度:0%"), texts(notes, R.id.longUpdateName));
        // Finished by hand so the steps screen is back in front for the delete.
        history.finish();

        steps.findViewById(R.id.rightButton).performClick();  // delete the plan
        tap(dialog(), "确定");
        // Deleting the plan closes the steps screen.
        waitUntil("the plan screen to close", steps::isFinishing);
        // No plans remain for the client on the server.
        assertEquals(0, session.call("pp.clientfunnel.funnel_list", "{\"client_id\":\"" + id + "\"}").size());
    }

    /** The "Participants" row: the owner and the colleague the client is shared with, filtered by the typed name. */
    @Test
    public void participantsAreTheOwnerAndTheSharedColleague() throws Exception {
        // Reads the second member's userid by calling as that member.
        String wang = session.callAs("13900000001", "Wang", "pp.user.loginer_message", "{}").path("userid").asText();
        // Sharing the client with that member through authorization_member makes two participants
        // with the owner.
        session.call("pp.client.client_private_save_customize", "{\"id\":\"" + id + "\",\"authorization_member\":\"" + wang + "\"}");
        ClientDetailActivity detail = openDetail();
        // The participants row shows the count; its text, matched whole, is also the click target.
        waitUntil("the participants' count", () -> withText(root(detail), "2人") != null);
        withText(root(detail), "2人").performClick();
        ClientParticipantListActivity list = session.open(ClientParticipantListActivity.class, nextStarted(session.app));
        RecyclerView rows = list.findViewById(R.id.listView);
        waitUntil("the participants", () -> rows.getAdapter().getItemCount() == 2);
        ((EditText) list.findViewById(R.id.editSearch)).setText("Wa");
        // Typing a prefix of the second member's name above narrows the list to one row.
        waitUntil("the filtered list", () -> rows.getAdapter().getItemCount() == 1);
        // Laid out so texts can read the filtered row.
        layOut(rows);
        assertEquals(List.of("Wang"), texts(rows, R.id.contactName));
    }

    /** "跟进" -> the client's follow-up records: its author may delete a record, which leaves the list and the server. */
    @Test
    public void followUpRecordIsDeletedByItsAuthor() throws Exception {
        // The follow-up call takes the note Base64-encoded from UTF-8 bytes; the record screen
        // shows it decoded.
        String note = java.util.Base64.getEncoder().encodeToString("Called about pricing".getBytes("UTF-8"));
        session.call("pp.followup.client_followup_add", "{\"id\":\"" + id + "\",\"encode_note\":\"" + note + "\"}");
        ClientDetailActivity detail = openDetail();
        detail.findViewById(R.id.viewFollowButton).performClick();
        ClientFollowUpRecordActivity records = session.open(ClientFollowUpRecordActivity.class, nextStarted(session.app));
        RecyclerView rows = records.findViewById(R.id.contentView);
        // The adapter is null-checked, since it may not be attached yet when polling starts.
        waitUntil("the client's follow-up", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        layOut(rows);
        assertNotNull(withText(rows, "Called about pricing"));
        View delete = rows.getChildAt(0).findViewById(R.id.delButton);
        // The delete button is visible because the logged-in user wrote the record.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        tap(dialog(), "确定");
        // The row leaving the list marks the delete as done.
        waitUntil("the record to leave the list", () -> rows.getAdapter().getItemCount() == 0);
        assertEquals(0, session.call("pp.followup.client_followup", "{\"id\":\"" + id + "\"}").path("list").size());
    }

    /** "销售漏斗": the funnel chart draws the stages of this client's projects only, the pie their products' amounts. */
    @Test
    public void funnelChartDrawsTheStagesOfTheClientsProjects() throws Exception {
        // product_line is a JSON array sent as an escaped string inside the request; each project
        // gets the same product at price 12.
        String line = ",\"product_line\":\"[{\\\"products\\\":\\\"Licence\\\",\\\"price\\\":\\\"12\\\"}]\"";
        session.call("pp.project.add_projects_custom", "{\"name\":\"Harbour upgrade\",\"stage\":\"Negotiation\",\"client_id\":\"" + id + "\"" + line + "}");
        // A second project with client_id 0 and stage Lost must stay out of this client's charts.
        session.call("pp.project.add_projects_custom", "{\"name\":\"Other deal\",\"stage\":\"Lost\",\"client_id\":\"0\"" + line + "}");
        ClientDetailActivity detail = openDetail();
        detail.findViewById(R.id.viewFunnelButton).performClick();
        ClientFunnelBarActivity funnel = session.open(ClientFunnelBarActivity.class, nextStarted(session.app));
        // Each chart is a WebView as the first child of its container; the Robolectric shadow
        // records the last HTML loaded into it.
        org.robolectric.shadows.ShadowWebView web = org.robolectric.Shadows.shadowOf(
                (android.webkit.WebView) ((android.view.ViewGroup) funnel.findViewById(R.id.funnelChartView)).getChildAt(0));
        waitUntil("the funnel chart", () -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("name:'Negotiation'"));
        // The other project's stage must not appear.
        assertTrue(!web.getLastLoadDataWithBaseURL().data.contains("Lost"));
        String pie = org.robolectric.Shadows.shadowOf((android.webkit.WebView) ((android.view.ViewGroup) funnel.findViewById(R.id.pieChartView)).getChildAt(0)).getLastLoadDataWithBaseURL().data;
        // Value 12, not 24, shows that only this client's project is counted for the product.
        assertTrue(pie.contains("{value:12, name:'Licence'"));
    }

    /** "组织结构图": the chart screen opens its bundled page, and once loaded asks it for this client's contact tree. */
    @Test
    public void orgChartPageIsAskedForTheClientsContactTree() throws Exception {
        ClientDetailActivity detail = openDetail();
        detail.findViewById(R.id.chartButton).performClick();
        ClientChartTreeActivity chart = session.open(ClientChartTreeActivity.class, nextStarted(session.app));
        android.webkit.WebView web = chart.findViewById(R.id.chartWebView);
        org.robolectric.shadows.ShadowWebView page = org.robolectric.Shadows.shadowOf(web);
        // The screen loads the bundled asset page.
        waitUntil("the chart page", () -> "file:///android_asset/customTreeChart.html".equals(page.getLastLoadedUrl()));
        // Reads the asset itself to check it defines the function the screen calls.
        try (java.io.InputStream in = chart.getAssets().open("customTreeChart.html")) {
            assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("function contactTree("));
        }
        // Robolectric does not run the page, so onPageFinished is fired by hand to make the screen
        // send its script.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        waitUntil("the tree script", () -> page.getLastEvaluatedJavascript() != null);
        // The evaluated call's first argument is this client's id.
        assertTrue(page.getLastEvaluatedJavascript().startsWith("contactTree('" + id + "','"));
    }

    /** "拜访": the client's visits list holds the visit of its project, not another client's (the add button is hidden by the fragment, as written). */
    @Test
    public void visitsListHoldsOnlyTheClientsVisits() throws Exception {
        // Two projects, each with one visit dated now: one for this client, one for client_id 0.
        for (String client : new String[]{id, "0"}) {
            String project = session.call("pp.project.add_projects_custom", "{\"name\":\"Deal " + client + "\",\"client_id\":\"" + client + "\"}").path("project_id").asText();
            // visit_date is the current time in epoch seconds; prjid links the visit to its
            // project.
            session.call("pp.visit.addVisitBase", "{\"visit_date\":" + System.currentTimeMillis() / 1000 + ",\"prjid\":\"" + project + "\"}");
        }
        ClientDetailActivity detail = openDetail();
        detail.findViewById(R.id.viewVisitButton).performClick();
        ClientVisitListActivity visits = session.open(ClientVisitListActivity.class, nextStarted(session.app));
        RecyclerView rows = visits.findViewById(R.id.listView);
        // Only the visit of this client's project reaches the list.
        waitUntil("the client's visit", () -> rows.getAdapter().getItemCount() == 1);
        layOut(rows);
        assertEquals(List.of("Deal " + id), texts(rows, R.id.visitProjectName));
    }

    /** A client's contact -> edit -> "Superior": picked among the client's other contacts and saved on the contact. */
    @Test
    public void superiorIsPickedAmongTheClientsOtherContacts() throws Exception {
        // Two contacts of the client; editing the first leaves the second as the only superior
        // offered.
        String han = session.call("pp.contact.contact_private_add_judge", "{\"name\":\"Han Meimei\",\"client_id\":\"" + id + "\"}").path("id").asText();
        String li = session.call("pp.contact.contact_private_add_judge", "{\"name\":\"Li Lei\",\"client_id\":\"" + id + "\"}").path("id").asText();
        ClientDetailActivity detail = openDetail();
        ((TabLayout) detail.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        RecyclerView contacts = fragment(detail, ClientContactNewFragment.class).requireView().findViewById(R.id.listView);
        waitUntil("the client's contacts", () -> contacts.getAdapter().getItemCount() == 2);
        layOut(contacts);
        // The row is chosen by its shown name, so the server's order does not matter.
        TestSession.clickRow(contacts, texts(contacts, R.id.contactName).indexOf("Han Meimei"));
        ContactDetailActivity contact = session.open(ContactDetailActivity.class, nextStarted(session.app));
        waitUntil("the contact's detail", () -> withText(contact.getWindow().getDecorView(), "Han Meimei") != null);  // the edit menu shows from the start
        // The detail's menu button opens the contact's edit screen.
        contact.findViewById(R.id.menu).performClick();
        ContactEditActivity edit = session.open(ContactEditActivity.class, nextStarted(session.app));
        DetailBodyEditView form = edit.findViewById(R.id.contactView);
        // The parent_id field existing and the contact's name in the form show the record has
        // loaded.
        waitUntil("the contact in the form", () -> form.getEditText("parent_id") != null && withText(form, "Han Meimei") != null);
        form.getEditText("parent_id").performClick();
        SelectedContractListActivity picker = session.open(SelectedContractListActivity.class, nextStarted(session.app));
        RecyclerView rows = picker.findViewById(R.id.listView);
        // The picker leaves out the contact being edited, so one row remains.
        waitUntil("the other contacts", () -> rows.getAdapter().getItemCount() == 1);
        layOut(rows);
        assertEquals(List.of("Li Lei"), texts(rows, R.id.textName));
        TestSession.clickRow(rows, 0);
        // The pick returns to the form, showing the superior's name in parent_id.
        waitUntil("the picked superior", () -> form.getEditText("parent_id").getText().toString().equals("Li Lei"));
        edit.findViewById(R.id.rightButton).performClick();
        waitUntil("the saved superior", () -> {
            try {
                // Saved once the contact's particulars carry parent_id equal to the second
                // contact's id; the call's checked exception becomes an AssertionError.
                return session.call("pp.contact.contact_particulars", "{\"contact_id\":\"" + han + "\"}").toString().contains("\"parent_id\":\"" + li + "\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The follow-ups tab's add button -> "日常跟进": the note written is saved as the client's follow-up. */
    @Test
    public void followUpIsAddedFromTheClientsTab() throws Exception {
        ClientDetailActivity detail = openDetail();
        ((TabLayout) detail.findViewById(R.id.tabs)).getTabAt(2).view.performClick();
        // The tab at index 2, clicked above, holds the follow-ups fragment and its add button.
        View add = fragment(detail, ClientFollowupNewFragment.class).requireView().findViewById(R.id.addButton);
        waitUntil("the add button", add::isShown);
        add.performClick();
        // The dialog is laid out so its option can be found by label, then confirmed.
        tap(layOut(dialog()), "日常跟进");
        tap(dialog(), "确定");
        // Confirming starts the follow-up form, taken from nextStarted.
        CommAddFollowupActivity form = session.open(CommAddFollowupActivity.class, nextStarted(session.app));
        ((EditText) form.findViewById(R.id.followContent)).setText("Agreed on a site visit");
        form.findViewById(R.id.rightButton).performClick();
        waitUntil("the follow-up to be saved", form::isFinishing);
        // The client's follow-ups on the server hold the written note.
        assertTrue(session.call("pp.followup.client_followup", "{\"id\":\"" + id + "\"}").toString().contains("Agreed on a site visit"));
    }

    /** The "Contacts" row -> the client's contacts -> the edit icon: a contact ticked and deleted leaves the list and the server. */
    @Test
    public void contactIsDeletedFromTheClientsContactList() throws Exception {
        session.call("pp.contact.contact_private_add_judge", "{\"name\":\"Han Meimei\",\"client_id\":\"" + id + "\"}");
        session.call("pp.contact.contact_private_add_judge", "{\"name\":\"Li Lei\",\"client_id\":\"" + id + "\"}");
        ClientDetailActivity detail = openDetail();
        waitUntil("the contacts' count", () -> withText(root(detail), "2人") != null);
        // The contacts row's count text doubles as its click target.
        withText(root(detail), "2人").performClick();
        ClientConactsListActivity list = session.open(ClientConactsListActivity.class, nextStarted(session.app));
        RecyclerView rows = list.findViewById(R.id.listView);
        waitUntil("the client's contacts", () -> rows.getAdapter().getItemCount() == 2);
        // Waited for, then clicked: on this list searchImageView opens the delete-selection
        // screen.
        waitUntil("the delete icon", () -> list.findViewById(R.id.searchImageView).isShown());
        list.findViewById(R.id.searchImageView).performClick();
        ClientDetailSelectDeleteContactActivity delete = session.open(ClientDetailSelectDeleteContactActivity.class, nextStarted(session.app));
        RecyclerView ticks = delete.findViewById(R.id.listView);
        layOut(ticks);
        // The row to tick is found by name, then clicked.
        TestSession.clickRow(ticks, texts(ticks, R.id.textName).indexOf("Li Lei"));
        delete.findViewById(R.id.okButton).performClick();
        // The OK button deletes the ticked contacts and closes the screen.
        waitUntil("the delete screen to close", delete::isFinishing);
        // The contacts list refreshes and keeps one row.
        waitUntil("one contact left", () -> rows.getAdapter().getItemCount() == 1);
        layOut(rows);
        assertEquals(List.of("Han Meimei"), texts(rows, R.id.contactName));
        // The server holds one contact for the client.
        assertEquals(1, session.call("pp.contact.client_all_contact", "{\"client_id\":\"" + id + "\"}").path("list").size());
    }

    /** The client's contacts -> "+" -> "Sweep card": the camera's card, read by the recognition service, fills the scan
     *  result screen, which saves the card's person as the client's contact. */
    @Test
    public void scannedCardAddsTheClientsContact() throws Exception {
        session.call("pp.contact.contact_private_add_judge", "{\"name\":\"Han Meimei\",\"client_id\":\"" + id + "\"}");
        ClientDetailActivity detail = openDetail();
        // One seeded contact, so the count text reads 1 with its unit.
        waitUntil("the contacts' count", () -> withText(root(detail), "1人") != null);
        withText(root(detail), "1人").performClick();
        ClientConactsListActivity list = session.open(ClientConactsListActivity.class, nextStarted(session.app));
        waitUntil("the client's contact", () -> ((RecyclerView) list.findViewById(R.id.listView)).getAdapter().getItemCount() == 1);
        // rightButton opens the add dialog whose scan option the lambda below taps.
        list.findViewById(R.id.rightButton).performClick();
        // cardPhotographed runs the tap and supplies this vCard as the card the camera took; its
        // FN line becomes the name checked below.
        session.cardPhotographed(list, "BEGIN:VCARD\nFN:Wang Fang\nTEL;TYPE=CELL:13911112222\nEND:VCARD",
                () -> dialog().findViewById(R.id.btnSweepCard).performClick());
        com.dalrerel.cloudcoach.contact.activity.ContactScanResultFromClienDetailActivity result = session.open(
                com.dalrerel.cloudcoach.contact.activity.ContactScanResultFromClienDetailActivity.class, nextStarted(session.app));
        DetailBodyEditView contact = result.findViewById(R.id.contactView);
        waitUntil("the card in the form", () -> contact.getEditText("name") != null
                && contact.getEditText("name").getText().toString().equals("Wang Fang"));
        // saveButton stores the contact under the client and closes the result screen.
        result.findViewById(R.id.saveButton).performClick();
        waitUntil("the result screen to close", result::isFinishing);
        JsonNode contacts = session.call("pp.contact.client_all_contact", "{\"client_id\":\"" + id + "\"}").path("list");
        // Two contacts: the seeded one and the one from the card.
        assertTrue(contacts.size() == 2 && contacts.toString().contains("Wang Fang"));
    }

    /** "跟进" -> a follow-up record's "..." -> "赞": the user's name shows under the record, and the like is on the server. */
    @Test
    public void followUpRecordIsLiked() throws Exception {
        String note = java.util.Base64.getEncoder().encodeToString("Called about pricing".getBytes("UTF-8"));
        session.call("pp.followup.client_followup_add", "{\"id\":\"" + id + "\",\"encode_note\":\"" + note + "\"}");
        // The logged-in user's real name, expected under the liked record.
        String me = session.call("pp.user.loginer_message", "{}").path("realname").asText();
        ClientDetailActivity detail = openDetail();
        detail.findViewById(R.id.viewFollowButton).performClick();
        ClientFollowUpRecordActivity records = session.open(ClientFollowUpRecordActivity.class, nextStarted(session.app));
        RecyclerView rows = records.findViewById(R.id.contentView);
        waitUntil("the client's follow-up", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        TestSession.row(rows, 0).findViewById(R.id.moreButton).performClick();
        // The row's more button opens a popup whose entries are tapped by label.
        tap(TestSession.popup(), "赞");
        waitUntil("the like under the record", () -> me.equals(((android.widget.TextView) TestSession.row(rows, 0).findViewById(R.id.likePeopleName)).getText().toString()));
        // On the server, the first follow-up's support list names the same user.
        assertEquals(me, session.records("followup").get(0).path("support").get(0).path("realname").asText());
    }

    /** "跟进" -> a follow-up record's "..." -> "评论": the comment sent shows under the record and is on the server. */
    @Test
    public void followUpRecordIsCommented() throws Exception {
        String note = java.util.Base64.getEncoder().encodeToString("Called about pricing".getBytes("UTF-8"));
        session.call("pp.followup.client_followup_add", "{\"id\":\"" + id + "\",\"encode_note\":\"" + note + "\"}");
        ClientDetailActivity detail = openDetail();
        detail.findViewById(R.id.viewFollowButton).performClick();
        ClientFollowUpRecordActivity records = session.open(ClientFollowUpRecordActivity.class, nextStarted(session.app));
        RecyclerView rows = records.findViewById(R.id.contentView);
        waitUntil("the client's follow-up", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        TestSession.row(rows, 0).findViewById(R.id.moreButton).performClick();
        tap(TestSession.popup(), "评论");
        // The comment entry starts the comment screen.
        SendRecordCommentActivity send = session.open(SendRecordCommentActivity.class, nextStarted(session.app));
        ((EditText) send.findViewById(R.id.commentEdit)).setText("Send them the quote");
        send.findViewById(R.id.sendButton).performClick();
        // The comment screen closes once the comment is sent.
        waitUntil("the comment screen to close", send::isFinishing);
        String me = session.call("pp.user.loginer_message", "{}").path("realname").asText();
        // The comment shows as the author's name, a full-width colon, then the text; the rows are
        // laid out on each poll so it can be found.
        waitUntil("the comment under the record", () -> withText(layOut(rows), me + "：Send them the quote") != null);
        // The first stored fcomment record holds the text.
        assertTrue(session.records("fcomment").get(0).toString().contains("Send them the quote"));
    }
}
