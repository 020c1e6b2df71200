/*
 * Runs the login flow against a POST API that takes JSON. login sends the credentials and then
 * either enters the user's only company or asks the view to choose one. changeOrg enters the
 * chosen company, stores its token and department name, runs the permission query, and then routes
 * the result to one LoginView callback. Credentials stay in fields so that login can be replayed
 * after the server address is switched. isFirst limits that switch to once per init, and init also
 * resets the address.
 */
package com.dalrerel.cloudcoach.login.viewmodel

import android.text.TextUtils

import com.dalrerel.cloudcoach.comm.api.NetModule
import com.dalrerel.cloudcoach.comm.model.AuthDataEntity
import com.dalrerel.cloudcoach.comm.model.UserData
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.home.model.MangerFirstSettingModel
import com.dalrerel.cloudcoach.im.HttpUtils
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.Md5
import com.dalrerel.cloudcoach.im.utils.toJSONString
import com.dalrerel.cloudcoach.login.view.LoginView
import com.dalrerel.cloudcoach.manager.AuthManager
import com.dalrerel.cloudcoach.manager.DataManager
import com.dalrerel.cloudcoach.person.model.OrgData
import com.dalrerel.cloudcoach.utils.Preference

import io.reactivex.rxjava3.core.Observable

class LoginViewModel(baseView: BaseView) : ViewModel(baseView) {

    /**
     * Allows the server switch in changeOrg to happen once; changeOrg clears it and init sets it
     * again.
     */
    var isFirst = true

    companion object {
        const val LOGIN_METHOD = "pp.user.login"
        const val QUERY_AUTH_METHOD = "pp.jurisdiction.index"
        const val PHONE_LOGIN_URL = "pp.user.phone_login"
        const val LOGIN_VIEW_METHOD = "pp.user.login_view"
        const val CHANGE_CORP = "pp.user.company_enter"
        const val GET_LOGIN_USER_INFO = "pp.user.loginer_message"
        private const val TO_URL = "to_url"
        private const val TO_URLGW = "to_urlgw"
        private const val IS_YDLP = "is_ydlp"
        const val USER_ID = "user_id"
        private const val IS_FRIST = "is_frist"
    }

    /**
     * The last credentials given to login, kept as typed, so changeOrg can replay login after
     * switching servers.
     */
    private var user_name: String? = null
    private var pass_word: String? = null

    fun init() {
        // 先清除config地址
        NetModule.INSTANCE.destroy()
        // Points the HTTP client and the stored gateway URL back at the default, so a server
        // chosen in an earlier session does not carry over.
        HttpUtils.getInstance().setUrl(NetModule.HTTP_URL)
        Preference.getInstance(context).to_urlgw = NetModule.HTTP_URL
        isFirst = true
    }

    fun login(userName: String, password: String) {
        user_name = userName
        pass_word = password
        val map = HashMap<String, Any>()
        map["username"] = userName
        // The password is sent as its MD5 digest rather than as raw text.
        map["password"] = Md5.getMD5(password)
        map["_domain"] = "CC"
        doPost(LOGIN_METHOD, JSONExtension.toJSONString(map))?.subscribe(object :
            RxSubscriber<Any>() {
            override fun _onNext(t: Any?) {
                // Round-trips the response through a JSON string to convert whatever the
                // subscriber received into UserData.
                val data =
                    JSONExtension.parseObject(JSONExtension.toJSONString(t), UserData::class.java)
                Preference.getInstance(context).put(USER_ID, "${data.userid}")
                // With exactly one company the user enters it directly; a null list, an empty list
                // or several companies all go to onSelectOrg.
                if (data.companies?.size == 1) {
                    changeOrg(data.userid, data.companies?.get(0)?.id)
                } else {
                    (view as LoginView).onSelectOrg(data.companies)
                }
            }

            override fun _onError(msg: String?) {
                (view as LoginView).onLoginFail(msg)
            }
        })
    }

    fun changeOrg(userId: String?, orgId: String?) {
        val map = HashMap<String, Any>()
        // A null id is left out of the request rather than sent.
        userId?.let { map["userid"] = (userId) }
        orgId?.let {
            map["corpid"] = orgId
        }
        (view as LoginView).let { loginView ->
            doPost(CHANGE_CORP, map.toJSONString())?.map {
                JSONExtension.parseMap(it.toJSONString()).let { map ->
                    val token = "${map["token"]}"
                    val dep_name = "${map["dep_name"]}"
                    Preference.getInstance(context).accessToken = token
                    Preference.getInstance(context).departmentName = dep_name

                    map
                }

            }?.flatMap {
                // queryAuth passes this company_enter map through, so is_pass, guide and is_ydlp
                // below come from company_enter and not from the permission response.
                queryAuth(it)
            }?.subscribe(object : RxSubscriber<Map<String, Any?>?>() {
                override fun _onNext(t: Map<String, Any?>?) {
                    // A missing or non-numeric is_pass or guide makes toInt throw.
                    val isPass = "${t?.get("is_pass")}".toInt()
                    val guide = "${t?.get("guide")}".toInt()
                    val is_ydlp = "${t?.get("is_ydlp")}"
                    Preference.getInstance(context).is_ydlp = is_ydlp
                    // Only an is_root value of "1" marks the user as a manager.
                    Preference.getInstance(context).isManager = "${t?.get("is_root")}" == "1"
                    HttpUtils.getInstance().set_ydlp(is_ydlp)

                    // On the first pass, is_ydlp "0" stores both returned URLs, points the client
                    // at to_urlgw and logs in again with the saved credentials. If the replay
                    // returns "0" again, isFirst is now false, so that pass falls through to the
                    // routing below.
                    if (is_ydlp == "0" && isFirst) {
                        val toGW = "${t?.get("to_urlgw")}"
                        val toNormal = "${t?.get("to_url")}"
                        isFirst = false
                        NetModule.INSTANCE.destroy()
                        HttpUtils.getInstance().setUrl(toGW)
                        Preference.getInstance(context).to_urlgw = toGW
                        Preference.getInstance(context).to_url = toNormal
                        login("$user_name", "$pass_word")

                    } else {

                        // Routing: is_pass 0 with guide 0 gives onManagerFirstLogin, 0 with 1
                        // gives onNormalFirstLogin, and 1 with 0 gives
                        // onManagerLoginConfiguration. Any other pair, for example is_pass 1 with
                        // guide 2, gives onLoginSuccess with the map.
                        when (isPass) {
                            0 -> {
                                when (guide) {
                                    0 -> {
                                        loginView.onManagerFirstLogin()
                                    }
                                    1 -> {
                                        loginView.onNormalFirstLogin()
                                    }
                                    else -> {
                                        loginView.onLoginSuccess(t)
                                    }
                                }
                            }
                            1 -> {
                                when (guide) {
                                    0 -> {
                                        loginView.onManagerLoginConfiguration()
                                    }
                                    else -> {
                                        loginView.onLoginSuccess(t)
                                    }
                                }
                            }
                            else -> {
                                loginView.onLoginSuccess(t)
                            }
                        }
                    }

                }

                override fun _onError(msg: String?) {
                    loginView.onLoginFail(msg)
                }
            })

        }


    }


    /**
     * Sends the token to login_view and gives the view the parsed MangerFirstSettingModel or the
     * failure message; the view must implement LoadItemView, or the cast throws.
     */
    fun loadMangerFirstData() {
        val map = HashMap<String, Any?>()
        map["token"] = getToken()
        (view as LoadItemView<MangerFirstSettingModel>).let { lead ->
            doPost(LOGIN_VIEW_METHOD, JSONExtension.toJSONString(map))?.map {
                JSONExtension.parseObject(
                    JSONExtension.toJSONString(it),
                    MangerFirstSettingModel::class.java
                )
            }?.subscribe(object : RxSubscriber<MangerFirstSettingModel?>() {
                override fun _onNext(t: MangerFirstSettingModel?) {
                    lead.loadComplete(t)
                }

                override fun _onError(msg: String?) {
                    lead.loadFail(msg)
                }

            })
        }
    }


    private fun queryAuth(data: Map<String, Any?>): Observable<Map<String, Any?>?>? {
        DataManager.getInstance().writableDatabase
        val map = HashMap<String, Any?>()
        map["token"] = getToken()
        return doPost(QUERY_AUTH_METHOD, map.toJSONString())?.flatMap {
            val ret = it.toJSONString()
            // The response is parsed as a list of AuthDataEntity for AuthManager to save. A
            // non-empty return from saveData counts as an error: the access token is cleared and
            // the chain fails with that text, which reaches changeOrg's _onError.
            val result = JSONExtension.parseArray(
                ret,
                AuthDataEntity::class.java
            )
            val resultData = AuthManager.getInstance().saveData(result)
            if (!TextUtils.isEmpty(resultData)) {
                Preference.getInstance(context).accessToken = ""
                Log.d("*******************", ret)
                return@flatMap Observable.error(Throwable(resultData))
            }
            Log.d("*******************", ret)
            // On success the company_enter map passes through unchanged.
            Observable.just(data)
        }
    }




}
