/*
 * Backs a RecyclerView list of theme conversations: it holds the full loaded list for keyword
 * search, binds each row with actions that depend on the user's role and the theme's state, and
 * sends quit, dismiss and stop-consult requests to the server. Loaded data reaches
 * LoadDataSubscriber, which stores it in allList and passes it to ThemeAdapter; search filters
 * allList on a new thread and swaps the adapter's list. Row buttons open confirmation dialogs that
 * lead to quitTheme, dismissTheme or postStopOnlineConsult. Each request posts the access token
 * and theme id, and on success re-pulls data and posts an EventBus notification. The parent
 * conversation set through setConversation is read during binding, forwarding and unread clearing.
 */
package com.dalrerel.cloudcoach.im.viewmodel

import com.j256.ormlite.dao.Dao

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.andview.refreshview.XRefreshView
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.activity.RetweetActivity
import com.dalrerel.cloudcoach.im.activity.ThemeEditActivity
import com.dalrerel.cloudcoach.im.api.Response
import com.dalrerel.cloudcoach.im.comm.view.ConsultView
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.model.Event
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.model.GroupBak
import com.dalrerel.cloudcoach.im.model.ThemeConversation
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.DateUtils
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import org.greenrobot.eventbus.EventBus
import java.sql.SQLException
import java.util.Date

open class ThemeListViewModel(context: Context) : ViewModel(context) {
    /**
     * Handles opening a theme's chat or joining it when a row is tapped.
     */
    internal val themeViewModel: ThemeViewModel
    /**
     * Parent conversation of the listed themes. Its targetId is looked up to decide whether the
     * user owns the parent group. It is also put into the forward and edit bundles.
     */
    protected var conver: Conversation? = null
    /**
     * Unfiltered copy of the last loaded list. search filters from it, and an empty keyword
     * restores it.
     */
    private val allList = ArrayList<ThemeConversation>()
    /**
     * Created in init, so the null-safe calls on it only matter if a subclass replaces it.
     */
    internal var themeAdapter: ThemeAdapter? = null
    /**
     * Optional pull-to-refresh container whose refresh, load-more and empty states are ended by
     * LoadDataSubscriber.
     */
    protected var refView: XRefreshView? = null
    protected var keyWord: String? = null
    /**
     * 根据关键字在当前页查找所有主题
     */
    open fun search(keyWord: String) {
        // An empty or null-length keyword skips filtering and shows every loaded theme again.
        if (TextUtils.isEmpty(keyWord)) {
            themeAdapter?.setDataList(allList)
            return
        }
        // Filtering runs on a new thread and the result is delivered on the main thread. The match
        // is a case-sensitive substring test on the title: with titles "Math A" and "math B", the
        // keyword "Math" keeps only "Math A".
        Observable.just(keyWord).map { s ->
            val list = ArrayList<ThemeConversation>()
            for (conversation in allList) {
                val name = conversation.conversationTitle

                if (name.contains(s)) {
                    list.add(conversation)
                }
            }
            list
        }.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread()).subscribe(object : io.reactivex.rxjava3.core.Observer<List<ThemeConversation>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(themeConversations: List<ThemeConversation>) {
                        themeAdapter?.setDataList(themeConversations)
                    }

                    // Errors are dropped, so a failed filter leaves the adapter showing its
                    // previous list.
                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }
                })
    }

    /**
     * 结束辅导
     */

    private fun postStopOnlineConsult(groupId: String?) {
        // The attached view must implement ConsultView. Otherwise this cast throws before any
        // progress is shown.
        val view = baseView as ConsultView
        val response: Observable<Response<*>>?

        val map = HashMap<String, String>()
        // Progress is hidden only in onError or onComplete of the subscriber below.
        showProcess()
        val preference = Im.getInstance().preference
        // The token is added only when preference and its accessToken are both non-null. Otherwise
        // the request goes out without app_token.
        run {
            val token = preference?.accessToken
            if (token != null) {
                map["app_token"] = token
            }
        }
        if (groupId != null) {
            map["sub_groupid"] = groupId
        }
        // STOP_ONLINE_CONSULT names the server method, and the map is sent as a JSON string body.
        response = Im.getInstance().retrofitModule?.post(STOP_ONLINE_CONSULT,JSONExtension.toJSONString(map))
        // Turns the server reply into one signal. A null reply becomes an error carrying the
        // generic server error text, code 1 emits an empty string, and any other code becomes an
        // error carrying the server's msg.
        val result =
            response?.flatMap { response ->
                if (response == null) {
                    Observable.error<String>(Throwable(context.getString(R.string.server_error)))
                } else {
                    if (response.code == 1) {
                        Observable.just<String>("")
                    } else {
                        Observable.error<String>(Throwable(response.msg))
                    }
                }
            }

        // A refresh pull runs only after the stop succeeded. Its emissions, not the empty success
        // string, are what onNext receives.
        result?.flatMap { s -> Im.getInstance().pullData?.pull() }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.newThread())
                ?.subscribe(object : io.reactivex.rxjava3.core.Observer<String> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(s: String) {
                        Log.d("****************", "postStopOnlineConsultOnNext" + s)
                        // Only an empty pull result clears the unread state of the parent
                        // conversation and broadcasts a theme info refresh. onStopSuccess is
                        // called for every emitted value either way.
                        if (TextUtils.isEmpty(s)) {
                            RongIMClient.getInstance().clearMessagesUnreadStatus(conver?.getConversationType(), conver?.getTargetId(), object : RongIMClient.ResultCallback<Boolean>() {
                                override fun onSuccess(aBoolean: Boolean?) {

                                }

                                override fun onError(errorCode: RongIMClient.ErrorCode?) {

                                }
                            })
                            EventBus.getDefault().post(Event.NotificationThemeInfoEvent.obtain(""))
                        }
                        view.onStopSuccess()
                    }

                    override fun onError(e: Throwable) {
                        hideProcess()
                        view.onStopFail(e.message)
                    }

                    override fun onComplete() {
                        hideProcess()
                        Log.d("****************", "postStopOnlineConsultOnComplete")
                    }
                })
    }

    fun stopOnlineConsult(groupId: String?) {
        // Asks for confirmation first. Only the positive button sends the request, and the
        // negative button just closes the dialog.
        AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage("确定要结束辅导吗？")
                .setPositiveButton("确定") { dialog, which -> postStopOnlineConsult(groupId) }
                .setNegativeButton("取消", null).create().show()
    }

    /**
     * 退出主题
     */
    fun quitTheme(themeId: String?) {
        // Same payload shape as the stop-consult request: app_token when available and sub_groupid
        // when themeId is non-null.
        showProcess()
        val map = HashMap<String, String>()
        val token = Im.getInstance().preference?.let { preference ->
            preference.accessToken
        }
        if (token != null) {
            map["app_token"] = token
        }
        if (themeId != null) {
            map["sub_groupid"] = themeId
        }

        Im.getInstance().retrofitModule!!.post(QUIT_THEME_METHOD,JSONExtension.toJSONString(map))
                .map { response ->
                    if (response == null) {
                        context.getString(R.string.server_error)
                    } else {
                        if (response.code == 1) {
                            // Runs on the background thread chosen by subscribeOn, before the
                            // refresh pull starts.
                            clearThemeMessage(themeId)
                            ""
                        } else {
                            response.getMsg()
                        }
                    }
                }.flatMap { s -> if (TextUtils.isEmpty(s)) Im.getInstance().pullData?.pull() else Observable.just(s) }.subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(QuitThemeSubscriber())
    }

    /**
     * 解散主题
     */
    fun dismissTheme(themeId: String?) {
        // Mirrors quitTheme, except that it calls the dismiss method, which is meant for a theme
        // created by the current user.
        showProcess()
        val map = HashMap<String, String>()
        val token = Im.getInstance().preference?.let { preference ->
            preference.accessToken
        }
        if (token != null) {
            map.put("app_token", token)
        }
        if (themeId != null) {
            map.put("sub_groupid", themeId)
        }
        Im.getInstance().retrofitModule!!.post(DISMISS_THEME_METHOD,JSONExtension.toJSONString(map))
                .map { response ->
                    if (response == null) {
                        context.getString(R.string.server_error)
                    } else {
                        if (response.code == 1) {
                            clearThemeMessage(themeId)
                            ""
                        } else {
                            response.getMsg()
                        }

                    }
                }.flatMap { s -> if (TextUtils.isEmpty(s)) Im.getInstance().pullData!!.pull() else Observable.just(s) }.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(QuitThemeSubscriber())
    }

    /**
     * Removes the theme's local group conversation, its stored messages and its unread count. The
     * three calls are fire-and-forget: none waits for the others, and callback results are
     * ignored.
     */
    private fun clearThemeMessage(themeId: String?) {
        RongIMClient.getInstance().removeConversation(Conversation.ConversationType.GROUP, themeId, object : RongIMClient.ResultCallback<Boolean>() {
            override fun onSuccess(aBoolean: Boolean?) {

            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {

            }
        })
        RongIMClient.getInstance().clearMessages(Conversation.ConversationType.GROUP, themeId, object : RongIMClient.ResultCallback<Boolean>() {
            override fun onSuccess(aBoolean: Boolean?) {

            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {

            }
        })

        // The conversation type comes from the parent conversation, not the fixed GROUP type used
        // above. It is null if setConversation was never called.
        RongIMClient.getInstance().clearMessagesUnreadStatus(conver?.getConversationType(), themeId, object : RongIMClient.ResultCallback<Boolean>() {
            override fun onSuccess(aBoolean: Boolean?) {

            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {

            }
        })
    }

    /**
     * Empty hook that subclasses override to fetch the list.
     */
    open fun loadData() {

    }
    open fun setConversation(conver: Conversation?) {
        this.conver = conver
    }

    open fun setRefreshView(refView: XRefreshView?) {
        this.refView = refView
    }

    /**
     * Keeps its own copy of the rows, so later changes to a list passed to setDataList do not
     * affect what is shown.
     */
    internal inner class ThemeAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater
        private val dataList: ArrayList<ThemeConversation> = ArrayList()

        init {
            this.inflater = LayoutInflater.from(context)
        }

        /**
         * Replaces every row. A null argument leaves the list empty, and notifyDataSetChanged
         * rebinds all visible holders.
         */
        fun setDataList(themeConversations: List<ThemeConversation>?) {
            dataList.clear()
            if (themeConversations != null) {
                dataList.addAll(themeConversations)
            }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.theme_item_layout, null)
            return Holder(view)
        }

        /**
         * Binds one row. Holders are recycled, so every visibility and text that varies by row
         * must be set on each path, or a previous row's state shows through.
         */
        override fun onBindViewHolder(_holder: RecyclerView.ViewHolder, position: Int) {
            val holder = _holder as Holder
            val conversation = dataList[position]
            holder.title!!.text = conversation.conversationTitle
            PhotoManager.getInstance().setGroupImage(
                context,
                holder.head,
                conversation.portraitUrl
            )
            // Every database lookup and view update sits in this block. An SQLException leaves the
            // body text, button visibilities and colors as the recycled holder had them. The click
            // listeners below are still attached.
            try {
                //判断是否解散
                val group = Im.getInstance().dataBaseManager!!.getDao<Dao<GroupBak, Any>, GroupBak>(GroupBak::class.java).queryForId(conversation.targetId)
                // Looks up the parent group so the code can check whether the current user owns
                // it.
                val parentGroup = Im.getInstance().dataBaseManager!!.getDao<Dao<GroupBak, Any>, GroupBak>(GroupBak::class.java).queryForId(conver?.targetId)
                val userId = Im.getInstance().preference?.userId
                // createTime is in seconds, and Date expects milliseconds. A createTime of 90
                // becomes 90000 ms.
                val date = Date(conversation.createTime * 1000)
                val dateString = DateUtils.formatDate(date, "yyyy/MM/dd")
                val builder = StringBuilder()
                // A non-zero is_delete marks the theme as dissolved. The subtitle then ends with
                // the dissolved label instead of the participant count. Both forms start with the
                // date, a space, the creator name and a bullet.
                if (group != null && group.is_delete != 0) {
                    builder.append(dateString)
                    builder.append(" ")
                    builder.append(conversation.createName)
                    builder.append("•")
                    builder.append("已解散")
                } else {
                    builder.append(dateString)
                    builder.append(" ")
                    builder.append(conversation.createName)
                    builder.append("•")
                    builder.append(conversation.userCount)
                    builder.append("人参与")
                }
                // Pinned rows get the "unpin" label and a highlight background. Other rows get the
                // "pin" label and white.
                if (conversation.isTop) {
                    holder.setTopTextView!!.text = "取消置顶"
                    if(holder.contentView!=null){
                        holder.contentView!!.setBackgroundColor(context.resources.getColor(R.color.has_top_color))}
                } else {
                    holder.setTopTextView!!.text = "置顶"
                    if (holder.contentView != null)
                        holder.contentView!!.setBackgroundColor(context.resources.getColor(R.color.white))
                }
                //只有自己参与的活动才显示操作窗口
                if (conversation.hasJoin) {
                    holder.toolBar!!.visibility = View.VISIBLE
                } else {
                    holder.toolBar!!.visibility = View.GONE
                }
                // Three role cases. If the user owns the parent group but not the theme, the
                // dissolve button shows and the delete button reads "quit". If the user created
                // the theme, edit shows and delete reads "dismiss". Otherwise only delete shows,
                // reading "quit". Each branch sets editView and dissolveView, which keeps recycled
                // rows correct.
                if (parentGroup != null && parentGroup.owner_id == userId && !conversation.isMine()) {
                    holder.dissolveView!!.visibility = View.VISIBLE
                    holder.editView!!.visibility = View.GONE

                    holder.delText!!.text = "退出"
                    val drawable = context.resources.getDrawable(R.mipmap.del_ico)
                    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    holder.delText!!.setCompoundDrawables(drawable, null, null, null)
                } else if (conversation.isMine()) {
                    holder.editView!!.visibility = View.VISIBLE

                    holder.dissolveView!!.visibility = View.GONE
                    holder.delText!!.text = "解散"
                    val drawable = context.resources.getDrawable(R.mipmap.dissolve_ico)
                    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    holder.delText!!.setCompoundDrawables(drawable, null, null, null)
                } else {
                    holder.editView!!.visibility = View.GONE
                    holder.dissolveView!!.visibility = View.GONE

                    holder.delText!!.text = "退出"
                    val drawable = context.resources.getDrawable(R.mipmap.del_ico)
                    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    holder.delText!!.setCompoundDrawables(drawable, null, null, null)
                }

                /// 对群辅导的操作按钮
                val userId2 = Im.getInstance().preference?.userId
                // The owner of a consult theme (is_consult == 1) gets the stop-consult button
                // instead of delete and dissolve. User ids are compared ignoring case. Only
                // STATUS_CONSULT_DOING leaves the button enabled; cancel, end and any other status
                // show a finished label and disable it.
                if (group != null &&
                    userId2.equals(
                        group.owner_id,
                        ignoreCase = true
                    ) && group.is_consult == 1
                ) {
                    holder.stopOnlineConsultView.visibility = View.VISIBLE
                    holder.delView.visibility = View.GONE
                    holder.dissolveView.visibility = View.GONE
                    if (group.consult_status == Group.STATUS_CONSULT_CANCEL) {
                        holder.stopOnlineConsultTextView.text = "已取消"
                        holder.stopOnlineConsultView.isEnabled = false
                    } else if (group.consult_status == Group.STATUS_CONSULT_DOING) {
                        holder.stopOnlineConsultTextView.text = "结束辅导"
                        holder.stopOnlineConsultView.isEnabled = true
                    } else if (group.consult_status == Group.STATUS_CONSULT_END) {
                        holder.stopOnlineConsultTextView.text = "已结束"
                        holder.stopOnlineConsultView.isEnabled = false
                    } else {
                        holder.stopOnlineConsultTextView.text = "已结束"
                        holder.stopOnlineConsultView.isEnabled = false
                    }
                } else {
                    // dissolveView is not touched here, so it keeps the visibility chosen by the
                    // role branch above.
                    holder.stopOnlineConsultView.visibility = View.GONE
                    holder.delView.visibility = View.VISIBLE
                }
                // The unread marker shows only when the theme has at least one unread message.
                holder.unreadView.visibility = if (conversation.getUnreadMessageCount() > 0) View.VISIBLE else View.GONE
                holder.body!!.text = builder.toString()
            } catch (e: SQLException) {
                e.printStackTrace()
            }

            // Toggles the pin state from the value captured at bind time. On success an event
            // carries the new state so listeners can re-sort or rebind. The list itself is not
            // changed here.
            holder.setTopView!!.setOnClickListener { v ->
                RongIMClient.getInstance().setConversationToTop(conversation.conversationType, conversation.targetId, !conversation.isTop, object : RongIMClient.ResultCallback<Boolean>() {
                    override fun onSuccess(aBoolean: Boolean?) {
                        EventBus.getDefault().post(if (aBoolean == null) null else Event.ThemeConversationTopEvent(conversation.conversationType, conversation.targetId, aBoolean))
                    }

                    override fun onError(errorCode: RongIMClient.ErrorCode) {
                    }
                })
            }

            holder.forwardView?.setOnClickListener { v ->
                try {
                    // Re-reads the group when clicked rather than reusing the bind-time row. A
                    // theme dissolved after binding is still blocked with a toast.
                    val group = getGroup(conversation.targetId)
                    if (group == null || group.is_delete != 0) {
                        ToastUtils.alert(context, "此话题已被解散，无法转推")
                        return@setOnClickListener
                    }
                    val bundle = Bundle()
                    bundle.putParcelable(Constants.CONVERSATION, conver)
                    bundle.putParcelable(Constants.THEMECONVERSATION, conversation)
                    IntentUtils.startActivity(context, bundle, RetweetActivity::class.java)
                    // Resets the unread count on the in-memory parent conversation object only.
                    if (conver != null) {
                        conver!!.setUnreadMessageCount(0)
                    }
                } catch (e: SQLException) {
                    e.printStackTrace()
                }
            }

            // Goes through the confirmation dialog in stopOnlineConsult before any request is
            // sent.
            holder.stopOnlineConsultView.setOnClickListener { v -> stopOnlineConsult(conversation.targetId) }

            holder.editView!!.setOnClickListener { v ->
                val bundle = Bundle()
                bundle.putParcelable(Constants.CONVERSATION, conver)
                bundle.putParcelable(Constants.THEMECONVERSATION, conversation)
                IntentUtils.startActivity(context, bundle, ThemeEditActivity::class.java)
            }

            // Shown only to the parent group's owner for themes they did not create, and lets that
            // owner dismiss another user's theme.
            holder.dissolveView!!.setOnClickListener { v ->
                AlertDialog.Builder(context)
                        .setTitle("温馨提示")
                        .setMessage("解散该话题讨论后，其他人也将无法查看话题内容,确定要解散吗？")
                        .setPositiveButton("是") { dialog, which -> dismissTheme(conversation.targetId) }
                        .setNegativeButton("否") { dialog, which -> }
                        .create().show()
            }


            // The same button dismisses or quits depending on whether the current user created the
            // theme, matching the label set during binding.
            holder.delView!!.setOnClickListener { v ->
                if (conversation.isMine()) {
                    AlertDialog.Builder(context)
                            .setTitle("温馨提示")
                            .setMessage("解散该话题讨论后，其他人也将无法查看话题内容,确定要解散吗？")
                            .setPositiveButton("是") { dialog, which -> dismissTheme(conversation.targetId) }
                            .setNegativeButton("否") { dialog, which -> }
                            .create().show()
                } else {
                    AlertDialog.Builder(context)
                            .setTitle("温馨提示")
                            .setMessage("退出话题后，将无法收到该话题群的消息，确定要退出吗？")
                            .setPositiveButton("是") { dialog, which -> quitTheme(conversation.targetId) }
                            .setNegativeButton("否") { dialog, which -> }
                            .create().show()
                }
            }

            // A joined theme opens its chat. The conversation is cast to Conversation, so
            // ThemeConversation must be a subtype of it. An unjoined theme triggers a join request
            // instead.
            holder.itemView.setOnClickListener { v ->
                if (conversation.hasJoin) {
                    themeViewModel.gotoConversation(conversation as Conversation, 3)
                } else {
                    themeViewModel.joinTheme(conversation.targetId)
                }
            }
        }

        override fun getItemCount(): Int {
            return dataList.size
        }
    }

    /**
     * Looks up each child view once per holder, when it is created. Every id must exist in
     * theme_item_layout, and the casts throw if a view is missing or has another type.
     */
    internal inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var contentView: View
        var head: ImageView
        var title: TextView
        var setTopView: View
        var setTopTextView: TextView
        var body: TextView
        var delText: TextView
        private var dissolveTextView: TextView
        var forwardView: View
        var editView: View
        var delView: View
        var dissolveView: View
        var toolBar: View
        var unreadView: View
        var stopOnlineConsultView: View
        var stopOnlineConsultTextView: TextView

        init {
            contentView = itemView.findViewById<View>(R.id.contentView)
            head = itemView.findViewById<View>(R.id.head) as ImageView
            title = itemView.findViewById<View>(R.id.title) as TextView
            body = itemView.findViewById<View>(R.id.body) as TextView
            setTopTextView = itemView.findViewById<View>(R.id.setTopTextView) as TextView
            setTopView = itemView.findViewById(R.id.setTopView)
            forwardView = itemView.findViewById(R.id.forwardView)
            editView = itemView.findViewById(R.id.editView)
            delView = itemView.findViewById(R.id.delView)
            dissolveView = itemView.findViewById(R.id.dissolveView)
            delText = itemView.findViewById<View>(R.id.delText) as TextView
            dissolveTextView = itemView.findViewById<View>(R.id.dissolveTextView) as TextView
            toolBar = itemView.findViewById(R.id.toolbar)
            unreadView = itemView.findViewById(R.id.unreadIco)
            stopOnlineConsultView = itemView.findViewById(R.id.stopOnlineConsultView)
            stopOnlineConsultTextView = itemView.findViewById<View>(R.id.stopOnlineConsultTextView) as TextView
        }
    }

    /**
     * Receives a loaded list and makes it both the search source and the shown rows. Subclasses
     * may override its callbacks.
     */
    open inner class LoadDataSubscriber : Observer<List<ThemeConversation>> {


        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(themeConversations: List<ThemeConversation>) {
            hideProcess()
            if (refView != null) {
                refView!!.stopRefresh(true)
                refView!!.stopLoadMore()
                // The adapter has not been updated yet at this point, so this check sees the
                // previous row count. onComplete repeats it after the new data is in place.
                refView!!.enableEmptyView((themeAdapter?.itemCount ?: 0) <= 0)
            }
            // allList is refilled before the adapter so that a later search filters the new data.
            allList.clear()
            allList.addAll(themeConversations)
            themeAdapter?.setDataList(themeConversations)
        }

        override fun onError(e: Throwable) {
            ToastUtils.alert(context, e.message)
            if (refView != null) {
                // Passing false tells the refresh view that the refresh did not succeed. The old
                // rows stay visible.
                refView!!.stopRefresh(false)
                refView!!.stopLoadMore()
            }
        }

        override fun onComplete() {
            if (refView != null) {
                // Runs after onNext has replaced the adapter data, so the empty view now matches
                // the loaded list.
                refView!!.enableEmptyView((themeAdapter?.itemCount ?: 0) <= 0)
            }
        }
    }

    /**
     * Shared by quitTheme and dismissTheme. It receives either a server error text or the output
     * of the refresh pull.
     */
    internal inner class QuitThemeSubscriber : Observer<String> {


        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(message: String) {
            hideProcess()
            message.let { msg ->
                if (!TextUtils.isEmpty(msg))
                    ToastUtils.alert(context, msg)
                else
                    EventBus.getDefault().post(Event.NotificationThemeInfoEvent.obtain(""))
            }
        }

        override fun onError(e: Throwable) {
            hideProcess()
            ToastUtils.alert(context, e.message)
        }

        override fun onComplete() {

        }
    }

    companion object {
        /**
         * Server method names passed as the first argument to retrofitModule.post.
         */
        private val QUIT_THEME_METHOD = "tcp.group.quit_subject"
        private val DISMISS_THEME_METHOD = "tcp.group.dismiss_subject"
        private val STOP_ONLINE_CONSULT = "tcp.group.finish_online_consult"
    }

    /**
     * Runs after every field initializer above, so the adapter exists before any caller can load
     * or search.
     */
    init {
        themeViewModel = ThemeViewModel(context)
        themeAdapter = ThemeAdapter(context)
    }

}
