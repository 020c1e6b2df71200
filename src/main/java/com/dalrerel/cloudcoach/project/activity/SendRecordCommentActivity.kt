/*
 * Shows a comment box with an emoji panel and posts the typed text either as a new comment or as a
 * reply, depending on the extras in the launching intent. initView reads those extras first, then
 * wires the emoji toggle, the send button and the outside tap. On send, FollowViewModel is called
 * with this activity as its CommentView, and it reports back through onCommentSuccess, which
 * closes the screen, or onCommentFail, which shows a dialog. Showing the emoji panel first asks
 * the keyboard to hide, then reveals the panel after a delay.
 */
package com.dalrerel.cloudcoach.project.activity

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.FollowDataEntity
import com.dalrerel.cloudcoach.project.view.CommentView
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewModel
import com.dalrerel.cloudcoach.utils.Constants
import io.github.rockerhieu.emojicon.EmojiconGridFragment
import io.github.rockerhieu.emojicon.EmojiconsFragment
import io.github.rockerhieu.emojicon.emoji.Emojicon
import kotlinx.android.synthetic.main.ch_send_comment_dialog.*

class SendRecordCommentActivity : BaseActivity(), CommentView, EmojiconGridFragment.OnEmojiconClickedListener,
	EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	// getData fills these four fields from the extras; id is passed to both sendComment and
	// sendReply.
	private var id: String? = null
	// A non-empty replyId selects reply mode: it changes the hint and routes sending to sendReply.
	private var replyId: String? = null
	private var replyName: String? = null
	private var commentId: String? = null

	override fun onCommentSuccess(t: FollowDataEntity.ItemData?) {
		finish()
	}

	// The screen stays open, so the typed text remains for another attempt.
	override fun onCommentFail(t: String?) {
		AppManager.showCommDialogMessage(this,t)
	}

	// Created on first use, which is the first send tap, with this activity receiving its results.
	private val viewModel: FollowViewModel by lazy {
		FollowViewModel(this)
	}

	override fun getLayoutId(): Int {
		return R.layout.ch_send_comment_dialog
	}

	override fun initView(savedInstanceState: Bundle?) {
		// Must run before the hint check and the click handlers, since they read replyId.
		getData(intent.extras)
		initEmojiconView()
		addEmoj.setOnClickListener {
			// Toggle: a visible panel is hidden, otherwise the keyboard is dismissed and the panel
			// is shown.
			if (emojicons.visibility == View.VISIBLE) {
				emojicons.visibility = View.GONE
			} else {
				showEmojicon()
			}
		}

		if (replyId?.isNotEmpty() == true) {
			commentEdit.hint = "回复" + replyName
		}

		// The button starts disabled; afterTextChanged enables it only while the field holds text,
		// so an empty field cannot be sent.
		sendButton.isEnabled = false
		commentEdit.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
			}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
			}

			override fun afterTextChanged(s: Editable?) {
				sendButton.isEnabled = commentEdit.text?.isNotEmpty() == true
			}
		})

		sendButton.setOnClickListener {
			// Example: with reply_id "5", sendReply gets id, the text, "5" and commentId; a
			// missing or empty reply_id falls through to sendComment.
			if (replyId?.isNotEmpty() == true) {
				viewModel.sendReply(id, commentEdit.text.toString(), replyId, commentId)
			} else {
				viewModel.sendComment(id, commentEdit.text.toString())
			}
		}

		// Tapping the root view closes the screen without sending.
		rootView.setOnClickListener {
			finish()
		}
	}

	// A null bundle leaves all four fields null, which means plain comment mode and the default
	// hint.
	private fun getData(bundle: Bundle?) {
		id = bundle?.getString(Constants.ID)
		replyId = bundle?.getString("reply_id")
		replyName = bundle?.getString("reply_name")
		commentId = bundle?.getString("comment_id")
	}

	private fun showEmojicon() {
		hideInput()
		// The panel is made visible 500 ms after the hide request, not at the same moment.
		Handler().postDelayed({
			emojicons.visibility = View.VISIBLE
		}, 500)
	}

	protected fun showInput(view: EditText) {
		val manager: InputMethodManager? = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		manager?.showSoftInput(view, InputMethodManager.SHOW_FORCED)
	}


	protected fun hideInput() {
		val manager: InputMethodManager? = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		// The decor view's window token lets this hide the keyboard whichever field has focus; 0
		// passes no extra flags.
		manager?.hideSoftInputFromWindow(this.window.decorView.windowToken, 0)
	}

	private fun initEmojiconView() {
		// Places the emoji fragment in the emojicons container, whose visibility the toggle
		// switches.
		val emojiconsFragment = EmojiconsFragment.newInstance(false)
		supportFragmentManager.beginTransaction()
			.replace(R.id.emojicons, emojiconsFragment)
			.commit()
	}

	override fun onEmojiconClicked(emojicon: Emojicon) {
		// Inserting into commentEdit also triggers the TextWatcher, so the send button is
		// re-evaluated.
		EmojiconsFragment.input(commentEdit, emojicon)
	}

	override fun onEmojiconBackspaceClicked(v: View) {
		// A deletion that empties the field disables the send button through the same watcher.
		EmojiconsFragment.backspace(commentEdit)
	}
}
