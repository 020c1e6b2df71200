/*
 * Backs a group-detail screen. It fetches group info and a QR code through a remote `post` API,
 * and it applies member changes: invite, remove, quit, dismiss, rename and the open toggle.
 * Results are mirrored into local ORM tables. Each operation builds a JSON map that carries the
 * access token and posts it on a new thread. It then reduces the reply to a string, where empty
 * means success and anything else is a message to show. That string is handled on the main thread.
 * `group` is filled by `loadData`, `loadMaxCard` or `loadLocal`, and later calls read its id and
 * owner from it, so a load must come first. `getGroupUser` rebuilds the member list from the local
 * GroupUser table, and the nested Adapter renders a copy of it.
 */
package com.dalrerel.cloudcoach.im.viewmodel

import com.j256.ormlite.dao.Dao

import android.app.Activity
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

import com.j256.ormlite.table.DatabaseTableConfig
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.activity.SelectMemberActivity
import com.dalrerel.cloudcoach.im.api.CallBack
import com.dalrerel.cloudcoach.im.api.Response
import com.dalrerel.cloudcoach.im.manager.MessageManager
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.model.Event
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.model.GroupBak
import com.dalrerel.cloudcoach.im.model.GroupUser
import com.dalrerel.cloudcoach.im.model.User
import com.dalrerel.cloudcoach.im.provider.UserClickListener
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.ConvertUtils
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.ToastUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import io.rong.imlib.model.Conversation

import java.io.Serializable
import java.sql.SQLException

import org.greenrobot.eventbus.EventBus

/**
 * Several success paths cast `context` to `Activity` to finish it or start another screen, so the
 * view model must be built with an Activity context for those paths to work.
 */
class GroupDetailViewModel(context: Context) : ViewModel(context) {
    /**
     * Null until a load succeeds. `loadData` and `loadMaxCard` reset it to null before parsing, so
     * a failed reload leaves it null rather than stale. `loadLocal` fills it from the GroupBak
     * table instead.
     */
    var group: Group? = null
        private set
    /**
     * Member rows plus the trailing add/remove tiles. It is rebuilt on worker threads by
     * `getGroupUser` and handed to the adapter only as a copy.
     */
    private val allUserList: MutableList<User?> = ArrayList()

    val adapter: Adapter = Adapter(context)

    /**
     * Returns a cold request; nothing is sent until the chain is subscribed. A null token or group
     * id leaves that key out of the payload instead of sending null. The `!!` throws if no
     * Retrofit module is available, and inside a `flatMap` that surfaces as `onError`.
     */
    private  fun getGroupInfo(groupId: String?): Observable<Response<*>> {
        val map: MutableMap<String, Any> = HashMap()
        Im.instance.preference?.accessToken?.let { map["app_token"] = it }
        groupId?.let { map["groupid"] = it }
        val jsonData: String = JSONExtension.toJSONString(map)
        return Im.instance.getRetrofitModule()?.post(GET_GROUP_METHOD, jsonData)!!
    }

    /**
     * Same payload shape as `getGroupInfo`, but aimed at the QR-code method. `loadMaxCard` calls
     * it only after membership has been confirmed.
     */
    private fun getQR_Code(groupId: String?): Observable<Response<*>> {
        val map: MutableMap<String, Any> = HashMap()
        Im.instance.preference?.accessToken?.let { map["app_token"] = it }
        groupId?.let { map["groupid"] = it }
        val jsonData: String = JSONExtension.toJSONString(map)
        return Im.instance.getRetrofitModule()?.post(GET_MAX_CARD, jsonData)!!
    }

    /**
     * A null name is left out of the payload. `modifyGroupName` rejects empty names before ever
     * reaching this.
     */
    private fun setGroupName(groupId: String?, groupName: String?): Observable<Response<*>> {
        val map: MutableMap<String, Any> = HashMap()
        Im.instance.preference?.accessToken?.let { map["app_token"] = it }
        groupId?.let { map["groupid"] = it }
        groupName?.let { map["group_name"] = it }

        val jsonData: String = JSONExtension.toJSONString(map)
        return Im.instance.getRetrofitModule()?.post(UPDATE_GROUP_NAME, jsonData)!!
    }

    /**
     * `userIds` is the comma-joined id string built by `inviteUser`.
     */
    private fun inviteUserRequest(groupId: String?, userIds: String?): Observable<Response<*>> {
        val map: MutableMap<String, Any> = HashMap()
        Im.instance.preference?.accessToken?.let { map["app_token"] = it }
        groupId?.let { map["groupid"] = it }
        userIds?.let { map["userid_str"] = it }

        val jsonData: String = JSONExtension.toJSONString(map)
        return Im.instance.getRetrofitModule()?.post(INVITE_USER_ADD_GROUP, jsonData)!!
    }

    /**
     * A null or empty list returns before `showProcess`, so no progress indicator is left showing.
     * Any result, success or failure, ends with `hideProcess` and a toast.
     */
    fun inviteUser(groupId: String?, userList: List<User>?) {
        if (userList == null) {
            return
        }
        if (userList.isEmpty()) {
            return
        }
        showProcess()
        // Joins the ids with commas and no trailing separator. For example, users a, b, c become
        // "a,b,c".
        Observable.just(userList).map { list ->
            val sb = StringBuilder()
            for (u in list) {
                if (sb.isNotEmpty()) {
                    sb.append(",")
                }
                sb.append(u.userid)
            }
            sb.toString()
        }.flatMap { userIds -> inviteUserRequest(groupId, userIds) }.flatMap { response ->
            if (response == null) {
                return@flatMap Observable.just(context.getString(R.string.server_error))
            }
            if (response.code != 1) {
                return@flatMap Observable.just(response.msg ?: context.getString(R.string.server_error))
            }
            Observable.just("")
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                .subscribe(object : Observer<String?> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(s: String?) {
                        hideProcess()
                        if (TextUtils.isEmpty(s)) {
                            // Refreshes local data after a successful invite. It is subscribed
                            // with no observer, so its result and any error are dropped.
                            Im.instance.pullData?.pull()?.subscribe()
                            ToastUtils.alert(context, "邀请成功")
                        } else {
                            ToastUtils.alert(context, s)
                        }
                    }

                    override fun onError(e: Throwable) {
                        hideProcess()
                        ToastUtils.alert(context, e.message)
                    }

                    override fun onComplete() {}
                })
    }

    /**
     * The server request is keyed by `group?.groupid`, while the local deletes and the posted
     * event use `conversation?.targetId`. Both must name the same group for the local cleanup to
     * match what the server removed.
     */
    fun quitGroup(conversation: Conversation?) {
        showProcess()
        val map: MutableMap<String, Any> = HashMap()
        Im.instance.preference?.accessToken?.let { map["app_token"] = it }
        group?.groupid?.let { map["groupid"] = it }
        val jsonData: String = JSONExtension.toJSONString(map)

        // The first map turns the reply into "" on code 1, the server-error text on a null reply,
        // and otherwise the server's message.
        Im.instance.getRetrofitModule()?.post(QUIT_GROUP_METHOD, jsonData)?.map { response ->
            if (response == null) {
                return@map context.getString(R.string.server_error)
            }
            if (response.code == 1) {
                return@map ""
            }
            response.msg
        }?.map { s ->
            var msg: String? = s
            if (TextUtils.isEmpty(msg)) {
                val groupUserTable: String = DatabaseTableConfig.extractTableName(GroupUser::class.java)
                val groupTable: String = DatabaseTableConfig.extractTableName(Group::class.java)
                val sql5 = "delete from [" + groupTable + "] where groupid=?"
                val sql3 = "delete from [" + groupUserTable + "] where groupid=?"
                Im.instance.dataBaseManager!!.getWritableDatabase().execSQL(sql5, arrayOf<Any?>(conversation?.targetId.toString()))
                Im.instance.dataBaseManager!!.getWritableDatabase().execSQL(sql3, arrayOf<Any?>(conversation?.targetId.toString()))
                MessageManager.removeGroupAndMessage(conversation)
                EventBus.getDefault().post(Event.QuitGroupEvent(conversation?.targetId))
                msg = ""
            }
            msg
        }?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.newThread())?.subscribe(object : Observer<String?> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(s: String?) {
                hideProcess()
                if (!TextUtils.isEmpty(s)) {
                    ToastUtils.alert(context, s)
                } else {
                    // On success the hosting activity is closed, because the group it showed no
                    // longer applies to this user.
                    val activity: Activity? = context as Activity?
                    activity?.finish()
                }
            }

            override fun onError(e: Throwable) {
                hideProcess()
                ToastUtils.alert(context, e.message)
            }

            override fun onComplete() {}
        })
    }

    /**
     * Follows the same chain as `quitGroup`: request, status-to-string, then local deletes on
     * success. It differs in two ways: it does not call `MessageManager.removeGroupAndMessage`,
     * and it posts `DissolveGroupEvent` instead.
     */
    fun dismissGroup(conversation: Conversation?) {
        showProcess()
        val map: MutableMap<String, Any> = HashMap()
        Im.instance.preference?.accessToken?.let { map["app_token"] = it }
        group?.groupid?.let { map["groupid"] = it }
        val jsonData: String = JSONExtension.toJSONString(map)

        Im.instance.getRetrofitModule()?.post(DISMISS_GROUP_METHOD, jsonData)?.map { response ->
            if (response == null) {
                return@map context.getString(R.string.server_error)
            }
            if (response.code == 1) {
                return@map ""
            }
            response.msg
        }?.map { s ->
            var msg: String? = s
            if (TextUtils.isEmpty(msg)) {
                val groupUserTable: String = DatabaseTableConfig.extractTableName(GroupUser::class.java)
                val groupTable: String = DatabaseTableConfig.extractTableName(Group::class.java)
                val sql5 = "delete from [" + groupTable + "] where groupid=?"
                val sql3 = "delete from [" + groupUserTable + "] where groupid=?"
                Im.instance.dataBaseManager!!.getWritableDatabase().execSQL(sql5, arrayOf<Any?>(conversation?.targetId.toString()))
                Im.instance.dataBaseManager!!.getWritableDatabase().execSQL(sql3, arrayOf<Any?>(conversation?.targetId.toString()))
                EventBus.getDefault().post(Event.DissolveGroupEvent(conversation?.targetId))
                msg = ""
            }
            msg
        }?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.newThread())?.subscribe(object : Observer<String?> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(s: String?) {
                hideProcess()
                if (!TextUtils.isEmpty(s)) {
                    ToastUtils.alert(context, s)
                } else {
                    val activity: Activity? = context as Activity?
                    activity?.finish()
                }
            }

            override fun onError(e: Throwable) {
                hideProcess()
                ToastUtils.alert(context, e.message)
            }

            override fun onComplete() {}
        })
    }

    /**
     * Sends the inverse of the current `is_open` value. For example, 1 sends 0, and any other
     * value, or a null `group`, sends 1. The local flag flips only after the server answers with
     * code 1, so on failure it still matches the server.
     */
    fun setGroupOpened(callBack: CallBack<Group?>?) {
        showProcess()
        val map: MutableMap<String, Any> = HashMap()
        Im.instance.preference?.accessToken?.let { map["app_token"] = it }
        group?.groupid?.let { map["groupid"] = it }
        if (group?.is_open == 1) {
            map["is_open"] = 0
        } else {
            map["is_open"] = 1
        }
        val jsonData: String = JSONExtension.toJSONString(map)
        Im.instance.getRetrofitModule()?.post(OPEN_GROUP_METHOD, jsonData)?.map { response ->
            if (response.code == 1) {
                if (group?.is_open == 1) {
                    group?.is_open = 0
                } else {
                    group?.is_open = 1
                }
                return@map ""
            } else {
                return@map response.msg
            }
        }?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.newThread())?.subscribe(object : Observer<String> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(s: String) {
                hideProcess()
                if (!TextUtils.isEmpty(s)) {
                    ToastUtils.alert(context, s)
                    // On failure the message is both toasted and passed to `onFail`. On success
                    // only the callback is notified.
                    if (callBack != null) callBack.onFail(s)
                } else if (callBack != null) {
                    callBack.onSuccess(group)
                }
            }

            override fun onError(e: Throwable) {
                hideProcess()
                ToastUtils.alert(context, e.message)
                callBack?.onFail(e.message)
            }

            override fun onComplete() {}
        })
    }

    /**
     * An empty or null name shows a toast and stops before any request or progress indicator.
     */
    fun modifyGroupName(groupId: String?, groupName: String?) {
        if (TextUtils.isEmpty(groupName)) {
            ToastUtils.alert(context, "群组名字不能为空")
            return
        }
        showProcess()
        Observable.just(groupId).flatMap { s -> setGroupName(groupId, groupName) }.map { response ->
            if (response == null) {
                context.getString(R.string.server_error)
            } else {
                var result: String? = null
                // On code 1 the new name is written to both the Group and GroupBak tables, so
                // `loadLocal` also sees it. An SQL failure is only printed; `result` still becomes
                // "", so the screen treats the rename as done.
                if (response.code == 1) {
                    try {
                        val groupTable: String = DatabaseTableConfig.extractTableName(Group::class.java)
                        val dao = Im.instance.dataBaseManager!!.getDao(Group::class.java)
                        val sql = "update [" + groupTable + "] set group_name = ? where groupid = ? "
                        dao.updateRaw(sql, groupName?.toString(), groupId?.toString())
                        val groupBakTable: String = DatabaseTableConfig.extractTableName(GroupBak::class.java)
                        val groupBakDao = Im.instance.dataBaseManager!!.getDao(GroupBak::class.java)
                        val groupBakSql = "update [" + groupBakTable + "] set group_name = ? where groupid = ? "
                        groupBakDao.updateRaw(groupBakSql, groupName?.toString(), groupId?.toString())
                    } catch (e: SQLException) {
                        e.printStackTrace()
                    }
                    result = ""
                } else {
                    // The "error:" prefix keeps the string non-empty even if `response.msg` is
                    // empty, so it is still routed as a failure.
                    result = "error:" + response.msg
                }
                result
            }
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                .subscribe(object : Observer<String?> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(s: String?) {
                        hideProcess()
                        if (TextUtils.isEmpty(s)) {
                            // Posts a `ConversationChange` event carrying a Conversation with only
                            // the target id and new title set, so listeners can update their
                            // display. It then closes the screen.
                            val conversation = Conversation()
                            conversation.targetId = groupId
                            conversation.conversationTitle = groupName
                            EventBus.getDefault().post(Event.ConversationChange(conversation))
                            val activity: Activity? = context as Activity?
                            activity?.finish()
                        } else {
                            ToastUtils.alert(context, s)
                        }
                    }

                    override fun onError(e: Throwable) {
                        hideProcess()
                        ToastUtils.alert(context, e.message)
                    }

                    override fun onComplete() {}
                })
    }

    /**
     * Offline variant of `loadData`. It reads the group from the GroupBak table without any
     * network call. It does not call `showProcess` itself but does call `hideProcess`. The default
     * failure text remains when no row is found. Otherwise the result comes from `getGroupUser`:
     * "" for a member, or a not-in-group or SQL message.
     */
    fun loadLocal(groupId: String?, callBack: CallBack<String?>?) {
        Observable.just(groupId).map { s ->
            var message: String? = "查看群组信息失败"
            try {
                group = Im.instance.dataBaseManager!!.getDao<Dao<GroupBak, Any>, GroupBak>(GroupBak::class.java).queryForId(s)
                if (null != group) {
                    message = getGroupUser(s)
                }
                message
            } catch (e: SQLException) {
                message = "查看群组信息失败"
                e.printStackTrace()
                message
            }
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                .subscribe(object : Observer<String?> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(s: String?) {
                        hideProcess()
                        // The adapter is refreshed even on failure. When no row was found,
                        // `getGroupUser` never ran, so the previously held list is shown again.
                        adapter.setListData(allUserList)
                        if (null != callBack) {
                            if (TextUtils.isEmpty(s)) {
                                callBack.onSuccess(s)
                            } else {
                                callBack.onFail(s)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        hideProcess()
                        ToastUtils.alert(context, e.message)
                    }

                    override fun onComplete() {}
                })
    }

    /**
     * Runs in three stages: fetch the group info, check in the local GroupUser table that the
     * current user is still a member, then fetch the QR code. The QR code is fetched only when the
     * first two stages produced "". Any earlier message skips the QR request and is passed
     * straight to `onFail`.
     */
    fun loadMaxCard(groupId: String?, callBack: CallBack<Any?>?) {
        showProcess()
        Observable.just(groupId).flatMap { getGroupInfo(groupId) }.map { response ->
            if (response == null) {
                return@map context.getString(R.string.server_error)
            }
            group = null
            if (response.code == 1) {
                group = JSONExtension.parseObject(JSONExtension.toJSONString(response.data), Group::class.java)
                if (group == null) {
                    return@map context.getString(R.string.server_error)
                }
                return@map try {
                    val dao = Im.instance.dataBaseManager!!.getDao(GroupUser::class.java)
                    // Scans this group's member rows for the current user id, ignoring case. An
                    // empty result leaves `has` false and yields the not-in-group message.
                    val list = dao.queryBuilder().where().eq("groupid", groupId).query()
                    var has = false
                    list?.let {
                        val userId = Im.instance.preference?.userId
                        for (i in it.indices) {
                            if (it[i].userid.equals(userId, ignoreCase = true)) {
                                has = true
                                break
                            }
                        }
                    }
                    if (has) "" else "您已经不在该群"
                } catch (e: SQLException) {
                    e.printStackTrace()
                    e.message
                }
            } else {
                return@map "error:" + response.msg
            }
        }.flatMap { s -> if (TextUtils.isEmpty(s)) getQR_Code(groupId).cast(Any::class.java) else Observable.just<Any>(s ?: "") }.map(Function<Any, String?> { item ->
            val response = item as? Response<*> ?: return@Function item as String
            return@Function if (response == null) {
                context.getString(R.string.server_error)
            } else {
                if (response.code == 1) {
                    val map = JSONExtension.parseMap(JSONExtension.toJSONString(response.data))
                    if (group != null) {
                        // The casts require `qr_url` to parse as a String and `life_day` and
                        // `expire` as Ints. Any other type throws and ends in `onError`. `expire`
                        // is widened to Long to fit the group's field.
                        val maxCard = map!!["qr_url"] as String
                        val lifeDay = map["life_day"] as Int
                        val expire = map["expire"] as Int
                        group?.qr_url = maxCard
                        group?.life_day = lifeDay
                        group?.expire = expire.toLong()
                    }
                    ""
                } else {
                    "error:" + response.msg
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                .subscribe(object : Observer<String?> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(s: String?) {
                        hideProcess()
                        if (TextUtils.isEmpty(s)) {
                            callBack?.onSuccess(s)
                        } else {
                            if (callBack != null) callBack.onFail(s)
                        }
                    }

                    override fun onError(e: Throwable) {
                        hideProcess()
                        ToastUtils.alert(context, e.message)
                    }

                    override fun onComplete() {}
                })
    }

    /**
     * The order matters. The group info is parsed first, then the pull refreshes the local tables,
     * and only then does `getGroupUser` read members from those tables. An "" from the pull is
     * treated as success and leads to the member rebuild; any non-empty string is passed on as the
     * failure message.
     */
    fun loadData(groupId: String, callBack: CallBack<String?>?) {
        showProcess()
        Observable.just(groupId).flatMap { getGroupInfo(groupId) }.map { response ->
            if (response == null) {
                return@map context.getString(R.string.server_error)
            }
            group = null
            if (response.code == 1) {
                group = JSONExtension.parseObject(JSONExtension.toJSONString(response.data), Group::class.java)
                if (group == null) {
                    return@map context.getString(R.string.server_error)
                }
                return@map ""
            } else {
                return@map "error:" + response.msg
            }
        }.flatMap { s -> if (TextUtils.isEmpty(s)) Im.instance.pullData?.pull() else Observable.just(s) }
                .map { s -> return@map if (TextUtils.isEmpty(s)) getGroupUser(groupId) else s }
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                .subscribe(object : Observer<String?> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(s: String?) {
                        hideProcess()
                        adapter.setListData(allUserList)
                        if (null != callBack) {
                            if (TextUtils.isEmpty(s)) {
                                callBack.onSuccess(s)
                            } else {
                                callBack.onFail(s)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        hideProcess()
                        ToastUtils.alert(context, e.message)
                    }

                    override fun onComplete() {}
                })
    }

    /**
     * Removal needs confirmation. The positive button runs `doDel`, and the negative button only
     * closes the dialog.
     */
    fun delGroupUser(userIds: String) {
        AlertDialog.Builder(context).setTitle("温馨提示").setMessage("确定要移除吗？").setPositiveButton("是") { dialog, which -> doDel(userIds) }
                .setNegativeButton("否") { dialog, which -> }.create().show()
    }

    /**
     * A null or non-1 reply is turned into `Observable.error`, so it reaches `onError` and is
     * toasted. On success a pull refreshes local data, and then `loadData` reloads the group so
     * the list shows the change.
     */
    private fun doDel(userIds: String) {
        showProcess()
        val map: MutableMap<String, Any> = HashMap()
        Im.instance.preference?.accessToken?.let { map["app_token"] = it }
        group?.groupid?.let { map["groupid"] = it }
        map["userid_str"] = userIds
        val jsonData: String = JSONExtension.toJSONString(map)
        Im.instance.getRetrofitModule()?.post(DEL_GROUP_USER_METHOD, jsonData)?.flatMap { response ->
            if (response == null) {
                return@flatMap Observable.error(Throwable(context.getString(R.string.server_error)))
            }
            if (response.code != 1) {
                return@flatMap Observable.error(Throwable(response.msg))
            }
            Observable.just("")
        }?.flatMap { s -> Im.instance.pullData?.pull() }?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.newThread())?.subscribe(object : Observer<String> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(s: String) {
                hideProcess()
                if (TextUtils.isEmpty(s)) {
                    // The reload uses the currently held group's id, or "" if none is set. Its
                    // failures are toasted, and its success needs no further action because the
                    // adapter is refreshed inside `loadData`.
                    loadData(group?.groupid ?: "", object : CallBack<String?> {
                        override fun onSuccess(data: String?) {}
                        override fun onFail(message: String?) {
                            ToastUtils.alert(context, message)
                        }
                    })
                } else {
                    ToastUtils.alert(context, s)
                }
            }

            override fun onError(e: Throwable) {
                hideProcess()
                ToastUtils.alert(context, e.message)
            }

            override fun onComplete() {}
        })
    }

    /**
     * Counts rows that match both this group and the current user. A count of 0 returns the
     * not-in-group message, any positive count returns "", and an SQL error returns its message.
     */
    private fun queryHasInGroup(groupId: String?): String? {
        val userId = Im.instance.preference?.userId
        return try {
            val queryDao = Im.instance.dataBaseManager?.getDao(GroupUser::class.java)

            val count = queryDao?.queryBuilder()?.where()?.eq("groupid", groupId)?.and()?.eq("userid", userId)?.countOf()
            if (count!! > 0) "" else "您已经不在该群"
        } catch (e: SQLException) {
            e.printStackTrace()
            e.message
        }
    }

    /**
     * Builds the list with the owner first and the other members after. Non-owner rows are queried
     * first, and then the owner's row is inserted at index 0. For owner O and members A and B, the
     * result is [O, A, B, add], plus a remove tile when the current user is O. The `also` block
     * runs on both the success and SQL-error paths, so the tiles and the shared list are always
     * updated.
     */
    private fun getGroupUser(groupId: String?): String? {
        val userList: MutableList<User?> = ArrayList()
        return try {
            val allGroupUserList: MutableList<GroupUser> = ArrayList()
            val adminGroupUserList = Im.instance.dataBaseManager!!.getDao(GroupUser::class.java).queryBuilder().where().eq("groupid", groupId).and().ne("userid", group?.owner_id).query() as List<GroupUser>
            allGroupUserList.addAll(adminGroupUserList)
            val holderGroupUser = Im.instance.dataBaseManager!!.getDao(GroupUser::class.java).queryBuilder().where().eq("groupid", groupId).and().eq("userid", group?.owner_id).queryForFirst() as GroupUser
            allGroupUserList.add(0, holderGroupUser)
            // Converted users are appended only when the conversion returns non-null, so a null
            // result leaves only the tiles.
            val users = ConvertUtils.GroupUserToUser(context, allGroupUserList)
            if (users != null) {
                userList.addAll(users)
            }
            // The returned string is the membership check, not the query result: "" means the
            // current user is still listed in the group.
            val message: String? = queryHasInGroup(groupId)
            message
        } catch (e: SQLException) {
            e.printStackTrace()
            e.message
        }.also {
            // The add tile is always appended, even after an SQL error. Its sentinel id `ADD_ID`
            // is what the adapter keys on to draw it as a tile instead of a member.
            userList.add(User().apply { userid = ADD_ID; realname = "" })
            // 存放移除人信息，展示界面对应管理员看得到
            val userId: String? = Im.instance.preference?.userId
            if (userId.equals(group?.owner_id, ignoreCase = true)) {
                userList.add(User().apply { userid = SUB_ID; realname = "" })
            }
            // Filled on this worker thread; the adapter reads a copy taken on the main thread
            // (setListData), so a refill never changes the rows it is laying out.
            synchronized(allUserList) { allUserList.clear(); allUserList.addAll(userList) }
            return it
        }
    }

    /**
     * Each `as` cast is non-null, so a layout missing any of these four ids throws when the holder
     * is created.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var head: ImageView? = view.findViewById<View>(R.id.head) as ImageView
        var name: TextView? = view.findViewById<View>(R.id.name) as TextView
        var delButton: ImageView? = view.findViewById<View>(R.id.delButton) as ImageView
        var userInfoView: View? = view.findViewById<View>(R.id.userInfoView) as View

    }

    /**
     * An inner class, so it can reach the view model's `context` and `delGroupUser`. `editMode` is
     * local to the adapter and toggled by the remove tile. `groupHolderId` names the user who
     * never gets a delete button.
     */
    inner class Adapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Replaced only by `setListData`, which stores a copy, so refills on worker threads never
         * change what is being bound.
         */
        private var listData: List<User?> = ArrayList()
        private var userClickListener: UserClickListener? = null
        /**
         * Null until `setGroupHolderAuth` is called. While null, the delete check compares against
         * "", so in edit mode every real member shows a delete button.
         */
        private var groupHolderId: String? = null
        private var editMode = false
        /**
         * Stores a copy of the given list, taken under its lock (the worker threads refill it).
         */
        fun setListData(listData: List<User?>) {
            this.listData = synchronized(listData) { ArrayList(listData) }
            notifyDataSetChanged()
        }

        fun setUserClickListener(userClickListener: UserClickListener) {
            this.userClickListener = userClickListener
        }

        fun setGroupHolderAuth(userId: String?) {
            groupHolderId = userId
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Inflating with a null parent means the item root's layout_* attributes are not
            // applied against the RecyclerView.
            val view: View = LayoutInflater.from(context).inflate(R.layout.group_info_item, null)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Rows are told apart by sentinel ids. The add and remove tiles get a blank name, no
            // delete button and a selector image, while real members get their name and avatar.
            val user: User? = listData[position]
            val vh: ViewHolder = holder as ViewHolder
            if (ADD_ID.equals(user?.userid, ignoreCase = true)) {
                vh.name?.setText("")
                vh.delButton?.visibility = View.GONE
                vh.head?.setImageResource(R.drawable.user_add_selector)
            } else if (SUB_ID.equals(user?.userid, ignoreCase = true)) {
                vh.name?.setText("")
                vh.delButton?.visibility = View.GONE
                vh.head?.setImageResource(R.drawable.user_del_selector)
            } else {
                // The delete button appears only in edit mode and never for the group holder. The
                // holder is matched ignoring case.
                if (editMode && !user!!.userid.equals(groupHolderId ?: "", ignoreCase = true)) vh.delButton?.visibility = View.VISIBLE else vh.delButton?.visibility = View.GONE
                vh.name?.setText(user?.realname?:"")
                PhotoManager.setUserHead(context, vh.head, user?.avater)
            }
            // The bound user is stored in the views' tags, and the listeners are reattached on
            // every bind, so a recycled view always acts on its current row.
            vh.userInfoView?.tag = user
            vh.delButton?.tag = user
            // Tapping the add tile opens member selection. Tapping the remove tile toggles edit
            // mode and rebinds every row so delete buttons appear or hide. Tapping a real member
            // is forwarded to `userClickListener` only outside edit mode.
            vh.userInfoView?.setOnClickListener { v ->
                val u: User = v.tag as User
                if (u.userid.equals(ADD_ID, ignoreCase = true)) {
                    gotoAddUser()
                } else run {
                    if (u.userid.equals(SUB_ID, ignoreCase = true)) {
                        editMode = !editMode
                        notifyDataSetChanged()
                    } else if (!editMode) {
                        userClickListener?.onClick(u)
                    }
                }
            }
            vh.delButton?.setOnClickListener { v ->
                val u: User = v.tag as User
                // Removes a single user. The id is passed as the `userid_str` value that `doDel`
                // sends.
                delGroupUser(u.userid.toString())
            }
        }

        override fun getItemCount(): Int {
            return listData.size
        }

        /**
         * Passes the current members, keyed by user id, so the selection screen knows who is
         * already in the group. The map also holds the two sentinel tiles under "-1" and "-2", and
         * a null id is keyed as "". The selection result returns to the hosting activity under
         * `Constants.REQUEST_SELECT_USER`.
         */
        private fun gotoAddUser() {
            val bundle = Bundle()
            val userHashMap: MutableMap<String?, User?> = HashMap()
            for (user in listData) {
                userHashMap[user?.userid ?: ""] = user
            }
            bundle.putSerializable("list", userHashMap as Serializable)
            val activity: Activity = this@GroupDetailViewModel.context as Activity
            IntentUtils.startActivityForResult(activity, bundle, SelectMemberActivity::class.java, Constants.REQUEST_SELECT_USER)
        }

    }

    /**
     * The string constants are the method names sent through `post`. `ADD_ID` and `SUB_ID` are
     * placeholder user ids that mark the add and remove tiles in the member list; they do not
     * stand for real users.
     */
    companion object {
        private const val GET_GROUP_METHOD = "tcp.group.info"
        private const val GET_MAX_CARD = "tcp.group.qr_code"
        private const val OPEN_GROUP_METHOD = "tcp.group.set_open"
        private const val DISMISS_GROUP_METHOD = "tcp.group.dismiss"
        private const val QUIT_GROUP_METHOD = "tcp.group.quit"
        private const val DEL_GROUP_USER_METHOD = "tcp.group.del_user"
        private const val UPDATE_GROUP_NAME = "tcp.group.update"
        private const val INVITE_USER_ADD_GROUP = "tcp.group.cloud_coach_invite"
        private const val ADD_ID = "-1"
        private const val SUB_ID = "-2"
    }
}
