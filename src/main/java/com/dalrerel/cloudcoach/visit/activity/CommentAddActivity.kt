/*
 * Screen for writing a short comment on a visit, or a reply to an existing comment, with text,
 * emoji, @-mentioned members and up to nine photos. The launch extras choose the mode, and the
 * send button then calls either sendReply or sendComment on CommentViewModel, which reports back
 * through the CommentView callbacks here. On success, the returned comment entity goes back to the
 * caller in a RESULT_OK intent and the screen closes. Photo picking and member selection run as
 * child activities, and their results arrive in onActivityResult, which writes them into the photo
 * list view and the edit text.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.AtUtil
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.model.VisitCommentEntity
import com.dalrerel.cloudcoach.visit.view.CommentView
import com.dalrerel.cloudcoach.visit.viewmodel.CommentViewModel
import com.dalrerel.cloudcoach.visit.widget.PhotoView

import io.github.rockerhieu.emojicon.EmojiconEditText
import io.github.rockerhieu.emojicon.EmojiconGridFragment
import io.github.rockerhieu.emojicon.EmojiconsFragment
import io.github.rockerhieu.emojicon.emoji.Emojicon

import me.iwf.photopicker.PhotoPicker

/**
 * 短评回复页面
 */
class CommentAddActivity : BaseActivity(), EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, CommentView {
    /**
     * Created on first use by getAtUtil and reused for every mention inserted after that.
     */
    private var atUtil: AtUtil? = null
    /**
     * Lazy, so the view model is built the first time a click or result needs it, after the
     * activity already exists.
     */
    private val commentViewModel by lazy {
        CommentViewModel(this)
    }

    private var visitId: String? = null
    private var replyId: String? = null
    private var commentId: String? = null
    /**
     * When true the screen is in reply mode: the send button shows the reply label and sending
     * uses commentId and replyId instead of visitId.
     */
    private var isReplyAdd = false

    companion object {
        private const val TEMP_PATH = "temp_path"
        private const val MAX_CHARS = 200
        private const val TAKE_PHOTO = 1
    }

    /**
     * Both success callbacks do the same thing: dismiss the loading dialog opened on send, put the
     * entity (which may be null) under Constants.DATA_KEY, and finish with RESULT_OK so the
     * launching screen receives it.
     */
    override fun onSendCommentSuccess(t: VisitCommentEntity.CommentEntity?) {
        LoadingDialog.getInstance().dismiss()
        val intent = Intent()
        val bundle = Bundle()
        bundle.putSerializable(Constants.DATA_KEY, t)
        intent.putExtras(bundle)
        this.setResult(Activity.RESULT_OK, intent)
        this.finish()

    }

    override fun onSendReplySuccess(t: VisitCommentEntity.CommentEntity?) {
        LoadingDialog.getInstance().dismiss()
        val intent = Intent()
        val bundle = Bundle()
        bundle.putSerializable(Constants.DATA_KEY, t)
        intent.putExtras(bundle)
        this.setResult(Activity.RESULT_OK, intent)
        this.finish()
    }

    /**
     * Only shows the message in a common dialog, and the activity stays open.
     */
    override fun onFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun onDelReplySuccess(s: String?) {

    }

    override fun onDelSuccess(s: String?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.comment_dialog
    }

    override fun initView(savedInstanceState: Bundle?) {

        // Without extras all three ids stay null and isReplyAdd stays false, so the screen behaves
        // as a new comment.
        val bundle = this.intent.extras
        if (bundle != null) {
            visitId = bundle.getString(Constants.VISIT_ID)
            // reply_id and comment_id fall back to empty strings when the extra is missing.
            replyId = bundle.getString("reply_id", "")
            commentId = bundle.getString("comment_id", "")
            isReplyAdd = bundle.getBoolean(Constants.FLAG, false)
        }

        if (isReplyAdd) {
            findViewById<Button>(R.id.sendButton)?.text = "回复"
        } else {
            findViewById<Button>(R.id.sendButton)?.text = "发送"
        }
        initEmojiconView()


        findViewById<ImageView>(R.id.addPic)?.setOnClickListener {
            //相册
            showSelectPhoto()
        }
        findViewById<ImageView>(R.id.addAt)?.setOnClickListener {
            //@用户
            goAt()

        }
        // Acts as a toggle: a visible panel is hidden at once, and a hidden one is shown after a
        // delay.
        findViewById<ImageView>(R.id.addEmoj)?.setOnClickListener {
            //表情
            if (findViewById<LinearLayout>(R.id.emojicons)?.visibility == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.emojicons)?.visibility = View.GONE
            } else {
                showEmojicon()
            }
        }

        findViewById<PhotoView>(R.id.photoList)?.setCanDel(true)
        findViewById<PhotoView>(R.id.photoList)?.setLocalPath(true)

        // Tapping the text field hides the emoji panel and gives the field focus again.
        findViewById<EmojiconEditText>(R.id.commentEdit)?.setOnClickListener {
            findViewById<LinearLayout>(R.id.emojicons)?.visibility = View.GONE
            findViewById<EmojiconEditText>(R.id.commentEdit)?.isFocusableInTouchMode = true
            findViewById<EmojiconEditText>(R.id.commentEdit)?.isFocusable = true
            findViewById<EmojiconEditText>(R.id.commentEdit)?.requestFocus()
        }
        // Focus is requested once during setup so typing can start straight away.
        findViewById<EmojiconEditText>(R.id.commentEdit)?.isFocusableInTouchMode = true
        findViewById<EmojiconEditText>(R.id.commentEdit)?.isFocusable = true
        findViewById<EmojiconEditText>(R.id.commentEdit)?.requestFocus()
        // The loading dialog shown here is dismissed in the success callbacks. The text is sent
        // untrimmed, together with the photo view's current data list.
        findViewById<Button>(R.id.sendButton)?.setOnClickListener {
            LoadingDialog.getInstance(this@CommentAddActivity).show()
            if (isReplyAdd) {
                commentViewModel.sendReply(commentId, findViewById<EmojiconEditText>(R.id.commentEdit)?.text.toString(), replyId, findViewById<PhotoView>(R.id.photoList).getDataList())
            } else {
                commentViewModel.sendComment(visitId, findViewById<EmojiconEditText>(R.id.commentEdit)?.text.toString(), findViewById<PhotoView>(R.id.photoList).getDataList())
            }

        }
    }


    private fun goAt() {
        commentViewModel.refreshMemberChooseed(findViewById<EmojiconEditText>(R.id.commentEdit)?.text.toString().trim())
        val bundle = Bundle()
        bundle.putString(Constants.VISIT_ID, visitId)
        val intent = Intent()
        intent.setClass(this, SelectAtActivity::class.java)
        intent.putExtras(bundle)
        // The member picker receives the visit id, and its answer comes back in onActivityResult
        // under Constants.SELECT_USER.
        this.startActivityForResult(intent, Constants.SELECT_USER)

    }

    private fun showSelectPhoto() {
        // The current photos are passed as preselected, so the picker returns the whole selection,
        // and that list is handed to setDataList as one piece.
        PhotoPicker.builder()
            .setPhotoCount(9)
            .setShowCamera(true)
            .setSelected(findViewById<PhotoView>(R.id.photoList).getDataList())
            .start(this)
    }

    /**
     * 延迟显示表情面板
     */
    private fun showEmojicon() {
        // The panel appears 500 ms after the tap. A second tap within that window still finds it
        // hidden and schedules one more show.
        Handler().postDelayed({ findViewById<LinearLayout>(R.id.emojicons)?.visibility = View.VISIBLE }, 500)
    }

    private fun initEmojiconView() {
        // Puts the emoji fragment into the emojicons container, and the activity receives its key
        // and backspace clicks through the two listener interfaces it implements.
        this.supportFragmentManager
            .beginTransaction()
            .replace(R.id.emojicons, EmojiconsFragment.newInstance(false))
            .commit()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that are not RESULT_OK are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return
        }

        // A null intent or a missing extra leaves photos null, and setPhotoList then keeps the
        // current list unchanged.
        if (requestCode == PhotoPicker.REQUEST_CODE) {
            var photos: List<String>? = null
            if (data != null) {
                photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS)
            }
            setPhotoList(photos)

        } else if (requestCode == 666) {
            var photos: List<String>? = null
            if (data != null) {
                photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS)
            }
            setPhotoList(photos)
        } else if (requestCode == Constants.SELECT_USER) {
            val member =
                (if (data != null) {
                    val bundle = data.extras
                    bundle?.get(Constants.SELECT_DATA_KEY)
                } else {
                    null
                }) as java.util.ArrayList<Member>
            // Each member is stored in memberChoose under its id, with an empty string used when
            // the id is null. For example, two members without ids share the key "", so the second
            // replaces the first in the map, while both names are still inserted into the text.
            member.forEach {
                commentViewModel.memberChoose[it.id ?: ""] = it
                getAtUtil()?.setAt(findViewById(R.id.commentEdit), it.name ?: "")
            }

        }
    }

    /**
     * Creates the helper lazily, so every mention uses the same AtUtil instance.
     */
    private fun getAtUtil(): AtUtil? {
        if (atUtil == null) {
            atUtil = AtUtil(this)
        }

        return atUtil
    }

    /**
     * A null list means nothing was returned, so the photo view is left alone.
     */
    private fun setPhotoList(photos: List<String>?) {
        if (photos == null) {
            return
        }

        addPic(photos)
    }


    private fun addPic(fileName: String) {
        val arr = ArrayList<String>()
        arr.add(fileName)
        addPic(arr)
    }

    private fun addPic(arr: List<String>) {
        findViewById<PhotoView>(R.id.photoList).setDataList(arr)
    }

    /**
     * Emoji taps insert into the comment field through the library helper, and backspace deletes
     * through it in the same way.
     */
    override fun onEmojiconClicked(emojicon: Emojicon) {
        EmojiconsFragment.input(findViewById<EmojiconEditText>(R.id.commentEdit), emojicon)
    }

    override fun onEmojiconBackspaceClicked(v: View) {
        EmojiconsFragment.backspace(findViewById<EmojiconEditText>(R.id.commentEdit))
    }


}
