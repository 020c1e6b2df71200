/*
 * Fills detailBodyView with one row for each non-null field of a GetClientClueDetailEntity.
 * initView does nothing, so setDetail only works once the layout's views exist.
 */
package com.dalrerel.cloudcoach.act.fragment

import android.os.Bundle
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.act.model.GetClientClueDetailEntity
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity

import kotlinx.android.synthetic.main.ch_get_client_clue_detail_fragment.*

class GetClientClueDetailFragment : BaseFragment() {

    private var detail: GetClientClueDetailEntity? = null
    override fun getLayoutId(): Int {
        return R.layout.ch_get_client_clue_detail_fragment
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

    }

    // Rows are appended to whatever detailBodyView already holds.
    fun setDetail(t : GetClientClueDetailEntity?){
        detail = t

        t?.field?.filterNotNull()?.forEach {
            val data = FieldDescEntity()
            // A null name still yields a caption, "null：". showValue is only set when ext is
            // non-null, so otherwise the value is dropped.
            data.filedCaption = it.name + "："
            data.ext?.showValue = it.value
            data.filedName = it.type
            data.setFiledType(it.filedType)
            detailBodyView.addItem(data)
        }
    }

}
