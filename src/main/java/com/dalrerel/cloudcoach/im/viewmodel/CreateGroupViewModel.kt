/*
 * Creates a group chat from selected users and opens it. createGroup runs one Rx chain off the
 * main thread: it joins the user ids, posts the create request, checks the response and keeps the
 * new group id, pulls fresh data, and then reads the group from the local database. Back on the
 * main thread, an empty result opens a group conversation, and any other string is shown as a
 * toast. In both cases the hosting Activity is finished. lastGroupId and lastGroup pass values
 * between steps of the chain, so the steps must run in this order.
 */
package com.dalrerel.cloudcoach.im.viewmodel

import com.j256.ormlite.dao.Dao

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.activity.ConversationActivity
import com.dalrerel.cloudcoach.im.api.Response
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.model.GroupBak
import com.dalrerel.cloudcoach.im.model.User
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.ToastUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.rong.imlib.model.Conversation

import java.sql.SQLException

class CreateGroupViewModel(context: Context) : ViewModel(context) {
    /**
     * Group read back from the database by loadGroupInfo; it supplies the conversation id and
     * title.
     */
    private var lastGroup: Group? = null
    /**
     * Group id from the create response; it is reset to 0 at the start of each createGroup call.
     */
    private var lastGroupId = 0
    /**
     * open is sent as is_open in the request. A progress indicator is shown here and hidden in
     * onNext or onError.
     */
    fun createGroup(list: List<User>, open: Int) {
        showProcess()
        lastGroupId = 0
        Observable.just(list)
                .flatMap { list: List<User> -> joinUserIds(list) }
                .flatMap { s: String -> createGroupRequest(open, s) }
                .flatMap { response -> checkCreateResponse(response) }
                .flatMap { s: String -> pullGroups(s) }
                .flatMap { s: String -> loadGroupInfo(s) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(msg: String) {
                        hideProcess()
                        if (TextUtils.isEmpty(msg)) {
                            val conversation = Conversation()
                            conversation.targetId =
                                    lastGroup!!.groupid.toString()
                            conversation.conversationTitle =
                                    lastGroup!!.group_name
                            conversation.conversationType = Conversation.ConversationType.GROUP
                            val bundle = Bundle()
                            bundle.putParcelable(Constants.CONVERSATION, conversation)
                            IntentUtils.startActivity(context, bundle, ConversationActivity::class.java)
                        } else {
                            ToastUtils.alert(context, msg)
                        }
                        (context as Activity?)!!.finish()
                    }

                    // Errors from any step (server error, a code other than 1, a failed pull) end
                    // here with a toast; unlike onNext, this path does not finish the Activity.
                    override fun onError(e: Throwable) {
                        hideProcess()
                        ToastUtils.alert(context, e.message)
                    }

                    override fun onComplete() {}
                })
    }

    /**
     * Code 1 means success: the groupId is taken from the data map and an empty string passes on.
     * A null response or any other code becomes an error, carrying the server message when there
     * is one.
     */
    private fun checkCreateResponse(response: Response<*>?): ObservableSource<String> {
        if (response == null) {
            return Observable.error(Throwable(context.getString(R.string.server_error)))
        } else if (response.code == 1) {
            val data = response.data as Map<String, Any>
            lastGroupId = data["groupId"] as Int
            return Observable.just("")
        } else {
            return Observable.error(Throwable("error:" + response.msg))
        }
    }

    /**
     * An empty s means the pull succeeded, so the group is queried by lastGroupId. A missing row
     * or an SQL exception yields a non-empty message, which onNext shows as a toast. A non-empty s
     * becomes an error.
     */
    private fun loadGroupInfo(s: String): ObservableSource<String> {
        if (TextUtils.isEmpty(s)) {
            var str = ""
            try {
                lastGroup = Im.instance.dataBaseManager!!
                        .getDao<Dao<GroupBak, Any>, GroupBak>(GroupBak::class.java)
                        .queryForId(lastGroupId)
                if (lastGroup == null) {
                    str = "获取群组信息失败"
                }
            } catch (e: SQLException) {
                e.printStackTrace()
                str = e.message!!
            }
            return Observable.just(str)
        } else {
            return Observable.error(Throwable(s))
        }
    }

    companion object {
        private const val CREATE_GROUP_METHOD = "tcp.group.create"
        /**
         * Builds a comma-separated id string; for example, users 3 and 7 give "3,7". An empty list
         * gives an empty string, and the request is still sent.
         */
        private fun joinUserIds(list: List<User>): ObservableSource<String> {
            var source: ObservableSource<String>
            if (list.isEmpty()) {
                source = Observable.just("")
            } else {
                val userIds = StringBuilder()
                for (user in list) {
                    if (userIds.isNotEmpty()) {
                        userIds.append(",")
                    }
                    userIds.append(user.userid)
                }
                source = Observable.just(userIds.toString())
            }
            return source
        }

        private fun createGroupRequest(open: Int, s: String): ObservableSource<Response<*>> {
            // The group name is sent empty, and the app token comes from stored preferences.
            val data: MutableMap<String, String?> = HashMap()
            data["app_token"] = Im.instance.preference!!.accessToken
            data["group_name"] = ""
            data["userid_str"] = s
            data["is_open"] = open.toString()
            val json: String = JSONExtension.toJSONString(data)
            return Im.instance.retrofitModule!!.post(CREATE_GROUP_METHOD, json)
        }

        /**
         * Ignores s and emits whatever the pull emits; loadGroupInfo treats an empty value as
         * success.
         */
        private fun pullGroups(s: String): ObservableSource<String> {
            return Im.instance.pullData!!.pull()
        }
    }
}
