/*
 * Takes only the ViewCallbacks.FieldTemplateView callbacks and does not extend BaseView.
 */
package com.dalrerel.cloudcoach.comm.view

import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity

interface FieldTemplateView : ViewCallbacks.FieldTemplateView {

}
