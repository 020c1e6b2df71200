/*
 * Shows a client's tree chart from a local HTML page bundled in the app's assets, inside a
 * WebView. initView sets the WebView's zoom and layout options once. refreshChartTreeView loads
 * the page and attaches clients that drive a progress bar. When the page finishes loading, they
 * call the page's contactTree function with clientID, the stored access token and the gateway
 * value from Preference. clientID is read only at that point, so it can still be changed after the
 * refresh starts.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.viewmodel.ClientDetailViewModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.utils.Preference

class ClientDetailChartTreeFragment : BaseFragment() {

    private val viewModel by lazy { ClientDetailViewModel(this) }


    override fun getLayoutId(): Int {
        return R.layout.ch_client_chart_tree_fragment
    }

    override fun startLoad() {

    }

    /**
     * Read when the page finishes loading, not when refreshChartTreeView is called. The value is
     * placed between single quotes in the JavaScript call.
     */
    var clientID = ""
    var clientName = ""

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        val webSettings = requireView().findViewById<WebView>(R.id.chartWebView).settings
        // JavaScript must be on, because refreshChartTreeView drives the chart through
        // evaluateJavascript.
        webSettings.javaScriptEnabled = true


        webSettings.setSupportZoom(true) // 缩放
        webSettings.domStorageEnabled = true
        webSettings.useWideViewPort = true//将图片调整到适合webview的大小
        webSettings.loadWithOverviewMode = true // 缩放至屏幕的大小

        //缩放操作
        webSettings.setDisplayZoomControls(false) //隐藏原生的缩放控件
        // This plain client keeps navigation inside the WebView until refreshChartTreeView
        // replaces it with a client that also tracks progress.
        requireView().findViewById<WebView>(R.id.chartWebView)
            .webViewClient = WebViewClient() //覆盖WebView默认通过第三方或者是系统浏览器打开网页的行为，使网页用WebView打开

        // 其他细节操作
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4及以上系统使网页缩放适配手机屏幕
            // TEXT_AUTOSIZING exists only from API 19 (KITKAT), so older systems use NORMAL.
            webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        } else {
            webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        }

    }

    // 刷新方法
    fun refreshChartTreeView() {
        // 2️⃣ 启用缩放功能
        requireView().findViewById<WebView>(R.id.chartWebView)?.loadUrl("file:///android_asset/customTreeChart.html")
        // Turns on pinch zoom. The on-screen zoom buttons stay hidden because initView turned off
        // display zoom controls.
        requireView().findViewById<WebView>(R.id.chartWebView).settings.builtInZoomControls = true

        // 3️⃣ 处理页面加载进度

        requireView()
            .findViewById<WebView>(R.id.chartWebView)
            .webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The callback can arrive after the fragment's view is gone. Returning here skips
                // both hiding the bar and calling the script.
                val root = this@ClientDetailChartTreeFragment.view ?: return
                root.findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
                val id = clientID
                val token = Preference.getInstance(activity).accessToken
                val to_urlgw = Preference.getInstance(activity).to_urlgw
                // With clientID 42, the call starts as contactTree('42', followed by the quoted
                // token and gateway values.
                val javascriptCode = "contactTree('$id','$token','$to_urlgw');"
                // The script runs in a later main-thread task, so the view is looked up again and
                // skipped if it has been torn down by then.
                root.findViewById<WebView>(R.id.chartWebView).post {
                    this@ClientDetailChartTreeFragment.view?.findViewById<WebView>(R.id.chartWebView)
                        ?.evaluateJavascript(javascriptCode, null)
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Each page start, reloads included, shows the bar again from zero.
                requireView().findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.progressbar).progress = 0
            }
        }

        requireView()
            .findViewById<WebView>(R.id.chartWebView)
            .webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, progress: Int) {
                super.onProgressChanged(view, progress)
                // Passes on the 0–100 progress. The bar is hidden by onPageFinished, not when it
                // reaches 100.
                requireView().findViewById<ProgressBar>(R.id.progressbar).progress = progress
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Frees the WebView's resources after the base class has done its teardown.
        requireView().findViewById<WebView>(R.id.chartWebView).destroy()
    }

}
