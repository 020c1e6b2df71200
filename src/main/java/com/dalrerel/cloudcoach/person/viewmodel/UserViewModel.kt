/*
 * Updates the user's profile and reports to a UserUpdateView: uploading a new head image, and
 * changing the user name or email. The image goes through a lazily built Retrofit client as
 * multipart form data. The text fields are posted as JSON through the inherited doPost under the
 * single UPDATE_METHOD name, differing only in which key accompanies the token. Every method
 * routes its outcome to onModifySuccess or onModifyFail, so the callback alone does not say which
 * update finished.
 */
package com.dalrerel.cloudcoach.person.viewmodel

import com.dalrerel.cloudcoach.comm.api.JacksonConverterFactory
import com.dalrerel.cloudcoach.comm.api.UploadApiService
import com.dalrerel.cloudcoach.comm.model.TeacherTag
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.person.view.UserUpdateView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

class UserViewModel(baseView: BaseView): ViewModel(baseView) {

    /**
     * Built on first use, with a 20000 ms connect timeout and a 60000 ms read timeout.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().connectTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS).build()
    }

    /**
     * Points at UPLOAD_BASE_URL, returns RxJava 3 observables for calls and decodes bodies with
     * Jackson; it is created on the first saveHead call.
     */
    private val retrofit by lazy {
        Retrofit.Builder().client(okHttpClient)
                .baseUrl(UPLOAD_BASE_URL)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create())
                .build()
    }

    fun saveHead(file: File) {
        val api = retrofit?.create(UploadApiService::class.java)
        val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token)
                .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("image/*"),file))
                .build()
        val view = this.view as UserUpdateView
        // The upload runs on a new thread and results are observed on the main thread; the loading
        // dialog is shown when the chain is subscribed.
        api?.uploadHead(requestBody)!!.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .doOnSubscribe { LoadingDialog.getInstance(context).show() }?.flatMap {
                // The upload reply goes through RxHelper.handleResult, and whatever that emits is
                // then swapped for the uploaded file so the subscriber can remove it.
                RxHelper.handleResult(it)
            }?.flatMap {
                Observable.just(file)
            }?.subscribe(object: RxSubscriber<File>() {
                override fun _onNext(t: File?) {
                    // The local file is deleted only after a successful upload; any exception from
                    // the delete is swallowed so the view is still notified.
                    t?.let { try {
                        it.delete()
                    } catch (e: Exception) {}}
                    view.onModifySuccess()
                }

                override fun _onError(msg: String?) {
                    view.onModifyFail(msg)
                }
            })
    }

    fun updateName(name: String?) {
        val map = hashMapOf<String, Any>()
        map["token"] = this.token
        // A null name is sent as an empty string rather than left out.
        map["username"] = name?:""
        val view = this.view as UserUpdateView
        doPost(UPDATE_METHOD, JSONExtension.toJSONString(map))?.flatMap { Observable.just(JSONExtension.toJSONString(it)) }
                ?.flatMap { Observable.just(it) }
                ?.subscribe(object : RxSubscriber<String>() {
                    override fun _onNext(t: String?) {
                        view.onModifySuccess()
                    }

                    override fun _onError(msg: String?) {
                        view.onModifyFail(msg)
                    }
                })
    }

    fun updateEmail(email: String?) {
        val map = hashMapOf<String, Any>()
        map["token"] = this.token
        map["email"] = email?:""
        val view = this.view as UserUpdateView
        // The reply is parsed as a TeacherTag array and each tag is formatted as name(count): a
        // tag named A with count 3 becomes A(3). The success callback receives none of this list.
        doPost(UPDATE_METHOD, JSONExtension.toJSONString(map))?.flatMap { Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(it), TeacherTag::class.java)) }
            ?.flatMap {
                val list = arrayListOf<String>()
                it?.forEach { i -> list.add("${i.name}(${i.count})") }
                Observable.just(list)
            }?.subscribe(object : RxSubscriber<List<String>>() {
                override fun _onNext(t: List<String>?) {
                    view.onModifySuccess()
                }
                override fun _onError(msg: String?) {
                    view.onModifyFail(msg)
                }
            })
    }

    companion object {
        /**
         * Shared by updateName and updateEmail; being var, a reassignment affects every instance.
         */
        var UPDATE_METHOD = "pp.user.member_message"       //更新用户信息
    }
}
