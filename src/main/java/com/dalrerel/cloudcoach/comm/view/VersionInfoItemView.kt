/*
 * Joins BaseView with ViewCallbacks item callbacks for element type T.
 */
package com.dalrerel.cloudcoach.comm.view

interface VersionInfoItemView<T> : BaseView, ViewCallbacks.VersionInfoItemView<T> {
}
