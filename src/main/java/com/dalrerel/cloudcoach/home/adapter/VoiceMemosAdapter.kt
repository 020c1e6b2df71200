/*
 * Lists voice memos with title, label, formatted duration and a delete button, and toggles
 * playback on tap. Playback goes through the shared MediaManager, which reports whether the tapped
 * memo is playing; deletion asks for confirmation, then hands the id to the VoiceMemosView from
 * getView().
 */
package com.dalrerel.cloudcoach.home.adapter

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.VoiceMemosDetail
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.home.view.VoiceMemosView
import com.dalrerel.cloudcoach.home.viewholder.VoiceMemosViewHolder
import com.dalrerel.cloudcoach.im.manager.MediaManager

open class VoiceMemosAdapter(context: Context) : BaseAdapter<VoiceMemosDetail>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder = VoiceMemosViewHolder(itemView)

    override fun getLayoutId(): Int = R.layout.ch_voice_memos_list_item


    override fun onBindViewHolder(viewHolder: BaseViewHolder, i: Int) {
        val mViewHolder = viewHolder as VoiceMemosViewHolder
        val item = dataList?.get(i)
        // The fallback to parallelism_name applies only when intitle is an empty string; a null
        // intitle is used as is.
        val title = if (item?.intitle != null && item.intitle!!.isEmpty()) item.parallelism_name else item?.intitle
        mViewHolder.voiceTitle?.text = title + "的语音备忘录"
        mViewHolder.voiceIntroduce?.text = if (item?.label != null && item.label!!.isEmpty()) item.parallelism_name else item?.label
        mViewHolder.itemView.tag = item?.id
        // timeParse reads duration as milliseconds; the raw value also goes in the tag.
        mViewHolder.voiceTimeLength?.text = timeParse((item?.duration ?: 0).toInt())
        mViewHolder.voiceTimeLength?.tag = item?.duration ?: 0
        mViewHolder.voiceItemLayout?.setOnClickListener { voiceStartOrStop(item) }
        mViewHolder.voiceDelete?.setOnClickListener {
            AlertDialog.Builder(context)
                    .setTitle("确认")
                    .setMessage("确定删除？")
                    .setPositiveButton("是") { _, _ -> (getView() as VoiceMemosView).onDeleteVoice(item?.id) }
                    .setNegativeButton("否", null)
                    .show()
        }
    }

    private fun voiceStartOrStop(item: VoiceMemosDetail?) {
        // Tapping the playing memo stops it; tapping any other starts it, with an empty id if the
        // item has none.
        if (MediaManager.getInstance(context!!).isPlayMe(item?.id.toString())) {
            MediaManager.getInstance(context!!).stop()
        } else {
            val duration = (item?.duration ?: 0).toInt()
            MediaManager.getInstance(context!!).startPlay(item?.id ?: "", Uri.parse(item?.file), 0, duration)
        }
    }

    fun stopVoice() {
        MediaManager.getInstance(context!!).stop()
    }

    companion object {
        /**
         * Formats milliseconds as zero-padded minutes and rounded seconds: 119600 gives 1 minute
         * and 59.6 rounded to 60, which carries to "02:00"; minutes have no cap, so 100 minutes
         * gives "100:00".
         */
        fun timeParse(duration: Int): String {
            var time = ""// 时长
            var minute = duration / 60000
            var seconds = Math.round((duration % 60000).toFloat() / 1000)
            if (seconds >= 60) {
                minute += 1
                seconds -= 60
            }
            if (minute < 10) {
                time += "0"
            }
            time += "$minute:"
            if (seconds < 10) {
                time += "0"
            }
            time += seconds.toString()
            return time
        }
    }
}
