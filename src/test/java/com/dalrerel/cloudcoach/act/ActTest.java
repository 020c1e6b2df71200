/*
 * Robolectric tests that drive the app's activity screens by clicking their views: the list and
 * its search, the create and edit forms, the detail with its delete, lead-capture links and the
 * clues they captured. Results are checked against the backend through session.call, which returns
 * JSON. Helpers build on each other: list() opens the list from the workbench tile, form() and
 * detail() start from it, and link() seeds a link and reaches it through detail(). Screens load
 * asynchronously, so each test waits for a condition with TestSession.waitUntil before it asserts.
 */
package com.dalrerel.cloudcoach.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.act.activity.ActDetailActivity;
import com.dalrerel.cloudcoach.act.activity.ActListActivity;
import com.dalrerel.cloudcoach.act.activity.CreateActActivity;
import com.dalrerel.cloudcoach.act.activity.GetClientLinkAddActivity;
import com.dalrerel.cloudcoach.act.activity.GetClientClueDetailActivity;
import com.dalrerel.cloudcoach.act.activity.GetClientLinkDetailActivity;
import com.dalrerel.cloudcoach.act.activity.GetClientLinkListActivity;
import com.dalrerel.cloudcoach.act.model.ActListEntity;
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView;
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Marketing activities (workbench tile "activity"): the list and its search, creating one, its detail and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class ActTest {

    /**
     * Shared by every helper; a new one is created before each test.
     */
    private TestSession session;

    @Before
    public void logIn() throws Exception {
        // Runs before every test, so each test starts from its own logged-in session.
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        // JUnit runs this even when the test fails, so the session is stopped either way.
        session.stop();
    }

    /**
     * Clicks the "activity" tile and checks that the intent targets the list screen before opening
     * it, so a wrong tile fails here with a clear message instead of later on a missing view.
     */
    private ActListActivity list() throws Exception {
        Intent next = session.clickTile("activity");
        assertEquals(ActListActivity.class.getName(), next.getComponent().getClassName());
        return session.open(ActListActivity.class, next);
    }

    private int rows(ActListActivity list) {
        // Expects the list's adapter to be set already; the count includes every row the adapter
        // holds.
        return ((RecyclerView) list.findViewById(R.id.listView)).getAdapter().getItemCount();
    }

    private void save(String name) throws Exception {
        // The name is placed into the JSON unescaped, so it must not contain quotes or
        // backslashes. The end time is 3600 greater than the start time, and "Hall 1" is the
        // address the detail test looks for.
        session.call("pp.activity.saveActivity", "{\"activityname\":\"" + name + "\",\"activityaddr\":\"Hall 1\",\"starttime\":\"1767571200\",\"endtime\":\"1767574800\"}");
    }

    @Test
    public void listShowsTheActivitiesAndSearchNarrowsThem() throws Exception {
        // Both activities are saved before the list opens, so its first load should show two rows.
        save("Spring Expo");
        save("Road Show");
        ActListActivity list = list();
        TestSession.waitUntil("the activities", () -> rows(list) == 2);
        ((TextView) list.findViewById(R.id.editSearch)).setText("Expo");
        TestSession.waitUntil("the search result", () -> rows(list) == 1);
        assertEquals("Spring Expo", ((ActListEntity) ((com.dalrerel.cloudcoach.comm.adapter.DataListAdapter<?>)
                ((RecyclerView) list.findViewById(R.id.listView)).getAdapter()).getDataList().get(0)).getActivityname());
    }

    private CreateActActivity form(String name) throws Exception {
        // Opens the list, taps its right button to reach the create form, fills the name and
        // address, and picks a start time. It then submits and returns at once, so each caller
        // decides whether the form should finish or stay open.
        ActListActivity list = list();
        list.findViewById(R.id.rightButton).performClick();
        CreateActActivity form = session.open(CreateActActivity.class, TestSession.nextStarted(session.app));
        DetailBodyEditView body = form.findViewById(R.id.detailBodyView);
        body.getEditText("activityname").setText(name);
        body.getEditText("activityaddr").setText("Hall 2");
        field(body, "starttime").findViewById(R.id.textValue).performClick();
        // The latest dialog is the time picker opened by the click above; confirming it keeps the
        // picker's default value.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        form.findViewById(R.id.rightButton).performClick();
        return form;
    }

    /** The form row of the field (its tag names it). */
    private static View field(View v, String name) {
        // Depth-first search that checks a view before its children and returns the first match in
        // that order, or null when no row's FieldDescEntity tag has the given field name.
        if (v.getTag() instanceof FieldDescEntity && name.equals(((FieldDescEntity) v.getTag()).getFiledName())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = field(((android.view.ViewGroup) v).getChildAt(i), name);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void aNewActivityIsSaved() throws Exception {
        // The form finishing is the sign that the save went through; the backend's first listed
        // activity must then carry the new name.
        CreateActActivity form = form("Autumn Fair");
        TestSession.waitUntil("the saved activity", form::isFinishing);
        assertEquals("Autumn Fair", session.call("pp.activity.activityList", "{}").get(0).path("activityname").asText());
    }

    @Test
    public void anActivityWithoutANameIsNotSaved() throws Exception {
        // With an empty name the form shows a dialog, stays open and saves nothing.
        CreateActActivity form = form("");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!form.isFinishing() && session.call("pp.activity.activityList", "{}").size() == 0);
    }

    /** The saved activity's detail, opened from its row in the list. */
    private ActDetailActivity detail(String activity) throws Exception {
        // Saves the activity first so the list has a row to find, then waits until that row
        // appears, matching it by its entity's name.
        save(activity);
        ActListActivity list = list();
        // A one-element array lets the polling lambda hand the found row back, since a lambda
        // cannot assign a local variable.
        View[] row = new View[1];
        TestSession.waitUntil("the activity row", () -> (row[0] = TestSession.row(list.getWindow().getDecorView(), R.id.listView,
                item -> activity.equals(((ActListEntity) item).getActivityname()))) != null);
        row[0].performClick();
        ActDetailActivity detail = session.open(ActDetailActivity.class, TestSession.nextStarted(session.app));
        TextView name = detail.findViewById(R.id.textNameView);
        // The detail loads after it opens; the name view showing the activity's name marks the
        // load as finished.
        TestSession.waitUntil("the activity's detail", () -> activity.equals(name.getText().toString()));
        return detail;
    }

    /** A lead-capture link added from the activity's detail, named and given a channel, is listed on the detail. */
    @Test
    public void aLinkAddedFromTheDetailIsListedThere() throws Exception {
        ActDetailActivity detail = detail("Spring Expo");
        detail.findViewById(R.id.addGetClientLink).performClick();
        GetClientLinkAddActivity add = session.open(GetClientLinkAddActivity.class, TestSession.nextStarted(session.app));
        DetailBodyEditView body = add.findViewById(R.id.bodyEditView);
        // The link form builds its fields after opening; getEditText returns null until then, so
        // the test waits before typing.
        TestSession.waitUntil("the link form", () -> body.getEditText("name") != null);
        body.getEditText("name").setText("Expo sign-up");
        // Tapping the channel field opens a dialog, and the option is picked by its visible text,
        // which is also the value checked on the saved link.
        body.getEditText("putchannel").performClick();
        TestSession.clickText(TestSession.layOut(TestSession.dialog()), "官网");
        add.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the link to be saved", add::isFinishing);
        RecyclerView links = detail.findViewById(R.id.linkListView);
        TestSession.waitUntil("the link on the detail", () -> links.getAdapter().getItemCount() == 1);
        com.fasterxml.jackson.databind.JsonNode link = session.call("pp.activity.cluelinkList", "{}").path("list").get(0);
        assertEquals("Expo sign-up", link.path("name").asText());
        assertEquals("官网", link.path("putchannel").asText());
        // The link must point at the activity saved by detail(), which this test expects to have
        // id 1.
        assertEquals("1", link.path("activityid").asText());
    }

    /** The link "Expo sign-up" of the activity "Spring Expo", opened from the activity's detail. */
    private GetClientLinkDetailActivity link() throws Exception {
        // Seeds the link directly, pointing at activity id 1, before detail() saves the activity
        // that the test expects to get that id.
        session.call("pp.activity.saveLink", "{\"linkid\":\"0\",\"activityid\":\"1\",\"name\":\"Expo sign-up\",\"putchannel\":\"官网\",\"templateid\":\"1\"}");
        ActDetailActivity detail = detail("Spring Expo");
        RecyclerView links = detail.findViewById(R.id.linkListView);
        TestSession.waitUntil("the link on the detail", () -> links.getAdapter().getItemCount() == 1);
        // The click goes to the row's inner itemViewLayout rather than the row itself.
        TestSession.row(links, 0).findViewById(R.id.itemViewLayout).performClick();
        GetClientLinkDetailActivity link = session.open(GetClientLinkDetailActivity.class, TestSession.nextStarted(session.app));
        // Waits until the detail entity has loaded and carries the seeded name, since getDetail()
        // is null before that.
        TestSession.waitUntil("the link's detail", () -> link.getDetail() != null && "Expo sign-up".equals(link.getDetail().getName()));
        return link;
    }

    /** A link's preview opens its sign-up page (the link's name and template); its edit form comes with its template and saves a new name, twice: the template's id stays. */
    @Test
    public void aLinkIsPreviewedAndEdited() throws Exception {
        GetClientLinkDetailActivity link = link();
        link.findViewById(R.id.previewImage).performClick();
        android.app.Activity preview = session.open(com.dalrerel.cloudcoach.act.activity.ActPreviewActivity.class, TestSession.nextStarted(session.app));
        // The preview's page is read from the shadow of the first WebView in the window, as the
        // last URL it loaded.
        String page = org.robolectric.Shadows.shadowOf((android.webkit.WebView) TestSession.first(preview.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl();
        assertEquals(session.url + "link/1", page);
        // The page is fetched from the session's server, and both the link's name and its
        // template's name must appear in it.
        String html = new String(new java.net.URL(page).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<h1>Expo sign-up</h1>") && html.contains("报名表"));
        // Each pair is {name the form should show, new name}. The second round starts from the
        // name saved in the first, so it also checks that the edit form reloads the saved value.
        for (String[] names : new String[][]{{"Expo sign-up", "Expo entry"}, {"Expo entry", "Expo pass"}}) {
            link.findViewById(R.id.menu).performClick();
            TestSession.clickText(TestSession.popup(), "编辑");
            GetClientLinkAddActivity edit = session.open(com.dalrerel.cloudcoach.act.activity.GetClientLinkEditActivity.class, TestSession.nextStarted(session.app));
            DetailBodyEditView body = edit.findViewById(R.id.bodyEditView);
            TestSession.waitUntil("the link in the form", () -> body.getEditText("name") != null && names[0].equals(body.getEditText("name").getText().toString()));
            // The template name must be filled in on each round; after both saves the template id
            // checked below is still 1.
            assertEquals("报名表", body.getEditText("templatename").getText().toString());
            body.getEditText("name").setText(names[1]);
            edit.findViewById(R.id.rightButton).performClick();
            TestSession.waitUntil("the link to be saved", edit::isFinishing);
        }
        JsonNode saved = session.call("pp.activity.getLink", "{\"linkid\":\"1\"}");
        assertEquals("Expo pass", saved.path("name").asText());
        assertEquals("1", saved.path("templateid").asText());
    }

    /** The link's menu lists the clues that signed up through it; one opens with its sign-up fields. */
    @Test
    public void theCluesALinkCapturedAreListedAndShown() throws Exception {
        // Only the first clue carries linkid 1, so the link's clue list should hold just that one
        // row.
        session.call("pp.clue.addupdate_clue_revision", "{\"name\":\"Wang Fang\",\"phone\":\"13911112222\",\"linkid\":\"1\"}");
        session.call("pp.clue.addupdate_clue_revision", "{\"name\":\"Li Lei\"}");
        GetClientLinkDetailActivity link = link();
        link.findViewById(R.id.menu).performClick();
        TestSession.clickText(TestSession.popup(), "获客列表");
        GetClientLinkListActivity clues = session.open(GetClientLinkListActivity.class, TestSession.nextStarted(session.app));
        RecyclerView rows = clues.findViewById(R.id.listView);
        // The adapter may not be set yet when the list opens, so it is checked for null before its
        // count.
        TestSession.waitUntil("the captured clue", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        TestSession.clickRow(rows, 0);
        GetClientClueDetailActivity clue = session.open(GetClientClueDetailActivity.class, TestSession.nextStarted(session.app));
        // The clue's detail should show the phone number it was saved with.
        TestSession.waitUntil("the clue's fields", () -> TestSession.shows(clue.findViewById(R.id.detailBodyView), "13911112222"));
    }

    /** A link opened from its activity's detail is deleted from its menu. */
    @Test
    public void aLinkOpenedFromTheDetailIsDeleted() throws Exception {
        GetClientLinkDetailActivity link = link();
        link.findViewById(R.id.menu).performClick();
        // Choosing delete opens a confirmation dialog; its positive button confirms, after which
        // the link screen finishes and the backend lists no links.
        TestSession.clickText(TestSession.popup(), "删除");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSession.waitUntil("the deletion", link::isFinishing);
        assertEquals(0, session.call("pp.activity.cluelinkList", "{}").path("list").size());
    }

    /** The detail's edit button opens the activity filled in; a changed name is saved. */
    @Test
    public void anActivityIsEditedFromItsDetail() throws Exception {
        ActDetailActivity detail = detail("Spring Expo");
        detail.findViewById(R.id.editButton).performClick();
        com.dalrerel.cloudcoach.act.activity.EditActActivity edit = session.open(com.dalrerel.cloudcoach.act.activity.EditActActivity.class, TestSession.nextStarted(session.app));
        DetailBodyEditView body = edit.findViewById(R.id.detailBodyView);
        // The edit form loads the activity after it opens; the test waits until the saved name is
        // in place before changing it.
        TestSession.waitUntil("the activity in the form", () -> "Spring Expo".equals(body.getEditText("activityname").getText().toString()));
        body.getEditText("activityname").setText("Spring Expo 2027");
        edit.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the activity to be saved", edit::isFinishing);
        JsonNode saved = session.call("pp.activity.activityList", "{}");
        // Editing must update the existing activity, so the backend still lists exactly one.
        assertEquals(1, saved.size());
        assertEquals("Spring Expo 2027", saved.get(0).path("activityname").asText());
    }

    @Test
    public void theDetailShowsTheActivityAndDeletesIt() throws Exception {
        ActDetailActivity detail = detail("Spring Expo");
        // The edit button must be visible on the detail.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.editButton).getVisibility());
        java.util.ArrayList<View> shown = new java.util.ArrayList<>();
        // "Hall 1" is the address stored by save(), so finding it shows that the detail body
        // displays the saved fields.
        detail.findViewById(R.id.detailBodyView).findViewsWithText(shown, "Hall 1", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(!shown.isEmpty());

        // The right button asks for confirmation first; once it is confirmed the detail finishes
        // and the backend lists no activities.
        detail.findViewById(R.id.rightButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSession.waitUntil("the deletion", detail::isFinishing);
        assertEquals(0, session.call("pp.activity.activityList", "{}").size());
    }
}
