/*
 * Shows a client's organization chart by placing a detail fragment in the chart body. The fragment
 * gets the client id and name first, and a chart refresh is posted after it. As a TreeCharsView,
 * startLoad asks the view model to load the chart tree for the client; the success and failure
 * callbacks do nothing here. getDetailFragment and getData are open so subclasses can supply
 * another fragment or read the extras differently.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ClientDetailChartTreeFragment
import com.dalrerel.cloudcoach.client.viewmodel.ClientDetailViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.weekly.view.TreeCharsView
import kotlinx.android.synthetic.main.ch_client_chart_tree_activity.*

open class ClientChartTreeActivity : BaseActivity(),TreeCharsView {

    private var clientID: String?=""
    private var clientName: String?=""

    // Created on first use, with this activity as its TreeCharsView.
    private val viewModel: ClientDetailViewModel by lazy { ClientDetailViewModel(this) }


    private val clientDetailChartTreeFragment : ClientDetailChartTreeFragment by lazy { ClientDetailChartTreeFragment() }

    override fun initView(savedInstanceState: Bundle?) {
        backButton?.visibility = View.VISIBLE
        titleBar?.text = "组织结构图"
        backButton?.setOnClickListener { finish() }
        getData()
        // Goes through getDetailFragment rather than the field, so a subclass's fragment receives
        // the id and name.
        getDetailFragment().clientID = clientID ?: ""
        getDetailFragment().clientName = clientName ?: ""
        replaceFragment(R.id.chartBody, getDetailFragment())
        // the fragment's page needs its view, which exists once the activity has started
        window.decorView.post { getDetailFragment().refreshChartTreeView() }
    }

    open fun getDetailFragment(): ClientDetailChartTreeFragment {
        return clientDetailChartTreeFragment
    }

    open fun getData() {
      if (null != intent.extras) {
          val intent = intent.extras
          intent.let {
              clientID = it?.getString(Constants.CLIENT_ID)
              clientName = it?.getString(Constants.CLIENT_NAME)
          }
        }
    }
    override fun startLoad() {
       // A null name reaches the view model as the text "null", since Kotlin's toString on null
       // gives that string.
       viewModel.loadChartTreeDetail(clientID, clientName.toString())
    }
    override fun getLayoutId(): Int=R.layout.ch_client_chart_tree_activity

      override fun onTreeSuccess(title: String?, jsArray: java.util.ArrayList<Any>?) {

      }

      override fun onLoadFail(tag: String?) {

      }
  }
