/*
 * Drives the project detail screen and the screens it leads to under Robolectric, against the test
 * server that TestSession runs: each test starts logged in, creates its data with server calls,
 * then clicks through the real activities and checks both what they show and what the server
 * holds. Each screen is built from the intent the previous step started: either the next started
 * intent, or the started-for-result intent where a result must come back, which the test then
 * hands over with receiveResult. Most checks wait on a condition with waitUntil, since screens
 * load their data after they open. Static helpers search a view tree by text, shown text, id or
 * substring, and find fragments through nested managers. Private helpers reach the detail through
 * the tile, the stage group and the row, and open its tabs, funnel part and pickers; the session
 * field and the listed recycler are shared between a test and its helpers.
 */
package com.dalrerel.cloudcoach.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.project.activity.ProjectCloseActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectCompetitorAddActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectDetailActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectDetailAiSuggestionActivity;
import com.dalrerel.cloudcoach.project.fragment.ProjectAnalysisDetailFragment;
import com.dalrerel.cloudcoach.project.activity.ProjectSelectCompetitorActivity;
import com.dalrerel.cloudcoach.project.fragment.ProjectCompetitorListFragment;
import com.dalrerel.cloudcoach.project.fragment.ProjectFunnelFragment;
import com.dalrerel.cloudcoach.project.fragment.ProjectProcessFragment;
import com.dalrerel.cloudcoach.project.fragment.ProjectActionPlanListFragment;
import com.dalrerel.cloudcoach.project.activity.ProjectPlanAddActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectSelectPeopleActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectSelectPlanTypeActivity;
import com.dalrerel.cloudcoach.project.fragment.ProjectPeopleEditFragment;
import com.dalrerel.cloudcoach.project.activity.ProjectPeopleEditActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectProcessSimpleEditActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectStageListActivity;
import com.dalrerel.cloudcoach.visit.fragment.ProjectVisitListFragment;
import com.dalrerel.cloudcoach.project.activity.ProjectEditActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectSingleSelectClientContactActivity;
import com.dalrerel.cloudcoach.contact.adapter.SingleSelectContactAdapter;
import com.dalrerel.cloudcoach.project.activity.ProjectListActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectMessageListActivity;
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The project detail screen, reached from the workbench's project tile, the list's stage group and its project row. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDetailTest {

    /**
     * The running test session, through which every server call, screen opening and started-intent
     * read goes. It is replaced before each test by a fresh login and stopped after it. The tests
     * that seed their own custom fields stop it and assign a seeded one, which the after-step then
     * stops in its place.
     */
    private TestSession session;

    @Before
    public void logIn() throws Exception {
        // Runs before every test, so each test starts logged in against a server that holds no
        // projects yet. The helpers that expect exactly one stage group with one project rely on
        // that, and so do the reads of project id "1".
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        // Stops whichever session the field holds when the test ends, including one a test swapped
        // in after stopping the first.
        session.stop();
    }

    /** Laid out, so that the list holds its rows as views; gives the row's view. */
    static View row(RecyclerView list, int position) {
        // A RecyclerView built in a test has no parent to size it, so it is measured at an exact
        // 1080 by 4000 pixels and laid out at that size. Only once it is laid out does it bind
        // view holders, and only for the rows that fit in that area.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // findViewHolderForAdapterPosition gives null for a position that was not bound inside the
        // 4000-pixel area, so asking for a row beyond it ends in a NullPointerException here
        // rather than in a failed assertion.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first view under root that shows this text, or null. */
    static View withText(View root, String text) {
        // The whole text is compared as a string, so "Li Lei" does not match "Li Lei (sales)". The
        // root is tested before its children, which makes the result the first match in pre-order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The instanceof test in the loop condition stops the walk at leaf views. Hidden views are
        // searched too, unlike in shownText and shown, so a text on a page that is not in view can
        // still match.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The project tile, the list's stage group, the group's project row, the detail. */
    private ProjectDetailActivity openDetail(String name) throws Exception {
        // Creates the project on the server in stage Proposal with amount "12", so openListed
        // finds exactly one stage group, named Proposal, holding it.
        session.call("pp.project.add_projects_custom", "{\"name\":\"" + name + "\",\"stage\":\"Proposal\",\"amount\":\"12\"}");
        return openListed(name);
    }

    /**
     * Set by openListed to the project recycler inside the stage group. Each call overwrites it,
     * and transferredFromTheMenu reads its first row after reopening the list to check the 负责人
     * name.
     */
    private RecyclerView listed;  // the stage group's projects openListed went through

    /** The project tile, the project's stage group and its row: the detail of the one project on the server. */
    private ProjectDetailActivity openListed(String name) throws Exception {
        // clickTile gives the intent that the workbench tile started. Its target is checked before
        // the list is built from it, so a tile wired to another screen fails here rather than
        // later.
        Intent toList = session.clickTile("project");
        assertEquals(ProjectListActivity.class.getName(), toList.getComponent().getClassName());
        ProjectListActivity list = session.open(ProjectListActivity.class, toList);
        RecyclerView groups = list.findViewById(R.id.list);
        // Waits for exactly one group. Projects spread over two stages would give two groups, and
        // this wait would then never hold.
        TestSession.waitUntil("the stage groups", () -> groups.getAdapter().getItemCount() == 1);
        View group = row(groups, 0);
        assertNotNull(withText(group, "Proposal"));
        // The click expands the group, and its project list is built under the group's own view.
        group.performClick();
        ViewGroup sub = group.findViewById(R.id.subProjectListView);
        // The expanded group holds a container with the id subProjectListView, and that
        // container's first child carries the RecyclerView under the same id. That is why the id
        // is looked up twice.
        RecyclerView projects = sub.getChildAt(0).findViewById(R.id.subProjectListView);
        TestSession.waitUntil("the group's projects", () -> projects.getAdapter().getItemCount() == 1);
        // Assigns listed while passing the recycler to row, then clicks the single project's row,
        // which starts the detail.
        row(listed = projects, 0).performClick();
        ProjectDetailActivity detail = session.open(ProjectDetailActivity.class, TestSession.nextStarted(session.app));
        // The detail loads its data after it opens. The test therefore waits until the project's
        // name is shown anywhere on the window before handing the detail back.
        TestSession.waitUntil("the detail", () -> withText(detail.getWindow().getDecorView(), name) != null);
        return detail;
    }

    @Test
    public void detailShowsTheProjectOpenedFromItsStageGroup() throws Exception {
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        // getProjectDetailBean holds what the detail loaded, so this checks the loaded data and
        // not only the text on screen.
        assertEquals("Harbor crane upgrade", detail.getProjectDetailBean().getName());
    }

    /** With the company's two custom project fields, one multiple-choice: a project filled through the add form
     *  (the project tile's "+"); its detail's more part (查看更多信息, shown from the start) → 自定义字段 shows each field's caption and value. */
    @Test
    public void customFieldsFilledOnTheFormShowOnTheDetail() throws Exception {
        // The logged-in session has no custom fields. It is stopped and replaced by one seeded
        // with a user and the company's project fields, and the after-step then stops the
        // replacement.
        session.stop();
        // Template of one custom field with five %s slots: uuid, field name, caption, type, then
        // the raw content of the field_attr list. The text field passes an empty list and the
        // multiple-choice field passes the options attribute.
        String field = "{\"uuid\": \"%s\", \"field_name\": \"%s\", \"field_caption\": \"%s\", \"field_type\": \"%s\", \"is_group\": \"0\", \"is_required\": \"0\","
                + " \"is_visible\": \"1\", \"notice_text\": \"\", \"field_value\": \"\", \"field_attr\": [%s]}";
        // The options attribute's value is itself a JSON array held in a string, hence the escaped
        // quotes. Each option's name and value are equal here, unlike in
        // customChoiceIsSavedByItsValue.
        String options = "{\"name\": \"options\", \"value\": \"[{\\\"name\\\":\\\"Survey\\\",\\\"value\\\":\\\"Survey\\\"},{\\\"name\\\":\\\"Repair\\\",\\\"value\\\":\\\"Repair\\\"},"
                + "{\\\"name\\\":\\\"Install\\\",\\\"value\\\":\\\"Install\\\"}]\"}";
        // The password is seeded as the MD5 of "secret", while signIn below uses the plain
        // "secret" with the same username.
        session = TestSession.withSeed("{\"user\": [{\"username\": \"13800000000\", \"password\": \"" + TestSession.md5("secret") + "\", \"realname\": \"Tester\"}],"
                + " \"config\": {\"custom_fields\": {\"project\": [" + String.format(field, "p1", "site_note", "Site", "text", "") + ", "
                + String.format(field, "p2", "services", "Services", "multiple", options) + "]}}}");
        session.signIn("13800000000", "secret");
        // Reads off the screen that signing in starts, so that it is not the one read further down
        // for the add form.
        TestSession.nextStarted(session.app);
        ProjectListActivity list = session.open(ProjectListActivity.class, session.clickTile("project"));
        // The list's right title button is the "+" that opens the add form.
        list.findViewById(R.id.rightButton).performClick();
        com.dalrerel.cloudcoach.project.activity.ProjectAddActivity add = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectAddActivity.class, TestSession.nextStarted(session.app));
        DetailBodyEditView form = add.findViewById(R.id.detailBodyView);
        TestSession.waitUntil("the add form", () -> form.getEditText("name") != null);
        form.getEditText("name").setText("Harbor crane upgrade");
        View decor = add.getWindow().getDecorView();
        View[] row = new View[1];
        // A one-element array carries the found row out of the lambda, which can only capture
        // effectively final locals. The wait keeps looking until the custom part of the form has
        // been built.
        TestSession.waitUntil("the custom fields", () -> (row[0] = customRow(decor, "site_note")) != null);
        ((TextView) row[0].findViewById(R.id.textCaption)).setText("East quay");
        // Each option is a text inside a row whose checkbox sits beside it, so the click goes to
        // the checkedSquare of the text's parent. Install is left unticked.
        for (String choice : new String[]{"Survey", "Repair"}) {
            ((View) withText(customRow(decor, "services"), choice).getParent()).findViewById(R.id.checkedSquare).performClick();
        }
        // Saving the form starts the new project's detail, read by the next line.
        add.findViewById(R.id.saveButton).performClick();
        ProjectDetailActivity detail = session.open(ProjectDetailActivity.class, TestSession.nextStarted(session.app));
        View shown = detail.getWindow().getDecorView();
        // The toggle reads "只显示基本信息" while the more part is open. Finding that label shows the
        // part is already expanded, without any tap.
        TestSession.waitUntil("the detail with more shown", () -> withText(shown, "只显示基本信息") != null);
        TestSession.waitUntil("the custom part", () -> customRow(shown, "site_note") != null);
        // On the detail the title carries the caption followed by a colon ("Site:"), and the
        // caption view under it holds the value typed on the form.
        assertEquals("Site:", ((TextView) customRow(shown, "site_note").findViewById(R.id.textTitle)).getText().toString());
        assertEquals("East quay", ((TextView) customRow(shown, "site_note").findViewById(R.id.textCaption)).getText().toString());
        View services = customRow(shown, "services");
        assertEquals("Services:", ((TextView) services.findViewById(R.id.textTitle)).getText().toString());
        // Each checkbox is reached the same way as on the form: from the option's text to its
        // parent, then to checkedSquare.
        for (String choice : new String[]{"Survey", "Repair", "Install"}) {
            android.widget.CheckBox box = ((View) withText(services, choice).getParent()).findViewById(R.id.checkedSquare);
            // The choice is passed as the assertion's message, so a failure names the option.
            // Survey and Repair must be checked and Install must not.
            assertEquals(choice, !choice.equals("Install"), box.isChecked());
        }
        // toString of the stored node gives its JSON text. The expected text has no outer quotes,
        // so the server keeps the field as a JSON array and not as a string that holds one.
        assertEquals("[\"Survey\",\"Repair\"]", session.records("project").get(0).path("services").toString());
        // On the edit form both choices unticked, then Install ticked: Install alone is kept.
        detail.findViewById(R.id.editProjectButton).performClick();
        // Takes the edit form that the detail's edit button started.
        ProjectEditActivity edit = session.open(ProjectEditActivity.class, TestSession.nextStarted(session.app));
        View editing = edit.getWindow().getDecorView();
        TestSession.waitUntil("the edit form's choices", () -> customRow(editing, "services") != null);
        // Each click flips one box, so this single pass over the three clears the two that were
        // ticked and sets Install.
        for (String choice : new String[]{"Survey", "Repair", "Install"}) {
            ((View) withText(customRow(editing, "services"), choice).getParent()).findViewById(R.id.checkedSquare).performClick();
        }
        edit.findViewById(R.id.saveButton).performClick();
        // Finishing the edit activity marks that the save has been answered, so the record can be
        // read right after.
        TestSession.waitUntil("the edit saved", edit::isFinishing);
        assertEquals("[\"Install\"]", session.records("project").get(0).path("services").toString());
    }

    /** A multiple-choice custom field whose options show names other than their values: the option ticked is saved by its value. */
    @Test
    public void customChoiceIsSavedByItsValue() throws Exception {
        // Swaps the session for a seeded one in the same way as
        // customFieldsFilledOnTheFormShowOnTheDetail, this time with a single multiple-choice
        // field.
        session.stop();
        // The option names differ from their values here (Survey → S1, Repair → R1), so the stored
        // text shows which of the two the form sends.
        session = TestSession.withSeed("{\"user\": [{\"username\": \"13800000000\", \"password\": \"" + TestSession.md5("secret") + "\", \"realname\": \"Tester\"}],"
                + " \"config\": {\"custom_fields\": {\"project\": [{\"uuid\": \"p1\", \"field_name\": \"services\", \"field_caption\": \"Services\", \"field_type\": \"multiple\","
                + " \"is_group\": \"0\", \"is_required\": \"0\", \"is_visible\": \"1\", \"notice_text\": \"\", \"field_value\": \"\", \"field_attr\": [{\"name\": \"options\","
                + " \"value\": \"[{\\\"name\\\":\\\"Survey\\\",\\\"value\\\":\\\"S1\\\"},{\\\"name\\\":\\\"Repair\\\",\\\"value\\\":\\\"R1\\\"}]\"}]}]}}}");
        session.signIn("13800000000", "secret");
        TestSession.nextStarted(session.app);
        // The list is opened and its "+" pressed in one chain, since the list is not used again.
        session.open(ProjectListActivity.class, session.clickTile("project")).findViewById(R.id.rightButton).performClick();
        com.dalrerel.cloudcoach.project.activity.ProjectAddActivity add = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectAddActivity.class, TestSession.nextStarted(session.app));
        DetailBodyEditView form = add.findViewById(R.id.detailBodyView);
        TestSession.waitUntil("the add form", () -> form.getEditText("name") != null);
        form.getEditText("name").setText("Harbor crane upgrade");
        View decor = add.getWindow().getDecorView();
        TestSession.waitUntil("the custom field", () -> customRow(decor, "services") != null);
        ((View) withText(customRow(decor, "services"), "Repair").getParent()).findViewById(R.id.checkedSquare).performClick();
        add.findViewById(R.id.saveButton).performClick();
        TestSession.nextStarted(session.app);  // the detail, opened once the project is saved
        // Read without a wait, because the detail is only started once the save has been answered.
        assertEquals("[\"R1\"]", session.records("project").get(0).path("services").toString());
    }

    /** The row of the custom field of that name in a custom-field list (not its caption's header row), or null. */
    private static View customRow(View root, String name) {
        // TestSession.row is given a predicate on the adapter's items. Only an item that is a
        // ProjectCustomBean with a matching field_name selects a row, so header rows, which hold
        // other items, never match.
        return TestSession.row(root, R.id.listView, item -> item instanceof com.dalrerel.cloudcoach.project.model.ProjectCustomBean
                && name.equals(((com.dalrerel.cloudcoach.project.model.ProjectCustomBean) item).field_name));
    }

    /** The detail's edit button on a project without products; the 主联系人 picker lists the client's contacts with the
     *  main contact chosen; a new name and the other contact saved, the server holds them, the detail names them. */
    @Test
    public void editedNameReachesTheServer() throws Exception {
        // Two clients are made. Wang Wu belongs to the other one, so the picker must leave him
        // out, and its count of two checks that.
        String client = session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\"}").path("id").asText();
        String other = session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Bay Freight\"}").path("id").asText();
        session.call("pp.contact.contact_private_add_judge", "{\"name\":\"Wang Wu\",\"client_id\":\"" + other + "\"}");
        String han = session.call("pp.contact.contact_private_add_judge", "{\"name\":\"Han Meimei\",\"client_id\":\"" + client + "\"}").path("id").asText();
        String li = session.call("pp.contact.contact_private_add_judge", "{\"name\":\"Li Lei\",\"client_id\":\"" + client + "\"}").path("id").asText();
        // The project is tied to the first client with Han Meimei as chief_contact, which the
        // picker later shows as already checked.
        session.call("pp.project.add_projects_custom", "{\"name\":\"Harbor crane upgrade\",\"stage\":\"Proposal\",\"client_id\":\"" + client + "\",\"chief_contact\":\"" + han + "\"}");
        ProjectDetailActivity detail = openListed("Harbor crane upgrade");
        // The detail names the main contact once it has loaded, and waiting for that makes the
        // edit form open from loaded data.
        TestSession.waitUntil("the main contact", () -> withText(detail.getWindow().getDecorView(), "Han Meimei") != null);
        detail.findViewById(R.id.editProjectButton).performClick();
        Intent toEdit = TestSession.nextStarted(session.app);
        assertEquals(ProjectEditActivity.class.getName(), toEdit.getComponent().getClassName());
        ProjectEditActivity edit = session.open(ProjectEditActivity.class, toEdit);
        DetailBodyEditView form = edit.findViewById(R.id.detailBodyView);
        // Waits for the loaded name as well as the field, so the setText below is not overwritten
        // by data that arrives later.
        TestSession.waitUntil("the edit form", () -> form.getEditText("name") != null
                && "Harbor crane upgrade".equals(form.getEditText("name").getText().toString()));
        form.getEditText("name").setText("Harbor crane refit");
        // Each form field is a row tagged with a FieldDescEntity. The walk goes up from the "Main
        // contact" label until it reaches the tagged row, whose value view then opens the picker.
        View field = withText(form, "Main contact");
        while (!(field.getTag() instanceof com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity)) field = (View) field.getParent();
        field.findViewById(R.id.textValue).performClick();
        ProjectSingleSelectClientContactActivity pick = session.open(ProjectSingleSelectClientContactActivity.class, TestSession.nextStarted(session.app));
        RecyclerView contacts = pick.findViewById(R.id.listView);
        TestSession.waitUntil("the client's contacts", () -> contacts.getAdapter().getItemCount() > 0);
        SingleSelectContactAdapter picked = (SingleSelectContactAdapter) contacts.getAdapter();
        // Two rows: Han Meimei and Li Lei of this client, with Wang Wu left out.
        assertEquals(2, picked.getItemCount());
        // getCheckData is keyed by contact id, and on opening only the current main contact's id
        // is checked.
        assertEquals(java.util.Set.of(han), picked.getCheckData().keySet());
        // layOut gives the list laid out, so its rows exist before the text is clicked.
        TestSession.clickText(TestSession.layOut(contacts), "Li Lei");
        pick.findViewById(R.id.okButton).performClick();
        // Waits both for the picker to finish and for the form to show Li Lei, which shows that
        // the pick was passed back.
        TestSession.waitUntil("the other contact in the form", () -> pick.isFinishing() && TestSession.shows(form, "Li Lei"));
        edit.findViewById(R.id.saveButton).performClick();
        // The wait's condition cannot throw checked exceptions, so a failing server call is
        // rethrown as an AssertionError, which ends the wait with it.
        TestSession.waitUntil("the saved name", () -> {
            try {
                // The project is read as id "1" because it is the first one made on this session's
                // server.
                return session.call("pp.project.project_particulars", "{\"project_id\":\"1\"}").path("name").asText().equals("Harbor crane refit");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // chief_contact must now be Li Lei's id, as returned by the call that made him.
        assertEquals(li, session.call("pp.project.project_particulars", "{\"project_id\":\"1\"}").path("chief_contact").asText());
        // The detail refreshes after the edit, and both the new name and Li Lei must be shown on
        // it.
        TestSession.waitUntil("the detail with the new name and the main contact", () -> withText(detail.getWindow().getDecorView(), "Harbor crane refit") != null
                && withText(detail.getWindow().getDecorView(), "Li Lei") != null);
    }

    /** The detail's menu, delete, confirmed; the project is gone from the server. */
    @Test
    public void deletedFromTheMenu() throws Exception {
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        // The menu opens a PopupWindow, which is read from the application's shadow as the latest
        // one.
        detail.findViewById(R.id.menu).performClick();
        withText(shadowOf(session.app).getLatestPopupWindow().getContentView(), "删除").performClick();
        // The delete is confirmed through a MaterialDialog, whose positive button is pressed next.
        TestSession.waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSession.waitUntil("the deletion", () -> {
            try {
                // pro_lists is read as an array, and zero items means the delete reached the
                // server.
                return session.call("pp.project.pro_lists", "{}").size() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Copy: the detail's menu, "复制", a new name and code given; the server holds the copy, and the detail offers to open it. */
    @Test
    public void copiedFromTheMenu() throws Exception {
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        detail.findViewById(R.id.menu).performClick();
        withText(shadowOf(session.app).getLatestPopupWindow().getContentView(), "复制").performClick();
        // The shown dialog's content holds the name and code inputs, filled on the next two lines.
        View form = TestSession.dialog();
        ((TextView) form.findViewById(R.id.inputProject)).setText("Harbor crane phase 2");
        ((TextView) form.findViewById(R.id.inputCode)).setText("HC-2");
        form.findViewById(R.id.sendBackButton).performClick();
        // The offer to open the copy only shows once the copy has been saved.
        TestSession.waitUntil("the offer to open the copy", () -> TestSession.shows(TestSession.dialog(), "复制成功，是否立即查看？"));
        // The copy is read as id 2, the original being id 1.
        com.fasterxml.jackson.databind.JsonNode copy = session.call("pp.project.project_particulars", "{\"project_id\":\"2\"}");
        assertEquals("Harbor crane phase 2", copy.path("name").asText());
        // item_coding holds the code typed into inputCode.
        assertEquals("HC-2", copy.path("item_coding").asText());
    }

    /** Transfer: the detail's menu, "转移", a colleague picked and confirmed; the project is theirs on the server,
     *  and the list row's 负责人 names them; a second transfer, to Li, names Li. */
    @Test
    public void transferredFromTheMenu() throws Exception {
        // callAs with a new phone number and name makes a second member, Wang. His userid comes
        // back from the personal index call and is kept for the server check after the first
        // transfer.
        String wang = session.callAs("13800000001", "Wang", "pp.personal.index", "{}").path("member").path("userid").asText();
        // Li is made the same way. His id is not kept, since only the first transfer is checked on
        // the server.
        session.callAs("13800000002", "Li", "pp.personal.index", "{}");
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        // The same path runs twice, to Wang and then to Li, each time from the detail that the
        // previous pass reopened.
        for (String to : new String[]{"Wang", "Li"}) {
            detail.findViewById(R.id.menu).performClick();
            withText(shadowOf(session.app).getLatestPopupWindow().getContentView(), "转移").performClick();
            // session.pick opens the member picker that the detail started and runs the choice of
            // the name on it.
            session.pick(detail, com.dalrerel.cloudcoach.comm.activity.SingleSelectMemberActivity.class, picker -> TestSession.chooseMember(picker, to));
            // The confirmation names the picked member: "确定将项目转移给Wang?" on the first pass and the
            // same with Li on the second.
            TestSession.waitUntil("the confirmation", () -> TestSession.shows(TestSession.dialog(), "确定将项目转移给" + to + "?"));
            TestSession.clickInDialog("确定");
            TestSession.waitUntil("the transfer", () -> TestSession.shows(TestSession.dialog(), "转移成功"));
            // Only the first transfer is checked on the server, against Wang's id.
            if (to.equals("Wang")) assertEquals(wang, session.call("pp.project.project_particulars", "{\"project_id\":\"1\"}").path("userid").asText());
            // Reopening through the tile rebuilds listed, whose row shows the 负责人.
            detail = openListed("Harbor crane upgrade");
            TestSession.waitUntil("the row's 负责人", () -> ((TextView) row(listed, 0).findViewById(R.id.principalName)).getText().toString().equals(to));  // after the cached rows
        }
    }

    /** The shown text view with the text under root, or null. */
    static View shownText(View root, String text) {
        // contentEquals compares the CharSequence without making a string. isShown also needs
        // every ancestor to be visible, so texts on hidden pages or collapsed parts are skipped.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shownText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The shown view with the id under root (fragments repeat ids), or null. */
    static View shown(View root, int id) {
        // isShown rules out copies of the id inside hidden fragments, so the first visible copy in
        // pre-order is the one returned.
        if (root.getId() == id && root.isShown()) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** A tab of the detail, tapped; gives the fragment it shows. */
    private <F extends androidx.fragment.app.Fragment> F tab(ProjectDetailActivity detail, String title, Class<F> shown) throws Exception {
        // The title text sits inside the tab's view. Walking up to the TabLayout.TabView gives the
        // view that takes the click; a title outside any tab would end the walk with a
        // NullPointerException.
        View v = withText(detail.getWindow().getDecorView(), title);
        while (!(v instanceof com.google.android.material.tabs.TabLayout.TabView)) v = (View) v.getParent();
        v.performClick();
        // A one-element array receives the fragment from the lambda. The generic array is made as
        // a Fragment[] and cast, which is an unchecked cast.
        F[] found = (F[]) new androidx.fragment.app.Fragment[1];
        TestSession.waitUntil("the tab " + title, () -> {
            // Scans every fragment of the detail's manager, where the last visible one of the type
            // wins. The wait holds once one has been found.
            for (androidx.fragment.app.Fragment f : detail.getSupportFragmentManager().getFragments()) {
                if (shown.isInstance(f) && f.isVisible()) found[0] = shown.cast(f);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The competitor tab's add button, a company picked, saved; the project's competitors hold it. Its row's delete, confirmed, removes it. */
    @Test
    public void competitorAddedFromItsTab() throws Exception {
        // com_save creates a competitor company, which the picker then lists as its only entry.
        session.call("pp.project.com_save", "{\"name\":\"Northwind Cranes\"}");
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        ProjectCompetitorListFragment list = tab(detail, "竞争对手", ProjectCompetitorListFragment.class);
        // addCompetitor leaves the company picker started, and it is opened next from its intent.
        ProjectCompetitorAddActivity add = addCompetitor(list);
        ProjectSelectCompetitorActivity pick = session.open(ProjectSelectCompetitorActivity.class, TestSession.nextStarted(session.app));
        RecyclerView companies = pick.findViewById(R.id.dataListView);
        TestSession.waitUntil("the companies", () -> companies.getAdapter().getItemCount() == 1);
        // Clicking the company hands it back to the add screen, whose field shows the name right
        // after.
        TestSession.clickRow(companies, 0);
        assertEquals("Northwind Cranes", ((TextView) add.findViewById(R.id.competitorEdite)).getText().toString());
        ((TextView) add.findViewById(R.id.salesEdite)).setText("Lee");
        // The add screen's right button saves the competitor.
        add.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the saved competitor", () -> {
            try {
                // The competitor answer is matched as serialized JSON text, so the check only
                // needs "salesman":"Lee" somewhere in it.
                return session.call("pp.project.project_com_view", "{\"project_id\":\"1\"}").toString().contains("\"salesman\":\"Lee\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The tab's list is read from the fragment's own view rather than the activity's, since
        // fragments repeat ids.
        RecyclerView rows = list.requireView().findViewById(R.id.contentView);
        TestSession.waitUntil("the competitor row", () -> rows.getAdapter().getItemCount() == 1);
        // Deleting asks for confirmation through a MaterialDialog, which is confirmed on the next
        // line.
        row(rows, 0).findViewById(R.id.deleteTextView).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSession.waitUntil("the row gone", () -> rows.getAdapter().getItemCount() == 0);
        // After the delete, no part of the competitor answer mentions Lee.
        assertEquals(false, session.call("pp.project.project_com_view", "{\"project_id\":\"1\"}").toString().contains("Lee"));
    }

    /** The competitor tab's add button, then the add screen's company field: gives the add screen (the company picker is started). */
    private ProjectCompetitorAddActivity addCompetitor(ProjectCompetitorListFragment list) throws Exception {
        View addButton = list.requireView().findViewById(R.id.rightButton);
        // The add button is not visible at first, so the test waits for it before clicking.
        TestSession.waitUntil("the add button", () -> addButton.getVisibility() == View.VISIBLE);
        addButton.performClick();
        ProjectCompetitorAddActivity add = session.open(ProjectCompetitorAddActivity.class, TestSession.nextStarted(session.app));
        // The company field starts the picker. Callers open it themselves from the next started
        // intent.
        add.findViewById(R.id.selectCompetitorEdite).performClick();
        return add;
    }

    /** A new company: the company picker's "+", the new company's screen (its entering user shown), refused without a name;
     *  named, its region picked, one more staff counted, saved: the picker lists it and the server holds it. */
    @Test
    public void competitorCompanyCreatedFromThePicker() throws Exception {
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        addCompetitor(tab(detail, "竞争对手", ProjectCompetitorListFragment.class));
        ProjectSelectCompetitorActivity pick = session.open(ProjectSelectCompetitorActivity.class, TestSession.nextStarted(session.app));
        // The picker's right button opens the form for a new company.
        pick.findViewById(R.id.rightButton).performClick();
        com.dalrerel.cloudcoach.project.activity.ProjectCompetitorSelectAddActivity company = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectCompetitorSelectAddActivity.class, TestSession.nextStarted(session.app));
        // The form fills in the entering user with the logged-in user's name, Tester.
        TestSession.waitUntil("the entering user", () -> "Tester".contentEquals(((TextView) company.findViewById(R.id.realNameEdite)).getText()));
        company.findViewById(R.id.rightButton).performClick();
        // Saving with no name shows the prompt dialog and leaves the form open.
        assertEquals(true, TestSession.shows(TestSession.dialog(), "请输入竞争对手！"));
        ((TextView) company.findViewById(R.id.competitorEdite)).setText("Northwind Cranes");
        company.findViewById(R.id.proviceText).performClick();
        // Both a dialog and its "选择区域" title are awaited before the region picker is used.
        TestSession.waitUntil("the region picker", () -> ShadowDialog.getLatestDialog() != null && TestSession.shows(TestSession.dialog(), "选择区域"));
        // Confirming without choosing keeps the entries the picker shows first at each level.
        TestSession.tap(TestSession.dialog(), "确定");
        // The field joins province, city and district with hyphens.
        assertEquals("Province A-City A-District A", ((TextView) company.findViewById(R.id.proviceText)).getText().toString());
        // One tap on addTotalText raises the staff count, which then saves as total_num "1".
        company.findViewById(R.id.addTotalText).performClick();
        company.findViewById(R.id.rightButton).performClick();
        // The form finishes once the save has been answered.
        TestSession.waitUntil("the save", company::isFinishing);
        RecyclerView companies = pick.findViewById(R.id.dataListView);
        // The picker reloads and lists only the new company.
        TestSession.waitUntil("the new company in the picker", () -> companies.getAdapter().getItemCount() == 1 && TestSession.shows(TestSession.row(companies, 0), "Northwind Cranes"));
        com.fasterxml.jackson.databind.JsonNode saved = session.call("pp.project.get_com_list", "{}").path("list").path(0);
        // The saved company's count and region codes are compared in one list, so a failure shows
        // all four at once.
        assertEquals(java.util.Arrays.asList("1", "10", "1", "1"), java.util.Arrays.asList(saved.path("total_num").asText(), saved.path("province").asText(), saved.path("city").asText(), saved.path("area").asText()));
    }

    /** A project with products, the detail's menu, close ("关单"), which starts with its products, a close status picked, confirmed; the server holds
     *  the project closed as won, with its own amount (万). */
    @Test
    public void closedAsWonFromTheMenu() throws Exception {
        // Template of one product line with id, product name, price and unit price. %<s reuses the
        // unit price for unit_price_new, and the escapes make each line JSON inside a JSON string.
        String line = "{\\\"id\\\":\\\"%s\\\",\\\"parentid\\\":\\\"1\\\",\\\"products\\\":\\\"%s\\\",\\\"price\\\":\\\"%s\\\",\\\"count\\\":2.0,\\\"unit_price\\\":\\\"%s\\\",\\\"unit_price_new\\\":\\\"%<s\\\"}";
        session.call("pp.project.add_projects_custom", "{\"name\":\"Harbor crane upgrade\",\"stage\":\"Proposal\",\"amount\":\"27\",\"product_line\":\"["  // as the project form posts its products (元) and amount (万)
                + String.format(line, "2", "Crane", "240000", "120000") + "," + String.format(line, "3", "Winch", "30000", "15000") + "]\"}");
        // Worked numbers: Crane 2 × 120000 = 240000 and Winch 2 × 15000 = 30000 make 270000 元,
        // which is the 27 万 posted as the amount.
        ProjectDetailActivity detail = openListed("Harbor crane upgrade");
        detail.findViewById(R.id.menu).performClick();
        withText(shadowOf(session.app).getLatestPopupWindow().getContentView(), "关单").performClick();
        ProjectCloseActivity close = session.open(ProjectCloseActivity.class, TestSession.nextStarted(session.app));
        // The close screen totals the products as 270000.00, with two decimals, which shows it has
        // loaded them.
        TestSession.waitUntil("the project's products", () -> ((TextView) close.findViewById(R.id.amountTextView)).getText().toString().equals("270000.00"));
        close.findViewById(R.id.closeView).performClick();
        // The status dialog is laid out so that its "Won" row exists before it is looked for.
        TestSession.waitUntil("the close statuses", () -> ShadowDialog.getLatestDialog() != null && TestSession.shows(TestSession.layOut(TestSession.dialog()), "Won"));
        // Tapping selects Won, and the dialog's positive button below confirms the status.
        TestSession.tap(TestSession.dialog(), "Won");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The right button asks to close the project, and that is confirmed next.
        close.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the confirmation", () -> TestSession.shows(TestSession.dialog(), "确定要关闭项目吗"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSession.waitUntil("the close", close::isFinishing);
        com.fasterxml.jackson.databind.JsonNode closed = session.call("pp.project.project_particulars", "{\"project_id\":\"1\"}");
        // close_status must read "1" for the project closed as Won.
        assertEquals("1", closed.path("close_status").asText());
        assertEquals(27.0, closed.path("amount").asDouble(), 0);  // the project's products, kept
    }

    /** The close audit, the approver's side: Wang's close request on his project, in the audit tab of the user (a manager); a reject
     *  is refused without its reason, then sent with it; Wang asks again and the user approves; the tab's log shows both, the server holds it approved. */
    @Test
    public void closeRequestRejectedThenApproved() throws Exception {
        // Wang is made as a second member so that the project can be transferred to him.
        String wang = session.callAs("13800000001", "Wang", "pp.personal.index", "{}").path("member").path("userid").asText();
        session.call("pp.project.add_projects_custom", "{\"name\":\"Harbor crane upgrade\",\"stage\":\"Proposal\"}");
        session.call("pp.project.transfer_project", "{\"project_id\":\"1\",\"transfer_userid\":\"" + wang + "\"}");
        // Wang's request is made as him, so it reaches the logged-in user's audit tab.
        session.callAs("13800000001", "Wang", "pp.projectcloseaudit.project_apply", "{\"project_id\":\"1\"}");
        ProjectDetailActivity detail = openListed("Harbor crane upgrade");
        // The tab's root view is kept, and its buttons are read from it throughout the test.
        View audit = tab(detail, "审核信息", com.dalrerel.cloudcoach.visit.fragment.ProjectAuditDetailFragment.class).requireView();
        // the loaded audit shows reject alone
        TestSession.waitUntil("the reject button", () -> audit.findViewById(R.id.rejectButton).isShown() && !audit.findViewById(R.id.applyButton).isShown());
        // Reject opens a form dialog whose send button sends the reason.
        audit.findViewById(R.id.rejectButton).performClick();
        View form = TestSession.dialog();
        // Sending with an empty reason is refused, and the dialog stays shown.
        form.findViewById(R.id.sendBackButton).performClick();
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
        ((TextView) form.findViewById(R.id.returnReason)).setText("Price not final");
        form.findViewById(R.id.sendBackButton).performClick();
        // After the reject, the audit's log shows the reason with the "驳回理由：" prefix; layOut makes
        // its rows exist.
        TestSession.waitUntil("the reason in the log", () -> shownText(TestSession.layOut(audit), "驳回理由：Price not final") != null);
        // Wang asks again, so a new request awaits approval.
        session.callAs("13800000001", "Wang", "pp.projectcloseaudit.project_apply", "{\"project_id\":\"1\"}");
        // Leaving the audit tab for the log and coming back is how the test gets the audit tab to
        // show the new request.
        tab(detail, "操作日志", com.dalrerel.cloudcoach.project.fragment.ProjectLogFragment.class);
        tab(detail, "审核信息", com.dalrerel.cloudcoach.visit.fragment.ProjectAuditDetailFragment.class);
        TestSession.waitUntil("the approve button", () -> audit.findViewById(R.id.approveButton).isShown());
        // Approve opens the same kind of dialog, whose returnReason field takes the opinion.
        audit.findViewById(R.id.approveButton).performClick();
        ((TextView) TestSession.dialog().findViewById(R.id.returnReason)).setText("Go ahead");
        TestSession.dialog().findViewById(R.id.sendBackButton).performClick();
        TestSession.waitUntil("the opinion in the log", () -> shownText(TestSession.layOut(audit), "审批意见：Go ahead") != null);
        // close_audit_status must read "2" after the approval.
        assertEquals("2", session.call("pp.project.project_particulars", "{\"project_id\":\"1\"}").path("close_audit_status").asText());
    }

    /** The close audit, the owner's side: the audit tab's submit sends the close request, its recall withdraws it. */
    @Test
    public void closeRequestSubmittedAndRecalled() throws Exception {
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        View audit = tab(detail, "审核信息", com.dalrerel.cloudcoach.visit.fragment.ProjectAuditDetailFragment.class).requireView();
        // The submit button shows once the audit has loaded, and a hidden recall means no request
        // is pending.
        TestSession.waitUntil("the submit button", () -> audit.findViewById(R.id.applyButton).isShown() && !audit.findViewById(R.id.recallButton).isShown());  // loaded: recall hidden
        audit.findViewById(R.id.applyButton).performClick();
        // After a submit the buttons swap: recall is shown and submit is hidden.
        TestSession.waitUntil("the recall button", () -> audit.findViewById(R.id.recallButton).isShown() && !audit.findViewById(R.id.applyButton).isShown());
        // close_audit_status reads "1" while the request is pending, and the recall brings it back
        // to "0".
        assertEquals("1", session.call("pp.project.project_particulars", "{\"project_id\":\"1\"}").path("close_audit_status").asText());
        audit.findViewById(R.id.recallButton).performClick();
        TestSession.waitUntil("the submit button again", () -> audit.findViewById(R.id.applyButton).isShown());
        assertEquals("0", session.call("pp.project.project_particulars", "{\"project_id\":\"1\"}").path("close_audit_status").asText());
    }

    /** The detail's "more" part (shown at first), the participants' add cell, a colleague picked; then the observers' add cell,
     *  another picked. The server holds both, and each grid shows its member. */
    @Test
    public void participantAndObserverAddedFromTheDetail() throws Exception {
        // Wang and Li are made beside the logged-in user, giving the three members that the picker
        // must list.
        String wang = session.callAs("13800000001", "Wang", "pp.personal.index", "{}").path("member").path("userid").asText();
        String li = session.callAs("13800000002", "Li", "pp.personal.index", "{}").path("member").path("userid").asText();
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        // addMember hands the picker's result back to the detail, which then saves the
        // participant.
        addMember(detail, R.id.joinedUserListView, "Wang");
        TestSession.waitUntil("the participant on the server", () -> {
            try {
                // partners is compared as text and must hold only Wang's id.
                return session.call("pp.project.project_particulars", "{\"project_id\":\"1\"}").path("partners").asText().equals(wang);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The grid's id can repeat, so the shown copy is found first and the name is searched
        // within it.
        TestSession.waitUntil("the participant in its grid", () -> shownText(shown(TestSession.layOut(detail.getWindow().getDecorView()), R.id.joinedUserListView), "Wang") != null);
        addMember(detail, R.id.observedUserListView, "Li");
        TestSession.waitUntil("the observer in its grid", () -> shownText(shown(TestSession.layOut(detail.getWindow().getDecorView()), R.id.observedUserListView), "Li") != null);
        // observer must hold Li's id.
        assertEquals(li, session.call("pp.project.project_particulars", "{\"project_id\":\"1\"}").path("observer").asText());
    }

    /** The add cell of the member grid (of the "more" part), the member of the name ticked among the company's three, confirmed. */
    private void addMember(ProjectDetailActivity detail, int grid, String name) throws Exception {
        View[] add = new View[1];
        // The add cell appears once the grid is filled, and the array carries it out of the
        // lambda.
        TestSession.waitRunning("the grid's add cell", () -> {
            View members = shown(TestSession.layOut(detail.getWindow().getDecorView()), grid);
            return members != null && (add[0] = members.findViewById(R.id.addButton)) != null;
        });
        add[0].performClick();
        // The add cell starts the picker for a result from the detail, so its intent is read from
        // the detail's shadow rather than from the application's queue.
        Intent toPick = shadowOf(detail).getNextStartedActivityForResult().intent;
        com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity pick = session.open(com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity.class, toPick);
        RecyclerView[] members = new RecyclerView[1];
        // The picker's shown list must hold three members: the user, Wang and Li.
        TestSession.waitUntil("the members in the picker", () -> (members[0] = (RecyclerView) shown(pick.getWindow().getDecorView(), R.id.contactList)) != null
                && members[0].getAdapter().getItemCount() == 3);
        // Each of the three rows is checked for the name, and only the matching one is clicked.
        for (int i = 0; i < 3; i++) if (withText(TestSession.row(members[0], i), name) != null) TestSession.clickText(TestSession.row(members[0], i), name);
        View ok = null;
        // The ok button is taken from the org member fragment. If that fragment is not there, ok
        // stays null and the click throws.
        for (androidx.fragment.app.Fragment f : pick.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.dalrerel.cloudcoach.comm.fragment.SelectOrgMemberFragment) ok = f.requireView().findViewById(R.id.okButton);
        }
        ok.performClick();
        // Robolectric does not carry a result between activities built by the test, so the
        // picker's result code and intent are handed to the detail by hand.
        shadowOf(detail).receiveResult(toPick, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    }

    /** The analysis tab's AI entry; the advice about this project shows on the AI screen. */
    @Test
    public void aiAdviceShowsForTheProject() throws Exception {
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        // The AI entry sits in the analysis tab's view.
        ProjectAnalysisDetailFragment analysis = tab(detail, "项目分析", ProjectAnalysisDetailFragment.class);
        analysis.requireView().findViewById(R.id.aiTextView).performClick();
        ProjectDetailAiSuggestionActivity ai = session.open(ProjectDetailAiSuggestionActivity.class, TestSession.nextStarted(session.app));
        RecyclerView answers = ai.findViewById(R.id.listView);
        // The answer is typed out letter by letter.
        TestSession.waitRunning("the advice", () -> answers.getAdapter().getItemCount() == 1
                && containing(TestSession.row(answers, 0), "for Harbor crane upgrade") != null);
    }

    /** The first text view under root whose text contains the part, or null. */
    static View containing(View root, String part) {
        // Matches on a substring, for texts that carry more around the part being looked for.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = containing(((ViewGroup) root).getChildAt(i), part);
            if (found != null) return found;
        }
        return null;
    }

    /** The message list (nothing starts it: opened by its Intent): a participants' change is listed; its row opens the project. */
    @Test
    public void projectMessageOpensTheProject() throws Exception {
        String wang = session.callAs("13800000001", "Wang", "pp.personal.index", "{}").path("member").path("userid").asText();
        // A project with only a name, which takes id 1.
        session.call("pp.project.add_projects_custom", "{\"name\":\"Harbor crane upgrade\"}");
        // Saving Wang as a participant makes the message that the list shows.
        session.call("pp.project.save_partners", "{\"project_id\":\"1\",\"partners\":\"" + wang + "\"}");
        // The list is built straight from a plain intent.
        ProjectMessageListActivity messages = session.open(ProjectMessageListActivity.class, new Intent(session.app, ProjectMessageListActivity.class));
        RecyclerView rows = messages.findViewById(R.id.listView);
        TestSession.waitUntil("the project's message", () -> rows.getAdapter().getItemCount() == 1);
        // Clicking the row starts the detail of the project.
        TestSession.clickRow(rows, 0);
        Intent toDetail = TestSession.nextStarted(session.app);
        assertEquals(ProjectDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        ProjectDetailActivity detail = session.open(ProjectDetailActivity.class, toDetail);
        TestSession.waitUntil("the project", () -> withText(detail.getWindow().getDecorView(), "Harbor crane upgrade") != null);
    }

    /** The visit tab lists this project's visits, counted under their state. */
    @Test
    public void visitsOfTheProjectListed() throws Exception {
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        // A second project, id 2, gets its own finished visit, so the tab must count only project
        // 1's.
        session.call("pp.project.add_projects_custom", "{\"name\":\"Depot lighting\"}");
        session.call("pp.visit.addVisitBase", "{\"prjid\":\"1\",\"is_finish\":\"1\"}");
        session.call("pp.visit.addVisitBase", "{\"prjid\":\"2\",\"is_finish\":\"1\"}");
        ProjectVisitListFragment visits = tab(detail, "拜访计划", ProjectVisitListFragment.class);
        TestSession.waitUntil("the done visits' count", () -> TestSession.shows(visits.requireView(), "已完成\u00a01"));
        // Tapping the count filters the list down to done visits.
        TestSession.tap(visits.requireView(), "已完成\u00a01");
        RecyclerView rows = visits.requireView().findViewById(R.id.listView);
        TestSession.waitUntil("the project's visit", () -> rows.getAdapter().getItemCount() == 1);
    }

    /** A fragment of the class among the screen's fragments and theirs, or null. */
    static <F extends androidx.fragment.app.Fragment> F fragment(androidx.fragment.app.FragmentManager fm, Class<F> type) {
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            // Descends only into the child managers of added fragments, since
            // getChildFragmentManager throws for a fragment not attached. The search is
            // depth-first, in the managers' order.
            F found = type.isInstance(f) ? type.cast(f) : f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** The funnel part's title opens the stages at the project's own, with its settings and actions; a client action's
     *  progress updated shows on its row and in its updates; advancing moves the project on to the next stage. */
    @Test
    public void funnelStageAdvanced() throws Exception {
        // stages waits for Proposal to show before handing the screen back.
        ProjectStageListActivity stages = stages(openDetail("Harbor crane upgrade"));
        TextView stage = stages.findViewById(R.id.leftTextView);
        // Each expected text is passed as the assertion's message, so a failure names it.
        for (String shown : new String[]{"分析阶段:Evaluation", "停留时间:0天", "商机保护天数:45天", "建议动作:Demonstrate the solution to the users"})
            assertNotNull(shown, withText(stages.getWindow().getDecorView(), shown));
        // The client actions list sits in ProjectStageBehaviorFragment, found anywhere among the
        // stage screen's fragments.
        RecyclerView client = fragment(stages.getSupportFragmentManager(), com.dalrerel.cloudcoach.project.fragment.ProjectStageBehaviorFragment.class).requireView().findViewById(R.id.listView);
        // The sales actions are read from their salesContent views, in list order.
        assertEquals(java.util.List.of("Present the proposal", "Run the reference visit"), TestSession.texts(fragment(stages.getSupportFragmentManager(), com.dalrerel.cloudcoach.project.fragment.ProjectStageSalesFragment.class).requireView().findViewById(R.id.listView), R.id.salesContent));
        // The first client action's update button opens a dialog with a seek bar and a note, set
        // to 40 and "Proposal sent".
        TestSession.row(client, 0).findViewById(R.id.updateText).performClick();
        ((android.widget.SeekBar) TestSession.dialog().findViewById(R.id.seekBar)).setProgress(40);
        ((android.widget.EditText) TestSession.dialog().findViewById(R.id.inputText)).setText("Proposal sent");
        TestSession.dialog().findViewById(R.id.saveText).performClick();
        // The row shows the progress followed by a percent sign.
        TestSession.waitUntil("the action at 40%", () -> TestSession.texts(client, R.id.progressTextView).get(0).equals("40%"));
        // lookText opens the action's list of updates.
        TestSession.row(client, 0).findViewById(R.id.lookText).performClick();
        RecyclerView notes = session.open(com.dalrerel.cloudcoach.project.activity.ProjectStageUpdateListActivity.class, TestSession.nextStarted(session.app)).findViewById(R.id.listView);
        // The one update shows its note with the "更新说明:" prefix.
        TestSession.waitUntil("the action's update", () -> notes.getAdapter().getItemCount() == 1 && TestSession.shows(TestSession.row(notes, 0), "更新说明:Proposal sent"));
        // completeTextView advances the stage after a confirmation.
        stages.findViewById(R.id.completeTextView).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The stage text moves on from Proposal to Negotiation.
        TestSession.waitUntil("the next stage", () -> "Negotiation".contentEquals(stage.getText()));
        assertEquals("Negotiation", session.call("pp.project.project_particulars", "{\"project_id\":\"1\"}").path("stage").asText());
    }

    /** The funnel part's title: the stages screen, once it shows the project's stage (Proposal). */
    private ProjectStageListActivity stages(ProjectDetailActivity detail) throws Exception {
        ProjectFunnelFragment[] funnel = new ProjectFunnelFragment[1];
        // The funnel is a fragment of the detail, and its view is only used once it has resumed.
        TestSession.waitUntil("the funnel part", () -> (funnel[0] = fragment(detail.getSupportFragmentManager(), ProjectFunnelFragment.class)) != null && funnel[0].isResumed());
        // titleBackView is the funnel part's title, which opens the stages screen.
        funnel[0].requireView().findViewById(R.id.titleBackView).performClick();
        ProjectStageListActivity stages = session.open(ProjectStageListActivity.class, TestSession.nextStarted(session.app));
        // The stage screen loads after it opens, so the helper waits for Proposal before handing
        // it back.
        TestSession.waitUntil("the project's stage", () -> "Proposal".contentEquals(((TextView) stages.findViewById(R.id.leftTextView)).getText()));
        return stages;
    }

    /** The stages' lists: the stages screen's menu opens the project's funnel actions, then the follow-ups made at its stage's funnel step (another stage's left out). */
    @Test
    public void stageActionsAndFollowUpsListed() throws Exception {
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        // The header of funnel_stage_task gives the id of the project's current funnel stage, at
        // which one follow-up is then filed.
        String stage = session.call("pp.projectFunnel.funnel_stage_task", "{\"project_id\":\"1\"}").path("header").path("funnel_stage_id").asText();
        // An action of the project, to be listed under the menu's 行动计划.
        session.call("pp.projectFunnel.add_action", "{\"pro_id\":\"1\",\"action_target\":\"Demo the crane control\"}");
        // encode_note holds the note already encoded, in the form the app sends it. This one is
        // filed at the current stage.
        session.call("pp.followup.fo_add", "{\"pro_id\":\"1\",\"encode_note\":\"U2l0ZSBzdXJ2ZXk=\",\"funnel_role_id\":\"" + stage + "\"}");
        // The same kind of follow-up filed at stage "99", which is not the project's stage, must
        // stay out of the list.
        session.call("pp.followup.fo_add", "{\"pro_id\":\"1\",\"encode_note\":\"Rmlyc3QgY2FsbA==\",\"funnel_role_id\":\"99\"}");
        ProjectStageListActivity stages = stages(detail);
        stages.findViewById(R.id.menu).performClick();
        // TestSession.popup gives the menu's popup, in which 行动计划 is tapped.
        TestSession.tap(TestSession.popup(), "行动计划");
        RecyclerView actions = session.open(com.dalrerel.cloudcoach.project.activity.ProjectStageActionListActivity.class, TestSession.nextStarted(session.app)).findViewById(R.id.contentView);
        TestSession.waitUntil("the project's action", () -> actions.getAdapter().getItemCount() == 1 && TestSession.shows(TestSession.row(actions, 0), "Demo the crane control"));
        stages.findViewById(R.id.menu).performClick();
        TestSession.tap(TestSession.popup(), "跟进记录");
        RecyclerView followUps = session.open(com.dalrerel.cloudcoach.project.activity.ProjectStageFollowUpListActivity.class, TestSession.nextStarted(session.app)).findViewById(R.id.contentView);
        // One row only: the follow-up filed at the current stage.
        TestSession.waitUntil("the stage's follow-up", () -> followUps.getAdapter().getItemCount() == 1 && TestSession.shows(TestSession.row(followUps, 0), "Site survey"));
    }

    /** The situation part's edit button, a question answered from its options, saved; the project's situation holds the answer. */
    @Test
    public void situationAnsweredAndSaved() throws Exception {
        // The situation part is ProjectProcessFragment, and it is edited in
        // ProjectProcessSimpleEditActivity.
        answerFirstQuestion(openDetail("Harbor crane upgrade"), ProjectProcessFragment.class, ProjectProcessSimpleEditActivity.class, "Approved");
        // situation_logic is a list, and its first entry's name holds the answer.
        assertEquals("Approved", session.call("pp.project.project_particulars", "{\"project_id\":\"1\"}").path("situation_logic").path(0).path("name").asText());
    }

    /** The buying process: its part's edit button (ProjectProcessSimpleBuyEditActivity), a step answered, saved; the situation answered before stays. */
    @Test
    public void buyingProcessAnsweredAndSaved() throws Exception {
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        // The situation is answered first, so the check at the end shows that saving the buying
        // process keeps it.
        answerFirstQuestion(detail, ProjectProcessFragment.class, ProjectProcessSimpleEditActivity.class, "Approved");
        answerFirstQuestion(detail, com.dalrerel.cloudcoach.project.fragment.ProjectProcessBuyFragment.class,
                com.dalrerel.cloudcoach.project.activity.ProjectProcessSimpleBuyEditActivity.class, "Board review");
        com.fasterxml.jackson.databind.JsonNode project = session.call("pp.project.project_particulars", "{\"project_id\":\"1\"}");
        // procedure_logic holds the buying process answer.
        assertEquals("Board review", project.path("procedure_logic").path(0).path("name").asText());
        assertEquals("Approved", project.path("situation_logic").path(0).path("name").asText());
    }

    /** The combined editor: the detail's check button opens the situation and buying process pages; the first page answered
     *  moves on by itself, the last is swiped to, answered and saved: the project holds both answers and the editor turns to the roles. */
    @Test
    public void situationAndProcessSavedInTheCombinedEditor() throws Exception {
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        // The check button only shows after the detail has loaded.
        TestSession.waitUntil("the check button", () -> detail.findViewById(R.id.projectCheckButton).isShown());
        detail.findViewById(R.id.projectCheckButton).performClick();
        com.dalrerel.cloudcoach.project.activity.ProjectProcessEditActivity edit = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectProcessEditActivity.class, TestSession.nextStarted(session.app));
        androidx.viewpager.widget.ViewPager pages = edit.findViewById(R.id.viewpager);
        // The pages load their questions, and layOut makes the options exist.
        TestSession.waitUntil("the questions", () -> withText(TestSession.layOut(pages), "Approved") != null);
        // Answering page 0 moves the pager on to page 1 by itself.
        TestSession.clickText(pages, "Approved");
        TestSession.waitRunning("the next question", () -> pages.getCurrentItem() == 1);
        pages.setCurrentItem(2);  // swiped to the last
        // The option is searched on the laid-out pager, whose page 2 is now the current one.
        TestSession.clickText(TestSession.layOut(pages), "Board review");
        // Several pages each hold a save button with the same id. The walk therefore goes up from
        // the option to the page that is the pager's direct child, and the save button is found
        // within that page.
        View page = withText(pages, "Board review");
        while (page.getParent() != pages) page = (View) page.getParent();
        page.findViewById(R.id.btnSaveProcessLogic).performClick();
        com.google.android.material.tabs.TabLayout tabs = edit.findViewById(R.id.tabs);
        // The roles tab is at position 1 of the editor's tabs.
        TestSession.waitUntil("the roles tab", () -> tabs.getSelectedTabPosition() == 1);
        com.fasterxml.jackson.databind.JsonNode project = session.call("pp.project.project_particulars", "{\"project_id\":\"1\"}");
        assertEquals("Approved", project.path("situation_logic").path(0).path("name").asText());
        assertEquals("Board review", project.path("procedure_logic").path(0).path("name").asText());
    }

    /** The detail's part, its edit button, the editor's first question answered from its options, saved: the part shows the answer. */
    private void answerFirstQuestion(ProjectDetailActivity detail, Class<? extends androidx.fragment.app.Fragment> partType,
            Class<? extends ProjectProcessSimpleEditActivity> editor, String answer) throws Exception {
        androidx.fragment.app.Fragment[] part = new androidx.fragment.app.Fragment[1];
        // Waits for the part to have resumed and for its edit button to be visible.
        TestSession.waitUntil("the part", () -> (part[0] = fragment(detail.getSupportFragmentManager(), partType)) != null
                && part[0].isResumed() && part[0].requireView().findViewById(R.id.editButton).getVisibility() == View.VISIBLE);
        part[0].requireView().findViewById(R.id.editButton).performClick();
        // The editor class is passed in, and ProjectProcessSimpleBuyEditActivity is accepted as a
        // subclass of ProjectProcessSimpleEditActivity.
        ProjectProcessSimpleEditActivity edit = session.open(editor, TestSession.nextStarted(session.app));
        // content_layout becomes visible once the questions have loaded.
        TestSession.waitUntil("the questions' options", () -> edit.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        // Clicking the first question opens its options dialog.
        TestSession.clickRow(edit.findViewById(R.id.listView), 0);
        // The dialog is laid out before the tap so that its options exist.
        TestSession.tap(TestSession.layOut(TestSession.dialog()), answer);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The right button saves, and the editor finishes once the save has been answered.
        edit.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the save", edit::isFinishing);
        // The part reloads and shows the answer.
        TestSession.waitUntil("the answer in the part", () -> withText(TestSession.layOut(part[0].requireView()), answer) != null);
    }

    /** The key people part's add button, a person named and saved; the project's people hold them and the part lists them.
     *  The row opens the person's detail, whose menu's delete, confirmed, removes them. */
    @Test
    public void keyPersonAdded() throws Exception {
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        ProjectPeopleEditFragment[] part = new ProjectPeopleEditFragment[1];
        // Waits for the part to have resumed with its add button visible.
        TestSession.waitUntil("the key people part", () -> (part[0] = fragment(detail.getSupportFragmentManager(), ProjectPeopleEditFragment.class)) != null
                && part[0].isResumed() && part[0].requireView().findViewById(R.id.addRoleButton).getVisibility() == View.VISIBLE);
        // addRoleButton opens the key person form.
        part[0].requireView().findViewById(R.id.addRoleButton).performClick();
        ProjectPeopleEditActivity add = session.open(ProjectPeopleEditActivity.class, TestSession.nextStarted(session.app));
        ((TextView) add.findViewById(R.id.textNameValue)).setText("Li Lei");
        ((TextView) add.findViewById(R.id.textDeptValue)).setText("Purchasing");
        // The right button saves, and the form closes afterwards.
        add.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the save", add::isFinishing);
        // The first entry of logic_people_list is the person just saved.
        assertEquals("Li Lei", session.call("pp.project.logic_people_list", "{\"project_id\":\"1\"}").path(0).path("name").asText());
        RecyclerView people = part[0].requireView().findViewById(R.id.listView);
        TestSession.waitUntil("the person listed", () -> people.getAdapter().getItemCount() == 1);
        // The row opens the person's detail.
        TestSession.clickRow(people, 0);
        com.dalrerel.cloudcoach.project.activity.ProjectPeopleDetailActivity person = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectPeopleDetailActivity.class, TestSession.nextStarted(session.app));
        person.findViewById(R.id.menu).performClick();
        // Delete is tapped in the popup, then confirmed in the MaterialDialog.
        TestSession.tap(TestSession.popup(), "删除");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The detail closes and the part's list empties.
        TestSession.waitUntil("the person gone from the part", () -> person.isFinishing() && people.getAdapter().getItemCount() == 0);
        assertEquals(0, session.call("pp.project.logic_people_list", "{\"project_id\":\"1\"}").size());
    }

    /** The key person form's contact button, a contact ticked in PeopleSingleSelectClientContactActivity and
     *  confirmed: the form takes the contact's name, and the person saved is that contact. */
    @Test
    public void keyPersonTakenFromAContact() throws Exception {
        // A contact with no client, which takes id 1.
        session.call("pp.contact.contact_private_add_judge", "{\"name\":\"Han Meimei\"}");
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        ProjectPeopleEditFragment[] part = new ProjectPeopleEditFragment[1];
        TestSession.waitUntil("the key people part", () -> (part[0] = fragment(detail.getSupportFragmentManager(), ProjectPeopleEditFragment.class)) != null
                && part[0].isResumed() && part[0].requireView().findViewById(R.id.addRoleButton).getVisibility() == View.VISIBLE);
        part[0].requireView().findViewById(R.id.addRoleButton).performClick();
        ProjectPeopleEditActivity add = session.open(ProjectPeopleEditActivity.class, TestSession.nextStarted(session.app));
        // The contact button starts the contact picker, which session.pick handles.
        add.findViewById(R.id.selectContactButton).performClick();
        session.pick(add, com.dalrerel.cloudcoach.contact.activity.PeopleSingleSelectClientContactActivity.class, pick -> {
            RecyclerView contacts = pick.findViewById(R.id.listView);
            try {
                // waitUntil throws InterruptedException, a checked exception this lambda cannot
                // pass on, so it is rethrown as an AssertionError.
                TestSession.waitUntil("the contacts", () -> contacts.getAdapter().getItemCount() == 1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            TestSession.clickRow(contacts, 0);
            pick.findViewById(R.id.okButton).performClick();
        });
        // Picking the contact fills the name field.
        TestSession.waitUntil("the contact in the form", () -> "Han Meimei".equals(((TextView) add.findViewById(R.id.textNameValue)).getText().toString()));
        add.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the save", add::isFinishing);
        com.fasterxml.jackson.databind.JsonNode person = session.call("pp.project.logic_people_list", "{\"project_id\":\"1\"}").path(0);
        assertEquals("Han Meimei", person.path("name").asText());
        // contact_id "1" ties the saved person to that contact.
        assertEquals("1", person.path("contact_id").asText());
    }

    /** A key person's read-only detail: the analysis tab's org chart, a tap on the key person's box: their detail, without its menu. */
    @Test
    public void keyPersonReadFromTheOrgChart() throws Exception {
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        // Li Lei is added with support 1 directly on the server.
        session.call("pp.project.add_people", "{\"project_id\":\"1\",\"name\":\"Li Lei\",\"department\":\"Purchasing\",\"support\":\"1\"}");
        // The report is run before the analysis tab is opened.
        runReport(detail);
        ProjectAnalysisDetailFragment analysis = tab(detail, "项目分析", ProjectAnalysisDetailFragment.class);
        TestSession.waitUntil("the org chart tab", () -> withText(analysis.requireView(), "组织结构") != null);
        ((com.google.android.material.tabs.TabLayout) analysis.requireView().findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        // The org chart sits at tab 1 of the analysis's tabs, whose tab view is clicked just
        // above.
        java.util.List<?>[] boxes = new java.util.List<?>[1];
        TestSession.waitUntil("Li Lei's box", () -> {
            // The chart's id can repeat, so only the shown copy is taken, and the wait goes on
            // until it is there.
            View chart = shown(detail.getWindow().getDecorView(), R.id.orgStructView);
            if (chart == null) return false;
            try {  // the boxes the chart drew, where a tap finds its person
                // rectList is a private field, so it is read by reflection. If it is not there,
                // the test fails with an AssertionError.
                java.lang.reflect.Field f = chart.getClass().getDeclaredField("rectList");
                f.setAccessible(true);
                boxes[0] = (java.util.List<?>) f.get(chart);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // An empty list means the chart has not drawn yet, so the wait goes on.
            if (boxes[0].isEmpty()) return false;
            // Li Lei is the only key person, so the first box is taken as his.
            android.graphics.RectF box = ((com.dalrerel.cloudcoach.widget.OrgStructView.Rect) boxes[0].get(0)).getRect();
            // Box coordinates are in the chart's content, so the scroll offset is taken off to
            // give view coordinates. Only a down event is sent, and returning true ends the wait
            // after a single tap.
            chart.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, box.centerX() - chart.getScrollX(), box.centerY() - chart.getScrollY(), 0));
            return true;
        });
        com.dalrerel.cloudcoach.project.activity.ProjectPeopleDetailUnEidtActivity person = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectPeopleDetailUnEidtActivity.class, TestSession.nextStarted(session.app));
        // Purchasing, his department, shows once the detail has loaded.
        TestSession.waitUntil("the person's values", () -> withText(person.getWindow().getDecorView(), "Purchasing") != null);
        assertNotNull(withText(person.getWindow().getDecorView(), "Li Lei"));
        // The read-only detail hides its menu as INVISIBLE.
        assertEquals(View.INVISIBLE, person.findViewById(R.id.menu).getVisibility());
    }

    /** The plan tab's add button, a key person and an action type picked, a time set, saved; the plan is listed and on the server. */
    @Test
    public void actionPlanAdded() throws Exception {
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        // Li Lei is added with contact_id 5, and the saved plan's peoples_id takes that id.
        session.call("pp.project.add_people", "{\"project_id\":\"1\",\"name\":\"Li Lei\",\"contact_id\":\"5\"}");
        ProjectActionPlanListFragment plans = tab(detail, "行动计划", ProjectActionPlanListFragment.class);
        plans.requireView().findViewById(R.id.rightButton).performClick();
        // The intent is kept so the add screen's result can be handed back to the detail later.
        Intent toAdd = TestSession.nextStarted(session.app);
        ProjectPlanAddActivity add = session.open(ProjectPlanAddActivity.class, toAdd);
        RecyclerView chosen = add.findViewById(R.id.peopleList);
        // The people list starts with an add cell in its first row.
        TestSession.row(chosen, 0).findViewById(R.id.addButton).performClick();
        session.pick(add, ProjectSelectPeopleActivity.class, pick -> {
            RecyclerView people = pick.findViewById(R.id.listView);
            try {
                TestSession.waitUntil("the project's key people", () -> people.getAdapter().getItemCount() == 1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            TestSession.clickRow(people, 0);
            // The picker's right button confirms the person.
            pick.findViewById(R.id.rightButton).performClick();
        });
        add.findViewById(R.id.editPlanType).performClick();
        // pickFirstType takes the first action type.
        pickFirstType(add, "the action types");
        add.findViewById(R.id.editPlanTime).performClick();
        // Confirming the time picker keeps the time it shows.
        TestSession.tap(TestSession.dialog(), "确定");
        ((TextView) add.findViewById(R.id.editPlanContent)).setText("Demo the crane control");
        add.findViewById(R.id.rightButton).performClick();
        // Saving shows "保存成功", which is confirmed before the screen finishes.
        TestSession.waitUntil("the saved note", () -> TestSession.shows(TestSession.dialog(), "保存成功"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSession.waitUntil("the save", add::isFinishing);
        // The result is handed back by hand, since Robolectric does not carry it between these
        // activities.
        shadowOf(detail).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // peoples_id must be the contact id 5.
        assertEquals("5", session.call("pp.logicAnalyse.list_action_plan", "{\"project_id\":\"1\"}").path(0).path("peoples_id").asText());
        RecyclerView rows = plans.requireView().findViewById(R.id.contentView);
        TestSession.waitUntil("the plan listed", () -> rows.getAdapter().getItemCount() == 1);
        TestSession.clickRow(rows, 0);
        // The row starts the plan detail for a result from the detail, so its intent is read from
        // the detail's shadow.
        com.dalrerel.cloudcoach.project.activity.ProjectPlanDetailActivity plan = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectPlanDetailActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent);
        TestSession.waitUntil("the plan's detail", () -> TestSession.shows(plan.getWindow().getDecorView(), "Demo the crane control"));
        plan.findViewById(R.id.menu).performClick();
        // 编辑 in the plan's menu opens the edit form.
        TestSession.tap(TestSession.popup(), "编辑");
        com.dalrerel.cloudcoach.project.activity.ProjectPlanEditActivity edit = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectPlanEditActivity.class, TestSession.nextStarted(session.app));
        TextView content = edit.findViewById(R.id.editPlanContent);
        // The form loads the plan before its content is changed.
        TestSession.waitUntil("the plan in the form", () -> content.getText().toString().equals("Demo the crane control"));
        content.setText("Demo the crane remote");
        edit.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the edit saved", () -> {
            try {
                return session.call("pp.logicAnalyse.list_action_plan", "{\"project_id\":\"1\"}").path(0).path("action_target").asText().equals("Demo the crane remote");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The funnel part's row of the project's stage, once listed. */
    private View stageRow(ProjectDetailActivity detail) throws Exception {
        ProjectFunnelFragment[] funnel = new ProjectFunnelFragment[1];
        RecyclerView[] rows = new RecyclerView[1];
        // The funnel's list must hold exactly one row, the project's stage.
        TestSession.waitUntil("the funnel's stage row", () -> (funnel[0] = fragment(detail.getSupportFragmentManager(), ProjectFunnelFragment.class)) != null
                && funnel[0].isResumed() && (rows[0] = funnel[0].requireView().findViewById(R.id.listView)).getAdapter().getItemCount() == 1);
        return TestSession.row(rows[0], 0);
    }

    /** The stage row's "创建行动", the choice of the text confirmed. */
    private void createFromTheFunnelStage(ProjectDetailActivity detail, String choice) throws Exception {
        // creatAction opens a choice dialog.
        stageRow(detail).findViewById(R.id.creatAction).performClick();
        // The dialog is laid out before the tap so that its options exist.
        TestSession.tap(TestSession.layOut(TestSession.dialog()), choice);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** A stage's follow-up: the funnel part's stage row, "创建行动", "创建跟进", a note saved: the server holds it for this project and stage;
     *  the stage row lists it, and its item opens the follow-up. */
    @Test
    public void followUpCreatedFromTheFunnelStage() throws Exception {
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        createFromTheFunnelStage(detail, "创建跟进");
        // The follow-up form opens, and its note is set to "Site survey" before saving.
        com.dalrerel.cloudcoach.project.activity.ProjectAddFunnelFollowUpActivity add = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectAddFunnelFollowUpActivity.class, TestSession.nextStarted(session.app));
        ((TextView) add.findViewById(R.id.followContent)).setText("Site survey");
        add.findViewById(R.id.rightButton).performClick();
        // The screen finishes once the save has been answered.
        TestSession.waitUntil("the follow-up saved", add::isFinishing);
        com.fasterxml.jackson.databind.JsonNode saved = session.records("followup").get(0);
        // The record's project, note and stage are compared in one list. The note is held in the
        // encoded form the screen sends, and it is compared as that literal.
        assertEquals(java.util.Arrays.asList("1", "U2l0ZSBzdXJ2ZXk=", session.call("pp.projectFunnel.funnel_stage_task", "{\"project_id\":\"1\"}").path("header").path("funnel_stage_id").asText()),
                java.util.Arrays.asList(saved.path("pro_id").asText(), saved.path("encode_note").asText(), saved.path("funnel_role_id").asText()));
        // Back on the detail, the funnel's stage row reloads with the follow-up.
        session.backTo(detail);
        TestSession.waitUntil("the follow-up in the stage row", () -> {
            try {
                // stageRow throws a checked Exception itself, so it is wrapped the same way as a
                // server call.
                return TestSession.shows(stageRow(detail), "Site survey");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The follow-up's text in the stage row opens it.
        TestSession.clickText(stageRow(detail), "Site survey");
        com.dalrerel.cloudcoach.project.activity.ProjectFollowUpDetailsActivity followUp = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectFollowUpDetailsActivity.class, TestSession.nextStarted(session.app));
        // containing is used since the note shows with more text around it.
        TestSession.waitUntil("the follow-up's note", () -> ProjectDetailTest.containing(TestSession.layOut(followUp.getWindow().getDecorView()), "Site survey") != null);
    }

    /** A stage's visit: the stage row's "创建拜访", the visit form (its project set), a date and visit type given: the server holds the project's visit for this stage. */
    @Test
    public void visitCreatedFromTheFunnelStage() throws Exception {
        createFromTheFunnelStage(openDetail("Harbor crane upgrade"), "创建拜访");
        com.dalrerel.cloudcoach.project.activity.ProjectAddVisitActivity add = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectAddVisitActivity.class, TestSession.nextStarted(session.app));
        // The visit form opens with the project's name already filled in.
        assertEquals("Harbor crane upgrade", ((TextView) add.findViewById(R.id.projectEdit)).getText().toString());
        add.findViewById(R.id.dateEdit).performClick();
        // The date dialog's ok keeps the date it shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        add.findViewById(R.id.visitTypeEdit).performClick();
        pickFirstType(add, "the visit types");
        add.findViewById(R.id.nextButton).performClick();
        // A MaterialDialog shows once the visit has been saved.
        TestSession.waitUntil("the saved dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        com.fasterxml.jackson.databind.JsonNode visit = session.call("pp.visit.getVisitList", "{}").path("list").get(0);
        // The visit's project name and funnel stage id must match the project and its current
        // stage.
        assertEquals(java.util.Arrays.asList("Harbor crane upgrade", session.call("pp.projectFunnel.funnel_stage_task", "{\"project_id\":\"1\"}").path("header").path("funnel_stage_id").asText()),
                java.util.Arrays.asList(visit.path("project_name").asText(), visit.path("funnel_role_id").asText()));
    }

    /** The funnel part's stage row, "创建行动", "创建日程": a schedule of this project is saved. */
    @Test
    public void scheduleCreatedFromTheFunnelStage() throws Exception {
        createFromTheFunnelStage(openDetail("Harbor crane upgrade"), "创建日程");
        com.dalrerel.cloudcoach.project.activity.ProjectAddScheduleActivity add = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectAddScheduleActivity.class, TestSession.nextStarted(session.app));
        // correlation shows the project that the schedule belongs to.
        assertEquals("Harbor crane upgrade", ((TextView) add.findViewById(R.id.correlation)).getText().toString());
        ((TextView) add.findViewById(R.id.scheduleTitle)).setText("Site survey");
        add.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the schedule saved", add::isFinishing);
        com.fasterxml.jackson.databind.JsonNode saved = session.records("schedule").get(0);
        // asText with a default: if project_id is missing, pro_id's text is compared instead, so
        // either key passes.
        assertEquals("1", saved.path("project_id").asText(saved.path("pro_id").asText()));
    }

    /** The funnel stage row's "update info", the role table's person, a support level chosen and saved; the person holds it. */
    @Test
    public void roleActionUpdatedFromTheFunnelStage() throws Exception {
        com.dalrerel.cloudcoach.project.activity.ProjectDetailRoleActionEditActivity edit = roleActionEdit();
        TextView support = edit.findViewById(R.id.textSupportValue);
        // textSupportValue opens the support levels, where "Supports us" is tapped and confirmed.
        support.performClick();
        TestSession.tap(TestSession.layOut(TestSession.dialog()), "Supports us");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        edit.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the save", edit::isFinishing);
        // support "1" is the "Supports us" level.
        assertEquals("1", session.call("pp.project.logic_people_list", "{\"project_id\":\"1\"}").path(0).path("support").asText());
    }

    /** The role table person's update failing (the server gone): the edit screen stays open with the failure's message, not closed as saved. */
    @Test
    public void aFailedRoleActionUpdateKeepsTheEditScreen() throws Exception {
        com.dalrerel.cloudcoach.project.activity.ProjectDetailRoleActionEditActivity edit = roleActionEdit();
        // The latest dialog before the save is kept, so the wait only accepts a dialog shown after
        // it.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // Stopping the server makes the save fail.
        session.server.stop();
        edit.findViewById(R.id.rightButton).performClick();
        // A new MaterialDialog titled "提示信息" carries the failure.
        TestSession.waitUntil("the failure's message", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "提示信息".contentEquals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText()));
        // The screen must still be open after the failure.
        assertFalse(edit.isFinishing());
    }

    /** The funnel stage row's "update info", then the role table's person Li Lei: the person's edit screen, loaded. */
    private com.dalrerel.cloudcoach.project.activity.ProjectDetailRoleActionEditActivity roleActionEdit() throws Exception {
        // Li Lei is added with contact_id 5 before the detail opens.
        session.call("pp.project.add_people", "{\"project_id\":\"1\",\"name\":\"Li Lei\",\"contact_id\":\"5\"}");
        // The stage row's updateInfo opens the role table.
        stageRow(openDetail("Harbor crane upgrade")).findViewById(R.id.updateInfo).performClick();
        com.dalrerel.cloudcoach.project.activity.ProjectDetailRoleActionTableActivity table = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectDetailRoleActionTableActivity.class, TestSession.nextStarted(session.app));
        RecyclerView people = table.findViewById(R.id.tableView);
        // Two rows. The second is taken as Li Lei's, which the wait after opening his screen
        // confirms.
        TestSession.waitUntil("the project's people", () -> people.getAdapter().getItemCount() == 2);
        TestSession.clickRow(people, 1);
        com.dalrerel.cloudcoach.project.activity.ProjectDetailRoleActionEditActivity edit = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectDetailRoleActionEditActivity.class, TestSession.nextStarted(session.app));
        TestSession.waitUntil("the person", () -> TestSession.shows(edit.getWindow().getDecorView(), "Li Lei"));
        return edit;
    }

    /** The key people part (shown at first), its "run report" pressed: gives the result card. */
    private android.app.Dialog runReport(ProjectDetailActivity detail) throws Exception {
        ProjectPeopleEditFragment[] part = new ProjectPeopleEditFragment[1];
        TestSession.waitUntil("the key people part", () -> (part[0] = fragment(detail.getSupportFragmentManager(), ProjectPeopleEditFragment.class)) != null && part[0].isResumed());
        // Any dialog already shown is kept, so an older one is not taken for the card.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        part[0].requireView().findViewById(R.id.runReportButton).performClick();
        // The result card is an AnalyzeResultDialog.
        TestSession.waitUntil("the result card", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof com.dalrerel.cloudcoach.widget.AnalyzeResultDialog);
        return ShadowDialog.getLatestDialog();
    }

    /** The report run from the key people part scores the project from its situation answers (one of two good: 50), key people
     *  (goal 1 of 2: 50, support 100) and stage (2 of 4: 50): score 67, win index 63, on the result card, the analysis tab and the server;
     *  the strategy puts Li Lei (a backer short of a goal) in the goals step; the situation part lists the answers; the win index tab
     *  shows each part against its standard. */
    @Test
    public void winAnalysisScoresTheProject() throws Exception {
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        // Two situation answers, budget and rival, both "1". The situation screen lists them as
        // "Budget: Approved" and "Competition: Strong rival".
        session.call("pp.project.save_pro_spbe", "{\"project_id\":\"1\",\"more\":\"{\\\"budget\\\":\\\"1\\\",\\\"rival\\\":\\\"1\\\"}\"}");
        // Li Lei supports us, with orgresult 1 and personalwin 2.
        session.call("pp.project.add_people", "{\"project_id\":\"1\",\"name\":\"Li Lei\",\"support\":\"1\",\"orgresult\":\"1\",\"personalwin\":\"2\"}");
        View card = runReport(detail).getWindow().getDecorView();
        // Both 67 and 63 must be on the card.
        assertNotNull(withText(card, "67"));
        assertNotNull(withText(card, "63"));
        // Winindex is read from the analysis index under that key, capital W.
        assertEquals("63", session.call("pp.logicAnalyse.index", "{\"project_id\":\"1\"}").path("Winindex").asText());
        ProjectAnalysisDetailFragment analysis = tab(detail, "项目分析", ProjectAnalysisDetailFragment.class);
        TestSession.waitUntil("the analysis's score", () -> {
            // textScore can repeat across the analysis's parts, so only the shown copy is read.
            View shown = shown(detail.getWindow().getDecorView(), R.id.textScore);
            return shown != null && "67".contentEquals(((TextView) shown).getText());
        });
        // "第1步  Meet their goals" has two spaces after the step number.
        TestSession.waitUntil("the strategy's step for Li Lei", () -> withText(detail.getWindow().getDecorView(), "第1步  Meet their goals") != null);
        // situationLayout opens the situation list.
        shown(detail.getWindow().getDecorView(), R.id.situationLayout).performClick();
        com.dalrerel.cloudcoach.project.activity.ProjectAnalysisSituationActivity situation = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectAnalysisSituationActivity.class, TestSession.nextStarted(session.app));
        RecyclerView tips = situation.findViewById(R.id.listView);
        TestSession.waitUntil("the situation's answers", () -> tips.getAdapter().getItemCount() == 2);
        assertEquals(java.util.Arrays.asList("Budget: Approved", "Competition: Strong rival"), TestSession.texts(tips, R.id.analysisContent));
        // its win index tab: each part against its standard (60), the plan naming those under it
        ((com.google.android.material.tabs.TabLayout) analysis.requireView().findViewById(R.id.tabs)).getTabAt(2).view.performClick();
        // The plan names the parts that are below the standard of 60.
        TestSession.waitUntil("the win index plan", () -> withText(detail.getWindow().getDecorView(), "Raise: Situation, Goals, Chance") != null);
        ((androidx.viewpager.widget.ViewPager) detail.findViewById(R.id.page)).setCurrentItem(2);  // swiped to the table
        RecyclerView table = detail.findViewById(R.id.table);
        // Five rows: one header and four parts.
        TestSession.waitUntil("the parts' rows", () -> table.getAdapter().getItemCount() == 5);
        // The header's actual value is empty, and the four parts read 50, 50, 100 and 50.
        assertEquals(java.util.Arrays.asList("", "50", "50", "100", "50"), TestSession.texts(table, R.id.textActualValue));
        // drawn as on a phone: the header row's bar, given no value, draws only its centre line
        row(table, 0).findViewById(R.id.textIndexValue).draw(new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(1080, 100, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** The report's three-axe drill-down: a backer short of goals (Li Lei) puts "Meet their goals" among the analysis's three moves; its
     *  row opens the move's advice with Li Lei, whose tap opens his plan in the role detail. */
    @Test
    public void aMoveOfTheThreeAxesShowsItsPeople() throws Exception {
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        // Li Lei backs us, with no goals met.
        session.call("pp.project.add_people", "{\"project_id\":\"1\",\"name\":\"Li Lei\",\"support\":\"1\"}");
        runReport(detail);
        tab(detail, "项目分析", ProjectAnalysisDetailFragment.class);
        com.dalrerel.cloudcoach.project.fragment.ProjectAnalysisThreePlateFragment[] moves = new com.dalrerel.cloudcoach.project.fragment.ProjectAnalysisThreePlateFragment[1];
        // The three moves fragment is nested, and fragment() finds it through the child managers.
        TestSession.waitUntil("the three moves", () -> (moves[0] = fragment(detail.getSupportFragmentManager(),
                com.dalrerel.cloudcoach.project.fragment.ProjectAnalysisThreePlateFragment.class)) != null && moves[0].isResumed()
                && withText(TestSession.layOut(moves[0].requireView()), "Meet their goals") != null);
        // The move's row opens its advice.
        TestSession.clickText(moves[0].requireView(), "Meet their goals");
        com.dalrerel.cloudcoach.project.activity.ProjectAnalyzeThreeAxeActivity move = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectAnalyzeThreeAxeActivity.class, TestSession.nextStarted(session.app));
        assertEquals("Tie the offer to their organisation's result and their own win", ((TextView) move.findViewById(R.id.analyzeAdvise)).getText().toString());
        // The only person row, Li Lei's, opens his plan.
        TestSession.clickRow(move.findViewById(R.id.personnelListView), 0);
        com.dalrerel.cloudcoach.project.activity.ProjectAnalysisPeopleDetailActivity role = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectAnalysisPeopleDetailActivity.class, TestSession.nextStarted(session.app));
        TestSession.waitUntil("Li Lei's plan", () -> "Li Lei".contentEquals(((TextView) role.findViewById(R.id.textName)).getText()));
    }

    /** An earlier analysis (no answers, Li Lei neutral: win index 13), then Li Lei supports us and the report is run again (38);
     *  the analysis tab's history lists both, newest first; both picked with the score field and compared, side by side. */
    @Test
    public void analysesComparedFromTheHistory() throws Exception {
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        // Li Lei starts out neutral, with support 2.
        session.call("pp.project.add_people", "{\"project_id\":\"1\",\"name\":\"Li Lei\",\"support\":\"2\"}");
        // do_project_an makes the earlier analysis, which the history then shows with 13.
        session.call("pp.logicAnalyse.do_project_an", "{\"project_id\":\"1\"}");
        // save_people changes Li Lei to support 1 before the report is run.
        session.call("pp.project.save_people", "{\"people_id\":\"1\",\"support\":\"1\"}");
        // The card says that the win index rose ("赢单指数提高了").
        assertNotNull(withText(runReport(detail).getWindow().getDecorView(), "赢单指数提高了"));
        ProjectAnalysisDetailFragment analysis = tab(detail, "项目分析", ProjectAnalysisDetailFragment.class);
        View history = analysis.requireView().findViewById(R.id.rightButton);
        TestSession.waitUntil("the history button", () -> history.getVisibility() == View.VISIBLE);
        history.performClick();
        com.dalrerel.cloudcoach.project.activity.ProjectAnalysisHistoryActivity list = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectAnalysisHistoryActivity.class, TestSession.nextStarted(session.app));
        RecyclerView rows = list.findViewById(R.id.list);
        TestSession.waitUntil("the two analyses", () -> rows.getAdapter().getItemCount() == 2);
        // Newest first: 38, then 13.
        assertEquals(java.util.Arrays.asList("38", "13"), TestSession.texts(rows, R.id.textScore));
        // rightButton enters selection mode.
        list.findViewById(R.id.rightButton).performClick();
        // The older analysis is ticked first, then the newer.
        TestSession.row(rows, 1).findViewById(R.id.checkboxImage).performClick();
        TestSession.row(rows, 0).findViewById(R.id.checkboxImage).performClick();
        // selectView's first row picks the score field.
        TestSession.clickRow(list.findViewById(R.id.selectView), 0);
        list.findViewById(R.id.okButton).performClick();
        com.dalrerel.cloudcoach.project.activity.ProjectAnalyseCompareActivity compare = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectAnalyseCompareActivity.class, TestSession.nextStarted(session.app));
        // The left side shows 13 and the right side 38, each after a fullwidth colon.
        assertNotNull(withText(TestSession.row((RecyclerView) compare.findViewById(R.id.leftCompareView), 0), "Win index\uff1a13"));
        assertNotNull(withText(TestSession.row((RecyclerView) compare.findViewById(R.id.rightCompareView), 0), "Win index\uff1a38"));
    }

    /** A key person not backing us is a risk of the analysis; the risk opens the role radar, one axis a key person (goals met, plus 1 if backing). */
    @Test
    public void aKeyPersonsRiskShowsTheRoleRadar() throws Exception {
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        // Li Lei does not back us (support 2) and has one goal met (orgresult 1).
        session.call("pp.project.add_people", "{\"project_id\":\"1\",\"name\":\"Li Lei\",\"support\":\"2\",\"orgresult\":\"1\"}");
        runReport(detail);
        tab(detail, "项目分析", ProjectAnalysisDetailFragment.class);
        View decor = detail.getWindow().getDecorView();
        View[] row = new View[1];
        // Waits until his name shows among the risks.
        TestSession.waitUntil("Li Lei's risk", () -> (row[0] = shownText(TestSession.layOut(decor), "Li Lei")) != null);
        // The queue is cleared so that the next read gives the risk screen's intent.
        shadowOf(session.app).clearNextStartedActivities();
        while (!row[0].hasOnClickListeners()) row[0] = (View) row[0].getParent();
        // The name's text is not clickable itself; the walk up just above reached the ancestor
        // that has a click listener.
        row[0].performClick();
        com.dalrerel.cloudcoach.project.activity.ProjectAnalyzeRiskPrewarningActivity risk = session.open(
                com.dalrerel.cloudcoach.project.activity.ProjectAnalyzeRiskPrewarningActivity.class, TestSession.nextStarted(session.app));
        // The chart view holds a WebView, which TestSession.first finds.
        android.webkit.WebView chart = (android.webkit.WebView) TestSession.first(risk.findViewById(R.id.chartView), android.webkit.WebView.class);
        // The chart's page is loaded with loadDataWithBaseURL, and its data must name Li Lei.
        TestSession.waitUntil("the radar", () -> shadowOf(chart).getLastLoadDataWithBaseURL() != null
                && shadowOf(chart).getLastLoadDataWithBaseURL().data.contains("Li Lei"));
        // The radar value is 1: one goal met, plus nothing since he does not back us.
        assertEquals("1", session.call("pp.logicAnalyse.roleRadar", "{\"project_id\":\"1\"}").path("roleEutcRadarParams").get(0).path("value").asText());
    }

    /** The type picker (ProjectSelectPlanTypeActivity) asked by the form: its first type, once the types have come. */
    private void pickFirstType(android.app.Activity asker, String what) throws InterruptedException {
        // session.pick opens the type picker that the asker started.
        session.pick(asker, ProjectSelectPlanTypeActivity.class, pick -> {
            RecyclerView types = pick.findViewById(R.id.listView);
            try {
                // Waits until the types have come.
                TestSession.waitUntil(what, () -> types.getAdapter().getItemCount() > 0);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The first type is clicked.
            TestSession.clickRow(types, 0);
        });
    }
}
