/*
 * Adds no requests or state; it only forwards the BaseView to ViewModel.
 */
package com.dalrerel.cloudcoach.person.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel

class CorpAdministrationModel(baseView:BaseView):ViewModel(baseView) {

    companion object

}
