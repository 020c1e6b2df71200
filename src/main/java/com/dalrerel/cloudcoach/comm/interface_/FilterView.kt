/*
 * Merges BaseView and ViewCallbacks.FilterView into a single view type that adds no members.
 */
package com.dalrerel.cloudcoach.comm.interface_

import com.dalrerel.cloudcoach.comm.view.ViewCallbacks
import com.dalrerel.cloudcoach.comm.model.CommFilterEntity
import com.dalrerel.cloudcoach.comm.view.BaseView

interface FilterView : BaseView, ViewCallbacks.FilterView {

}
