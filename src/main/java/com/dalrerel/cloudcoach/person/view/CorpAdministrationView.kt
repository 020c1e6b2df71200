/*
 * A marker view type that adds no callbacks beyond those inherited from BaseView.
 */
package com.dalrerel.cloudcoach.person.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface CorpAdministrationView : BaseView{
}
