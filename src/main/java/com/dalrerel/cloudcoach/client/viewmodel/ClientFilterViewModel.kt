/*
 * Fetches the client filter options and delivers them to a list view. loadFilter posts the map
 * from getParams under METHOD and parses the response into CommFilterDataEntity items. It drops
 * every item whose key is look_oneself and passes the rest to refreshComplete, or the error text
 * to refreshFail. Both methods are open, so a subclass can change the request parameters or the
 * loading itself.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import com.dalrerel.cloudcoach.client.model.CommFilterDataEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.functions.Function

open class ClientFilterViewModel(baseView: BaseView) :
    ViewModel(baseView) {
    /**
     * Returns a new map on each call, so callers can add entries without affecting later requests.
     */
    open fun getParams(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        params["token"] = getToken()
        params["module"] = "new_client_filter"
        return params
    }

    open fun loadFilter() {
        val params = getParams()
        // Only the RefreshListView interface is checked at runtime; the type argument is erased.
        val view = getView() as RefreshListView<CommFilterDataEntity>
        val observable=doPostNoDialog(METHOD, JSONExtension.toJSONString(params))
                ?.map(object : Function<Any, List<CommFilterDataEntity>> {
                    @Throws(Exception::class)
                    override fun apply(data: Any): List<CommFilterDataEntity> {
                        val string= JSONExtension.toJSONString(data)
                        val list= JSONExtension.parseArray(string, CommFilterDataEntity::class.java)
                         val listNew=ArrayList<CommFilterDataEntity>()
                        // Server order is kept and every matching entry is removed, not just the
                        // first. For example, keys [a, look_oneself, b] become [a, b].
                        for(item in list){
                            if (item.key=="look_oneself")
                                continue
                            listNew.add(item)
                        }
                        return listNew
                    }
                })
        observable?.subscribe(object : RxSubscriber<List<CommFilterDataEntity>>() {
            override fun _onNext(data: List<CommFilterDataEntity>) {
                view.refreshComplete(data)
            }

            override fun _onError(msg: String) {
                view.refreshFail(msg)
            }
        })

    }

    companion object {
        const val METHOD = "pp.module.get_filter_list"
    }
}
