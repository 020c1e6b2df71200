package com.dalrerel.cloudcoach.home.viewmodel

import com.dalrerel.cloudcoach.comm.model.TipItem
import com.dalrerel.cloudcoach.comm.model.TodoItem
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.home.view.HomeTodoTipView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

class HomeTodoAndTipViewModel(baseView: BaseView) : ViewModel(baseView) {

    companion object {
        const val TIP_LIST_METHOD = "pp.index.index1_intellisense"
        const val TODO_LIST_METHOD = "pp.index.index2_commission"
    }

    var data = Data()

    /**
     * Loads the todo list first, then the tip list, and reports both to the view.
     */
    @Synchronized
    fun loadData() {
        val view = getBaseView() as HomeTodoTipView
        val model = this
        loadTodo()?.flatMap(Function<String, ObservableSource<String>?> {
            loadTip()
        })?.subscribe(object : RxSubscriber<String>() {
            override fun _onError(msg: String?) {
                view.onFail(msg)
            }

            override fun _onNext(t: String?) {
                // The view receives the same Data instance that this model keeps changing, so a
                // later loadData call changes lists the view already holds.
                view.onSuccess(model.data)
            }

        })
    }

    private fun loadTip(): Observable<String>? {
        val params = HashMap<String, Any?>()
        params["token"] = getToken()
        return doPostNoDialog(TIP_LIST_METHOD, JSONExtension.toJSONString(params))
            ?.flatMap {
                val json = JSONExtension.toJSONString(it)
                Log.d("*************", json)
                val list = JSONExtension.parseArray(json, TipItem::class.java)
                // Clearing before adding leaves only the latest response in the list. When
                // parseArray returns null, the list stays empty.
                data.tipList.clear()
                if (list != null) {
                    data.tipList.addAll(list)
                }
                Observable.just(json)
            }
    }

    private fun loadTodo(): Observable<String>? {
        val params = HashMap<String, Any?>()
        params["token"] = getToken()
        return doPostNoDialog(TODO_LIST_METHOD, JSONExtension.toJSONString(params))
            ?.flatMap {
                val json = JSONExtension.toJSONString(it)
                Log.d("*************", json)
                val list = JSONExtension.parseArray(json, TodoItem::class.java)
                data.todoList.clear()
                if (list != null) {
                    data.todoList.addAll(list)
                }
                Observable.just(json)
            }
    }

    /**
     * Inner class, so each instance belongs to this model. Both lists stay empty until a load
     * fills them.
     */
    inner class Data {
        var todoList = ArrayList<TodoItem>()
        var tipList = ArrayList<TipItem>()
    }
}
