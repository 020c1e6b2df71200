/*
 * Shows a weekly-report AI conversation as list rows: finished entries appear at once, and an
 * unfinished entry is typed out one character at a time. onBindViewHolder chooses the row state
 * from isEnd and isAsk, then starts startTypewriterEffect for unfinished rows. Clicks, the end of
 * typing and the text height are reported through CallBack. The shared handler and heightListeners
 * are keyed by holder and TextView, so each rebind first cancels the typing steps and layout
 * listener left by the row's previous binding.
 */
package com.dalrerel.cloudcoach.weekly.adapter

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.text.Layout
import android.view.View
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.weekly.entity.WeeklyAiEntity
import com.dalrerel.cloudcoach.weekly.viewholder.WeeklyAiViewHolder

/**
 * 跟进周报对话
 * */
class WeeklyAiSuggestionAdapter(context: Context) : BaseAdapter<WeeklyAiEntity?>(context) {

    private var callBack: CallBack? = null
    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    /**
     * Receives row events by adapter position: the five button clicks, backEndEidte when typing
     * ends, and backHeight on each layout pass of a typing row.
     */
    interface CallBack {
        fun buildSchedule(position: Int)
        fun buildTask(position: Int)
        fun buildCopy(position: Int)
        fun buildShare(position: Int)
        fun goOnWeeklyAi(position: Int)
        fun backEndEidte(position: Int)
        fun backHeight(height: Int)
        fun speakText(position: Int)
        fun stopSpeakText(position: Int)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_weekly_ai_list_item
    }

    override fun getViewHolder(v: View): BaseViewHolder {
        return WeeklyAiViewHolder(v)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val data: WeeklyAiEntity = dataList?.get(position) as WeeklyAiEntity
        val viewHolder: WeeklyAiViewHolder = holder as WeeklyAiViewHolder
        // Cancels typing steps posted with this holder as token, so a recycled row stops typing
        // its previous item's text.
        handler.removeCallbacksAndMessages(viewHolder)
        // Removes the height listener from an earlier bind, so listeners don't pile up on a
        // recycled TextView and report stale heights.
        viewHolder.textTitleName?.let { heightListeners.remove(it)?.let { l -> it.getViewTreeObserver().removeOnGlobalLayoutListener(l) } }
        if (data.isEnd == true) {
            // isAsk rows show the text in askTextTitleName with no button bar, and other finished
            // rows use textTitleName with the buttons.
            if (data.isAsk == true) {
                viewHolder.backButtonView?.setVisibility(View.GONE)
                viewHolder.textTitleName?.setVisibility(View.GONE)
                viewHolder.askTextTitleName?.setVisibility(View.VISIBLE)
                viewHolder.askTextTitleName?.setText(data.getContent())
            } else {
                viewHolder.backButtonView?.setVisibility(View.VISIBLE)
                viewHolder.askTextTitleName?.setVisibility(View.GONE)
                viewHolder.textTitleName?.setVisibility(View.VISIBLE)
                viewHolder.textTitleName?.setText(data.getContent())
            }
        } else {
            viewHolder.backButtonView?.setVisibility(View.GONE)
            viewHolder.textTitleName?.setVisibility(View.VISIBLE)
            viewHolder.askTextTitleName?.setVisibility(View.GONE)
            val textToDisplay = data.getContent().toString()
            // Clearing first makes typing start at index 0, because startTypewriterEffect takes
            // its start index from the current text length.
            viewHolder.textTitleName?.setText("")
            // 启动打字效果
            startTypewriterEffect(viewHolder.textTitleName!!, viewHolder, textToDisplay, position)
            viewHolder.textTitleName!!.getViewTreeObserver()
                .addOnGlobalLayoutListener(OnGlobalLayoutListener {
                    val layout: Layout = viewHolder.textTitleName!!.getLayout()
                    // The top of the line after the last one is the bottom of the text, so this is
                    // the full laid-out height in pixels, sent again on each layout as characters
                    // are added.
                    val desired: Int = layout.getLineTop(viewHolder.textTitleName!!.getLineCount())
                    if (callBack != null) {
                        callBack!!.backHeight(desired)
                    }
                }.also { heightListeners[viewHolder.textTitleName!!] = it })
        }
        // Each listener keeps the position from bind time and does nothing while no CallBack is
        // set.
        if (viewHolder.scheduleTextView != null)
            viewHolder.scheduleTextView!!.setOnClickListener {
                if (callBack != null) {
                    callBack!!.buildSchedule(position)
                }
            }
        if (viewHolder.taskTextView != null)
            viewHolder.taskTextView!!.setOnClickListener {
                if (callBack != null) {
                    callBack!!.buildTask(position)
                }
            }
        if (viewHolder.copyTextView != null)
            viewHolder.copyTextView!!.setOnClickListener {
                if (callBack != null) {
                    callBack!!.buildCopy(position)
                }
            }
        if (viewHolder.shareTextView != null)
            viewHolder.shareTextView!!.setOnClickListener {
                if (callBack != null) {
                    callBack!!.buildShare(position)
                }
            }
        if (viewHolder.goOnTextView != null)
            viewHolder.goOnTextView!!.setOnClickListener {
                if (callBack != null) {
                    callBack!!.goOnWeeklyAi(position)
                }
            }
    }

    /**
     * Built with no Looper argument, so it posts to the thread that created the adapter.
     */
    private val handler = Handler()

    private fun startTypewriterEffect(
        textView: TextView,
        holder: WeeklyAiViewHolder,
        textToDisplay: String,
        position: Int
    ) {
        // Resumes from the current text length: for "abc" in an empty view, the steps show "a",
        // "ab", then "abc" and call backEndEidte, about 300 ms in all.
        val typedIndex = textView.text.length
        textView.text = textToDisplay.substring(0, typedIndex)

        // 延迟一段时间后显示下一个字符
        val task = Runnable {
            // For empty text, minOf keeps nextIndex at 0, so the first step ends typing at once.
            val nextIndex = minOf(typedIndex + 1, textToDisplay.length)
            textView.text = textToDisplay.substring(0, nextIndex)

            if (nextIndex < textToDisplay.length) {
                // 继续打字效果
                startTypewriterEffect(textView, holder, textToDisplay, position)
            } else {
                callBack?.backEndEidte(position)
            }
        }
        // The holder token lets onBindViewHolder cancel this step, and each character waits 100 ms
        // of uptime.
        handler.postAtTime(task, holder, SystemClock.uptimeMillis() + 100) // 调整延迟时间以控制打字速度
    }
    /**
     * Keeps at most one layout listener per TextView, so the next bind can remove it.
     */
    private val heightListeners = HashMap<TextView, OnGlobalLayoutListener>()
}
