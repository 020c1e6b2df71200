/*
 * Loads a client's contacts or participants through a remote call, keeps the full result in a
 * cache, and filters that cache locally by name. Each load puts the token and an optional client
 * id into a map, posts it as JSON, and converts the untyped reply into a typed list. It then
 * replaces the matching cache and passes the result to the view. The filter methods read only the
 * caches, so they return nothing until a load has succeeded.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.client.model.ClientContactList
import com.dalrerel.cloudcoach.client.model.ClientParticipantList
import com.dalrerel.cloudcoach.client.view.ClientContactListView
import com.dalrerel.cloudcoach.client.view.ClientParticipantListView
import com.dalrerel.cloudcoach.comm.model.ShareMemberModel
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource

/**
 * 客户联系人，与干系人列表
 */
class ClientOtherListViewModel(baseView: BaseView) : ViewModel(baseView) {

    /**
     * These are mutable companion vars, so changing one changes the method name used by every
     * instance.
     */
    companion object {
        var CONACT_LIST_METHOD = "pp.contact.client_all_contact"
        var PARTICIPANT_LIST_METHOD = "pp.client.client_participant"
    }

    //Other-联系人所有列表
    protected var allList = ArrayList<ClientContactList.ContactItem>()

    /**
     * 加载客户联系人列表
     */
    fun loadConactsData(clientId: String?){
        val params = HashMap<String, Any?>()
        params.put("token", token)
        // When clientId is null, the request carries only the token.
        if(clientId != null){
            params.put("client_id", clientId)
        }
        // The view is cast before the request is sent, so a view that is not a
        // ClientContactListView throws here.
        val contactView = view as ClientContactListView
        doPostNoDialog(CONACT_LIST_METHOD,
            JSONExtension.toJSONString(params))
            ?.flatMap { o->parseContacts(o)}
            ?.subscribe(object : RxSubscriber<ClientContactList>(){
                override fun _onNext(t: ClientContactList?) {
                    // The cache is replaced only when the list is non-null; a null list keeps the
                    // old cache, but the view still receives the result.
                    t?.list?.let{
                        allList.clear()
                        allList.addAll(t.list!!)
                    }
                    contactView.onLoadSuccess(t)
                }

                override fun _onError(msg: String?) {
                    contactView.onLoadFail(msg)
                }
            })
    }

    /**
     * Serialises the untyped reply back to JSON and parses it as ClientContactList.
     */
    private fun parseContacts(o: Any?): ObservableSource<ClientContactList>  {
        return Observable.just(JSONExtension.parseObject(
            JSONExtension.toJSONString(o), ClientContactList::class.java))
    }

    /**
     * Filters contacts from the cache loaded by loadConactsData, without a new request.
     */
    fun filter(keyword: String){
        val view = view as LoadListView<ClientContactList.ContactItem>
        Observable.just(keyword).flatMap<List<ClientContactList.ContactItem>> {
            // The match is a case-sensitive substring test on contact_name, and null names never
            // match; for example "Li" matches "Li Wei" but not "li wei".
            if(!TextUtils.isEmpty(keyword)){
                Observable.just(allList.filter {
                    it.contact_name?.contains(keyword) == true
                })
            }else{
                // An empty keyword passes the cache list itself rather than a filtered copy.
                Observable.just(allList)
            }
        }.subscribe(object : RxSubscriber<List<ClientContactList.ContactItem>>(){
            override fun _onNext(t: List<ClientContactList.ContactItem>?) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }
        })
    }

    //Participant-干系人列表
    protected var allListP = ArrayList<ShareMemberModel>()
    /**
     * 加载客户干系人列表
     */
    fun loadParticipantData(clientId: String?){
        val params = HashMap<String, Any?>()
        params.put("token", token)
        if(clientId != null){
            // The participant call sends the client id under "id", not "client_id".
            params.put("id", clientId)
        }
        val participantView = view as ClientParticipantListView
        doPost(PARTICIPANT_LIST_METHOD,
            JSONExtension.toJSONString(params))
            ?.flatMap { o->parseParticipants(o)}
            ?.subscribe(object : RxSubscriber<ClientParticipantList>(){
                override fun _onNext(t: ClientParticipantList?) {
                    // A null list leaves allListP unchanged, as with the contact cache.
                    t?.list?.let{
                        allListP.clear()
                        allListP.addAll(t.list!!)
                    }
                    participantView.onLoadSuccess(t)
                }

                override fun _onError(msg: String?) {
                    participantView.onLoadFail(msg)
                }
            })
    }

    private fun parseParticipants(o: Any?): ObservableSource<ClientParticipantList>  {
        return Observable.just(JSONExtension.parseObject(
            JSONExtension.toJSONString(o), ClientParticipantList::class.java))
    }

    /**
     * Works like filter, but over allListP and matching on realname.
     */
    fun filterP(keyword: String){
        val view = view as LoadListView<ShareMemberModel>
        Observable.just(keyword).flatMap<List<ShareMemberModel>> {
            if(!TextUtils.isEmpty(keyword)){
                Observable.just(allListP.filter {
                    it.realname?.contains(keyword) == true
                })
            }else{
                Observable.just(allListP)
            }
        }.subscribe(object : RxSubscriber<List<ShareMemberModel>>(){
            override fun _onNext(t: List<ShareMemberModel>?) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }
        })
    }
}
