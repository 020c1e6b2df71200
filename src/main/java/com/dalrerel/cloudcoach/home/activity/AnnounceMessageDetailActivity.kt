/*
 * Shows one announcement, with its HTML body in a WebView and its attached files in a list that
 * opens a file when tapped. initView reads the announcement id from the launching intent and asks
 * the view model for details, which answers through onAnnounceSuccess or onAnnounceFail. A tapped
 * file is downloaded with OkHttp into the app's external files directory. It is then handed, on
 * the main thread, to another app through a FileProvider URI, with a MIME type looked up from its
 * extension. A failed download and a missing viewer app each raise a toast.
 */
package com.dalrerel.cloudcoach.home.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.MimeTypeMap
import android.webkit.WebView
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.home.model.AnnounceDetailData
import com.dalrerel.cloudcoach.home.view.AnnounceDetailView
import com.dalrerel.cloudcoach.home.viewmodel.AnnounceMessageViewModel
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.ToastUtil

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class AnnounceMessageDetailActivity : BaseActivity(), AnnounceDetailView {
    /**
     * Set from the intent extras by getData, and stays null when the intent carries no extras.
     */
    var announceID: String? = null
    private val adapter: Adapter by lazy {Adapter(this)}
    private val viewModel: AnnounceMessageViewModel by lazy { AnnounceMessageViewModel(this) }
    override fun onAnnounceSuccess(item: AnnounceDetailData?) {

        // A null item or null content is loaded as the text "null", because of toString on a
        // nullable value.
        findViewById<WebView?>(R.id.webView)?.loadData(
            item?.content.toString(),
            "text/html",
            "UTF-8"
        )
        findViewById<RecyclerView?>(R.id.recyclerView)?.layoutManager =
            object : LinearLayoutManager(this) {
                override fun canScrollVertically(): Boolean {
                    return true
                }
            }
        findViewById<RecyclerView?>(R.id.recyclerView)?.adapter = adapter
        findViewById<RecyclerView?>(R.id.recyclerView)?.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )

        // The list is hidden only when files is present and empty. A null files list still shows
        // the list and passes null to the adapter.
        val data = item?.files
        if (data != null && data.size == 0) {
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            adapter?.setDataList(item?.files ?: null)
        }

        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                val item =  adapter?.dataList?.get(position)
                // A path with no dot gives an empty extension, because of the "" default. For
                // "x/a.PDF" this gives "pdf"; a query or a dot in the host is not taken.
                val fileType = item?.oss_path.toString().substringBefore('?').substringBefore('#')
                    .substringAfterLast('/').substringAfterLast('.', "").lowercase()
                val fileUrl = item?.oss_path.toString()
                // Every download uses the same file name, so it replaces any earlier download that
                // has the same extension.
                val filePath = "${getExternalFilesDir(null)?.absolutePath}/downloaded_file.${fileType}"
                // The lambda is the failure callback. It runs on an OkHttp thread, so the toast is
                // posted with runOnUiThread.
                downloadFile(fileUrl, filePath) {
                    runOnUiThread { ToastUtil.showShortToast("文件下载失败，请检查网络") }
                }
            }
        })


    }
    /**
     * A new client is built per call. Callbacks run on an OkHttp background thread, so openFile
     * is posted to the main thread. callback is invoked on failure and on a non-successful
     * response, which opens no file.
     */
    fun downloadFile(url: String, filePath: String, callback: (() -> Unit)? = null) {
        val client = OkHttpClient()
        val request = Request.Builder().url(url).build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                callback?.invoke()  // 回调通知失败
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    val inputStream: InputStream? = response.body()?.byteStream()
                    // Creates or truncates the target file before the body is copied into it.
                    val outputStream = FileOutputStream(filePath)

                    // With a null body nothing is copied, but openFile is still posted for the
                    // empty file.
                    inputStream?.use { input ->
                        outputStream.use { output ->
                            input.copyTo(output)
                        }
                    }

                    // 文件保存完成后，调用打开文件
                    runOnUiThread { openFile(filePath) }
                } else {
                    response.close()
                    callback?.invoke()
                }
            }
        })
    }
    fun openFile(filePath: String) {
        val file = File(filePath)
        // The authority must match a FileProvider declared in the manifest whose paths cover the
        // external files directory; otherwise getUriForFile throws IllegalArgumentException.
        val uri: Uri = FileProvider.getUriForFile(this, "com.dalrerel.cloudcoach.provider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            val url = uri.toString()
            setDataAndType(uri,getMimeType(url))
            // Lets the receiving app read the content URI, which it could not open without this
            // grant.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
           ToastUtil.showShortToast("无法打开文件，请安装支持的应用")
        }
    }
    /**
     * For a URI ending in downloaded_file.pdf this takes "pdf" and returns application/pdf. An
     * extension that MimeTypeMap does not know gives null, and the intent then carries no type.
     */
    fun getMimeType(url: String): String? {
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        return if (extension != null) {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        } else null
    }

    override fun onAnnounceFail(value: String?) {
        AppManager.showCommDialogMessage(this, value)
    }

    /**
     * getData must run before getDetailData so that the request carries the id from the intent.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener { finish() }
        findViewById<NormalTextView>(R.id.titleBar).text = "公告消息"
        getData()
        viewModel?.getDetailData(announceID)

    }

    fun getData() {
        val extras = this.intent.extras
        if (extras != null) {
            announceID = extras.getString(Constants.ID)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_announce_message_detail_activity
    }
    /**
     * Lists attachment file names. ViewHolder also looks up lookText, which onBindViewHolder never
     * fills.
     */
    class Adapter(context: Context) : BaseAdapter<AnnounceDetailData.FilesEntity>(context) {
        override fun getViewHolder(itemView: View): BaseViewHolder {
     return ViewHolder(itemView)
        }
        override fun getLayoutId(): Int {
            return R.layout.ch_home_announce_item_list
        }
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val mHolder = holder as ViewHolder
            val item =  this.dataList?.get(position)
           // A missing file name shows as empty text.
           mHolder.fileName?.setText(item?.file_name?:"")
        }
        class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
            var fileName: TextView? = null
            var lookText: TextView? = null
            init {
                fileName = itemView?.findViewById(R.id.fileName)
                lookText = itemView?.findViewById(R.id.lookText)
            }
        }

    }

}
