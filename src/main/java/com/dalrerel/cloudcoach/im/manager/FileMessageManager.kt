/*
 * Uploads image attachments for group messages and keeps per-message upload progress. One
 * instance, created on first access, builds a Retrofit client whose interceptor adds device and
 * token headers and wraps each response body in ProgressResponseBody. compressFile rewrites each
 * local image's thumb_url to a compressed copy, and uploadFile later reads thumb_url as the path
 * to send. uploadFile turns each image into one request and zips the results back in input order.
 */
package com.dalrerel.cloudcoach.im.manager

import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.comm.api.JacksonConverterFactory
import com.dalrerel.cloudcoach.comm.api.ProgressResponseBody
import com.dalrerel.cloudcoach.im.api.UploadApiService
import com.dalrerel.cloudcoach.comm.api.UploadFileListener
import com.dalrerel.cloudcoach.im.model.Event
import com.dalrerel.cloudcoach.im.model.FileUploadResult
import com.dalrerel.cloudcoach.im.model.ThemeImage
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.FileUtils
import com.dalrerel.cloudcoach.im.utils.Log

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class FileMessageManager private constructor() {
    internal var retrofit: Retrofit? = null
    private val urlMap = HashMap<String, String>()
    /**
     * Progress events keyed by message id; an entry stays only until its event reports 100.
     */
    private val fileMessageEventMap = HashMap<Int, Event.FileMessageEvent>()

    /**
     * Written from Luban's callbacks and polled by compressFile's wait loop; volatile makes the
     * callback's write visible to the waiting thread.
     */
    @Volatile
    internal var isCompressEnd: Boolean = false
    private var uploadFileListener: UploadFileListener? = null

    /**
     * The getter builds a new Interceptor on each read, and init reads it once. The token is read
     * on every request and needs Im.instance.preference to be set.
     */
    private val myInterceptor: Interceptor
        get() = Interceptor { chain ->
            val original = chain.request()

            val request = original.newBuilder()
                .addHeader("xslpdevice", "app")
                .addHeader("token", Im.instance.preference!!.accessToken)
                .build()

            val response = chain.proceed(request)

            // The body is wrapped together with uploadFileListener as it stands when the response
            // arrives.
            response.newBuilder().body(
                    ProgressResponseBody(response.body(), uploadFileListener)
                )
                .build()
        }

    init {
        init()
    }

    /**
     * Replaces the whole map; null leaves it empty.
     */
    fun setUrlMap(map: Map<String, String>?) {
        urlMap.clear()
        if (map != null) {
            urlMap.putAll(map)
        }
    }

    fun updateFileMessage(fileMessageEvent: Event.FileMessageEvent) {
        if (fileMessageEvent.progress == 100) {
            fileMessageEventMap.remove(fileMessageEvent.message.messageId)
        } else {
            fileMessageEventMap[fileMessageEvent.message.messageId] = fileMessageEvent
        }
    }

    /**
     * Unknown ids give 0, and so do finished ones. For example, after events at 40 and then 100
     * for one message, this returns 0, not 100.
     */
    fun getFileMessageProcess(messageId: Int): Int? {
        if (fileMessageEventMap.containsKey(messageId)) {
            return fileMessageEventMap[messageId]?.progress
        }
        return 0
    }


    private fun uploadFile(groupId: String, file: ThemeImage?): Observable<FileUploadResult> {
        Log.d("****************", "准备上传文件" + file?.url)

        if (file != null) {
            if (file.url?.startsWith("http://") == true) {
                val result = FileUploadResult()
                result.url = file.url
                result.thumb_url = file.thumb_url
                result.name = FileUtils.getFileName(file.url ?: "")
                result.result = true
                return Observable.just(result)
            }
        }
        // The file sent is the local path in thumb_url, not url.
        return Observable.just(file).flatMap { f ->
            val file = File(f?.thumb_url ?: "")

            val apiService = retrofit?.create(UploadApiService::class.java)

            val multipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("groupid", groupId)
                .addFormDataPart("thumb", "1")
                .addFormDataPart("humbWidht", "300")
                .addFormDataPart("thumbHeight", "300")
                .addFormDataPart("uploadfile", file.name, RequestBody.create(MediaType.parse("image/*"), file))
                .build()
            apiService?.uploadPicture(multipartBody)
        }.flatMap<FileUploadResult> { listObjectRetMsg ->
            val result = FileUploadResult()
            // A missing response or a ret other than 1 yields a default result instead of an
            // error, so that file does not fail the zip below.
            if (listObjectRetMsg == null || listObjectRetMsg.ret != 1) {
                return@flatMap Observable.just(result)
            }
            val map = listObjectRetMsg.data as? Map<*, *>
            // Each field is read from the data map by key and cast to String?; a missing key
            // leaves null.
            result.fileid = map?.get("fieldid") as String?
            result.name = map?.get("name") as String?
            result.ext = map?.get("ext") as String?
            result.url = map?.get("url") as String?
            result.thumb_url = map?.get("thumb_url") as String?
            result.result = true
            Observable.just(result)
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Compresses each local image one after another, busy-waiting on the calling thread until
     * Luban reports success or error. On success thumb_url points to the compressed file; on error
     * it is left as it was. The same list is returned, changed in place.
     */
    fun compressFile(fileList: List<ThemeImage>?): List<ThemeImage>? {
        if (fileList == null) {
            return fileList
        }

        if (fileList.isEmpty()) {
            return fileList
        }

        for (f in fileList) {
            //图片路径以http://开头
            if (f.thumb_url != null && f.thumb_url!!.startsWith("http://")) {
                continue
            }

            // Reset before each launch so the loop waits for this file's callback rather than the
            // previous file's.
            isCompressEnd = false
            val file = File(f.thumb_url ?: "")
            Luban.with(Im.instance.mCtx)
                .load(file).setCompressListener(object : OnCompressListener {
                    override  fun onStart() {
                        Log.d("************", "onStart")
                    }

                    override  fun onSuccess(compressFile: File) {
                        isCompressEnd = true
                        f.thumb_url = compressFile.absolutePath
                    }

                    override  fun onError(e: Throwable) {
                        isCompressEnd = true
                    }
                }).launch()

            // 等待压缩回调结束
            while (!isCompressEnd) {
                Log.d("***********************", "wait compressFile complete")
            }
        }


        return fileList
    }

    /**
     * Null or empty input emits an empty list at once, with no request.
     */
    fun uploadFile(groupId: String, fileList: List<ThemeImage>?): Observable<List<FileUploadResult>> {
        val observableList = ArrayList<Observable<FileUploadResult>>()
        val resultList = ArrayList<FileUploadResult>()

        if (fileList == null) {
            return Observable.just(resultList)
        }

        if (fileList.isEmpty()) {
            return Observable.just(resultList)
        }

        for (f in fileList) {
            observableList.add(uploadFile(groupId, f))
        }

        // zip waits for one result from every upload and emits them in input order. For example,
        // three images give a list of three results, and failed ones hold default values. An error
        // from any single upload ends the whole stream with that error.
        val observable = Observable.zip(observableList) { objects ->
            for (o in objects) {
                resultList.add(o as FileUploadResult)
            }
            resultList
        }.flatMap { list -> Observable.just<List<FileUploadResult>>(list) }

        return observable

    }

    private fun init() {
        // 20 s to connect and 60 s to read, for every upload.
        val client = OkHttpClient.Builder().connectTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .addInterceptor(myInterceptor)
                .build()

        retrofit = Retrofit.Builder()
            .client(client)
            .baseUrl(BASE_URL)
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(JacksonConverterFactory.create())
            .build()
    }

    private object Singleton {
        val instance = FileMessageManager()
    }

    companion object {
        /**
         * Constants.DEBUG selects the test or the live upload host.
         */
        private val BASE_URL = if (Constants.DEBUG) "http://test-upload.example/index.php/" else "https://upload.example/index.php/"

        /**
         * Both accessors return the same instance, held by Singleton and created on first use.
         */
        val instance: FileMessageManager
            get() = FileMessageManager.Singleton.instance

        @JvmName("obtainInstance")
        fun getInstance(): FileMessageManager = instance
    }
}
