/*
 * A FrameLayout that shows one of four states over its own content: a loading spinner, a
 * load-failure panel, an empty placeholder, or the content itself. Each constructor inflates the
 * spinner overlay and the failure panel, hides both and adds them as children. onFinishInflate
 * then finds the content and empty views by id. After bindView, callers call onLoad, onSuccess,
 * onFail or onEmpty as a request runs; each shows one view and hides the rest.
 */
package com.dalrerel.cloudcoach.widget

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
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.interface_.Loading
import java.io.ByteArrayOutputStream
import java.io.InputStream
import org.json.JSONObject

//一般来说 当第一次接口访问发生错误或网络错误的时候用
class StatusView : FrameLayout {
    /**
     * Set only in onFinishInflate; when the view is built in code it stays null, and the state
     * methods skip it through ?.
     */
    private var contentView: View? = null
    /**
     * Overlay holding the spinner; shown only by onLoad.
     */
    private var mainView: ViewGroup? = null
    private var loadFailView: View? = null
    private var processView: SpinKitView? = null
    private var emptyView: View? = null
    /**
     * The failure panel's click handler reads loadView when tapped, so binding after construction
     * still works; unbound, a tap does nothing.
     */
    fun bindView(loadView: Loading) {
        this.loadView = loadView
    }

    private var loadView: Loading? = null

    private var loadAnim: JSONObject? = null

    constructor(context: Context) : super(context) {
        // Inflated with no parent, so addView gives it FrameLayout's default MATCH_PARENT params
        // instead of those in the layout root.
        mainView = LayoutInflater.from(context).inflate(R.layout.ch_status_view, null) as ViewGroup
        loadFailView = LayoutInflater.from(context).inflate(R.layout.ch_load_fail_layout, null)
        loadFailView?.visibility = View.GONE
        mainView?.visibility = View.GONE

        // Tapping the failure panel starts a new load on the bound Loading.
        loadFailView?.setOnClickListener { loadView?.startLoad() }

        processView = mainView?.findViewById(R.id.processView)
        val circleDrawable = SpriteFactory.create(Style.CIRCLE)
        circleDrawable.setColor(Color.parseColor("#06A65E"))
        processView?.setIndeterminateDrawable(circleDrawable)

        // XML children are added after the constructor runs, so they are drawn above these two
        // panels.
        this.addView(loadFailView)
        this.addView(mainView)
    }

    /**
     * Same setup as the one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mainView = LayoutInflater.from(context).inflate(R.layout.ch_status_view, null) as ViewGroup
        loadFailView = LayoutInflater.from(context).inflate(R.layout.ch_load_fail_layout, null)
        loadFailView?.visibility = View.GONE
        mainView?.visibility = View.GONE

        loadFailView?.setOnClickListener { loadView?.startLoad() }

        processView = mainView?.findViewById(R.id.processView)
        val circleDrawable = SpriteFactory.create(Style.CIRCLE)
        circleDrawable.setColor(Color.parseColor("#06A65E"))
        processView?.setIndeterminateDrawable(circleDrawable)

        this.addView(loadFailView)
        this.addView(mainView)
    }

    /**
     * Same setup as the one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        mainView = LayoutInflater.from(context).inflate(R.layout.ch_status_view, null) as ViewGroup
        loadFailView = LayoutInflater.from(context).inflate(R.layout.ch_load_fail_layout, null)
        loadFailView?.visibility = View.GONE
        mainView?.visibility = View.GONE

        loadFailView?.setOnClickListener { loadView?.startLoad() }

        processView = mainView?.findViewById(R.id.processView)
        val circleDrawable = SpriteFactory.create(Style.CIRCLE)
        circleDrawable.setColor(Color.parseColor("#06A65E"))
        processView?.setIndeterminateDrawable(circleDrawable)

        this.addView(loadFailView)
        this.addView(mainView)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // findViewById searches the whole subtree, including both inflated panels.
        contentView = findViewById(R.id.content_layout)
        emptyView = findViewById(R.id.stub_empty)
    }

    /**
     * Hides content and empty views while the spinner shows.
     */
    fun onLoad() {
        emptyView?.visibility = View.GONE
        contentView?.visibility = View.GONE

        mainView?.visibility = View.VISIBLE
        loadFailView?.visibility = View.GONE
    }

    fun onSuccess() {
        contentView?.visibility = View.VISIBLE

        mainView?.visibility = View.GONE
        emptyView?.visibility = View.GONE

        loadFailView?.visibility = View.GONE
    }

    /**
     * Only the failure panel stays visible, so the user can tap it to retry.
     */
    fun onFail() {
        contentView?.visibility = View.GONE
        mainView?.visibility = View.GONE
        emptyView?.visibility = View.GONE

        loadFailView?.visibility = View.VISIBLE
    }

    fun onEmpty() {
        contentView?.visibility = View.GONE

        mainView?.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE

        loadFailView?.visibility = View.GONE
    }

    /**
     * Reads one byte at a time until read returns -1, then decodes the buffer with the platform
     * default charset.
     */
    private fun convertStreamToString(`is`: InputStream): String {
        val baos = ByteArrayOutputStream()
        var b = `is`.read()
        while (b != -1) {
            baos.write(b)
            b = `is`.read()
        }

        return baos.toString()
    }

    companion object {
    }

}
