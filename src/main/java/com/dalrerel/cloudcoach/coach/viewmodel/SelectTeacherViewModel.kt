/*
 * Fetches the teacher list once and filters it on the device by name. loadData posts the token,
 * turns the response into TeacherBean objects, caches them in allList and shows them. filter
 * searches only that cache, so it finds nothing until loadData has succeeded. Both methods send
 * their results to the same RefreshListView.
 */
package com.dalrerel.cloudcoach.coach.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.coach.model.TeacherBean
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable

class SelectTeacherViewModel(baseView: BaseView) : ViewModel(baseView) {
    /**
     * Holds the last successful load. Each response replaces it, and filter reads it.
     */
    val allList = ArrayList<TeacherBean>()

    fun loadData() {
        val params = HashMap<String, Any>()
        params.put("token", getToken())

        val view = getView() as RefreshListView<TeacherBean>
        doPostNoDialog(
            LIST_METHOD,
            JSONExtension.toJSONString(params)
        )?.flatMap {
            // The response is written back to JSON text and parsed again as an array of
            // TeacherBean.
            Observable.just(
                JSONExtension.parseArray(
                    JSONExtension.toJSONString(it),
                    TeacherBean::class.java
                )
            )
        }?.subscribe(object : RxSubscriber<List<TeacherBean>>() {
            override fun _onNext(t: List<TeacherBean>?) {
                // A null result keeps the previous cache, yet null is still passed on to the view.
                t?.let {
                    allList.clear()
                    allList.addAll(it)
                }
                view.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }
        })
    }

    fun filter(keyword: String) {
        val view = getView() as RefreshListView<TeacherBean>

        Observable.just(keyword)
            .flatMap {
                if (!TextUtils.isEmpty(keyword)) {
                    // This is a case-sensitive substring match on realname, and teachers with no
                    // realname never match. For example, keyword "Li" matches "Li Wei" but not "li
                    // wei".
                    Observable.just(allList.filter { it.realname?.contains(keyword) ?: false })
                } else {
                    // An empty keyword shows the whole cache.
                    Observable.just(allList)
                }
            }
            .subscribe(object : RxSubscriber<List<TeacherBean>>() {
                override fun _onNext(t: List<TeacherBean>?) {
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }

            })
    }

    companion object {
        var LIST_METHOD = "pp.member.search_teacher"
    }
}
