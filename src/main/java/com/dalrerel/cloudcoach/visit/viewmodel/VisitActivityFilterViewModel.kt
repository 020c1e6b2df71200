/*
 * Loads the filter options for a list screen. getParams supplies the token and module name, and
 * loadFilter posts them to METHOD with no dialog. The reply is parsed into CommFilterDataEntity
 * items and the "look_oneself" entry is removed. The remaining list goes to a RefreshListView.
 * Both methods are open, so a subclass can request another module or handle the list differently.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.client.model.CommFilterDataEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension

import java.util.ArrayList
import java.util.HashMap

open class VisitActivityFilterViewModel : ViewModel {
   companion object {
       public const val METHOD: String = "pp.module.get_filter_list"
   }

    constructor(baseView: BaseView) : super(baseView) {
    }

    /**
     * The default module is "top_client_list_filter". Overriding this changes the filter set that
     * loadFilter asks for.
     */
    public open fun getParams(): HashMap<String, Any?>{
        var params = hashMapOf<String, Any?>(
            "token" to token,
            "module" to "top_client_list_filter"
        )
        return params;
    }


    open fun loadFilter(){
        var params = getParams();
        // The host view must implement RefreshListView of CommFilterDataEntity, or this cast
        // throws.
        var view: RefreshListView<CommFilterDataEntity> = getView() as RefreshListView<CommFilterDataEntity>
        this.doPostNoDialog(METHOD,JSONExtension.toJSONString(params))
            ?.map {
                var str = JSONExtension.toJSONString(it)
                // The response is serialized back to JSON and parsed as an array, so the reply
                // must be a JSON array of filter objects.
                var list = JSONExtension.parseArray(str, CommFilterDataEntity::class.java);
                var  arrayList = ArrayList<CommFilterDataEntity>()
                //过滤掉查看自己
                for (entity in list){
                    if(entity.key == "look_oneself") continue;
                    arrayList.add(entity)
                }
                arrayList
            }
            ?.subscribe(object : RxSubscriber<MutableList<CommFilterDataEntity>>() {
                override fun _onNext(t: MutableList<CommFilterDataEntity>) {
                    view?.refreshComplete(t);
                }

                override fun _onError(msg: String) {
                    view?.refreshFail(msg)
                }
            })
    }

}
