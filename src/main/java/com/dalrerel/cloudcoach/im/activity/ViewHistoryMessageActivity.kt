/*
 * Shows a chat history message as a web page and lets the user forward it. onCreate wires the
 * views and the WebView's progress handler first, then reads the Message from the extras and loads
 * its URL. Because of that order, the loading dialog covers the first page load.
 */
package com.dalrerel.cloudcoach.im.activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.model.HistoryMessageContent
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.viewmodel.ForwardViewModel
import com.dalrerel.cloudcoach.im.widget.ClickImageView
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import io.rong.imlib.model.Message
import java.util.ArrayList

class ViewHistoryMessageActivity() : BaseActivity() {
    private var title: TextView? = null
    private var message: Message? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_history_message_activity)

        this.initView()
        this.setStatusBar()
        this.getData()
        this.loadData()
    }

    private fun loadData() {
        // Only HistoryMessageContent is shown. Any other content leaves the WebView empty.
        if(this.message?.content is HistoryMessageContent) {
            var content = (this.message?.content as HistoryMessageContent)
            // A null url parses as an empty string, whose scheme is null, so neither test passes
            // and nothing loads. Only http and https URLs, compared case-insensitively, are
            // opened.
            val scheme = Uri.parse(content.url ?: "").scheme
            if (scheme.equals("http", true) || scheme.equals("https", true)) {
                findViewById<WebView?>(R.id.webView)?.loadUrl(content.url)
            }
        }
    }

    private fun getData(){
        this.intent.extras?.let {
            // When extras exist, they must carry a Message under this key, because the non-null
            // cast rejects a missing value.
            this.message = it.get(Constants.MESSAGE) as Message
        }
    }
    private fun showDialog() {
        LoadingDialog.getInstance(this).show()
    }
    private fun hideDialog() {
        LoadingDialog.getInstance(this).dismiss()
    }
    private fun initView() {
        this.title = findViewById<View>(R.id.title) as TextView
        this.title?.text = "查看聊天记录"
        findViewById<ClickImageView?>(R.id.backButton)?.setOnClickListener {
            this.finish()
        }
        findViewById<TextView?>(R.id.rightButton)?.text = "转发"
        findViewById<ClickImageView?>(R.id.add)?.visibility = View.GONE
        findViewById<TextView?>(R.id.rightButton)?.setOnClickListener {
            // Forwarding takes a list, so the single message is wrapped in one. With no message
            // the list is empty.
            val list = ArrayList<Message>()
            this.message?.let {
                list.add(it)
            }
            IntentUtils.gotoForward(
                this,
                this.message?.targetId,
                ForwardViewModel.NORMAL_SEND,
                list
            )
        }
        findViewById<WebView?>(R.id.webView)?.webChromeClient = object: WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The loading dialog is shown at every progress step below 100 and dismissed at
                // completion.
                if (newProgress == 100) {
                    hideDialog()
                } else {
                    showDialog()
                }
            }
        }
        findViewById<WebView?>(R.id.webView)?.settings?.javaScriptEnabled = true
    }


}
