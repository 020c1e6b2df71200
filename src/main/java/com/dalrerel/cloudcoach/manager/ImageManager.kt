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

class ImageManager private constructor() {
    internal var retrofit: Retrofit? = null
    private var uploadFileListener: UploadFileListener? = null
    /**
     * One flag is reused for each file in turn: it is reset to false before each launch, and
     * either compression callback sets it true.
     */
    @Volatile
    internal var isCompressEnd = false
    private val context: Context
        get() = CloudApplication.getInstance().applicationContext

    /**
     * Mutates the given entities and returns the same list. Each local preview_url whose
     * compression succeeds is replaced by the compressed file's absolute path, while failures keep
     * the old path. A null or empty list is returned as is, and the calling thread is held until
     * every local image has finished.
     */
    fun compressImageFile(fileList: ArrayList<CommImageEntity>?): List<CommImageEntity>? {
        if (fileList == null) return fileList
        if (fileList!!.count() == 0) return fileList
        for (i in 0 until fileList!!.count()) {
            if (fileList[i].preview_url?.startsWith("http://") != true && fileList[i].preview_url?.startsWith("https://") != true) {
                isCompressEnd = false
                val file = File(fileList[i].preview_url)
                // The index is captured so the callback updates the entity whose file it
                // compressed.
                val index = i
                Luban.with(context)
                    .load(file) //传人要压缩的图片
                    .setCompressListener(object : OnCompressListener {

                        override fun onStart() {
                            Log.d("************", "onStart")
                        }

                        override fun onSuccess(file: File) {
                            //压缩成功后调用，返回压缩后的图片文件
                            isCompressEnd = true
                            fileList[index].preview_url = file.absolutePath
                        }

                        override fun onError(e: Throwable) {
                            isCompressEnd = true
                        }
                    })
                    .launch() //启动压缩
                // 等待压缩回调完成
                while (true) {
                    if (isCompressEnd) break
                    Log.d(
                        "***********************",
                        "wait compressFile complete"
                    )
                }
            }
        }

        return fileList
    }

    /**
     * Emits a single list with one result per entity, in input order, after every upload stream
     * has emitted; if any upload fails, zip fails the whole stream. Null or empty input emits an
     * empty list immediately.
     */
    fun uploadFile1(fileList: List<CommImageEntity>?): Observable<ArrayList<CommImageEntity>> {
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

    private fun uploadFile2(themeImage: CommImageEntity?): Observable<CommImageEntity>? {
        Log.d("****************", "准备上传文件$themeImage")
        if (themeImage?.preview_url?.startsWith("http://") ?: false
            || themeImage?.preview_url?.startsWith("https://") ?: false
        ) {
            val commImageEntity = CommImageEntity()
            commImageEntity.preview_url = themeImage!!.preview_url
            commImageEntity.result = true
            commImageEntity.preview_url_small = themeImage.preview_url_small
            return Observable.just(commImageEntity)
        }

        return Observable.just(themeImage).flatMap { item ->
            val file = File(item?.preview_url!!)

            val apiService = retrofit?.create<UploadImageApiService>(
                UploadImageApiService::class.java
            )

            val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", Preference.getInstance(context).accessToken)
                .addFormDataPart("dir", "Followup")
                .addFormDataPart(
                    "file", file.name,
                    RequestBody.create(MediaType.parse("image/*"), file)
                )
                .build()

            apiService?.uploadPicture(requestBody)
        }?.flatMap { response ->
            val commImageEntity = CommImageEntity()
            if (response == null) return@flatMap Observable.just(commImageEntity)
            // A status other than 1 returns a fresh entity with none of its fields set by this
            // code.
            if (response!!.status != 1) return@flatMap Observable.just(commImageEntity)


            val dataJsonString = JSONExtension.toJSONString(response?.data)
            val data = JSONExtension.parseMap(dataJsonString)

            // Each value comes from the response data turned into a map; a missing key gives the
            // text "null".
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
     * Adds the "xslpdevice" and token headers to every request, then wraps the response body in
     * ProgressResponseBody with uploadFileListener.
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
            val builder = proceed.newBuilder().body(
                ProgressResponseBody(
                    proceed.body(),
                    uploadFileListener
                )
            )
            val small = builder.build()

            return small
        }
    }

    companion object {
        /**
         * Read once, when the single instance builds its Retrofit client; later changes have no
         * effect on it.
         */
        var BASE_URL = Constants.PASSPORT_BASE_URL + "/index.php/"

        fun getInstance(): ImageManager {
            return Singleton.INSTANCE.instance
        }
    }

    private enum class Singleton {
        INSTANCE;

        val instance = ImageManager()
    }

    /**
     * Must follow the property declarations because initializers run in textual order; otherwise
     * retrofit's null initializer would replace the client that init() builds.
     */
    init {
        init()
    }
}
