/*
 * Shows one expert's profile: avatar, name, position, star rating with numeric score, phone,
 * email, and a three-column grid of labels. It also has a chat button that opens a private
 * conversation with the expert. bindData always stores the bean, but it fills the views only after
 * the fragment is created. initView then replays bindData with the stored bean, so the data may
 * arrive before or after the view exists.
 */
package com.dalrerel.cloudcoach.res.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cb.ratingbar.CBRatingBar
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.res.adapter.ExpertDetailTagAdapter
import com.dalrerel.cloudcoach.res.entity.ResExpertDetailBean
import com.dalrerel.cloudcoach.utils.HeadUtils
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.SmallTextView

class ResExpertDetailBaseFragment : BaseFragment() {
    /**
     * Holds the last bean passed to bindData, so that initView and the chat button can still use
     * it later.
     */
    private var detailBean : ResExpertDetailBean? = null
    private val adapter by lazy {
        ExpertDetailTagAdapter(context!!)
    }

    private var tagList : ArrayList<ResExpertDetailBean.Label> = ArrayList()

    override fun getLayoutId(): Int = R.layout.ch_res_expert_detail_base_fragment

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Reads detailBean when the button is clicked, so it uses whatever was bound last. With no
        // bean, both the user id and the name fall back to empty strings.
        this.view!!.findViewById<ImageView>(R.id.chatButton).setOnClickListener {
            Im.getInstance().openPrivateConversation(context!!,detailBean?.im_userid.orEmpty(),detailBean?.realname.orEmpty())
        }

        val manager = object : GridLayoutManager(context, 3){
            override fun canScrollVertically(): Boolean = false
        }
        this.view!!
            .findViewById<RecyclerView>(R.id.tagListView)
            .layoutManager = manager
        this.view!!
            .findViewById<RecyclerView>(R.id.tagListView)
            .adapter = adapter
        // The grid starts with the empty tagList until bindData supplies label_list.
        adapter.setDataList(tagList)

        bindData(detailBean)
    }

    fun bindData(data : ResExpertDetailBean?){
        detailBean = data
        // Before creation the bean is only stored. initView calls back in with it, and this check
        // then passes.
        if(!isCreated()){
            return
        }
        if(data == null){
            return
        }

        PhotoManager.setUserHead(requireActivity(), view
            ?.findViewById<ImageView>(R.id.headImageView),
            HeadUtils.getHeadUrl(detailBean?.head))
        view!!.findViewById<NormalTextView>(R.id.textName).text = detailBean?.realname
        view!!.findViewById<SmallTextView>(R.id.textPosition).text = detailBean?.position

        detailBean?.score?.toFloat()?.let { view!!.findViewById<CBRatingBar>(R.id.startsView).setStarProgress(it) }
        view!!.findViewById<SmallTextView>(R.id.scoreView).text = "（${detailBean?.score}）"
        view!!.findViewById<NormalTextView>(R.id.textPhone).text = "手机号码："+detailBean?.mobile

        view!!.findViewById<NormalTextView>(R.id.textEmail).text = "电子邮箱："+detailBean?.email


        adapter.setDataList(detailBean?.label_list)
    }
}
