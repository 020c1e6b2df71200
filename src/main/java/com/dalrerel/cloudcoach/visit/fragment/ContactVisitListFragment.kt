/*
 * Shows the visit list for one contact on top of DetailVisitListFragment, with the contact in
 * detailData supplying the view model's contactId and the title text. bindData writes the title
 * only once isCreated is true. initView calls bindData again, so the title shows even when the
 * data arrived earlier. Unlike the client screen, this one leaves top_title_view visible.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.contact.model.ContactDetail
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.activity.VisitAddActivity
import com.dalrerel.cloudcoach.visit.viewmodel.ContactVisitListViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class ContactVisitListFragment : DetailVisitListFragment() {
    private var detailData: ContactDetail? = null
    fun bindData(t: ContactDetail?) {
        detailData = t
        if (isCreated) {
            view?.findViewById<NormalTextView>(R.id.titleBar)!!.run {
                text = t?.name
            }
        }
    }

    override fun initViewModel() {
        // contactId stays null unless bindData ran before this view model was built.
        detailVisitListViewModel = ContactVisitListViewModel(this)
        (detailVisitListViewModel as ContactVisitListViewModel).contactId = detailData?.id
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        this.view?.findViewById<ClickImageView>(R.id.backButton)!!.run {
            this.visibility = View.VISIBLE;
        }
        this.view?.findViewById<NormalTextView>(R.id.rightButton)!!.run {
            this.visibility = View.GONE;
        }
        this.view?.findViewById<LinearLayout>(R.id.rightView)!!.run {
            this.visibility = View.GONE
        }
        this.view?.findViewById<ClickImageView>(R.id.backButton)!!.setOnClickListener {
            activity?.finish();
        }
        this.view?.findViewById<NormalTextView>(R.id.rightButton)!!.setOnClickListener {
            // Opens VisitAddActivity with the contact serialized under Constants.DATA_KEY and no
            // transition animations.
            var args = Bundle()
            args.putSerializable(Constants.DATA_KEY, detailData)
            ActivityUtils.startActivity(args, VisitAddActivity::class.java, 0, 0)
        }
        bindData(detailData);
        startLoad()
    }

}
