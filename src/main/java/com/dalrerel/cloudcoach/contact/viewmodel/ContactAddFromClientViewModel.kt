/*
 * Refreshes the owning client's detail, then loads the contact form template and reports it to the
 * base view as a FieldTemplateView. getClientData reads clientDetail from a lazily built
 * ClientDetailViewModel that shares this base view.
 */
package com.dalrerel.cloudcoach.contact.viewmodel

import com.dalrerel.cloudcoach.client.viewmodel.ClientDetailViewModel
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.FieldTemplateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity

class ContactAddFromClientViewModel: ContactAddViewModel {

    private val clientDetailViewModel by lazy { ClientDetailViewModel(baseView!!) }

    var clientId: String? = null
    constructor(baseView: BaseView) : super(baseView)

    override fun loadTemplate() {
        // The cast throws if the base view does not implement FieldTemplateView.
        val view = baseView as FieldTemplateView
        // The refreshed detail is discarded, and flatMap only orders the template load after the
        // refresh. If refreshDetail returns null, nothing is subscribed and no callback fires.
        clientDetailViewModel.refreshDetail(clientId)?.flatMap { s -> loadTemplateData() }?.subscribe(object :
            RxSubscriber<EditTemplateDescEntity>() {
            override fun _onNext(t: EditTemplateDescEntity) {
                view.onLoadTemplateSuccess(t)
            }

            override fun _onError(msg: String) {
                view.onLoadTemplateFail(msg)
            }

        })
    }

    fun getClientData() = clientDetailViewModel.clientDetail
}
