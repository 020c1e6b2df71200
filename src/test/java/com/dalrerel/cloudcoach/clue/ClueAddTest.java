/*
 * Robolectric tests of adding a clue. The clue list is opened from its tile, and its right button
 * starts the template add screen. The form's fields are filled through DetailBodyEditView by their
 * keys, and each save is checked on the server with pp.clue.index_lists. openAddScreen stores the
 * list in a field that addFromList reuses, so addFromList works only after openAddScreen has run.
 * Other tests cover a refused save with no name and filling the company through the company lookup
 * screen.
 */
package com.dalrerel.cloudcoach.clue;

import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.client.activity.CompanyCheckActivity;
import com.dalrerel.cloudcoach.clue.activity.ClueAddTemplateActivity;
import com.dalrerel.cloudcoach.clue.activity.ClueListActivity;
import com.dalrerel.cloudcoach.clue.fragment.CluesAddFragment;
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView;
import com.fasterxml.jackson.databind.JsonNode;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Creating a clue from the clue list's add button (workbench tile "clue"). */
@RunWith(RobolectricTestRunner.class)
public class ClueAddTest {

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
     * Set by openAddScreen. addFromList and the first test's row checks read it, so it is null
     * until openAddScreen has run.
     */
    private ClueListActivity list;

    private ClueAddTemplateActivity openAddScreen() throws Exception {
        list = session.open(ClueListActivity.class, session.tile("clue"));
        return addFromList();
    }

    private ClueAddTemplateActivity addFromList() throws Exception {
        // The list's rightButton is its add button. nextStarted gives the intent it started, and
        // the add screen is opened from that intent.
        list.findViewById(R.id.rightButton).performClick();
        ClueAddTemplateActivity add = session.open(ClueAddTemplateActivity.class, nextStarted(session.app));
        // The template loads after the screen opens, and the form has no "name" field until it
        // does.
        waitUntil("the clue template", () -> form(add).getEditText("name") != null);
        return add;
    }

    private static DetailBodyEditView form(ClueAddTemplateActivity add) {
        // The form belongs to the CluesAddFragment in clientView and is looked up again on each
        // call rather than kept.
        return ((CluesAddFragment) add.getSupportFragmentManager().findFragmentById(R.id.clientView)).getDetailBodyEditView();
    }

    /** Twice from the same list: the second add screen's template and fields come from the cache. */
    @Test
    public void savedClueReachesTheServerWithItsValues() throws Exception {
        save(openAddScreen(), "Wang Fang", "Delta Works", "13900000001");
        RecyclerView rows = list.findViewById(R.id.listView);
        TestSession.waitRunning("the new clue in the list", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Wang Fang"), TestSession.texts(rows, R.id.textNameView));
        // as a user's next add comes later: the refresh ends (a list that is still refreshing refuses the cached reply's autoRefresh)
        SmartRefreshLayout refresh = list.findViewById(R.id.refreshLayout);
        TestSession.waitRunning("the list's refresh to end", () -> refresh.getState() == RefreshState.None);
        save(addFromList(), "Li Lei", "Acme Trading", "13900000002");
        TestSession.waitRunning("the second clue in the list", () -> rows.getAdapter().getItemCount() == 2);

        // With two clues on the server, the first one saved, Wang Fang, is expected at index 1,
        // after Li Lei.
        JsonNode clues = session.call("pp.clue.index_lists", "{}");
        assertEquals(2, clues.size());
        assertEquals("Wang Fang", clues.get(1).path("name").asText());
        assertEquals("Delta Works", clues.get(1).path("corp_name").asText());
        assertEquals("13900000001", clues.get(1).path("phone").asText());
    }

    private static void save(ClueAddTemplateActivity add, String name, String company, String phone) throws Exception {
        // Fields are reached by their template keys name, corp_name and phone.
        form(add).getEditText("name").setText(name);
        form(add).getEditText("corp_name").setText(company);
        form(add).getEditText("phone").setText(phone);
        add.findViewById(R.id.rightButton).performClick();
        // The screen finishing is the sign that the save was accepted and the screen closed.
        waitUntil("the add screen to close", add::isFinishing);
    }

    @Test
    public void saveWithoutTheNameIsRefused() throws Exception {
        ClueAddTemplateActivity add = openAddScreen();
        // Save is pressed on the untouched template, so the name field is blank.
        add.findViewById(R.id.rightButton).performClick();
        waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // The refusal is read from the latest MaterialDialog's content, which must contain "不能为空".
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains("不能为空"));
        // The screen stays open and the server holds no clue.
        assertFalse(add.isFinishing());
        assertEquals(0, session.call("pp.clue.index_lists", "{}").size());
    }

    /** The company field's lookup icon: a stored company found by part of its name becomes the clue's company. */
    @Test
    public void companyIsLookedUpByPartOfItsName() throws Exception {
        // Two stored companies, so the search for "Delta" has to narrow the list down to one.
        session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Delta Works\"}");
        session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\"}");
        ClueAddTemplateActivity add = openAddScreen();
        form(add).getEditText("name").setText("Wang Fang");
        // getRightView gives the icon to the right of the corp_name field, which starts
        // CompanyCheckActivity.
        form(add).getRightView("corp_name").performClick();
        session.pick(add, CompanyCheckActivity.class, check -> {
            EditText search = check.findViewById(R.id.selectCheck);
            search.setText("Delta");
            // The search is triggered through the keyboard's search action on the field.
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            RecyclerView rows = check.findViewById(R.id.companyList);
            try {
                waitUntil("the companies found", () -> rows.getAdapter().getItemCount() == 1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            TestSession.clickRow(rows, 0);
        });
        // Picking the row puts the company's full name, not the searched part, into corp_name.
        waitUntil("the company picked", () -> form(add).getEditText("corp_name").getText().toString().equals("Delta Works"));
        add.findViewById(R.id.rightButton).performClick();
        waitUntil("the add screen to close", add::isFinishing);
        // The new clue is the only one, so it is at index 0.
        assertEquals("Delta Works", session.call("pp.clue.index_lists", "{}").get(0).path("corp_name").asText());
    }
}
