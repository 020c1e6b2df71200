/*
 * Generic view type joining BaseView with the ViewCallbacks.PageView<T> callbacks.
 */
package com.dalrerel.cloudcoach.comm.view

interface PageView<T> : BaseView, ViewCallbacks.PageView<T> {

    // 获取集团下部门数据
}
