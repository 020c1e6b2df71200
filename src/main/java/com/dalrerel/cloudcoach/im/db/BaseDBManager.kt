/*
 * Maps raw SQLite rows onto objects by reflection and writes rows with REPLACE statements. query
 * and queryList run raw SQL and pass the cursor to cursor2Obj, which creates a blank instance and
 * copies each column into the declared field of the same name. cursor2VOList repeats that for
 * every row. save builds a parameterized REPLACE through generateReplaceSql and stringJoinFields
 * and binds every value as a string, so fields and values must line up one to one.
 */
package com.dalrerel.cloudcoach.im.db

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils

import com.dalrerel.cloudcoach.im.provider.DBProvider

import java.lang.reflect.Field

open class BaseDBManager<T>(context: Context): DBProvider<T> {

    protected var context = context

    /**
     * Converts only the first row. Returns null when the cursor is empty or conversion throws one
     * of the caught exceptions, and closes the cursor on every path.
     */
    override fun query(clazz: Class<*>, db: SQLiteDatabase, sql: String): T? {
        var result:T? = null
        val cursor = db.rawQuery(sql, null)
        if (cursor !=null && cursor.count>0) {
            try {
                cursor.moveToFirst()
                result = cursor2Obj(clazz, cursor)
            } catch (e: InstantiationException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } finally {
                cursor.close()
            }
        } else {
            cursor?.close()
        }
        return result
    }

    /**
     * REPLACE removes any row that conflicts on a unique key and then inserts. Values bind in
     * order to the ? placeholders, so values[i] lands in fields[i].
     */
    override fun save(db: SQLiteDatabase, tableName: String, fields: Array<String>, values: Array<String>) {
        val statement = db.compileStatement(generateReplaceSql(tableName, fields))
        statement.bindAllArgsAsStrings(values)
        statement.execute()
    }

    /**
     * Returns null if the cursor is null or any row fails to convert; cursor2VOList closes the
     * cursor.
     */
    override fun queryList(clazz: Class<*>, db: SQLiteDatabase, sql: String): List<T?>? {
        val cursor: Cursor? = db.rawQuery(sql, null)
        return cursor2VOList(cursor, clazz)
    }

    // 把cursor转换成对象
    @Throws(InstantiationException::class, IllegalAccessException::class, NoSuchFieldException::class)
    private fun cursor2Obj(clazz: Class<*>, c: Cursor): T {

        val columnNames: Array<String> = c.getColumnNames()
        // Needs a no-argument constructor. getDeclaredField below sees only fields declared on
        // clazz itself, not inherited ones.
        val entity = clazz.newInstance()

        //遍历列，为bean属性赋值
        for (columnName in columnNames) {
            val index: Int = c.getColumnIndex(columnName)
            //此方法返回列的类型
            val type: Int = c.getType(index)
            // BLOB and NULL columns leave value null, so the matching field is assigned null.
            var value: Any? = null
            //根据列的类型，获取对应列的值
            when (type) {
                //BLOB类型，还未找到使用方法...
                Cursor.FIELD_TYPE_BLOB -> {

                }
                Cursor.FIELD_TYPE_FLOAT -> value = c.getDouble(index)
                // Read with getLong; narrowed to int below when the target field is an int.
                Cursor.FIELD_TYPE_INTEGER -> value = c.getLong(index)
                Cursor.FIELD_TYPE_NULL -> {

                }
                Cursor.FIELD_TYPE_STRING -> value = c.getString(index)
            }
            //为字段赋值
            try {
                // A column with no same-named field, or a value the field cannot hold, throws
                // here. The exception is printed and only that column is skipped; the remaining
                // columns are still filled.
                val field:Field = clazz.getDeclaredField(columnName)
                field.setAccessible(true)
                // Example: a column holding 42 is read as 42L and stored as 42 into an int field,
                // while a Long field keeps 42L.
                if (value is Long && (field.type == Int::class.javaPrimitiveType || field.type == Int::class.javaObjectType)) {
                    value = value.toInt()
                }
                field.set(entity, value)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return entity as T
    }

    /**
     * 把cursor转换成List
     */
    private fun cursor2VOList(c: Cursor?, clazz: Class<*>): List<T?>? {
        if (c == null) {
            return null
        }
        var result:ArrayList<T?>? = ArrayList<T?>()

        try {
            var obj:T? = null
            // moveToNext starts from before the first row, so every row is converted. A single
            // failure discards the whole list.
            while (c.moveToNext()) {
                obj = cursor2Obj(clazz, c)
                result?.add(obj)
            }
        }  catch (e: Exception) {
            e.printStackTrace()
            println("ERROR @：cursor2VOList")
            result = null
        } finally {
            c.close()
        }

        return result
    }

    private fun generateReplaceSql(tableName: String?, tableFields: Array<String>?): String {
        // Example: table user with fields [id, name] gives REPLACE INTO user ([id],[name]) VALUES
        // (?,?). An empty table name, or null or empty fields, yields an empty string.
        return if (TextUtils.isEmpty(tableName) || tableFields == null || tableFields.size == 0) "" else StringBuilder().apply {
            append("REPLACE INTO ")
            append(tableName)
            append(" (")
            append(stringJoinFields(tableFields))
            append(") VALUES (")
            var i = 0
            val length = tableFields.size
            while (i < length) {
                if (i > 0) {
                    append(",")
                }
                append("?")
                ++i
            }
            append(")")
        }.toString()
    }

    private fun stringJoinFields(fields: Array<String>): String {
        val result = StringBuilder()
        var flag = false
        for (field in fields) {
            // flag turns true once the first bracketed name is written, so each later field gets a
            // leading comma. Example: [a, b] gives [a],[b].
            if (!flag && result.isNotEmpty()) {
                flag = true
            }
            if (flag) {
                result.append(",")
            }
            result.append("[").append(field).append("]")
        }
        return result.toString()
    }
}
