/*
 * Hosts two child fragments, one for achievements and one for projects, in a single container and
 * switches between them with two tab buttons. A bean passed to bindData is stored and, once the
 * view exists, forwarded to both children. initView forwards the stored bean as well, so the
 * result is the same whether bindData runs before or after view creation. The tab row is shown
 * only when the bean's auth equals 1.
 */
package com.dalrerel.cloudcoach.member.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.member.model.MemberDetailBean
import com.dalrerel.cloudcoach.widget.NormalTextView

class MemberDetailOtherFragment : BaseFragment() {
    /**
     * Both children are created lazily on first use, then added to the same container in initView
     * and toggled with showFragment rather than replaced.
     */
    private val memberDetailAchievementFragment: MemberDetailAchievementFragment by lazy { MemberDetailAchievementFragment() }
    private val memberDetailProjectFragment: MemberDetailProjectFragment by lazy { MemberDetailProjectFragment() }

    private var detailBean: MemberDetailBean? = null

    fun bindData(detailBean: MemberDetailBean?) {
        this.detailBean = detailBean
        // Before the view exists, only the bean is kept, and initView hands it to the children
        // later.
        if (!isCreated) {
            return
        }
        memberDetailAchievementFragment.bindData(detailBean)
        memberDetailProjectFragment.bindData(detailBean)
        // Visible only for auth == 1, so a null bean or any other auth value hides the tab row.
        with(detailBean?.auth == 1) {
            if (this) {
                requireView().findViewById<LinearLayout>(R.id.tabView).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.tabView).visibility = View.GONE
            }
        }
    }

    override fun getLayoutId() = R.layout.ch_member_detail_other_fragment

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<NormalTextView>(R.id.AchievementButton).setOnClickListener { gotoReplaceFragment(0) }
        requireView().findViewById<NormalTextView>(R.id.projectButton).setOnClickListener { gotoReplaceFragment(1) }
        addFragment(R.id.frameContainer, memberDetailAchievementFragment)
        addFragment(R.id.frameContainer, memberDetailProjectFragment)
        showFragment(memberDetailAchievementFragment)
        memberDetailAchievementFragment.bindData(detailBean)
        memberDetailProjectFragment.bindData(detailBean)
    }

    /**
     * Restyles every child of tabView by index and then shows the matching fragment. Each child is
     * cast to TextView, and the achievement button must be child 0 for the colours to match the
     * click. For example, tapping projectButton passes 1, so child 1 turns green with white text,
     * child 0 turns white and the project fragment is shown.
     */
    private fun gotoReplaceFragment(position: Int?) {
        val childCount = requireView().findViewById<LinearLayout>(R.id.tabView).childCount
        if (childCount > 0) {
            for (index in 0 until childCount) {
                val view = requireView().findViewById<LinearLayout>(R.id.tabView).getChildAt(index)
                val textView = view as TextView
                if (position != null && index == position) {
                    textView.setBackgroundResource(R.drawable.ch_green_background_shape)
                    textView.setTextColor(resources.getColor(R.color.white))
                } else {
                    textView.setBackgroundResource(R.drawable.ch_white_background_shape)
                    textView.setTextColor(resources.getColor(R.color.other_title_color))
                }
            }
        }
        // Rebinds the fragment being shown with the latest bean. A null position or one other than
        // 0 or 1 only changes the tab styling.
        if (position != null && position == 0) {
            showFragment(memberDetailAchievementFragment)
            memberDetailAchievementFragment.bindData(detailBean)
        } else if (position != null && position == 1) {
            showFragment(memberDetailProjectFragment)
            memberDetailProjectFragment.bindData(detailBean)
        }
    }
}
