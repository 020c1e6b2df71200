/*
 * Builds one RatioImageView per URL in setUrlList and places them itself. Normally onMeasure and
 * onLayout set them in three columns of square cells with a fixed gap. When a single image was
 * sized by the subclass, that child keeps its own measured size instead. Subclasses load images
 * and handle taps through the three abstract methods. setIsShowAll is read only inside setUrlList,
 * so it must be called first. originalUrlList is read at tap time.
 */
package com.dalrerel.cloudcoach.project.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * Lays out up to nine images (all of them with setIsShowAll(true)) in rows of three square cells.
 * Subclasses load each image and handle taps; setOriginalUrlList gives the urls a tap shows.
 */
abstract class NineGridLayout : ViewGroup {
    protected lateinit var mContext: Context
    private var urlList: List<String> = ArrayList()
    private var originalUrlList: List<String>? = null
    private var isShowAll = false
    private var oneImageSized = false
    /**
     * A 3 dp gap between cells, converted to pixels; at density 2 this is 6 px.
     */
    private val spacing = (3 * resources.displayMetrics.density).toInt()

    constructor(context: Context) : super(context) {
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
    }

    /** Loads a lone image; true when it sized the view itself, false to use the grid cell. */
    protected abstract fun displayOneImage(imageView: RatioImageView, url: String, parentWidth: Int): Boolean

    protected abstract fun displayImage(imageView: RatioImageView, url: String)

    protected abstract fun onClickImage(i: Int, url: String, urlList: List<String>)

    fun setIsShowAll(showAll: Boolean) {
        isShowAll = showAll
    }

    fun setOriginalUrlList(list: List<String?>) {
        originalUrlList = list.filterNotNull()
    }

    fun setUrlList(urls: List<String?>) {
        val list = urls.filterNotNull()
        // Nulls are dropped first. Without show-all, a list of 12 URLs is cut to its first 9.
        urlList = if (isShowAll || list.size <= 9) list else list.subList(0, 9)
        removeAllViews()
        // Cleared on each call so that a previous single image cannot keep the one-image layout.
        oneImageSized = false
        urlList.forEachIndexed { i, url ->
            val imageView = RatioImageView(mContext)
            imageView.scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
            imageView.setOnClickListener {
                // The original list is used only when its size matches the shown list, so index i
                // points at the same image. For example, 12 originals against 9 shown URLs falls
                // back to the shown list.
                val big = originalUrlList?.takeIf { it.size == urlList.size } ?: urlList
                onClickImage(i, big[i], big)
            }
            addView(imageView)
            // Only a lone URL asks the subclass to size the view, with width being 0 before the
            // first layout pass. With more URLs the flag is false on every pass.
            oneImageSized = urlList.size == 1 && displayOneImage(imageView, url, width)
            if (!oneImageSized) {
                displayImage(imageView, url)
            }
        }
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        if (oneImageSized) {
            // The lone child is measured with the grid's own specs, so its layout params decide
            // its size.
            measureChild(getChildAt(0), widthMeasureSpec, heightMeasureSpec)
            setMeasuredDimension(width, getChildAt(0).measuredHeight)
            return
        }
        // Three cells and two gaps fill the width: a 306 px width with 6 px spacing gives cells of
        // (306 - 12) / 3 = 98 px.
        val cell = (width - 2 * spacing) / 3
        // Rounds up, so 4 images need (4 + 2) / 3 = 2 rows.
        val rows = (childCount + 2) / 3
        for (i in 0 until childCount) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY))
        }
        // Height is the rows of cells plus the gaps between them: 2 rows of 98 px with a 6 px gap
        // give 202 px. No children give a height of 0.
        setMeasuredDimension(width, if (rows == 0) 0 else rows * cell + (rows - 1) * spacing)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (oneImageSized) {
            getChildAt(0).layout(0, 0, getChildAt(0).measuredWidth, getChildAt(0).measuredHeight)
            return
        }
        // Recomputed from the laid-out width, so it matches onMeasure when that width equals the
        // measured one.
        val cell = (r - l - 2 * spacing) / 3
        for (i in 0 until childCount) {
            // Child 4 falls in column 4 % 3 = 1 and row 4 / 3 = 1, so its left and top are both
            // cell + spacing.
            val left = (i % 3) * (cell + spacing)
            val top = (i / 3) * (cell + spacing)
            getChildAt(i).layout(left, top, left + cell, top + cell)
        }
    }
}
