/*
 * Runs IM startup: initApp chains an Rx pipeline that refreshes the token when no user id is
 * cached, opens the database and applies schema migrations keyed on the stored app version code,
 * then pulls data when no sync version has been recorded. Each stage emits an empty string to
 * continue or a message that the next stage turns into an error, and the outcome reaches the
 * CallBack on the main thread. The database and sync versions live in single-row tables with id 1,
 * read and written through the Im singleton's DAOs, so the database must be open before they are
 * used.
 */
package com.dalrerel.cloudcoach.im

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import com.j256.ormlite.table.TableUtils
import com.dalrerel.cloudcoach.im.api.CallBack
import com.dalrerel.cloudcoach.im.model.DataBaseVersion
import com.dalrerel.cloudcoach.im.model.GroupBak
import com.dalrerel.cloudcoach.im.model.SyncVersion
import com.dalrerel.cloudcoach.im.model.UnRead
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.sql.SQLException

object AppInit {
    /**
     * Returns 0 when the package manager cannot find this package, and upgrade would then store 0
     * as the version.
     */
    private fun getVersionCode(context: Context): Int {
        var verCode = 0
        try {
            val packName = context.packageName
            verCode = context.packageManager.getPackageInfo(packName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return verCode
    }

    fun getAppName(context: Context): String {
        // For example, version name 1.2.0 gives the app name followed by " V1.2.0".
        return context.resources.getString(R.string.app_name) + " V" + getVersionName(context)
    }

    fun getVersionName(context: Context?): String {
        var verName = ""
        try {
            // A null context throws at the !! and is not caught, since only NameNotFoundException
            // is handled.
            val packName = context!!.packageName
            verName = context.packageManager.getPackageInfo(packName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return verName
    }

    @Synchronized
    fun initApp(im: ImClient?, callBack: CallBack<String>?) {
        val userId = im?.preference?.userId
        // An empty or null cached user id triggers refreshToken in the next stage; any other value
        // skips the refresh.
        Observable.just(userId ?: "") //如果缓存里没有UserId
            //刷新Token
            .flatMap { access_token ->
                if (TextUtils.isEmpty(access_token)) {
                    im?.imService?.refreshToken(im.imService!!.applicationContext)
                } else {
                    Observable.just("")
                }
            } //升级表
            .flatMap { s ->
                if (TextUtils.isEmpty(s)) {
                    // The database is opened here, on the worker thread, before upgrade and the
                    // version DAOs read it.
                    im?.openDb()
                    Observable.just(upgrade(im?.imService!!.applicationContext))
                } else {
                    // A non-empty string from refreshToken is treated as an error message and ends
                    // the chain in onError.
                    Observable.error(Throwable(s))
                }
            } //尚未同步过时拉取数据
            .flatMap { s ->
                if (TextUtils.isEmpty(s)) (if (getSyncVersion() ?: 0 <= 0) im?.pullData?.pull() else Observable.just("")) else Observable.error(Throwable(s))
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(s: String) {
                    // An empty final value means success; a non-empty one, such as a message
                    // emitted by pull, is passed to onFail.
                    if (TextUtils.isEmpty(s)) {
                        callBack?.onSuccess(s)
                    } else {
                        callBack?.onFail(s)
                    }
                }

                override fun onError(e: Throwable) {
                    // Any error in the chain, including a failed upgrade, is reported with the
                    // same fixed message asking the user to log in again.
                    callBack?.onFail("身份认证失败，请重新登录")
                }

                override fun onComplete() {}
            })
    }

    private fun upgrade(context: Context): String? {
        val old = databaseVersion
        val new = getVersionCode(context)
        var error: String? = ""
        // Stored 10600 with current 10700 runs the migration and then stores 10700; stored 0 (no
        // row yet) only records the current code; equal codes rewrite the same row, refreshing the
        // stored version name.
        if (old == null || old != new) {
            if (old == null || old != 0) {
                try {
                    upgradeDatabase(old)
                    setDatabaseVersion(context, new)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The stored version is not advanced on failure, so the migration runs again
                    // on the next start, and the message stops initApp.
                    error = e.message
                }
            } else {
                setDatabaseVersion(context, new)
            }
        } else {
            setDatabaseVersion(context, new)
        }
        return error
    }

    private val databaseVersion: Int?
        get() {
            // Falls back to 0 both when no row exists and when the query throws, which upgrade
            // treats as a fresh install.
            var version: Int? = 0
            try {
                version = Im.getInstance().getDataBaseManager()!!.getDao(DataBaseVersion::class.java).queryBuilder().queryForFirst()?.getVersion() ?: 0
            } catch (e: SQLException) {
                e.printStackTrace()
            }
            return version
        }

    private fun setDatabaseVersion(context: Context, version: Int?) {
        val entity = DataBaseVersion()
        // The fixed id 1 makes createOrUpdate overwrite one row instead of appending a row per
        // version.
        entity.setId(1L)
        entity.setVersion(version ?: 0)
        entity.setVersionName(getVersionName(context))
        try {
            Im.getInstance().getDataBaseManager()!!.getDao(DataBaseVersion::class.java).createOrUpdate(entity)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    @Synchronized
    fun getSyncVersion(): Long? {
        // Stays -1 when no row exists or the query fails, which initApp reads as never synced.
        var version = -1L
        try {
            version = Im.getInstance().getDataBaseManager()!!.getDao(SyncVersion::class.java).queryBuilder().queryForFirst()?.getVersion() ?: -1
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return version
    }

    @Throws(SQLException::class)
    fun setSyncVersion(version: Long?) {
        val entity = SyncVersion()
        entity.setId(1)
        entity.setVersion(version ?: 0)
        Im.getInstance().getDataBaseManager()!!.getDao(SyncVersion::class.java).createOrUpdate(entity)
    }

    // 从10600版本升级时补建表和tcpGroup的新字段
    @Throws(Exception::class)
    private fun upgradeDatabase(oldVersion: Int?) {
        if (oldVersion != null && oldVersion == 10600) {
            TableUtils.createTableIfNotExists(Im.getInstance().getDataBaseManager()!!.getConnectionSource(), GroupBak::class.java)
            TableUtils.createTableIfNotExists(Im.getInstance().getDataBaseManager()!!.getConnectionSource(), UnRead::class.java)
            // Each ALTER has its own try so that a column which already exists does not stop the
            // remaining columns from being added.
            try {
                Im.getInstance().getDataBaseManager()!!.getWritableDatabase().execSQL("alter table tcpGroup add column parentid varchar(1000)")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                Im.getInstance().getDataBaseManager()!!.getWritableDatabase().execSQL("alter table tcpGroup add column imageJson varchar(65535)")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                Im.getInstance().getDataBaseManager()!!.getWritableDatabase().execSQL("alter table tcpGroup add column type INT DEFAULT 0")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
