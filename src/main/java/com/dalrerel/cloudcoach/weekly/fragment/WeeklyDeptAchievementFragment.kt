/*
 * Shows a list of department and member rows for one weekly or yearly performance metric, chosen
 * by skipKey, and sends taps on the rows to other screens. The host sets skipKey and title, then
 * passes rows to setDataList, which copies them into allList and hands that list to the lazily
 * built Adapter. The Adapter turns skipKey into one view type shared by every row, builds the
 * matching holder and binds each row to it. Each holder calls its parent's bindData first and then
 * overwrites only the captions and click listeners it changes. Taps open the sub-department
 * screen, a project list or the target editing screen, each given its values in a Bundle.
 */
package com.dalrerel.cloudcoach.weekly.fragment

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.home.activity.ViewRateMoreEditActivity
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.project.activity.ProjectListHomeReportActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.weekly.activity.WeeklyDepartmentAchievementActivity
import com.dalrerel.cloudcoach.weekly.entity.WeeklyAchievementDeptDataEntity
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import java.util.HashMap

class WeeklyDeptAchievementFragment : BaseFragment() {
    /**
     * The fragment's own copy of the rows. setDataList clears and refills it, so the adapter is
     * handed this same list instance on every call.
     */
    private val allList: java.util.ArrayList<WeeklyAchievementDeptDataEntity.ListEntity> = ArrayList()
    /**
     * Built on first use with requireActivity(), so the first access, from initView or
     * setDataList, must happen while the fragment is attached, or requireActivity() throws.
     */
    private val adapter: Adapter by lazy{
        Adapter(requireActivity())
    }
    /**
     * The metric key that the Adapter maps to a view type; it is also passed on when opening a
     * sub-department. A null key, or one not in typeKey, falls back to view type 0, the weekly
     * project count row.
     */
    var skipKey: String? = null
    /**
     * Passed as the TAG extra when a sub-department screen is opened.
     */
    var title: String? = null
    override fun getLayoutId(): Int {
        return R.layout.ch_weekly_project_dept_fragment
    }

    /**
     * Gives listView the adapter, a LinearLayoutManager, which is vertical by default, and a
     * divider of size 1 in line_color.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.listView).adapter = adapter
        val linearLayoutManager = LinearLayoutManager(requireActivity())
        this.requireView().findViewById<RecyclerView>(R.id.listView).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView?>(R.id.listView)?.addItemDecoration(
            com.dalrerel.cloudcoach.widget.RecycleViewDivider(
                requireActivity(),
                LinearLayoutManager.HORIZONTAL,
                1,
                ContextCompat.getColor(requireActivity(), R.color.line_color)
            )
        )
    }

    /**
     * A null list leaves the screen empty. The incoming list is copied, so later changes to the
     * caller's list don't reach the screen until this is called again.
     */
    fun setDataList(list: List<WeeklyAchievementDeptDataEntity.ListEntity>?) {
        allList.clear()
        if( list != null) allList.addAll(list)
        adapter.setDataList(allList)
    }

    /**
     * A row whose type is "dep" sends its id as DEP_ID; any other type, null included, sends it as
     * USER_ID. The type itself always goes along as WEEK_SKIP_TYPE.
     */
    private fun gotoSettingTarget(data: WeeklyAchievementDeptDataEntity.ListEntity?) {
        val map = Bundle()
        if( data?.type == "dep") {
            map.putString(Constants.DEP_ID, data?.id)
        }else{
            map.putString(Constants.USER_ID, data?.id)
        }
        map.putString(Constants.WEEK_SKIP_TYPE, data?.type)
        ActivityUtils.startActivity(
            map,
            ViewRateMoreEditActivity::class.java,
            0,
            0
        )
    }

    inner class Adapter(context: Context) : BaseAdapter<WeeklyAchievementDeptDataEntity.ListEntity>(context) {
        /**
         * Maps metric keys to view-type numbers; typeValue is the reverse map, so a view type can
         * be turned back into its key.
         */
        private val typeKey = HashMap<String, Int>()
        private val typeValue = HashMap<Int, String>()
        init {
            // Each put stores the size before the insert, so the seven keys get 0 to 6 in the
            // order written: this_week_project_count is 0, this_week_project_amount is 1, and
            // annual_completion_rate is 6.
            typeKey["this_week_project_count"] = typeKey.size
            typeKey["this_week_project_amount"] = typeKey.size
            typeKey["this_week_project_down_payment"] = typeKey.size
            typeKey["this_year_project_down_payment"] = typeKey.size
            typeKey["this_year_project_count"] = typeKey.size
            typeKey["this_year_project_amount"] = typeKey.size
            typeKey["annual_completion_rate"] = typeKey.size

            // The numbers are unique, so the reverse map keeps all seven entries.
            typeKey.entries.forEach {
                typeValue[it.value] = it.key
            }
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_weekly_project_count_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ProjectCountViewHolder(itemView)
        }

        /**
         * Every row gets the same type, taken from skipKey. For example, skipKey
         * "this_year_project_amount" gives 5 for all rows, while an unknown key gives 0, the
         * weekly count row.
         */
        override fun getItemViewType(position: Int): Int {
            val integer = typeKey[skipKey]
            return integer ?: 0
        }

        /**
         * Turns the view type back into its key and pairs each key with a holder class and a
         * layout. Some layouts are shared: the yearly count and yearly amount holders use the
         * weekly count layout, and the annual rate holder uses the yearly payment layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val type = typeValue[viewType]
            when(type) {
                "this_week_project_count" -> {
                    return ProjectCountViewHolder(layoutInflater.inflate(R.layout.ch_weekly_project_count_item, parent, false))
                }
                "this_week_project_amount" -> {
                    return ProjectMoneyViewHolder(layoutInflater.inflate(R.layout.ch_weekly_project_money_item, parent, false))
                }
                "this_week_project_down_payment" -> {
                    return ProjectPaymentViewHolder(layoutInflater.inflate(R.layout.ch_weekly_project_payment_item, parent, false))
                }
                "this_year_project_count" -> {
                    return ProjectYearCountViewHolder(layoutInflater.inflate(R.layout.ch_weekly_project_count_item, parent, false))
                }
                "this_year_project_down_payment" -> {
                    return ProjectYearPaymentViewHolder(layoutInflater.inflate(R.layout.ch_year_project_payment_item, parent, false))
                }
                "this_year_project_amount" -> {
                    return ProjectYearMoneyViewHolder(layoutInflater.inflate(R.layout.ch_weekly_project_count_item, parent, false))
                }
                "annual_completion_rate" -> {
                    return ProjectYearCompleteRateViewHolder(layoutInflater.inflate(R.layout.ch_year_project_payment_item, parent, false))
                }
            }
            // Reached only when viewType has no key in typeValue.
            return ProjectCountViewHolder(layoutInflater.inflate(R.layout.ch_weekly_project_count_item, parent))
        }

        /**
         * Works out the type again for the position and casts the holder to the class that
         * onCreateViewHolder built for that type. The cast holds only while skipKey keeps the
         * value it had when the holder was created.
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            var item = dataList?.get(position)
            val itemViewType = getItemViewType( position)
            val type = typeValue[itemViewType]
            when(type) {
                "this_week_project_count" -> {
                    (holder as ProjectCountViewHolder).bindData(item)
                }
                "this_week_project_amount" -> {
                    (holder as ProjectMoneyViewHolder).bindData(item)
                }
                "this_week_project_down_payment" -> {
                    (holder as ProjectPaymentViewHolder).bindData(item)
                }
                "this_year_project_count" -> {
                    (holder as ProjectYearCountViewHolder).bindData(item)
                }
                "this_year_project_down_payment" -> {
                    (holder as ProjectYearPaymentViewHolder).bindData(item)
                }
                "this_year_project_amount" -> {
                    (holder as ProjectYearMoneyViewHolder).bindData(item)
                }
                "annual_completion_rate" -> {
                    (holder as ProjectYearCompleteRateViewHolder).bindData(item)
                }
            }
        }
    }

    /**
     * Builds HTML from a caption, a fullwidth colon and the value inside a font tag of the given
     * colour. For example, ("本周", "12", "#2963eb") gives 本周：<font color=#2963eb>12 </font>. A null
     * text is written as the word null by the string template.
     */
    private fun getHtmlCaption(caption:String, text:String?, color:String): String {
        return caption + "\uff1a"+ "<font color=${color}>${text} </font>"
    }

    /**
     * Opens the department achievement screen for a sub-department, passing its id as SKIP_VALUE
     * together with the current skipKey and title.
     */
    private fun gotoSubDeptDataCount(deptId:String?) {
        var map = Bundle()
        map.putString(Constants.SKIP_VALUE, deptId)
        map.putString(Constants.SKIP_KEY, skipKey)
        map.putString(Constants.TAG, title)
        ActivityUtils.startActivity(map, WeeklyDepartmentAchievementActivity::class.java, 0, 0)
    }

    /**
     * Opens the project report list, passing the given id string as PROJECT_IDS.
     */
    private fun gotoMemberProjectData(project_id_str:String?) {
        var map = Bundle()
        map.putString(Constants.PROJECT_IDS, project_id_str)
        ActivityUtils.startActivity(map, ProjectListHomeReportActivity::class.java, 0, 0)
    }

    /**
     * The base holder for one row: it binds the name, the avatar and the row click, and subclasses
     * add the metric captions. Every view lookup can be null and is used with ?., so a layout
     * without one of these ids just leaves that part unbound.
     */
    open inner class DeptViewHolder(itemView:View?): BaseViewHolder(itemView) {
        var textName = itemView?.findViewById<TextView>(R.id.textName)
        var headImage = itemView?.findViewById<ImageView>(R.id.headImage)
        var deptView = itemView?.findViewById<View>(R.id.deptView)
        var thisDataView = itemView?.findViewById<TextView>(R.id.thisDataView)
        var lastDataView = itemView?.findViewById<TextView>(R.id.lastDataView)
        /**
         * Only rows of type "member" show and load the avatar. Every other type hides it, which
         * also clears a recycled holder that showed one before.
         */
        open fun bindData(data: WeeklyAchievementDeptDataEntity.ListEntity?){
            textName?.text = data?.name
            if (data?.type == "member") {
                headImage?.visibility = View.VISIBLE
                PhotoManager.setUserHead(requireContext(), headImage, data?.head)
            }else{
                headImage?.visibility = View.GONE
            }
            // A member opens the project list for memberProjectIds. Anything else drills into the
            // sub-department.
            deptView?.setOnClickListener {
                if (data?.type == "member") {
                    gotoMemberProjectData(memberProjectIds(data))
                }else {
                    gotoSubDeptDataCount(data?.id)
                }
            }
        }

        /**
         * The project ids a member row opens: this week's, unless a yearly holder overrides it.
         */
        protected open fun memberProjectIds(data: WeeklyAchievementDeptDataEntity.ListEntity?): String? =
            data?.this_week_project_id_str
    }

    /**
     * The weekly project count row: it shows this week's and last week's counts, and a tap on this
     * week's figure opens this week's project ids. The yearly count and yearly amount holders
     * build on it.
     */
    open inner class ProjectCountViewHolder(itemView:View?) : DeptViewHolder(itemView) {

        override fun bindData(data: WeeklyAchievementDeptDataEntity.ListEntity?){
            super.bindData(data)
            thisDataView?.text = Html.fromHtml(getHtmlCaption("本周", data?.this_week_project_count_str, NORMAL_COLOR))
            lastDataView?.text = Html.fromHtml(getHtmlCaption("上周", data?.last_week_project_count_str, NORMAL_COLOR))
            textName?.text = data?.name
            thisDataView?.setOnClickListener {
                gotoMemberProjectData(data?.this_week_project_id_str)
            }
        }
    }

    /**
     * The yearly project count row: it replaces the weekly counts set by its parent with this
     * year's and last year's counts.
     */
    inner class ProjectYearCountViewHolder(itemView:View?) : ProjectCountViewHolder(itemView) {
        /**
         * Must run after super.bindData, which sets weekly text and a weekly thisDataView listener
         * that this method then replaces.
         */
        override fun bindData(data: WeeklyAchievementDeptDataEntity.ListEntity?){
            super.bindData(data)
            thisDataView?.text = Html.fromHtml(getHtmlCaption("本年", data?.this_year_project_count_str, NORMAL_COLOR))
            lastDataView?.text = Html.fromHtml(getHtmlCaption("上年", data?.last_year_project_count_str, NORMAL_COLOR))
            thisDataView?.setOnClickListener {
                gotoMemberProjectData(data?.this_year_project_id_str)
            }
        }

        // Members open this year's projects instead of this week's.
        override fun memberProjectIds(data: WeeklyAchievementDeptDataEntity.ListEntity?): String? =
            data?.this_year_project_id_str

    }

    /**
     * The weekly amount row with a monthly target line. The target is coloured with this month's
     * completion rate colour, or black when that is missing, and tapping the target opens target
     * editing.
     */
    open inner class ProjectMoneyViewHolder(itemView: View?) : DeptViewHolder(itemView) {
        var thisTargetView = itemView?.findViewById<TextView>(R.id.thisTargetView)
        override fun bindData(data: WeeklyAchievementDeptDataEntity.ListEntity?) {
            super.bindData(data)
            thisTargetView?.text =
                Html.fromHtml(getHtmlCaption("本月目标", data?.this_month_target_str, data?.this_month_completion_rate_color?: "#000000"))
            thisDataView?.text =
                Html.fromHtml(getHtmlCaption("本周", data?.this_week_project_amount_str, NORMAL_COLOR))
            lastDataView?.text =
                Html.fromHtml(getHtmlCaption("上周", data?.last_week_project_amount_str, NORMAL_COLOR))
            // Tapping the weekly figure opens this week's project ids, as in the count row.
            thisDataView?.setOnClickListener {
                gotoMemberProjectData(data?.this_week_project_id_str)
            }
            thisTargetView?.setOnClickListener {
                gotoSettingTarget(data)
            }
        }
    }

    /**
     * The yearly amount row. It extends the count holder, not the money holder, so no target line
     * is bound, and the weekly counts set by super are replaced with yearly amounts.
     */
    inner class ProjectYearMoneyViewHolder(itemView:View?) : ProjectCountViewHolder(itemView) {
        override fun bindData(data: WeeklyAchievementDeptDataEntity.ListEntity?){
            super.bindData(data)
            thisDataView?.text = Html.fromHtml(getHtmlCaption("本年", data?.this_year_project_amount_str, NORMAL_COLOR))
            lastDataView?.text = Html.fromHtml(getHtmlCaption("上年", data?.last_year_project_amount_str, NORMAL_COLOR))
            thisDataView?.setOnClickListener {
                gotoMemberProjectData(data?.this_year_project_id_str)
            }
        }

        // Members open this year's projects instead of this week's.
        override fun memberProjectIds(data: WeeklyAchievementDeptDataEntity.ListEntity?): String? =
            data?.this_year_project_id_str

    }

    /**
     * The weekly down payment row with a monthly target and a completion rate. Both use this
     * month's rate colour, or NORMAL_COLOR when it is missing, and tapping either one opens target
     * editing.
     */
    open inner class ProjectPaymentViewHolder(itemView: View?) : DeptViewHolder(itemView) {
        var thisTargetView = itemView?.findViewById<TextView>(R.id.thisTargetView)
        var thisRateView = itemView?.findViewById<TextView>(R.id.thisRateView)
        override fun bindData(data: WeeklyAchievementDeptDataEntity.ListEntity?) {
            super.bindData(data)
            thisTargetView?.text = Html.fromHtml(
                getHtmlCaption(
                    "本月目标",
                    data?.this_month_target_str,
                    data?.this_month_completion_rate_color?:NORMAL_COLOR
                )
            )
            thisRateView?.text = Html.fromHtml(
                getHtmlCaption(
                    "完成率",
                    data?.this_month_completion_rate_str,
                    data?.this_month_completion_rate_color?:NORMAL_COLOR
                )
                        + ""
            )
            thisDataView?.text =
                Html.fromHtml(getHtmlCaption("本周", data?.this_week_project_down_payment_str, NORMAL_COLOR))
            lastDataView?.text =
                Html.fromHtml(getHtmlCaption("上周", data?.last_week_project_down_payment_str, NORMAL_COLOR))
            thisDataView?.setOnClickListener {
                gotoMemberProjectData(data?.this_week_project_id_str)
            }

            thisTargetView?.setOnClickListener {
                gotoSettingTarget(data)
            }
            thisRateView?.setOnClickListener {
                gotoSettingTarget(data)
            }
        }
    }

    /**
     * The yearly down payment row, built on the weekly payment holder; its rate is coloured with
     * the annual rate colour, or NORMAL_COLOR when that is missing.
     */
    inner class ProjectYearPaymentViewHolder(itemView:View?) : ProjectPaymentViewHolder(itemView) {

        override fun bindData(data: WeeklyAchievementDeptDataEntity.ListEntity?){
            // The monthly target text and its click from the parent holder stay as they are. Only
            // the rate, the figures, the row click and the rate click switch to yearly values.
            super.bindData(data)
            thisRateView?.text = Html.fromHtml(
                getHtmlCaption(
                    "完成率",
                    data?.annual_completion_rate_str,
                    data?.annual_completion_rate_color?: NORMAL_COLOR
                )
            )
            thisDataView?.text = Html.fromHtml(getHtmlCaption("本年", data?.this_year_project_down_payment_str, NORMAL_COLOR))
            lastDataView?.text = Html.fromHtml(getHtmlCaption("上年", data?.last_year_project_down_payment_str, NORMAL_COLOR))
            thisDataView?.setOnClickListener {
                gotoMemberProjectData(data?.this_year_project_id_str)
            }
            thisRateView?.setOnClickListener {
                gotoSettingTarget(data)
            }
        }

        // Members open this year's projects instead of this week's.
        override fun memberProjectIds(data: WeeklyAchievementDeptDataEntity.ListEntity?): String? =
            data?.this_year_project_id_str
    }

    /**
     * The annual completion rate row: it keeps the parent's monthly target line, then shows the
     * annual rate and this year's and last year's project counts. Tapping the count opens this
     * year's project ids.
     */
    inner class ProjectYearCompleteRateViewHolder(itemView:View?) : ProjectPaymentViewHolder(itemView) {

        override fun bindData(data: WeeklyAchievementDeptDataEntity.ListEntity?){
            super.bindData(data)
            thisRateView?.text = Html.fromHtml(
                getHtmlCaption(
                    "完成率",
                    data?.annual_completion_rate_str,
                    data?.annual_completion_rate_color?: NORMAL_COLOR
                )
            )
            thisDataView?.text = Html.fromHtml(getHtmlCaption("本年", data?.this_year_project_count_str, NORMAL_COLOR))
            lastDataView?.text = Html.fromHtml(getHtmlCaption("上年", data?.last_year_project_count_str, NORMAL_COLOR))
            thisDataView?.setOnClickListener {
                gotoMemberProjectData(data?.this_year_project_id_str)
            }
            thisRateView?.setOnClickListener {
                gotoSettingTarget(data)
            }
        }

        // Members open this year's projects instead of this week's.
        override fun memberProjectIds(data: WeeklyAchievementDeptDataEntity.ListEntity?): String? =
            data?.this_year_project_id_str
    }

    companion object {
        /**
         * The default colour for figures, and the fallback in the payment holders when a row has
         * no rate colour.
         */
        const val NORMAL_COLOR = "#2963eb"
    }

}
