package com.dalrerel.cloudcoach.client;

import static com.dalrerel.cloudcoach.TestSession.layOut;
import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.texts;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.client.activity.ClientOpenDetailActivity;
import com.dalrerel.cloudcoach.client.activity.ClientOpenListActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The client pool (workbench tile "client_pool"): its rows, and claiming a pool client from its detail. */
@RunWith(RobolectricTestRunner.class)
public class ClientPoolTest {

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
    public void poolClientIsClaimedFromItsDetail() throws Exception {
        session.call("pp.client.client_international_waters_add", "{\"client_name\":\"Gamma Mills\"}");
        String id = session.call("pp.module.get_list", "{\"module\":\"new_select_clientgonghai\"}").path("data").path("list").get(0).path("id").asText();
        ClientOpenListActivity pool = session.open(ClientOpenListActivity.class, session.tile("client_pool"));
        RecyclerView rows = pool.findViewById(R.id.listView);
        waitUntil("the pool list", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Gamma Mills"), texts(rows, R.id.textNameView));

        layOut(rows);
        rows.getChildAt(0).performClick();
        ClientOpenDetailActivity detail = session.open(ClientOpenDetailActivity.class, nextStarted(session.app));
        waitUntil("the claim button", () -> detail.findViewById(R.id.getButton).isShown());
        detail.findViewById(R.id.getButton).performClick();
        waitUntil("the detail to close", detail::isFinishing);

        assertEquals("", session.call("pp.client.client_id_value", "{\"id\":\"" + id + "\"}").path("pool").asText());
    }
}
