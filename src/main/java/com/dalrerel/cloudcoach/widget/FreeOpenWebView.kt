/*
 * Wraps a WebView in a vertical LinearLayout together with a spinner and a percentage label, and
 * switches between them as pages load. Each constructor inflates the same layout, configures the
 * WebView settings, and installs a WebViewClient and a WebChromeClient. The client's page-start
 * and page-finish callbacks call this class's own onLoadStart and onLoadComplete, and the chrome
 * client's progress callback goes through onProgress, which also forwards to a listener. Link
 * navigation is routed by scheme: weixin pay links go to an external app, http and https links are
 * reloaded in place with a Referer header, and any other scheme is handed to the system. loadUrl
 * replaces all WebView cookies with one token cookie before loading.
 */
package com.dalrerel.cloudcoach.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.github.ybq.android.spinkit.SpinKitView
import com.github.ybq.android.spinkit.SpriteFactory
import com.github.ybq.android.spinkit.Style
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.interface_.WebViewLoading
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Preference

/**
 * Implements WebViewLoading itself so the embedded clients can call the same callbacks that
 * outside code sees.
 */
class FreeOpenWebView : LinearLayout, WebViewLoading {
    private var listener: WebViewLoading? = null
    private var mainUrl: String? = null
    /**
     * Gets one entry per onPageStarted call, with a null url stored as an empty string; duplicates
     * are kept.
     */
    private var urlList: java.util.ArrayList<String> = java.util.ArrayList()
    /**
     * Read when each WebViewClient is created and copied into its referer field, so a later change
     * to this field would not reach the header that client sends.
     */
    private var refererUrl: String = Constants.PASSPORT_BASE_URL    // 接口域名
    /**
     * Nullable because setWebViewEmpty clears it; the methods below check it first, so after
     * clearing they do nothing and canGoBack returns null.
     */
    private var webView: WebView? = null
    private var animView: SpinKitView? = null
    private var textProcess: TextView? = null

    /**
     * Inflates ch_status_webview without a parent, so the root's XML layout params are ignored,
     * and adds it as the only child before looking up the web view, spinner and label inside it.
     * The other two constructors repeat this body line for line, so a change here must be copied
     * to both.
     */
    constructor(context: Context) : super(context) {
        val inflater = LayoutInflater.from(getContext())
        val view = inflater.inflate(R.layout.ch_status_webview, null)
        setBackgroundColor(getContext().resources.getColor(R.color.transparent))
        orientation = VERTICAL
        addView(view)
        webView = view?.findViewById<WebView>(R.id.webView)
        animView = view?.findViewById<SpinKitView>(R.id.animView)
        textProcess = view?.findViewById(R.id.textProcess)
        // The spinner drawable is a SpinKit circle style tinted with a fixed color.
        val circleDrawable = SpriteFactory.create(Style.CIRCLE)
        circleDrawable.setColor(Color.parseColor("#06A65E"))
        animView?.setIndeterminateDrawable(circleDrawable)
        // No HTTP cache is used, so each load goes to the network; JavaScript, the database API
        // and DOM storage are turned on, and network images are allowed.
        webView?.settings?.setCacheMode(WebSettings.LOAD_NO_CACHE)
        webView?.settings?.setJavaScriptEnabled(true)
        webView?.settings?.setDatabaseEnabled(true)
        webView?.settings?.setDomStorageEnabled(true)
        webView?.settings?.setBlockNetworkImage(false)
        // The mixed content setting exists only from API 21; with NEVER_ALLOW, an https page will
        // not load http subresources.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webView?.setWebViewClient(object : WebViewClient() {
            // Sent as the Referer header on every http or https link this client reloads; it is
            // fixed when the client is built.
            var referer: String? = refererUrl
            // Runs after every page finish, including pages reached by links, so the web view is
            // shown again and the spinner hidden.
            override fun onPageFinished(view: WebView?, url: String?) {
                onLoadComplete()
                super.onPageFinished(view, url)
            }

            // Does not call super; it records the url and hides the page behind the spinner until
            // onPageFinished arrives.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                urlList.add(url?:"")
                onLoadStart()
            }
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                Log.d("**", "onPageCommitVisible")
                super.onPageCommitVisible(view, url)
            }
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                try {
                    if (url?.startsWith("weixin://wap/pay?") == true) {
                        if (isWeixinAvilible()) {   // 判断是否安装微信
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.parse(url)
                            ActivityUtils.startActivity(intent)
                            return true
                        } else {
                            ToastUtil.showShortToast("请安装微信后，再重新尝试！")
                            (this@FreeOpenWebView.context as Activity).finish()
                        }
                    }
                    else if (url?.startsWith("http://") == true || url?.startsWith("https://") == true) {
                        // Reloading through loadUrl with headers is what adds the Referer. The
                        // value is referer converted to text, so a null referer would be sent as
                        // the word null.
                        var extraHeaders = HashMap<String, String>()
                        extraHeaders["Referer"] = referer.toString()
                        view?.loadUrl(url?:"", extraHeaders)
                        return true
                    } else {
                        // Any non-http scheme is offered to the system as ACTION_VIEW. If no app
                        // can take it, the exception is swallowed and true is still returned, so
                        // the web view neither navigates nor shows an error.
                        try {
                            ActivityUtils.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url ?: "")))
                        } catch (e: Exception) {
                        }
                        return true
                    }
                } catch (e: Exception) {
                    return false
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
            // Cancels the load on any SSL error without calling super, so the page stops instead
            // of continuing over that connection.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                handler?.cancel()
            }
        })
        webView?.setWebChromeClient(object : WebChromeClient() {
            // Forwards each progress value, from 0 to 100, to this class's onProgress so the label
            // and the listener update.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                onProgress(view, newProgress)
            }
            // This callback and the JS dialog callbacks below only log and keep the default
            // behaviour from super.
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                Log.d("**", "onShowCustomView")
                super.onShowCustomView(view, callback)
            }
            override fun getVisitedHistory(callback: ValueCallback<Array<String>>?) {
                super.getVisitedHistory(callback)
            }
            override fun onJsAlert(view: WebView?,
                                   url: String?,
                                   message: String?,
                                   result: JsResult?
            ): Boolean {
                Log.d("**", "onJsAlert")
                return super.onJsAlert(view, url, message, result)
            }

            override fun onJsPrompt(
                view: WebView?,
                url: String?,
                message: String?,
                defaultValue: String?,
                result: JsPromptResult?
            ): Boolean {
                Log.d("**", "onJsPrompt")
                return super.onJsPrompt(view, url, message, defaultValue, result)
            }
        })
    }

    /**
     * Same setup as the one-argument constructor; this is the form used when the view is inflated
     * from XML. attrs is passed only to LinearLayout.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val inflater = LayoutInflater.from(getContext())
        val view = inflater.inflate(R.layout.ch_status_webview, null)
        setBackgroundColor(getContext().resources.getColor(R.color.transparent))
        orientation = VERTICAL
        addView(view)
        webView = view?.findViewById<WebView>(R.id.webView)
        animView = view?.findViewById<SpinKitView>(R.id.animView)
        textProcess = view?.findViewById(R.id.textProcess)
        val circleDrawable = SpriteFactory.create(Style.CIRCLE)
        circleDrawable.setColor(Color.parseColor("#06A65E"))
        animView?.setIndeterminateDrawable(circleDrawable)
        webView?.settings?.setCacheMode(WebSettings.LOAD_NO_CACHE)
        webView?.settings?.setJavaScriptEnabled(true)
        webView?.settings?.setDatabaseEnabled(true)
        webView?.settings?.setDomStorageEnabled(true)
        webView?.settings?.setBlockNetworkImage(false)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webView?.setWebViewClient(object : WebViewClient() {
            var referer: String? = refererUrl
            override fun onPageFinished(view: WebView?, url: String?) {
                onLoadComplete()
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                urlList.add(url?:"")
                onLoadStart()
            }
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                Log.d("**", "onPageCommitVisible")
                super.onPageCommitVisible(view, url)
            }
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                try {
                    if (url?.startsWith("weixin://wap/pay?") == true) {
                        if (isWeixinAvilible()) {   // 判断是否安装微信
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.parse(url)
                            ActivityUtils.startActivity(intent)
                            return true
                        } else {
                            ToastUtil.showShortToast("请安装微信后，再重新尝试！")
                            (this@FreeOpenWebView.context as Activity).finish()
                        }
                    }
                    else if (url?.startsWith("http://") == true || url?.startsWith("https://") == true) {
                        var extraHeaders = HashMap<String, String>()
                        extraHeaders["Referer"] = referer.toString()
                        view?.loadUrl(url?:"", extraHeaders)
                        return true
                    } else {
                        try {
                            ActivityUtils.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url ?: "")))
                        } catch (e: Exception) {
                        }
                        return true
                    }
                } catch (e: Exception) {
                    return false
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                handler?.cancel()
            }
        })
        webView?.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                onProgress(view, newProgress)
            }
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                Log.d("**", "onShowCustomView")
                super.onShowCustomView(view, callback)
            }
            override fun getVisitedHistory(callback: ValueCallback<Array<String>>?) {
                super.getVisitedHistory(callback)
            }
            override fun onJsAlert(view: WebView?,
                                   url: String?,
                                   message: String?,
                                   result: JsResult?
            ): Boolean {
                Log.d("**", "onJsAlert")
                return super.onJsAlert(view, url, message, result)
            }

            override fun onJsPrompt(
                view: WebView?,
                url: String?,
                message: String?,
                defaultValue: String?,
                result: JsPromptResult?
            ): Boolean {
                Log.d("**", "onJsPrompt")
                return super.onJsPrompt(view, url, message, defaultValue, result)
            }
        })
    }

    /**
     * Same setup again, with a default style attribute passed to LinearLayout.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val inflater = LayoutInflater.from(getContext())
        val view = inflater.inflate(R.layout.ch_status_webview, null)
        setBackgroundColor(getContext().resources.getColor(R.color.transparent))
        orientation = VERTICAL
        addView(view)
        webView = view?.findViewById<WebView>(R.id.webView)
        animView = view?.findViewById<SpinKitView>(R.id.animView)
        textProcess = view?.findViewById(R.id.textProcess)
        val circleDrawable = SpriteFactory.create(Style.CIRCLE)
        circleDrawable.setColor(Color.parseColor("#06A65E"))
        animView?.setIndeterminateDrawable(circleDrawable)
        webView?.settings?.setCacheMode(WebSettings.LOAD_NO_CACHE)
        webView?.settings?.setJavaScriptEnabled(true)
        webView?.settings?.setDatabaseEnabled(true)
        webView?.settings?.setDomStorageEnabled(true)
        webView?.settings?.setBlockNetworkImage(false)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webView?.setWebViewClient(object : WebViewClient() {
            var referer: String? = refererUrl
            override fun onPageFinished(view: WebView?, url: String?) {
                onLoadComplete()
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                urlList.add(url?:"")
                onLoadStart()
            }
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                Log.d("**", "onPageCommitVisible")
                super.onPageCommitVisible(view, url)
            }
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                try {
                    if (url?.startsWith("weixin://wap/pay?") == true) {
                        if (isWeixinAvilible()) {   // 判断是否安装微信
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.parse(url)
                            ActivityUtils.startActivity(intent)
                            return true
                        } else {
                            ToastUtil.showShortToast("请安装微信后，再重新尝试！")
                            (this@FreeOpenWebView.context as Activity).finish()
                        }
                    }
                    else if (url?.startsWith("http://") == true || url?.startsWith("https://") == true) {
                        var extraHeaders = HashMap<String, String>()
                        extraHeaders["Referer"] = referer.toString()
                        view?.loadUrl(url?:"", extraHeaders)
                        return true
                    } else {
                        try {
                            ActivityUtils.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url ?: "")))
                        } catch (e: Exception) {
                        }
                        return true
                    }
                } catch (e: Exception) {
                    return false
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                handler?.cancel()
            }
        })
        webView?.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                onProgress(view, newProgress)
            }
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                Log.d("**", "onShowCustomView")
                super.onShowCustomView(view, callback)
            }
            override fun getVisitedHistory(callback: ValueCallback<Array<String>>?) {
                super.getVisitedHistory(callback)
            }
            override fun onJsAlert(view: WebView?,
                                   url: String?,
                                   message: String?,
                                   result: JsResult?
            ): Boolean {
                Log.d("**", "onJsAlert")
                return super.onJsAlert(view, url, message, result)
            }

            override fun onJsPrompt(
                view: WebView?,
                url: String?,
                message: String?,
                defaultValue: String?,
                result: JsPromptResult?
            ): Boolean {
                Log.d("**", "onJsPrompt")
                return super.onJsPrompt(view, url, message, defaultValue, result)
            }
        })
    }

    /**
     * Keeps a single listener, and a new call replaces the old one. Only progress updates reach
     * it; page start and finish are handled here and are not forwarded.
     */
    fun addLoadingListener(listener: WebViewLoading) {
        this.listener = listener
    }

    /**
     * Does nothing once the web view has been cleared. An object added here becomes visible to
     * page scripts from the next page load.
     */
    fun addJavascriptInterface(value: Any, name: String) {
        if (webView != null) {
            webView!!.addJavascriptInterface(value, name)
        }
    }

    /**
     * Called by the client on every page start. It shows the spinner and label and makes the web
     * view INVISIBLE rather than GONE, so the web view keeps its layout space while loading.
     */
    override fun onLoadStart() {
        if (animView != null) {
            animView!!.visibility = View.VISIBLE
        }
        if (webView != null) {
            webView!!.visibility = View.INVISIBLE
        }
        if (textProcess != null) {
            textProcess!!.visibility = View.VISIBLE
        }
    }

    /**
     * Reverse of onLoadStart: the spinner and label are removed from layout with GONE and the page
     * becomes visible.
     */
    override fun onLoadComplete() {
        if (animView != null) {
            animView!!.visibility = View.GONE
        }
        if (webView != null) {
            webView!!.visibility = View.VISIBLE
        }
        if (textProcess != null) {
            textProcess!!.visibility = View.GONE
        }
    }

    /**
     * Writes the value as a percentage, so 42 becomes 42%, then passes the same view and value to
     * the listener if one is set.
     */
    override fun onProgress(view: WebView, progress: Int) {
        if (textProcess != null) {
            textProcess!!.text = progress.toString() + "%"
        }
        if (listener != null) {
            listener!!.onProgress(view, progress)
        }
    }

    /**
     * Hides the page and label with INVISIBLE but leaves the spinner as it was, so a spinner shown
     * by onLoadStart stays on screen.
     */
    override fun onLoadFail() {
        if (webView != null) {
            webView!!.visibility = View.INVISIBLE
        }
        if (textProcess != null) {
            textProcess!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Builds the cookie from the stored access token and sets it for this url before loading, so
     * the first request carries it. For example, token abc gives xslp_sso_token=abc. This first
     * load sends no extra headers, unlike links the client reloads.
     */
    fun loadUrl(url: String) {
        mainUrl = url
        var cookie : String = "xslp_sso_token=" + Preference.getInstance(context).accessToken
        setWebCookies(url, cookie)
        if (webView != null) {
            webView!!.loadUrl(url)
        }
    }

    /**
     * Passes the key to the web view first, then returns the parent layout's result, so the web
     * view's own return value is ignored.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (webView != null) {
            webView!!.onKeyDown(keyCode, event)
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Returns null instead of false once the web view has been cleared, so callers must handle
     * three outcomes.
     */
    fun canGoBack(): Boolean? {
        return webView?.canGoBack()
    }

    fun goBack() {
        if (webView != null) {
            webView!!.goBack()
        }
    }

    /**
     * Exposes the inner web view, or null after setWebViewEmpty.
     */
    fun onWebView()= webView

    /**
     * Only drops this reference; the web view stays in the layout and is neither removed nor
     * destroyed, and later calls on this class skip it.
     */
    fun setWebViewEmpty(){
        webView=null
    }

    /**
     * Skips everything when either string is empty. Otherwise it clears every cookie the
     * CookieManager holds, not only those for mainUrl, before setting the one cookie. As a result,
     * cookies left by earlier pages are lost on each loadUrl.
     */
    private fun setWebCookies(mainUrl:String, cookies:String){
        if (!TextUtils.isEmpty(mainUrl)&&!TextUtils.isEmpty(cookies)){
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            //先移除原先的cookie
            cookieManager.removeSessionCookie() //移除
            cookieManager.removeAllCookie()
            //然后设置
            cookieManager.setCookie(mainUrl, "" + cookies)
            // Pushes the new cookie state to storage through the older sync manager.
            CookieSyncManager.getInstance().sync()
        }
    }

    /**
     * Scans the installed package list and returns true at the first exact match of
     * com.tencent.mm; an empty list gives false.
     */
    fun isWeixinAvilible(): Boolean {
        val pm = context.packageManager
        val pinfo = pm.getInstalledPackages(0)
        for (i in pinfo.indices) {
            val pn = pinfo[i].packageName
            if (pn.equals("com.tencent.mm")) {
                return true
            }
        }
        return false
    }
}
