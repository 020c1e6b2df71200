/*
 * Shows a list of voice memos and keeps each row's play icon and time text in step with playback.
 * initView must run first: it builds the adapter through the overridable initAdapter and attaches
 * it. It also registers MyHandler with MediaManager so playback messages come back to this
 * fragment. setInterfaceView and setDetail act through the adapter and do nothing while it is
 * null. Each playback message carries a memo uri in obj, which is matched against a row view's tag
 * to find the row to update. deleteVoice finds a memo by id and removes that one row from the
 * adapter's list.
 */
package com.dalrerel.cloudcoach.home.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.VoiceMemosDetail
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.home.adapter.VoiceMemosAdapter
import com.dalrerel.cloudcoach.home.view.VoiceMemosView
import com.dalrerel.cloudcoach.im.manager.MediaManager

import io.reactivex.rxjava3.core.Observable
import io.rong.imlib.model.Conversation

import java.lang.ref.WeakReference

open class VoiceMemosFragment : BaseFragment() {
    /**
     * Created on first use in initView; requireActivity makes this throw if the fragment is not
     * attached.
     */
    private val handler : MyHandler by lazy { MyHandler(requireActivity()) }
    private var listDatail: List<VoiceMemosDetail>? = null
    private var voiceMemosListView : RecyclerView? = null
    protected var voiceMemosAdapter : VoiceMemosAdapter? = null
    var conversation : Conversation? = null

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        initAdapter()
        voiceMemosListView = view?.findViewById(R.id.voiceMemosList)
        voiceMemosListView?.layoutManager = LinearLayoutManager(activity)
        voiceMemosListView?.adapter = voiceMemosAdapter
        // From here on MediaManager's START, STOP, COMPLETE and PROCESS messages reach
        // MyHandler.handleMessage.
        MediaManager.getInstance(requireActivity()).setHandler(handler)
    }

    open fun initAdapter() {
        voiceMemosAdapter = VoiceMemosAdapter(requireActivity())
    }

    fun setInterfaceView(voiceMemosView : VoiceMemosView) {
        voiceMemosAdapter?.setView(voiceMemosView)
    }



    /**
     * Linear search by id, then removes only the matching row; for ids [a, b, c], deleting "b"
     * gives index 1, the list becomes [a, c], and position 1 is notified.
     */
    fun deleteVoice(id: String) {
        Observable.just(id)
            .flatMap {
                var index = -1
                // The !! throws if initAdapter has not yet run.
                for (i in 0 until voiceMemosAdapter!!.itemCount) {
                    if (voiceMemosAdapter?.dataList?.get(i)?.id == it) {
                        index = i
                        break
                    }
                }
                Observable.just(index)
            }
            .let { RxHelper.handleObservable(it, this) }
            ?.subscribe(object : RxSubscriber<Int>() {
                override fun _onNext(t: Int?) {
                    // -1 means no row had this id, so nothing is removed.
                    if (t == -1) {
                        return
                    }
                    voiceMemosAdapter?.dataList?.removeAt(t ?: 0)
                    voiceMemosAdapter?.notifyItemRemoved(t ?: 0)
                }

                override fun _onError(errorMsg: String?) {
                }
            })
        // Points listDatail at the adapter's own list object rather than keeping a separate list.
        listDatail = voiceMemosAdapter?.dataList
    }


    fun setDetail(listDatail: List<VoiceMemosDetail>?) {
        this.listDatail = listDatail
        voiceMemosAdapter?.setDataList(listDatail)
    }

    override fun onDestroy() {
        super.onDestroy()
        voiceMemosAdapter?.stopVoice()
    }

    override fun getLayoutId() = R.layout.ch_voice_memos_fragment


    /**
     * Holds the context only weakly and ignores messages once it has been collected; the rows it
     * updates come from the outer fragment's list view.
     */
    inner class MyHandler(context: Context) : Handler() {
        private val weakReference = WeakReference<Context>(context)
        override fun handleMessage(msg: Message) {
            if (weakReference.get() != null) {
                super.handleMessage(msg)
                val uri = msg.obj as String
                // An empty uri, or no row currently tagged with it, ends handling quietly.
                if (TextUtils.isEmpty(uri)) return
                val item = voiceMemosListView?.findViewWithTag<View>(uri) ?: return
                val voiceIcon = item.findViewById<View>(R.id.voice_icon) as ImageView
                val voiceStart = item.findViewById<View>(R.id.voiceStart) as ImageView
                val voiceTimeLength = item.findViewById<View>(R.id.voiceTimeLength) as TextView
                // START shows the stop button and the playing icon; COMPLETE and STOP both restore
                // the idle icons, but only COMPLETE resets the text to the full length.
                if (msg.what == MediaManager.MSG_START) {
                    voiceStart.setImageResource(R.mipmap.ch_voice_stop)
                    voiceIcon.setImageResource(R.mipmap.ch_voice_playing)
                } else if (msg.what == MediaManager.MSG_COMPLETE) {
                    voiceStart.setImageResource(R.mipmap.ch_voice_start)
                    voiceIcon.setImageResource(R.mipmap.ch_voice_normal)
                    // The time view's tag must hold the total length as an integer string, or
                    // toInt throws.
                    val timeLength = voiceTimeLength.tag.toString().toInt()
                    voiceTimeLength.text = VoiceMemosAdapter.timeParse(timeLength)
                } else if (msg.what == MediaManager.MSG_STOP) {
                    voiceStart.setImageResource(R.mipmap.ch_voice_start)
                    voiceIcon.setImageResource(R.mipmap.ch_voice_normal)
                } else if (msg.what == MediaManager.MSG_PROCESS) {
                    // show the remaining time based on the playback progress percentage
                    val timeLength = voiceTimeLength.tag.toString().toInt()
                    // Returns early if the fragment is detached; with a tag of 60 and a progress
                    // value of 25, the fraction is (100 - 25) / 100 = 0.75, so 45 is shown.
                    val process = (100 - MediaManager.getInstance(activity ?: return).getProcessValue()) / 100.0f
                    val nowPlay = (timeLength * process).toInt()
                    voiceTimeLength.text = VoiceMemosAdapter.timeParse(nowPlay)
                }
            }
        }
    }
}
