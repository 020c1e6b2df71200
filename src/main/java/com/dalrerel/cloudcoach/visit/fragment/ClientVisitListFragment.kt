/*
 * Shows the visit list for one client on top of DetailVisitListFragment, with the client in
 * detailData supplying the view model's clientId and the title text. bindData may run before or
 * after the view exists, but it writes the title only once isCreated is true. initView calls it
 * again, so the title appears either way. Because initViewModel reads detailData, the client must
 * be bound before the view model is built for clientId to be set.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientDetailNew
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.activity.VisitAddActivity
import com.dalrerel.cloudcoach.visit.viewmodel.ClientVisitListViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class ClientVisitListFragment : DetailVisitListFragment() {

    var detailData: ClientDetailNew? = null
    fun bindData(t: ClientDetailNew?) {
        detailData = t
        if (isCreated) {
            view?.findViewById<NormalTextView>(R.id.titleBar)!!.run {
                text = t?.name
            }
        }
    }

    override fun initViewModel() {
        detailVisitListViewModel = ClientVisitListViewModel(this)
        (detailVisitListViewModel as ClientVisitListViewModel).clientId = detailData?.id
    }

    /**
     * Rebuilds the view model so that the current detailData id is used, then reloads.
     */
    fun refreshVisitList() {
        initViewModel()
        startLoad()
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
            var args = Bundle()
            // Passes the client to VisitAddActivity under Constants.DATA_KEY, with no transition
            // animations.
            args.putSerializable(Constants.DATA_KEY, detailData)
            ActivityUtils.startActivity(args, VisitAddActivity::class.java, 0, 0)
        }
        this.view?.findViewById<RelativeLayout>(R.id.top_title_view)!!.run {
            this.visibility = View.GONE;
        }

        bindData(detailData);
        startLoad()
    }
}
