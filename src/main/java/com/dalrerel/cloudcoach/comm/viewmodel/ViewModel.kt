/*
 * Base class for view models that call a signed POST API and keep each successful response in a
 * disk cache. The constructor works out a Context and an RxLifecycle provider from the view it is
 * given. doPost and doPostNoDialog follow the same steps: they hash method plus param into a cache
 * key, may return cached JSON, check the network, may rename the method through replaceMethod,
 * sign the call with getServerSign, send it through Retrofit and write the result back to the
 * cache. readCacheData is shared state that each of those calls overwrites. convertCustomData
 * separately flattens grouped custom fields into customDataList.
 */
package com.dalrerel.cloudcoach.comm.viewmodel

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.dalrerel.cloudcoach.CloudApplication
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.api.NetModule
import com.dalrerel.cloudcoach.comm.api.ResetApiService
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.im.api.Response
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.Md5
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.manager.DiskLruCacheManager
import com.dalrerel.cloudcoach.person.model.PersonalAllDataItem
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.NetworkUtil
import com.dalrerel.cloudcoach.utils.Preference
import com.trello.rxlifecycle4.LifecycleProvider
import io.reactivex.rxjava3.core.Observable
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONObject

/**
 *    desc   : 底层viewmodel
 */
open class ViewModel(baseView: BaseView) {

    var readCacheData: Boolean = false //本次接口请求是否读取了缓存
    /**
     * doPost and doPostNoDialog each take their own parameter of this name, which hides this field
     * inside them; only refreshLoginUserInfo passes this field on.
     */
    var forceRefresh: Boolean = true //是否强制网络请求
    /**
     * Rebuilt by convertCustomData as a flat list in which caption header rows are mixed in with
     * field rows.
     */
    var customDataList: ArrayList<ProjectCustomBean> = arrayListOf()
    /**
     * Network calls use context!!, so they throw if this is null, for example when a BaseFragment
     * has no activity yet.
     */
    var context: Context? = null
    /**
     * Stays null when the view is neither a Fragment nor an Activity, and is handed to RxHelper
     * with every observable.
     */
    protected var provider: LifecycleProvider<*>? = null
    /**
     * The JVM names keep this property's accessors from clashing with the explicit getBaseView()
     * function declared below.
     */
    @get:JvmName("baseViewValue") @set:JvmName("baseViewValue")
    protected var baseView: BaseView?

    init {
        // A Fragment must be a BaseFragment and an Activity a BaseActivity, or the cast throws
        // ClassCastException; any other view falls back to the application context with no
        // provider.
        if (baseView is Fragment) {
            val baseFragment = baseView as BaseFragment
            context = baseFragment.activity
            provider = baseView
        }else if (baseView is Activity){
            val baseActivity = baseView as BaseActivity
            provider = baseActivity
            context = baseActivity
        } else {
            context = CloudApplication.getInstance()
        }
        this.baseView = baseView
    }

    fun getView(): BaseView? {
        return baseView
    }

    // Subclasses read these both as calls and as properties.
    fun getBaseView(): BaseView? = baseView
    /**
     * Renamed on the JVM so the getter does not clash with getView().
     */
    val view: BaseView? @JvmName("viewValue") get() = baseView
    /**
     * Recomputed on every read, so it always reflects the access token currently stored in
     * Preference.
     */
    protected val token: String @JvmName("tokenValue") get() = getToken()

    /**
     * 将list转换为内容类型数据列表
     */
    protected fun convertCustomData(customData: List<ProjectCustomBean>?) {
        // Clearing first makes each call replace the previous result; null input leaves the list
        // empty.
        customDataList.clear()
        var field_attr: ArrayList<ProjectCustomBean.FieldAttrDTO>
        if (customData != null) {
            for (i in customData) {
                // For example, input [A(is_group "0"), G(is_group "1", fields [x visible "1", y
                // visible "0"])] gives [header A, A, header G, copy of x]. Any value other than
                // "0" is treated as a group.
                if (i.is_group == "0") {
                    var nameDto = ProjectCustomBean()
                    nameDto.field_caption = i.field_caption
                    nameDto.headerName = true
                    customDataList.add(nameDto)
                    customDataList.add(i)
                } else {
                    // A group's header row is added even when none of its children turn out to be
                    // visible.
                    var nameDto = ProjectCustomBean()
                    nameDto.field_caption = i.field_caption
                    nameDto.headerName = true
                    customDataList.add(nameDto)
                    val childNum = i.fields?.size ?: 0
                    if (childNum > 0) {
                        for (j in 0 until childNum) {
                            val childDto = i.fields?.get(j)
                            val childDtoVisible = childDto?.is_visible
                            // Only non-null children whose is_visible is exactly "1" are copied.
                            if (childDto != null && childDtoVisible == "1") {
                                val singleDto = ProjectCustomBean()
                                singleDto.field_caption = childDto.field_caption
                                singleDto.field_value = childDto.field_value
                                singleDto.field_name = childDto.field_name
                                singleDto.field_type = childDto.field_type
                                singleDto.is_visible = childDto.is_visible
                                singleDto.source_table_uuid = childDto.source_table_uuid
                                singleDto.notice_text = childDto.notice_text
                                singleDto.is_group = childDto.is_group
                                singleDto.is_required = childDto.is_required
                                singleDto.uuid = childDto.uuid
                                val fieldNum = childDto.field_attr?.size ?: 0
                                // Each child gets a new list, but its elements are the source
                                // child's own FieldAttrDTO objects.
                                field_attr = arrayListOf()
                                if (fieldNum > 0) {
                                    for (k in 0 until fieldNum) {
                                        val singleFieldAttr = ProjectCustomBean.FieldAttrDTO()
                                        val sourceDto = childDto.field_attr!![k]
                                        field_attr.add(sourceDto)
                                    }
                                }
                                singleDto.field_attr = field_attr
                                customDataList.add(singleDto)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取时间戳
     */
    private fun getTimestamp(): String {
        // Whole seconds as a decimal string; for example, 1700000000123 ms becomes "1700000000".
        return (System.currentTimeMillis() / 1000).toString()
    }

    /**
     * 获取token
     */
    protected fun getToken(): String {
        // Joins three parts with the fixed separator: the stored access token, the local version
        // code and "android".
        return Preference.getInstance(context).accessToken + "*#xslp#*" + AppManager.getVersionCodeLocal(
            context
        ) + "*#xslp#*" + "android"
    }


    /**
     * 获取版本号
     */
    protected fun getVersionCode(): String {
        // Gives "0" when the context or the package info is missing.
        return (context?.packageManager?.getPackageInfo(
            context?.packageName ?: "", 0
        )?.versionCode ?: 0).toString()
    }

    /**
     * 获取签名
     */
    private fun getServerSign(paramJson: String?, method: String, timestamp: String): String {
        // The pieces are concatenated in a fixed order and wrapped in the same constant at both
        // ends. The app_key "106" and v "V10" here must match the values passed to service.post. A
        // null paramJson is concatenated as the text "null".
        return Md5.getMD5(
            "YOUR_APP_SECRET" + "access_token" + getToken() + "app_key" + "106" + "method" + method +
                "param_json" + paramJson + "timestamp" + timestamp + "v" + "V10" + "YOUR_APP_SECRET"
        ).uppercase()
    }

    /**
     * 发送请求，返回Observable处理接结果，并带有loading框
     */
    fun doPost(method: String?, param: String?, forceRefresh: Boolean = true): Observable<Any>? {
        Log.d("***********", param)
        // The key uses the method name before replaceMethod and turns a null method or param into
        // "null", so hasCache and later lookups must build it the same way.
        val key = Md5.getMD5(method + param);
        // The cache is read only when forceRefresh is false; with the default of true the call
        // always goes to the network.
        if (!forceRefresh) {
            val cache = getCache(key)
            // getCache returns "" for a missing entry, so an empty stored string counts as a miss.
            // On a hit the stored JSON text is read back into the kind of object the network
            // branch emits.
            if (!TextUtils.isEmpty(cache)) {
                readCacheData = true
                Log.d("***********", method + "读取缓存")
                return RxHelper.handleObservable(Observable.just(JSONExtension.parseObject(cache, Any::class.java)), provider)
            }
        }
        // This is reset before the network path, so a failed request also leaves it false.
        readCacheData = false
        val currentTimeMillis = System.currentTimeMillis()
        // This error observable is returned without going through RxHelper, so it is not bound to
        // the provider.
        if (!NetworkUtil.isNetworkAvailable(context!!)) {
            return Observable.error(Throwable("无网络连接，请检查网络"))
        }
        Log.d("***********", method + "请求网络数据")
        // An is_ydlp of "1" or the literal string "null" keeps the name as it is; any other value
        // routes it through replaceMethod.
        val methods = if (Preference.getInstance(context).is_ydlp.let { it == "1" || it == "null" }) {  // 不是云代理
            method.toString()
        } else {
            replaceMethod(method)
        }
        // A new Retrofit service is created on every call.
        val service = NetModule.INSTANCE.provideRetrofit(context!!).create(ResetApiService::class.java)
        val timestamp = getTimestamp()
        // The signature covers the renamed method and the same timestamp that is sent in the
        // request, so all three must stay paired.
        val serverSign = getServerSign(param, methods, timestamp)
        return RxHelper.doThreadMain(
            context!!,
            service.post("106", "V10", methods, timestamp, serverSign, getToken(), param),
            provider
        )?.flatMap { t: Response<Any>? ->
            RxHelper.handleResult(t)?.flatMap {
                // Only results that pass handleResult are cached, as JSON text that the cache
                // branch later parses back as Any.
                val result = JSONExtension.toJSONString(it)
                setCache(key, result)
                val loadTime = System.currentTimeMillis()
                // The elapsed time is measured from before the connectivity check.
                Log.d("***********", method + " 耗时：" + (loadTime - currentTimeMillis))
                Observable.just(it)
            }
        }
    }

    /**
     * 判断是否有缓存
     */
    protected fun hasCache(method: String?, param: String?): Boolean {
        // Uses the same key as doPost, so it reports true only for a non-empty entry stored under
        // the name before renaming.
        val key = Md5.getMD5(method + param)
        val cache = getCache(key)
        return !TextUtils.isEmpty(cache)
    }

    /**
     * 发送请求，返回Observable处理接结果，没有loading框
     */
    fun doPostNoDialog(method: String?, param: String?, forceRefresh: Boolean = true): Observable<Any>? {
        Log.d("***********", param)
        val key = Md5.getMD5(method + param);
        if (!forceRefresh) {
            val cache = getCache(key)
            if (!TextUtils.isEmpty(cache)) {
                readCacheData = true
                Log.d("***********", method + "读取缓存")
                return RxHelper.handleObservable(Observable.just(JSONExtension.parseObject(cache, Any::class.java)), provider)
            }
        }
        val currentTimeMillis = System.currentTimeMillis()
        readCacheData = false
        if (!NetworkUtil.isNetworkAvailable(context!!)) {
            return Observable.error(Throwable("无网络连接，请检查网络"))
        }
        Log.d("***********", method + "请求网络数据")
        val isYDLP = Preference.getInstance(context).is_ydlp
        val methods = if (isYDLP == "1" || isYDLP == "null") {
            method.toString()
        } else {
            replaceMethod(method)
        }
        val service = NetModule.INSTANCE.provideRetrofit(context!!).create(ResetApiService::class.java)
        val timestamp = getTimestamp()
        val serverSign = getServerSign(param, methods, timestamp)
        // This method matches doPost except that it uses doThreadMainNoDialog; changes to one
        // usually belong in both.
        return RxHelper.doThreadMainNoDialog(
            context!!,
            service.post("106", "V10", methods, timestamp, serverSign, getToken(), param),
            provider
        )?.flatMap { t: Response<Any>? ->
            RxHelper.handleResult(t)?.flatMap {
                val result = JSONExtension.toJSONString(it)
                setCache(key, result)
                val loadTime = System.currentTimeMillis()
                Log.d("***********", method + " 耗时：" + (loadTime - currentTimeMillis))
                Observable.just(it)
            }
        }
    }

    /**
     * 替换接口地址
     */
    fun replaceMethod(methodName: String?): String {
        // Names not listed, including null (which becomes "null"), are returned unchanged; for
        // example, "tcp.im.sync" becomes "pp.im.sync".
        var method: String = methodName.toString()
        when (methodName) {
            "tcp.im.sync" ->                 //同步消息
                method = "pp.im.sync"
            "tcp.group.create_subject" ->                 //创建项目
                method = "pp.group.create_subject"
            "tcp.consult.project_analyse_report_info" ->                 //项目分析报表信息
                method = "pp.consult.project_analyse_report_info"
            "tcp.group.del_use" ->                 //删除群里用户
                method = "pp.group.del_use"
            "tcp.group.dismiss" ->                 //解散讨论组
                method = "pp.group.dismiss"
            "pp.consult.get_project_group" ->method="pp.consult.get_project_group_new"    //获取项目组
            "tcp.group.cloud_coach_invite" -> method="pp.group.cloud_coach_invite"     //云脉群里invite
            "tcp.group.subject_info" ->{method="pp.group.subject_info"    }                 //获取群信息
            "tcp.im.cloud_coach_search_user" ->{ method="pp.im.cloud_coach_search_user" }                //搜索应用内用户
            "tcp.im.get_token" ->{method="pp.im.get_token"    }
            "tcp.group.update" ->{ method="pp.group.update"    }
        }
        return method
    }
    /**
     *  刷新登录人的用户信息
     */
    fun refreshLoginUserInfo():Observable<Any>?{
        val data:MutableMap<String,Any> = HashMap<String,Any>()
        // The token is also sent inside the param JSON, in addition to the request's own token
        // argument.
        data["token"]=getToken()
        // The user info is saved only when the result is subscribed to. When the forceRefresh
        // field is false, a cached profile can be served and saved again.
        return doPostNoDialog(REFRESH_LOGIN_USER_INFO_METHOD, JSONExtension.toJSONString(data),forceRefresh)?.map {
            var json=JSONExtension.toJSONString(it)
            val personalAllDataItem = JSONExtension.parseObject(json, PersonalAllDataItem::class.java)
            AppManager.saveUserInfo(context,personalAllDataItem)
            Log.d("**************",json)
        }
    }
    companion object{
        /**
         * A mutable var built from Constants when the companion object initialises.
         */
        var UPLOAD_BASE_URL = Constants.PASSPORT_BASE_URL + "/index.php/"
        const val LOAD_EDIT_TEMPLATE_METHOD: String = "pp.template.index"
        const val REFRESH_LOGIN_USER_INFO_METHOD: String = "pp.user.loginer_message"
    }
    /**
     * 设置缓存数据
     */
    protected fun setCache(key: String, json: String) {
        // The key is the MD5 string built in doPost, and the value is the result's JSON text.
        DiskLruCacheManager.getInstance(context).put(key, json)
    }

    /**
     * 获取缓存数据
     */
    protected fun getCache(key: String): String {
        val cache = DiskLruCacheManager.getInstance(context).getAsBytes(key)
        // A missing entry becomes "", which every caller treats as a miss.
        return if (cache != null) String(cache, Charset.forName("UTF-8")) else ""
    }

    /**
     * 获取缓存数据
     */
    protected fun getCacheObject(key: String): JSONObject {
        // Returns whatever getAsJson gives, with no fallback for a missing key.
        val cache = DiskLruCacheManager.getInstance(context).getAsJson(key)
        return cache
    }
}
