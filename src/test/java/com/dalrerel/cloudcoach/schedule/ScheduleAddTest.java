/*
 * Robolectric tests for the new-schedule screen. openNewSchedule starts ScheduleAddActivity with
 * START as its schedule time; a test fills the title and saves. search then checks the server side
 * by running the schedule search screen and returning its adapter's rows. A saved schedule must be
 * found by a word in its title but not by an unrelated keyword, and a rejected one must not be
 * found at all.
 */
package com.dalrerel.cloudcoach.schedule;

import static com.dalrerel.cloudcoach.TestSession.awaitChange;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter;
import com.dalrerel.cloudcoach.schedule.activity.ScheduleAddActivity;
import com.dalrerel.cloudcoach.schedule.activity.ScheduleSearchActivity;
import com.dalrerel.cloudcoach.schedule.model.ScheduleEntity;
import com.dalrerel.cloudcoach.utils.Constants;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Adds schedules and finds them through the schedule search.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleAddTest {

    /**
     * Epoch milliseconds handed to the new-schedule screen as its time.
     */
    private static final long START = 1797411600000L; // 2026-12-16 09:00 UTC

    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        session.stop();
    }

    /** A schedule added on the new-schedule screen reaches the server and is found by the schedule search. */
    @Test
    public void anAddedScheduleIsFoundBySearch() throws Exception {
        ScheduleAddActivity add = openNewSchedule();
        ((EditText) add.findViewById(R.id.scheduleTitle)).setText("Quarterly review with the buyer");
        add.findViewById(R.id.rightButton).performClick();
        // The screen finishes itself once the schedule is saved, so finishing is the signal to
        // search.
        waitUntil("the schedule to be saved", add::isFinishing);

        List<ScheduleEntity> found = search("Quarterly");
        assertEquals(1, found.size());
        assertEquals("Quarterly review with the buyer", found.get(0).getTitle());
        // A keyword that is absent from the title finds nothing.
        assertEquals(0, search("Weekly sync").size());
    }

    /** An end before the start keeps the screen open and saves nothing. */
    @Test
    public void anEndBeforeTheStartIsNotSaved() throws Exception {
        ScheduleAddActivity add = openNewSchedule();
        ((EditText) add.findViewById(R.id.scheduleTitle)).setText("Backwards meeting");
        // The end time is held in the view's tag as epoch milliseconds; START - 3,600,000 puts the
        // end one hour before the start.
        add.findViewById(R.id.endTime).setTag(START - 3600000);
        add.findViewById(R.id.rightButton).performClick();
        // The end-before-start toast appears, and the screen stays open.
        assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, search("Backwards").size());
    }

    private ScheduleAddActivity openNewSchedule() {
        // The SCHEDULE_TIME extra supplies the time the form starts from.
        Intent intent = new Intent(session.app, ScheduleAddActivity.class).putExtra(Constants.SCHEDULE_TIME, START);
        return session.open(ScheduleAddActivity.class, intent);
    }

    /**
     * The adapter is cast to BaseAdapter<ScheduleEntity>, an unchecked cast that this annotation
     * silences.
     */
    @SuppressWarnings("unchecked")
    private List<ScheduleEntity> search(String keyword) throws InterruptedException {
        // Opened with no Intent, since the search screen needs no extras.
        ScheduleSearchActivity search = session.open(ScheduleSearchActivity.class, null);
        ((EditText) search.findViewById(R.id.editSearch)).setText(keyword);
        BaseAdapter<ScheduleEntity> adapter =
                (BaseAdapter<ScheduleEntity>) ((RecyclerView) search.findViewById(R.id.listView)).getAdapter();
        // Runs the search click and waits for the adapter to change, so the list read below is the
        // search result rather than the initial contents.
        awaitChange(adapter, () -> search.findViewById(R.id.searchButton).performClick());
        // The returned list is the adapter's own data list.
        return adapter.getDataList();
    }
}
