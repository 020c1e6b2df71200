/*
 * An abstract collapsible card fragment. A title row opens and closes a body panel with a height
 * animation, an arrow rotation and a fade of the edit button. Subclasses draw their content in
 * bindData and can use bindView to swap the children of contentView. bindDetail stores the entity
 * and only touches views once the fragment is created. expandClick flips isExpand and runs the
 * animations, and after opening, resetBodyView lets the body wrap its content.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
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
import com.dalrerel.cloudcoach.visit.activity.CommEditModelActivity
import com.dalrerel.cloudcoach.visit.model.Mode
import com.dalrerel.cloudcoach.visit.model.VisitDetailEntity

abstract class VisitExpandViewFragment : BaseFragment() {


    /**
     * Stays null until initView runs, so every view access goes through safe calls.
     */
    protected var holder: ViewHolder?=null
    protected var isExpand = false
    open var visitDetailEntity: VisitDetailEntity? = null
    var editMode: Mode = Mode.EDIT

    override fun getLayoutId(): Int {
        return R.layout.visit_expand_view_fragment
    }

    /**
     * Cached open height of the body; 0 means not measured yet, so the first expandClick measures
     * contentView.
     */
    private var expandHeight = 0

    /**
     * The entity is stored even before the view exists, so a later bindData can read it. When
     * expanded and editing is allowed (auth.edit is 1, status is not 1), the edit button's
     * visibility is left as it is; otherwise the button is hidden.
     */
    open fun bindDetail(value: VisitDetailEntity?) {
        this.visitDetailEntity = value
        if (!isCreated()) return

        if (isExpand) {
            if (holder?.editButton != null) {
                if (this.visitDetailEntity?.auth?.edit == 1 && this.visitDetailEntity?.status != 1) {
                    bindData()
                    return
                } else {
                    holder?.editButton?.visibility = View.GONE
                }

            }
        } else {
            holder?.editButton?.visibility = View.GONE
        }
        bindData()
    }

    protected abstract fun bindData()

    /**
     * Opens CommEditModelActivity with the given bundle as its extras.
     */
    protected fun gotoEdit(bundle: Bundle) {
        ActivityUtils.startActivity(bundle, CommEditModelActivity::class.java)
    }


    /**
     * Clears contentView first, so binding again replaces the old content instead of stacking
     * views under it.
     */
    protected fun bindView(view: View) {
        holder?.contentView?.removeAllViews()
        holder?.contentView?.addView(view)
    }

    /**
     * Both the arrow and the whole title row toggle the panel.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        holder = ViewHolder(view)
        holder?.expandButton?.setOnClickListener { v -> expandClick() }
        holder?.titleBackView?.setOnClickListener { v -> expandClick() }
    }

    protected fun setTitle(content: CharSequence, imageResource: Int) {
        holder?.title?.text = content
        holder?.titleIcon?.setImageResource(imageResource)
    }


    fun expandClick() {
        isExpand = !isExpand
        // Passing 0 specs means UNSPECIFIED, so contentView reports its natural height even while
        // the body is collapsed to 0.
        holder?.contentView?.measure(0, 0)
        if (expandHeight == 0) expandHeight = holder?.contentView?.measuredHeight?:0

        // With expandHeight 300, opening animates the height from 0 to 300 and closing from 300 to
        // 0.
        val valueAnimator = if (isExpand) ValueAnimator.ofFloat(0f, expandHeight.toFloat()) else ValueAnimator.ofFloat(expandHeight.toFloat(), 0f)

        valueAnimator.interpolator = AccelerateDecelerateInterpolator()
        val duration = 500L
        valueAnimator.duration = duration
        // Each frame writes the animated value into bodyView's height; the cast requires
        // bodyView's parent to be a LinearLayout.
        valueAnimator.addUpdateListener { animation ->
            val changeValue = animation.animatedValue as Float

            (holder?.bodyView?.layoutParams as LinearLayout.LayoutParams).height = changeValue.toInt()
            holder?.bodyView?.requestLayout()
        }


        // The arrow turns 0 to 180 degrees on open and 180 to 360 on close, pivoting on its
        // centre. Because 360 looks like 0, the next open starts from a matching angle.
        val expandAnimation = if (isExpand) {
            RotateAnimation(0f, 180f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f)
        } else {
            RotateAnimation(180f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f)
        }

        // View animations do not change the view's real properties, so fillAfter keeps the arrow
        // drawn at its final angle.
        expandAnimation.fillAfter = true
        expandAnimation.duration = duration
        expandAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {
                holder?.expandButton?.visibility = View.VISIBLE

            }
        })


        // The edit button is only shown while expanded and when editing is allowed
        if (isExpand) {
            // Uses the same edit rule as bindDetail, so the button fades in only for editable
            // entities.
            if (this.visitDetailEntity?.auth?.edit == 1 && this.visitDetailEntity?.status != 1) {
                holder?.editButton?.visibility = View.VISIBLE
                val entityAnimation = AlphaAnimation(0f, 1f)
                holder?.editButton?.startAnimation(entityAnimation)
                entityAnimation.duration = duration
            } else {
                holder?.editButton?.visibility = View.GONE
            }

        } else {
            holder?.editButton?.visibility = View.GONE
            val entityAnimation = AlphaAnimation(1f, 0f)
            holder?.editButton?.startAnimation(entityAnimation)
            entityAnimation.duration = duration
        }

        holder?.expandButton?.startAnimation(expandAnimation)



        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            // Only an opened body is handed back to wrap-content; a closed body keeps height 0.
            override fun onAnimationEnd(animation: Animator) {
                if (isExpand) {
                    resetBodyView()
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
        valueAnimator.start()

    }


    // Lets the body wrap its content again and remembers its measured height
    private fun resetBodyView() {
        holder?.contentView?.measure(0, 0)
        (holder?.bodyView?.layoutParams as LinearLayout.LayoutParams).height = WRAP_CONTENT
        holder?.bodyView?.requestLayout()
        // post runs after the next layout pass, so measuredHeight is the wrap-content height. That
        // value becomes the start height of the next close.
        holder?.bodyView?.post {
            expandHeight = holder?.bodyView?.measuredHeight?:0

        }
    }

    /**
     * Each lookup yields null when the view is null or the id is absent from the layout.
     */
    class ViewHolder(view: View?) {
        var title: TextView? = view?.findViewById(R.id.title)
        var editButton: TextView? = view?.findViewById(R.id.editButton)
        var expandButton: ImageView? = view?.findViewById(R.id.expandButton)
        var titleIcon: ImageView? = view?.findViewById(R.id.titleIcon)
        var contentView: LinearLayout? = view?.findViewById(R.id.contentView)
        var bodyView: LinearLayout? = view?.findViewById(R.id.bodyView)
        var titleBackView: View? = view?.findViewById(R.id.titleBackView)
    }

    protected fun removeLastFragment() {

        val fragments = childFragmentManager.fragments

        if (fragments.size > 0) {
            for (i in fragments.size - 1 downTo 0) {

            }

        }

    }


}
