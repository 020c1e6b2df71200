/*
 * Drives the filter icon on list screens and opens a filter screen for a result. After data loads,
 * the icon shows a highlighted image when the view model reports a filter and a plain image when
 * it does not. Its visibility depends on both data and filter state. The reset methods clear the
 * stored filter first and then redraw the icon. The overloads without a view argument look up
 * filterImageView in the current layout.
 */
package com.dalrerel.cloudcoach.comm.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import org.jetbrains.anko.find
import java.io.Serializable

abstract class BaseListActivity : BaseActivity() {

    fun onLoadDataEnd(viewModel: CommFilterViewModel?) {
        setFilterButton(viewModel)
    }

    fun onLoadDataEnd(filterView: ImageView, viewModel: CommFilterViewModel?) {
        setFilterButton(filterView, viewModel)
    }

    private fun setFilterButton(viewModel: CommFilterViewModel?) {
        setFilterButton(find<ClickImageView>(R.id.filterImageView), viewModel)
    }

    private fun setFilterButton(view: ImageView?, viewModel: CommFilterViewModel?) {
        // A null viewModel counts as no filter, so the plain icon is used.
        val hasFilter = viewModel?.hasFilter() == true
        val resFilterButton = if (hasFilter) {
            R.mipmap.ch_weekly_filtrate_state_icon
        } else {
            R.mipmap.ch_weekly_filtrate_icon
        }
        view?.setImageResource(resFilterButton)
        // The icon is visible when there is data, or when a filter is active even if it produced
        // no data. It is gone only when neither holds, which includes a null viewModel.
        if (viewModel?.hasData() == true) {
            view?.visibility = View.VISIBLE
        } else {
            if (hasFilter) {
                view?.visibility = View.VISIBLE
            } else {
                view?.visibility = View.GONE
            }
        }
    }

    fun resetFilterButton(filterView: ImageView, viewModel: CommFilterViewModel?) {
        // Clearing first makes hasFilter false in the redraw, so the icon turns plain and stays
        // visible only if data exists.
        viewModel?.filterData?.clear()
        setFilterButton(filterView, viewModel)
    }

    fun resetFilterButton(viewModel: CommFilterViewModel?){
        viewModel?.filterData?.clear()
        setFilterButton(viewModel)
    }

    fun openFilterActivity(requestCode: Int, clazz: Class<*>, viewModel: CommFilterViewModel?) {
        val bundle = Bundle()
        // filterData must be Serializable at runtime or this cast throws. With a null viewModel,
        // both extras are put as null.
        bundle.putSerializable(Constants.FILTER_DATA_KEY, viewModel?.filterData as Serializable?)
        bundle.putString(Constants.DATA_KEY, viewModel?.listIds)
        val intent = Intent()
        intent.putExtras(bundle)
        intent.setClass(this, clazz)
        startActivityForResult(intent, requestCode)
        // Zero for both animations suppresses the open transition.
        overridePendingTransition(0, 0)
    }
}
