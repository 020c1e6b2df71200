/*
 * Loads weekly statistics and a client's participant list from the backend, keeps the last
 * received items of each in memory, and filters those in-memory copies by keyword without another
 * request. Each load posts a JSON map holding the token plus any set parameters, converts the
 * reply into a typed entity and hands it to the attached view. The load succeeds only if the view
 * implements the matching view interface, since each method casts it. A filter call works only on
 * what the latest successful load cached, so it yields an empty list until a load has stored
 * items.
 */
package com.dalrerel.cloudcoach.weekly.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.client.model.ClientParticipantList
import com.dalrerel.cloudcoach.client.view.ClientParticipantListView
import com.dalrerel.cloudcoach.client.viewmodel.ClientOtherListViewModel
import com.dalrerel.cloudcoach.comm.model.ShareMemberModel
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.weekly.entity.WeeklyStatisticsDepEntity
import com.dalrerel.cloudcoach.weekly.entity.WeeklyStatisticsDepItemEntity
import com.dalrerel.cloudcoach.weekly.view.WeeklyStatisticsDepListView
import io.reactivex.rxjava3.core.Observable

class WeeklyNewlyClientViewModel(baseView: BaseView) : ViewModel(baseView) {
    companion object {
        /**
         * Remote method name that loadData posts to.
         */
        var METHOD = "pp.weekly.statistical_weekly_single_skip"
    }

    /**
     * Cache of the last non-null statistics list; filter searches it.
     */
    protected var allList: ArrayList<WeeklyStatisticsDepItemEntity> = arrayListOf()


    /**
     * Reads the five query fields at call time, so they must be assigned before calling.
     */
    fun loadData(){
        val params = hashMapOf<String, Any?>()
        params["token"] = token

        // Each optional field is put in the map only when non-null, so an unset field is left out
        // of the request rather than sent as null.
        skip_type?.let {
            params["skip_type"] = skip_type
        }

        skip_value?.let {
            params["skip_value"]=skip_value
        }

        key_value?.let {
            params["key_value"]=key_value
        }

        query_time?.let {
            params["query_time"]=query_time
        }

        filtrate?.let {
            params["filtrate"]=filtrate
        }

        // The cast throws unless the attached view implements WeeklyStatisticsDepListView.
        val loadView: WeeklyStatisticsDepListView = this.view as WeeklyStatisticsDepListView
        // If doPost returns null, nothing is subscribed and the view gets no callback. The reply
        // is serialized and parsed again to turn the untyped result into
        // WeeklyStatisticsDepEntity.
        doPost(METHOD, JSONExtension.toJSONString(params))?.flatMap { o ->
            Observable.just(
                JSONExtension.parseObject(
                    JSONExtension.toJSONString(o),
                    WeeklyStatisticsDepEntity::class.java
                )
            )
        }?.subscribe(object : RxSubscriber<WeeklyStatisticsDepEntity?>() {
            override fun _onNext(t: WeeklyStatisticsDepEntity?) {
               // A reply with a null list leaves the previous cache in place, yet the view is
               // still told of success with that reply.
               if(t?.list!=null){
                   allList.clear()
                   allList.addAll(t.list!!)
               }
                loadView.onLoadSuccess(t)
            }

            override fun _onError(msg: String?) {
                loadView.onLoadFail(msg)
            }

        })
    }

    // Filters the loaded items by name; an empty keyword returns all of them
    fun filter(keyword: String) {
        val loadView: LoadListView<WeeklyStatisticsDepItemEntity> = this.view as LoadListView<WeeklyStatisticsDepItemEntity>
        // Matching uses String.contains, which is case-sensitive: for names "Alice", "alice" and
        // null, the keyword "Ali" keeps only "Alice", and the null name is skipped.
        Observable.just(keyword).flatMap {
            if (!TextUtils.isEmpty(keyword)) {
                val tmp: MutableList<WeeklyStatisticsDepItemEntity> = mutableListOf()
                allList.forEach {
                    if (it.name != null) {
                        if (it.name!!.contains(keyword)) {
                            tmp.add(it)
                        }
                    }
                }
                return@flatMap Observable.just(tmp)
            }
            // With an empty keyword the cached list itself is emitted rather than a filtered copy.
            return@flatMap Observable.just(allList)
        }.subscribe(object : RxSubscriber<List<WeeklyStatisticsDepItemEntity>?>() {
            override fun _onNext(t: List<WeeklyStatisticsDepItemEntity>?) {
                loadView.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                loadView.loadFail(msg)
            }

        })
    }

    /**
     * Participant cache, kept separate from allList so the two filters don't mix.
     */
    protected var allListP: ArrayList<ShareMemberModel> = arrayListOf()

    /**
     * Uses the participant-list method of ClientOtherListViewModel; a null clientId leaves "id"
     * out of the request.
     */
    fun loadParticipantData(clientId:String?){
        val params = hashMapOf<String, Any?>()
        params["token"] = token
        clientId?.let {
            params["id"] = it
        }
        val loadView: ClientParticipantListView = this.view as ClientParticipantListView
        doPost(ClientOtherListViewModel.PARTICIPANT_LIST_METHOD, JSONExtension.toJSONString(params))?.flatMap { o ->
            Observable.just(
                JSONExtension.parseObject(
                    JSONExtension.toJSONString(o),
                    ClientParticipantList::class.java
                )
            )
        }?.subscribe(object : RxSubscriber<ClientParticipantList?>() {
            override fun _onNext(t: ClientParticipantList?) {
                // As in loadData, a null list keeps the earlier participants cached.
                if(t?.list!=null){
                    allListP.clear()
                    allListP.addAll(t.list!!)
                }
                loadView.onLoadSuccess(t)
            }

            override fun _onError(msg: String?) {
                loadView.onLoadFail(msg)
            }

        })
    }

    // Filters the loaded participants by real name; an empty keyword returns all of them
    fun filterP(keyword: String) {
        // Needs the view to implement LoadListView of ShareMemberModel, otherwise the cast throws.
        val loadView: LoadListView<ShareMemberModel> = this.view as LoadListView<ShareMemberModel>
        Observable.just(keyword).flatMap {
            if (!TextUtils.isEmpty(keyword)) {
                val tmp: MutableList<ShareMemberModel> = mutableListOf()
                allListP.forEach {
                    if (it.realname != null) {
                        if (it.realname!!.contains(keyword)) {
                            tmp.add(it)
                        }
                    }
                }
                return@flatMap Observable.just(tmp)
            }
            return@flatMap Observable.just(allListP)
        }.subscribe(object : RxSubscriber<List<ShareMemberModel>?>() {
            override fun _onNext(t: List<ShareMemberModel>?) {
                loadView.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                loadView.loadFail(msg)
            }

        })
    }

    /**
     * Optional query parameters for loadData; a null value is not sent.
     */
    var skip_type:String?=null
    var skip_value:String?=null
    var key_value:String?=null
    var query_time:String?=null
    var filtrate:String?=null

}
