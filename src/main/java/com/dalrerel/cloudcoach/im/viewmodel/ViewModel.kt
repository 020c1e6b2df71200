/*
 * Base view model that holds the Context, an optional bound BaseView and the shared loading-dialog
 * helpers used by subclasses. It also looks up locally stored groups by id.
 */
package com.dalrerel.cloudcoach.im.viewmodel

import com.j256.ormlite.dao.Dao

import android.content.Context

import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.comm.view.BaseView
import com.dalrerel.cloudcoach.im.model.GroupBak
import com.dalrerel.cloudcoach.im.widget.LoadingDialog

import java.sql.SQLException

open class ViewModel(protected val context: Context) {

    protected var canCancel: Boolean = true

    protected var baseView: BaseView? = null

    open fun bindView(baseView: BaseView) {
        this.baseView = baseView
    }

    protected fun showProcess() {
        LoadingDialog.getInstance(context).show()
    }

    protected fun hideProcess() {
        LoadingDialog.getInstance().dismiss()
    }

    /**
     * Synchronized on this instance, so lookups run one at a time; a SQLException yields null.
     */
    @Synchronized
    open fun getGroup(groupId: String?): GroupBak? {
        return try {
            Im.getInstance().dataBaseManager!!.getDao<Dao<GroupBak, Any>, GroupBak>(GroupBak::class.java).queryForId(groupId)
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
    }

}
