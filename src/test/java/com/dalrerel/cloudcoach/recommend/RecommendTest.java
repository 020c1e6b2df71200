package com.dalrerel.cloudcoach.recommend;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.recommend.activity.RecommendHomeActivity;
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

    /** §24.1: a project without follow-ups is advised under its category; "not accepted" dismisses the advice on the server. */
    @Test
    public void aDismissedRecommendationIsNoLongerAdvised() throws Exception {
        session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\"}");
        RecommendHomeActivity home = session.open(RecommendHomeActivity.class, session.clickTile("recommend"));
        View[] advice = new View[1];
        TestSession.waitRunning("the advice", () -> (advice[0] = TestSession.row(home.getWindow().getDecorView(), R.id.listView,
                item -> "Renewal".equals(((RecommendItemModel.ListModel) item).getName()))) != null);
        assertEquals("未跟进商机：Renewal 还没有跟进记录", ((TextView) advice[0].findViewById(R.id.txtTitle)).getText().toString());
        advice[0].findViewById(R.id.fridtBtn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSession.waitUntil("the advice to be dismissed", () -> {
            try {
                return session.call("PP.Recommend.recommend_message_list_new", "{\"project_uuid\":\"nofollow\"}").path("list").size() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
