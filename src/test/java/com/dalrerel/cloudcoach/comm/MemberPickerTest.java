/*
 * Robolectric tests of the app's pickers for members, departments, industries, regions and
 * products, each reached from the screen that uses it: client sharing, clue and visit filters, and
 * visit statistics. Each test seeds users and records on the server, opens the screens directly,
 * through tiles or from started intents, picks in the picker and checks the result on the server
 * or in the narrowed list. The picker, filter and list activities are built separately, so where a
 * picker returns to a filter its result code and intent are handed over by hand with Robolectric's
 * receiveResult. pickThroughLevels holds the shared walk for the three multi-level pickers, fed
 * with data by visitsOfClients or the product test.
 */
package com.dalrerel.cloudcoach.comm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.client.activity.ClientAddActivity;
import com.dalrerel.cloudcoach.comm.adapter.DataListAdapter;
import com.dalrerel.cloudcoach.comm.model.OrgEntity;
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView;
import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity;
import com.dalrerel.cloudcoach.comm.activity.PartSelectMemberActivity;
import com.dalrerel.cloudcoach.comm.activity.PartMemberShareActivity;
import com.dalrerel.cloudcoach.clue.activity.ClueFilterActivity;
import com.dalrerel.cloudcoach.clue.activity.ClueListActivity;
import com.dalrerel.cloudcoach.comm.fragment.ShareMemberFragment;
import com.dalrerel.cloudcoach.comm.activity.MemberShareActivity;
import com.dalrerel.cloudcoach.comm.model.CommShareModel;
import com.dalrerel.cloudcoach.project.activity.ProjectCountHomeActivity;
import com.dalrerel.cloudcoach.visit.activity.VisitActivityFilterActivity;
import com.dalrerel.cloudcoach.visit.activity.VisitFilterActivity;
import com.dalrerel.cloudcoach.visit.activity.VisitListActivity;
import com.dalrerel.cloudcoach.comm.activity.SelectIndustryActivity;
import com.dalrerel.cloudcoach.comm.activity.SelectAreaActivity;
import com.dalrerel.cloudcoach.comm.widget.CommFilterSelectedWidget;
import com.dalrerel.cloudcoach.visit.activity.VisitActivityListActivity;
import com.dalrerel.cloudcoach.visit.adapter.VisitActivityListAdapter;

import java.util.List;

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

    /** A new client's visibility → 指定人员 → the member picker: the colleague chosen there is saved as the client's shared member. */
    @Test
    public void aClientIsSharedWithAChosenColleague() throws Exception {
        // callAs runs the call as a second user with this phone and name, so a colleague exists in
        // the company; his userid is what the saved client must carry.
        String colleague = session.callAs("13900000000", "Colleague", "pp.user.loginer_message", "{}").path("userid").asText();
        // The client list's "+" opens this screen (ClientAddTest).
        ClientAddActivity add = session.open(ClientAddActivity.class, null);
        // The form's fields come from a template loaded from the server, so client_name exists
        // only after the wait.
        DetailBodyEditView form = add.findViewById(R.id.clientView);
        TestSession.waitUntil("the client template", () -> form.getEditText("client_name") != null);
        // Finds the option row whose caption is 指定人员 and clicks it, which starts the member
        // picker.
        TestSession.row(add.getWindow().getDecorView(), R.id.optionListView,
                o -> "指定人员".equals(((ShareMemberFragment.Option) o).getCaption())).performClick();
        // session.pick runs the lambda on the started picker; its company tab is the fragment
        // tagged selectCompanyMemberFragment.
        session.pick(add, SelectMemberActivity.class, picker -> {
            View company = picker.getSupportFragmentManager().findFragmentByTag("selectCompanyMemberFragment").requireView();
            RecyclerView members = company.findViewById(R.id.contactList);
            // The data list is read once, so the wait sees new members only if the adapter fills
            // this same list.
            List<?> rows = ((DataListAdapter<?>) members.getAdapter()).getDataList();
            // A one-element array, since the lambda below cannot assign a local; it receives the
            // colleague's index.
            int[] at = new int[1];
            try {
                TestSession.waitUntil("the colleague's row", () -> rows != null && (at[0] = indexOf(rows, "Colleague")) >= 0);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // A holder for that position is made and bound through the adapter itself, so the
            // click acts on the row's bound view without the list being laid out.
            RecyclerView.ViewHolder row = members.getAdapter().createViewHolder(members, members.getAdapter().getItemViewType(at[0]));
            members.getAdapter().bindViewHolder(row, at[0]);
            row.itemView.performClick();
            // The fragment's own OK confirms the choice and returns it to the add screen.
            company.findViewById(R.id.okButton).performClick();
        });
        form.getEditText("client_name").setText("Acme Trading");
        ((CheckBox) add.findViewById(R.id.checkboxSaveContact)).setChecked(false);
        // rightButton saves the client; the screen finishing is taken as the save being done.
        add.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the add screen to close", add::isFinishing);
        // The only client in client_list_all must name the colleague as its authorization_member.
        assertEquals(colleague, session.call("pp.clientContact.client_list_all", "{}").get(0).path("authorization_member").asText());
    }

    /**
     * Returns the index of the first member whose real name equals name, or -1; every item is cast
     * to OrgEntity.MemberListEntity.
     */
    private static int indexOf(List<?> members, String name) {
        for (int i = 0; i < members.size(); i++) if (name.equals(((OrgEntity.MemberListEntity) members.get(i)).getRealname())) return i;
        return -1;
    }

    /** Clues → filter → Owner → the member picker of the people I may see: the colleague picked there keeps his clue. */
    @Test
    public void aColleaguePickedInTheScopedPickerNarrowsTheClues() throws Exception {
        // Two clues, one by the logged-in user and one by Wang, so the owner filter has one to
        // keep and one to drop.
        session.call("pp.clue.addupdate_clue_revision", "{\"name\":\"Li Ming\",\"corp_name\":\"Omega Ltd\"}");
        session.callAs("13900000000", "Wang", "pp.clue.addupdate_clue_revision", "{\"name\":\"Zhao Lei\",\"corp_name\":\"Pool Corp\"}");
        ClueListActivity list = session.open(ClueListActivity.class, session.tile("clue"));
        RecyclerView clues = list.findViewById(R.id.listView);
        TestSession.waitUntil("both clues", () -> clues.getAdapter().getItemCount() == 2);
        // Opens the filter; its conditions come from the server, hence the wait before tapping
        // Owner.
        list.findViewById(R.id.filterImageView).performClick();
        ClueFilterActivity filter = session.open(ClueFilterActivity.class, TestSession.nextStarted(session.app));
        RecyclerView conditions = filter.findViewById(R.id.bodyView);
        TestSession.waitUntil("the owner condition", () -> TestSession.withText(TestSession.layOut(conditions), "Owner") != null);
        TestSession.tap(conditions, "Owner");
        // Tapping Owner starts the scoped picker; the intent is kept so the result can be returned
        // against it.
        Intent asked = TestSession.nextStarted(session.app);
        PartSelectMemberActivity picker = session.open(PartSelectMemberActivity.class, asked);
        RecyclerView members = picker.getSupportFragmentManager().findFragmentByTag("selectCompanyMemberFragment").requireView().findViewById(R.id.contactList);
        // The picker lists exactly two members, the logged-in user and Wang.
        TestSession.waitUntil("me and Wang", () -> members.getAdapter().getItemCount() == 2);
        // Only Wang's row is clicked, whichever of the two rows he is in.
        for (int i = 0; i < 2; i++) if (TestSession.withText(TestSession.row(members, i), "Wang") != null) TestSession.row(members, i).performClick();
        // The screen's own OK (the one beside its tabs), which returns the pick.
        android.view.ViewGroup screen = (android.view.ViewGroup) picker.findViewById(R.id.replaceView).getParent();
        // The fragment holds an okButton too, so the screen's is found among the children of
        // replaceView's parent rather than by findViewById on the activity.
        for (int i = 0; i < screen.getChildCount(); i++) if (screen.getChildAt(i).getId() == R.id.okButton) screen.getChildAt(i).performClick();
        // Feeds the picker's result code and intent to the filter's result handling, since
        // Robolectric does not pass results between separately built activities.
        shadowOf(filter).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestSession.waitUntil("the pick in the filter", () -> TestSession.withText(TestSession.layOut(conditions), "Wang") != null);
        filter.findViewById(R.id.okButton).performClick();
        // Only Zhao Lei's clue, the one Wang added, may remain.
        TestSession.waitUntil("Wang's clue only", () -> clues.getAdapter().getItemCount() == 1
                && TestSession.withText(TestSession.row(clues, 0), "Zhao Lei") != null);
    }

    /** Clues → filter → Department → the picker of the departments I may see (按部门): the sub-department picked there keeps its members' clues. */
    @Test
    public void aDepartmentPickedInTheScopedPickerNarrowsTheClues() throws Exception {
        String wang = session.callAs("13900000000", "Wang", "pp.user.loginer_message", "{}").path("userid").asText();
        // Wang is moved into department 2, which the later steps expect to find under Head Office
        // as Sales.
        session.call("pp.user.batch_transfer_department", "{\"userids\":\"" + wang + "\",\"new_depid\":\"2\"}");
        session.call("pp.clue.addupdate_clue_revision", "{\"name\":\"Li Ming\",\"corp_name\":\"Omega Ltd\"}");
        session.callAs("13900000000", "Wang", "pp.clue.addupdate_clue_revision", "{\"name\":\"Zhao Lei\",\"corp_name\":\"Pool Corp\"}");
        ClueListActivity list = session.open(ClueListActivity.class, session.tile("clue"));
        RecyclerView clues = list.findViewById(R.id.listView);
        TestSession.waitUntil("both clues", () -> clues.getAdapter().getItemCount() == 2);
        list.findViewById(R.id.filterImageView).performClick();
        ClueFilterActivity filter = session.open(ClueFilterActivity.class, TestSession.nextStarted(session.app));
        RecyclerView conditions = filter.findViewById(R.id.bodyView);
        TestSession.waitUntil("the department condition", () -> TestSession.withText(TestSession.layOut(conditions), "Department") != null);
        TestSession.tap(conditions, "Department");
        Intent asked = TestSession.nextStarted(session.app);
        PartMemberShareActivity picker = session.open(PartMemberShareActivity.class, asked);
        // The department picker's list sits in the fragment tagged depFragment.
        RecyclerView deps = picker.getSupportFragmentManager().findFragmentByTag("depFragment").requireView().findViewById(R.id.listView);
        TestSession.waitUntil("the top department", () -> TestSession.texts(deps, R.id.departmentName).equals(List.of("Head Office")));
        // The arrow on the Head Office row replaces the list with its sub-departments; tapping the
        // Sales row then picks it.
        TestSession.row(deps, 0).findViewById(R.id.imageRightView).performClick();
        TestSession.waitUntil("its sub-department", () -> TestSession.texts(deps, R.id.departmentName).equals(List.of("Sales")));
        TestSession.row(deps, 0).performClick();
        // As in the owner test, the screen's own OK is told from the fragment's by looking among
        // the siblings of mainContent.
        android.view.ViewGroup screen = (android.view.ViewGroup) picker.findViewById(R.id.mainContent).getParent();
        for (int i = 0; i < screen.getChildCount(); i++) if (screen.getChildAt(i).getId() == R.id.okButton) screen.getChildAt(i).performClick();
        // Waits for the picker to finish, so its result is set before it is read.
        TestSession.waitUntil("the picker to close", picker::isFinishing);
        shadowOf(filter).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestSession.waitUntil("the pick in the filter", () -> TestSession.withText(TestSession.layOut(conditions), "Sales") != null);
        filter.findViewById(R.id.okButton).performClick();
        TestSession.waitUntil("Sales' clue only", () -> clues.getAdapter().getItemCount() == 1
                && TestSession.withText(TestSession.row(clues, 0), "Zhao Lei") != null);
    }

    /** Statistics → Visit activity → filter → Department: the department picked in the department picker (under its parent) narrows the table to its members. */
    @Test
    public void aPickedDepartmentNarrowsTheVisitTable() throws Exception {
        // addUser creates Wang directly on the server; its reply carries his id.
        String wang = session.server.addUser("13900000000", "0", "Wang").get("id").asText();
        session.call("pp.user.batch_transfer_department", "{\"userids\":\"" + wang + "\",\"new_depid\":\"2\"}");
        // The statistics tile opens a list of cards, one of which is Visit activity.
        RecyclerView cards = session.open(ProjectCountHomeActivity.class, session.clickTile("statistics_analyze")).findViewById(R.id.listView);
        TestSession.waitUntil("the cards", () -> TestSession.withText(TestSession.layOut(cards), "Visit activity") != null);
        TestSession.clickText(cards, "Visit activity");
        VisitActivityListActivity table = session.open(VisitActivityListActivity.class, TestSession.nextStarted(session.app));
        RecyclerView rows = table.findViewById(R.id.listView);
        // Two rows at first, one per member: the logged-in user and Wang.
        TestSession.waitUntil("everyone", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        table.findViewById(R.id.filterImageView).performClick();
        VisitActivityFilterActivity filter = session.open(VisitActivityFilterActivity.class, TestSession.nextStarted(session.app));
        RecyclerView conditions = filter.findViewById(R.id.bodyView);
        TestSession.waitUntil("the department condition", () -> TestSession.withText(TestSession.layOut(conditions), "Department") != null);
        TestSession.clickText(conditions, "Department");
        Intent asked = TestSession.nextStarted(session.app);
        MemberShareActivity picker = session.open(MemberShareActivity.class, asked);
        RecyclerView deps = picker.findViewById(R.id.listView);
        TestSession.waitUntil("the top department", () -> TestSession.texts(deps, R.id.departmentName).equals(List.of("Head Office")));
        TestSession.row(deps, 0).findViewById(R.id.imageRightView).performClick();
        TestSession.waitUntil("its sub-department", () -> TestSession.texts(deps, R.id.departmentName).equals(List.of("Sales")));
        TestSession.row(deps, 0).performClick();
        // OK is pressed only once the Sales entry's CommShareModel reports it checked.
        TestSession.waitUntil("the tick", () -> ((CommShareModel) ((DataListAdapter<?>) deps.getAdapter()).getDataList().get(0)).isCheck());
        picker.findViewById(R.id.okButton).performClick();
        TestSession.waitUntil("the picker to close", picker::isFinishing);
        shadowOf(filter).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestSession.waitUntil("the chosen department", () -> TestSession.withText(TestSession.layOut(conditions), "Sales") != null);
        filter.findViewById(R.id.okButton).performClick();
        // One row left, and it must be Wang's.
        TestSession.waitUntil("Sales' member only", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals("Wang", ((VisitActivityListAdapter) rows.getAdapter()).getDataList().get(0).getReal_name());
    }

    /** Visits → filter → Industry → the multi-level industry list: a second-level industry picked there keeps the visits of its clients. */
    @Test
    public void anIndustryPickedFromTheLevelsNarrowsTheVisits() throws Exception {
        // Acme's client gets industry 3 and Beta's 4; Manufacturing then Machinery are tapped, and
        // only Acme's visit must remain.
        visitsOfClients("industry", "3", "4");
        pickThroughLevels(null, SelectIndustryActivity.class, "Machinery", List.of("Manufacturing", "Services"), List.of("Machinery"));
    }

    /** Visits → filter → Region → the multi-level region list: a district picked there keeps the visits of its clients. */
    @Test
    public void aRegionPickedFromTheLevelsNarrowsTheVisits() throws Exception {
        // Region is not the first group, so it is named; tapping Province A, City A and District A
        // must keep only Acme's visit.
        visitsOfClients("area", "1", "2");
        pickThroughLevels("Region", SelectAreaActivity.class, "District A", List.of("Province A", "Province B"), List.of("City A"), List.of("District A"));
    }

    /** Visits → filter → Product → the multi-level product list: a product picked there keeps the visits of the projects that sell it. */
    @Test
    public void aProductPickedFromTheLevelsNarrowsTheVisits() throws Exception {
        // Lifting is added first and used as parent 1, so Crane and Hoist are expected to get ids
        // 2 and 3.
        session.call("pp.user.add_products", "{\"name\":\"Lifting\",\"parentid\":\"0\"}");
        for (String[] c : new String[][]{{"Acme Tools", "Crane", "2"}, {"Beta Advice", "Hoist", "3"}}) {  // ids as the server gives them in turn
            session.call("pp.user.add_products", "{\"name\":\"" + c[1] + "\",\"parentid\":\"1\"}");
            String product = c[2];
            // product_line is a JSON array held as a string inside the JSON body, hence the doubly
            // escaped quotes; Acme's deal sells Crane and Beta's Hoist.
            String project = session.call("pp.project.add_projects_custom", "{\"name\":\"" + c[0] + " deal\",\"product_line\":\"[{\\\"id\\\":\\\"" + product + "\\\"}]\"}").path("project_id").asText();
            session.call("pp.visit.addVisitBase", "{\"visit_date\":" + System.currentTimeMillis() / 1000 + ",\"prjid\":\"" + project + "\"}");
        }
        // Lifting, then Crane, is tapped; Acme's deal sells Crane, so only its visit remains.
        pickThroughLevels("Product", com.dalrerel.cloudcoach.comm.activity.SelectProductActivity.class, "Crane", List.of("Lifting"), List.of("Crane", "Hoist"));
    }

    /** Acme Tools and Beta Advice, clients with these values of the field, a project each and a visit to it today. */
    private void visitsOfClients(String field, String acme, String beta) throws Exception {
        for (String[] c : new String[][]{{"Acme Tools", acme}, {"Beta Advice", beta}}) {
            // Acme's client gets the first value of the field and Beta's the second; each project
            // is tied to its client by client_id.
            String client = session.call("pp.client.client_private_add_customize", "{\"client_name\":\"" + c[0] + "\",\"" + field + "\":\"" + c[1] + "\"}").path("id").asText();
            String project = session.call("pp.project.add_projects_custom", "{\"name\":\"" + c[0] + " deal\",\"client_id\":\"" + client + "\"}").path("project_id").asText();
            // Each visit is dated now, in seconds, so both show in the visit list.
            session.call("pp.visit.addVisitBase", "{\"visit_date\":" + System.currentTimeMillis() / 1000 + ",\"prjid\":\"" + project + "\"}");
        }
    }

    /** Visits (both listed) → filter → the group (null: the one shown first) → its "+" → the level picker, where each level lists
     *  these names and its first is tapped; the pick comes back to the filter, and the filter to the list, which keeps Acme's visit only. */
    @SafeVarargs
    private final void pickThroughLevels(String group, Class<? extends android.app.Activity> pickerScreen, String picked, List<String>... levels) throws Exception {
        // The cl tile opens the visit list, which must first show both visits.
        VisitListActivity list = session.open(VisitListActivity.class, session.clickTile("cl"));
        RecyclerView visits = list.findViewById(R.id.dataListView);
        TestSession.waitUntil("both visits", () -> visits.getAdapter().getItemCount() == 2);
        list.findViewById(R.id.filterView).performClick();
        Intent toFilter = TestSession.nextStarted(session.app);
        VisitFilterActivity filter = session.open(VisitFilterActivity.class, toFilter);
        // With a named group its entry is clicked; with null the group shown first is used as it
        // is.
        if (group != null) {
            RecyclerView groups = filter.findViewById(R.id.groupList);
            TestSession.waitUntil("the group " + group, () -> TestSession.withText(TestSession.layOut(groups), group) != null);
            TestSession.clickText(groups, group);
        }
        RecyclerView choices = filter.findViewById(R.id.itemList);
        View[] add = new View[1];
        // The first CommFilterSelectedWidget in the laid-out choices holds the group's "+"; the
        // array carries it out of the lambda.
        TestSession.waitUntil("the group's choice", () -> (add[0] = TestSession.first(TestSession.layOut(choices), CommFilterSelectedWidget.class)) != null);
        add[0].findViewById(R.id.addButton).performClick();
        Intent asked = TestSession.nextStarted(session.app);
        // The "+" must start the picker class the caller expects.
        assertEquals(pickerScreen.getName(), asked.getComponent().getClassName());
        android.app.Activity picker = session.open(pickerScreen, asked);
        RecyclerView shown = picker.findViewById(R.id.listView);
        // Each level must show exactly its names, in order, before its first row is tapped; that
        // tap opens the next level, and on the last level it picks.
        for (List<String> level : levels) {
            TestSession.waitUntil("the level " + level, () -> TestSession.texts(shown, R.id.textName).equals(level));
            TestSession.clickRow(shown, 0);
        }
        picker.findViewById(R.id.okButton).performClick();
        // Hands the picker's result to the filter, which must then show the picked name.
        shadowOf(filter).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestSession.waitUntil("the pick in the filter", () -> TestSession.withText(TestSession.layOut(choices), picked) != null);
        filter.findViewById(R.id.okButton).performClick();
        // Hands the filter's result to the list in the same way, after which the list must keep
        // only Acme's deal.
        shadowOf(list).receiveResult(toFilter, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        TestSession.waitUntil("Acme's visit only", () -> visits.getAdapter().getItemCount() == 1
                && TestSession.withText(TestSession.row(visits, 0), "Acme Tools deal") != null);
    }
}
