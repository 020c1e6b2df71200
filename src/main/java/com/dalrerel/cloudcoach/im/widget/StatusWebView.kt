/*
 * Wraps a WebView in a vertical layout together with a spinner and a percentage label, and swaps
 * which of them is visible as pages start and finish loading. Each constructor inflates the same
 * layout, takes the three child views from it and installs a page client and a chrome client.
 * Those clients call back into this class's own WebViewLoading methods, so the class is both the
 * view and its own loading callback. An outside listener only receives progress updates. loadUrl
 * first writes an access-token cookie for the target URL and then starts the load.
 */
package com.dalrerel.cloudcoach.im.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import com.github.ybq.android.spinkit.SpinKitView
import com.github.ybq.android.spinkit.SpriteFactory
import com.github.ybq.android.spinkit.Style
import com.github.ybq.android.spinkit.sprite.Sprite
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.comm.interface_.WebViewLoading
import com.dalrerel.cloudcoach.im.utils.Log

class StatusWebView : LinearLayout, WebViewLoading {

    /**
     * Filled by the constructors from the inflated layout, and null if the layout lacks the id,
     * which is why every use goes through a safe call.
     */
    private var webView: WebView? = null
    private var animView: SpinKitView? = null
    private var textProcess: TextView? = null
    /**
     * Set by addLoadingListener, where a later call replaces the earlier one; only onProgress is
     * passed on to it, not start, complete or fail.
     */
    private var listener: WebViewLoading? = null
    /**
     * Records the last URL given to loadUrl.
     */
    private var mainUrl: String? = null

    /**
     * Called from the chrome client below; a value of 45 shows "45%" and then goes to the
     * listener, if one is set.
     */
    override fun onProgress(view: WebView?, newProgress: Int) {
        textProcess?.text = "$newProgress%"
        listener?.onProgress(view,newProgress)
    }

    /**
     * Inflates the layout, places it inside this view and configures the WebView; the two other
     * constructors repeat exactly this setup.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).run {
            // Because the layout is inflated with no parent, its root's layout attributes are not
            // applied, and addView below gives it this layout's default parameters instead.
            inflate(R.layout.status_webview, null).run {

                this@StatusWebView.setBackgroundColor(context.resources.getColor(R.color.transparent))

                // View has no orientation or addView, so these two calls resolve to the outer
                // StatusWebView and stack the inflated content vertically inside it.
                orientation = VERTICAL
                addView(this)

                // Here findViewById resolves on the inflated view, the innermost receiver, so the
                // ids are looked up inside the new layout.
                webView = findViewById(R.id.webView)
                animView = findViewById(R.id.animView)
                textProcess = findViewById(R.id.textProcess)

                // A circle sprite in a fixed colour becomes the spinner's indeterminate drawable,
                // shown while a page loads.
                val doubleBounce: Sprite =
                    SpriteFactory.create(Style.CIRCLE)
                doubleBounce.color = Color.parseColor("#06A65E")
                animView?.indeterminateDrawable = doubleBounce


                //WebView加载web资源
                webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
                // Combined with the no-cache mode just above, each load goes to the network, and
                // pages get JavaScript, database and DOM storage and images.
                webView?.settings?.javaScriptEnabled = true
                webView?.settings?.databaseEnabled = true;
                webView?.settings?.domStorageEnabled = true;
                webView?.settings?.blockNetworkImage = false;
                // The mixed-content setting only exists from Lollipop onwards, so older devices
                // skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW;
                }

                // Page start and finish events drive the visibility switches in onLoadStart and
                // onLoadComplete.
                webView?.setWebViewClient(object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        onLoadComplete()
                        super.onPageFinished(view, url)
                    }

                    // The spinner and label appear and the WebView turns invisible until
                    // onPageFinished makes it visible again.
                    override fun onPageStarted(
                        view: WebView?,
                        url: String?,
                        favicon: Bitmap?
                    ) {
                        onLoadStart()
                    }

                    override fun onPageCommitVisible(view: WebView?, url: String?) {
                        Log.d("**","onPageCommitVisible")
                        super.onPageCommitVisible(view, url)
                    }
                })
                // Progress values are routed into this class's onProgress; the other overrides
                // only log and then keep the default behaviour.
                webView?.setWebChromeClient(object : WebChromeClient() {
                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                        onProgress(view, newProgress)
                    }
                    override fun onShowCustomView(
                        view: View?,
                        callback: CustomViewCallback?
                    ) {
                        Log.d("**","onShowCustomView")
                        super.onShowCustomView(view, callback)
                    }
                    override fun getVisitedHistory(callback: ValueCallback<Array<String?>?>?) {
                        super.getVisitedHistory(callback)
                    }
                    override fun onJsAlert(
                        view: WebView?,
                        url: String?,
                        message: String?,
                        result: JsResult?
                    ): Boolean {
                        Log.d("**","onJsAlert")
                        return super.onJsAlert(view, url, message, result)
                    }
                    override fun onJsPrompt(
                        view: WebView?,
                        url: String?,
                        message: String?,
                        defaultValue: String?,
                        result: JsPromptResult?
                    ): Boolean {
                        Log.d("**","onJsPrompt")
                        return super.onJsPrompt(view, url, message, defaultValue, result)
                    }
                })
            }
        }
    }

    /**
     * The two-argument form is the one used when the view is declared in an XML layout; setup
     * matches the single-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).run {
            inflate(R.layout.status_webview, null).run {

                this@StatusWebView.setBackgroundColor(context.resources.getColor(R.color.transparent))

                orientation = VERTICAL
                addView(this)

                webView = findViewById(R.id.webView)
                animView = findViewById(R.id.animView)
                textProcess = findViewById(R.id.textProcess)

                val doubleBounce: Sprite =
                    SpriteFactory.create(Style.CIRCLE)
                doubleBounce.color = Color.parseColor("#06A65E")
                animView?.indeterminateDrawable = doubleBounce


                //WebView加载web资源
                webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
                webView?.settings?.javaScriptEnabled = true
                webView?.settings?.databaseEnabled = true;
                webView?.settings?.domStorageEnabled = true;
                webView?.settings?.blockNetworkImage = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW;
                }

                webView?.setWebViewClient(object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        onLoadComplete()
                        super.onPageFinished(view, url)
                    }

                    override fun onPageStarted(
                        view: WebView?,
                        url: String?,
                        favicon: Bitmap?
                    ) {
                        onLoadStart()
                    }

                    override fun onPageCommitVisible(view: WebView?, url: String?) {
                        Log.d("**","onPageCommitVisible")
                        super.onPageCommitVisible(view, url)
                    }
                })
                webView?.setWebChromeClient(object : WebChromeClient() {
                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                        onProgress(view, newProgress)
                    }
                    override fun onShowCustomView(
                        view: View?,
                        callback: CustomViewCallback?
                    ) {
                        Log.d("**","onShowCustomView")
                        super.onShowCustomView(view, callback)
                    }
                    override fun getVisitedHistory(callback: ValueCallback<Array<String?>?>?) {
                        super.getVisitedHistory(callback)
                    }
                    override fun onJsAlert(
                        view: WebView?,
                        url: String?,
                        message: String?,
                        result: JsResult?
                    ): Boolean {
                        Log.d("**","onJsAlert")
                        return super.onJsAlert(view, url, message, result)
                    }
                    override fun onJsPrompt(
                        view: WebView?,
                        url: String?,
                        message: String?,
                        defaultValue: String?,
                        result: JsPromptResult?
                    ): Boolean {
                        Log.d("**","onJsPrompt")
                        return super.onJsPrompt(view, url, message, defaultValue, result)
                    }
                })
            }
        }
    }

    /**
     * Same setup as the other constructors, with the style attribute handed to LinearLayout.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).run {
            inflate(R.layout.status_webview, null).run {

                this@StatusWebView.setBackgroundColor(context.resources.getColor(R.color.transparent))

                orientation = VERTICAL
                addView(this)

                webView = findViewById(R.id.webView)
                animView = findViewById(R.id.animView)
                textProcess = findViewById(R.id.textProcess)

                val doubleBounce: Sprite =
                    SpriteFactory.create(Style.CIRCLE)
                doubleBounce.color = Color.parseColor("#06A65E")
                animView?.indeterminateDrawable = doubleBounce


                //WebView加载web资源
                webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
                webView?.settings?.javaScriptEnabled = true
                webView?.settings?.databaseEnabled = true;
                webView?.settings?.domStorageEnabled = true;
                webView?.settings?.blockNetworkImage = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW;
                }

                webView?.setWebViewClient(object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        onLoadComplete()
                        super.onPageFinished(view, url)
                    }

                    override fun onPageStarted(
                        view: WebView?,
                        url: String?,
                        favicon: Bitmap?
                    ) {
                        onLoadStart()
                    }

                    override fun onPageCommitVisible(view: WebView?, url: String?) {
                        Log.d("**","onPageCommitVisible")
                        super.onPageCommitVisible(view, url)
                    }
                })
                webView?.setWebChromeClient(object : WebChromeClient() {
                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                        onProgress(view, newProgress)
                    }
                    override fun onShowCustomView(
                        view: View?,
                        callback: CustomViewCallback?
                    ) {
                        Log.d("**","onShowCustomView")
                        super.onShowCustomView(view, callback)
                    }
                    override fun getVisitedHistory(callback: ValueCallback<Array<String?>?>?) {
                        super.getVisitedHistory(callback)
                    }
                    override fun onJsAlert(
                        view: WebView?,
                        url: String?,
                        message: String?,
                        result: JsResult?
                    ): Boolean {
                        Log.d("**","onJsAlert")
                        return super.onJsAlert(view, url, message, result)
                    }
                    override fun onJsPrompt(
                        view: WebView?,
                        url: String?,
                        message: String?,
                        defaultValue: String?,
                        result: JsPromptResult?
                    ): Boolean {
                        Log.d("**","onJsPrompt")
                        return super.onJsPrompt(view, url, message, defaultValue, result)
                    }
                })
            }
        }
    }

    /**
     * Replaces any earlier listener rather than adding a second one.
     */
    fun addLoadingListener(listener: WebViewLoading) {
        this.listener = listener;
    }

    /**
     * Passes straight through to the WebView, exposing the object to page JavaScript under the
     * given name; does nothing if the WebView is missing.
     */
    fun addJavascriptInterface(value: Any, name: String) {
        webView?.addJavascriptInterface(value,name);
    }

    /**
     * INVISIBLE rather than GONE keeps the WebView's space in the layout while the spinner shows.
     */
    override fun onLoadStart() {

        animView?.visibility = VISIBLE
        webView?.visibility = INVISIBLE
        textProcess?.visibility = VISIBLE
    }

    /**
     * The exact reverse of onLoadStart: the spinner and label leave the layout and the page is
     * shown.
     */
    override fun onLoadComplete() {

        animView?.visibility = GONE
        webView?.visibility = VISIBLE
        textProcess?.visibility = GONE
    }

    /**
     * Callers can check canGoBack first; with a null WebView this does nothing.
     */
    fun goBack() {
        webView?.goBack()
    }

    /**
     * The key goes to the WebView first, but the value returned is the layout's own result,
     * whatever the WebView did with the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        webView?.onKeyDown(keyCode,event)
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Logs the current and original URL before answering.
     */
    fun canGoBack(): Boolean {

        Log.d("**","url:${webView?.url}");
        Log.d("**","originalUrl:${webView?.originalUrl}");
        Log.d("**","canGoBack:${webView?.canGoBack()}");

        // True only when the WebView exists and reports history; a null WebView gives false
        // because null is not equal to true.
        return if (webView?.canGoBack() != true) {
            false
        } else {
            true
        }
    }

    /**
     * Hides the page and the label but leaves the spinner's visibility unchanged.
     */
    override fun onLoadFail() {
        webView?.visibility = INVISIBLE
        textProcess?.visibility = INVISIBLE
    }

    /**
     * The cookie is written before loadUrl so the first request for the page can already carry it.
     */
    fun loadUrl(url: String) {
        this.mainUrl = url

        // The token comes from the shared Im preferences; a null preference gives a null token.
        val auth = Im.instance.preference?.accessToken;
        // A null or empty token gives an empty param, so setWebCookies returns early and existing
        // cookies stay untouched; token abc gives xslp_sso_token=abc.
        var param = if (auth.isNullOrEmpty()) "" else "xslp_sso_token=${auth}"

        setWebCookies(url, param)

        // Loading starts even when no cookie was written.
        webView?.loadUrl(url)
    }

    /*
    * 同步一下cookie
    */
    private fun setWebCookies(url: String, param: String) {
        // Either input empty means no cookie work at all.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(param)
        ) {
            return
        }
        val cookieManager = CookieManager.getInstance()
        // Cookies must be accepted, or the WebView would not send the one set below.
        cookieManager.setAcceptCookie(true)

        // Both session and persistent cookies are cleared, so after this the given URL carries
        // only the single token cookie.
        cookieManager.removeSessionCookie()
        cookieManager.removeAllCookie()
        // The cookie is scoped to the URL passed in, so other hosts loaded later do not receive
        // it.
        cookieManager.setCookie(url, param + "")



        // Asks the legacy sync manager to push the cookie store out, so the log below and the next
        // load see the change.
        CookieSyncManager.getInstance().sync()
        // Only report whether a cookie is present; its value holds the access token
        Log.i("同步后cookie", "${cookieManager.getCookie(url) != null}")

    }

}
