/*
 * Shows a vertical list whose data and adapter come from HasJoinThemeListViewModel, inside an
 * XRefreshView that supports pull-down refresh only. Call setConversation and
 * setRefreshUnReadSubscriber before the view is created, because initView copies both into the
 * view model once. A pull-down first asks Im to pull from the server and reloads the local list
 * only when that pull returns an empty message. Resuming or unhiding the fragment skips the server
 * and reloads the local list directly. The pull subscription is kept so it can be disposed when
 * the view is destroyed.
 */
package com.dalrerel.cloudcoach.im.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.andview.refreshview.XRefreshView
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.viewmodel.HasJoinThemeListViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.rong.imlib.model.Conversation

class HasJoinThemeListFragment : BaseFragment() {

    private var list: RecyclerView? = null
    private var refreshView: XRefreshView? = null
    private var conversation: Conversation? = null

    /**
     * Copied into the view model only in initView, so calling the setter after the view exists
     * changes only this field.
     */
    private var refreshUnReadSubscriber: Observer<Int>? = null

    /**
     * Holds the subscription of the latest pull so onDestroyView can dispose it; each new pull
     * overwrites the reference.
     */
    private var pullDisposable: Disposable? = null

    /**
     * Stays null until initView runs, so search and refresh do nothing before then.
     */
    var themeViewModel: HasJoinThemeListViewModel? = null

    override fun getLayoutId(): Int {
        return R.layout.base_theme_list_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        list = view!!.findViewById<View>(R.id.list) as RecyclerView
        refreshView = view.findViewById<View>(R.id.refreshView) as XRefreshView
        themeViewModel = HasJoinThemeListViewModel(requireActivity())
        themeViewModel?.setConversation(conversation)
        themeViewModel?.setRefreshView(refreshView)
        themeViewModel?.refreshUnReadSubscriber = refreshUnReadSubscriber
        // A sync failure is printed and swallowed so the list is still set up.
        try {
            Im.instance.startSyncData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Calls the private no-argument overload below, not the override.
        this.initView()
    }

    fun setRefreshUnReadSubscriber(refreshUnReadSubscriber: Observer<Int>?) {
        this.refreshUnReadSubscriber = refreshUnReadSubscriber
    }


    fun setConversation(conversation: Conversation?) {
        this.conversation = conversation
    }

    fun search(keyword: String) {
        this.themeViewModel?.search(keyword)
    }

    private fun initView() {
        list?.layoutManager = LinearLayoutManager(activity).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        list?.adapter = themeViewModel?.themeAdapter
        refreshView?.setEmptyView(R.layout.im_list_empty_layout)
        refreshView?.setPullRefreshEnable(true)
        // Pull-up loading and auto load are turned off, so no paging happens here.
        refreshView?.setPullLoadEnable(false)
        refreshView?.setAutoLoadMore(false)
        themeViewModel?.setRefreshView(refreshView)
        refreshView?.setXRefreshViewListener(object : XRefreshView.XRefreshViewListener {
            override fun onRefresh() {
                // Pull from the server first; the local list is reloaded only when no message comes back
                Im.instance.pullData!!.pull()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(object : Observer<String> {
                        override fun onSubscribe(d: Disposable) {
                            pullDisposable = d

                        }

                        // The refresh header is stopped as successful for any value. A non-empty
                        // string such as an error text is shown as a toast and the list is left as
                        // it was; an empty string means the pull went through, so the local list
                        // is reloaded.
                        override fun onNext(s: String) {
                            refreshView?.stopRefresh(true)
                            if (!TextUtils.isEmpty(s)) {
                                ToastUtils.alert(context, s)
                            } else {
                                themeViewModel?.loadData()
                            }
                        }

                        // A failed pull stops the header as unsuccessful and shows the exception
                        // message, which may be null.
                        override fun onError(e: Throwable) {
                            refreshView?.stopRefresh(false)
                            ToastUtils.alert(context, e.message)
                        }

                        override fun onComplete() {

                        }

                    })

            }

            override fun onRefresh(isPullDown: Boolean) {

            }

            override fun onLoadMore(isSilence: Boolean) {

            }

            override fun onRelease(direction: Float) {

            }

            override fun onHeaderMove(headerMovePercent: Double, offsetY: Int) {

            }
        })
        // First load, done once the adapter and refresh view are wired to the view model.
        themeViewModel?.loadData()
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            this.refresh()
        }
    }

    /**
     * Reloads local data only, without pulling from the server.
     */
    fun refresh() {
        this.themeViewModel?.loadData()
    }

    /**
     * Disposes the pending pull before the views go away, so its callbacks don't touch the
     * destroyed refresh view.
     */
    override fun onDestroyView() {
        pullDisposable?.dispose()
        pullDisposable = null
        super.onDestroyView()
    }

}
