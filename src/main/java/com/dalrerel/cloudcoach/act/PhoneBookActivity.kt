/*
 * Shows the device's contacts in a list grouped under first-letter headers, with a side letter bar
 * that jumps to a group. initView reads the department id from the intent, wires the toolbar, the
 * invite dialog, the adapter, a sticky header decoration and a divider, then loads the contacts.
 * loadRawContact queries contact data rows, merges them per raw contact id, drops entries without
 * phone numbers and sorts by the letter key. It hands the same order to both the adapter and the
 * header decoration. Invite outcomes come back through the PhoneBookView callbacks as toasts, and
 * the screen closes on success.
 */
package com.dalrerel.cloudcoach.act

import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Log
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.SuspensionDecoration
import com.dalrerel.cloudcoach.comm.model.LocalContactEntity
import com.dalrerel.cloudcoach.comm.model.ShareMemberModel
import com.dalrerel.cloudcoach.home.view.WaveSideBarView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.person.adapter.PhoneBookAdapter
import com.dalrerel.cloudcoach.person.view.PhoneBookView
import com.dalrerel.cloudcoach.person.viewmodel.PhoneBookViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.InviteStaffDialog
import com.dalrerel.cloudcoach.widget.ToastUtil
import kotlinx.android.synthetic.main.ch_activity_phonebook.*

class PhoneBookActivity : BaseActivity(), PhoneBookView {

    private val REQUEST_READ_CONTACT_PERMISSIONS = 1
    private var phoneBookViewModel: PhoneBookViewModel? = null
    private var phoneBookList: RecyclerView? = null
    // Holds the merged contacts. loadRawContact replaces it with a filtered copy before sorting.
    private var datalistView: MutableList<LocalContactEntity>? = null
    private var phoneBookAdapter: PhoneBookAdapter? = null
    private var groupDecoration: SuspensionDecoration? = null
    private var slideBar: WaveSideBarView? = null
    private var layoutManger: LinearLayoutManager? = null

    private var isShowImport = false
    // Stays null when the intent has no extras, and becomes "" when the extras lack the key. It is
    // passed to the adapter and to the invite dialog.
    private var dep_id: String? = null

    override fun getLayoutId(): Int = R.layout.ch_activity_phonebook

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before setDepId and the click handler below so that they see the intent's
        // department id.
        getDate()
        titleBar?.text = "通讯录"
        backButton?.visibility = View.VISIBLE
        slideBar = findViewById(R.id.slideBar)
        backButton?.setOnClickListener { finish() }
        showWriteImport?.setOnClickListener {
            val department = ShareMemberModel()
            department.departmentid = dep_id
            InviteStaffDialog(this, R.style.Dialog_Fullscreen, department, true).show()
        }
        // Starts with an empty list. The real rows arrive through setmDatas at the end of
        // loadRawContact.
        groupDecoration = SuspensionDecoration(this, ArrayList<LocalContactEntity>())
        phoneBookList = findViewById(R.id.phoneBookList)
        phoneBookAdapter = PhoneBookAdapter(this)
        layoutManger = LinearLayoutManager(this)
        phoneBookList?.layoutManager = layoutManger
        phoneBookList?.adapter = phoneBookAdapter
        phoneBookAdapter?.setView(this)
        phoneBookAdapter?.setDepId(dep_id)
        phoneBookViewModel = PhoneBookViewModel(this)
        // Header height and font size are converted to pixels for the current density. For
        // example, at density 2.0, 35dp becomes 70px.
        phoneBookList?.addItemDecoration(groupDecoration!!
            .setmTitleHeight(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35f, resources.displayMetrics).toInt())
            .setColorTitleBg(resources.getColor(R.color.main_back_color))
            .setTitleFontSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics).toInt())
            .setColorTitleFont(resources.getColor(R.color.first_title_color)))

        phoneBookList?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        slideBar?.setOnTouchLetterChangeListener(object : WaveSideBarView.OnTouchLetterChangeListener {
            override fun onLetterChange(letter: String) {
                // An index of -1 means no contact has that letter, so the list does not move.
                val index: Int = getPositionForSection(letter.toUpperCase())
                if (index != -1) {
                    // With a single item the scroll goes to the top. Otherwise the target is the
                    // letter's first row.
                    if (phoneBookAdapter?.itemCount == 1) {
                        layoutManger?.scrollToPositionWithOffset(0, 0)
                    } else {
                        layoutManger?.scrollToPositionWithOffset(index, 0)
                    }
                }
            }
        })

        // Runs synchronously inside initView. The status view shows loading until the list is
        // handed over.
        loadRawContact()
    }

    private fun getDate() {
        val ex = intent.extras
        if (ex != null) {
            dep_id = ex.getString(Constants.DEP_ID, "")
        }
    }

    //根据字母搜索item在列表中的position
    private fun getPositionForSection(s: String): Int {
        // Scans rows in order. Because the list is sorted by sortKey, the first match is the first
        // row of that letter's group. For example, keys [#, A, A, B] with "B" give 3.
        var result = -1
        val len: Int = phoneBookAdapter?.itemCount ?: 0
        //与数据的首字母进行比较
        for (i in 0 until len) {
            val letter: String? = phoneBookAdapter?.dataList?.get(i)?.sortKey
            if (letter.equals(s, true)) {
                result = i
                break
            }
        }
        return result
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onInvitedJoinFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    override fun onInvitedJoinComplete() {
        ToastUtil.showShortToast("邀请已发出，请等待该同事加入")
        finish()
    }

    private fun loadRawContact() {
        statusView?.onLoad()
        var cursor: Cursor? = null
        datalistView = ArrayList()
        // A LinkedHashMap keeps raw ids in first-seen order, which the later sort then overrides.
        val map: HashMap<Long, LocalContactEntity> =
            LinkedHashMap<Long, LocalContactEntity>()
        try {
            // From API 19 the fourth column is "phonebook_label". Before that it is the primary
            // sort key. Either way, only its first character is used, through getSortkey.
            val label: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                "phonebook_label"
            } else {
                ContactsContract.Contacts.SORT_KEY_PRIMARY
            }
            val projection = arrayOf(
                ContactsContract.Data.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.MIMETYPE,
                label
            )
            // Each returned row is one data item, so a single contact yields several rows, for
            // example one name row and two phone rows.
            cursor = contentResolver?.query(
                ContactsContract.Data.CONTENT_URI,
                projection,
                "${ContactsContract.Data.MIMETYPE}=? or ${ContactsContract.Data.MIMETYPE}=? or ${ContactsContract.Data.MIMETYPE}=? or ${ContactsContract.Contacts.SORT_KEY_PRIMARY}=?",
                arrayOf(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                    ContactsContract.Contacts.SORT_KEY_PRIMARY
                ),
                null
            )
            var LoginId: String?
            var LoginName: String?
            var LoginMimetype: String?
            var LoginSortKey: String?
            var phoneEntity: LocalContactEntity?
            var rawId: Long
            val sb = StringBuilder()
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    rawId = cursor.getLong(0)
                    // Column 1 is the shared data1 column. It holds the number for phone rows, the
                    // display name for name rows and the company for organization rows, which is
                    // why LoginId is routed by mimetype below.
                    LoginId = cursor.getString(1)
                    LoginMimetype = cursor.getString(2)
                    LoginSortKey = cursor.getString(3)
                    LoginName = getSortkey(LoginSortKey ?: "")

                    // Reusing the existing entity makes rows with the same raw id accumulate. Raw
                    // id 7 with a name row and two phone rows ends as one entity with two phones.
                    phoneEntity = map[rawId]
                    if (phoneEntity == null) {
                        phoneEntity = LocalContactEntity()
                    }
                    phoneEntity.rawId = rawId
                    if (LoginMimetype.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,true)) {
                        phoneEntity.phones?.add(LoginId)
                    } else if (LoginMimetype.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,true)) {
                        phoneEntity.company = LoginId
                    } else if (LoginMimetype.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,true)) {
                        phoneEntity.name = LoginId
                        // sortKey is set only from name rows, so the group letter comes from the
                        // name row's label.
                        phoneEntity.sortKey = LoginName
                    }
                    map[rawId] = phoneEntity
                    sb.append("${phoneEntity.rawId}  ")
                }
                Log.d("aaa",sb.toString())
            }
        }catch (e: Exception){
            // On any exception, the rows merged so far are still shown. The finally block closes
            // the cursor in every case.
            e.printStackTrace()
        }finally {
            cursor?.close()
        }
        datalistView?.addAll(map.values)
        // Name-only or company-only contacts are removed here.
        datalistView = datalistView?.filter { !it.phones.isNullOrEmpty() }?.toMutableList()
        if (!datalistView.isNullOrEmpty()){
            // String order puts "#" before "A" to "Z". sortBy places null keys first and keeps
            // equal keys in map order.
            datalistView?.sortBy {
                it.sortKey;
            };
        }
        // The adapter gets a read-only copy and the decoration gets the list itself. Both see rows
        // in the same order, so headers and letter jumps line up.
        phoneBookAdapter?.setDataList(datalistView?.toList())
        groupDecoration?.setmDatas(datalistView)
        statusView?.onSuccess()
    }

    private fun getSortkey(sortKeyString: String): String {
        // The first character is uppercased. "zhang" gives "Z", while an empty label, a digit or a
        // Chinese character falls through to "#".
        var key: String = sortKeyString.take(1).toUpperCase()
        return if (key.matches("[A-Z]".toRegex())) {
            key
        } else {
            "#"
        }
    }

}
