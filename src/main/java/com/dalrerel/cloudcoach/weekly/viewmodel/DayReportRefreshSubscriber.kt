/*
 * Sends a parsed day-report page to the page view, as a first page when pageNum is 1 and as an
 * appended page otherwise. It then points the model at the page after this one. Errors go to
 * onLoadFail.
 */
package com.dalrerel.cloudcoach.weekly.viewmodel

import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.weekly.entity.DayReportEntity

class DayReportRefreshSubscriber(var view: PageView<DayReportEntity.ListDTO>,private var model: DayReportListViewModel) : RxSubscriber<DayReportEntity>() {
    override fun _onNext(t: DayReportEntity?) {
        // A null result also takes the else branch, so onNextPageSuccess gets a null list.
        if (t != null && t.pageNum == 1) {
            view.run {
                onFirstPageSuccess(t.list)
            }
        } else {
            view.run {
                onNextPageSuccess(t?.list)
            }
        }
        // The next request asks for the page after the one just received
        model.pageNo = t?.pageNum ?: 0
        // For example, pageNum 2 sets pageNo to 3, while a null result gives 0 then 1.
        model.pageNo += 1
    }

    override fun _onError(msg: String) {
        view.run {
            onLoadFail(msg)
        }
    }
}
