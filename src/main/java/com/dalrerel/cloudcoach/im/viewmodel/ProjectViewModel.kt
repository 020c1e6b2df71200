/*
 * Backs the project actions of an IM conversation with server calls. Each public method builds a
 * JSON body with the stored access token and posts it through the Retrofit module on a new thread.
 * A `code` of 1 becomes data, and a null response or any other code becomes an error. Results come
 * back on the main thread, with `showProcess` called before each request and `hideProcess` on
 * completion or error. The two select methods fetch the same project list and either act on it
 * directly or show a picker, then send a report message or open the voice screen.
 */
package com.dalrerel.cloudcoach.im.viewmodel

import android.content.Context

import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.manager.ImActivityManager
import com.dalrerel.cloudcoach.im.manager.MessageManager
import com.dalrerel.cloudcoach.im.model.ProjectBean
import com.dalrerel.cloudcoach.im.model.ProjectReportMessageContent
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.ToastUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

class ProjectViewModel(context: Context) : ViewModel(context) {

    /**
     * Fetches the report fields for one project, wraps them in a `ProjectReportMessageContent` and
     * sends that as a message to the conversation's target.
     */
    fun sendProjectReport(conversation: Conversation?, projectId: String?) {
        val params = HashMap<String, Any?>()
        // The `!!` throws right here, before `showProcess`, if no preference object is set, so no
        // spinner is left showing.
        params["app_token"] = Im.getInstance().getPreference()!!.accessToken
        // A null id leaves `project_id` out of the body entirely rather than sending it as null.
        if (projectId != null) {
            params["project_id"] = projectId
        }

        val post = JSONExtension.toJSONString(params)
        showProcess()

        // `subscribeOn` moves the network subscription off the caller's thread, and `observeOn`
        // brings every callback below back to the main thread so dialogs and toasts are allowed.
        Im.getInstance().getRetrofitModule()!!.post(SEND_PROJECT_REPORT_METHOD, post)
                .flatMap { response ->
                    if (response == null) {
                        // Turning a null response into an error routes it to `onError`, which
                        // hides the spinner and shows the server error text.
                        Observable.error(Throwable(context.getString(R.string.server_error)))
                    } else if (response.code == 1) {
                        // If `data` is not a map, the cast throws inside `flatMap`, and RxJava
                        // delivers that exception to `onError` like any other failure.
                        val data = response.data as Map<String, Any>
                        val msgContent = ProjectReportMessageContent()
                        // Each field is copied only when its key exists; a key present with a null
                        // value still yields the text "null" through Kotlin's `Any?.toString()`.
                        if (data.containsKey("projectName")) msgContent.projectName = data["projectName"].toString()
                        if (data.containsKey("logicId")) msgContent.logicId = data["logicId"].toString()
                        if (data.containsKey("projectScore")) msgContent.projectScore = data["projectScore"].toString()
                        if (data.containsKey("projectRisk")) msgContent.projectRisk = data["projectRisk"].toString()
                        if (data.containsKey("projectWinIndex")) msgContent.projectWinIndex = data["projectWinIndex"].toString()
                        if (data.containsKey("url")) msgContent.url = data["url"].toString()
                        Observable.just(msgContent)
                    } else {
                        Observable.error(Throwable(response.msg))
                    }
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread()).subscribe(object : Observer<ProjectReportMessageContent> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: ProjectReportMessageContent) {
                        // A null conversation passes null target id and type straight to
                        // `Message.obtain`.
                        val msg = Message.obtain(conversation?.targetId,
                                conversation?.conversationType, t)
                        // `Observable.just` emits once and then completes, so `onComplete` runs
                        // after this and calls `hideProcess` a second time.
                        MessageManager.send(msg)
                        hideProcess()
                        ToastUtils.alert(context, "已经发送")
                    }

                    override fun onError(e: Throwable) {
                        hideProcess()
                        ToastUtils.alert(context, e.message)
                    }

                    override fun onComplete() {
                        hideProcess()
                    }

                })
    }

    /**
     * Lists the projects tied to the conversation's target user and sends a report for the chosen
     * one through `sendProjectReport`.
     */
    fun selectSendProjectReport(conversation: Conversation?) {
        val params = HashMap<String, Any?>()
        params["app_token"] = Im.getInstance().getPreference()!!.accessToken
        if (conversation != null) {
            // Without a conversation the request carries only the token.
            params["teacher_im_userid"] = conversation.targetId
        }

        val post = JSONExtension.toJSONString(params)
        showProcess()
        Im.getInstance().getRetrofitModule()!!.post(GET_PROJECT_REPORT_METHOD, post)
                .flatMap { response ->
                    if (response == null) {
                        Observable.error(Throwable(context.getString(R.string.server_error)))
                    } else if (response.code == 1) {
                        val data = response.data as HashMap<String, Any>
                        // The `list` entry arrives as generic maps, so it is serialized back to
                        // JSON and parsed again to get typed `ProjectBean` objects.
                        Observable.just<List<ProjectBean>>(JSONExtension.parseArray(JSONExtension.toJSONString(data["list"]), ProjectBean::class.java))
                    } else {
                        Observable.error(Throwable(response.msg))
                    }
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread()).subscribe(object : Observer<List<ProjectBean>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    // Zero projects shows a toast, exactly one is sent with no prompt, and two or
                    // more open a picker.
                    override fun onNext(t: List<ProjectBean>) {
                        if (t.isEmpty()) {
                            ToastUtils.alert(context, "没有相关的项目分析报告")
                        } else if (t.size == 1) {
                            val bean = t[0]
                            // This starts a second request that calls `showProcess` again while
                            // the list request is still finishing.
                            sendProjectReport(conversation = conversation, projectId = bean?.project_id)
                        } else {
                            val items = ArrayList<String>()
                            for (item in t) {
                                // A missing name becomes an empty entry instead of being skipped,
                                // so picker positions stay aligned with `t`.
                                items.add(item.project_name ?: "")
                            }

                            MaterialDialog.Builder(context).title("请选择项目").items(items).itemsCallback { dialog, view, which, text ->
                                val bean = t[which]
                                sendProjectReport(conversation, bean?.project_id)
                            }.negativeText("取消").positiveText("确定").build().show()
                        }
                    }

                    override fun onError(e: Throwable) {
                        hideProcess()
                        ToastUtils.alert(context, e.message)
                    }

                    override fun onComplete() {
                        hideProcess()
                    }

                })
    }

    /**
     * Uses the same project list as `selectSendProjectReport`, but the chosen project opens the
     * voice screen instead of sending a message.
     */
    fun selectSendProjectVoice(conversation: Conversation?) {
        val params = HashMap<String, Any?>()
        params["app_token"] = Im.getInstance().getPreference()!!.accessToken
        if (conversation != null) {
            params["teacher_im_userid"] = conversation.targetId
        }

        val post = JSONExtension.toJSONString(params)
        showProcess()
        Im.getInstance().getRetrofitModule()!!.post(GET_PROJECT_REPORT_METHOD, post)
                .flatMap { response ->
                    if (response == null) {
                        Observable.error(Throwable(context.getString(R.string.server_error)))
                    } else if (response.code == 1) {
                        val data = response.data as HashMap<String, Any>
                        Observable.just<List<ProjectBean>>(JSONExtension.parseArray(JSONExtension.toJSONString(data["list"]), ProjectBean::class.java))
                    } else {
                        Observable.error(Throwable(response.msg))
                    }
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread()).subscribe(object : Observer<List<ProjectBean>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: List<ProjectBean>) {
                        if (t.isEmpty()) {
                            ToastUtils.alert(context, "没有相关的项目信息")
                        } else if (t.size == 1) {
                            val bean = t[0]
                            // Only the project id and conversation are handed on; nothing is sent
                            // from here.
                            ImActivityManager.gotoSendProjectVoice(context, conversation, bean.project_id)
                        } else {
                            val items = ArrayList<String>()
                            for (item in t) {
                                items.add(item.project_name ?: "")
                            }

                            MaterialDialog.Builder(context).title("请选择项目").items(items).itemsCallback { dialog, view, which, text ->
                                val bean = t[which]
                                ImActivityManager.gotoSendProjectVoice(context, conversation, bean.project_id)
                            }.negativeText("取消").positiveText("确定").build().show()
                        }
                    }

                    override fun onError(e: Throwable) {
                        hideProcess()
                        ToastUtils.alert(context, e.message)
                    }

                    override fun onComplete() {
                        hideProcess()
                    }

                })
    }

    companion object {

        /**
         * Method name passed as the first argument to `post`; both select methods use it to fetch
         * the project list.
         */
        const val GET_PROJECT_REPORT_METHOD = "tcp.consult.teacher_doing_consult_project_list"

        /**
         * Method name used only by `sendProjectReport` to fetch one project's report fields.
         */
        const val SEND_PROJECT_REPORT_METHOD = "tcp.consult.project_analyse_report_info"
    }
}
