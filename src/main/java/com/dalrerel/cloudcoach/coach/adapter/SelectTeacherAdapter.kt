/*
 * Shows a single-choice list of teachers. Each row has a name, a head image, a billing-multiple
 * text and a checked or unchecked mark. Tapping a row stores its TeacherBean in selected and
 * redraws the whole list, so the mark follows the last tap. Callers read selected to get the
 * chosen teacher.
 */
package com.dalrerel.cloudcoach.coach.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.coach.model.TeacherBean
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.utils.HeadUtils

class SelectTeacherAdapter(context: Context):BaseAdapter<TeacherBean>(context) {

    /**
     * Null until the first tap. After that it holds the last tapped bean.
     */
    var selected:TeacherBean? = null
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_select_teacher_item
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val viewHolder = holder as ViewHolder
        val teacherBean = dataList?.get(position)

        viewHolder.name?.text = teacherBean?.realname
        PhotoManager.setUserHead(context!!,viewHolder.head!!, HeadUtils.getHeadUrl(teacherBean?.head))
        // Rows are matched by userid, not by object identity. While nothing is selected the left
        // side is null, so only a bean whose userid is also null matches.
        if (selected?.userid == teacherBean?.userid) {
            viewHolder.checkedImage?.setImageResource(R.mipmap.ch_white_option_checked)
        } else viewHolder.checkedImage?.setImageResource(R.mipmap.ch_white_option_normal)

        // A null multiple_classes leaves just the suffix. A value of "2" gives "2倍计费".
        var consultPrice = teacherBean?.multiple_classes ?: ""
        viewHolder.textDesc?.text = "${consultPrice}倍计费"

        viewHolder.itemView.setOnClickListener {
            selected = teacherBean
            // A full refresh is needed so that the previously checked row is redrawn unchecked.
            notifyDataSetChanged()
        }

    }

    class ViewHolder(itemView: View?):BaseViewHolder(itemView){
        var userInfoView:View?= null
        var head = itemView?.findViewById<ImageView>(R.id.head)
        /**
         * This id comes from the callkit library's R class, not the app's.
         */
        var name = itemView?.findViewById<TextView>(io.rong.callkit.R.id.name)
        var textDesc = itemView?.findViewById<TextView>(R.id.textDesc)
        var checkedImage = itemView?.findViewById<ImageView>(R.id.checkedImg)
    }
}
