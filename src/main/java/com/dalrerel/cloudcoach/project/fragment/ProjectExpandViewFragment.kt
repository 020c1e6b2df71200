/*
 * A base fragment for a collapsible card: a header with title, expand arrow and edit button, over
 * a body whose height animates between zero and its measured content height. Subclasses put their
 * content in with bindView and redraw it in notifyDataSetChanged, which bindData and the end of an
 * expand animation both call. In project-stage mode, tapping the header or the arrow opens the
 * stage list for project_id instead of collapsing. Views are looked up in initView, so calls made
 * before it find null views and change nothing.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.ValueAnimator
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.project.activity.ProjectStageListActivity
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.utils.Constants

abstract class ProjectExpandViewFragment : BaseFragment() {

    private var contentView: LinearLayout? = null
    private var expandButton: ImageView? = null
    private var title: TextView? = null
    private var bodyView: View? = null
    private var titleBackView: View? = null
    protected var editButton: ImageView? = null

    /**
     * Starts true, so the first tap collapses the body.
     */
    protected var isExpand = true
    protected var detailData:ProjectDetailBean? = null
    private var expandHeight = 0
     /**
      * Set isProjectStage and project_id before the user taps; project_id goes into the bundle
      * even if it is null.
      */
     var isProjectStage: Boolean = false
     var project_id: String? = null

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        contentView = view?.findViewById(R.id.contentView)
        expandButton = view?.findViewById(R.id.expandButton)
        title = view?.findViewById(R.id.title)
        titleBackView = view?.findViewById(R.id.titleBackView)
        bodyView = view?.findViewById(R.id.bodyView)
        editButton = view?.findViewById(R.id.editButton)
        expandButton?.setOnClickListener{
            if (isProjectStage){
                val bundle = Bundle()
                bundle.putString(Constants.PROJECT_ID,project_id)
                ActivityUtils.startActivity(bundle,ProjectStageListActivity::class.java, 0, 0)
            } else {
                expandClick()
            }

        }
        titleBackView?.setOnClickListener {
            if (isProjectStage){
                val bundle = Bundle()
                bundle.putString(Constants.PROJECT_ID,project_id)
                ActivityUtils.startActivity(bundle,ProjectStageListActivity::class.java, 0, 0)
            } else {
                expandClick()
            }
        }
    }

    protected  fun hideTitleBar(){
        titleBackView?.visibility = View.GONE
    }
    fun setTitle(value:CharSequence){
        title?.text = value
    }

    fun bindData(projectDetail: ProjectDetailBean?){

        detailData = projectDetail

        // When isCreated is false, only the bean is stored, and the edit button and content stay
        // as they are until bindData runs again.
        if (!isCreated){
            return
        }

        // Comparing with true hides the button both for a null bean and for canEdit() returning
        // false.
        if (detailData?.canEdit() == true){
            editButton?.visibility = View.VISIBLE
        } else {
            editButton?.visibility = View.GONE
        }

        notifyDataSetChanged()


    }

    private fun expandClick(){
        // Posting defers the work until contentView has been laid out, so bodyView has a real
        // width to measure against.
        contentView?.post {
            // The flag flips first, so from here on isExpand names the state being animated to.
            isExpand = !isExpand

            // The width is fixed to the current width and the height left unspecified, so the full
            // content height is measured even while the collapsed body's params height is 0; for
            // content of 300px, expanding animates from 0 to 300.
            bodyView?.measure(
                View.MeasureSpec.makeMeasureSpec(bodyView?.width ?: 0, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            expandHeight = bodyView?.measuredHeight ?: 0

            val heightAnim: ValueAnimator = if (isExpand) ValueAnimator.ofFloat(0f, expandHeight.toFloat()) else ValueAnimator.ofFloat(
                expandHeight.toFloat(), 0f)
            heightAnim.setInterpolator(AccelerateDecelerateInterpolator())
            val duration = 500L
            heightAnim.setDuration(duration)
            heightAnim.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
                val value = animation.getAnimatedValue() as Float
                // The cast requires bodyView's parent to be a LinearLayout, and each frame writes
                // the animated height into its params.
                val params = bodyView?.layoutParams as LinearLayout.LayoutParams
                params.height = value.toInt()
                bodyView?.requestLayout()
            })

            // The arrow turns 0 to 180 on expand and 180 to 360 on collapse, and fillAfter holds
            // the final angle, so it ends collapsed at its starting orientation.
            val animation: RotateAnimation = if (isExpand) RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f) else RotateAnimation(
                180f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            animation.fillAfter = true
            animation.duration = duration
            animation.setAnimationListener(object :Animation.AnimationListener{
                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                }

                override fun onAnimationRepeat(animation: Animation) {
                    expandButton?.visibility = View.VISIBLE
                }

            })
            expandButton?.startAnimation(animation)

            heightAnim.addListener(object :Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator) {

                }

                // After an expand, the height goes back to WRAP_CONTENT so the body follows later
                // content changes instead of keeping the measured pixel value. A collapse leaves
                // the height at 0.
                override fun onAnimationEnd(animation: Animator) {
                    if (isExpand){
                        resetBodyView()
                        notifyDataSetChanged()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })

            heightAnim.start()

        }
    }

    abstract fun notifyDataSetChanged()
    fun hideEditButton(){
        // INVISIBLE keeps the button's space, unlike the GONE set in bindData. A later bindData
        // call for an editable bean shows the button again.
        editButton?.visibility = View.INVISIBLE
    }
    protected fun resetBodyView(){
        // Posting lets the animator's final frame finish before the height is replaced.
        bodyView?.post {
            val params = bodyView?.layoutParams
            params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            bodyView?.requestLayout()
        }
    }
    private fun requestChild(viewGroup: ViewGroup){
        for (i in 0 until viewGroup.childCount){
            val child = viewGroup.getChildAt(i)
            if (child is ViewGroup){
                requestChild(child)
            } else {
                child.requestLayout()
            }
        }
    }

    protected fun bindView(view:View){
        // Any earlier content is removed, so the container holds only the latest view.
        contentView?.removeAllViews()
        contentView?.addView(view)
        if (isProjectStage){
            expandButton?.setImageResource(R.mipmap.ch_expect_down_right)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_expand_view_fragment
    }


}
