package com.dalrerel.cloudcoach.widget.chartsview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Shows an ECharts `option = {...}` script in a WebView (ECharts is loaded from the app's assets as
 * echarts.min.js), or a "no data" text.
 */
class ChartsView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val webView = WebView(context)
    private val emptyView = TextView(context)

    init {
        orientation = VERTICAL
        @SuppressLint("SetJavaScriptEnabled")
        webView.settings.javaScriptEnabled = true
        emptyView.text = "暂无数据"
        emptyView.visibility = View.GONE
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(emptyView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /** Draws the chart that [js] sets up; [tag] names the chart in the page title. */
    fun drawComm(js: String?, tag: String) {
        emptyView.visibility = View.GONE
        webView.visibility = View.VISIBLE
        val html = "<html><head><title>$tag</title><meta name='viewport' content='width=device-width'>" +
            "<script src='file:///android_asset/echarts.min.js'></script></head>" +
            "<body style='margin:0'><div id='chart' style='width:100%;height:100%'></div><script>" +
            "var option;\n${js ?: ""}\nif (window.echarts) echarts.init(document.getElementById('chart')).setOption(option);" +
            "</script></body></html>"
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null)
    }

    fun drawRadar(data: RadarData?, tag: String) = drawComm(RadarParse().parse(data), tag)

    fun showEmptyView() {
        webView.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
    }
}
