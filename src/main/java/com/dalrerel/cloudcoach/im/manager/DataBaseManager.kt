package com.dalrerel.cloudcoach.im.manager

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.dalrerel.cloudcoach.im.model.ChatMessage
import com.dalrerel.cloudcoach.im.model.DataBaseVersion
import com.dalrerel.cloudcoach.im.model.Favorites
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.model.GroupBak
import com.dalrerel.cloudcoach.im.model.GroupUser
import com.dalrerel.cloudcoach.im.model.SyncVersion
import com.dalrerel.cloudcoach.im.model.UnRead
import com.dalrerel.cloudcoach.im.model.User
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils

/**
 * The chat's local database (groups, members, users, favourites, sync state, AI chat), one per user.
 */
class DataBaseManager(context: Context, databaseName: String) :
    OrmLiteSqliteOpenHelper(context, databaseName, null, DATABASE_VERSION) {

    override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {
        for (table in TABLES) {
            TableUtils.createTableIfNotExists(connectionSource, table)
        }
    }

    override fun onUpgrade(database: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int) {
        onCreate(database, connectionSource)
    }

    companion object {
        private const val DATABASE_VERSION = 1
        private val TABLES = arrayOf(Group::class.java, GroupBak::class.java, GroupUser::class.java, User::class.java,
            Favorites::class.java, SyncVersion::class.java, DataBaseVersion::class.java, UnRead::class.java, ChatMessage::class.java)
    }
}
