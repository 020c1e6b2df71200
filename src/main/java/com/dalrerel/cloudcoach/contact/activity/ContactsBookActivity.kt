/*
 * Shows the device's contacts as an alphabetical list with sticky letter headers, a letter side
 * bar and a name search. initView wires the views and the adapter, then calls loadRawContact,
 * which reads ContactsContract data rows and merges them by raw contact id into LocalContactEntity
 * objects. Only contacts with at least one phone are kept; they are sorted by their letter key.
 * The result is stored in allList, which stays the full list. Search results and clearing the
 * search are both built from allList and go through onLoadListEnd, which feeds the same list to
 * the adapter and the header decoration.
 */
package com.dalrerel.cloudcoach.contact.activity

import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.SuspensionDecoration
import com.dalrerel.cloudcoach.comm.model.LocalContactEntity
import com.dalrerel.cloudcoach.contact.adapter.ContactsBookAdapter
import com.dalrerel.cloudcoach.home.view.WaveSideBarView
import com.dalrerel.cloudcoach.person.viewmodel.PhoneBookViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

open class ContactsBookActivity : BaseActivity() {

    private var slideBar: WaveSideBarView? = null

    private var layoutManger: LinearLayoutManager? = null
    private var contactsBookList: RecyclerView? = null
    /**
     * Full unfiltered contact list, replaced at the end of loadRawContact; search filters from it
     * and clearing the search restores it.
     */
    protected var allList: ArrayList<LocalContactEntity> = ArrayList()
    private var isShowImport: Boolean = false
    /**
     * Working list built in loadRawContact, then handed to the adapter, the decoration and
     * allList.
     */
    private var datalistView: MutableList<LocalContactEntity>? = null
    private var phoneBookViewModel: PhoneBookViewModel? = null
    protected var contactsBookAdapter: ContactsBookAdapter? = null
    private var groupDecoration: SuspensionDecoration? = null
    private var dep_id:String? = null


    override fun getLayoutId(): Int = R.layout.ch_activity_contacts_book

    override fun initView(savedInstanceState: Bundle?) {
        val titleBar = findViewById<NormalTextView>(R.id.titleBar)
        titleBar?.text = "通讯录"
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        slideBar = findViewById(R.id.siderBarIndexView)
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener {
            finish()
        }
        // Starts with no data; it receives the same list as the adapter through setmDatas so its
        // headers line up with adapter positions.
        groupDecoration = SuspensionDecoration(this, ArrayList())

        contactsBookList = findViewById(R.id.contactsBookList)
        // Must run before the adapter is assigned below; subclasses override bindAdapter to supply
        // a different ContactsBookAdapter.
        bindAdapter()
        layoutManger = LinearLayoutManager(this)
        contactsBookList?.let {
            it.layoutManager = layoutManger
            it.adapter = contactsBookAdapter
        }
        contactsBookAdapter?.setView(this)

        phoneBookViewModel = PhoneBookViewModel(this)

        // Header height is 35dp and title text is 14sp, both converted to pixels for the current
        // display.
        contactsBookList?.addItemDecoration(
            groupDecoration!!
                .setmTitleHeight(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 35f,
                        resources.displayMetrics
                    ).toInt()
                )
                .setColorTitleBg(resources.getColor(R.color.main_back_color))
                .setTitleFontSize(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, 14f,
                        resources.displayMetrics
                    ).toInt()
                )
                .setColorTitleFont(resources.getColor(R.color.first_title_color))
        )
        contactsBookList?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))


        slideBar?.setOnTouchLetterChangeListener(object : WaveSideBarView.OnTouchLetterChangeListener {
            override fun onLetterChange(letter: String) {
                val position = this@ContactsBookActivity.getPositionForSection(letter.toUpperCase())
                if (position != -1) {
                    // With a single item, any letter that matched scrolls to the top.
                    if (contactsBookAdapter != null && contactsBookAdapter!!.itemCount == 1) {
                        layoutManger?.scrollToPositionWithOffset(0, 0)
                    } else {
                        layoutManger?.scrollToPositionWithOffset(position, 0)
                    }
                }
            }
        })

        findViewById<EditText>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The delete button is shown only while the search text is non-empty.
                if (!TextUtils.isEmpty(s.toString())) {
                    findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE
                } else findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
                if (!TextUtils.isEmpty(s.toString())) {
                    // The match is a case-sensitive substring of the name, taken from allList
                    // rather than the list on screen; contacts without a name never match.
                    val datalistViewNew = allList.filter {
                        it.name != null && it.name!!.contains(s.toString())
                    }
                    onLoadListEnd(datalistViewNew)
                } else {
                    onLoadListEnd(allList)
                }
            }
        })
        findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            // Setting the text to empty already triggers afterTextChanged, which restores allList,
            // so the list is applied twice.
            findViewById<EditText>(R.id.editSearch).setText("")
            onLoadListEnd(allList)
        }
        // Runs synchronously here, after the adapter, the decoration and the listeners are in
        // place.
        loadRawContact()
    }

    open fun bindAdapter() {
        contactsBookAdapter = ContactsBookAdapter(this)
    }

    /**
     * Returns the first adapter index whose sortKey equals the letter, ignoring case. Returns -1
     * when nothing matches or the adapter is empty.
     */
    private fun getPositionForSection(letter: String): Int {
        var index = -1
        val itemCount = contactsBookAdapter?.itemCount ?: 0
        if (itemCount > 0) {
            for (i in 0 until itemCount) {
                if (contactsBookAdapter?.dataList?.get(i)?.sortKey.equals(letter, true)) {
                    index = i
                    break
                }
            }
        }

        return index
    }

    private fun loadRawContact() {
        findViewById<StatusView>(R.id.statusView)?.onLoad()
        this.datalistView = ArrayList()
        val contactsMap = LinkedHashMap<Long, LocalContactEntity>()
        var cursor: Cursor? = null
        try {
            var sortKey = "sort_key"
            // From KitKat on, the letter column is phonebook_label instead of sort_key; it is
            // always column 3 of the projection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                sortKey = "phonebook_label"
            }
            // Requests phone, structured name and organization rows; columns come back as 0 raw
            // contact id, 1 data1, 2 mimetype, 3 letter column.
            cursor = contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                arrayOf("raw_contact_id", "data1", "mimetype", sortKey),
                "mimetype=? or mimetype=? or mimetype=? or sort_key=?",
                arrayOf(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    , ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                    ContactsContract.Data.SORT_KEY_PRIMARY
                ), null
            )
            if (cursor != null) {
                var id: Long
                var sortkeyString: String
                var sortKeyLabel: String
                val idStr: java.lang.StringBuilder = java.lang.StringBuilder()
                while (cursor.moveToNext()) {
                    id = cursor.getLong(0)
                    val data = cursor.getString(1)
                    val hasLabel = cursor.getString(2)
                    sortKeyLabel = cursor.getString(3) ?: ""
                    // A null or empty label is filed under "#".
                    sortkeyString = getSortkey(sortKeyLabel)

                    // Rows of one raw contact are merged into a single entity
                    val phoneBookContact = contactsMap[id]

                    // An already-seen raw contact is changed in place: a phone row appends a
                    // number, an organization row overwrites company, and a name row sets the name
                    // and its letter key. Other rows change nothing.
                    phoneBookContact?.apply {
                        when {
                            hasLabel.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, true) -> {
                                phones?.add(data)
                            }
                            hasLabel.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, true) -> {
                                company = data
                            }
                            hasLabel.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, true) -> {
                                this.name = data
                                this.sortKey = sortkeyString
                            }
                        }
                        idStr.append("${this.rawId}  ")
                    } ?: run {
                        kotlin.run {
                            LocalContactEntity().apply {
                                rawId = id
                                when {
                                    hasLabel.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, true) -> {
                                        phones?.add(data)
                                    }
                                    hasLabel.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, true) -> {
                                        company = data
                                    }
                                    hasLabel.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, true) -> {
                                        this.name = data
                                        this.sortKey = sortkeyString
                                    }
                                }
                                idStr.append("${this.rawId}  ")
                            }
                        }
                    }?.run {
                        contactsMap[id] = this
                    }


                }
                Log.d("aaa", idStr.toString())
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        // The LinkedHashMap keeps contacts in the order they were first seen, which the stable
        // sort keeps within each letter.
        this.datalistView?.addAll(contactsMap.values)

        // Only contacts with at least one phone number remain, whatever name or company they have.
        this.datalistView = this.datalistView?.filter { (it.phones?.isNotEmpty() == true) }?.toMutableList()
        if (this.datalistView != null && this.datalistView!!.size > 1) {
            // Keys compare as strings, so "#" (0x23) sorts before "A" (0x41). A contact whose name
            // row never arrived has a null key, and null sorts first.
            this.datalistView?.sortBy { entity ->
                entity.sortKey
            }
        }
        contactsBookAdapter?.setDataList(this.datalistView)

        groupDecoration?.setmDatas(this.datalistView)
        // allList gets a separate copy, so later filtering through the adapter does not shrink it.
        if (this.datalistView != null) {
            this.allList.clear()
            allList.addAll(this.datalistView!!)
        }
        findViewById<StatusView>(R.id.statusView)?.onSuccess()
    }


    private fun onLoadListEnd(datasList: List<LocalContactEntity>?) {
        // An empty result shows the empty state and returns without touching the adapter, so the
        // previous rows stay bound underneath. A null list is passed on as-is.
        if (datasList != null && datasList.isEmpty()) {
            findViewById<StatusView>(R.id.statusView).onEmpty()
            return
        }
        findViewById<StatusView>(R.id.statusView)?.onSuccess()

        contactsBookAdapter?.setDataList(datasList)
        groupDecoration?.setmDatas(datasList)
    }

    /**
     * Keeps the first character, upper-cased, when it is A–Z, and returns "#" otherwise. For
     * example, "b…" gives "B" and "3…" gives "#". An empty string gives "#".
     */
    private fun getSortkey(sortKeyString: String): String {
        // take(1) on an empty string gives "", which fails the regex and yields "#".
        var key = sortKeyString.take(1)
        key = key.toUpperCase()
        return if (key.matches("[A-Z]".toRegex())) {
            key
        } else "#"
    }
}
