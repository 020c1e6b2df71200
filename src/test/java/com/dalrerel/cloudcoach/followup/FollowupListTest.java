/*
 * Tests for follow-up records in a client detail's follow-up tab. openTab seeds a client, a
 * project, a contact and one follow-up on the server, then walks from the client list to the
 * detail's fourth tab. It returns the records list once that list has a row. From there, the tests
 * check the row's texts, the owner filter, a comment, an edit with the type picker, the map for
 * the stored place, and a broken-off file download. Screens launched by clicks are opened from the
 * intent returned by nextStarted. Picker results come back either through session.pick or, for the
 * member picker, by passing its result to receiveResult by hand.
 */
package com.dalrerel.cloudcoach.followup;

import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.dalrerel.cloudcoach.checkwork.activity.MapViewActivity;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.client.activity.ClientDetailActivity;
import com.dalrerel.cloudcoach.client.activity.ClientListActivity;
import com.dalrerel.cloudcoach.client.fragment.ClientFollowupNewFragment;
import com.dalrerel.cloudcoach.comm.activity.PartSelectMemberActivity;
import com.dalrerel.cloudcoach.followup.activity.FollowUpFilterActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectFollowUpEditActivity;
import com.dalrerel.cloudcoach.project.activity.ProjectFollowUpSelectClassifyActivity;
import com.dalrerel.cloudcoach.project.activity.SendRecordCommentActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.tabs.TabLayout;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The follow-up records of a client, in the client detail's follow-up tab (CommFollowupFragment, RecordView rows). */
@RunWith(RobolectricTestRunner.class)
public class FollowupListTest {

    /**
     * Replaced before each test and stopped after it.
     */
    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
    }

    @After
    public void stop() {
        session.stop();
    }

    /** Today's follow-up on the client shows in the tab's day list with its author, project, contact and the member reminded; the filter's owner keeps a colleague's alone. */
    @Test
    public void todaysFollowupShowsInTheClientsTab() throws Exception {
        RecyclerView records = openTab();
        // The row's texts fill after loading, so this waits for the note before reading the other
        // fields.
        waitUntil("its text", () -> TestSession.shows(TestSession.row(records, 0), "Called the buyer"));
        View row = TestSession.row(records, 0);
        assertEquals("Tester", ((TextView) row.findViewById(R.id.textName)).getText().toString());
        assertEquals("项目名称：Pump order", ((TextView) row.findViewById(R.id.textProjectName)).getText().toString());
        assertEquals("客户联系人：Wang Wu", ((TextView) row.findViewById(R.id.textContactName)).getText().toString());
        // The reminded member comes from remind_user in openTab's seed and is expected to display
        // as Tester.
        assertEquals("提到了：Tester", ((TextView) row.findViewById(R.id.textRemindName)).getText().toString());
        // openTab does not return the client id, so it is read back from the follow-up list
        // module's first entry.
        String client = session.call("pp.module.get_list", "{\"module\":\"new_select_followup_app\"}").path("data").path("list").get(0).path("client_id").asText();
        // A second user, Wang, adds a follow-up on the same client. The owner filter below is then
        // expected to leave only this record.
        session.callAs("13900000000", "Wang", "pp.followup.fo_add", "{\"client_id\":\"" + client + "\",\"encode_note\":\"V2FuZydzIGNhbGw=\"}");
        View tab = records;
        while (tab.findViewById(R.id.filterButton) == null) tab = (View) tab.getParent();
        tab.findViewById(R.id.filterButton).performClick();
        FollowUpFilterActivity filter = session.open(FollowUpFilterActivity.class, TestSession.nextStarted(session.app));
        RecyclerView conditions = filter.findViewById(R.id.bodyView);
        // The conditions are laid out before searching so that their rows exist as views to match
        // "Owner".
        waitUntil("the owner condition", () -> TestSession.shows(TestSession.layOut(conditions), "Owner"));
        TestSession.tap(conditions, "Owner");
        // Kept so that the picker's answer can be delivered to the filter against this same
        // request.
        Intent asked = TestSession.nextStarted(session.app);
        PartSelectMemberActivity picker = session.open(PartSelectMemberActivity.class, asked);
        RecyclerView members = picker.getSupportFragmentManager().findFragmentByTag("selectCompanyMemberFragment").requireView().findViewById(R.id.contactList);
        // The two members are the session's user and Wang.
        waitUntil("me and Wang", () -> members.getAdapter().getItemCount() == 2);
        // The member order is not fixed, so both rows are checked and the one showing Wang is
        // clicked.
        for (int i = 0; i < 2; i++) if (TestSession.shows(TestSession.row(members, i), "Wang")) TestSession.row(members, i).performClick();
        ViewGroup screen = (ViewGroup) picker.findViewById(R.id.replaceView).getParent();
        // The OK button is looked up by id among the siblings of replaceView, and each child with
        // that id is clicked.
        for (int i = 0; i < screen.getChildCount(); i++) if (screen.getChildAt(i).getId() == R.id.okButton) screen.getChildAt(i).performClick();
        // Robolectric does not pass one activity's result to another on its own. This hands the
        // picker's result code and intent to the filter as the answer to the request kept above.
        shadowOf(filter).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitUntil("the pick in the filter", () -> TestSession.shows(TestSession.layOut(conditions), "Wang"));
        filter.findViewById(R.id.okButton).performClick();
        // After the filter applies, the list is expected to shrink to one row, which shows Wang's
        // record.
        waitUntil("Wang's follow-up alone", () -> records.getAdapter().getItemCount() == 1 && TestSession.shows(TestSession.row(records, 0), "Wang's call"));
    }

    /** A comment from the record's "more" menu is stored and shows under the record. */
    @Test
    public void aCommentShowsUnderTheRecord() throws Exception {
        RecyclerView records = openTab();
        // The more button opens a popup that holds the comment action.
        TestSession.row(records, 0).findViewById(R.id.moreButton).performClick();
        TestSession.popup().findViewById(R.id.recordCommentButton).performClick();
        SendRecordCommentActivity send = session.open(SendRecordCommentActivity.class, TestSession.nextStarted(session.app));
        ((EditText) send.findViewById(R.id.commentEdit)).setText("Good call");
        send.findViewById(R.id.sendButton).performClick();
        waitUntil("the comment to be sent", send::isFinishing);
        // The comment is expected under the record as the author's name, a full-width colon, then
        // the text.
        waitUntil("the comment under the record", () -> TestSession.shows(TestSession.row(records, 0), "Tester：Good call"));
        // With a comment on the record, its edit and delete buttons are expected to be visible.
        assertEquals(View.VISIBLE, TestSession.row(records, 0).findViewById(R.id.editButton).getVisibility());
        assertEquals(View.VISIBLE, TestSession.row(records, 0).findViewById(R.id.delButton).getVisibility());
        // Confirms on the server that the first comment of the first record carries the sent text.
        assertEquals("Good call", session.call("pp.module.get_list", "{\"module\":\"new_select_followup_app\"}")
                .path("data").path("list").get(0).path("comments").get(0).path("content").asText());
    }

    /** The record's edit saves the changed note and the type added in the type picker, which the record then shows. */
    @Test
    public void anEditedNoteReachesTheServer() throws Exception {
        RecyclerView records = openTab();
        assertEquals(View.VISIBLE, TestSession.row(records, 0).findViewById(R.id.editButton).getVisibility());
        TestSession.row(records, 0).findViewById(R.id.editButton).performClick();
        ProjectFollowUpEditActivity edit = session.open(ProjectFollowUpEditActivity.class, TestSession.nextStarted(session.app));
        EditText note = edit.findViewById(R.id.followContent);
        // The edit screen loads the existing note after it opens, so the new text is set only
        // after this wait.
        waitUntil("the note", () -> note.getText().toString().equals("Called the buyer"));
        note.setText("Called the buyer twice");
        edit.findViewById(R.id.classifyView).performClick();
        // In the type picker, "Visit" is tapped once its grid shows it, then the choice is saved
        // back to the edit screen.
        session.pick(edit, ProjectFollowUpSelectClassifyActivity.class, types -> {
            RecyclerView grid = types.findViewById(R.id.classifyListView);
            try {
                waitUntil("the types", () -> TestSession.shows(TestSession.layOut(grid), "Visit"));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            TestSession.tap(grid, "Visit");
            types.findViewById(R.id.saveButton).performClick();
        });
        edit.findViewById(R.id.rightButton).performClick();
        waitUntil("the edit to be saved", edit::isFinishing);
        waitUntil("the new note", () -> TestSession.shows(TestSession.row(records, 0), "Called the buyer twice"));
        // Looks up fo_id 1, which this test takes to be the record seeded by openTab.
        JsonNode saved = session.call("pp.followup.fo_detail", "{\"fo_id\":\"1\"}");
        assertEquals("Called the buyer twice", new String(Base64.getDecoder().decode(saved.path("encode_note").asText()), StandardCharsets.UTF_8));
        // Classification is a comma-joined list of ids. The seed had "1" and the tapped type adds
        // another, so the values are compared as a set to ignore their order.
        assertEquals(Set.of("1", "2"), Set.of(saved.path("classification").asText().split(",")));
    }

    /** The record's place opens the map, with a marker at the stored point. */
    @Test
    public void theRecordsPlaceShowsOnTheMap() throws Exception {
        RecyclerView records = openTab();
        TextView place = TestSession.row(records, 0).findViewById(R.id.textAddress);
        // The place text is the addr value from openTab's seed.
        assertEquals("Acme plant", place.getText().toString());
        place.performClick();
        MapViewActivity map = session.open(MapViewActivity.class, TestSession.nextStarted(session.app));
        Marker marker = ((MapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers().get(0);
        assertEquals("Acme plant", marker.getSnippet());
        // Both coordinates come from the seed's strings 31.2 and 121.5 and are compared within
        // 1e-6.
        assertEquals(31.2, marker.getPosition().latitude, 1e-6);
        assertEquals(121.5, marker.getPosition().longitude, 1e-6);
    }

    /** A record's file whose download breaks off shows the failure and leaves no part of it to be opened as the file later. */
    @Test
    public void aBrokenOffDownloadLeavesNoFile() throws Exception {
        // Port 0 lets the system pick a free port. Try-with-resources closes the server after the
        // failure has been seen.
        try (java.net.ServerSocket files = new java.net.ServerSocket(0)) {
            // The background thread answers a single request.
            new Thread(() -> {
                try (java.net.Socket s = files.accept()) {
                    java.io.BufferedReader request = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
                    // Reads request lines up to the blank line that ends the headers.
                    while (!request.readLine().isEmpty()) { }
                    // Declares a 100-byte body but sends only 4 bytes. Leaving the try closes the
                    // socket, so the download ends early.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nPart".getBytes(StandardCharsets.UTF_8));
                } catch (java.io.IOException e) {
                    // Runnable cannot throw a checked exception, so the IOException is rethrown as
                    // UncheckedIOException.
                    throw new java.io.UncheckedIOException(e);
                }
            }).start();
            // The extra text adds a document field to the seeded follow-up. It is a JSON array
            // escaped inside a JSON string, with its preview_url pointing at this local server's
            // port.
            RecyclerView records = openTab(",\"document\":\"[{\\\"file_name\\\":\\\"plan.pdf\\\",\\\"preview_url\\\":\\\"http://localhost:" + files.getLocalPort() + "/plan.pdf\\\"}]\"");
            RecyclerView documents = TestSession.row(records, 0).findViewById(R.id.flieListView);
            // The record's file list is expected to hold the one document from the seed.
            waitUntil("the file row", () -> documents.getAdapter().getItemCount() == 1);
            TestSession.row(documents, 0).findViewById(R.id.fileItem).performClick();
            // Waits for the failure toast rather than a file, because the body is cut short.
            waitUntil("the failure", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        }
        // No file named after the document may remain under the download path once the transfer
        // has failed.
        assertFalse(new java.io.File(com.dalrerel.cloudcoach.utils.Constants.Companion.getDOWNLOAD_PATH() + "plan.pdf").exists());
    }

    private RecyclerView openTab() throws Exception {
        // Seeds the follow-up with no extra fields.
        return openTab("");
    }

    /** Client list -> the client's row -> its detail's follow-up tab, with one follow-up of today (with these more fields) on the client. */
    private RecyclerView openTab(String more) throws Exception {
        // Each added item's id feeds the next call, so the project, contact and follow-up all
        // belong to this client.
        String client = session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme Trading\"}").path("id").asText();
        String project = session.call("pp.project.add_projects_custom", "{\"name\":\"Pump order\",\"client_id\":\"" + client + "\"}").path("project_id").asText();
        String contact = session.call("pp.contact.contact_private_add_judge", "{\"name\":\"Wang Wu\",\"client_id\":\"" + client + "\"}").path("id").asText();
        // The more text is inserted just before the closing brace, so any non-empty value must
        // begin with a comma.
        session.call("pp.followup.fo_add", "{\"client_id\":\"" + client + "\",\"pro_id\":\"" + project + "\",\"encode_note\":\"Q2FsbGVkIHRoZSBidXllcg==\",\"classification\":[\"1\"],"
                + "\"remind_user\":\"1\",\"contacts\":[{\"id\":\"" + contact + "\"}],\"addr\":\"Acme plant\",\"latitude\":\"31.2\",\"longitude\":\"121.5\"" + more + "}");
        // tile("client") gives the intent that opens the client list.
        ClientListActivity list = session.open(ClientListActivity.class, session.tile("client"));
        RecyclerView rows = list.findViewById(R.id.listView);
        waitUntil("the client", () -> rows.getAdapter().getItemCount() == 1);
        TestSession.row(rows, 0).performClick();
        ClientDetailActivity detail = session.open(ClientDetailActivity.class, TestSession.nextStarted(session.app));
        TabLayout tabs = detail.findViewById(R.id.tabs);
        // The wait ensures a fourth tab exists, so getTabAt(3) does not return null.
        waitUntil("the tabs", () -> tabs.getTabCount() > 3);
        tabs.getTabAt(3).select();
        // The follow-up fragment is found by its type among the detail's fragments rather than by
        // a tag.
        RecyclerView records = detail.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ClientFollowupNewFragment).findFirst().get().getView().findViewById(R.id.listView);
        // The seeded follow-up is expected as at least one row before the list is returned.
        waitUntil("the follow-up", () -> records.getAdapter().getItemCount() > 0);
        return records;
    }
}
