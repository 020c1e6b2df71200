/*
 * Recognises a photographed business card and uploads contact images for the contact screens. scan
 * posts the image file as multipart form data to the card recognition service through the
 * NetModule OkHttp client. It parses the reply into a ScanContactModel, converts it and reports
 * success or failure to the attached ScanCardView on the main thread. uploadFileContact sends an
 * image through a lazily built Retrofit instance and returns a deferred stream that writes the
 * returned preview address into the given contact.
 */
package com.dalrerel.cloudcoach.contact.viewmodel

import android.util.Log

import com.dalrerel.cloudcoach.comm.api.JacksonConverterFactory
import com.dalrerel.cloudcoach.comm.api.NetModule
import com.dalrerel.cloudcoach.comm.api.UploadContactImageApiService
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.contact.model.ScanContactModel
import com.dalrerel.cloudcoach.contact.view.ScanCardView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.utils.Preference

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

class NameCardViewModel(baseView: BaseView) : ViewModel(baseView) {
    /**
     * scan fills URL's placeholders in this order: PIN, user, key and then the image size in
     * bytes.
     */
    companion object {
        const val PIN = "Android"
        const val USER = "scanner@mail.example"
        const val API_KEY = "YOUR_API_KEY"
        var URL = "https://bcr2.intsig.net/BCRService/BCR_VCF2?PIN=%s&user=%s&pass=%s&json=1&lang=15&size=%s"
    }
    /**
     * Built on first use with a 20 s connect timeout and a 60 s read timeout; in this class only
     * retrofit reads it, while scan goes through NetModule's client.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(20000, TimeUnit.MILLISECONDS)
            .readTimeout(60000, TimeUnit.MILLISECONDS)
            .build()
    }

    /**
     * Created on the first call to uploadFileContact, so the client, base URL and converters are
     * fixed for the life of this view model after that.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(UPLOAD_BASE_URL)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create())
                .build()
    }

    // Sends the card image to the recognition service and reports the parsed contact to the view
    fun scan(fileName: String?) {

        // Throws ClassCastException if the attached view is not a ScanCardView.
        val view = view as ScanCardView

        val file = File(fileName)
        // The file length is sent as the size parameter; a missing file gives 0, because
        // File.length returns 0 for it.
        val url = String.format(URL, PIN, USER, API_KEY, file.length())

        val requestBody =  MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("upfile", file.name,
                        RequestBody.create(MediaType.parse("image/*"), file)).build()

        val request: Request = Request.Builder().
                url(url).
                post(requestBody).
                build()

        // The request is enqueued asynchronously, and context must be non-null here or the !!
        // throws before anything is sent. OkHttp runs these callbacks on its own threads, so every
        // view call below is posted to the main thread.
        NetModule.INSTANCE.provideOkhttp(context!!).newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                AndroidSchedulers.mainThread().scheduleDirect { view.onScanFail(e.message) }
                Log.d("*****************", "scanFail" + e.message)
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                // A response body can be read only once, so the text is kept and reused; a null or
                // empty body, or one that fails to parse, takes the failure branch.
                val body = response.body()?.string()
                val model:ScanContactModel?  = JSONExtension.parseObject(body, ScanContactModel::class.java);

                if (body != null && body.isNotEmpty() && model != null) {
                    // Parsing and convert run on a new thread and the result is delivered on the
                    // main thread, so onScanSuccess always receives a model that convert has
                    // already processed.
                    Observable.just(body).map {
                        val model = JSONExtension.parseObject(body, ScanContactModel::class.java)
                        Log.d("*****************", "scanSuccess" + body)
                        model.convert()
                        model
                    }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe (object : RxSubscriber<ScanContactModel>(){
                        override fun _onError(msg: String?) {
                            view.onScanFail(msg)
                        }

                        override fun _onNext(t: ScanContactModel) {
                            view.onScanSuccess(t)
                        }
                    })

                } else {
                    // Covers a null or empty body and a reply that does not parse into a model,
                    // and reports a fixed message.
                    AndroidSchedulers.mainThread().scheduleDirect { view.onScanFail("没有扫描到任何信息") }
                }
            }

        })



    }

    /**
     * Nothing is sent until the caller subscribes. Work starts on a new thread and no observeOn is
     * applied, so the caller chooses the thread that receives the updated item.
     */
    fun uploadFileContact(themeImage:String?, item: ScanContactModel?): Observable<ScanContactModel?> {
        return Observable.just(themeImage).flatMap { s ->

            val file = File(s)
            val api = retrofit.create(UploadContactImageApiService::class.java)

            // The form carries the user's access token, the target folder Contact and the image
            // under the field name file.
            val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", Preference.getInstance(context).accessToken)
                .addFormDataPart("dir", "Contact")
                .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("image/*"), file))
                .build()

            api.uploadPicture(requestBody)
        }.flatMap { response ->
            if (response.status != 1) {
                // Any status other than 1 ends the stream, with the server message as the error.
                return@flatMap Observable.error(Throwable(response.msg))
            }
            // data is re-serialized and parsed as a map to read preview_url; if that key is
            // absent, imgPath becomes the text "null" because toString is called on a null value.
            val data = JSONExtension.parseMap(JSONExtension.toJSONString(response.data))
            item?.imgPath = data["preview_url"].toString()
            Observable.just(item)
        }.subscribeOn(Schedulers.newThread())
    }
}
