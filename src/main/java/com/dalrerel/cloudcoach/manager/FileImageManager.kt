package com.dalrerel.cloudcoach.manager

import android.content.Context

import com.dalrerel.cloudcoach.CloudApplication
import com.dalrerel.cloudcoach.comm.api.JacksonConverterFactory
import com.dalrerel.cloudcoach.comm.api.ProgressResponseBody
import com.dalrerel.cloudcoach.comm.api.UploadFileListener
import com.dalrerel.cloudcoach.comm.api.UploadImageApiService
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.project.model.CommImageEntity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Preference

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class FileImageManager private constructor()  {
    internal var retrofit: Retrofit? = null
    private var uploadFileListener: UploadFileListener? = null
    /**
     * One flag serves every file in turn: it is reset to false before each compression is
     * launched, and either callback sets it true, which ends the wait loop.
     */
    @Volatile
    internal var isCompressEnd = false

    private val context: Context
        get() = CloudApplication.getInstance().applicationContext

    fun compressImageFile(fileList: ArrayList<String>?): List<String>? {
        if (fileList == null) return fileList
        if (fileList!!.count() == 0) return fileList
        for (i in 0 until fileList!!.count()) {
            if (!fileList?.get(i)?.startsWith("http://")!! && !fileList?.get(i)?.startsWith("https://")!!) {
                isCompressEnd = false
                val file = File(fileList?.get(i)!!)
                // The loop index is copied so the callback writes back into the slot of the file
                // it compressed.
                val index = i
                Luban.with(context)
                        .load(file)                                   //传人要压缩的图片
                        .setCompressListener(object : OnCompressListener {

                            override fun onStart() {
                                Log.d("************", "onStart")
                            }

                            override fun onSuccess(file: File) {
                                //压缩成功后调用，返回压缩后的图片文件
                                isCompressEnd = true
                                fileList?.set(index, file.absolutePath)
                            }

                            override fun onError(e: Throwable) {
                                isCompressEnd = true
                            }
                        }).launch()    //启动压缩
                // 等待压缩回调完成
                while (true){
                    if (isCompressEnd) break
                    Log.d("***********************", "wait compressFile complete")
                }
            }
        }

        return fileList
    }

    /**
     * Emits one list holding a result per path, in the order of fileList, once every upload stream
     * has emitted; zip waits for all of them and fails if any one fails. Null or empty input emits
     * an empty list at once.
     */
    fun uploadFile1(fileList: List<String>?): Observable<ArrayList<CommImageEntity>> {
        val observables = ArrayList<Observable<CommImageEntity>>()
        val files = ArrayList<CommImageEntity>()
        if (fileList == null) return Observable.just(files)
        if (fileList!!.isEmpty()) return Observable.just(files)
        for (item in fileList) {
            val obs = uploadFile2(item) ?: continue
            observables.add(obs)
        }
        return Observable.zip(observables) { values ->
            for (value in values) {
                files.add(value as CommImageEntity)
            }
            files
        }.flatMap { files -> Observable.just(files) }

    }

    private fun uploadFile2(themeImage: String?): Observable<CommImageEntity>? {
        Log.d("****************", "准备上传文件$themeImage")
        if (themeImage?.startsWith("http://") ?: false
                || themeImage?.startsWith("https://") ?: false) {
            val commImageEntity = CommImageEntity()
            commImageEntity.preview_url = themeImage
            commImageEntity.result = true
            return Observable.just(commImageEntity)
        }

        return Observable.just(themeImage).flatMap { item ->
            val file = File(item)

            val apiService = retrofit?.create<UploadImageApiService>(UploadImageApiService::class.java)

            val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("token", Preference.getInstance(context).accessToken)
                    .addFormDataPart("dir", "Followup")
                    .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("image/*"), file))
                    .build()

            apiService?.uploadPicture(requestBody)
        }?.flatMap { response ->
            val commImageEntity = CommImageEntity()
            if (response == null) return@flatMap Observable.just(commImageEntity)
            if (response!!.status != 1) return@flatMap Observable.just(commImageEntity)

            val dataJsonString = JSONExtension.toJSONString(response?.data)
            val data = JSONExtension.parseMap(dataJsonString)

            // A key missing from the response data turns into the text "null" through toString.
            commImageEntity.type = data["type"].toString()
            commImageEntity.preview_url = data["preview_url"].toString()
            commImageEntity.preview_url_small = data["preview_url_small"].toString()
            commImageEntity.result = true

            Observable.just(commImageEntity)
        }?.subscribeOn(Schedulers.newThread())
    }

    private fun init() {
        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(20000, TimeUnit.MILLISECONDS)//设置连接超时时间
                .readTimeout(60000, TimeUnit.MILLISECONDS)//设置读取超时时间
                .addInterceptor(MyInterceptor())
                .build()

        retrofit = Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(BASE_URL)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create())
                .build()
    }

    /**
     * Adds the device and token headers to each request and wraps the response body in
     * ProgressResponseBody with the current uploadFileListener.
     */
    private inner class MyInterceptor : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {

            var request = chain.request()
            request = request.newBuilder()
                    .addHeader("xslpdevice", "app")
                    .addHeader("token", Preference.getInstance(context).accessToken)
                    .build()

            val proceed = chain.proceed(request)
            val builder = proceed.newBuilder().body(ProgressResponseBody(proceed.body(), uploadFileListener))
            val small = builder.build()

            return small
        }
    }

    companion object {
        /**
         * Read only when the single instance is built, so changing it later does not affect the
         * Retrofit client.
         */
        var BASE_URL = Constants.PASSPORT_BASE_URL + "/index.php/"

        fun getInstance(): FileImageManager {
            return Singleton.INSTANCE.instance
        }
    }

    private enum class Singleton {
        INSTANCE;

        val instance = FileImageManager()
    }
    /**
     * Placed after the property declarations because Kotlin runs initializers in textual order;
     * placed earlier, retrofit's null initializer would overwrite the client built here.
     */
    init {
        init()
    }
}
