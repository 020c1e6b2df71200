/*
 * Drives the server calls behind a voice-recording screen and pushes each result to a VoiceView.
 * Category tiers and labels are fetched through doPost, and each JSON reply is re-serialized and
 * parsed into typed lists before the matching view callback runs. State carries between calls:
 * loadSecond stores the type that saveRecord sends, and saveRecord stores the returned id that
 * saveRecordOtherInfo sends. The expected order is therefore loadSecond, saveRecord, then
 * saveRecordOtherInfo; skipping a step sends an empty string instead.
 */
package com.dalrerel.cloudcoach.home.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.comm.api.JacksonConverterFactory
import com.dalrerel.cloudcoach.comm.api.UploadApiService
import com.dalrerel.cloudcoach.comm.model.SelectItem
import com.dalrerel.cloudcoach.comm.model.TagLabel
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.home.view.VoiceView
import com.dalrerel.cloudcoach.im.api.Response
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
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

class RecordViewModel : ViewModel {
    companion object {
        var FIRST_METHOD = "pp.index.record_one_tier"
        var SECOND_METHOD = "pp.index.record_two_tier"
        var SAVE_OTHER_METHOD = "pp.index.record_add"
        var GET_LABEL = "pp.index.record_label"
    }

    /**
     * Built on the first saveRecord call and reused afterwards; it allows up to 20 s to connect
     * and 60 s to read.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(20000L, TimeUnit.MILLISECONDS)
            .readTimeout(60000L, TimeUnit.MILLISECONDS).build()
    }

    /**
     * Used only by saveRecord, pointed at UPLOAD_BASE_URL, returning RxJava 3 observables and
     * decoding bodies with JacksonConverterFactory.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(UPLOAD_BASE_URL)
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(JacksonConverterFactory.create())
            .build()
    }

    // id of the last uploaded recording, sent along with its follow-up info
    private var lastSaveId: String? = null
    /**
     * Category type from the latest loadSecond call; saveRecord sends it as the type form field,
     * or an empty string if loadSecond has not run.
     */
    private var type: String? = null

    constructor(baseView: BaseView) : super(baseView)

    fun loadLabel() {
        val param: MutableMap<String, String> = HashMap()
        param["token"] = token
        // The cast throws ClassCastException if this view model was built with a view that is not
        // a VoiceView.
        val view: VoiceView = getView() as VoiceView
        // If doPost returns null, the safe calls skip the whole chain and the view gets no
        // callback.
        doPost(GET_LABEL, JSONExtension.toJSONString(param))?.flatMap {
            Observable.just(
                JSONExtension.parseArray(
                    JSONExtension.toJSONString(it),
                    TagLabel::class.java
                )
            )
        }
            ?.flatMap {
                val labels: MutableList<String> = ArrayList()
                // Keeps only non-empty labels in server order, e.g. labels "a", "" and null yield
                // a list holding just "a"; the empty-string fallback is never reached because
                // isEmpty already rejects null.
                for (item in it) {
                    if (!TextUtils.isEmpty(item.label)) {
                        labels.add(item.label ?: "")
                    }
                }
                Observable.just(labels)
            }
            ?.subscribe(object : RxSubscriber<List<String>>() {
                override fun _onNext(t: List<String>) {
                    view.onLoadLabelSuccess(t.toMutableList())
                }

                override fun _onError(msg: String) {
                    view.onLoadLabelFail(msg)
                }
            })
    }

    fun loadFirst() {
        val param: MutableMap<String, String> = HashMap()
        param["token"] = token
        val view: VoiceView = getView() as VoiceView
        doPost(FIRST_METHOD, JSONExtension.toJSONString(param))?.flatMap {
            Observable.just(
                JSONExtension.parseArray(
                    JSONExtension.toJSONString(it),
                    SelectItem::class.java
                )
            )
        }
            ?.subscribe(object : RxSubscriber<List<SelectItem>>() {
                override fun _onNext(t: List<SelectItem>) {
                    view.onLoadFirstSuccess(t.toMutableList())
                }

                override fun _onError(msg: String) {
                    view.onLoadFirstFail(msg)
                }
            })
    }

    /**
     * Remembers the type for the next saveRecord, and echoes type and name back with the list so
     * the callback receives the parent selection alongside its children.
     */
    fun loadSecond(type: String, name: String) {
        this.type = type
        val param: MutableMap<String, String> = HashMap()
        param["type"] = type
        param["token"] = token

        val view: VoiceView = getView() as VoiceView
        doPost(SECOND_METHOD, JSONExtension.toJSONString(param))?.flatMap {
            Observable.just(
                JSONExtension.parseArray(
                    JSONExtension.toJSONString(it),
                    SelectItem::class.java
                )
            )
        }
            ?.subscribe(object : RxSubscriber<List<SelectItem>>() {
                override fun _onNext(t: List<SelectItem>) {
                    view.onLoadSecondSuccess(t.toMutableList(), type, name)
                }

                override fun _onError(msg: String) {
                    view.onLoadSecondFail(msg)
                }
            })
    }

    /**
     * Attaches a title and label to the last saved recording by sending lastSaveId as id, which is
     * empty before any saveRecord succeeds. The reply is only re-serialized, never inspected, so
     * any emission counts as success.
     */
    fun saveRecordOtherInfo(name: String, tag: String) {
        val view: VoiceView = getView() as VoiceView
        val param: MutableMap<String, String> = HashMap()
        param["intitle"] = name
        param["label"] = tag
        param["token"] = token
        param["id"] = lastSaveId ?: ""

        doPost(SAVE_OTHER_METHOD, JSONExtension.toJSONString(param))?.flatMap {
            Observable.just(JSONExtension.toJSONString(it))
        }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    view.onSaveRecordOtherSuccess()
                }

                override fun _onError(msg: String) {
                    view.onSaveRecordOtherFail(msg)
                }
            })
    }

    fun saveRecord(id: String, name: String, filePath: String, duration: Long) {
        val file = File(filePath)
        val uploadService = retrofit.create(
            UploadApiService::class.java
        )
        val requestBody: RequestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("type", type ?: "")
            .addFormDataPart("token", token)
            .addFormDataPart("parallelism_id", id)
            .addFormDataPart("parallelism_name", name)
            .addFormDataPart(
                "file", file.name,
                RequestBody.create(MediaType.parse("audio/*"), file)
            )
            .addFormDataPart("duration", duration.toString())
            .build()

        val view: VoiceView = getView() as VoiceView
        // Shows the loading dialog on subscribe, unwraps the Response through
        // RxHelper.handleResult, and forwards the new id or the error message to the view.
        uploadService?.uploadFile(requestBody)!!.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.newThread())
            ?.doOnSubscribe { LoadingDialog.getInstance(context)?.show() }
            ?.flatMap { response: Response<Any> -> RxHelper.handleResult(response) }
            ?.flatMap {
                // Reads the id key from the re-serialized payload; a missing key stores the text
                // "null" because toString is called on a null value.
                lastSaveId =
                    JSONExtension.parseMap(JSONExtension.toJSONString(it))["id"].toString()
                Observable.just(lastSaveId!!)
            }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    view.onSaveRecordSuccess(t)
                }

                override fun _onError(msg: String) {
                    view.onSaveRecordFail(msg)
                }
            })
    }
}
