/*
 * initView builds the contact, remind-user and file lists and the photo fragment, then getData
 * reads the extras and chooses the relation, and getFollowViewModel makes the view model. Saving
 * runs in two steps. onSaveClick asks the photo fragment to upload, and the event bus returns the
 * result to onImageListData. That calls saveFollowUp, which sends one map to viewModel.addFollow.
 * The reply comes back through onFollowAddSuccess or onFollowAddFail, and the saving flag stays
 * set from the tap until then. The pickers report through onActivityResult by request code, and
 * the location arrives as a bus event.
 */
package com.dalrerel.cloudcoach.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.comm.activity.BaseActivity;
import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity;
import com.dalrerel.cloudcoach.comm.model.CommMember;
import com.dalrerel.cloudcoach.comm.model.Event;
import com.dalrerel.cloudcoach.comm.model.Member;
import com.dalrerel.cloudcoach.followup.activity.SelectLocationActivity;
import com.dalrerel.cloudcoach.project.adapter.FollowFileAdapter;
import com.dalrerel.cloudcoach.project.adapter.ProjectFollowAddSelectedAdapter;
import com.dalrerel.cloudcoach.project.adapter.ProjectSelectedContactFollowAdapter;
import com.dalrerel.cloudcoach.project.fragment.ProjectFollowUpImageAddFragment;
import com.dalrerel.cloudcoach.project.model.FollowDataEntity;
import com.dalrerel.cloudcoach.project.model.FollowFileEntity;
import com.dalrerel.cloudcoach.project.view.FollowUpAddView;
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewModel;
import com.dalrerel.cloudcoach.utils.Base64;
import com.dalrerel.cloudcoach.utils.Constants;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adds a follow-up record (跟进) to a project, client, contact or clue: the note, photos, files,
 * follow-up types, contacts, people to remind, location and travel expenses. The edit, funnel,
 * clue and free-relation screens extend it.
 * Java, because its subclasses reach the same state both as properties and through getters.
 */
public class ProjectFollowUpAddActivity extends BaseActivity implements FollowUpAddView {
    /**
     * The record the follow-up is filed under. getData chooses it, and it decides whether
     * contact_id is sent.
     */
    public enum RelationType { PROJECT, CONTACT, CLIENT, CLUE }

    /**
     * Request codes that onActivityResult uses to tell the contact, remind-user and type pickers
     * apart.
     */
    private static final int REQUEST_CONTACT = 1;
    private static final int REQUEST_REMIND = 2;
    private static final int REQUEST_CLASSIFY = 4;

    protected FollowViewModel viewModel;
    protected String projectId;
    protected String projectName;
    protected String clientId;
    protected String clientName;
    protected String contactId;
    protected String contactName;
    protected String clueId;
    protected String clue_name;
    protected String schedule_id;
    protected String plan_id;
    protected String funnel_role_id;
    /**
     * With no extras this stays "" and the relation stays PROJECT.
     */
    protected String relationId = "";
    protected RelationType relationType = RelationType.PROJECT;
    /**
     * Both stay null until a location event arrives, and saveFollowUp then sends 0.
     */
    protected Double latitude;
    protected Double longitude;
    /**
     * onActivityResult changes this list in place, so the picker, the saved map and
     * getClassifyIdsList all see the same instance.
     */
    protected ArrayList<String> classifyIdsList = new ArrayList<>();
    /** The uploaded photos as the JSON the server takes; "" when there are none. */
    protected String imageListData;
    protected ProjectSelectedContactFollowAdapter contactAdapter;
    protected ProjectFollowAddSelectedAdapter joinedAdapter;
    protected FollowFileAdapter fileAdapter;
    protected ProjectFollowUpImageAddFragment projectFollowUpImageAddFragment = new ProjectFollowUpImageAddFragment();
    /**
     * Set from the save tap until the server replies. It blocks a second tap, and it makes
     * onImageListData ignore upload events when no save is running.
     */
    private boolean saving = false;

    @Override
    public int getLayoutId() {
        return R.layout.ch_project_follow_up_add_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        findViewById(R.id.backButton).setOnClickListener(v -> finish());
        findViewById(R.id.rightButton).setOnClickListener(v -> onSaveClick());

        contactAdapter = new ProjectSelectedContactFollowAdapter(this);
        // Only the add cell does anything here: it opens the contact picker. Head taps and
        // deletions need nothing from this screen.
        contactAdapter.addItemListener(new com.dalrerel.cloudcoach.project.adapter.ProjectSelectedMemberAdapter.ItemListener() {
            @Override public void onAddClick() { selectContacts(); }
            @Override public void onHeadClick(String id) { }
            @Override public void onDelComplete() { }
        });
        // Both grids start from empty lists, so getSelected returns an empty list, not null,
        // before anything is picked.
        contactAdapter.setDataList(new ArrayList<>());
        setGrid(R.id.contactListView, contactAdapter);

        joinedAdapter = new ProjectFollowAddSelectedAdapter(this);
        joinedAdapter.setShowEditTool(true);
        // The add cell of the remind grid opens the member picker.
        joinedAdapter.addItemListener(this::selectRemindUsers);
        joinedAdapter.setDataList(new ArrayList<>());
        setGrid(R.id.joinedListView, joinedAdapter);

        fileAdapter = new FollowFileAdapter(this);
        RecyclerView fileList = findViewById(R.id.fileListView);
        fileList.setLayoutManager(new LinearLayoutManager(this));
        fileList.setAdapter(fileAdapter);

        findViewById(R.id.classifyView).setOnClickListener(v -> selectedClassify());
        findViewById(R.id.locationTextView).setOnClickListener(v -> startActivity(new Intent(this, SelectLocationActivity.class)));
        replaceFragment(R.id.imageLayout, projectFollowUpImageAddFragment);

        // getData runs before bindProjectName because it fills the names. The shown name is the
        // project name, else the client name, else the contact name, so a screen started with only
        // a client name shows that client.
        getData();
        getFollowViewModel();
        bindProjectName(projectName != null ? projectName : clientName != null ? clientName : contactName);
    }

    private void setGrid(int id, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = findViewById(id);
        // Five cells per row.
        list.setLayoutManager(new GridLayoutManager(this, 5));
        list.setAdapter(adapter);
    }

    /** Reads what the starting screen put in the extras and picks the relation from it. */
    protected void getData() {
        // Without extras every id stays null.
        Bundle b = getIntent().getExtras();
        if (b == null) return;
        projectId = extra(b, Constants.PROJECT_ID);
        projectName = extra(b, Constants.PROJECT_NAME);
        clientId = extra(b, Constants.CLIENT_ID);
        clientName = extra(b, Constants.CLIENT_NAME);
        contactId = extra(b, Constants.CONTACT_ID);
        contactName = extra(b, Constants.CONTACT_NAME);
        clueId = extra(b, Constants.CLUE_ID);
        clue_name = extra(b, Constants.CLUE_NAME);
        schedule_id = extra(b, Constants.SCHEDULE_ID);
        plan_id = extra(b, Constants.PLAN_ID);
        String content = extra(b, Constants.FOLLOW_UP_CONTENT);
        if (content != null) ((TextView) findViewById(R.id.followContent)).setText(content);
        String type = extra(b, Constants.FOLLOW_UP_TYPE);
        // A clue id comes first. After that, type "3" means a contact, and type "2" or a missing
        // project id means a client. For example, project id "12" with type "2" files under the
        // client with relationId = clientId, while project id "12" with no type files under the
        // project.
        if (!TextUtils.isEmpty(clueId)) {
            relationType = RelationType.CLUE;
            relationId = clueId;
        } else if ("3".equals(type)) {
            relationType = RelationType.CONTACT;
            relationId = contactId;
        } else if ("2".equals(type) || TextUtils.isEmpty(projectId)) {
            relationType = RelationType.CLIENT;
            relationId = clientId;
        } else {
            relationType = RelationType.PROJECT;
            relationId = projectId;
        }
    }

    private static String extra(Bundle b, String key) {
        // Whatever type the extra holds is turned into a string, so an Integer 42 becomes "42". A
        // missing key gives null.
        Object value = b.get(key);
        return value == null ? null : value.toString();
    }

    protected void getFollowViewModel() {
        // A view model that a subclass set first is kept.
        if (viewModel == null) viewModel = new FollowViewModel(this);
    }

    private void onSaveClick() {
        // A running save returns before the empty check, so a repeated tap shows no hint.
        if (saving || contentAndContactsIsEmpty()) return;
        hideInput();
        saving = true;
        // The photos are uploaded first; the upload result comes back in onImageListData.
        projectFollowUpImageAddFragment.getImageListData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageListData(Event.OnLoadImageListDataSuccess event) {
        // Upload events that arrive while no save is running are dropped. saving stays true until
        // addFollow answers.
        if (!saving) return;
        imageListData = event.getImageListData();
        saveFollowUp();
    }

    /** True, with a hint, when there is neither a note nor a photo to save. */
    protected boolean contentAndContactsIsEmpty() {
        // The note is trimmed, so a note of only spaces counts as empty when there are no photos
        // either.
        String content = ((TextView) findViewById(R.id.followContent)).getText().toString().trim();
        if (content.isEmpty() && projectFollowUpImageAddFragment.getPhotoList().isEmpty()) {
            Toast.makeText(this, "请输入跟进内容", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    protected void saveFollowUp() {
        HashMap<String, Object> map = new HashMap<>();
        // Ids that are null, "" or "0" are left out of the request.
        putIfSet(map, "pro_id", projectId);
        putIfSet(map, "client_id", clientId);
        putIfSet(map, "clue_id", clueId);
        putIfSet(map, "schedule_id", schedule_id);
        putIfSet(map, "plan_id", plan_id);
        putIfSet(map, "funnel_role_id", funnel_role_id);
        // contact_id is sent only for the CONTACT relation, even when a contact id came in with a
        // project.
        if (relationType == RelationType.CONTACT) putIfSet(map, "contact_id", contactId);
        String note = ((TextView) findViewById(R.id.followContent)).getText().toString();
        // A blank note goes as "". Any other note is Base64-encoded untrimmed, with its
        // surrounding spaces kept.
        map.put("encode_note", note.trim().isEmpty() ? "" : Base64.INSTANCE.encode(note));
        map.put("activity_note", "");
        ArrayList<CommMember> contacts = contactAdapter.getSelected();
        // When the relation is a contact and no contacts were picked, that contact is sent as the
        // only one, built from its id and name.
        if (relationType == RelationType.CONTACT && contacts.isEmpty() && contactId != null) {
            contacts.add(new Member(contactId, contactName, null));
        }
        map.put("contacts", contacts);
        map.put("remind_user", getAllRemindUserIds(joinedAdapter.getSelected()));
        map.put("classification", classifyIdsList);
        // With no location picked, both coordinates go as 0.
        map.put("longitude", longitude == null ? 0 : longitude);
        map.put("latitude", latitude == null ? 0 : latitude);
        // The address is the location view's text as it reads now.
        map.put("addr", ((TextView) findViewById(R.id.locationTextView)).getText().toString());
        map.put("travel_expenses", ((TextView) findViewById(R.id.travelExpensesEditView)).getText().toString());
        // The files key is left out only when imageListData is null. With no photos it carries "".
        if (imageListData != null) map.put("files", imageListData);
        viewModel.addFollow(map);
    }

    private static void putIfSet(HashMap<String, Object> map, String key, String value) {
        // For example, "0" and "" are both treated as unset, while "00" is sent.
        if (!TextUtils.isEmpty(value) && !"0".equals(value)) map.put(key, value);
    }

    /** The ids of the people to remind, comma-separated. */
    public String getAllRemindUserIds(List<? extends CommMember> list) {
        // For example, members 5 and 8 give "5,8". An empty list gives "".
        StringBuilder ids = new StringBuilder();
        for (CommMember member : list) {
            if (ids.length() > 0) ids.append(',');
            ids.append(member.getCommId());
        }
        return ids.toString();
    }

    /** Opens the follow-up type picker with the current choice; the result comes to onActivityResult. */
    protected void selectedClassify() {
        hideInput();
        Intent intent = new Intent(this, ProjectFollowUpSelectClassifyActivity.class);
        // The picker starts from the current choice, and it returns ids under SELECT_DATA_KEY and
        // the names under FOLLOW_UP_CLASSIFY_NAME.
        intent.putStringArrayListExtra(Constants.FOLLOW_UP_CLASSIFY, classifyIdsList);
        startActivityForResult(intent, REQUEST_CLASSIFY);
        // Turns off the opening animation.
        overridePendingTransition(0, 0);
    }

    private void selectContacts() {
        Intent intent = new Intent(this, ProjectFollowSelectContactsActivity.class);
        // The picker gets the current contacts and the project and client, so it can offer
        // contacts of that record.
        intent.putExtra(Constants.SELECT_DATA_KEY, contactAdapter.getSelected());
        intent.putExtra(Constants.PROJECT_ID, projectId);
        intent.putExtra(Constants.CLIENT_ID, clientId);
        intent.putExtra(Constants.CLIENT_NAME, clientName);
        startActivityForResult(intent, REQUEST_CONTACT);
    }

    private void selectRemindUsers() {
        Intent intent = new Intent(this, SelectMemberActivity.class);
        // The picker starts from the people already chosen.
        intent.putExtra(Constants.SELECT_DATA_KEY, joinedAdapter.getSelected());
        startActivityForResult(intent, REQUEST_REMIND);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result changes nothing.
        if (resultCode != RESULT_OK || data == null || data.getExtras() == null) return;
        // All three pickers use the same key, and the request code decides how the value is cast.
        Serializable selected = data.getExtras().getSerializable(Constants.SELECT_DATA_KEY);
        if (requestCode == REQUEST_CONTACT && selected != null) {
            contactAdapter.setDataList((List<CommMember>) selected);
        } else if (requestCode == REQUEST_REMIND && selected != null) {
            joinedAdapter.setDataList((List<Member>) selected);
        } else if (requestCode == REQUEST_CLASSIFY && selected != null) {
            // Cleared and refilled, not replaced, so references to this list stay current.
            classifyIdsList.clear();
            classifyIdsList.addAll((List<String>) selected);
            ((TextView) findViewById(R.id.classifyView)).setText(data.getExtras().getString(Constants.FOLLOW_UP_CLASSIFY_NAME));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectLocation(Event.OnSelectLocation event) {
        // An event without a place or without coordinates leaves the previous location as it was.
        if (event.getItem() == null || event.getItem().getLatLonPoint() == null) return;
        latitude = event.getItem().getLatLonPoint().getLatitude();
        longitude = event.getItem().getLatLonPoint().getLongitude();
        ((TextView) findViewById(R.id.locationTextView)).setText(event.getItem().getTitle());
    }

    @Override
    public void onFollowAddSuccess(FollowDataEntity.ItemData t) {
        // The record is saved, so the screen closes.
        saving = false;
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onFollowAddFail(String msg) {
        // Cleared so the next tap can try again, and that tap starts over from the photo step.
        saving = false;
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Both the relation label and the name view show the same text.
     */
    public void bindProjectName(String name) {
        ((TextView) findViewById(R.id.correlation)).setText(name);
        ((TextView) findViewById(R.id.projectNameView)).setText(name);
    }

    public void hideInput() {
        hideInputNew();
    }

    /**
     * Accessors so subclasses and callers can read the same state. The schedule id, coordinates,
     * type ids and photo data can only be read this way.
     */
    public String getProjectId() { return projectId; }
    public void setProjectId(String projectId) { this.projectId = projectId; }
    public String getProjectName() { return projectName; }
    public void setProjectName(String projectName) { this.projectName = projectName; }
    public String getClientId() { return clientId; }
    public void setClientId(String clientId) { this.clientId = clientId; }
    public String getClientName() { return clientName; }
    public void setClientName(String clientName) { this.clientName = clientName; }
    public String getContactId() { return contactId; }
    public void setContactId(String contactId) { this.contactId = contactId; }
    public String getContactName() { return contactName; }
    public void setContactName(String contactName) { this.contactName = contactName; }
    public String getClueId() { return clueId; }
    public void setClueId(String clueId) { this.clueId = clueId; }
    public String getClue_name() { return clue_name; }
    public void setClue_name(String clue_name) { this.clue_name = clue_name; }
    public String getSchedule_id() { return schedule_id; }
    public String getRelationId() { return relationId; }
    public void setRelationId(String relationId) { this.relationId = relationId; }
    public RelationType getRelationType() { return relationType; }
    public void setRelationType(RelationType relationType) { this.relationType = relationType; }
    public String getFunnel_role_id() { return funnel_role_id; }
    public void setFunnel_role_id(String funnel_role_id) { this.funnel_role_id = funnel_role_id; }
    public Double getLatitude() { return latitude; }
    public Double getLongitude() { return longitude; }
    public ArrayList<String> getClassifyIdsList() { return classifyIdsList; }
    public String getImageListData() { return imageListData; }
    public FollowViewModel getViewModel() { return viewModel; }
    public void setViewModel(FollowViewModel viewModel) { this.viewModel = viewModel; }
    public ProjectSelectedContactFollowAdapter getContactAdapter() { return contactAdapter; }
    public ProjectFollowAddSelectedAdapter getJoinedAdapter() { return joinedAdapter; }
    public FollowFileAdapter getFileAdapter() { return fileAdapter; }
    public ProjectFollowUpImageAddFragment getProjectFollowUpImageAddFragment() { return projectFollowUpImageAddFragment; }
}
