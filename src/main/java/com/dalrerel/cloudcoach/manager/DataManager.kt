/*
 * Opens a per-user, per-company SQLite database through OrmLite and hands out cached DAOs for its
 * tables. A lazily built singleton names the database from the MD5 of the stored user id, company
 * id and a fixed suffix, then enables write-ahead logging. Callers reach it through getInstance
 * and ask getClassDao for an entity's DAO.
 */
package com.dalrerel.cloudcoach.manager

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import com.dalrerel.cloudcoach.CloudApplication
import com.dalrerel.cloudcoach.comm.model.AuthTableEntity
import com.dalrerel.cloudcoach.utils.Preference
import io.rong.imlib.MD5
import java.sql.SQLException
import java.util.HashMap

class DataManager(
    context: Context, databaseName: String,
    factory: SQLiteDatabase.CursorFactory?, databaseVersion: Int
) : OrmLiteSqliteOpenHelper(context, databaseName, factory, databaseVersion) {

    /**
     * Keyed by simple class name, so two entity classes with the same simple name would share one
     * entry.
     */
    private val daos = HashMap<String, Any>()

    /**
     * Synchronized so that concurrent first requests for one class store and return a single DAO.
     */
    @Synchronized
    @Throws(SQLException::class)
    fun <D : Dao<T, *>, T> getClassDao(clazz: Class<T>): D {
        var dao: D? = null
        val className = clazz.simpleName

        if (daos.containsKey(className)) {
            dao = daos[className] as D?
        }
        if (dao == null) {
            dao = super.getDao(clazz)
            daos[className] = dao as Any
        }

        return dao ?: throw NullPointerException("null cannot be cast to non-null type D of com.dalrerel.cloudcoach.manager.DataManager.getClassDao")
    }

    override fun onCreate(sqLiteDatabase: SQLiteDatabase, dataSource: ConnectionSource) {
        sqLiteDatabase.beginTransaction()
        try {
            TableUtils.createTableIfNotExists(dataSource, AuthTableEntity::class.java)
            // If table creation throws, the transaction is never marked successful, so
            // endTransaction below rolls it back.
            sqLiteDatabase.setTransactionSuccessful()
        } catch (e: SQLException) {
            e.printStackTrace()
        }

        sqLiteDatabase.endTransaction()
    }

    override fun onUpgrade(
        sqLiteDatabase: SQLiteDatabase, connectionSource: ConnectionSource,
        oldVersion: Int, newVersion: Int
    ) {
        try {
            // Only adds the table if it is missing; an existing table keeps its columns and rows
            // whatever the version step.
            TableUtils.createTableIfNotExists(connectionSource, AuthTableEntity::class.java)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    companion object {

        private val TAG = "DataManager"
        private const val DB_VERSION = 2

        @JvmStatic fun getInstance() = instance
        /**
         * Built once, on first access, so user and company ids read then fix the database for the
         * process lifetime.
         */
        @get:JvmName("instanceValue") val instance: DataManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // one database per user and company
            val dbName = MD5.encrypt(
                Preference.getInstance(CloudApplication.getInstance() as Context).userId + Preference.getInstance(
                    CloudApplication.getInstance() as Context).corpId + "auth"
            )
            val manager = DataManager(
                CloudApplication.getInstance() as Context,
                dbName, null, DB_VERSION
            )
            // Touching writableDatabase opens the file, which runs onCreate or onUpgrade before
            // write-ahead logging is switched on.
            manager.writableDatabase.enableWriteAheadLogging()
            manager
        }
    }
}
