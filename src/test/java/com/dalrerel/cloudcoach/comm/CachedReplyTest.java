/*
 * Robolectric test that a ViewModel request answered from the cache yields an object of the same
 * class and the same JSON as the server's reply.
 */
package com.dalrerel.cloudcoach.comm;

import static org.junit.Assert.assertEquals;

import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.comm.view.BaseView;
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel;
import com.dalrerel.cloudcoach.im.utils.JSONExtension;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A reply read from the cache comes back as the same kind of object as the server's fresh reply. */
@RunWith(RobolectricTestRunner.class)
public class CachedReplyTest {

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
    public void cachedReplyReadsAsTheFreshOne() throws Exception {
        // An anonymous empty BaseView gives the ViewModel the view it needs.
        ViewModel model = new ViewModel(new BaseView() { });
        List<Object> replies = new ArrayList<>();
        // The first call, passing true, is awaited as the server's reply and fills the cache; the
        // second, passing false, is awaited as the cached one, so their order matters.
        model.doPostNoDialog("pp.workbench.index_new", "{\"version\":\"1\"}", true).subscribe(replies::add);
        TestSession.waitUntil("the server's reply", () -> replies.size() == 1);
        model.doPostNoDialog("pp.workbench.index_new", "{\"version\":\"1\"}", false).subscribe(replies::add);
        TestSession.waitUntil("the cached reply", () -> replies.size() == 2);

        // getReadCacheData confirms the second reply came from the cache.
        assertEquals(true, model.getReadCacheData());
        assertEquals(replies.get(0).getClass(), replies.get(1).getClass());
        // Comparing the JSON text of both replies checks their content, not only their class.
        assertEquals(JSONExtension.toJSONString(replies.get(0)), JSONExtension.toJSONString(replies.get(1)));
    }
}
