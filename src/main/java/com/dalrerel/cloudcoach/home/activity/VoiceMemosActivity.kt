/*
 * Shows a list of voice memos inside a hosted fragment, with loading, refreshing and deleting done
 * through a view model that is built with this activity. The view model reports back through the
 * load, refresh and delete callbacks this activity implements, and each callback updates the
 * status view and the fragment. Load and refresh successes both end in onLoadEnd, which passes the
 * list to the fragment. A delete starts in onDeleteVoice and finishes in onDelSuccess, which
 * removes the memo from the fragment.
 */
package com.dalrerel.cloudcoach.home.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.VoiceMemosDetail
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.home.fragment.VoiceMemosFragment
import com.dalrerel.cloudcoach.home.view.VoiceMemosView
import com.dalrerel.cloudcoach.home.viewmodel.VoiceMemosViewModel
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import kotlinx.android.synthetic.main.ch_voice_memos_activity.*

open class VoiceMemosActivity : BaseActivity(), LoadListView<VoiceMemosDetail>,
    RefreshListView<VoiceMemosDetail>, DelView, VoiceMemosView {

    protected var voiceMemosViewModel: VoiceMemosViewModel? = null
    protected var voiceMemosFragment: VoiceMemosFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_voice_memos_activity
    }

    // The order matters: initFragment and initViewModel must run first, because replaceFragment,
    // the refresh listener and loadData all use the objects they create.
    override fun initView(savedInstanceState: Bundle?) {
        initFragment()
        initViewModel()

        statusView.bindView(this)
        titleBar?.text = "语音备忘录"
        backButton?.visibility = View.VISIBLE
        backButton?.setOnClickListener { finish() }

        replaceFragment(R.id.container, voiceMemosFragment)
        contentView?.setOnRefreshListener { voiceMemosViewModel?.refresh() }
        loadData()
    }

    // Subclasses can override this and initViewModel to supply their own fragment or view model
    // before initView uses them.
    open fun initFragment(){
        voiceMemosFragment = VoiceMemosFragment()
    }
    open fun initViewModel(){
        voiceMemosViewModel = VoiceMemosViewModel(this)
    }

    override fun startLoad() {
        loadData()
    }

    // Marks the status view as loading, asks the view model for the details, and also starts the
    // refresh control's automatic refresh.
    private fun loadData(){
        statusView?.onLoad()
        voiceMemosViewModel?.loadDetail()
        contentView.autoRefresh()
    }

    override fun loadComplete(obj: MutableList<VoiceMemosDetail>?) {
        onLoadEnd(obj)
    }

    override fun loadFail(msg: String?) {
        contentView?.finishRefresh()
        statusView?.onFail()
    }

    override fun refreshComplete(obj: MutableList<VoiceMemosDetail>?) {
        onLoadEnd(obj)
    }

    override fun refreshFail(msg: String?) {
        loadFail(msg)
    }

    // Re-registers this activity with the fragment on every completion before handing over the
    // list. A null list counts as success and does not show the empty state; only a non-null empty
    // list does.
    private fun onLoadEnd(obj: MutableList<VoiceMemosDetail>?){
        contentView?.finishRefresh()
        voiceMemosFragment?.setInterfaceView(this)
        voiceMemosFragment?.setDetail(obj)

        statusView?.onSuccess()
        if(obj?.isEmpty() == true){
            statusView.onEmpty()
        }
    }

    override fun onDelSuccess(obj: Any?) {
        voiceMemosFragment?.deleteVoice(obj.toString())
    }

    override fun onDelFail(msg: String?) {
        ToastUtils.alert(this, msg)
    }

    override fun onDeleteVoice(id: String?) {
        voiceMemosViewModel?.delDetail(id as String)
    }
}
