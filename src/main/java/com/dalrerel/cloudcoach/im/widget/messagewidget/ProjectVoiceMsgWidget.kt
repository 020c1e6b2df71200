/*
 * Plays a project voice message inside a chat list row. bindData stores the message, hands the
 * ListView to the shared MediaManager and restores the cached play position. Tapping the button
 * either stops this message's playback or starts it. Starting downloads the audio into the cache
 * directory behind a cancellable loading dialog, then hands the file to MediaManager. MediaManager
 * calls back through onStart, updateProcessValue, onStop and onComplete, which switch the icon and
 * redraw the progress bar and the time text.
 */
package com.dalrerel.cloudcoach.im.widget.messagewidget

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import com.liqi.nohttputils.download.NohttpDownloadUtils
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.manager.MediaManager
import com.dalrerel.cloudcoach.im.manager.MessageManager
import com.dalrerel.cloudcoach.im.model.ProjectVoiceMessageContent
import com.dalrerel.cloudcoach.im.utils.ConvertUtils
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.Md5
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.yanzhenjie.nohttp.Headers
import com.yanzhenjie.nohttp.download.DownloadListener

import io.rong.imlib.model.Message

import java.io.File

class ProjectVoiceMsgWidget : BaseVoiceMsgWidget {
    private var playButton: ImageView? = null
    private var textName: TextView? = null
    private var textDuration: TextView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Assigned in bindData. duration, the click handlers, startPlay and setProcess all dereference
     * it, so bindData must run before any of them.
     */
    internal var message: Message? = null
    private var listView: ListView? = null

    internal// ms
    /**
     * Parses the content's duration string with ConvertUtils and scales it, so "12" becomes 12000.
     * It throws if no ProjectVoiceMessageContent is bound.
     */
    val duration: Int
        get() = ConvertUtils.getIntFromString((message?.content as ProjectVoiceMessageContent).duration) * 1000

    constructor(context: Context) : super(context) {
        val view = LayoutInflater.from(context).inflate(R.layout.project_voice_msg_widget, this)
        textName = view?.findViewById(R.id.textName)
        playButton = view?.findViewById(R.id.playButton)
        progressBar = view?.findViewById(R.id.progressBar)
        textDuration = view?.findViewById(R.id.textDuration)

        // If MediaManager reports this message id as playing, a tap stops it. Otherwise playback
        // starts from the progress bar's current value (0–100, as set in updateProcess). With no
        // progress bar, the tap does nothing.
        playButton?.setOnClickListener {
            if (MediaManager.getInstance(this@ProjectVoiceMsgWidget.context)
                    .isPlayMe(MessageManager.getMessageId(message!!))
            ) {
                MediaManager.getInstance(this@ProjectVoiceMsgWidget.context).stop()
            } else {
                val process: Int = progressBar?.progress ?: return@setOnClickListener
                startPlay(this@ProjectVoiceMsgWidget.context, process)
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val view = LayoutInflater.from(context).inflate(R.layout.project_voice_msg_widget, this)
        textName = view?.findViewById(R.id.textName)
        playButton = view?.findViewById(R.id.playButton)
        progressBar = view?.findViewById(R.id.progressBar)
        textDuration = view?.findViewById(R.id.textDuration)

        playButton?.setOnClickListener {
            if (MediaManager.getInstance(this@ProjectVoiceMsgWidget.context)
                    .isPlayMe(MessageManager.getMessageId(message!!))
            ) {
                MediaManager.getInstance(this@ProjectVoiceMsgWidget.context).stop()
            } else {
                val process: Int = progressBar?.progress ?: return@setOnClickListener
                startPlay(this@ProjectVoiceMsgWidget.context, process)
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val text = LayoutInflater.from(context).inflate(R.layout.project_voice_msg_widget, this)
        textName = text?.findViewById(R.id.textName)
        playButton = text?.findViewById(R.id.playButton)
        progressBar = text?.findViewById(R.id.progressBar)
        textDuration = text?.findViewById(R.id.textDuration)

        playButton?.setOnClickListener {
            if (MediaManager.getInstance(this@ProjectVoiceMsgWidget.context)
                    .isPlayMe(MessageManager.getMessageId(message!!))
            ) {
                MediaManager.getInstance(this@ProjectVoiceMsgWidget.context).stop()
            } else {
                val process: Int = progressBar?.progress ?: return@setOnClickListener
                startPlay(this@ProjectVoiceMsgWidget.context, process)
            }
        }
    }

    override fun bindData(message: Message?, viewGroup: ViewGroup?) {
        // Throws unless the parent is a ListView. MediaManager gets the list so it can reach rows
        // during playback.
        listView = viewGroup as ListView
        MediaManager.getInstance(this.context).setListView(listView)
        this.message = message
        val projectVoiceMessageContent = message!!.content as ProjectVoiceMessageContent
        this.message = message
        // Tags the row with its message id.
        this.tag = MessageManager.getMessageId(message)
        textName?.text = projectVoiceMessageContent.projectName
        // Every bind starts with the play icon. The bar and text then come from the cached
        // position, or from 0 if none is cached.
        setStoping()
        //设置播放进度
        setProcess()
    }

    private fun setPlaying() {
        playButton?.setImageResource(R.mipmap.project_voice_pause_ico)
    }

    private fun setStoping() {
        playButton?.setImageResource(R.mipmap.project_voice_play_ico)
    }

    /**
     * Playback started this way always begins at 0.
     */
    override fun startPlay() {
        startPlay(this.context, 0)
    }

    private fun startPlay(context: Context, process: Int) {
        val projectVoiceMessageContent = message!!.content as ProjectVoiceMessageContent
        val url = projectVoiceMessageContent.url
        // The MD5 of the URL names the cached file, so the same URL always maps to the same file
        // name.
        val name = Md5.getMD5(url)
        LoadingDialog.getInstance(context).show()
        //添加取消
        LoadingDialog.getInstance().getDialog()?.setCancelable(true)
        // Dismissing the dialog, by the user or by the download callbacks, cancels the download
        // for this URL.
        LoadingDialog.getInstance().getDialog()?.setOnDismissListener(DialogInterface.OnDismissListener { di: DialogInterface? ->
            NohttpDownloadUtils.cancel(url)
        })
        // Range requests with setDeleteOld(false) let a partial file in cacheDir be continued
        // rather than fetched again from the start.
        NohttpDownloadUtils.getNohttpDownloadBuild().addDownloadParameter(url, name).setRange(true).setDownloadListener(object : DownloadListener {

            override fun onDownloadError(what: Int, exception: Exception?) {
                Log.d("**********", "onDownloadError")
                LoadingDialog.getInstance().dismiss()
                // Hides the dialog and shows the exception message as a toast. A null exception
                // passes null to the toast.
                ToastUtils.alert(context, exception?.message)
            }

            override fun onFinish(what: Int, filePath: String?) {
                // 下载完成。
                LoadingDialog.getInstance().dismiss()
                val file = File(filePath!!)
                // The process from the tap and the duration in ms are passed along with the file
                // URI. Playback therefore begins only after the full file is present.
                MediaManager.getInstance(context).startPlay(MessageManager.getMessageId(message!!),Uri.fromFile(file),process,duration)
            }

            override fun onStart(what: Int, isResume: Boolean, rangeSize: Long, responseHeaders: Headers, allCount: Long) {
                //开始
                Log.d("**********", "onStart")
            }

            override fun onProgress(what: Int, progress: Int, fileCount: Long, speed: Long) {
                Log.d("**********", "progress" + progress)
                // Shows the download percentage in the dialog, e.g. "37%".
                LoadingDialog.getInstance().setText(progress.toString() + "%")
            }

            override fun onCancel(what: Int) {
                //取消请求
            }

        }).setDeleteOld(false).setFileFolder(context.cacheDir.path).satart(context as Activity?)
    }

    private fun setProcess() {
        val playProcess = MediaManager.getInstance(this.context).getCachePlayProcess(MessageManager.getMessageId(message!!))
        // A message never played before has no cached value and is drawn at 0.
        updateProcess(playProcess ?: 0)
    }

    override fun updateProcessValue() {
        setPlaying()
        // Uses MediaManager's current position as the playing value, in the same units as
        // duration.
        updateProcess(MediaManager.getInstance(this.context).currentPosition)
    }

    private fun updateProcess(process: Int) {
        val textValue =
            MediaManager.getInstance(this.context).getTimeString(process) + "/" + MediaManager.getInstance(
                this.context
            ).getTimeString(duration)
        // Converts the position to a percentage of duration. For example, 3000 of 12000 gives 25.
        // With a duration of 0 and a position of 0, 0/0f is NaN, and toInt turns it into 0.
        val progressValue: Float = process / duration.toFloat() * 100f
        progressBar?.progress = progressValue.toInt()
        textDuration?.text = textValue
    }

    override fun onStart() {
        // The first playback of an unread message marks it read both locally and through
        // MessageManager. A null receivedStatus throws on !!.
        if (!(message?.receivedStatus?.isRead!!)) {
            message?.receivedStatus?.setRead()
            MessageManager.setMessageRead(message!!)
        }
        setPlaying()
    }

    override fun onStop() {
        setStoping()
    }

    override fun onComplete() {
        // After playback finishes, the bar and the time text go back to the start and the play
        // icon returns.
        updateProcess(0)
        setStoping()
    }
}
