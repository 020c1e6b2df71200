package com.dalrerel.cloudcoach.home;

import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.home.activity.MainActivity;
import com.dalrerel.cloudcoach.home.activity.SearchActivity;
import com.dalrerel.cloudcoach.home.activity.SmallClassActivity;
import com.dalrerel.cloudcoach.utils.Constants;
import com.fasterxml.jackson.databind.JsonNode;
import com.dalrerel.cloudcoach.project.activity.ProjectDetailActivity;
import com.dalrerel.cloudcoach.weekly.activity.WeekTaskDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        session.stop();
    }

    /** §2.2 The reminders tab lists my open task, and its row opens the task. */
    @Test
    public void theRemindersTabListsMyTask() throws Exception {
        session.call("pp.apptask.add_or_save_task", "{\"title\": \"Call back Ann\", \"end_time\": \"1798275600\"}");
        MainActivity main = session.open(MainActivity.class, null);
        main.findViewById(R.id.tabRemind).performClick();
        RecyclerView kinds = main.getSupportFragmentManager().findFragmentByTag("main1").requireView().findViewById(R.id.remindList);
        waitUntil("the reminders", () -> kinds.getChildCount() == 1);
        assertEquals("Tasks", ((TextView) kinds.getChildAt(0).findViewById(R.id.remindName)).getText().toString());
        RecyclerView rows = kinds.getChildAt(0).findViewById(R.id.remindContentList);
        waitUntil("the task row", () -> rows.getChildCount() == 1);
        assertEquals("Call back Ann", ((TextView) rows.getChildAt(0).findViewById(com.necer.R.id.title)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.textWatch).performClick();
        assertEquals(WeekTaskDetailActivity.class.getName(), nextStarted(session.app).getComponent().getClassName());
    }

    /** §2.3 Search (nothing in the app opens SearchActivity itself, only its coach subclass; opened as its code builds it): a project hit opens the project. */
    @Test
    public void aSearchFindsAProject() throws Exception {
        session.call("pp.project.add_projects_custom", "{\"name\": \"Pump order\"}");
        SearchActivity search = session.open(SearchActivity.class, null);
        ((EditText) search.findViewById(R.id.editSearch)).setText("Pump");
        RecyclerView hits = search.findViewById(R.id.recyclerList);
        waitUntil("the suggestion", () -> hits.getChildCount() == 1);
        search.findViewById(R.id.searchButton).performClick();
        waitUntil("the hit", () -> hits.getChildCount() == 1 && hits.getChildAt(0).findViewById(R.id.projectName) != null
                && "Pump order".contentEquals(((TextView) hits.getChildAt(0).findViewById(R.id.projectName)).getText()));
        hits.getChildAt(0).performClick();
        assertEquals(ProjectDetailActivity.class.getName(), nextStarted(session.app).getComponent().getClassName());
    }

    /** §2.11 Workbench → 微课: the lessons page. */
    @Test
    public void theMicroClassTileOpensTheLessons() throws Exception {
        MainActivity main = session.open(MainActivity.class, null);
        TestSession.tapTile(main, "small_class");
        SmallClassActivity lessons = session.open(SmallClassActivity.class, nextStarted(session.app));
        assertEquals(Constants.TCP_BASE_URL + "/weike/win", shadowOf((WebView) lessons.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** §2.1 Every tile the server lists on the workbench opens a screen when tapped (the recorder's tile asks first, §2.4). */
    @Test
    public void everyWorkbenchTileOpensAScreen() throws Exception {
        MainActivity main = session.open(MainActivity.class, null);
        for (JsonNode group : session.call("pp.workbench.index_new", "{}").path("body")) {
            for (JsonNode tile : group.path("list")) {
                String key = tile.path("key").asText();
                if (key.equals("record")) continue;
                TestSession.tapTile(main, key);
                assertNotNull(key, shadowOf(session.app).getNextStartedActivity());
            }
        }
    }
}
