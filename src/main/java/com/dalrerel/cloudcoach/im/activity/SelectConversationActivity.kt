/*
 * Lets the user pick conversations, from a group-conversation tab or a theme-conversation tab, to
 * receive the messages passed in through the intent, then hands the choice to a ForwardDialog.
 * onCreate reads the extras, sets up the search box, both fragments, the strip of chosen items and
 * the tabs, then wires the header buttons. The fragments report picks through MySelectedChanged,
 * which fills the view model's selectedList and the strip; removals go through removeItem. In
 * single-select mode the first pick opens the dialog at once, while in multi-select mode, entered
 * and left through changeMode, picks build up until the OK button opens it.
 */
package com.dalrerel.cloudcoach.im.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.fragment.SelectConversationFragment
import com.dalrerel.cloudcoach.im.fragment.SelectThemeConversationFragment
import com.dalrerel.cloudcoach.im.listener.SelectedChanged
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.Utils
import com.dalrerel.cloudcoach.im.viewmodel.ForwardViewModel
import com.dalrerel.cloudcoach.im.viewmodel.SelectConversationViewModel
import com.dalrerel.cloudcoach.im.widget.ForwardDialog
import com.dalrerel.cloudcoach.im.widget.HorizontalList

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

class SelectConversationActivity : BaseActivity() {
    /**
     * Messages to forward, read from the extras by getData; passed unchanged to the dialog in
     * sendMessage.
     */
    private var selectMessageList: List<Message>? = null
    /**
     * Defaults to ForwardViewModel.NORMAL_SEND when the extras lack it; it decides whether the
     * tabs are shown and goes to the dialog.
     */
    private var forwardType = 0
    private var groupId: String? = null
    private var pageIndex: TabLayout? = null
    private var selectConversationFragment: SelectConversationFragment? = null
    private var selectThemeConversationFragment: SelectThemeConversationFragment? = null
    /**
     * Holds the selection mode and selectedList, keyed by conversation targetId; most methods
     * below dereference it with !!, so it must be set before any listener fires.
     */
    var viewModel: SelectConversationViewModel? = null
    /**
     * Upper bound in pixels for the selected-items strip, enforced in setSelectedViewVisible.
     */
    private var maxWidth = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_conversation_layout)
        setStatusBar()
        // getData must run before addFragment and the tab setup, since both read groupId and
        // forwardType.
        getData()
        pageIndex = findViewById<View>(R.id.pageIndex) as TabLayout?
        viewModel = SelectConversationViewModel(this)
        val display = windowManager.defaultDisplay
        //宽度在60%以内
        maxWidth = display.width * 3 / 5
        var view =
            findViewById<View>(R.id.selectedView) as HorizontalList?
        if (view != null) {
            // Each entry in the strip gets a fixed 42dp column, converted to pixels for this
            // device.
            view.setColWidth(Utils.dp2Px(this, 42))
        }
        val editSearch = findViewById<View>(R.id.editSearch) as EditText?
        editSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // The same query goes to both fragments, so switching tabs keeps the filter; the clear
            // button is visible only while there is text.
            override fun afterTextChanged(editable: Editable) {
                val visible = if (editable.toString().isNotEmpty()) View.VISIBLE else View.GONE
                val button = findViewById<View>(R.id.deleteButton) as ImageView?
                button?.setVisibility(visible)
                selectConversationFragment?.filter(editable.toString())
                selectThemeConversationFragment?.filter(editable.toString())
            }
        })
        // Fragments are set up before the tabs exist; the tab listener relies on them being in the
        // fragment manager already.
        addFragment()

        view = findViewById<View>(R.id.selectedView) as HorizontalList?
        view?.setOnGetView(object : HorizontalList.OnGetView {
            // Builds one strip entry: a view passed in is reused, else group_checked_item is
            // inflated. The entry is the Conversation at position in the strip's own list.
            override fun getView(position: Int, v: View?, group: ViewGroup?): View? {
                var convertView = v
                convertView =
                    convertView ?: LayoutInflater.from(this@SelectConversationActivity)
                        .inflate(R.layout.group_checked_item, null)

                val view =
                    findViewById<View>(R.id.selectedView) as HorizontalList?
                val item = view?.getList()!![position] as Conversation
                val head = convertView?.findViewById<View>(R.id.head) as ImageView
                val name = convertView.findViewById<View>(R.id.name) as TextView
                name.text = item.conversationTitle
                // With no portrait URL only the title text is shown; otherwise only the image is
                // shown and loaded through PhotoManager.
                if (TextUtils.isEmpty(item.portraitUrl)) {
                    name.visibility = View.VISIBLE
                    head.visibility = View.GONE
                } else {
                    name.visibility = View.GONE
                    head.visibility = View.VISIBLE
                    PhotoManager.setImage(this@SelectConversationActivity, head, item.portraitUrl)
                }
                return convertView
            }
        })
        // Tab order must match the order in which addFragment adds the fragments: position 0 is
        // the conversation list, position 1 the theme list.
        pageIndex?.addTab(
            pageIndex?.newTab()!!.setText(
                getString(
                    R.string.group_caption
                )
            )
        )
        pageIndex?.addTab(
            pageIndex?.newTab()!!.setText(
                getString(
                    R.string.theme_caption
                )
            )
        )
        //只有普通转发和合并转发时才显示标签
        if (forwardType == ForwardViewModel.NORMAL_SEND ||
            forwardType == ForwardViewModel.MERGE_SEND
        ) {
            pageIndex?.visibility = View.VISIBLE
        } else {
            pageIndex?.visibility = View.GONE
        }
        //设置标签的click事件
        pageIndex?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Uses the tab position as an index into the fragment manager's list, which is why
                // tab order and fragment order have to agree.
                showIndex(pageIndex!!.selectedTabPosition)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        onClick()
    }

    /**
     * Reuses the fragments found under their tags, else creates new ones; either way the group id
     * is set again and a fresh listener is attached to each.
     */
    private fun addFragment() {
        // On recreation the framework has already restored both fragments under their tags.
        val restoredFragment = supportFragmentManager.findFragmentByTag("selectConversationFragment") as? SelectConversationFragment
        // Only the conversation fragment's lookup decides which branch runs below; the theme
        // fragment is taken from its tag or created independently.
        selectConversationFragment = restoredFragment ?: SelectConversationFragment()
        selectConversationFragment!!.setGroupId(groupId)
        selectThemeConversationFragment = supportFragmentManager.findFragmentByTag("selectThemeConversationFragment") as? SelectThemeConversationFragment ?: SelectThemeConversationFragment()
        selectThemeConversationFragment!!.setGroupId(groupId)
        if (restoredFragment != null) {
            // The first tab is selected again, so the conversation list is shown.
            showIndex(0)
        } else {
            // Both fragments go into R.id.body in one transaction, the conversation list shown and
            // the theme list hidden, matching tab 0 being selected.
            val ft = supportFragmentManager.beginTransaction()
            ft.add(R.id.body, selectConversationFragment!!, "selectConversationFragment")
            ft.show(selectConversationFragment!!)
            ft.add(R.id.body, selectThemeConversationFragment!!, "selectThemeConversationFragment")
            ft.hide(selectThemeConversationFragment!!)
            ft.commit()
        }
        // Each fragment gets its own MySelectedChanged; both write into the same
        // viewModel.selectedList.
        selectConversationFragment?.addSelectedChanged(MySelectedChanged())
        selectThemeConversationFragment?.addSelectedChanged(MySelectedChanged())
    }

    /**
     * Shows the fragment at index and hides every other fragment the manager holds, in one
     * transaction. Example: with [conversation, theme] and index 1, the conversation fragment is
     * hidden and the theme fragment shown.
     */
    private fun showIndex(index: Int) {
        val ft = supportFragmentManager.beginTransaction()
        val list = supportFragmentManager.fragments
        var i = 0
        val len = list.size
        while (i < len) {
            if (i == index) {
                ft.show(list[i])
            } else {
                ft.hide(list[i])
            }
            i++
        }
        ft.commit()
    }

    /**
     * Without extras all three fields keep their initial values: no messages, NORMAL_SEND and a
     * null group id.
     */
    private fun getData() {
        val bundle = intent.extras
        if (bundle != null) {
            selectMessageList = bundle.getParcelableArrayList(Constants.SELECTMESSAGE)
            forwardType = bundle.getInt(Constants.FORWARD_TYPE, ForwardViewModel.NORMAL_SEND)
            groupId = bundle.getString(Constants.GROUP_ID_KEY, groupId)
        }
    }


    /**
     * The two header buttons double as mode switches: in multi-select mode cancel returns to
     * single-select, and in single-select mode OK enters multi-select; otherwise cancel closes and
     * OK sends.
     */
    private fun onClick() {
        val cancel = findViewById<View>(R.id.cancelButton) as TextView?
        cancel?.setOnClickListener {
            //如果不是单选，
            if (viewModel != null && !viewModel!!.isSingleSelect) {
                viewModel?.setSingleSelectedMode(true)
                // Both fragments are told the new mode so their item handling follows the view
                // model.
                selectThemeConversationFragment?.setSingleSelectedMode(viewModel!!.isSingleSelect)
                selectConversationFragment?.setSingleSelectedMode(viewModel!!.isSingleSelect)
                changeMode()
            } else {
                finish()//关闭按钮
            }
        }
        val ok = findViewById<View>(R.id.okButton) as TextView?
        ok?.setOnClickListener {
            if (viewModel != null && viewModel!!.isSingleSelect) {
                //如果是单选
                viewModel?.setSingleSelectedMode(false)
                selectThemeConversationFragment?.setSingleSelectedMode(viewModel!!.isSingleSelect)
                selectConversationFragment?.setSingleSelectedMode(viewModel!!.isSingleSelect)
                changeMode()
            } else {
                sendMessage() //发送按钮
            }
        }
        val deleteButton = findViewById<View>(R.id.deleteButton) as ImageView?
        deleteButton?.setOnClickListener {
            // Clearing the text also fires afterTextChanged, which resets both fragment filters to
            // the empty query.
            val editSearch = findViewById<View>(R.id.editSearch) as EditText?
            editSearch?.setText("")
            val deleteButton = findViewById<View>(R.id.deleteButton) as ImageView?
            deleteButton?.visibility = (View.GONE)
        }
    }

    /**
     * Called after each mode switch: empties the strip's list, refreshes it, then sets the strip
     * visibility and the button captions for the new mode.
     */
    fun changeMode() {
        val view = findViewById<View>(R.id.selectedView) as HorizontalList?
        view?.getList()?.clear()
        setSelectedViewVisible()
        val selectedView = findViewById<View>(R.id.selectedView) as HorizontalList?
        selectedView?.notifyDataSetChanged()
        // Multi-select shows the strip with cancel/confirm captions; single-select hides it with
        // close/multi-select captions.
        if (viewModel != null && !viewModel!!.isSingleSelect) {
            val selectedView = findViewById<View>(R.id.selectedView) as HorizontalList?
            selectedView?.visibility = (View.VISIBLE)
            val cancelButton = findViewById<View>(R.id.cancelButton) as TextView?
            cancelButton?.text = "取消"
            val okButton = findViewById<View>(R.id.okButton) as TextView?
            okButton?.text = "确定"
        } else {
            val selectedView = findViewById<View>(R.id.selectedView) as HorizontalList?
            selectedView?.visibility = (View.GONE)
            val cancelButton = findViewById<View>(R.id.cancelButton) as TextView?
            cancelButton?.text = "关闭"
            val okButton = findViewById<View>(R.id.okButton) as TextView?
            okButton?.text = "多选"
        }
    }

    /**
     * Removes the conversation with this targetId from the strip and from selectedList, then
     * refreshes the strip and the OK caption.
     */
    private fun removeItem(id: String) {
        // Only the emission starts on a new thread; observeOn comes before map, so the view
        // lookups and list changes in map run on the main thread.
        Observable.just(id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .map { id ->
                var view = findViewById<View>(R.id.selectedView) as HorizontalList
                // Scans the strip list for the first entry whose targetId matches id, ignoring
                // case, removes it and stops. Example: list [A, B, C] and id "b" checks index 0,
                // then removes index 1.
                val len = view.getList().size
                if (len > 0) {
                    var i = 0
                    while (true) {
                        view = findViewById<View>(R.id.selectedView) as HorizontalList
                        if ((view.getList().get(i) as Conversation).targetId.equals(id, true)) {
                            view = findViewById<View>(R.id.selectedView) as HorizontalList
                            view.getList().removeAt(i)
                            break
                        }
                        if (++i >= len)
                            break
                    }
                }
                // selectedList is keyed by exact targetId, so this removal is case-sensitive,
                // unlike the strip scan above.
                viewModel?.selectedList?.remove(id)
            }
            .subscribe(object : Observer<Any?> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }

                override fun onNext(s: Any?) {
                    // After removal the strip may be empty and hidden, and the OK caption shows
                    // the new count.
                    setSelectedViewVisible() //判断队列中是否有联系人
                    changeRightButtonCaption()
                    val view = findViewById<View>(R.id.selectedView) as HorizontalList?
                    view?.notifyDataSetChanged()

                }
            })

    }

    /**
     * 选中队列的控件在没有点选时隐藏
     */
    private fun setSelectedViewVisible() {
        //判断队列中是否有会话
        if (!viewModel!!.selectedList.isEmpty()) {
            // The strip's content width decides its layout: at or above maxWidth it is pinned to
            // maxWidth, below that it wraps its content.
            val view = findViewById<View>(R.id.selectedView) as HorizontalList?
            view?.visibility = (View.VISIBLE)
            //所有整体大小不会超过0.6（3/5)
            if (findViewById<HorizontalList>(R.id.selectedView).getBodyWidth() >= maxWidth) {
                var params =
                    findViewById<HorizontalList>(R.id.selectedView)?.layoutParams as RelativeLayout.LayoutParams
                params.width = maxWidth
                findViewById<HorizontalList>(R.id.selectedView)?.layoutParams = params
            } else {
                val params =
                    findViewById<HorizontalList>(R.id.selectedView)?.layoutParams as RelativeLayout.LayoutParams
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                findViewById<HorizontalList>(R.id.selectedView)?.layoutParams = params
            }
        } else {
            val view = findViewById<View>(R.id.selectedView) as HorizontalList?
            view?.visibility = (View.GONE)
        }
    }

    /**
     * The dialog gets group id, forward type, messages and the whole selectedList; initData runs
     * after every setter and before show.
     */
    private fun sendMessage() {

        val dialog = ForwardDialog(this)
        dialog.setGroupId(groupId)
        dialog.setForwardType(forwardType)
        dialog.setSelectMessageList(selectMessageList)
        dialog.setSendToConversation(viewModel?.selectedList)
        dialog.initData()
        dialog.show()
    }

    /**
     * Appends the selection count to the confirm caption, e.g. three picks give "确定(3)"; with none
     * the bare caption is used.
     */
    private fun changeRightButtonCaption() {
        if (!viewModel!!.selectedList.isEmpty()) {
            val okButton = findViewById<View>(R.id.okButton) as TextView?
            okButton?.text = ("确定(" + viewModel!!.selectedList.size + ")")
        } else {
            val okButton = findViewById<View>(R.id.okButton) as TextView?
            okButton?.text = ("确定")
        }
    }

    /**
     * Bridges fragment picks to this activity; one instance is attached to each fragment.
     */
    inner class MySelectedChanged : SelectedChanged {
        override fun onAdd(conversation: Conversation) {
            // In single-select mode a pick replaces the one before it.
            if (viewModel!!.isSingleSelect) viewModel?.selectedList?.clear()
            // Keyed by targetId, so picking the same conversation again replaces its entry in
            // selectedList, while the strip receives another entry.
            viewModel?.selectedList?.put(conversation.targetId,conversation)
            val view = findViewById<View>(R.id.selectedView) as HorizontalList?
            view?.add(conversation)
            setSelectedViewVisible()
            if (!viewModel!!.isSingleSelect) {
                changeRightButtonCaption()
            } else {
                // In single-select mode the pick is sent straight to the dialog, so no count
                // caption is needed.
                sendMessage()
            }

        }

        override fun onRemove(conversation: Conversation) {
            // Removal is by targetId only; the conversation object itself is not compared.
            removeItem(conversation.targetId)
        }
    }
}
