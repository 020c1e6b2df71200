/*
 * Logs in a fresh test session before the test and stops it afterwards. The test opens the main
 * screen, taps its add button and lays out the list in the newest dialog so it can read each
 * entry's caption. It checks that the five expected captions are among them. It then taps the
 * contact entry and checks that the dialog closes and that the contact-add screen is started and
 * opens.
 */
package com.dalrerel.cloudcoach.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.contact.activity.ContactAddActivity;
import com.dalrerel.cloudcoach.home.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's "+" menu lists the add screens the user may open, and a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class MainAddMenuTest {

    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void plusMenuListsTheAddScreensAndOpensOne() throws Exception {
        MainActivity main = session.open(MainActivity.class, null);
        main.findViewById(R.id.mainAdd).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        RecyclerView entries = menu.findViewById(R.id.listView);
        // The adapter fills only after the tap, so the test polls until the list has at least one
        // item before laying it out.
        TestSession.waitUntil("the menu entries", () -> entries.getAdapter().getItemCount() > 0);
        // A RecyclerView has no child views until it is measured and laid out: exactly 1080 pixels
        // wide, at most 1920 high, then laid out at its measured height so that getChildCount
        // counts the bound entries.
        entries.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        entries.layout(0, 0, 1080, entries.getMeasuredHeight());
        List<String> captions = new ArrayList<>();
        View contact = null;
        for (int i = 0; i < entries.getChildCount(); i++) {
            View entry = entries.getChildAt(i);
            String caption = ((TextView) entry.findViewById(R.id.captionView)).getText().toString();
            captions.add(caption);
            // If no entry is captioned 联系人, contact stays null and the click below fails.
            if (caption.equals("联系人")) {
                contact = entry;
            }
        }
        assertTrue(captions.toString(), captions.containsAll(List.of("项目", "客户", "联系人", "拜访", "日程")));

        contact.performClick();
        assertTrue(!menu.isShowing());
        Intent next = TestSession.nextStarted(session.app);
        assertEquals(ContactAddActivity.class.getName(), next.getComponent().getClassName());
        session.open(ContactAddActivity.class, next);
    }
}
