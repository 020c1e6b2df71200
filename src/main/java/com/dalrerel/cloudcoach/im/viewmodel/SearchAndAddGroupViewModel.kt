/*
 * Runs a group search screen and the two kinds of join request. A keyword search posts to the
 * server one page at a time, parses the returned list into Group items and hands them to the inner
 * Adapter, which replaces its list for page 1 and appends for later pages. The offset counter is
 * shared by firstPage, nextPage, the response handler and rollBackPage, so answers to superseded
 * pages are dropped and failed pages are undone. Join requests, by message text or by code, post a
 * JSON body and show a toast, and a successful join by code also opens the group conversation
 * before the hosting Activity is finished. Each row's add button leads to the verification screen
 * through addGroup.
 */
package com.dalrerel.cloudcoach.im.viewmodel

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.andview.refreshview.XRefreshView
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.activity.ConversationActivity
import com.dalrerel.cloudcoach.im.activity.GroupVerificationActivity
import com.dalrerel.cloudcoach.im.api.Response
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.annotations.NonNull
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation

class SearchAndAddGroupViewModel(context: Context) : ViewModel(context), PageLoad {

    //请求参数
    var keyWord: String? = null
    /**
     * When set, its empty view is switched on or off after each successful page load.
     */
    var refreshView: XRefreshView? = null

    //页面适配器
    internal var adapter: Adapter? = null

    /**
     * One-based page number sent as "offset"; it is read when a request starts and compared again
     * when the answer arrives.
     */
    private var offset = 1
    /**
     * Cleared when a load starts and recomputed from total and length in a successful response,
     * then passed to loadDataEndCallBack.
     */
    private var haveMore = false

    /**
     * Called only after a successful page has been applied to the adapter.
     */
    var loadDataEndCallBack: SearchAndAddGroupViewModel.LoadDataEndCallBack? = null

    init {
        adapter = Adapter(context)
    }

    /**
     * The group id goes into the bundle under GROUP_ID_KEY, including when it is null.
     */
    fun addGroup(groupId: String?) {
        val bundle = Bundle()
        bundle.putString(Constants.GROUP_ID_KEY, groupId)

        IntentUtils.startActivity(
            context,
            bundle,
            GroupVerificationActivity::class.java
        )
    }

    /**
     * Each body field is added only when its value is non-null, and nothing is sent without a
     * group id.
     */
    fun requestAddGroupByText(groupId: String?, content: String?) {
        val child = HashMap<String, Any>()

        Im.instance.preference?.accessToken?.let { child["app_token"] = it }
        groupId?.let { child["groupid"] = it }
        content?.let { child["msg"] = it }

        if (groupId != null) {
            requestServer(JSONExtension.toJSONString(child), JOIN_GROUP_TEXT_METHOD, groupId)
        }
    }

    /**
     * Sends the code as auth_code under the join-by-code method, whose success path also opens the
     * group conversation.
     */
    fun requestAddGroupByCode(groupId: String?, code: String?) {
        val child = HashMap<String, Any>()
        Im.instance.preference?.accessToken?.let { child["app_token"] = it }
        groupId?.let { child["groupid"] = it }
        code?.let { child["auth_code"] = it }
        if (groupId != null) {
            requestServer(JSONExtension.toJSONString(child), JOIN_GROUP_CODE_METHOD, groupId)
        }

    }

    /**
     * The map step turns server code 1 into an empty string and any other code into the server
     * message, so onNext can tell success from failure by emptiness alone; success finishes the
     * context cast to Activity, so it must be one.
     */
    private fun requestServer(json: String?, method: String, groupId: String) {
        showProcess()

        val retrofitModule = Im.instance.retrofitModule
        // Im.instance.retrofitModule must be set before any request, or the !! throws.
        retrofitModule!!.post(method, json).map { response: Response<*> ->
            if (response.code == 1) {
                ""
            } else {
                response.msg
            }
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
            .subscribe(object : io.reactivex.rxjava3.core.Observer<String?> {
                override fun onSubscribe(d: @NonNull Disposable) {

                }

                override fun onNext(o: String?) {
                    hideProcess()
                    // An empty result means the map step saw code 1.
                    if (TextUtils.isEmpty(o)) {
                        ToastUtils.alert(context, "请求已经发送")
                        // Only the join-by-code method opens the group conversation; the text
                        // request just finishes the screen.
                        if (method.equals(JOIN_GROUP_CODE_METHOD, ignoreCase = true)) {
                            //跳转到群会话
                            gotoConversation(groupId)
                        }
                        (context as Activity).finish()
                    } else {
                        ToastUtils.alert(context, o)
                    }
                }

                // Transport or mapping failures hide the progress indicator and show the exception
                // message.
                override fun onError(e: @NonNull Throwable) {
                    hideProcess()
                    ToastUtils.alert(context, e.message)
                }

                override fun onComplete() {

                }
            })
    }

    /**
     * The conversation is looked up through the RongIM client, and ConversationActivity is started
     * only when a non-null conversation comes back; a lookup error is shown as a toast.
     */
    private fun gotoConversation(groupId: String) {
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP, groupId,
            object : RongIMClient.ResultCallback<Conversation>() {
                override fun onSuccess(conversation: Conversation?) {
                    if (conversation != null) {
                        val bundle = Bundle()
                        bundle.putParcelable(Constants.CONVERSATION, conversation)

                        IntentUtils.startActivity(
                            context,
                            bundle,
                            ConversationActivity::class.java
                        )
                    }
                }

                override fun onError(e: RongIMClient.ErrorCode) {
                    ToastUtils.alert(context, e.message)
                }
            })
    }

    /**
     * The empty view is enabled only when the adapter list is empty, then the list is redrawn.
     */
    private fun refreshEmptyView() {

        refreshView?.let {
            // The empty view follows the adapter's list.
            refreshView?.enableEmptyView(adapter?.getListData()?.isEmpty() == true)
        }

        adapter?.notifyDataSetChanged()
    }


    /**
     * Public searches always ask for is_join 0 and is_open 1.
     */
    fun loadData(keyWord: String?) {
        loadData(keyWord, SEARCH_IS_JOIN, SEARCH_IS_OPEN)
    }

    /**
     * An empty keyword clears the list and returns before any request, so no callback fires and
     * offset is left as it is.
     */
    private fun loadData(keyWord: String?, isJoin: Int?, isOpen: Int?) {
        if (TextUtils.isEmpty(keyWord)) {
            adapter?.setListData(emptyList())

            return
        }

        haveMore = false
        showProcess()

        // The offset at request time, compared with the current offset when the answer comes back.
        val page = offset
        // Filled inside the map step on the worker thread and read in onNext on the main thread.
        val pageGroups = arrayListOf<Group>()

        val child = HashMap<String, Any>()
        Im.instance.preference?.accessToken?.let { child["app_token"] = it }
        keyWord?.let { child["keyword"] = it }
        child["offset"] = offset.let { it }
        child["length"] = PageLoad.PAGE_SIZE.let { it }
        isJoin?.let {
            child["is_join"] = it
        }
        isOpen?.let {
            child["is_open"] = it
        }

        val json: String = JSONExtension.toJSONString(child)
        val retrofitModule = Im.instance.retrofitModule
        retrofitModule!!.post(SEARCH_GROUP, json).map { response: Response<*>? ->
            if (response == null) {
                context.getString(R.string.server_error)
            } else {
                if (response.code == 1) {
                    // The data must be a map holding list, total and length; an exception thrown
                    // while reading it reaches onError.
                    val data = response.data as Map<*, *>
                    val listData: String = JSONExtension.toJSONString(data["list"])
                    val total = data["total"].toString().toLong()
                    val length = data["length"].toString().toLong()

                    // For example, with total 45 and length 20, page 2 gives 45 <= 40 false, so
                    // there are more, and page 3 gives 45 <= 60, so there are none.
                    this@SearchAndAddGroupViewModel.haveMore =
                        !(total <= page * length)

                    // A null parse result leaves pageGroups empty, so page 1 clears the list and
                    // later pages append nothing.
                    val groups: List<Group>? = JSONExtension.parseArray<Group>(listData, Group::class.java)

                    if (groups != null) {
                        pageGroups.addAll(groups)
                    }

                    ""
                } else {
                    response.msg
                }
            }
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
            .subscribe(object : io.reactivex.rxjava3.core.Observer<String?> {
                override fun onSubscribe(d: @NonNull Disposable) {

                }

                override fun onNext(o: String?) {
                    hideProcess()
                    // A page that a later first page has replaced is dropped.
                    if (page != offset) return
                    if (TextUtils.isEmpty(o)) {
                        // Page 1 replaces the list and later pages append to it.
                        if (page == 1) {
                            adapter?.setListData(pageGroups)
                        } else {
                            adapter?.addListData(pageGroups)
                        }

                        if (loadDataEndCallBack != null) {
                            loadDataEndCallBack?.onLoadDataEnd(haveMore)
                        }

                        this@SearchAndAddGroupViewModel.refreshEmptyView()

                    } else {
                        // A server-side failure undoes the page increment before showing the
                        // message.
                        rollBackPage(page)
                        ToastUtils.alert(context, o)
                    }
                }

                override fun onError(e: @NonNull Throwable) {
                    hideProcess()
                    rollBackPage(page)
                    ToastUtils.alert(context, e.message)
                }

                override fun onComplete() {

                }
            })
    }

    /**
     * Resetting to 1 makes any later page still in flight fail the page check in onNext.
     */
    override fun firstPage() {
        offset = 1

        this.loadData(keyWord)
    }

    /**
     * With an empty keyword, loadData returns before any request, so this increment is not rolled
     * back.
     */
    override fun nextPage() {
        // The counter moves before the request and is rolled back if it fails.
        offset++

        this.loadData(keyWord)
    }

    /**
     * Undoes only an increment that is still current: if nextPage moved offset to 3 and page 3
     * fails, offset returns to 2; if firstPage has reset it to 1 meanwhile, it stays 1.
     */
    private fun rollBackPage(page: Int) {
        if (page > 1 && offset == page) {
            offset--
        }
    }

    /**
     * Loading earlier pages does nothing on this screen.
     */
    override fun upPage() {

    }

    /**
     * Keeps its own list of groups; it is inner so that row clicks can call addGroup on the view
     * model.
     */
    inner class Adapter(val context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val listData: ArrayList<Group> = ArrayList()

        constructor(context: Context, listData: List<Group>) : this(context) {
            this.listData.addAll(listData)
        }

        fun getListData(): List<Group> {
            return listData
        }

        /**
         * A null list leaves the data as it is, but the list is still redrawn.
         */
        fun addListData(values: List<Group>?) {
            if (values != null) {
                listData.addAll(values)
            }
            notifyDataSetChanged()
        }

        /**
         * A null list keeps the current data instead of clearing it.
         */
        fun setListData(values: List<Group>?) {
            if (values != null) {
                listData.clear()
                listData.addAll(values)
            }

            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The row is inflated without a parent, so layout params are set explicitly to fill
            // the width.
            val view: View = LayoutInflater.from(context).inflate(R.layout.add_group_item, null)
            view.layoutParams = LinearLayout.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )

            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val myViewHolder =
                holder as ViewHolder

            val group = getListData()[position]
            myViewHolder.name?.text = group.group_name
            // The member count is shown in parentheses, so 12 becomes "(12)".
            val user_num_str = "(" + group.user_num + ")"
            myViewHolder.num?.text = user_num_str

            // is_join 1 hides the add button while keeping its space and shows the joined label;
            // any other value does the reverse.
            if (group.is_join == 1) {
                myViewHolder.addButton?.visibility = View.INVISIBLE
                myViewHolder.joinFlag?.visibility = View.VISIBLE
            } else {
                myViewHolder.addButton?.visibility = View.VISIBLE
                myViewHolder.joinFlag?.visibility = View.GONE
            }

            context.let { PhotoManager.instance.setGroupImage(it, myViewHolder.head, group.icon_url.toString()) }

            // The listener is set again on each bind, so a recycled row opens the group it now
            // shows.
            myViewHolder.addButton?.setOnClickListener {
                addGroup(group.groupid.toString())
            }

        }

        override fun getItemCount(): Int {
            return listData.size
        }

    }

    /**
     * Looks up the row's views once, when the row is created.
     */
    class ViewHolder : RecyclerView.ViewHolder {
        var name: TextView? = null
        var num: TextView? = null
        var head: ImageView? = null
        var unreadIco: ImageView? = null
        var addButton: Button? = null
        var joinFlag: TextView? = null

        constructor(view: View) : super(view) {
            name = view.findViewById<View>(R.id.name) as TextView
            num = view.findViewById<View>(R.id.num) as TextView
            head = view.findViewById<View>(R.id.head) as ImageView
            unreadIco = view.findViewById<View>(R.id.unreadIco) as ImageView
            addButton = view.findViewById<View>(R.id.addButton) as Button
            joinFlag = view.findViewById<View>(R.id.joinFlag) as TextView
        }
    }

    /**
     * The two Int constants are the is_join and is_open filter values, and the strings are server
     * method names passed to post.
     */
    companion object {
        private const val SEARCH_IS_JOIN = 0
        private const val SEARCH_IS_OPEN = 1
        private const val SEARCH_GROUP = "tcp.group.search"
        private const val JOIN_GROUP_CODE_METHOD = "tcp.group.join_by_code"
        private const val JOIN_GROUP_TEXT_METHOD = "tcp.group.join_apply"
    }

    /**
     * Implemented by the screen to learn that a page finished and whether more pages exist.
     */
    interface LoadDataEndCallBack {
        fun onLoadDataEnd(haveMore: Boolean)
    }
}
