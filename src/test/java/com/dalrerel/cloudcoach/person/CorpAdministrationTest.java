/*
 * Exercises the company administration screens reached from the Me tab as the company's first
 * user, checking each result both on screen and through the session's server calls. Every test
 * enters through openRow, which opens a new MainActivity, switches to the Me tab and follows the
 * started intents into the chosen row's screen. openMenu and openAddDepartment build on openRow
 * for the "+" menu of the departments screen. openColleague adds a second user, Bob, and records
 * his id in the bob field, which bobsRecord reads later. PhoneBook stands in for the contacts
 * provider that the invite test registers.
 */
package com.dalrerel.cloudcoach.person;

import static com.dalrerel.cloudcoach.TestSession.nextStarted;
import static com.dalrerel.cloudcoach.TestSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.dalrerel.cloudcoach.act.PhoneBookActivity;
import com.dalrerel.cloudcoach.home.activity.MainActivity;
import com.dalrerel.cloudcoach.home.activity.RecycleBinActivity;
import com.dalrerel.cloudcoach.home.activity.ResourceManagementActivity;
import com.dalrerel.cloudcoach.person.activity.AuthInfoActivity;
import com.dalrerel.cloudcoach.person.activity.CorpAdministrationActivity;
import com.dalrerel.cloudcoach.person.activity.DepSelectedActivity;
import com.dalrerel.cloudcoach.person.activity.DepartmentStaffActivity;
import com.dalrerel.cloudcoach.person.activity.DepartmentStaffAddActivity;
import com.dalrerel.cloudcoach.person.activity.DepartmentStaffEditActivity;
import com.dalrerel.cloudcoach.person.activity.InstitutionalInfoActivity;
import com.dalrerel.cloudcoach.person.activity.ProductAddActivity;
import com.dalrerel.cloudcoach.person.activity.ProductInfoActivity;
import com.dalrerel.cloudcoach.person.activity.StaffInformationActivity;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Me → 企业管理 and its rows (the signed-in user is the company's first user, its administrator). */
@RunWith(RobolectricTestRunner.class)
public class CorpAdministrationTest {

    /**
     * Created before each test by logIn and stopped by stop.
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

    /** Main screen → Me tab → 企业管理 → the row: the row's screen. */
    private <T extends Activity> T openRow(int row, Class<T> screen) throws Exception {
        // A new main screen on each call, so a test may call openRow more than once, as the
        // recycle bin test does.
        MainActivity main = session.open(MainActivity.class, null);
        main.findViewById(R.id.tabMine).performClick();
        // The Me tab's fragment is looked up by the tag main3; requireView fails if its view is
        // not created yet.
        View me = main.getSupportFragmentManager().findFragmentByTag("main3").requireView();
        // The admin row is polled until it turns visible before it is clicked.
        waitUntil("the admin row", () -> me.findViewById(R.id.corpAdministration).getVisibility() == View.VISIBLE);
        me.findViewById(R.id.corpAdministration).performClick();
        // nextStarted gives the intent the click just started, and session.open launches that
        // activity so the test holds its instance.
        CorpAdministrationActivity admin = session.open(CorpAdministrationActivity.class, nextStarted(session.app));
        admin.findViewById(row).performClick();
        return session.open(screen, nextStarted(session.app));
    }

    /** 企业管理 → 回收站 and 资源管理: their pages (static layouts, no server call), closed by their back buttons. */
    @Test
    public void recycleBinAndResourcePagesOpen() throws Exception {
        RecycleBinActivity bin = openRow(R.id.recycleBin, RecycleBinActivity.class);
        assertEquals("回收站", ((TextView) bin.findViewById(R.id.titleBar)).getText().toString());
        bin.findViewById(R.id.backButton).performClick();
        // The back button finishes the page without any server round trip, so the check needs no
        // polling.
        assertTrue(bin.isFinishing());
        ResourceManagementActivity resources = openRow(R.id.resourceManagement, ResourceManagementActivity.class);
        assertEquals("资源管理", ((TextView) resources.findViewById(R.id.titleBar)).getText().toString());
    }

    /** The licence: its number, and the seats used by the company's users and left. */
    @Test
    public void certificationInfoShowsTheLicence() throws Exception {
        AuthInfoActivity auth = openRow(R.id.authInfo, AuthInfoActivity.class);
        TextView number = auth.findViewById(R.id.authNumValue);
        // The licence loads from the server, so the test waits for any text before comparing it.
        waitUntil("the licence", () -> number.getText().length() > 0);
        assertEquals("CC-2026-0001", number.getText().toString());
        // One seat used, by the signed-in user alone, and 19 left, for 20 seats in all.
        assertEquals("1", ((TextView) auth.findViewById(R.id.authUseValue)).getText().toString());
        assertEquals("19", ((TextView) auth.findViewById(R.id.authRemainValue)).getText().toString());
    }

    /** The company profile: a new short name and a second-level industry are saved. */
    @Test
    public void theCompanyProfileIsSaved() throws Exception {
        InstitutionalInfoActivity info = openRow(R.id.institutionalInfo, InstitutionalInfoActivity.class);
        Spinner second = info.findViewById(R.id.industrySpinnerSecond);
        // Both spinners fill asynchronously, so the test waits for the second-level industries and
        // then for the cities before it edits and saves.
        waitUntil("the second-level industries", () -> second.getAdapter() != null && second.getAdapter().getCount() > 0);
        // The preselected second-level industry, left unchanged and expected back from the server
        // as trade_id 3.
        assertEquals("Machinery", second.getSelectedItem().toString());
        Spinner city = info.findViewById(R.id.areaSpinnerSecond);
        waitUntil("the cities", () -> city.getAdapter() != null && city.getAdapter().getCount() > 0);
        ((EditText) info.findViewById(R.id.shortNameEdit)).setText("Samples");
        info.findViewById(R.id.seveButton).performClick();
        // The screen finishes only after a save, so isFinishing serves as the signal that the save
        // completed.
        waitUntil("the profile to be saved", info::isFinishing);
        JsonNode company = session.call("pp.user.company_information", "{}");
        assertEquals("Samples", company.path("shortname").asText());
        assertEquals("3", company.path("trade_id").asText());
    }

    /** Departments and staff → "+" menu → 添加子部门: the new department is stored. */
    @Test
    public void aDepartmentIsAdded() throws Exception {
        DepartmentStaffAddActivity add = openAddDepartment();
        ((EditText) add.findViewById(R.id.editDepName)).setText("Marketing");
        add.findViewById(R.id.saveButton).performClick();
        waitUntil("the department to be saved", add::isFinishing);
        // The raw JSON text of every department is searched for the exact key and value pair.
        assertTrue(session.call("pp.user.dep_list_all", "{}").toString().contains("\"dep_name\":\"Marketing\""));
    }

    /** Departments and staff → a department: its own staff. */
    @Test
    public void aDepartmentShowsItsStaff() throws Exception {
        // addUser returns the new user's record; only its id is used, to move Bob into department
        // 2.
        String bob = session.server.addUser("13800000001", TestSession.md5("secret"), "Bob Lee").get("id").asText();
        session.call("pp.user.batch_transfer_department", "{\"userids\":\"" + bob + "\",\"new_depid\":\"2\"}");
        DepartmentStaffActivity staff = openRow(R.id.departmentStaff, DepartmentStaffActivity.class);
        RecyclerView deps = staff.findViewById(R.id.departmentListView);
        // Rows are matched by their shown name, since the test does not assume the order of the
        // list.
        waitUntil("the departments", () -> TestSession.texts(deps, R.id.departmentName).contains("Sales"));
        TestSession.row(deps, TestSession.texts(deps, R.id.departmentName).indexOf("Sales")).findViewById(R.id.departmentLayout).performClick();
        // Clicking a department opens a second DepartmentStaffActivity that lists only that
        // department's staff.
        RecyclerView people = session.open(DepartmentStaffActivity.class, nextStarted(session.app)).findViewById(R.id.contactListView);
        // An exact list of Bob alone means the signed-in user is not in department 2.
        waitUntil("Sales' staff", () -> TestSession.texts(people, R.id.contactName).equals(java.util.List.of("Bob Lee")));
    }

    /** Departments and staff → a department's edit icon: its new name is stored. */
    @Test
    public void aDepartmentIsRenamed() throws Exception {
        DepartmentStaffActivity staff = openRow(R.id.departmentStaff, DepartmentStaffActivity.class);
        RecyclerView deps = staff.findViewById(R.id.departmentListView);
        waitUntil("the departments", () -> TestSession.texts(deps, R.id.departmentName).contains("Sales"));
        // Before the rename, every department's count label is empty.
        assertTrue(TestSession.texts(deps, R.id.departmentCount).stream().allMatch(String::isEmpty));
        TestSession.row(deps, TestSession.texts(deps, R.id.departmentName).indexOf("Sales")).findViewById(R.id.editButton).performClick();
        DepartmentStaffEditActivity edit = session.open(DepartmentStaffEditActivity.class, nextStarted(session.app));
        EditText name = edit.findViewById(R.id.editDepName);
        assertEquals("Sales", name.getText().toString());
        name.setText("Field Sales");
        edit.findViewById(R.id.saveButton).performClick();
        waitUntil("the department to be saved", edit::isFinishing);
        String stored = session.call("pp.user.dep_list_all", "{}").toString();
        // The quoted key keeps the check exact: "dep_name":"Sales" does not match inside
        // "dep_name":"Field Sales", so the old name must be truly gone.
        assertTrue(stored.contains("\"dep_name\":\"Field Sales\"") && !stored.contains("\"dep_name\":\"Sales\""));
    }

    /** Product library → "+": a new top-level category is stored; its edit form keeps it a category; it opens and takes a product. */
    @Test
    public void aProductCategoryIsAddedAndTakesAProduct() throws Exception {
        ProductInfoActivity products = openRow(R.id.productInfo, ProductInfoActivity.class);
        products.findViewById(R.id.menu).performClick();
        ProductAddActivity add = session.open(ProductAddActivity.class, nextStarted(session.app));
        ((EditText) add.findViewById(R.id.productNameEdit)).setText("Pumps");
        // Ticking typeSelect marks the new entry as a category; the edit form below shows it still
        // checked.
        add.findViewById(R.id.typeSelect).performClick();
        add.findViewById(R.id.seveProduct).performClick();
        waitUntil("the category to be saved", add::isFinishing);
        assertTrue(session.call("pp.user.products", "{}").toString().contains("Pumps"));
        // Back on the list, the new category should be its single row, with an empty count label.
        session.backTo(products);
        RecyclerView rows = products.findViewById(R.id.productList);
        waitUntil("the category", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(java.util.List.of(""), TestSession.texts(rows, R.id.productCount));
        TestSession.rowView(rows, 0).findViewById(R.id.productEdit).performClick();
        ProductAddActivity edit = session.open(ProductAddActivity.class, nextStarted(session.app));
        assertTrue(((android.widget.CheckBox) edit.findViewById(R.id.typeSelect)).isChecked());
        // Saving the edit form unchanged must keep is_cate at 1, which the top-level query with
        // parentid 0 then confirms.
        edit.findViewById(R.id.seveProduct).performClick();
        waitUntil("the category to be saved", edit::isFinishing);
        JsonNode pumps = session.call("pp.user.products", "{\"parentid\": \"0\"}").get(0);
        assertEquals("1", pumps.path("is_cate").asText());
        // Opening the category starts a nested ProductInfoActivity, whose "+" adds entries under
        // that category.
        TestSession.rowView(rows, 0).findViewById(R.id.productLayout).performClick();
        session.open(ProductInfoActivity.class, nextStarted(session.app)).findViewById(R.id.menu).performClick();
        ProductAddActivity inside = session.open(ProductAddActivity.class, nextStarted(session.app));
        ((EditText) inside.findViewById(R.id.productNameEdit)).setText("Valve");
        // Picks the product type rather than the category, with a price of 12, since a product
        // also takes a price.
        inside.findViewById(R.id.productSelect).performClick();
        ((EditText) inside.findViewById(R.id.priceNameEdit)).setText("12");
        inside.findViewById(R.id.seveProduct).performClick();
        waitUntil("the product to be saved", inside::isFinishing);
        // Listing by the category's id as parentid shows that Valve was stored inside Pumps.
        assertEquals("Valve", session.call("pp.user.products", "{\"parentid\": \"" + pumps.path("id").asText() + "\"}").get(0).path("name").asText());
    }

    /** Refusal: a product category needs a name. */
    @Test
    public void aProductCategoryWithoutANameIsRefused() throws Exception {
        ProductInfoActivity products = openRow(R.id.productInfo, ProductInfoActivity.class);
        products.findViewById(R.id.menu).performClick();
        ProductAddActivity add = session.open(ProductAddActivity.class, nextStarted(session.app));
        add.findViewById(R.id.typeSelect).performClick();
        // Saving a category with no name shows the refusal toast and leaves the form open.
        add.findViewById(R.id.seveProduct).performClick();
        assertEquals("名称和单价不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    /** Departments and staff → a colleague's row → the manager switch: the colleague is a manager now. */
    @Test
    public void aColleagueIsMadeAManager() throws Exception {
        StaffInformationActivity info = openColleague();
        info.findViewById(R.id.switchButton).performClick();
        // The server's flag is polled first and then the switch, which is redrawn after the save.
        waitUntil("the manager flag", () -> bobsRecord().path("ismanager").asText().equals("1"));
        waitUntil("the switch", () -> ((android.widget.CompoundButton) info.findViewById(R.id.switchButton)).isChecked());
    }

    /**
     * Bob's user id, set by openColleague; bobsRecord reads it, so openColleague must run first.
     */
    private String bob;

    /**
     * Bob's personal record straight from the server; the checked exception is rethrown unchecked,
     * since this runs inside polling lambdas.
     */
    private JsonNode bobsRecord() {
        try {
            return session.call("pp.user.look_personal_center", "{\"userid\": \"" + bob + "\"}");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Departments and staff → Bob's row: his details. */
    private StaffInformationActivity openColleague() throws Exception {
        // Bob has to exist before the screen opens so that its first load lists him.
        bob = session.server.addUser("13800000001", TestSession.md5("secret"), "Bob Lee").get("id").asText();
        DepartmentStaffActivity staff = openRow(R.id.departmentStaff, DepartmentStaffActivity.class);
        RecyclerView people = staff.findViewById(R.id.contactListView);
        // Two rows: the signed-in user and Bob.
        waitUntil("the staff", () -> people.getAdapter().getItemCount() == 2);
        // Both rows are checked by name, since Bob's position in the list is not assumed.
        for (int i = 0; i < 2; i++) {
            View row = TestSession.row(people, i);
            if (((TextView) row.findViewById(R.id.contactName)).getText().toString().equals("Bob Lee"))
                row.findViewById(R.id.contactItemLayout).performClick();
        }
        StaffInformationActivity info = session.open(StaffInformationActivity.class, nextStarted(session.app));
        TextView name = info.findViewById(R.id.name);
        // Bob's details load asynchronously, so the name is polled before the screen is returned.
        waitUntil("Bob's details", () -> "Bob Lee".contentEquals(name.getText()));
        return info;
    }

    /** A colleague's details → 转移部门 → a department: the colleague works there now. */
    @Test
    public void aColleagueMovesToAnotherDepartment() throws Exception {
        StaffInformationActivity info = openColleague();
        info.findViewById(R.id.transferDep).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DepSelectedActivity pick = session.open(DepSelectedActivity.class, nextStarted(session.app));
        RecyclerView deps = pick.findViewById(R.id.departmentListView);
        // The picker lists two departments, and the loop clicks the one named Sales, wherever it
        // sits.
        waitUntil("the departments", () -> deps.getAdapter().getItemCount() == 2);
        for (int i = 0; i < 2; i++) {
            View row = TestSession.row(deps, i);
            if (((TextView) row.findViewById(R.id.departmentName)).getText().toString().equals("Sales"))
                row.findViewById(R.id.departmentLayout).performClick();
        }
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Picking Sales sets Bob's dep_id to 2, which matches the other tests' use of department 2
        // for Sales.
        waitUntil("the move", () -> bobsRecord().path("dep_id").asText().equals("2"));
    }

    /** Refusal: a department needs a name. */
    @Test
    public void aDepartmentWithoutANameIsRefused() throws Exception {
        DepartmentStaffAddActivity add = openAddDepartment();
        // The department count is taken after the form opens and again after the refused save;
        // equal counts show nothing was stored.
        int before = session.call("pp.user.dep_list_all", "{}").size();
        add.findViewById(R.id.saveButton).performClick();
        assertFalse(add.isFinishing());
        assertEquals(before, session.call("pp.user.dep_list_all", "{}").size());
    }

    /** Departments and staff → "+" menu → 邀请同事加入本部门: a contact of the phone's address book is registered as staff. */
    @Test
    public void aPhoneContactIsInvited() throws Exception {
        // setupContentProvider registers a PhoneBook instance under the contacts authority and
        // returns it, so the test can fill its cursor.
        MatrixCursor book = org.robolectric.Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY).book;
        // Two data rows share raw_contact_id 7: one holds the name and one the phone number, each
        // marked by its mimetype, with the same index label.
        book.addRow(new Object[] {7L, "Li Lei", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "L"});
        book.addRow(new Object[] {7L, "13700000001", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "L"});
        // The permission is granted before the phone book screen opens, so that screen can read
        // the provider.
        shadowOf(session.app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        openMenu("邀请同事加入本部门");
        PhoneBookActivity phoneBook = session.open(PhoneBookActivity.class, nextStarted(session.app));
        RecyclerView contacts = phoneBook.findViewById(R.id.phoneBookList);
        TestSession.row(contacts, 0).findViewById(R.id.contactLayout).performClick();
        TestSession.dialog().findViewById(R.id.joinButton).performClick();
        // The invitation is sent asynchronously, so the member list is polled until the number
        // appears; a failed call is rethrown unchecked inside the lambda.
        waitUntil("the colleague", () -> {
            try {
                return session.call("pp.member.search_member", "{}").toString().contains("13700000001");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Opens the add-department form through the 添加子部门 entry of the "+" menu.
     */
    private DepartmentStaffAddActivity openAddDepartment() throws Exception {
        openMenu("添加子部门");
        return session.open(DepartmentStaffAddActivity.class, nextStarted(session.app));
    }

    /** Departments and staff → "+" menu → the entry. */
    private void openMenu(String entryCaption) throws Exception {
        DepartmentStaffActivity staff = openRow(R.id.departmentStaff, DepartmentStaffActivity.class);
        // Waits until the screen has loaded a positive count of seats left before it opens the
        // menu.
        waitUntil("the seats left", () -> staff.getRemain() != null && staff.getRemain() > 0);
        staff.findViewById(R.id.menu).performClick();
        // The menu is a popup window, taken as the latest one the application has shown.
        PopupWindow popup = shadowOf(session.app).getLatestPopupWindow();
        ViewGroup rows = popup.getContentView().findViewById(R.id.menuListView);
        View entry = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView caption = rows.getChildAt(i).findViewById(R.id.caption);
            // The last row whose caption matches is kept; if none matches, entry stays null and
            // the click below throws a NullPointerException that fails the test.
            if (entryCaption.contentEquals(caption.getText())) entry = caption;
        }
        entry.performClick();
    }

    /** The phone's address book (none under Robolectric): its data rows. */
    public static class PhoneBook extends android.content.ContentProvider {
        /**
         * Columns of the contacts data table, in the order in which the test's rows are added.
         */
        final MatrixCursor book = new MatrixCursor(new String[] {"raw_contact_id", "data1", "mimetype", "phonebook_label"});

        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets this same cursor, whatever its uri, projection, selection or order.
         */
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return book; }
        @Override public String getType(android.net.Uri u) { return null; }
        /**
         * Writes are not supported: insert returns null, while delete and update report zero rows.
         */
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }
}
