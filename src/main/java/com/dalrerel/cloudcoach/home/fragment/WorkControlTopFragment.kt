/*
 * Shows a tool grid built from a WorkControlData top section and opens the audio recorder when
 * asked. The host sets the root flag with isRoot, then calls bindData, which copies that flag and
 * the section's list into a lazily built ToolAdapter. initView registers the fragment with
 * EventBus, and each Event.OnStartRecord then goes to OnStartRecord. That handler asks for
 * microphone permission if it is missing, and otherwise opens RecordManager's recorder. A denied
 * permission result only shows a toast, and recording waits for the next event.
 */
package com.dalrerel.cloudcoach.home.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.home.adapter.ToolAdapter
import com.dalrerel.cloudcoach.home.model.WorkControlData
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.RecordManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WorkControlTopFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.ch_work_control_top_fragment

    /**
     * Built on first access with requireActivity(), so bindData must run only while the fragment
     * is attached, or the access throws.
     */
    private val adapter by lazy {
        ToolAdapter(requireActivity())
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)

        requireView().findViewById<RecyclerView>(R.id.toolView).adapter = adapter
        // The grid has four columns and never scrolls by itself, so 10 tools lay out as rows of 4,
        // 4 and 2 inside the parent.
        requireView().findViewById<RecyclerView>(R.id.toolView).layoutManager = object : GridLayoutManager(activity, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
    }

    /**
     * Stored only and read by the next bindData, so isRoot must be called before bindData to reach
     * the adapter.
     */
    private var isRoot:String? = null
    fun isRoot(data:String?) {
        isRoot = data
    }

    private var topData: WorkControlData.BodyEntity? = null
    fun bindData(data: WorkControlData.BodyEntity?) {
        topData = data
        adapter.isRoot = isRoot
        // A null topData or a null list is passed on as null.
        adapter.setDataList(topData?.list)
    }


    /**
     * EventBus delivers this on the main thread, whichever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnStartRecord(event: Event.OnStartRecord) {
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED) {
            // The fragment's own requestPermissions sends the answer to onRequestPermissionsResult
            // below.
            requestPermissions(arrayOf<String>(Manifest.permission.RECORD_AUDIO),
                REQUEST_AUDIO_PERMISSION_CODE)
        } else {
            RecordManager.getInstance().showRecord(requireActivity())
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_AUDIO_PERMISSION_CODE) {
            // An empty result array means the request was cancelled, and it is treated the same as
            // a denial.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.alert(context, "录音权限被拒绝")
            }
        }
    }


    companion object {
        /**
         * Matched against requestCode in onRequestPermissionsResult.
         */
        const val REQUEST_AUDIO_PERMISSION_CODE = 0x2
        const val REQUEST_CODE_STORAGE = 3
    }
}
