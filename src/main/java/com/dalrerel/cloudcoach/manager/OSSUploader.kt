/*
 * Uploads one or more local image files to an OSS bucket through one shared client and reports a
 * single combined result for each batch. initOSS must run first, because it builds the client and
 * stores the endpoint that later goes into the returned URLs. uploadImages turns its argument into
 * a list of files. uploadInternal then shrinks each image to a temporary JPEG where it can, gives
 * it a timestamped key and starts an asynchronous put. A per-batch UploadSharedState counts each
 * finished, failed or missing file, and when the count reaches the batch size it calls the
 * caller's callback once with watermarked URLs.
 */
package com.dalrerel.cloudcoach.manager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * All state here is process-wide, so a second initOSS call replaces the client and endpoint for
 * every later upload.
 */
class OSSUploader private constructor() {
    /**
     * Null until initOSS runs; while it is null, uploadInternal reports failure instead of
     * uploading.
     */
    private var oss: OSS? = null
    private var endpoint: String = ""

    companion object {
        @Volatile
        private var instance: OSSUploader? = null

        fun getInstance(): OSSUploader {
            // Double-checked locking: the volatile read skips the lock once an instance exists,
            // and the second null check inside synchronized stops two threads from each creating
            // one.
            return instance ?: synchronized(this) {
                instance ?: OSSUploader().also { instance = it }
            }
        }
    }

    /**
     * 初始化OSS客户端
     * @param context 应用上下文
     * @param endpoint OSS服务终端节点
     * @param accessKeyId 访问密钥ID
     * @param accessKeySecret 访问密钥密码
     */
    fun initOSS(
        context: Context,
        endpoint: String,
        accessKeyId: String,
        accessKeySecret: String
    ) {
        this.endpoint = endpoint
        val credentialProvider = OSSPlainTextAKSKCredentialProvider(
            accessKeyId,
            accessKeySecret
        )

        // Connection and socket timeouts are 15 seconds, at most 5 requests run at once, and a
        // failed request is retried up to 2 times.
        val conf = ClientConfiguration().apply {
            connectionTimeout = 15_000
            socketTimeout = 15_000
            maxConcurrentRequest = 5
            maxErrorRetry = 2
        }

        // The application context is passed so the long-lived singleton client does not keep a
        // short-lived context such as an Activity.
        oss = OSSClient(
            context.applicationContext,
            endpoint,
            credentialProvider,
            conf
        )
    }


    // 上传回调接口
    interface OSSUploadCallback<T> {
        fun onSuccess(result: List<OSSImageResponse>)
        fun onFailed(errorMsg: String)
        fun onProgress(objectKey: String, progress: Int)
        /**
         * Default handling when some files failed: it forwards only the successful responses to
         * onSuccess and drops the failures, or, if none succeeded, passes their messages joined by
         * ", " to onFailed.
         */
        fun onPartialSuccess(
            successResponses: List<OSSImageResponse>,
            failedItems: List<Pair<String, String>>
        ) {
            if (successResponses.isNotEmpty()) {
                onSuccess(successResponses)
            } else {
                onFailed(failedItems.joinToString { it.second })
            }
        }
    }

    /**
     * 上传图片文件到OSS
     * @param bucketName 存储空间名称
     * @param objectKeyPrefix 对象键前缀
     * @param files 文件或文件列表
     * @param callback 上传结果回调
     */
    fun uploadImages(
        bucketName: String,
        objectKeyPrefix: String,
        files: Any,
        callback: OSSUploadCallback<List<OSSImageResponse>>
    ) {
        // A single File becomes a one-item list. From a List only File elements are kept, so other
        // elements are dropped silently. Any other type fails at once.
        val imageFiles = when (files) {
            is File -> listOf(files)
            is List<*> -> files.filterIsInstance<File>()
            else -> {
                callback.onFailed("参数类型错误，请传入File或List<File>")
                return
            }
        }

        // Also reached when a List held no File elements.
        if (imageFiles.isEmpty()) {
            callback.onFailed("没有有效的文件可上传")
            return
        }

        uploadInternal(bucketName, objectKeyPrefix, imageFiles, callback)
    }

    private fun uploadInternal(
        bucketName: String,
        objectKeyPrefix: String,
        imageFiles: List<File>,
        callback: OSSUploadCallback<List<OSSImageResponse>>
    ) {
        oss?.let { ossClient ->
            if (imageFiles.isEmpty()) {
                callback.onFailed("没有可上传的文件")
                return
            }

            // Each call gets its own state object, so concurrent batches keep separate counters
            // and result lists.
            val sharedState = UploadSharedState(imageFiles.size, callback)

            imageFiles.forEach { file ->
                if (!file.exists()) {
                    // A missing file still counts toward the batch total and is recorded under its
                    // file name. This runs on the caller's thread, so if every file is missing,
                    // the final callback fires before uploadImages returns.
                    sharedState.addFailure(file.name, "文件不存在")
                    return@forEach
                }

                // When compression returns null (an undecodable image, an image with alpha, or an
                // exception), the original file is uploaded unchanged.
                val processedFile = compressImage(file) ?: file
                // The key is taken from the uploaded file, so a compressed copy always gets a .jpg
                // extension.
                val objectKey = generateUniqueObjectKey(objectKeyPrefix, processedFile)

                val request = createPutRequest(bucketName, objectKey, processedFile, sharedState)
                val uploadCallback = createUploadCallback(bucketName, objectKey, sharedState)
                // The wrapper deletes the temporary compressed copy after the upload ends, whether
                // it succeeded or failed. The original file is never deleted here.
                ossClient.asyncPutObject(request, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                        if (processedFile != file) processedFile.delete()
                        uploadCallback.onSuccess(request, result)
                    }

                    override fun onFailure(
                        request: PutObjectRequest?,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        if (processedFile != file) processedFile.delete()
                        uploadCallback.onFailure(request, clientException, serviceException)
                    }
                })
            }
        } ?: callback.onFailed("OSS客户端未初始化")

    }

    // 共享状态管理
    private class UploadSharedState(
        private val totalFiles: Int,
        val callback: OSSUploadCallback<List<OSSImageResponse>>
    ) {
        /**
         * Synchronized lists, because upload callbacks may arrive on several threads at once.
         */
        private val successes = Collections.synchronizedList(mutableListOf<OSSImageResponse>())
        private val failures = Collections.synchronizedList(mutableListOf<Pair<String, String>>())
        /**
         * Each file adds exactly one success or one failure, so this counter reaches totalFiles
         * exactly once per batch.
         */
        private val completed = AtomicInteger(0)

        fun addSuccess(response: OSSImageResponse) {
            successes.add(response)
            checkCompletion()
        }

        fun addFailure(objectKey: String, error: String) {
            failures.add(objectKey to error)
            checkCompletion()
        }

        private fun checkCompletion() {
            // Only the call that brings the count to totalFiles reports. For example, with 3 files
            // where 2 succeed and 1 fails, onPartialSuccess receives 2 responses and 1 failure.
            if (completed.incrementAndGet() == totalFiles) {
                if (successes.size == totalFiles) {
                    callback.onSuccess(successes)
                } else {
                    if (successes.isNotEmpty()) {
                        callback.onPartialSuccess(successes, failures)
                    } else {
                        callback.onFailed("全部失败: ${failures.joinToString { it.second }}")
                    }
                }
            }
        }
    }

    // 辅助方法
    private fun createPutRequest(
        bucketName: String,
        objectKey: String,
        file: File,
        sharedState: UploadSharedState
    ): PutObjectRequest {
        return PutObjectRequest(bucketName, objectKey, file.absolutePath)
    }

    private fun createUploadCallback(
        bucketName: String,
        objectKey: String,
        sharedState: UploadSharedState
    ): OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
        return object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            /**
             * The response is built from the key chosen before upload, not from the result object.
             */
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                sharedState.addSuccess(createImageResponse(bucketName, objectKey))
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                // A service error with status 403 gives "上传失败:  [403] " followed by its message. A
                // client error adds only its message.
                val errorMsg = buildString {
                    append("上传失败: ")
                    clientException?.let { append(it.message) }
                    serviceException?.let { append(" [${it.statusCode}] ${it.message}") }
                }
                // Uses the request's key when present, otherwise the key this handler was created
                // with.
                sharedState.addFailure(request?.objectKey ?: objectKey, errorMsg)
            }
        }
    }

    /**
     * 图片压缩处理
     */
    private fun compressImage(file: File): File? {
        // Decodes in two passes: the first reads only the dimensions, and the second decodes at
        // the sample size chosen from them. It then writes a quality-70 JPEG named
        // compressed_<name>.jpg beside the original.
        return try {
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(file.absolutePath, options)

            options.inSampleSize = calculateInSampleSize(options, 1024, 1024)
            options.inJustDecodeBounds = false

            val bitmap = BitmapFactory.decodeFile(file.absolutePath, options) ?: return null
            // Images with an alpha channel are left as they are, since JPEG cannot keep
            // transparency.
            if (bitmap.hasAlpha()) return null
            val outputStream = ByteArrayOutputStream().apply {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, this)
            }

            File(file.parentFile, "compressed_${file.name}.jpg").also {
                FileOutputStream(it).use { stream -> stream.write(outputStream.toByteArray()) }
            }
        } catch (e: Exception) {
            // Any exception while decoding or writing is printed and becomes null, so the caller
            // falls back to the original file.
            e.printStackTrace()
            null
        }
    }



    /**
     * Doubles the factor while both halved sides, divided by it, still reach the target, so the
     * decoded image stays at least the target size on both sides. For example, 4000×3000 with a
     * target of 1024 gives halves of 2000 and 1500. Factor 2 makes 1000 and 750, which stops the
     * loop, so the result is 2 and the image decodes at 2000×1500. If only one side exceeds the
     * target, the factor stays 1.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val (height, width) = options.outHeight to options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * 生成唯一对象存储键
     */
    private fun generateUniqueObjectKey(prefix: String, file: File): String {
        // A millisecond timestamp plus a random 1000–9999 suffix keeps keys apart, so two keys
        // made in the same millisecond collide only if they draw the same number. For example,
        // prefix "img/" gives "img/<yyyyMMdd_HHmmss_SSS>_4821.jpg", and a name without a dot gets
        // "jpg".
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(Date())
        val randomSuffix = (1000..9999).random()
        val extension = file.name.substringAfterLast('.', "jpg")
        // The replace collapses a "//" that comes from the prefix, e.g. "a//b/" becomes "a/b/".
        return "${prefix}${timestamp}_$randomSuffix.$extension".replace("//", "/")
    }

    /**
     * 创建图片响应对象
     */
    private fun createImageResponse(bucketName: String, objectKey: String): OSSImageResponse {
        val baseUrl = "https://$bucketName.${endpoint.removePrefix("https://")}/$objectKey"

        // 动态生成当前时间的水印文本
        val currentTime = getCurrentTimeWatermark()

        // 水印配置（居中显示时间，带透明度）
        val watermark = "image/watermark," +
                "text_$currentTime," +      // 动态文本
                "type_ZmFuZ3poZW5naGVpdGk," +
                "color_CCCCCC," + // 灰色
                "size_70,g_center,x_20,y_20,rotate_315,shadow_50," +
                "t_80"

        // All four URLs share the same watermark, whose time is when this response is built, after
        // the upload finished. The three smaller ones add a resize to widths 200, 800 and 400
        // after it.
        return OSSImageResponse(
            url = "$baseUrl?x-oss-process=$watermark",
            url_small = "$baseUrl?x-oss-process=$watermark/resize,w_200",
            preview_url = "$baseUrl?x-oss-process=$watermark/resize,w_800",
            preview_url_small = "$baseUrl?x-oss-process=$watermark/resize,w_400",
            type = "image"
        )
    }

    /**
     * 获取当前时间水印文本
     * @return Base64URL编码的当前时间文本
     */
    private fun getCurrentTimeWatermark(): String {
        // Locale.US keeps the digits ASCII on any device locale. The 19-character time encodes to
        // 28 base64 characters ending in "=="; after the URL-safe swaps and padding removal, 26
        // remain.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val currentTime = dateFormat.format(Date())
        return Base64.encodeToString(currentTime.toByteArray(), Base64.NO_WRAP)
            .replace('+', '-')
            .replace('/', '_')
            .replace("=", "")
    }

    /**
     * OSS图片响应数据结构
     */
    data class OSSImageResponse(
        val url: String,
        val url_small: String,
        val preview_url: String,
        val preview_url_small: String,
        val type: String
    )
}
