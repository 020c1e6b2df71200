/*
 * Binds AI suggestion items to RecommendAiViewHolder rows and reports user actions back through a
 * CallBack. Finished items show their full text, either as a question or as an answer with the
 * back button. An unfinished item is typed out one character every 100 ms on a shared Handler,
 * using the holder as the message token so that a later bind can cancel it. For unfinished items,
 * a global layout listener also reports the text height. One such listener per holder is kept in a
 * map so that it can be removed on the next bind.
 */
package com.dalrerel.cloudcoach.recommend.adapter

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.recommend.viewHolder.RecommendAiViewHolder
import com.dalrerel.cloudcoach.weekly.entity.WeeklyAiEntity

/**
 * 这是推荐页面的适配器
 */
class RecommendAiSuggestionAdapter(context: Context) : BaseAdapter<WeeklyAiEntity>(context) {
    override fun getLayoutId(): Int {
        return R.layout.ch_recommend_ai_list_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return RecommendAiViewHolder(itemView)
    }

    private val handler = Handler()

    /**
     * The map is keyed by holder so that rebinding a recycled holder can detach the listener it
     * added last time.
     */
    private val layoutListeners = HashMap<RecommendAiViewHolder, ViewTreeObserver.OnGlobalLayoutListener>()


    override fun onBindViewHolder(holderView: BaseViewHolder, position: Int) {
        // 在这里绑定数据到ViewHolder中的控件
        val data = dataList!![position]
        val holder = holderView as RecommendAiViewHolder
        // This cancels any typing still queued for this holder from an earlier bind; without it,
        // the old text would keep overwriting the new item.
        handler.removeCallbacksAndMessages(holder)

        // isEnd and isAsk are nullable, and only true counts, so null is treated like false.
        if (data.isEnd == true) {
            if (data.isAsk == true) {
                holder.backButtonView?.visibility = View.GONE
                holder.textTitleName?.visibility = View.GONE
                holder.askTextTitleName?.visibility = View.VISIBLE
                holder.askTextTitleName?.text = data.content
            } else {
                holder.backButtonView?.visibility = View.VISIBLE
                holder.askTextTitleName?.visibility = View.GONE
                holder.textTitleName?.visibility = View.VISIBLE
                holder.textTitleName?.text = data.content
            }
        } else {
            holder.backButtonView?.visibility = View.GONE
            holder.textTitleName?.visibility = View.VISIBLE
            holder.askTextTitleName?.visibility = View.GONE
            val textToDisplay = "${data.content}"
            startTypewriterEffect(holder.textTitleName!!, holder, textToDisplay, position)

            // 布局变化时把文本高度回传
            val textTitleName = holder.textTitleName!!
            // The previous listener is detached first so that listeners do not pile up on a
            // recycled view.
            layoutListeners.remove(holder)?.let { textTitleName.viewTreeObserver.removeOnGlobalLayoutListener(it) }
            val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                val layout = holder.textTitleName!!.layout
                // The line top at index lineCount is the bottom of the last line, so this value is
                // the text height; for example, three lines of 40 px give 120. The listener runs
                // on each global layout, so the height is reported again as the text grows.
                val textViewHeight = layout.getLineTop(holder.textTitleName!!.lineCount)
                callBack?.backHeight(textViewHeight)
            }
            layoutListeners[holder] = layoutListener
            textTitleName.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }

        // These listeners are replaced on each bind and capture this bind's position.
        holder.scheduleTextView?.setOnClickListener {
            callBack?.buildSchedule(position)
        }
        holder.taskTextView?.setOnClickListener {
            callBack?.buildTask(position)
        }
        holder.clientFollowUpTextView?.setOnClickListener {
            callBack?.buildClientFollowUp(position)
        }
        holder.projectFollowUpTextView?.setOnClickListener {
            callBack?.buildProjectFollowUp(position)
        }
        holder.copyTextView?.setOnClickListener {
            callBack?.buildCopy(position)
        }
        holder.shareTextView?.setOnClickListener {
            callBack?.buildShare(position)
        }
        holder.goOnTextView?.setOnClickListener {
            callBack?.goOnWeeklyAi(position)
        }
    }

    /**
     * backEndEidte is called when typing finishes, while speakText and stopSpeakText are not
     * called in this adapter.
     */
    interface CallBack {
        fun backHeight(height: Int)
        fun buildSchedule(position: Int)
        fun buildTask(position: Int)
        fun buildClientFollowUp(position: Int)
        fun buildProjectFollowUp(position: Int)
        fun buildCopy(position: Int)
        fun buildShare(position: Int)
        fun goOnWeeklyAi(position: Int)
        fun backEndEidte(position: Int)
        fun speakText(position: Int)
        fun stopSpeakText(position: Int)
    }

    /**
     * This stays null until setCallBack is called, and every notification is skipped while it is
     * null.
     */
    private var callBack: CallBack? = null

    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    private fun startTypewriterEffect(
        textView: TextView,
        holder: RecommendAiViewHolder,
        textToDisplay: String,
        position: Int,
    ) {
        // index counts the characters shown. It starts at 0, so the view is cleared before the
        // first tick.
        var index = 0
        textView.text = textToDisplay.substring(0, index)
        val runnable = object : Runnable {
            override fun run() {
                index++
                textView.text = textToDisplay.substring(0, index.coerceAtMost(textToDisplay.length))

                // For "abc" the view shows a, ab and abc about 100, 200 and 300 ms after the
                // start, and only then is backEndEidte called. For an empty string, coerceAtMost
                // keeps the substring at 0 and the callback fires on the first tick.
                if (index < textToDisplay.length) {
                    // Each tick posts itself again with the holder as token, so
                    // removeCallbacksAndMessages(holder) can stop the chain at any point.
                    handler.postAtTime(this, holder, SystemClock.uptimeMillis() + 100)
                } else {
                    callBack?.backEndEidte(position)
                }
            }
        }
        handler.postAtTime(runnable, holder, SystemClock.uptimeMillis() + 100) // 设置字符显示的间隔，这里是100毫秒

    }
}
