/*
 * Shows action-plan entries as list rows, one CoachViewHolder per row, through the BaseAdapter
 * hooks getLayoutId, getViewHolder and onBindViewHolder. Each holder looks up its six TextViews
 * once, when its row is created. Each bind then fills those views from the item at that position.
 * It joins the date parts, turns the achievement flag into a status label and, for recognised
 * action_style codes, puts an icon to the left of the type text.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectActionPlanItemBean

class ProjectActionPlanListAdapter(context: Context): BaseAdapter<ProjectActionPlanItemBean>(context) {

    /**
     * BaseAdapter calls this with the inflated row view, and the cast in onBindViewHolder depends
     * on it returning a CoachViewHolder.
     */
    override fun getViewHolder(itemView: View): BaseViewHolder = CoachViewHolder(itemView)

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        holder as CoachViewHolder
        // A null dataList or a null item leaves data null, and the string templates below then
        // print the literal text null, so the date would read null-null-null.
        val data = dataList?.get(position)

        // The date parts are joined with hyphens as they stand, with no padding, so parts 5 and 7
        // give 5-7 rather than 05-07.
        holder.textDate?.text = "${data?.date_y}-${data?.date_m}-${data?.date_d}"
        holder.textTime?.text = data?.date_n
        holder.textName?.text = data?.people_name
        holder.textContent?.text = data?.action_target
        holder.textType?.text = data?.action_style_name
        val status = data?.is_achieve
        // Only the exact string "1" gives the completed label, and null, "0" or any other value
        // gives the not-completed label.
        val result = if (status == "1") "已完成" else "未完成"
        holder.textStatus?.text = result

        // Each listed action_style code picks one icon resource, and any other code or null leaves
        // the type view's compound drawables as they are.
        when(data?.action_style) {
            "238" -> {
                val drawable = context?.resources!!.getDrawable(R.mipmap.ch_project_action_regular_chat)
                // setCompoundDrawables draws nothing until the drawable has bounds, so they are
                // set to its minimum size first.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight); //设置边界
                holder.textType?.setCompoundDrawables(drawable, null, null, null)
            }
            "239" -> {
                val drawable = context?.resources!!.getDrawable(R.mipmap.ch_project_action_solutions_present)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight); //设置边界
                holder.textType?.setCompoundDrawables(drawable, null, null, null)
            }
            "240" -> {
                val drawable = context?.resources!!.getDrawable(R.mipmap.ch_project_action_product_demonstration)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight); //设置边界
                holder.textType?.setCompoundDrawables(drawable, null, null, null)
            }
            "241" -> {
                val drawable = context?.resources!!.getDrawable(R.mipmap.ch_project_action_commercial_activity)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight); //设置边界
                holder.textType?.setCompoundDrawables(drawable, null, null, null)
            }
            "242" -> {
                val drawable = context?.resources!!.getDrawable(R.mipmap.ch_project_action_requirement_investigation)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight); //设置边界
                holder.textType?.setCompoundDrawables(drawable, null, null, null)
            }
            "243" -> {
                val drawable = context?.resources!!.getDrawable(R.mipmap.ch_project_action_boilerplate_visit)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight); //设置边界
                holder.textType?.setCompoundDrawables(drawable, null, null, null)
            }
            "244" -> {
                val drawable = context?.resources!!.getDrawable(R.mipmap.ch_project_action_skills_exchange)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight); //设置边界
                holder.textType?.setCompoundDrawables(drawable, null, null, null)
            }
        }
    }

    /**
     * The layout must hold the ids that CoachViewHolder looks up, and a missing one leaves its
     * field null so the matching ?. call skips it.
     */
    override fun getLayoutId(): Int = R.layout.ch_project_action_plan_list_item

    /**
     * The text views are looked up once per inflated row, so a rebind only has to set text.
     */
    class CoachViewHolder(itemView: View?): BaseViewHolder(itemView) {
        var textDate: TextView? = null
        var textTime: TextView? = null
        var textName: TextView? = null
        var textType: TextView? = null
        var textContent: TextView? = null
        var textStatus: TextView? = null

        init {
            textDate = itemView?.findViewById(R.id.textDate)
            textTime = itemView?.findViewById(R.id.textTime)
            textName = itemView?.findViewById(R.id.textName)
            textType = itemView?.findViewById(R.id.textType)
            textContent = itemView?.findViewById(R.id.textContent)
            textStatus = itemView?.findViewById(R.id.textStatus)
        }
    }
}
