/*
 * Hosts the system-message fragment in a bare FragmentActivity and fills it with the system
 * conversation categories and a set of unread counts. It then checks that the project category's
 * row shows its count and that tapping the row starts the project message list action.
 */
package com.dalrerel.cloudcoach.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalrerel.cloudcoach.im.db.CommGroupManager;
import com.dalrerel.cloudcoach.im.fragment.SystemMessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.rong.imlib.model.Conversation;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageCentreTest {

    /** A category row shows the server's unread count and opens that category's message list. */
    @Test
    public void projectCategoryShowsItsCountAndOpensTheProjectMessages() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SystemMessageFragment fragment = new SystemMessageFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        List<Conversation> categories = CommGroupManager.Companion.getSystemConversationList();
        fragment.setDataList(categories);
        // Only the first two counts are given and the rest are null; the assertion below expects
        // the "3" on the project row, so the test relies on this first argument feeding that row.
        fragment.setMessageListCount("3", "0", null, null, null, null, null, null, null, null, null, null, null, null, null);
        // The project row's position is found by scanning for SYSTEM_PROJECT_ID instead of
        // assuming an index; if no category matches, categories.get eventually throws
        // IndexOutOfBoundsException.
        int project = 0;
        while (!CommGroupManager.SYSTEM_PROJECT_ID.equals(categories.get(project).getTargetId())) project++;

        ListView list = fragment.getView().findViewById(R.id.list);
        // The row is built straight from the adapter with no recycled view, so it reflects the
        // data and counts set above without a layout pass.
        View row = list.getAdapter().getView(project, null, list);
        assertEquals("3", ((TextView) row.findViewById(R.id.count)).getText().toString());

        // Both the position and the id passed are the project index, so the item click listener
        // sees the same row whichever of the two it reads.
        list.performItemClick(row, project, project);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.dalrerel.cloudcoach.intent.action.projectmessagelist", next.getAction());
    }
}
