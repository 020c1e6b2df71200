/*
 * A FrameLayout that shows one of four states (loading, content, empty, failed) by toggling the
 * visibility of its children. Each constructor inflates a hidden loading layout with a spinner and
 * adds it as a child. onFinishInflate then finds the content, empty and fail views by id among the
 * children that XML inflation adds later. Each state method makes one of the four visible and
 * hides the rest. Views that were not found stay null and are skipped, as happens when the view is
 * built in code and onFinishInflate never runs.
 */
package com.dalrerel.cloudcoach.im.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.github.ybq.android.spinkit.SpinKitView
import com.github.ybq.android.spinkit.SpriteFactory
import com.github.ybq.android.spinkit.Style
import com.github.ybq.android.spinkit.sprite.Sprite
import com.dalrerel.cloudcoach.im.R

/**
 * 根据UI状态显示
 */
class StatusView : FrameLayout {
    /**
     * The inflated status_view layout, which serves as the loading overlay; it starts GONE until
     * onLoad.
     */
    private var mainView: ViewGroup? =null
    private var contentView: View? = null
    private var emptyView: View? = null
    private var loadFailView: View? = null
    private var processView: SpinKitView? = null

    constructor(context: Context): super(context) {
        // Inflating with a null root drops the layout params set on the layout's root, so addView
        // gives it FrameLayout's default params.
        mainView = LayoutInflater.from(context).inflate(R.layout.status_view,null) as ViewGroup
        if (mainView != null) {
            mainView!!.visibility= View.GONE
        }
        processView = mainView?.findViewById(R.id.processView)
        // Builds a circle-style spinner drawable in a fixed color and installs it as the progress
        // view's indeterminate drawable.
        val style: Sprite = SpriteFactory.create(Style.CIRCLE)
        style.color=Color.parseColor("#06A65E")
        processView?.setIndeterminateDrawable(style)
        // Added during construction, before any XML children, so it sits beneath them in the
        // FrameLayout's drawing order.
        addView(mainView)
    }

    /**
     * Same setup as the single-argument constructor; this one is used when the view is inflated
     * from XML.
     */
    constructor(context: Context,attrs: AttributeSet): super(context,attrs){
        mainView = LayoutInflater.from(context).inflate(R.layout.status_view,null) as ViewGroup
        if (mainView != null) {
            mainView!!.visibility= View.GONE
        }
        processView = mainView?.findViewById(R.id.processView)
        val style: Sprite = SpriteFactory.create(Style.CIRCLE)
        style.color=Color.parseColor("#06A65E")
        processView?.setIndeterminateDrawable(style)
        addView(mainView)
    }

    constructor(context: Context,attrs: AttributeSet,defStyleAttr: Int): super(context,attrs,defStyleAttr){
        mainView = LayoutInflater.from(context).inflate(R.layout.status_view,null) as ViewGroup
        if (mainView != null) {
            mainView!!.visibility= View.GONE
        }
        processView = mainView?.findViewById(R.id.processView)
        val style: Sprite = SpriteFactory.create(Style.CIRCLE)
        style.color=Color.parseColor("#06A65E")
        processView?.setIndeterminateDrawable(style)
        addView(mainView)
    }

    /**
     * Runs only after XML inflation, once the declared children exist; findViewById also searches
     * inside mainView.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        contentView = findViewById(R.id.contentView)
        emptyView = findViewById(R.id.emptyView)
        loadFailView = findViewById(R.id.failView)
    }

    fun onLoad(){
        emptyView?.visibility=View.GONE
        contentView?.visibility=View.GONE
        mainView?.visibility= View.VISIBLE
        loadFailView?.visibility=View.GONE
    }
    fun onSuccess(){
        contentView?.visibility=View.VISIBLE
        mainView?.visibility= View.GONE
        emptyView?.visibility=View.GONE
        loadFailView?.visibility=View.GONE
    }
    fun onFail(){
        contentView?.visibility=View.GONE
        mainView?.visibility= View.GONE
        emptyView?.visibility=View.GONE
        loadFailView?.visibility=View.VISIBLE
    }
    fun onEmpty(){
        contentView?.visibility=View.GONE
        mainView?.visibility= View.GONE
        emptyView?.visibility=View.VISIBLE
        loadFailView?.visibility=View.GONE
    }

}
