package com.dalrerel.cloudcoach.clue;

import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.clue.activity.ClueAddTemplateActivity;
import com.dalrerel.cloudcoach.clue.activity.ClueListActivity;
import com.dalrerel.cloudcoach.clue.fragment.CluesAddFragment;
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView;
import com.fasterxml.jackson.databind.JsonNode;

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

    private ClueAddTemplateActivity openAddScreen() throws Exception {
        ClueListActivity list = session.open(ClueListActivity.class, session.tile("clue"));
        list.findViewById(R.id.rightButton).performClick();
        ClueAddTemplateActivity add = session.open(ClueAddTemplateActivity.class, nextStarted(session.app));
        waitUntil("the clue template", () -> form(add).getEditText("name") != null);
        return add;
    }

    private static DetailBodyEditView form(ClueAddTemplateActivity add) {
        return ((CluesAddFragment) add.getSupportFragmentManager().findFragmentById(R.id.clientView)).getDetailBodyEditView();
    }

    @Test
    public void savedClueReachesTheServerWithItsValues() throws Exception {
        ClueAddTemplateActivity add = openAddScreen();
        form(add).getEditText("name").setText("Wang Fang");
        form(add).getEditText("corp_name").setText("Delta Works");
        form(add).getEditText("phone").setText("13900000001");
        add.findViewById(R.id.rightButton).performClick();
        waitUntil("the add screen to close", add::isFinishing);

        JsonNode clues = session.call("pp.clue.index_lists", "{}");
        assertEquals(1, clues.size());
        assertEquals("Wang Fang", clues.get(0).path("name").asText());
        assertEquals("Delta Works", clues.get(0).path("corp_name").asText());
        assertEquals("13900000001", clues.get(0).path("phone").asText());
    }

    @Test
    public void saveWithoutTheNameIsRefused() throws Exception {
        ClueAddTemplateActivity add = openAddScreen();
        add.findViewById(R.id.rightButton).performClick();
        waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains("不能为空"));
        assertFalse(add.isFinishing());
        assertEquals(0, session.call("pp.clue.index_lists", "{}").size());
    }
}
