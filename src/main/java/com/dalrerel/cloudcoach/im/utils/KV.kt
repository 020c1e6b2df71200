/*
 * Wraps one private SharedPreferences file. The getters read stored values directly. put, remove
 * and clear queue edits on one shared Editor and return this, so calls can be chained. Queued
 * edits reach the file, and become visible to the getters, all and contains, only after commit.
 */
package com.dalrerel.cloudcoach.im.utils

import android.content.Context
import android.content.SharedPreferences

class KV(context: Context, fileName: String) {

    private val mKV: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    /**
     * One editor is created up front and reused, so edits from every caller build up together
     * until the next commit.
     */
    private val mEditor: SharedPreferences.Editor = mKV.edit()

    val all: Map<String, *>
        get() = mKV.all

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return mKV.getBoolean(key, defValue)
    }

    fun getInt(key: String, defValue: Int): Int {
        return mKV.getInt(key, defValue)
    }

    fun getLong(key: String, defValue: Long): Long {
        return mKV.getLong(key, defValue)
    }

    fun getFloat(key: String, defValue: Float): Float {
        return mKV.getFloat(key, defValue)
    }

    fun getString(key: String, defValue: String): String? {
        return mKV.getString(key, defValue)
    }

    /**
     * Byte is widened to Int. Any type not listed, e.g. a Double 1.5, is stored as its toString
     * text "1.5" and must be read back with getString.
     */
    fun put(key: String, value: Any): KV {
        when (value) {
            is Boolean -> mEditor.putBoolean(key, value)
            is Int, is Byte -> mEditor.putInt(key, (value as Number).toInt())
            is Long -> mEditor.putLong(key, value)
            is Float -> mEditor.putFloat(key, value)
            is String -> mEditor.putString(key, value)
            else -> mEditor.putString(key, value.toString())
        }
        return this
    }

    fun remove(key: String): KV {
        mEditor.remove(key)
        return this
    }

    fun clear(): KV {
        mEditor.clear()
        return this
    }

    operator fun contains(key: String): Boolean {
        return mKV.contains(key)
    }

    fun commit(): Boolean {
        return mEditor.commit()
    }
}
