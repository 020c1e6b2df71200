/*
 * A marker type that declares nothing beyond what BaseView already requires.
 */
package com.dalrerel.cloudcoach.person.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface ProductView : BaseView {
}
