/*
 * Reports a save result: the saved id on success, or a message on failure; both may be null.
 */
package com.dalrerel.cloudcoach.weekly.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface SaveView : BaseView {
    /**
     * 保存成功
     */
    fun onSaveSuccess(id: String?);

    /**
     * 保存失败
     */
    fun onSaveFail(msg: String?);
}
