/*
 * Runs the topic workflows behind the topic screens: creating, editing, joining, copying a topic
 * to other groups, and loading topic details. Most methods are RxJava chains that build a JSON
 * parameter map, post it through Im.instance.retrofitModule, turn response code 1 into success and
 * anything else into an error, and then call Im.instance.pullData.pull(), whose emitted string
 * becomes the result. Work is subscribed on a new thread and observed on the main thread. There,
 * EditThemeSubscriber or an inline observer calls hideProcess, shows errors as toasts, posts
 * NotificationThemeInfoEvent or starts the conversation screen. Four fields carry state between
 * calls: themeImageList, theme, conversation and forwardRemark, each described where it is
 * declared.
 */
package com.dalrerel.cloudcoach.im.viewmodel

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.activity.ThemeConversationActivity
import com.dalrerel.cloudcoach.im.activity.ThemeEditActivity
import com.dalrerel.cloudcoach.im.api.CallBack
import com.dalrerel.cloudcoach.im.db.ThemeManager
import com.dalrerel.cloudcoach.im.manager.FileMessageManager
import com.dalrerel.cloudcoach.im.manager.MessageManager
import com.dalrerel.cloudcoach.im.model.Event
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.model.GroupBak
import com.dalrerel.cloudcoach.im.model.HistoryMessageContent
import com.dalrerel.cloudcoach.im.model.ThemeImage
import com.dalrerel.cloudcoach.im.model.ThemeMessageContent
import com.dalrerel.cloudcoach.im.sync.PullTheme
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.GroupNotificationMessage
import io.rong.message.TextMessage
import java.sql.SQLException
import org.greenrobot.eventbus.EventBus

/**
 * context, showProcess, hideProcess and getGroup are inherited from ViewModel. All user-facing
 * strings and activity starts go through that context.
 */
class ThemeViewModel(context: Context) : ViewModel(context) {
    companion object {
        /**
         * These are the method names handed to retrofitModule.post. The string picks the server
         * operation, and the second argument carries the JSON body.
         */
        private const val CREATE_THEME_METHOD = "tcp.group.create_subject"
        private const val MODIFY_THEME_METHOD = "tcp.group.update_subject"
        private const val FORWARD_MESSAGE_METHOD = "tcp.group.forward_group_msg"
        private const val JOIN_THEME_METHOD = "tcp.group.join_subject"
    }

    /**
     * Only batchCopyTheme sets this, from the local store. Its later steps read the title and
     * images from it when they build each create request.
     */
    private var theme: Group? = null
    /**
     * Only refreshConversation sets this. refreshTitle writes into it, so refreshTitle changes the
     * cached conversation only after a successful refreshConversation.
     */
    private var conversation: Conversation? = null
    /**
     * Holds the images for the topic being created or edited. addPhotos rebuilds it, and
     * createTheme and editTheme compress and upload it. It is changed in place, so callers that
     * hold the list see the updates.
     */
    var themeImageList: ArrayList<ThemeImage> = arrayListOf()

    /**
     * When this is non-empty, doCreateTheme sends it as a text message to the source group after
     * each topic it creates. batchCopyTheme resets it to "" only when it completes.
     */
    private var forwardRemark: String? = null

    fun setForwardRemark(forwardRemark: String?) {
        this.forwardRemark = forwardRemark
    }

    /**
     * The JvmName keeps this from clashing with the JVM getter generated for the public property.
     * It returns the live list itself.
     */
    @JvmName("themeImageListOf")
    fun getThemeImageList(): List<ThemeImage> {
        return themeImageList
    }

    /**
     * The list is cleared before the copy, so passing null leaves it empty.
     */
    fun setThemeImageList(themeImageList: List<ThemeImage>?) {
        this.themeImageList.clear()
        if (themeImageList != null) {
            this.themeImageList.addAll(themeImageList)
        }
    }

    /**
     * 转发消息
     */
    fun forwardMessage(themeId: String?, isAllMessage: Boolean?, messageIds: List<String>?): Observable<HistoryMessageContent> {
        // A selective forward with no ids emits nothing and completes without sending a request.
        // When isAllMessage is null the request is still sent, just without is_all.
        return if (isAllMessage == false && (messageIds == null || messageIds.isEmpty())) {
            Observable.empty()
        } else {
            // The parameters are built inside map, so the token is read on the worker thread when
            // the chain is subscribed, not when this method is called.
            Observable.just(themeId).map { s ->
                    val param = HashMap<String, Any>()
                    param["app_token"] = Im.instance.preference!!.accessToken
                    themeId?.let {
                        param["groupid"] = themeId
                    }
                    // Ids are joined with commas only for a selective forward; for example,
                    // ["a","b"] becomes "a,b". When isAllMessage is true or null, msg_uid_str is
                    // left out.
                    if (isAllMessage == false) {
                        val stringBuilder = StringBuilder()
                        if (messageIds != null && messageIds.size > 0) {
                            for (mid in messageIds) {
                                if (stringBuilder.isNotEmpty()) {
                                    stringBuilder.append(",")
                                }
                                stringBuilder.append(mid)
                            }
                            param["msg_uid_str"] = stringBuilder.toString()
                        }
                    }
                    isAllMessage?.let {
                        param["is_all"] = isAllMessage
                    }
                    JSONExtension.toJSONString(param)
            }
                .flatMap { param ->
                    Im.instance.retrofitModule!!.post(FORWARD_MESSAGE_METHOD, param)
                }
                .flatMap { response ->
                    if (response == null) {
                        // A missing response becomes an error carrying the localized server_error
                        // text.
                        Observable.error(Throwable(context.getString(R.string.server_error)))
                    } else {
                        // Any code other than 1 fails, and the server's msg becomes the error text
                        // seen by the subscriber.
                        if (response.code != 1) {
                            Observable.error(Throwable(response.msg))
                        } else {
                            // The data is read as a map. Its content, forwardUrl and title fields
                            // are copied into one HistoryMessageContent, which is emitted once.
                            val data = response.data as Map<*, *>
                            val messageContent = HistoryMessageContent()
                            messageContent.content = data["content"] as String?
                            messageContent.url = data["forwardUrl"] as String?
                            messageContent.title = data["title"] as String?
                            Observable.just(messageContent)
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
        }
    }

    /**
     * 加入话题
     */
    fun joinTheme(themeId: String?) {
        // Progress is shown before the request starts. onNext and onError both call hideProcess.
        showProcess()
        // The steps run in order: the join request, then the response check, then pull(). Only
        // pull's string reaches onNext.
        Observable.just(themeId)
            .map { themeId ->
                val param = HashMap<String, Any>()
                param["app_token"] = Im.instance.preference!!.accessToken
                param["sub_groupid"] = themeId.toString()
                JSONExtension.toJSONString(param)
            }.flatMap { param ->
                Im.instance.retrofitModule!!.post(JOIN_THEME_METHOD, param)
            }
            .flatMap { response ->
                if (response == null) {
                    Observable.error(Throwable(context.getString(R.string.server_error)))
                } else {
                    if (response.code != 1) {
                        Observable.error(Throwable(response.msg))
                    } else {
                        // This "" only triggers the pull step, and its value is ignored.
                        Observable.just("")
                    }
                }
            }
            .flatMap {
                // A non-empty string from pull() is treated as a message to show, and the topic is
                // not opened.
                Im.instance.pullData!!.pull()
            }
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {

                }

                // hideProcess runs before the check, so a message result also clears the
                // indicator.
                override fun onNext(message: String) {
                    hideProcess()
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.alert(context, message)
                        return
                    }

                    // Listeners are told the topic info changed before navigation starts.
                    EventBus.getDefault()
                        .post(Event.NotificationThemeInfoEvent.obtain(""))

                    // themeId here is the method argument, not the lambda parameter that shadows
                    // it in map.
                    gotoTheme(themeId)

                }

                // A failure at any step (request, response code or pull) ends here with a toast of
                // its message.
                override fun onError(throwable: Throwable) {
                    hideProcess()
                    ToastUtils.alert(context, throwable.message)
                }

                override fun onComplete() {

                }
            })

    }

    /**
     * 跳转到会话界面
     *
     * @param conversation 会话
     */
    fun gotoConversation(conversation: Conversation?, fragmentShow: Int?) {
        Log.d("***********", "跳转到会话界面")
        val bundle = Bundle()
        // The conversation is passed as a Parcelable under Constants.CONVERSATION.
        // REQUEST_FRAGMENT_SHOW is added only when fragmentShow is non-null.
        bundle.putParcelable(Constants.CONVERSATION, conversation)
        if (fragmentShow != null) {
            bundle.putInt("REQUEST_FRAGMENT_SHOW", fragmentShow)
        }
        IntentUtils.startActivity(
            context,
            bundle,
            ThemeConversationActivity::class.java
        )
        // The unread count is reset on the caller's object after the activity is started. A null
        // conversation still starts the screen.
        conversation?.unreadMessageCount = 0
    }

    /**
     * Posts right away when called, so the token and JSON are built on the caller's thread. The
     * server data is written to the local database, and the topic is then read back through
     * getThemeDetail, so the emitted Group comes from local storage.
     */
    private fun postThemeDetail(themeId: String?): Observable<Group> {
        val param = HashMap<String, Any>()
        param["app_token"] = Im.instance.preference!!.accessToken
        param["sub_groupid"] = themeId.toString()
        return Im.instance.retrofitModule!!.post(
            "tcp.group.subject_info",
            JSONExtension.toJSONString(param)
        )
            .flatMap { response ->
                if (response == null) {
                    Observable.error(Throwable(context.getString(R.string.server_error)))
                } else {
                    if (response.code != 1) {
                        Observable.error(Throwable(response.msg))
                    } else {
                        try {
                            // A SQLException becomes an error with its message. If the topic is
                            // still not found locally, the !! throws inside flatMap, and RxJava
                            // delivers that as an error too.
                            PullTheme.saveToLocal(Im.instance.dataBaseManager, response.data as Map<String, Any?>?)
                            Observable.just(getThemeDetail(themeId)!!)
                        } catch (e: SQLException) {
                            e.printStackTrace()
                            Observable.error(Throwable(e.message))
                        }

                    }
                }
            }
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
    }

    private fun gotoTheme(themeId: String?) {
        // Success and failure both go to openTheme. A failed lookup passes null, which takes the
        // no-conversation path.
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP, themeId,
            object : RongIMClient.ResultCallback<Conversation>() {
                override fun onSuccess(t: Conversation?) {
                    openTheme(themeId, t)
                }

                override fun onError(e: RongIMClient.ErrorCode?) {
                    openTheme(themeId, null)
                }
            })
    }

    private fun openTheme(themeId: String?, conversation: Conversation?) {
        // With no local conversation yet, a join notification is sent into the group first. The
        // conversation is fetched and opened only after that send succeeds.
        if (conversation == null) {
            val messageContent = GroupNotificationMessage.obtain(
                "system-0",
                "add",
                "",
                context.getString(R.string.join_theme_success)
            )

            // The last two string arguments are empty. If the send or the later lookup fails,
            // nothing opens and no message is shown.
            RongIMClient.getInstance().sendMessage(Conversation.ConversationType.GROUP, themeId, messageContent, "", "",
                object : IRongCallback.ISendMessageCallback{
                    override fun onAttached(message: Message?) {

                    }

                    override fun onSuccess(message: Message?) {
                        RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP, themeId,
                            object : RongIMClient.ResultCallback<Conversation>() {
                                override fun onSuccess(t: Conversation?) {
                                    // 0 is passed as fragmentShow, the same as in the else branch.
                                    gotoConversation(t, 0)
                                }

                                override fun onError(e: RongIMClient.ErrorCode?) {
                                }
                            })
                    }

                    override fun onError(message: Message?, e: RongIMClient.ErrorCode?) {

                    }

                })
        } else {
            gotoConversation(conversation, 0)
        }
    }

    /**
     * 刷新会话
     */
    fun refreshConversation(id: String?, callBack: CallBack<Conversation>?) {
        // Failures are ignored, so the callback is called only on success.
        RongIMClient.getInstance()
            .getConversation(
                Conversation.ConversationType.GROUP,
                id,
                object : RongIMClient.ResultCallback<Conversation>() {
                    override fun onSuccess(c: Conversation?) {
                        // Cached so that refreshTitle can later write the group name and icon into
                        // it.
                        conversation = c
                        val themeConversation =
                            ThemeManager.convertConversation2ThemeConversation(c)
                        // The callback receives the converted object, not the raw conversation
                        // stored in the field.
                        callBack?.onSuccess(themeConversation)
                    }

                    override fun onError(errorCode: RongIMClient.ErrorCode?) {
                    }
                })
    }

    /**
     * Reads the group from local storage on a worker thread, then applies its name to the
     * TextView. It also copies the name and icon into the cached conversation, if there is one.
     */
    fun refreshTitle(targetId: String?, titleView: TextView?) {
        Observable.just(targetId)
            .map {
                getGroup(targetId)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Observer<GroupBak?> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: GroupBak?) {
                    // Errors are swallowed by the empty onError, so on failure the title and the
                    // cached conversation stay as they were.
                    conversation?.conversationTitle = t?.group_name
                    conversation?.portraitUrl = t?.icon_url
                    titleView?.text = t?.group_name
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })

    }

    /**
     * Rebuilds themeImageList from the picked URLs. An URL that was already present keeps its old
     * thumbnail, and a new one uses itself as its thumbnail. For example, with a→ta stored,
     * picking [a,b] gives a→ta and b→b.
     */
    fun addPhotos(list: List<String>) {
        val temp = HashMap<String, String>()
        for (themeImage in themeImageList) {
            // Entries with a null url or thumb_url are not remembered, so those URLs get
            // themselves as thumbnails.
            val url = themeImage.url ?: continue
            val thumbUrl = themeImage.thumb_url ?: continue

            temp[url] = thumbUrl
        }

        themeImageList.clear()
        // The output follows the order of the input list, and a repeated URL produces a repeated
        // entry.
        for (url in list) {
            val themeImage = ThemeImage()
            themeImage.url = url

            if (temp.containsKey(url)) {
                themeImage.thumb_url = temp[url]
            } else {
                themeImage.thumb_url = url
            }

            themeImageList.add(themeImage)
        }
    }

    /**
     * 编辑话题
     *
     */
    fun editTheme(themeId: String?, content: String?) {
        // An empty or null title stops here with a toast, before showProcess and before any
        // network call.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.alert(context, "请输入话题名称")
            return
        }
        // The steps are: check that the topic exists locally, compress and upload the images,
        // check each upload, send the update, then pull. EditThemeSubscriber handles the outcome.
        Observable.just(themeId)
            .map {
                getThemeDetail(themeId)
            }
            .flatMap {
                if (it == null) {
                    Observable.error(Throwable("话题不存在"))
                } else {
                    // Compression runs on the worker thread because the whole chain is subscribed
                    // on a new thread.
                    Observable.just(FileMessageManager.instance.compressFile(themeImageList))
                }
            }
            .flatMap { fileList ->
                FileMessageManager.instance.uploadFile(themeId ?: "", fileList)
            }.flatMap {
                // The first failed upload stops the loop and fails the whole edit with
                // image_upload_error. Successful results are turned into ThemeImage entries in the
                // same order, using the server's url and thumb_url.
                var errorFlag: Observable<String>? = null
                val uploadResultList: ArrayList<ThemeImage> = arrayListOf()
                for (fileUploadResult in it) {
                    if (!fileUploadResult.result) {
                        errorFlag = Observable.error(Throwable(context.getString(R.string.image_upload_error)))
                        break
                    }

                    val themeImage = ThemeImage()
                    themeImage.url = fileUploadResult.url
                    themeImage.thumb_url = fileUploadResult.thumb_url
                    uploadResultList.add(themeImage)
                }

                if (errorFlag != null) {
                    errorFlag
                } else {
                    doEditTheme(themeId, content, uploadResultList)
                }
            }
            .flatMap {
                // doEditTheme emits the result of its own pull. A non-empty string there becomes
                // an error here, and an empty one leads to another pull.
                if (!TextUtils.isEmpty(it)) {
                    Observable.error(Throwable(it))
                } else {
                    Im.instance.pullData!!.pull()
                }
            }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
            .doOnSubscribe { showProcess() }
            .subscribe(EditThemeSubscriber())
    }

    /**
     * 把话题复制到多个群组
     */
    fun batchCopyTheme(
        themeId: String?,
        groupIdList: List<String>?,
        messageIds: List<String>?,
        isAllMessage: Boolean,
        callBack: CallBack<String>?
    ) {
        // flatMap is used so a missing topic can become an error before anything is sent. The
        // found topic is stored in theme for the create step.
        Observable.just(themeId)
            .flatMap {
                val themeDetail = getThemeDetail(themeId)
                theme = themeDetail
                if (themeDetail != null) {
                    Observable.just(themeDetail)
                } else {
                    Observable.error(Throwable("话题不存在"))
                }
            }
            .flatMap {
                // toList() collects forwardMessage's output, so the chain goes on even when
                // forwardMessage emits nothing. In that case contents is empty, firstOrNull()
                // gives null, and no forwarded message is sent to the new topics.
                forwardMessage(themeId, isAllMessage, messageIds).toList().toObservable()
            }
            .map { contents ->
                groupIdList?.map { groupId ->
                    doCreateTheme(groupId, theme?.group_name ?: "", theme!!.titleFileList, contents.firstOrNull())
                }
            }
            .flatMap { list ->
                if (list != null && list.isNotEmpty()) {
                    // zip subscribes to one create request per group and waits for each to emit.
                    // Any failed request fails the whole batch, and its message is prefixed with
                    // that group's name.
                    Observable.zip(list) { args ->
                        val stringBuilder = StringBuilder()
                        // Non-empty results are joined with newlines, for example ["x","y"] gives
                        // "x\ny". Because the separator is added only when text is already
                        // present, ["","x"] gives "x". On full success every result is "", so s is
                        // "".
                        for (arg in args) {
                            if (arg != null) {
                                if (stringBuilder.isNotEmpty()) {
                                    stringBuilder.append("\n")
                                }
                                stringBuilder.append(arg.toString())
                            }
                        }
                        stringBuilder.toString()
                    }
                } else {
                    // A null or empty group list skips all requests, and the callback gets "".
                    Observable.just("")
                }
            }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
            .doOnSubscribe { showProcess() }
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {
                }

                // Progress is hidden on both outcomes, and the callback decides what to show.
                override fun onNext(s: String) {
                    hideProcess()
                    callBack?.onSuccess(s)
                }

                override fun onError(e: Throwable) {
                    hideProcess()
                    callBack?.onFail(e.message)
                }

                override fun onComplete() {
                    // forwardRemark is cleared only on completion. After an error it stays set for
                    // the next attempt.
                    forwardRemark = ""
                }
            })
    }

    /**
     * 创建话题
     */
    fun createTheme(groupId: String?, content: String?) {
        // This is the same empty-title check as editTheme, done before any work.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.alert(context, "请输入话题名称")
            return
        }
        showProcess()
        Observable.just("")
            .map {
                // The images are compressed and then uploaded under groupId, or "" when groupId is
                // null.
                FileMessageManager.instance.compressFile(themeImageList)
            }
            .flatMap { fileList ->
                FileMessageManager.instance.uploadFile(groupId ?: "", fileList)
            }.flatMap {
                // The first failed upload aborts creation with image_upload_error. Otherwise the
                // uploaded url and thumbnail pairs go into the create request.
                var errorFlag: Observable<String>? = null
                val uploadResultList: ArrayList<ThemeImage> = arrayListOf()
                for (fileUploadResult in it) {
                    if (!fileUploadResult.result) {
                        errorFlag = Observable.error(Throwable(context.getString(R.string.image_upload_error)))
                        break
                    }

                    val themeImage = ThemeImage()
                    themeImage.url = fileUploadResult.url
                    themeImage.thumb_url = fileUploadResult.thumb_url
                    uploadResultList.add(themeImage)
                }

                if (errorFlag != null) {
                    errorFlag
                } else {
                    // A plain create has no forwarded message. forwardRemark is still sent by
                    // doCreateTheme if it is set.
                    doCreateTheme(groupId, content, uploadResultList, null)
                }
            }
            .flatMap {
                // The string from doCreateTheme is not checked here. Only pull's result reaches
                // EditThemeSubscriber.
                Im.instance.pullData!!.pull()
            }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
            .subscribe(EditThemeSubscriber())
    }

    /**
     * Reads the group from local storage through the inherited getGroup.
     */
    private fun getThemeDetail(themeId: String?): Group? {
        val subGroup = getGroup(themeId)
        // getThemeImageList's return value is not used.
        subGroup?.getThemeImageList()
        return subGroup
    }

    fun getLocalThemeDetail(themeId: String?, callBack: CallBack<Group>?) {
        // A null or empty id is filtered out, so the chain completes without calling the callback
        // at all.
        Observable.just(themeId)
                .filter {
                    !TextUtils.isEmpty(it)
                }
                .map {
                    getThemeDetail(themeId)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Observer<Group?> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Group?) {
                        // A null group is not passed on, so the callback gets neither onSuccess
                        // nor onFail.
                        t?.let { callBack?.onSuccess(it) }
                    }

                    override fun onError(e: Throwable) {
                        callBack?.onFail(e.message)
                    }

                    override fun onComplete() {
                    }
                })
    }

    /**
     * Always goes to the server through postThemeDetail. That method stores the result locally
     * before it is emitted.
     */
    fun getRemoteThemeDetail(themeId: String?, callBack: CallBack<Group>?) {
        Log.d("********************", "getRemoteThemeDetail")
        Observable.just(themeId)
                .flatMap {
                    postThemeDetail(themeId)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Observer<Group?> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Group?) {
                        // The Group delivered here is the one re-read from local storage after the
                        // save.
                        t?.let { callBack?.onSuccess(it) }
                    }

                    override fun onError(e: Throwable) {
                        callBack?.onFail(e.message)
                    }

                    override fun onComplete() {
                    }
                })
    }

    /**
     * 设置上传文件的参数
     */
    private fun setPostFileParam(
        param: MutableMap<String, Any>?,
        fileList: List<ThemeImage>?
    ) {
        // file_json is added only for a non-empty list. Each image becomes a map with whichever of
        // url and thumb_url are non-null. The list is serialized on its own, so file_json is a
        // JSON string nested inside the outer JSON body.
        if (fileList != null && fileList.isNotEmpty()) {
            val list: ArrayList<HashMap<String, String>> = arrayListOf()
            for (fileUploadResult in fileList) {
                val map = HashMap<String, String>()
                fileUploadResult.url?.run {
                    map["url"] = this
                }

                fileUploadResult.thumb_url?.run {
                    map["thumb_url"] = this
                }

                list.add(map)
            }
            param?.run {
                this["file_json"] = JSONExtension.toJSONString(list)
            }
        }
    }

    /**
     * 创建话题
     */
    private fun doCreateTheme(
        groupId: String?,
        content: String? /*话题标题*/,
        fileList: List<ThemeImage>? = null,
        messageContent: HistoryMessageContent?
    ): Observable<String> {
        // groupid and title are added only when they are non-null. setPostFileParam then adds
        // file_json if there are images.
        val param = HashMap<String, Any>()
        param["app_token"] = Im.instance.preference!!.accessToken
        groupId?.run {
            param["groupid"] = this
        }
        content?.run {
            param["title"] = this
        }
        setPostFileParam(param, fileList)
        return Observable.just(JSONExtension.toJSONString(param))
            .flatMap { json ->
                Im.instance.retrofitModule!!.post(CREATE_THEME_METHOD, json)
            }.flatMap { response ->
                if (response == null) {
                    Observable.error(Throwable(context.getString(R.string.server_error)))
                } else {
                    if (response.code != 1) {
                        // A failure message is prefixed with the local group name in 【】 brackets,
                        // so a batch copy shows which group failed. If the group is not found
                        // locally, no prefix is added.
                        var error = ""
                        val group = getGroup(groupId)
                        if (null != group) {
                            error = "【" + group.group_name + "】"
                        }
                        Observable.error(Throwable(error + response.msg))
                    } else {
                        val data = response.data as Map<*, *>
                        //发送话题创建成功消息
                        val themeId = data["subGroupId"].toString()
                        // The new topic is announced in the parent group with the group id, the
                        // new topic id and the title.
                        val themeMessageContent = ThemeMessageContent()
                        themeMessageContent.groupId = groupId
                        themeMessageContent.themeId = themeId
                        themeMessageContent.content = content
                        val message = Message.obtain(groupId, Conversation.ConversationType.GROUP, themeMessageContent)
                        MessageManager.send(message)

                        //发送转发的消息
                        if (messageContent != null) {
                            // The forwarded history goes into the new topic's own conversation,
                            // not the parent group.
                            val themeForwardNotificationMessageContent = Message.obtain(themeId, Conversation.ConversationType.GROUP, messageContent)
                            MessageManager.send(themeForwardNotificationMessageContent)
                        }

                        // The remark is sent to the parent group, once for each topic created
                        // while it is set.
                        if (!TextUtils.isEmpty(forwardRemark)) {
                            val remarkMessage = TextMessage.obtain(forwardRemark)
                            val remark = Message.obtain(groupId, Conversation.ConversationType.GROUP, remarkMessage)
                            MessageManager.send(remark)
                        }

                        // "" means success for EditThemeSubscriber and for the zip in
                        // batchCopyTheme.
                        Observable.just("")
                    }
                }
            }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
    }

    /**
     * createTheme and editTheme share this result handler. An empty string is success: it posts
     * NotificationThemeInfoEvent and closes the screen when the context is a ThemeEditActivity.
     * Any other text is shown as a toast.
     */
    inner class EditThemeSubscriber: Observer<String> {

        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(t: String) {
            // Both onNext and onError call hideProcess.
            hideProcess()
            if (TextUtils.isEmpty(t)) {
                EventBus.getDefault().post(Event.NotificationThemeInfoEvent.obtain(""))

                // The context is checked as a ThemeEditActivity before it is cast to Activity to
                // finish it. Other contexts stay open.
                if (context is ThemeEditActivity) {
                    (context as? Activity)?.finish()
                }
            } else {
                ToastUtils.alert(context, t)
            }
        }

        override fun onError(e: Throwable) {
            hideProcess()
            ToastUtils.alert(context, e.message)
        }

        override fun onComplete() {

        }

    }

    /**
     * Sends the update with sub_groupid, title and file_json, each included only when present. On
     * success it emits the string from pull.
     */
    private fun doEditTheme(
        themeId: String?,
        content: String? /*话题标题*/,
        fileList: List<ThemeImage>? = null
    ): Observable<String> {
        val param = HashMap<String, Any>()
        param["app_token"] = Im.instance.preference!!.accessToken
        themeId?.run {
            param["sub_groupid"] = this
        }

        content?.run {
            param["title"] = this
        }

        setPostFileParam(param, fileList)

        return Observable.just(JSONExtension.toJSONString(param))
            .flatMap { json ->
                Im.instance.retrofitModule!!.post(MODIFY_THEME_METHOD, json)
            }
            .flatMap { response ->
                if (response == null) {
                    Observable.error(Throwable(context.getString(R.string.server_error)))
                } else {
                    if (response.code != 1) {
                        // Any code other than 1 fails with the server's msg, which reaches
                        // EditThemeSubscriber.onError.
                        Observable.error(Throwable(response.msg))
                    } else {
                        Observable.just("")
                    }
                }
            }
            .flatMap {
                Im.instance.pullData!!.pull()
            }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
    }

}
