package com.dalrerel.cloudcoach.project;

import static org.junit.Assert.assertEquals;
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
import com.dalrerel.cloudcoach.project.activity.ProjectDetailActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectEditActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectListActivity;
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

    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        session.stop();
    }

    /** Laid out, so that the list holds its rows as views; gives the row's view. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first view under root that shows this text, or null. */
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

    /** Jobs 7.1 and 7.3: the project tile, the list's stage group, the group's project row, the detail. */
    private ProjectDetailActivity openDetail(String name) throws Exception {
        session.call("pp.project.add_projects_custom", "{\"name\":\"" + name + "\",\"stage\":\"Proposal\",\"amount\":\"12\"}");
        Intent toList = session.clickTile("project");
        assertEquals(ProjectListActivity.class.getName(), toList.getComponent().getClassName());
        ProjectListActivity list = session.open(ProjectListActivity.class, toList);
        RecyclerView groups = list.findViewById(R.id.list);
        TestSession.waitUntil("the stage groups", () -> groups.getAdapter().getItemCount() == 1);
        View group = row(groups, 0);
        assertNotNull(withText(group, "Proposal"));
        group.performClick();
        ViewGroup sub = group.findViewById(R.id.subProjectListView);
        RecyclerView projects = sub.getChildAt(0).findViewById(R.id.subProjectListView);
        TestSession.waitUntil("the group's projects", () -> projects.getAdapter().getItemCount() == 1);
        row(projects, 0).performClick();
        ProjectDetailActivity detail = session.open(ProjectDetailActivity.class, TestSession.nextStarted(session.app));
        TestSession.waitUntil("the detail", () -> withText(detail.getWindow().getDecorView(), name) != null);
        return detail;
    }

    @Test
    public void detailShowsTheProjectOpenedFromItsStageGroup() throws Exception {
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        assertEquals("Harbor crane upgrade", detail.getProjectDetailBean().getName());
    }

    /** Job 7.4: the detail's edit button, a new name saved, the server holds it. */
    @Test
    public void editedNameReachesTheServer() throws Exception {
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        detail.findViewById(R.id.editProjectButton).performClick();
        Intent toEdit = TestSession.nextStarted(session.app);
        assertEquals(ProjectEditActivity.class.getName(), toEdit.getComponent().getClassName());
        ProjectEditActivity edit = session.open(ProjectEditActivity.class, toEdit);
        DetailBodyEditView form = edit.findViewById(R.id.detailBodyView);
        TestSession.waitUntil("the edit form", () -> form.getEditText("name") != null
                && "Harbor crane upgrade".equals(form.getEditText("name").getText().toString()));
        form.getEditText("name").setText("Harbor crane refit");
        edit.findViewById(R.id.saveButton).performClick();
        TestSession.waitUntil("the saved name", () -> {
            try {
                return session.call("pp.project.project_particulars", "{\"project_id\":\"1\"}").path("name").asText().equals("Harbor crane refit");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Job 7.5: the detail's menu, delete, confirmed; the project is gone from the server. */
    @Test
    public void deletedFromTheMenu() throws Exception {
        ProjectDetailActivity detail = openDetail("Harbor crane upgrade");
        detail.findViewById(R.id.menu).performClick();
        withText(shadowOf(session.app).getLatestPopupWindow().getContentView(), "删除").performClick();
        TestSession.waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSession.waitUntil("the deletion", () -> {
            try {
                return session.call("pp.project.pro_lists", "{}").size() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
