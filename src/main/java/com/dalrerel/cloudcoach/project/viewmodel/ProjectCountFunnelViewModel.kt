/*
 * Fetches funnel statistics from the remote method in METHOD and hands the parsed result to the
 * attached view. Both entry points post a JSON parameter map, turn each response back into a JSON
 * string, parse it into ProjectCountFunnleBean on a new thread, and deliver it on the main thread.
 * loadData sends only the token and reports to a LoadItemView. changeTime builds its map with
 * getTimeParams, shows a loading dialog and reports to a RefreshItemView, dismissing the dialog on
 * success and on error alike.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.project.model.ProjectCountFunnleBean
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class ProjectCountFunnelViewModel(baseView: BaseView) : ProjectCountViewModel(baseView) {
    companion object {
        const val METHOD = "pp.projectStatistics.project_funnel"
    }

    /**
     * baseView must implement RefreshItemView here, otherwise the cast throws ClassCastException
     * before any request is made.
     */
    override fun changeTime(key: String?, value: String?) {
        val params = getTimeParams(key, value)
        // The dialog is shown before the request and is closed only in the two subscriber
        // callbacks, so it stays up until a result or an error arrives.
        LoadingDialog.getInstance(context).show()
        val view = baseView as RefreshItemView<ProjectCountFunnleBean>
        doPostNoDialog(METHOD, JSONExtension.toJSONString(params))
            ?.map {
                // The response is serialized and parsed again so that whatever object
                // doPostNoDialog emits becomes the typed bean.
                val json = JSONExtension.toJSONString(it)
                Log.d("*******************", json)
                JSONExtension.parseObject(json, ProjectCountFunnleBean::class.java)
            }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.newThread())
            ?.subscribe(object : RxSubscriber<ProjectCountFunnleBean>() {
                override fun _onNext(t: ProjectCountFunnleBean?) {
                    LoadingDialog.getInstance().dismiss()
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String?) {
                    LoadingDialog.getInstance().dismiss()
                    view.refreshFail(msg)
                }
            })
    }

    /**
     * Initial load posts only the token, with no period field, and uses no loading dialog.
     */
    override fun loadData() {
        val params = HashMap<String, String>()
        params["token"] = token
        val view = baseView as LoadItemView<ProjectCountFunnleBean>
        doPostNoDialog(METHOD, JSONExtension.toJSONString(params))
            ?.map {
                val json = JSONExtension.toJSONString(it)
                Log.d("*******************", json)
                JSONExtension.parseObject(json, ProjectCountFunnleBean::class.java)
            }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.newThread())
            ?.subscribe(object : RxSubscriber<ProjectCountFunnleBean>() {
                override fun _onNext(t: ProjectCountFunnleBean?) {
                    view.loadComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.loadFail(msg)
                }
            })
    }


}
