/*
 * Shows a teacher's work history as a list that does not scroll by itself, and opens
 * TeacherEduBackActivity with the whole model when the title row is tapped. bindData can be called
 * before the view exists. In that case it only stores the model, and initView applies it by
 * calling bindData again. The Adapter feeds each WorkListEntity into a ViewHolder's three text
 * views. It turns start and end times, stored in seconds, into a date range followed by the
 * position.
 */
package com.dalrerel.cloudcoach.coach.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.coach.TeacherBind
import com.dalrerel.cloudcoach.coach.activity.TeacherEduBackActivity
import com.dalrerel.cloudcoach.coach.model.TeacherDetailModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils

open class TeacherWorkFragment : BaseFragment(), TeacherBind {

    /**
     * Kept even while the view is not ready, so the bindData call at the end of initView and the
     * title click can use the latest model.
     */
    protected var teacherDetailModel: TeacherDetailModel? = null
    override fun bindData(teacherDetailModel: TeacherDetailModel?) {
        this.teacherDetailModel = teacherDetailModel
        // When isCreated is false the adapter is left alone, and the model stored above is applied
        // later from initView.
        if (!isCreated) {
            return
        }
        // Only the most recent entry is shown here
        adapter.setDataList(teacherDetailModel?.workList?.take(1))
    }

    override fun getLayoutId() = R.layout.ch_teacher_work_fragment

    /**
     * Lazy, so the adapter is first built on use after the fragment is attached, since
     * requireActivity throws otherwise.
     */
    protected val adapter: Adapter by lazy {
        Adapter(requireActivity())
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        val mContext = activity
        // Turning off vertical scrolling makes the list lay out its rows without scrolling on its
        // own.
        val linearLayoutManager = object : LinearLayoutManager(mContext) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        requireView().findViewById<RecyclerView>(R.id.workListView)?.addItemDecoration(DividerItemDecoration(mContext,
                DividerItemDecoration.VERTICAL ))
        requireView().findViewById<RecyclerView>(R.id.workListView).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.workListView).adapter = adapter

        // putSerializable needs the model to be Serializable, and a null model is passed as null.
        requireView().findViewById<RelativeLayout>(R.id.titleView).setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(Constants.DATA_KEY, teacherDetailModel)
            ActivityUtils.startActivity(bundle, TeacherEduBackActivity::class.java, 0, 0)
        }
        // Applies a model that arrived through bindData before the view was created.
        bindData(this.teacherDetailModel)
    }

    class Adapter(context: Context) : BaseAdapter<TeacherDetailModel.WorkListEntity>(context) {
        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(
                itemView
            )
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val viewHolder: ViewHolder = holder as ViewHolder
            // If dataList is null, nothing is bound and every field below gets null.
            val workListEntity: TeacherDetailModel.WorkListEntity? = dataList?.get(position)
            viewHolder.textCompanyName?.text = workListEntity?.company
            viewHolder.textDesc?.text = workListEntity?.description

            viewHolder.textCompanyName?.text = workListEntity?.company
            // A value in seconds is multiplied by 1000 to get milliseconds, so 1500000000 becomes
            // 1500000000000. A null start becomes 0 and is still formatted as a date.
            val begintime =
                (if (workListEntity != null && workListEntity.starttime != null) workListEntity.starttime!!.toLong() else 0L) * 1000
            val endtime =
                (if (workListEntity?.endtime != null) workListEntity.endtime!!.toLong() else 0L) * 1000
            // A missing end time means the position is still held
            val endTime = if (endtime == 0L) "至今" else DateUtils.formatTimeYMD(endtime)
            val beginTime = DateUtils.formatTimeYMD(begintime)
            // This gives "begin-end position", and a null position prints as the text null.
            viewHolder.textPosition?.text = "$beginTime-$endTime ${workListEntity?.position}"
        }


        override fun getLayoutId(): Int {
            return R.layout.ch_teacher_work_item
        }
    }

    /**
     * The views are nullable because they are looked up through a nullable itemView.
     */
    class ViewHolder(itemView: View?) :
        BaseViewHolder(itemView) {
        var textCompanyName: TextView? = itemView?.findViewById(R.id.textCompanyName)
        var textPosition: TextView? = itemView?.findViewById(R.id.textPosition)
        var textDesc: TextView? = itemView?.findViewById(R.id.textDesc)
    }
}
