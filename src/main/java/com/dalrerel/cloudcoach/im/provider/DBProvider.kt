/*
 * Declares a generic contract for saving rows to an SQLite database and reading them back as
 * records of type T.
 */
package com.dalrerel.cloudcoach.im.provider

import android.database.sqlite.SQLiteDatabase

/**
 * 该接口针做db save操作
 */
interface DBProvider<T> {

    fun save(db: SQLiteDatabase, tableName: String, fields: Array<String>, values: Array<String>)

    /**
     * 查询单条次记录
     */
    fun query(clazz: Class<*>, db: SQLiteDatabase, sql: String): T?

    fun queryList(clazz: Class<*>, db: SQLiteDatabase, sql: String): List<T?>?
}
