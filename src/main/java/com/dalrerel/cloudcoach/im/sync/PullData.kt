/*
 * Fetches the sync payload from the server, writes its groups, members, users and themes into the
 * local database, then removes rows flagged as deleted. The request carries the access token, the
 * stored sync version and the app version. On success, the payload's updateTime becomes the new
 * stored sync version. pull runs the import in one SQLite transaction, while pullNoLock runs the
 * same steps with none. Both observables turn failures into an emitted message string, so an empty
 * string means success.
 */
package com.dalrerel.cloudcoach.im.sync

import android.content.Context
import com.j256.ormlite.table.DatabaseTableConfig
import com.dalrerel.cloudcoach.im.AppInit
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.model.Event
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.model.GroupUser
import com.dalrerel.cloudcoach.im.model.UnRead
import com.dalrerel.cloudcoach.im.model.User
import com.dalrerel.cloudcoach.im.utils.ConvertUtils
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.sql.SQLException
import org.greenrobot.eventbus.EventBus

/**
 * 从服务器拉取同步数据并导入本地数据库
 */
class PullData constructor(private val context: Context) {

    // 获取最新用户信息更新时间
    private val lastUserUpdateTime: Int
        get() {
            // Reads the User row with the largest updatetime (descending order, first row) and
            // stays 0 when the table is empty or anything throws, including a missing database
            // manager. Imports compare it before and after: old 100 and a new user row with 150
            // gives 150 > 100, so a user-info event is posted.
            var updateTime = 0
            try {
                val dataBaseManager = Im.getInstance().dataBaseManager!!
                val user = dataBaseManager.getDao(User::class.java).queryBuilder()
                    .orderBy("updatetime", false).queryForFirst()
                if (user != null) {
                    updateTime = user!!.updatetime
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return updateTime
        }

    /**
     * Sends the sync request and imports the reply through importData. The returned observable
     * never signals an error, but a missing preference or retrofit module throws from pull()
     * itself before any observable exists.
     */
    fun pull(): Observable<String> {
        val map: MutableMap<String, Any?> = HashMap()
        val tokenId = Im.getInstance().preference!!.accessToken
        map["app_token"] = tokenId
        map["updatetime"] = AppInit.getSyncVersion().toString() + ""
        map["app_version"] = AppInit.getVersionName(context)
        val json = JSONExtension.toJSONString(map)
        return Im.getInstance().retrofitModule!!.post(METHOD, json)
            .flatMap { result ->
                if (result == null) {
                    val msg = context.getString(R.string.server_error)
                    return@flatMap Observable.error<String>(Throwable(msg))
                }
                // Code 1 is the only success code; any other code becomes an error carrying the
                // server's msg, which onErrorReturn then emits as the result string.
                if (result!!.code == 1) {
                    // A data field that is not a map becomes null, so importData's dataList!!
                    // throws a non-SQL exception. It passes the catch, the transaction is rolled
                    // back, and onErrorReturn reports it.
                    val dataList = result.data as? Map<String, Any?>
                    var msg = importData(dataList)
                    if (msg == null) msg = ""
                    // importData returns null on success, so after the null-to-empty step an empty
                    // message means success and anything else is an SQL error message.
                    return@flatMap if (msg.isEmpty()) {
                        Observable.just(msg)
                    } else {
                        Observable.error<String>(Throwable(msg))
                    }
                }
                Observable.error<String>(Throwable(result!!.msg))
            }
            .onErrorReturn { e -> e.message ?: context.getString(R.string.server_error) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
    }

    /**
     * Same request as pull, but importDataNoLock commits each write on its own, so a failure part
     * way through keeps the rows already written.
     */
    fun pullNoLock(): Observable<String> {
        val map: MutableMap<String, Any?> = HashMap()
        val tokenId = Im.getInstance().preference!!.accessToken
        map["app_token"] = tokenId
        map["updatetime"] = AppInit.getSyncVersion().toString() + ""
        map["app_version"] = AppInit.getVersionName(context)
        val json = JSONExtension.toJSONString(map)
        return Im.getInstance().retrofitModule!!.post(METHOD, json)
            .flatMap { result ->
                if (result == null) {
                    val msg = context.getString(R.string.server_error)
                    return@flatMap Observable.error<String>(Throwable(msg))
                }
                if (result!!.code == 1) {
                    val dataList = result.data as? Map<String, Any?>
                    var msg = importDataNoLock(dataList)
                    if (msg == null) msg = ""
                    return@flatMap if (msg.isEmpty()) {
                        Observable.just(msg)
                    } else {
                        Observable.error<String>(Throwable(msg))
                    }
                }
                Observable.error<String>(Throwable(result!!.msg))
            }
            .onErrorReturn { e -> e.message ?: context.getString(R.string.server_error) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
    }

    /**
     * Runs the same steps as importData without beginTransaction, so nothing is rolled back when a
     * later step fails.
     */
    private fun importDataNoLock(dataList: Map<String, Any?>?): String? {
        val pull = BasePull()
        return try {
            // 旧的更新标识
            val oldUserUpdateTime = lastUserUpdateTime
            // All four lists must be present; a missing key fails the cast with a non-SQL
            // exception that the catch below does not handle.
            val groupList = dataList!!["groupList"] as ArrayList<Map<String, Any?>>
            val subGroupList = dataList["subGroupList"] as ArrayList<Map<String, Any?>>
            val groupUserList = dataList["groupUserList"] as ArrayList<Map<String, Any?>>
            val userList = dataList["userList"] as ArrayList<Map<String, Any?>>
            // All four imports run before deleteData, so rows the payload flags with is_delete are
            // saved first and then purged together with their members and unread entries.
            pull.doImport(Im.getInstance().dataBaseManager, PullGroup(), groupList)
            pull.doImport(Im.getInstance().dataBaseManager, PullGroupUser(), groupUserList)
            pull.doImport(Im.getInstance().dataBaseManager, PullUser(), userList)
            pull.doImport(Im.getInstance().dataBaseManager, PullTheme(), subGroupList)
            deleteData()
            val update_time = dataList["updateTime"]
            val value = ConvertUtils.getIntFromString(update_time.toString() + "")
            AppInit.setSyncVersion(value.toLong())
            val newUserUpdateTime = lastUserUpdateTime
            // 通知群资料改变
            if (!groupList.isEmpty() || !groupUserList.isEmpty()) {
                EventBus.getDefault().post(Event.NotificationGroupInfoEvent.obtain(""))
            }
            if (!subGroupList.isEmpty() || !groupUserList.isEmpty()) {
                EventBus.getDefault()
                    .post(Event.NotificationThemeInfoEvent.obtain(""))
            }
            // The user cache is reloaded after every successful import; only the user event
            // depends on the update-time comparison.
            val cache = Im.getInstance().userCache!!
            cache.reloadCache()
            if (newUserUpdateTime > oldUserUpdateTime) {
                EventBus.getDefault().post(Event.NotificationUserInfoEvent.obtain(""))
            }
            EventBus.getDefault().post(Event.OnSyncDataComplete())
            null
        } catch (e: SQLException) {
            e.printStackTrace()
            e.message
        }
    }

    // 在事务中导入同步数据
    private fun importData(dataList: Map<String, Any?>?): String? {
        val dataBaseManager = Im.getInstance().dataBaseManager!!
        // Writes on this writable database, including deleteData's SQL, join this transaction
        // until endTransaction in finally commits or rolls it back.
        dataBaseManager.writableDatabase.beginTransaction() // 手动设置开始事务
        val pull = BasePull()
        return try {
            // 旧的更新标识
            val oldUserUpdateTime = lastUserUpdateTime
            val groupList = dataList!!["groupList"] as ArrayList<Map<String, Any?>>
            val subGroupList = dataList["subGroupList"] as ArrayList<Map<String, Any?>>
            val groupUserList = dataList["groupUserList"] as ArrayList<Map<String, Any?>>
            val userList = dataList["userList"] as ArrayList<Map<String, Any?>>
            pull.doImport(Im.getInstance().dataBaseManager, PullGroup(), groupList)
            pull.doImport(Im.getInstance().dataBaseManager, PullGroupUser(), groupUserList)
            pull.doImport(Im.getInstance().dataBaseManager, PullUser(), userList)
            pull.doImport(Im.getInstance().dataBaseManager, PullTheme(), subGroupList)
            deleteData()
            val update_time = dataList["updateTime"]
            val value = ConvertUtils.getIntFromString(update_time.toString() + "")
            AppInit.setSyncVersion(value.toLong())
            val newUserUpdateTime = lastUserUpdateTime
            Im.getInstance().dataBaseManager!!.writableDatabase.setTransactionSuccessful() // 设置事务处理成功，不设置会自动回滚不提交
            // 通知群资料改变
            if (!groupList.isEmpty() || !groupUserList.isEmpty()) {
                EventBus.getDefault().post(Event.NotificationGroupInfoEvent.obtain(""))
            }
            if (!subGroupList.isEmpty() || !groupUserList.isEmpty()) {
                EventBus.getDefault()
                    .post(Event.NotificationThemeInfoEvent.obtain(""))
            }
            val cache = Im.getInstance().userCache!!
            cache.reloadCache()
            if (newUserUpdateTime > oldUserUpdateTime) {
                EventBus.getDefault().post(Event.NotificationUserInfoEvent.obtain(""))
            }
            EventBus.getDefault().post(Event.OnSyncDataComplete())
            null
        } catch (e: SQLException) {
            e.printStackTrace()
            e.message
        } finally {
            // Runs on every path, SQL exception or not; when setTransactionSuccessful was not
            // reached, every import write is rolled back.
            Im.getInstance().dataBaseManager!!.writableDatabase.endTransaction() // 处理完成
        }
    }

    /**
     * Removes groups whose is_delete is non-zero together with their members and unread rows, then
     * members flagged on their own. The member and unread deletes rely on the group subquery, so
     * they must run before the group rows are deleted, or the subquery would find no ids.
     */
    private fun deleteData() {
        val memberTableName = DatabaseTableConfig.extractTableName(GroupUser::class.java)
        val groupTableName = DatabaseTableConfig.extractTableName(Group::class.java)
        val unreadTableName = DatabaseTableConfig.extractTableName(UnRead::class.java)
        val subQuerySql = "select groupid from [" + groupTableName + "] where is_delete<>0"
        var deleteSql = "delete from [" + memberTableName + "] where groupid in($subQuerySql)"
        Im.getInstance().dataBaseManager!!.writableDatabase.execSQL(deleteSql)
        // Unread rows are matched by their id against the deleted group ids, not by a groupid
        // column.
        deleteSql = String.format("delete from %s where id in(%s)", unreadTableName, subQuerySql)
        Im.getInstance().dataBaseManager!!.writableDatabase.execSQL(deleteSql)
        deleteSql = "delete from [" + groupTableName + "] where is_delete<>0"
        Im.getInstance().dataBaseManager!!.writableDatabase.execSQL(deleteSql)
        deleteSql = "delete from [" + memberTableName + "] where is_delete<>0"
        Im.getInstance().dataBaseManager!!.writableDatabase.execSQL(deleteSql)
    }

    companion object {
        /**
         * Remote method name passed to retrofitModule.post by both pull variants.
         */
        private val METHOD = "tcp.im.sync"
    }
}
