/*
 * Drives the contract screens reached from the business home's contract button, against records
 * seeded on the server. It covers list search and the status filter, and the detail's lock, void,
 * owner change and invoice request. It also covers editing, listing and deleting attachments, a
 * gallery upload, and the new-contract form, including two refusals. Every test starts from a new
 * session holding Alpha (30) and Beta (10) as contracts 1 and 2. Most tests reach a contract by
 * typing its title into the list's search box, since that is what loads the list's rows. Checks
 * read the screen first and then the server through session.call. Gallery gives the image picker a
 * one-picture media store, and value and log are shared with other detail tests.
 */
package com.dalrerel.cloudcoach.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerel.cloudcoach.R;
import com.dalrerel.cloudcoach.TestSession;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrerel.cloudcoach.business.contract.activity.ContractCommFilterActivity;
import com.dalrerel.cloudcoach.business.contract.activity.ContractDetailActivity;
import com.dalrerel.cloudcoach.business.contract.activity.ContractDetailFjActivity;
import com.dalrerel.cloudcoach.business.contract.activity.ContractListActivity;
import com.dalrerel.cloudcoach.business.contract.activity.ContractSelectProjectListActivity;
import com.dalrerel.cloudcoach.business.contract.activity.CreatContractActivity;
import com.dalrerel.cloudcoach.business.contract.activity.EditeContractActivity;
import com.dalrerel.cloudcoach.business.invoice.activity.CreatProjectInvoiceActivity;
import com.dalrerel.cloudcoach.business.invoice.activity.InvoiceDetailActivity;
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView;
import com.dalrerel.cloudcoach.business.contract.model.ContractDataEntity;
import com.dalrerel.cloudcoach.business.home.activity.HomeBusinessActivity;
import com.dalrerel.cloudcoach.comm.adapter.DataListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Contracts: the list the business home opens and its search, a contract's detail and actions, and the new-contract form's required fields. */
@RunWith(RobolectricTestRunner.class)
public class ContractTest {

    /**
     * The logged-in session for one test, created in logIn and stopped in stop.
     */
    private TestSession session;

    @Before
    public void logIn() throws Exception {
        session = TestSession.logIn();
        // The seeding order fixes the ids that later calls use: Alpha is contract 1, Beta is 2,
        // and a contract seeded inside a test, such as Gamma, becomes 3.
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Alpha\",\"contractamount\":\"30\"}]}");
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Beta\",\"contractamount\":\"10\"}]}");
    }

    @After
    public void stop() {
        session.stop();
    }

    /**
     * Opens the business home through its tile and taps the contract button. The list is returned
     * before any rows load, so callers wait for rows themselves.
     */
    private ContractListActivity list() throws Exception {
        HomeBusinessActivity home = session.open(HomeBusinessActivity.class, session.clickTile("businessflow"));
        home.findViewById(R.id.contactView).performClick();
        return session.open(ContractListActivity.class, TestSession.nextStarted(session.app));
    }

    /** The client Acme, the product Licence and Acme's project Renewal with one Licence line at 120000 seeded: the contract list. */
    private ContractListActivity listWithRenewal() throws Exception {
        // Seeded in this order so that client, product and project are each id 1. The product_line
        // entry's id, and later the payment's client_id and proid, refer to those ids.
        session.call("pp.client.client_private_add_customize", "{\"client_name\":\"Acme\"}");
        session.call("pp.user.add_products", "{\"name\":\"Licence\",\"parentid\":\"0\"}");
        // product_line is a JSON string nested inside the JSON, hence the escaped quotes. Its
        // price of 120000 appears on the form as 12, because amounts there are in units of ten
        // thousand: 120000 / 10000 = 12.
        session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\",\"client_name\":\"Acme\",\"client_id\":\"1\",\"product_line\":\"[{\\\"id\\\":\\\"1\\\",\\\"products\\\":\\\"Licence\\\",\\\"price\\\":\\\"120000\\\"}]\"}");
        return list();
    }

    /** The contract list's "+": the new contract form. */
    private CreatContractActivity newForm(ContractListActivity list) throws Exception {
        // The list's right button is the + that starts the new-contract form.
        list.findViewById(R.id.rightButton).performClick();
        return session.open(CreatContractActivity.class, TestSession.nextStarted(session.app));
    }

    /** The form's 项目 field tapped: its project picker, with Renewal typed into the search box. */
    private ContractSelectProjectListActivity searchRenewal(DetailBodyEditView body) throws Exception {
        // Tapping the project field starts the picker rather than editing text; its Intent is
        // taken next.
        body.getEditText("proname").performClick();
        ContractSelectProjectListActivity picker = session.open(ContractSelectProjectListActivity.class, TestSession.nextStarted(session.app));
        ((TextView) picker.findViewById(R.id.editSearch)).setText("Renewal");
        return picker;
    }

    /** The picker's project row, once found. */
    private static android.view.View projectRow(ContractSelectProjectListActivity picker) throws InterruptedException {
        android.view.View[] row = new android.view.View[1];
        // Takes the first row whatever its item holds, and relies on the search box having
        // narrowed the picker to Renewal.
        TestSession.waitRunning("the project row", () -> (row[0] = TestSession.row(picker.getWindow().getDecorView(), R.id.dataListView, item -> true)) != null);
        return row[0];
    }

    /** The form's begin and end dates taken as offered and 分期付款 picked as the payment type; then the form sent. */
    private static void sendWithDatesAndInstalments(CreatContractActivity form) throws Exception {
        // The date fields and the payment type are filled through their dialogs, since they are
        // not typed into.
        DetailBodyEditView body = form.findViewById(R.id.detailBodyView);
        // Each date field opens a dialog whose 确定 accepts the date it already offers.
        body.getEditText("begintime").performClick();
        TestSession.clickInDialog("确定");
        body.getEditText("endtime").performClick();
        TestSession.clickInDialog("确定");
        body.getEditText("paymenttype").performClick();
        // The payment-type choice is clicked by its text inside the dialog.
        TestSession.clickText(TestSession.layOut(TestSession.dialog()), "分期付款");
        // The title bar's right button sends the form; callers check afterwards whether it closed
        // or showed a refusal.
        form.findViewById(R.id.rightButton).performClick();
    }

    /**
     * The adapter is stored as a raw RecyclerView.Adapter, so the cast to the generic
     * DataListAdapter is unchecked.
     */
    @SuppressWarnings("unchecked")
    private static java.util.List<ContractDataEntity.ListEntity> rows(ContractListActivity list) {
        // Reads the adapter's data list rather than drawn views, so counts do not depend on what
        // the RecyclerView has laid out. Callers check it for null before the first page has
        // arrived.
        return ((DataListAdapter<ContractDataEntity.ListEntity>) ((RecyclerView) list.findViewById(R.id.dataListView)).getAdapter()).getDataList();
    }

    // The list's first load is SmartRefreshLayout.autoRefresh(), which doesn't reach its listener under Robolectric
    // (waitRunning's moving clock isn't enough); the search box loads the first page directly.
    @Test
    public void searchReplacesTheListWithTheMatchingContracts() throws Exception {
        ContractListActivity list = list();
        ((TextView) list.findViewById(R.id.editSearch)).setText("Alp");
        ((TextView) list.findViewById(R.id.editSearch)).setText("Alpha");
        // Of the two seeded contracts only Alpha matches, so the wait ends when the data list
        // shrinks to one entry.
        TestSession.waitRunning("the search result", () -> rows(list) != null && rows(list).size() == 1);
        assertEquals("Alpha", rows(list).get(0).getContracttitle());
    }

    @Test
    public void aContractOpenedFromTheListIsLocked() throws Exception {
        ContractListActivity list = list();
        ((TextView) list.findViewById(R.id.editSearch)).setText("Beta");
        android.view.View[] row = new android.view.View[1];
        // The Beta row is matched by its model title, and the same one-slot array trick stores it
        // for the click.
        TestSession.waitRunning("the contract row", () -> (row[0] = TestSession.row(list.getWindow().getDecorView(), R.id.dataListView,
                item -> "Beta".equals(((ContractDataEntity.ListEntity) item).getContracttitle()))) != null);
        row[0].performClick();
        ContractDetailActivity detail = session.open(ContractDetailActivity.class, TestSession.nextStarted(session.app));
        TextView title = detail.findViewById(R.id.txtTitle);
        // The detail has loaded once its title reads Beta, so the amount, 10 as seeded, is read
        // only after that.
        TestSession.waitUntil("the contract's detail", () -> "Beta".equals(title.getText().toString()));
        assertEquals("10", ((TextView) detail.findViewById(R.id.txtMoney)).getText().toString());
        // The action button opens a menu dialog; 锁定 then opens a MaterialDialog confirmation,
        // which is accepted with its positive button.
        detail.findViewById(R.id.txtButton).performClick();
        TestSession.clickInDialog("锁定");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Polls the server until contract 2 reports islock 1. A failed call is rethrown as an
        // AssertionError because the condition lambda cannot throw checked exceptions.
        TestSession.waitUntil("the lock", () -> {
            try {
                return "1".equals(session.call("PP.AppContract.ContractDetail", "{\"contractid\":\"2\"}").path("data").path("islock").asText());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** A contract for a project picked in the picker (found by its search box), for one of its product lines; its list row names
     *  the project's client, its detail names the client, project, department and creator and shows its last change's time, its 其他信息 tab the product's name and amount and its 回款 tab a payment's creator, client and amount, one made for its project. */
    @Test
    public void aContractIsCreatedForAPickedProjectsProduct() throws Exception {
        ContractListActivity list = listWithRenewal();
        CreatContractActivity form = newForm(list);
        DetailBodyEditView body = form.findViewById(R.id.detailBodyView);
        ContractSelectProjectListActivity picker = searchRenewal(body);
        projectRow(picker).performClick();
        // Picking a row finishes the picker at once, after which the form loads the project's
        // products.
        assertTrue(picker.isFinishing());
        RecyclerView products = form.findViewById(R.id.listView);
        // The form's product list is ready once its adapter reports two items.
        TestSession.waitUntil("the project's products", () -> products.getAdapter().getItemCount() == 2);
        // Checking the first line, Licence, fills the amount from its price: 120000 becomes 12.
        // The check box itself must show no text.
        TestSession.row(products, 0).findViewById(R.id.checked).performClick();
        assertEquals("", ((android.widget.CheckBox) TestSession.row(products, 0).findViewById(R.id.checked)).getText().toString());
        assertEquals("12", body.getEditText("contractamount").getText().toString());
        sendWithDatesAndInstalments(form);
        TestSession.waitUntil("the contract to be sent", form::isFinishing);
        // Reads the new contract back by the keyword Renewal. Its title comes from the project, as
        // the list row found below also shows, since none is typed.
        com.fasterxml.jackson.databind.JsonNode made = session.call("PP.AppContract.getContractList", "{\"page_num\":0,\"keyword\":\"Renewal\"}").path("list").get(0);
        assertEquals("12", made.path("contractamount").asText());
        // type_id 1 is the Licence product seeded in listWithRenewal.
        assertEquals("1", made.path("productdata").get(0).path("type_id").asText());
        session.call("PP.AppInvoicePayment.addPayment", "{\"paymentdata\":[{\"payment_num\":\"HK-9\",\"client_id\":\"1\",\"paymentmoney\":\"5\",\"proid\":\"1\"}]}");  // as a receivable's 回款 posts it
        ((TextView) list.findViewById(R.id.editSearch)).setText("Renewal");
        android.view.View[] row = new android.view.View[1];
        TestSession.waitRunning("the contract row", () -> (row[0] = TestSession.row(list.getWindow().getDecorView(), R.id.dataListView,
                item -> "Renewal".equals(((ContractDataEntity.ListEntity) item).getContracttitle()))) != null);
        // The row names the client Acme through the picked project, since no client was entered on
        // the form.
        assertEquals("客户:Acme", ((TextView) row[0].findViewById(R.id.txtCode)).getText().toString());
        row[0].performClick();
        ContractDetailActivity detail = session.open(ContractDetailActivity.class, TestSession.nextStarted(session.app));
        // Waits for the base info to fill before reading the other captions, which come from the
        // same load.
        TestSession.waitUntil("the base info", () -> "Acme".equals(value(detail.findViewById(R.id.baseInfoView), "客户名称")));
        assertEquals("Renewal", value(detail.findViewById(R.id.baseInfoView), "项目名称"));
        // Department and creator are those of the account this session is logged in as.
        assertEquals("Head Office", value(detail.findViewById(R.id.systemInfoView), "部门"));
        assertEquals("Tester", value(detail.findViewById(R.id.systemInfoView), "创建人"));
        // The shown time must equal the server's update_time text exactly, so the detail does no
        // reformatting of it.
        assertEquals(session.call("PP.AppContract.ContractDetail", "{\"contractid\":\"" + made.path("id").asText() + "\"}").path("data").path("update_time").asText(),
                value(detail.findViewById(R.id.systemInfoView), "最后修改时间"));
        com.google.android.material.tabs.TabLayout tabs = detail.findViewById(R.id.tabGuideView);
        // Tab index 3 is the 其他信息 tab that holds the contract's product lines.
        tabs.getTabAt(3).select();
        RecyclerView lines = detail.findViewById(R.id.productListView);
        TestSession.waitUntil("the product row", () -> lines.getAdapter().getItemCount() == 1);
        assertEquals("Licence", ((TextView) TestSession.row(lines, 0).findViewById(R.id.txtName)).getText().toString());
        // 12 is shown with the 万元 unit, the same ten-thousands the amount field used.
        assertEquals("12万元", ((TextView) TestSession.row(lines, 0).findViewById(R.id.txtPrice)).getText().toString());
        tabs.getTabAt(2).select();
        // The payment tab's list lives in a fragment looked up by the tag paymentFragment, not in
        // the activity's own layout.
        android.view.View payments = detail.getSupportFragmentManager().findFragmentByTag("paymentFragment").getView();
        // Takes the first payment row whatever its item. HK-9 is the only payment posted, linked
        // to project 1.
        TestSession.waitRunning("the payment row", () -> (row[0] = TestSession.row(payments, R.id.dataListView, item -> true)) != null);
        assertEquals("创建人：Tester", ((TextView) row[0].findViewById(R.id.txtOwner)).getText().toString());
        assertEquals("Acme", ((TextView) row[0].findViewById(R.id.txtClientName)).getText().toString());
        assertEquals("5", ((TextView) row[0].findViewById(R.id.txtAmount)).getText().toString());
    }

    /** The detail's edit button opens the contract filled in; a changed title is saved and shown on the detail, and its 操作日志 lists
     *  the making and the change, each with its time and who made it. */
    @Test
    public void anEditedContractIsSavedAndShown() throws Exception {
        // Gamma is seeded with a product line of its own and is the third contract, so it is id 3
        // in the check after saving.
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Gamma\",\"contractamount\":\"12\"}],\"productdata\":[{\"type_id\":\"7\",\"type_name\":\"Licence\",\"money\":\"12\"}]}");
        ContractListActivity list = list();
        ((TextView) list.findViewById(R.id.editSearch)).setText("Gamma");
        android.view.View[] row = new android.view.View[1];
        TestSession.waitRunning("the contract row", () -> (row[0] = TestSession.row(list.getWindow().getDecorView(), R.id.dataListView, item -> true)) != null);
        row[0].performClick();
        ContractDetailActivity detail = session.open(ContractDetailActivity.class, TestSession.nextStarted(session.app));
        TextView title = detail.findViewById(R.id.txtTitle);
        TestSession.waitUntil("the contract's detail", () -> "Gamma".equals(title.getText().toString()));
        // The detail's menu button starts the edit form for this contract.
        detail.findViewById(R.id.menu).performClick();
        EditeContractActivity edit = session.open(EditeContractActivity.class, TestSession.nextStarted(session.app));
        DetailBodyEditView body = edit.findViewById(R.id.detailBodyView);
        // The form fills from the server after it opens, so the title is changed only once it
        // shows Gamma.
        TestSession.waitUntil("the contract in the form", () -> "Gamma".equals(body.getEditText("contracttitle").getText().toString()));
        body.getEditText("contracttitle").setText("Gamma renewed");
        // Both dates and the payment type are taken through their dialogs before saving.
        body.getEditText("begintime").performClick();
        TestSession.clickInDialog("确定");
        body.getEditText("endtime").performClick();
        TestSession.clickInDialog("确定");
        TestSession.choose(body.getEditText("paymenttype"), "一次性付款");
        edit.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the contract to be saved", edit::isFinishing);
        // The detail reloads once the edit screen closes, and its title must then show the new
        // text.
        TestSession.waitUntil("the detail to reload", () -> "Gamma renewed".equals(title.getText().toString()));
        assertEquals("Gamma renewed", session.call("PP.AppContract.ContractDetail", "{\"contractid\":\"3\"}").path("data").path("contracttitle").asText());
        ((com.google.android.material.tabs.TabLayout) detail.findViewById(R.id.tabGuideView)).getTabAt(4).select();
        // log() normalizes each row, so the timestamps themselves are not compared.
        assertEquals(java.util.Arrays.asList("(time) Tester created", "(time) Tester changed"), log(detail));
    }

    /** The detail's attachments button lists the contract's images; one deleted there leaves the server. */
    @Test
    public void aContractsAttachmentIsListedAndDeleted() throws Exception {
        // One image is filed for contract 2, Beta, directly on the server, and the test then works
        // from the list.
        session.call("PP.AppContract.con_uploadfile", "{\"contractid\":\"2\",\"files\":[{\"url\":\"a.png\",\"preview_url\":\"a.png\"}]}");
        ContractListActivity list = list();
        ((TextView) list.findViewById(R.id.editSearch)).setText("Beta");
        android.view.View[] row = new android.view.View[1];
        TestSession.waitRunning("the contract row", () -> (row[0] = TestSession.row(list.getWindow().getDecorView(), R.id.dataListView, item -> true)) != null);
        row[0].performClick();
        ContractDetailActivity detail = session.open(ContractDetailActivity.class, TestSession.nextStarted(session.app));
        TestSession.waitUntil("the contract's detail", () -> "Beta".equals(((TextView) detail.findViewById(R.id.txtTitle)).getText().toString()));
        detail.findViewById(R.id.fjtButton).performClick();
        ContractDetailFjActivity files = session.open(ContractDetailFjActivity.class, TestSession.nextStarted(session.app));
        RecyclerView grid = files.findViewById(R.id.listView);
        // The grid shows each image plus a trailing add tile, so one image gives two items.
        TestSession.waitUntil("the image and the add tile", () -> grid.getAdapter().getItemCount() == 2);
        TestSession.row(grid, 0).findViewById(R.id.deleteImage).performClick();
        TestSession.waitUntil("the deletion", () -> grid.getAdapter().getItemCount() == 1);
        // After the deletion the server lists no files for contract 2.
        assertEquals(0, session.call("PP.AppContract.getfilesmsg_ajax", "{\"contractid\":\"2\"}").path("files").size());
    }

    /** An image picked in the gallery from the attachments' add tile is uploaded to the file server (its address setting pointed at
     *  this machine) and filed under the contract when saved. */
    @Test
    public void anImagePickedInTheGalleryIsAttached() throws Exception {
        // The upload client's base address is pointed at this session's server, under its
        // index.php/ path.
        com.dalrerel.cloudcoach.manager.FileImageManager.Companion.setBASE_URL(session.url + "index.php/");
        // the upload client is the process's, built once from BASE_URL; a test is a new process, so it is built for this server
        java.lang.reflect.Method build = com.dalrerel.cloudcoach.manager.FileImageManager.class.getDeclaredMethod("init");
        build.setAccessible(true);
        build.invoke(com.dalrerel.cloudcoach.manager.FileImageManager.Companion.getInstance());
        // These are the per-type media read permissions. Granting them lets the picker query the
        // media store directly.
        org.robolectric.Shadows.shadowOf(session.app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_MEDIA_AUDIO);
        // The picture is written into the app's cache folder, and Gallery reports that same file
        // for every query.
        Gallery.picture = new java.io.File(session.app.getCacheDir(), "receipt.png");
        // A 64×64 RGB image; 64 matches the width and height that Gallery reports for it.
        java.awt.image.BufferedImage noise = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) noise.setRGB(i % 64, i / 64, i * 40503);  // over the gallery's 1 KB floor
        javax.imageio.ImageIO.write(noise, "png", Gallery.picture);
        // Registers Gallery under the media store's authority, media, so the picker's media
        // queries reach it.
        org.robolectric.Robolectric.setupContentProvider(Gallery.class, "media");
        ContractListActivity list = list();
        ((TextView) list.findViewById(R.id.editSearch)).setText("Beta");
        android.view.View[] row = new android.view.View[1];
        TestSession.waitRunning("the contract row", () -> (row[0] = TestSession.row(list.getWindow().getDecorView(), R.id.dataListView, item -> true)) != null);
        row[0].performClick();
        ContractDetailActivity detail = session.open(ContractDetailActivity.class, TestSession.nextStarted(session.app));
        TestSession.waitUntil("the contract's detail", () -> "Beta".equals(((TextView) detail.findViewById(R.id.txtTitle)).getText().toString()));
        detail.findViewById(R.id.fjtButton).performClick();
        ContractDetailFjActivity files = session.open(ContractDetailFjActivity.class, TestSession.nextStarted(session.app));
        RecyclerView grid = files.findViewById(R.id.listView);
        TestSession.waitUntil("the add tile", () -> grid.getAdapter().getItemCount() == 1);
        // With no images yet, the grid's only item is the add tile. Tapping its image starts the
        // PictureSelector gallery.
        TestSession.row(grid, 0).findViewById(R.id.fileImage).performClick();
        android.app.Activity gallery = session.open(com.luck.picture.lib.basic.PictureSelectorSupporterActivity.class, TestSession.nextStarted(session.app));
        RecyclerView pictures = gallery.findViewById(com.luck.picture.lib.R.id.recycler);
        // The gallery's adapter is created and filled asynchronously, so the wait checks for the
        // adapter first and then for one picture in its data.
        TestSession.waitRunning("the gallery's picture", () -> pictures.getAdapter() != null
                && ((com.luck.picture.lib.adapter.PictureImageGridAdapter) pictures.getAdapter()).getData().size() == 1);
        TestSession.row(pictures, pictures.getAdapter().getItemCount() - 1).findViewById(com.luck.picture.lib.R.id.btnCheck).performClick();  // after the camera tile
        // Confirming the selection returns the picked image to the attachments grid.
        gallery.findViewById(com.luck.picture.lib.R.id.ps_complete_select).performClick();
        TestSession.waitUntil("the picked image and the add tile", () -> grid.getAdapter().getItemCount() == 2);
        files.findViewById(R.id.rightButton).performClick();
        // The right button uploads the image and then files it under the contract. The screen
        // closes only after both steps, which waitRunning waits for.
        TestSession.waitRunning("the upload and the attaching", files::isFinishing);
        com.fasterxml.jackson.databind.JsonNode attached = session.call("PP.AppContract.getfilesmsg_ajax", "{\"contractid\":\"2\"}").path("files");
        assertEquals(1, attached.size());
        // The file's preview address must lie under this server's files/ path, which shows it
        // passed through the upload. The JSON is given as the failure message.
        assertTrue(attached.toString(), attached.get(0).path("preview_url").asText().startsWith(session.url + "files/"));
        assertEquals("jpg", attached.get(0).path("type").asText());  // the upload's own type, not its address
    }

    /** The device's media store (Robolectric has none), holding one picture: each asked column of its one row. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Set by the test before the provider is registered; every query reports this file's path,
         * name and size.
         */
        static java.io.File picture;

        @Override public boolean onCreate() { return true; }
        /**
         * Answers any projection with one row, so every query sees the same single picture
         * whatever filters it asks for.
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Columns are matched by name, so the picker's projection works in any order.
                switch (columns[i]) {
                    case "_data": row[i] = picture.getAbsolutePath(); break;
                    case "mime_type": row[i] = "image/png"; break;
                    case "_display_name": case "bucket_display_name": row[i] = picture.getName(); break;
                    // The size is the file's real length, so any size check the picker makes sees
                    // the actual file.
                    case "_size": row[i] = picture.length(); break;
                    case "width": case "height": row[i] = 64; break;
                    // Dividing by 1000 gives seconds, the unit these columns use.
                    case "date_added": case "date_modified": row[i] = System.currentTimeMillis() / 1000; break;
                    default: row[i] = columns[i].equals("duration") || columns[i].equals("orientation") ? 0 : 1;  // _id, bucket_id, count
                }
            }
            c.addRow(row);
            return c;
        }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] columns, android.os.Bundle args, android.os.CancellationSignal signal) {
            // This is the Bundle form of query that paged reads use. A missing limit counts as
            // offset 0, so the first page holds the picture and every later page is empty, which
            // ends the paging.
            boolean later = args != null && !args.getString("android:query-arg-sql-limit", " offset 0").endsWith(" offset 0");  // a page after the first
            return later ? new android.database.MatrixCursor(columns) : query(uri, columns, null, null, null);
        }
        /**
         * Every uri reports the same PNG type, matching the mime_type column.
         */
        @Override public String getType(android.net.Uri uri) { return "image/png"; }
        /**
         * The provider only serves reads: writes change nothing, insert gives no uri, and delete
         * and update report zero rows.
         */
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The value a detail view shows beside the caption (the payment and invoice tests read their details with it too). */
    static String value(android.view.View body, String caption) {
        // Finds the view whose text is the caption, steps up to its parent row and reads the
        // textValue view beside it.
        return ((TextView) ((android.view.View) TestSession.withText(body, caption).getParent()).findViewById(R.id.textValue)).getText().toString();
    }

    /** The two rows of a detail's 操作日志 tab once shown: each its time ("(time)" when it is a date and time) and the first two words of its text. */
    static java.util.List<String> log(androidx.fragment.app.FragmentActivity detail) throws InterruptedException {
        // The 操作日志 list sits in the fragment tagged logFragment, so it is found through the
        // fragment manager.
        RecyclerView log = detail.getSupportFragmentManager().findFragmentByTag("logFragment").getView().findViewById(R.id.dataListView);
        TestSession.waitRunning("the log rows", () -> log.getAdapter().getItemCount() == 2);
        java.util.List<String> rows = new java.util.ArrayList<>();
        // A time in yyyy-MM-dd HH:mm:ss form becomes (time), while any other text stays as it is.
        // The description is cut to its first two words; for example, "Tester changed the title"
        // gives "Tester changed".
        for (int i = 0; i < 2; i++) rows.add(((TextView) TestSession.row(log, i).findViewById(R.id.txtDate)).getText().toString().replaceAll("^\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d$", "(time)")
                + " " + ((TextView) TestSession.row(log, i).findViewById(R.id.txtDesc)).getText().toString().replaceAll("^(\\S+ \\S+).*", "$1"));
        return rows;
    }

    /** The detail of the contract with this title, found by the list's search box. */
    private ContractDetailActivity detail(String title) throws Exception {
        // Opens a fresh list through the business home, then searches for the title so that the
        // list loads rows.
        ContractListActivity list = list();
        ((TextView) list.findViewById(R.id.editSearch)).setText(title);
        android.view.View[] row = new android.view.View[1];
        // Takes the first row, relying on the title search to leave only that contract.
        TestSession.waitRunning("the contract row", () -> (row[0] = TestSession.row(list.getWindow().getDecorView(), R.id.dataListView, item -> true)) != null);
        row[0].performClick();
        ContractDetailActivity detail = session.open(ContractDetailActivity.class, TestSession.nextStarted(session.app));
        // Returns only once the detail's title shows the searched title, so callers find it
        // loaded.
        TestSession.waitUntil("the contract's detail", () -> title.equals(((TextView) detail.findViewById(R.id.txtTitle)).getText().toString()));
        return detail;
    }

    /** The filter screen's status choice narrows the list to the contracts of that status. */
    @Test
    public void theFilterNarrowsTheListToAChosenStatus() throws Exception {
        // Contract 1, Alpha, gets a new status on the server, so Alpha alone matches the 已作废
        // choice made in the filter.
        session.call("PP.AppContract.upstatus", "{\"contractid\":\"1\"}");
        ContractListActivity list = list();
        list.findViewById(R.id.filterImageView).performClick();
        // The filter screen that the tap started is driven by the lambda: the status is chosen and
        // then confirmed with ok.
        session.pick(list, ContractCommFilterActivity.class, filter -> {
            TestSession.choose(filter.findViewById(R.id.statusTextView), "已作废");
            filter.findViewById(R.id.okButton).performClick();
        });
        // Waits until the data list holds exactly the one filtered contract.
        TestSession.waitRunning("the filtered list", () -> rows(list) != null && rows(list).size() == 1);
        assertEquals("Alpha", rows(list).get(0).getContracttitle());
    }

    /** The detail's "变更负责人" hands the contract to a member picked in the member picker. */
    @Test
    public void aContractIsHandedToAPickedMember() throws Exception {
        // Logging Wang in once creates his account, and his user id is what principalid must hold
        // afterwards.
        String wang = session.callAs("13900000001", "Wang", "pp.user.loginer_message", "{}").path("userid").asText();
        ContractDetailActivity detail = detail("Beta");
        detail.findViewById(R.id.txtButton).performClick();
        // The menu's owner-change item starts the member picker, where Wang is chosen, and a 确定
        // dialog then confirms the handover.
        TestSession.clickInDialog("变更负责人");
        session.pick(detail, com.dalrerel.cloudcoach.comm.activity.SingleSelectMemberActivity.class, picker -> TestSession.chooseMember(picker, "Wang"));
        TestSession.clickInDialog("确定");
        // The detail's owner text changes first, and the server's principalid is then checked for
        // contract 2.
        TestSession.waitUntil("the new owner", () -> "Wang".equals(((TextView) detail.findViewById(R.id.txtOwner)).getText().toString()));
        assertEquals(wang, session.call("PP.AppContract.ContractDetail", "{\"contractid\":\"2\"}").path("data").path("principalid").asText());
    }

    /** The detail's "作废" voids the contract. */
    @Test
    public void aContractIsVoidedFromItsDetail() throws Exception {
        ContractDetailActivity detail = detail("Beta");
        detail.findViewById(R.id.txtButton).performClick();
        TestSession.clickInDialog("作废");
        // The void action asks for confirmation first; the dialog's text is checked before its
        // positive button is pressed.
        assertTrue(TestSession.shows(TestSession.dialog(), "确定要作废吗？"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSession.waitUntil("the void status", () -> "已作废".equals(((TextView) detail.findViewById(R.id.txtStatus)).getText().toString()));
        // A voided contract reports status 0 on the server, while the detail shows 已作废.
        assertEquals("0", session.call("PP.AppContract.ContractDetail", "{\"contractid\":\"2\"}").path("data").path("status").asText());
    }

    /** The detail's "申请开票" opens the invoice form for the contract's project, with its client and product lines; the invoice sent
     *  is listed in the contract's 发票 tab beside another of the contract's, each row showing the number and state its detail shows and
     *  opening it naming the contract's number. */
    @Test
    public void anInvoiceIsAskedForFromTheContract() throws Exception {
        // The project Renewal becomes project 1, with one line for product 7.
        session.call("pp.project.add_projects_custom", "{\"name\":\"Renewal\",\"client_name\":\"Acme\",\"product_line\":\"[{\\\"id\\\":\\\"7\\\",\\\"products\\\":\\\"Licence\\\",\\\"price\\\":\\\"120000\\\"}]\"}");
        // Gamma, contract 3 with number HT-7, is tied to project 1 and client id 5, the id whose
        // billing info is seeded next.
        session.call("PP.AppContract.AddContract", "{\"contractdata\":[{\"contracttitle\":\"Gamma\",\"contractnum\":\"HT-7\",\"contractamount\":\"12\",\"proid\":\"1\",\"proname\":\"Renewal\",\"clientid\":\"5\",\"clientname\":\"Acme\"}]}");
        session.call("PP.AppInvoice.add_invoicemsg", "{\"clientid\":\"5\",\"types\":\"2\",\"title\":\"Acme Ltd\"}");
        // A second invoice, KP-5, already belongs to contract 3, so the 发票 tab will hold two rows.
        session.call("PP.AppInvoice.new_add_invoices", "{\"invoicedata\":[{\"name\":\"KP-5\",\"iamount\":\"4\",\"contractid\":\"3\",\"audit_status\":\"1\"}]}");
        ContractDetailActivity detail = detail("Gamma");
        detail.findViewById(R.id.txtButton).performClick();
        TestSession.clickInDialog("申请开票");
        // The invoice form opens already filled with the contract's project and client.
        CreatProjectInvoiceActivity form = session.open(CreatProjectInvoiceActivity.class, TestSession.nextStarted(session.app));
        DetailBodyEditView body = form.findViewById(R.id.detailBodyView);
        assertEquals("Renewal", body.getEditText("peojectname").getText().toString());
        assertEquals("Acme", body.getEditText("clientname").getText().toString());
        RecyclerView products = form.findViewById(R.id.productListView);
        TestSession.waitUntil("the project's products", () -> products.getAdapter().getItemCount() == 2);
        TestSession.row(products, 0).findViewById(R.id.checked).performClick();
        TestSession.choose(body.getEditText("invoicetype"), "增值税电子普通发票");
        // Choosing the electronic invoice type loads the client's billing info, which is waited
        // for as two items.
        TestSession.waitUntil("the client's billing info", () -> ((RecyclerView) form.findViewById(R.id.invoiceListView)).getAdapter().getItemCount() == 2);
        // Uses InvoiceTest's helper to add one line, Licence fee of 12, to the invoice.
        InvoiceTest.addItem(form, "Licence fee", "12");
        body.getEditText("idepartment").setText("Sales");
        // Sending closes the form, and the detail's 发票 tab is read after that.
        form.findViewById(R.id.rightButton).performClick();
        TestSession.waitUntil("the invoice to be sent", form::isFinishing);
        ((com.google.android.material.tabs.TabLayout) detail.findViewById(R.id.tabGuideView)).getTabAt(1).select();
        // The invoice list sits in the fragment tagged invoiceFragment.
        RecyclerView invoices = detail.getSupportFragmentManager().findFragmentByTag("invoiceFragment").getView().findViewById(R.id.dataListView);
        // Counts the adapter's data rather than drawn rows, and checks for null while the tab is
        // still loading.
        TestSession.waitRunning("the invoice rows", () -> invoices.getAdapter() != null && ((DataListAdapter<?>) invoices.getAdapter()).getDataList().size() == 2);
        for (int i = 0; i < 2; i++) {  // each row shows the number and state its detail shows
            android.view.View row = TestSession.row(invoices, i);
            String shown = ((TextView) row.findViewById(R.id.txtInvoiceNum)).getText() + " " + ((TextView) row.findViewById(R.id.txtStatus)).getText();
            row.performClick();
            // Each row opens its own detail. The wait for HT-7 confirms the detail names the
            // contract's number before it is compared.
            InvoiceDetailActivity invoice = session.open(InvoiceDetailActivity.class, TestSession.nextStarted(session.app));
            TestSession.waitUntil("the invoice's detail", () -> "HT-7".equals(((TextView) invoice.findViewById(R.id.txtCode)).getText().toString()));
            // The row's number and state must equal the detail's 开票申请编号 and status, joined the
            // same way.
            assertEquals(value(invoice.findViewById(R.id.baseInfoView), "开票申请编号") + " " + ((TextView) invoice.findViewById(R.id.txtStatus)).getText(), shown);
        }
    }

    @Test
    public void aContractWithoutItsRequiredFieldsIsNotSent() throws Exception {
        // The form is sent with nothing filled in.
        CreatContractActivity form = newForm(list());
        form.findViewById(R.id.rightButton).performClick();
        // A dialog is shown instead of the form being sent.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The server still holds only Alpha and Beta, so nothing was created.
        assertEquals(2, session.call("PP.AppContract.getContractList", "{\"page_num\":0}").path("list").size());
    }

    /** A product checked and then dropped by picking the project anew (its amount stays): the form, all else filled, is not sent. */
    @Test
    public void aContractWithoutACheckedProductIsNotSent() throws Exception {
        CreatContractActivity form = newForm(listWithRenewal());
        DetailBodyEditView body = form.findViewById(R.id.detailBodyView);
        RecyclerView products = form.findViewById(R.id.listView);
        // The project is picked twice. The first pick's products get their first line checked, and
        // the second pick reloads the list with nothing checked.
        for (int pick = 0; pick < 2; pick++) {
            TestSession.awaitChange(products.getAdapter(), projectRow(searchRenewal(body))::performClick);  // the project's products, none checked
            if (pick == 0) TestSession.row(products, 0).findViewById(R.id.checked).performClick();
        }
        // The amount filled by the first pick's check stays at 12, so only the missing product
        // blocks the form.
        assertEquals("12", body.getEditText("contractamount").getText().toString());
        sendWithDatesAndInstalments(form);
        // The refusal names the empty product selection, and the server count below confirms
        // nothing was sent.
        assertTrue(TestSession.shows(TestSession.dialog(), "产品不能为空！"));
        assertEquals(2, session.call("PP.AppContract.getContractList", "{\"page_num\":0}").path("list").size());
    }
}
