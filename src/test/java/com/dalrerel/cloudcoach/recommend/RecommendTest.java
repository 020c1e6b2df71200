package com.dalrerel.cloudcoach.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.comm.adapter.DataListAdapter;
import com.dalrerel.cloudcoach.recommend.activity.RecommendAiSuggestionActivity;
import com.dalrerel.cloudcoach.recommend.activity.RecommendHomeActivity;
import com.dalrerel.cloudcoach.weekly.entity.WeeklyAiEntity;
import com.dalrerel.cloudcoach.recommend.model.RecommendItemModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Smart recommendations: the workbench tile's list of advice computed from the stored records, and dismissing one. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        session.stop();
    }

    /** The advice row of a new project without follow-ups, on the recommendations screen the workbench opens. */
    private View advice() throws Exception {
        session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\"}");
        RecommendHomeActivity home = session.open(RecommendHomeActivity.class, session.clickTile("recommend"));
        View[] advice = new View[1];
        TestSession.waitRunning("the advice", () -> (advice[0] = TestSession.row(home.getWindow().getDecorView(), R.id.listView,
                item -> "Renewal".equals(((RecommendItemModel.ListModel) item).getName()))) != null);
        return advice[0];
    }

    /** A project without follow-ups is advised under its category; "not accepted" dismisses the advice on the server. */
    @Test
    public void aDismissedRecommendationIsNoLongerAdvised() throws Exception {
        View advice = advice();
        assertEquals("未跟进商机：Renewal 还没有跟进记录", ((TextView) advice.findViewById(R.id.txtTitle)).getText().toString());
        advice.findViewById(R.id.fridtBtn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSession.waitUntil("the advice to be dismissed", () -> {
            try {
                return session.call("PP.Recommend.recommend_message_list_new", "{\"project_uuid\":\"nofollow\"}").path("list").size() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The advice's AI entry (shown while Preference.canUseAi keeps its default, 1) opens the AI suggestion about its project. */
    @Test
    public void theAiIsAskedAboutARecommendation() throws Exception {
        View advice = advice();
        advice.findViewById(R.id.ai_txt).performClick();
        RecommendAiSuggestionActivity ai = session.open(RecommendAiSuggestionActivity.class, TestSession.nextStarted(session.app));
        RecyclerView answers = ai.findViewById(R.id.listView);
        TestSession.waitUntil("the suggestion", () -> answers.getAdapter().getItemCount() == 1);
        String said = ((WeeklyAiEntity) ((DataListAdapter<?>) answers.getAdapter()).getDataList().get(0)).readContent();
        assertTrue(said, said.contains("for Renewal"));
    }
}
