/*
 * Stores server replies as text in a disk LRU cache under the app's cache directory, using one
 * shared instance. put writes a key's JSON through an editor. getAsBytes and getAsJson read it
 * back, and both give an empty result on a miss.
 */
package com.dalrerel.cloudcoach.manager

import android.content.Context
import com.bumptech.glide.disklrucache.DiskLruCache
import org.json.JSONObject
import java.io.File

/**
 * The on-disk cache of server replies (Glide's DiskLruCache, 10 MB), keyed by the request's MD5.
 */
class DiskLruCacheManager private constructor(context: Context) {
    /**
     * Cache version 1, one value per entry, at most 10 × 1024 × 1024 = 10485760 bytes.
     */
    private val cache: DiskLruCache =
        DiskLruCache.open(File(context.cacheDir, "reply_cache"), 1, 1, 10L * 1024 * 1024)

    fun put(key: String, json: String) {
        // Keys are lowercased on both write and read, so "ABC" and "abc" name the same entry. When
        // edit gives no editor, the value is dropped without an error.
        val editor = cache.edit(key.lowercase()) ?: return
        try {
            editor.set(0, json)
            editor.commit()
        } finally {
            // After a commit this does nothing. If set or commit threw, it releases the entry.
            editor.abortUnlessCommitted()
        }
    }

    fun getAsBytes(key: String): ByteArray? {
        val value = cache.get(key.lowercase()) ?: return null
        return value.getFile(0).readBytes()
    }

    fun getAsJson(key: String): JSONObject {
        // A miss and unparsable bytes both give an empty JSONObject, so callers cannot tell them
        // apart from a stored "{}".
        val bytes = getAsBytes(key) ?: return JSONObject()
        return try {
            JSONObject(String(bytes, Charsets.UTF_8))
        } catch (e: Exception) {
            JSONObject()
        }
    }

    companion object {
        private var instance: DiskLruCacheManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context?): DiskLruCacheManager {
            // Built once, under the lock, from the application context. A null context throws on
            // the first call only.
            if (instance == null) instance = DiskLruCacheManager(context!!.applicationContext)
            return instance!!
        }
    }
}
