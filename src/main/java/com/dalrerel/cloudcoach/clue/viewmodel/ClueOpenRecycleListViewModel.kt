/*
 * Reuses the open clue list logic for a recycle list: it swaps the request method and wraps the
 * bare array response in the entity the parent expects.
 */
package com.dalrerel.cloudcoach.clue.viewmodel

import com.dalrerel.cloudcoach.clue.model.ClueOpenEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable

class ClueOpenRecycleListViewModel(baseView: BaseView) : ClueOpenListViewModel(baseView) {
    override fun getMethod(): String {
        return "pp.clue.del_pool_lists"
    }

    override fun parseData(data: String): Observable<Any> {
        val listEntity = JSONExtension.parseArray(data, ClueOpenEntity.ListEntity::class.java)
        //返回的是数组，包装成实体
        val openEntity = ClueOpenEntity()
        openEntity.list = listEntity
        // The count is the parsed array's size as text, e.g. three items give "3".
        openEntity.my_list_count = listEntity.size.toString()
        return Observable.just(openEntity)
    }
}
