/*
 * Shows a result card for one project analysis in a dialog, filling its views from the bean passed
 * to the four-argument constructor. The card and its exit icon animate in when the dialog is
 * shown. Every close path (exit icon, result button, dismiss()) plays the exit animation instead
 * of closing at once. When the exit animation ends, QUIT_MESSAGE is posted on the default
 * EventBus. This dialog's own subscriber then closes the window, and when the constructor flag
 * asked for it, finishes the owning activity.
 */
package com.dalrerel.cloudcoach.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisDetailBean
import com.dalrerel.cloudcoach.utils.HeadUtils
import com.dalrerel.cloudcoach.utils.StatusBarUtil

import java.text.DecimalFormat

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AnalyzeResultDialog : Dialog {

    companion object {
        /**
         * Posted through the default bus, so it reaches every registered String subscriber, not
         * only this dialog; the handler matches it ignoring case.
         */
        internal const val QUIT_MESSAGE = "MainAddDialog.dismiss"
    }
    /**
     * Set by every constructor through init, so the non-null assertion in onCreate holds.
     */
    private var contexts: Context? = null
    private var holder: ViewHolder? = null
    /**
     * Only the four-argument constructor sets this; with the others it stays null.
     */
    private var detailBean: ProjectAnalysisDetailBean? = null
    private var activity: Activity? = null
    /**
     * Stays false unless the four-argument constructor sets it.
     */
    private var isFinishActivity: Boolean = false

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        init(context)
    }

    constructor(
        context: Context,
        themeResId: Int,
        data: ProjectAnalysisDetailBean,
        isfinishActivity: Boolean
    ) : super(
        context,
        themeResId
    ) {
        init(context)
        this.detailBean = data
        this.isFinishActivity = isfinishActivity
        // The cast throws unless the context is an Activity; the activity is kept so the quit
        // handler can finish it.
        this.activity = context as Activity
    }

    protected constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener
    ) : super(context, cancelable, cancelListener) {
        init(context)
    }

    private fun init(context: Context) {
        this.contexts = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This registration is undone when QUIT_MESSAGE arrives in onEventMainThread or the window
        // goes away.
        EventBus.getDefault().register(this);

        val view = LayoutInflater.from(contexts).inflate(R.layout.ch_analyze_results_card, null)
        // Being non-null is how dismiss() tells whether the views exist yet.
        holder = ViewHolder(view)
        // Both the exit icon and the result button take the same animated close path as dismiss().
        holder?.analyzeExit ?. setOnClickListener {
            this@AnalyzeResultDialog.dismissAnim()
        }
        holder?.analyzeResultButton ?. setOnClickListener {
            this@AnalyzeResultDialog.dismissAnim()
        }
        holder?.analyzeShareButton ?. setOnClickListener {
            ToastUtil.showShortToast("臭拽一下")
        }

        PhotoManager.setUserHead(contexts!!, holder?.analyzeHead, HeadUtils.getHeadUrl(detailBean?.head))
        holder?.analyzeName ?. setText(detailBean?.realname)
        holder?.analyzeBetterThanPercent?.setText(detailBean?.exceed+"%")
        holder?.analyzeTips?.setText(detailBean?.exceed_name)



        // Only the exact string "0" shows absolute values; anything else shows the contrast values
        // with a raised or lowered label.
        if(detailBean?.new_is_pro_an.equals("0")){
            holder?.analyzeProjectText?.setText("您的项目得分为")
            holder?.analyzeWinIndexText?.setText("赢单指数为")
            holder?.analyzeProjectCount?.setText(detailBean?.pro_defen)
            holder?.analyzeWinIndexCount?.setText(detailBean?.Winindex)
        }else{
            try {
                val format = DecimalFormat("#.##")
                // A non-numeric string becomes null here and is shown raw in the else-if below
                // with the raised wording, e.g. "abc".
                var contrastDefen: Double? = detailBean?.contrast_defen?.toDoubleOrNull()
                var contrastWinindex: Double? = detailBean?.contrast_Winindex?.toDoubleOrNull()

                // Example: "-3.456" parses to -3.456, takes the lowered branch, is negated to
                // 3.456 and formatted with "#.##" as "3.46"; "5" gives "5" with the raised label.
                if (contrastDefen != null){
                    if(contrastDefen >= 0){
                        holder?.analyzeProjectText?.setText("您的项目得分提高了")
                        holder?.analyzeProjectCount?.setText(format.format(contrastDefen))
                    }else{
                        holder?.analyzeProjectText?.setText("您的项目得分降低了")
                        // Negating leaves the sign to the label, so the count is shown without a
                        // minus.
                        contrastDefen = 0 - contrastDefen
                        holder?.analyzeProjectCount?.setText(format.format(contrastDefen))
                    }
                } else if (detailBean?.contrast_defen != null) {
                    holder?.analyzeProjectText?.setText("您的项目得分提高了")
                    holder?.analyzeProjectCount?.setText(detailBean?.contrast_defen)
                }
                if (contrastWinindex != null){
                    if(contrastWinindex >= 0){
                        holder?.analyzeWinIndexText?.setText("赢单指数提高了")
                        holder?.analyzeWinIndexCount?.setText(format.format(contrastWinindex))
                    }else{
                        holder?.analyzeWinIndexText?.setText("赢单指数降低了")
                        contrastWinindex = 0 - contrastWinindex
                        holder?.analyzeWinIndexCount?.setText(format.format(contrastWinindex))
                    }
                } else if (detailBean?.contrast_Winindex != null) {
                    holder?.analyzeWinIndexText?.setText("赢单指数提高了")
                    holder?.analyzeWinIndexCount?.setText(detailBean?.contrast_Winindex)
                }
            } catch (e: Exception) {
                holder?.analyzeProjectText?.setText("您的项目得分提高了")
                holder?.analyzeProjectCount?.setText(detailBean?.contrast_defen)
                holder?.analyzeWinIndexText?.setText("赢单指数提高了")
                holder?.analyzeWinIndexCount?.setText(detailBean?.contrast_Winindex)
            }
        }

        // Set only after every view is filled.
        setContentView(view)
        StatusBarUtil.immersive(window)
        window?.setGravity(Gravity.CENTER)
    }

    override fun show() {
        // On the first show, super.show() runs onCreate, so the holder exists before the entry
        // animation starts.
        super.show()
        showAnim()
    }

    override fun dismiss() {
        // Before onCreate there is nothing to animate, so the window is hidden at once; otherwise
        // the dismiss animation runs and its end closes the window.
        if (holder == null) {
            super.dismiss()
            return
        }
        dismissAnim()
    }

    override fun onDetachedFromWindow() {
        // The check is needed because the quit handler may already have unregistered this dialog.
        super.onDetachedFromWindow()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(message: String) {
        if (message.equals(QUIT_MESSAGE, true)) {
            EventBus.getDefault().unregister(this);
            // Calls the base dismiss directly; the overridden dismiss() would start the exit
            // animation again instead of closing.
            super.dismiss()
            // The activity is finished only after the window has been closed.
            if (isFinishActivity)
                activity?.finish()
        }
    }


    /**
     * 动画片数初始化
     */
    private fun showAnim() {
        // Clearing first lets a repeated show restart the animation from the beginning.
        holder?.analyzeResultView?.clearAnimation()
        val start = AnimationUtils.loadAnimation(context, R.anim.analyze_card_animation)
        // Both views start 300 ms after the call, so they come in together.
        start.startOffset = 300
        holder?.analyzeResultView?.startAnimation(start)

        holder?.analyzeExit?.clearAnimation()
        val start2 = AnimationUtils.loadAnimation(context, R.anim.analyze_card_animation)
        start2.startOffset = 300
        holder?.analyzeExit?.startAnimation(start2)
    }


    /**
     * 消除动画
     */
    private fun dismissAnim() {
        holder?.analyzeResultView?.clearAnimation()
        val start = AnimationUtils.loadAnimation(context, R.anim.analyze_card_dismiss_animation)
        start.startOffset = 300
        holder?.analyzeResultView?.startAnimation(start)
        // fillAfter keeps the views in their end state, so they do not snap back while the window
        // is being closed.
        start.fillAfter = true;

        holder?.analyzeExit?.clearAnimation()
        val start2 = AnimationUtils.loadAnimation(context, R.anim.analyze_card_dismiss_animation)
        start2.startOffset = 300
        holder?.analyzeExit?.startAnimation(start2)
        start2.fillAfter = true;
        // Only the exit icon's animation has a listener; its end alone triggers the close, through
        // the bus rather than a direct call.
        start2.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                EventBus.getDefault().post(QUIT_MESSAGE)
            }

            override fun onAnimationStart(animation: Animation) {
            }

        })
    }

    /**
     * Looks up every view once from the inflated card; a missing id or a different view type makes
     * its cast throw during onCreate.
     */
    class ViewHolder(view: View) {
        /**
         * 头像
         */
        internal val analyzeHead = view.findViewById(R.id.analyzeHead) as ImageView
        /**
         * 姓名
         */
        internal val analyzeName = view.findViewById(R.id.analyzeName) as TextView
        /**
         * 超越同行的百分比提示
         */
        internal val analyzeTips = view.findViewById(R.id.analyzeTips) as TextView
        /**
         * 超越同行百分比
         */
        internal val analyzeBetterThanPercent = view.findViewById(R.id.analyzeBetterThanPercent) as TextView
        /**
         * 项目文案
         */
        internal val analyzeProjectText = view.findViewById(R.id.analyzeProjectText) as TextView
        /**
         * 变化了多少分数
         */
        internal val analyzeProjectCount = view.findViewById(R.id.analyzeProjectCount) as TextView

        /**
         * 赢单指数文案
         */
        internal val analyzeWinIndexText = view.findViewById(R.id.analyzeWinIndexText) as TextView
        /**
         * 赢单指数
         */
        internal val analyzeWinIndexCount = view.findViewById(R.id.analyzeWinIndexCount) as TextView

        internal val analyzeResultButton = view.findViewById(R.id.analyzeResultButton) as Button

        internal val analyzeShareButton = view.findViewById(R.id.analyzeShareButton) as Button

        internal val analyzeExit = view.findViewById(R.id.analyzeExit) as ImageView

        internal val analyzeResultView = view.findViewById(R.id.analyzeResultView) as LinearLayout

        internal val rootView = view.findViewById(io.rong.imkit.R.id.rootView) as LinearLayout
    }
}
