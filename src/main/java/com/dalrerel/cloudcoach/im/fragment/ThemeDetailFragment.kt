/*
 * Shows one conversation's topic details. initView wires the views, then refresh asks
 * ThemeViewModel for the locally stored group keyed by the conversation's targetId. On success,
 * bindData puts the tinted topic name into the ExpandableTextView and any title files into the
 * PhotoView; on failure, the message is toasted. Expanding or collapsing the text toggles the
 * photos and button icon together, and a long press offers copying the text.
 */
package com.dalrerel.cloudcoach.im.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.api.CallBack
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.model.Menu
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.viewmodel.ThemeViewModel
import com.dalrerel.cloudcoach.im.widget.CenterMenuDialog
import com.dalrerel.cloudcoach.im.widget.ExpandableTextView
import com.dalrerel.cloudcoach.im.widget.MenuCommand
import com.dalrerel.cloudcoach.im.widget.photoview.PhotoView

import io.rong.imlib.model.Conversation

class ThemeDetailFragment : BaseFragment() {

    var expandView: ExpandableTextView? = null
    private var photoView: PhotoView? = null
    private var expandButton: ImageView? = null
    private var themeViewModel: ThemeViewModel? = null

    private var conversation: Conversation? = null

    /**
     * The view model is created first because refresh, called at the end, needs it; context!! and
     * view!! throw if this runs while detached.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        themeViewModel = ThemeViewModel(context!!)
        expandView = view?.findViewById<View>(R.id.expandView) as ExpandableTextView
        photoView = view!!.findViewById<View>(R.id.photoView) as PhotoView
        expandButton = view.findViewById<View>(R.id.expandButton) as ImageView
        photoView?.setCanDel(false)

        expandView?.setOnLongClickListener {
            CenterMenuDialog(this@ThemeDetailFragment.context!!).apply {
                addMenu(Menu.Builder()
                    .setCaption("复制")
                    .setMenuCommand(object : MenuCommand {
                        override fun onClick() {
                            val clipboard =
                                this@ThemeDetailFragment.context!!.getSystemService(Context.CLIPBOARD_SERVICE)
                                        as ClipboardManager
                            // Copies the displayed text, which includes the topic prefix added in
                            // bindData.
                            val clip = ClipData.newPlainText(
                                "content", expandView?.text.toString()
                            )
                            clipboard.setPrimaryClip(clip)
                            ToastUtils.alert(this@ThemeDetailFragment.context, "内容已经复制")
                        }

                    })
                    .build())
            }.show()
            // Returning true consumes the long press, so the view's own click handling does not
            // follow the menu.
            true
        }

        expandView?.setOnExpandStateChangeListener(object :
            ExpandableTextView.OnExpandStateChangeListener {
            override fun onExpandStateChanged(textView: TextView, isExpanded: Boolean) {
                // Photos are shown only while the text is expanded, so collapsing hides them and
                // swaps the icon back to expand.
                if (isExpanded) {
                    photoView?.visibility = View.VISIBLE
                    expandButton?.setImageResource(R.mipmap.collapse_ico)
                } else {
                    expandButton?.setImageResource(R.mipmap.expand_ico)
                    photoView?.visibility = View.GONE
                }
            }

            override fun onSetExpandButton(visible: Int) {
                // The text view decides whether the button shows, and the value goes straight to
                // the button as a View visibility constant.
                expandButton?.visibility = visible
            }

        })

        expandButton?.setOnClickListener {
            // Forwards the button click to the text view, so both toggle the same expand state.
            expandView?.onClick(it)
        }

        refresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.theme_detail_fragment
    }

    /**
     * Must be called before initView, because refresh runs there once and reads this field;
     * setting it later does not reload.
     */
    fun setConversation(conversation: Conversation?) {
        this.conversation = conversation
    }

    private fun refresh() {
        val groupId = conversation?.targetId ?: ""
        themeViewModel?.getLocalThemeDetail(groupId, object : CallBack<Group> {
            override fun onSuccess(data: Group) {
                bindData(data)
            }

            override fun onFail(message: String?) {
                ToastUtils.alert(context, message)
            }
        })
    }

    private fun bindData(group: Group?) {
        if (null == group) return
        val name = "【话题】" + group.group_name
        // Photo data and the other-content flag are set only for a non-empty title file list; an
        // empty or null list leaves the photo view as it was.
        if (null != group.titleFileList && (group.titleFileList?.size ?: 0) > 0) {
            photoView?.setDataList(group.titleFileList)
            expandView?.setHasOtherContent(true)
        }
        val string = SpannableString(name)
        // Characters 0 to 4 are exactly the four-character 【话题】 prefix, so for a group named Run
        // only that prefix of 【话题】Run turns white.
        string.setSpan(
            ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, 4,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        expandView?.text = string
    }
}
