/*
 * Shows a member's profile header, performance figures and a chat button from a MemberDetailBean.
 * bindData always stores the bean but fills the views only once the fragment is created. initView
 * registers the chat click handler and then calls bindData with the stored bean, so data bound
 * earlier is shown once the view exists. Chat button visibility depends on the bean's userid and
 * on the stored Preference values.
 */
package com.dalrerel.cloudcoach.member.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.member.model.MemberDetailBean
import com.dalrerel.cloudcoach.utils.HeadUtils
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.SmallTextView

class MemberDetailBaseFragment : BaseFragment() {

    private var detailBean: MemberDetailBean? = null

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.chatButton).setOnClickListener {
            // Read when the button is tapped, so the latest bound bean is used; a missing id or
            // name becomes an empty string.
            val userId = detailBean?.member?.im_userid ?: ""
            val realname = detailBean?.member?.realname ?: ""
            Im.getInstance().openPrivateConversation(requireContext(), userId, realname)
        }
        // Renders whatever bean was stored before the view existed.
        bindData(detailBean)
    }

    fun bindData(data: MemberDetailBean?) {
        this.detailBean = data
        if (!this.isCreated) {
            return
        }
        requireView().findViewById<NormalTextView>(R.id.textName).setText(detailBean?.member?.realname)
        requireView().findViewById<SmallTextView>(R.id.textPosition).setText(detailBean?.member?.dep_name)
        requireView().findViewById<NormalTextView>(R.id.textPhone).setText("手机号：" + detailBean?.member?.mobile)
        requireView().findViewById<NormalTextView>(R.id.textEmail).setText("邮箱：" + detailBean?.member?.email)

        if (detailBean?.member?.userid == Preference.getInstance(context).userId) {
            requireView().findViewById<ImageView>(R.id.chatButton).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.chatButton).visibility = View.VISIBLE
        }

        // This check runs last, so the button stays visible only when canUseAi is 1 and the member is someone else.
        if (Preference.getInstance(context).canUseAi == 1 && detailBean?.member?.userid != Preference.getInstance(context).userId) {
            requireView().findViewById<ImageView>(R.id.chatButton).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.chatButton).visibility = View.GONE
        }

        requireView().findViewById<NormalTextView>(R.id.target).setText(detailBean?.performance_completion_rate?.planamount+"万")
        requireView().findViewById<NormalTextView>(R.id.percentage).setText(detailBean?.performance_completion_rate?.win_down_payment+"万")
        // A null anywhere in the chain gives 0. One value drives both the progress bar and the gap
        // label, so 75 gives progress 75 and the text "75%".
        val i1: Int = detailBean?.performance_completion_rate?.completion_rate?.toInt() ?: 0
        requireView().findViewById<ProgressBar>(R.id.progressBar).progress=i1
        requireView().findViewById<NormalTextView>(R.id.gap).text="${i1}%"

        val head = detailBean?.member?.head
        PhotoManager.setUserHead(requireActivity(), requireView().findViewById(R.id.headImageView), HeadUtils.getHeadUrl(head))

        // Only auth equal to 1 shows moreView; any other value, including a null bean, hides it.
        if (detailBean?.auth == 1) {
            requireView().findViewById<LinearLayout>(R.id.moreView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.moreView).visibility = View.GONE
        }

    }

    override fun getLayoutId(): Int = R.layout.ch_member_detail_base_fragment
}
