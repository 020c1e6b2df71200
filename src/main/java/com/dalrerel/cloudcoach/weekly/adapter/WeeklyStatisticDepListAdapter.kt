/*
 * Shows a list of department and member rows for one weekly statistic, such as new clients or
 * project win rate, with each row showing a name, this week's and last week's counts and sometimes
 * an avatar. The single key_value chosen for the adapter decides both the layout and holder class
 * built in onCreateViewHolder and the cast made in onBindViewHolder, so it must be set before rows
 * are created and kept the same while they are bound. Each nested holder looks up its views once,
 * fills them from a WeeklyStatisticsDepItemEntity in bindView and shows the avatar only for
 * "member" rows. Tapping a row's newlyLayout hands key_value and that row's item to
 * AppManager.gotoWeeklyMemberListMethod.
 */
package com.dalrerel.cloudcoach.weekly.adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.HeadUtils
import com.dalrerel.cloudcoach.weekly.entity.WeeklyStatisticsDepItemEntity

class WeeklyStatisticDepListAdapter constructor(context: Context): BaseAdapter<WeeklyStatisticsDepItemEntity>(
        context
) {
    // Statistic type that decides which row layout and view holder are used
    var key_value: String? = null
    /**
     * Values that key_value is compared with; each one picks one layout and holder pair, and the
     * same string is passed on when a row is tapped.
     */
    companion object {
        val ADD_CLIENT_TYPE = "add_client"
        val ADD_FOLLOWUP_TYPE = "add_followup"
        val ADD_PROJECT_TYPE = "add_project"
        val PROJECT_PROMOTION_TYPE = "project_promotion"
        val PROJECT_WIN_RATE_TYPE = "project_win_rate"
        val UPDATE_PROJECT_TYPE = "update_project"
    }

    /**
     * viewType is ignored, so every row in one adapter gets the same holder class; for example,
     * key_value "project_promotion" inflates ch_weekly_project_promotion_dep_list_item and wraps
     * it in ProjectPromotionViewHolder.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        return when (key_value) {
            ADD_CLIENT_TYPE -> {
                // Inflating with parent and false gives the row the parent's layout params without
                // attaching it, which the list then does itself.
                val view = LayoutInflater.from(context).inflate(R.layout.ch_weekly_statistic_dep_list_item, parent, false)
                NewlyClientViewHolder(view)
            }
            ADD_FOLLOWUP_TYPE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.ch_weekly_newly_followup_dep_list_item, parent, false)
                NewlyFollowupViewHolder(view)
            }
            ADD_PROJECT_TYPE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.ch_weekly_newly_project_dep_list_item, parent, false)
                NewlyProjectViewHolder(view)
            }
            PROJECT_PROMOTION_TYPE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.ch_weekly_project_promotion_dep_list_item, parent, false)
                ProjectPromotionViewHolder(view)
            }
            PROJECT_WIN_RATE_TYPE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.ch_weekly_rate_change_dep_list_item, parent, false)
                RateChangeViewHolder(view)
            }
            UPDATE_PROJECT_TYPE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.ch_weekly_project_update_dep_list_item, parent, false)
                ProjectUpdateViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.ch_weekly_statistic_dep_list_item, parent, false)
                NewlyClientViewHolder(view)
            }
        }
    }

    /**
     * Returns a client holder for the given view whatever key_value is.
     */
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return NewlyClientViewHolder(itemView)
    }
    /**
     * Each branch casts to the holder class that the matching onCreateViewHolder branch built; if
     * key_value changes after rows are created, an older holder reaches a branch of another type
     * and the cast throws ClassCastException. context!! throws if the adapter has no context.
     */
    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int
    ) {
        // The base class binding runs first, so the statistic fields below are written after
        // whatever it sets.
        super.onBindViewHolder(holder, position)
        // A null dataList gives a null item, which bindView turns into empty texts through safe
        // calls; a position outside the list still throws.
        val item = dataList?.get(position)
        when (key_value) {
            ADD_CLIENT_TYPE -> {
                val viewHolder = holder as NewlyClientViewHolder
                viewHolder.bindView(viewHolder, item, context!!)
                // The listener is set again on every bind, so a recycled row always opens the item
                // it shows now; item is captured at bind time, while key_value is read from the
                // adapter when the tap happens, and each tap sends a new empty Bundle.
                viewHolder.newlyLayout?.setOnClickListener {
                    val bundle = Bundle()
                    AppManager.gotoWeeklyMemberListMethod(key_value, item, bundle)
                }
            }
            ADD_FOLLOWUP_TYPE -> {
                val viewHolder = holder as NewlyFollowupViewHolder
                viewHolder.bindView(viewHolder, item, context!!)
                viewHolder.newlyLayout?.setOnClickListener {
                    val bundle = Bundle()
                    AppManager.gotoWeeklyMemberListMethod(key_value, item, bundle)
                }
            }
            ADD_PROJECT_TYPE -> {
                val viewHolder = holder as NewlyProjectViewHolder
                viewHolder.bindView(viewHolder, item, context!!)
                viewHolder.newlyLayout?.setOnClickListener {
                    val bundle = Bundle()
                    AppManager.gotoWeeklyMemberListMethod(key_value, item, bundle)
                }
            }
            PROJECT_PROMOTION_TYPE -> {
                val viewHolder = holder as ProjectPromotionViewHolder
                viewHolder.bindView(viewHolder, item, context!!)
                viewHolder.newlyLayout?.setOnClickListener {
                    val bundle = Bundle()
                    AppManager.gotoWeeklyMemberListMethod(key_value, item, bundle)
                }
            }
            PROJECT_WIN_RATE_TYPE -> {
                val viewHolder = holder as RateChangeViewHolder
                viewHolder.bindView(viewHolder, item, context!!)
                viewHolder.newlyLayout?.setOnClickListener {
                    val bundle = Bundle()
                    AppManager.gotoWeeklyMemberListMethod(key_value, item, bundle)
                }
            }
            UPDATE_PROJECT_TYPE -> {
                val viewHolder = holder as ProjectUpdateViewHolder
                viewHolder.bindView(viewHolder, item, context!!)
                viewHolder.newlyLayout?.setOnClickListener {
                    val bundle = Bundle()
                    AppManager.gotoWeeklyMemberListMethod(key_value, item, bundle)
                }
            }
            else -> {
                val viewHolder = holder as NewlyClientViewHolder
                viewHolder.bindView(viewHolder, item, context!!)
                viewHolder.newlyLayout?.setOnClickListener {
                    val bundle = Bundle()
                    AppManager.gotoWeeklyMemberListMethod(key_value, item, bundle)
                }
            }
        }
    }
    /**
     * The same client row layout that the fallback in onCreateViewHolder uses.
     */
    override fun getLayoutId(): Int {
        return R.layout.ch_weekly_statistic_dep_list_item
    }

    /**
     * Holds the client row: total clients, clients added this week and clients added last week.
     * Each view field stays null if the layout lacks that id, and bindView skips it through safe
     * calls.
     */
    class NewlyClientViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var headImage: ImageView? = null
        var textName: TextView? = null
        var clientTotalValue:TextView? = null
        var clientNewlyValue:TextView? = null
        var lastweekClientNewlyValue:TextView? = null
        var newlyLayout: LinearLayout? = null
        /**
         * Writes into the viewHolder argument rather than this; the adapter passes the holder
         * itself, so both are the same object. Counts are assigned to the views as they are,
         * without formatting.
         */
        open fun bindView(viewHolder: NewlyClientViewHolder, item: WeeklyStatisticsDepItemEntity?, context: Context) {
            viewHolder.textName?.text = item?.name
            viewHolder.clientTotalValue?.text = item?.client_total
            viewHolder.clientNewlyValue?.text = item?.client_newly
            viewHolder.lastweekClientNewlyValue?.text = item?.lastweek_client_newly
            // A "dep" row hides the avatar and a "member" row shows it and loads it from the head
            // URL; any other type, including a null item, also hides it. Hiding it in every
            // non-member case keeps a member's picture from staying on a recycled view that now
            // shows a department.
            if ("dep".equals(item?.type)) {
                viewHolder.headImage?.visibility = View.GONE
            } else if ("member".equals(item?.type)) {
                viewHolder.headImage?.visibility = View.VISIBLE
                PhotoManager.setUserHead(context, viewHolder.headImage, HeadUtils.getHeadUrl(item?.head))
            } else {
                viewHolder.headImage?.visibility = View.GONE
            }
        }
        /**
         * This block is declared after the null property initializers, so those run first and the
         * lookups here are kept; if it were moved above the properties, the nulls would overwrite
         * the found views.
         */
        init {
            headImage = itemView?.findViewById(R.id.headImage)
            textName = itemView?.findViewById(R.id.textName)
            clientTotalValue = itemView?.findViewById(R.id.clientTotalValue)
            clientNewlyValue = itemView?.findViewById(R.id.clientNewlyValue)
            lastweekClientNewlyValue = itemView?.findViewById(R.id.lastweekClientNewlyValue)
            newlyLayout = itemView?.findViewById(R.id.newlyLayout)
        }
    }

    /**
     * Holds the follow-up row: follow-ups added this week and last week, with no total column.
     */
    class NewlyFollowupViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var headImage: ImageView? = null
        var textName: TextView? = null
        var followupNewlyValue:TextView? = null
        var lastweekfollowupNewlyValue:TextView? = null
        var newlyLayout: LinearLayout? = null
        /**
         * Same avatar rule as the client row: only type "member" shows and loads the head image.
         */
        open fun bindView(viewHolder: NewlyFollowupViewHolder, item: WeeklyStatisticsDepItemEntity?, context: Context) {
            viewHolder.textName?.text = item?.name
            viewHolder.followupNewlyValue?.text = item?.this_week_add_followup_count
            viewHolder.lastweekfollowupNewlyValue?.text = item?.last_week_add_followup_count
            if ("dep".equals(item?.type)) {
                viewHolder.headImage?.visibility = View.GONE
            } else if ("member".equals(item?.type)) {
                viewHolder.headImage?.visibility = View.VISIBLE
                PhotoManager.setUserHead(context, viewHolder.headImage, HeadUtils.getHeadUrl(item?.head))
            } else {
                viewHolder.headImage?.visibility = View.GONE
            }
        }
        init {
            headImage = itemView?.findViewById(R.id.headImage)
            textName = itemView?.findViewById(R.id.textName)
            followupNewlyValue = itemView?.findViewById(R.id.followupNewlyValue)
            lastweekfollowupNewlyValue = itemView?.findViewById(R.id.lastweekfollowupNewlyValue)
            newlyLayout = itemView?.findViewById(R.id.newlyLayout)
        }
    }

    /**
     * Holds the new-project row: all projects plus projects added this week and last week.
     */
    class NewlyProjectViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var headImage: ImageView? = null
        var textName: TextView? = null
        var projectTotalValue:TextView? = null
        var projectNewlyValue:TextView? = null
        var lastweekprojectNewlyValue:TextView? = null
        var newlyLayout: LinearLayout? = null
        /**
         * all_project_count fills the total column, and the two weekly counts fill the
         * new-this-week and new-last-week views.
         */
        open fun bindView(viewHolder: NewlyProjectViewHolder, item: WeeklyStatisticsDepItemEntity?, context: Context) {
            viewHolder.textName?.text = item?.name
            viewHolder.projectTotalValue?.text = item?.all_project_count
            viewHolder.projectNewlyValue?.text = item?.this_week_add_project_count
            viewHolder.lastweekprojectNewlyValue?.text = item?.last_week_add_project_count
            // Same avatar rule as the other holders.
            if ("dep".equals(item?.type)) {
                viewHolder.headImage?.visibility = View.GONE
            } else if ("member".equals(item?.type)) {
                viewHolder.headImage?.visibility = View.VISIBLE
                PhotoManager.setUserHead(context, viewHolder.headImage, HeadUtils.getHeadUrl(item?.head))
            } else {
                viewHolder.headImage?.visibility = View.GONE
            }
        }
        init {
            headImage = itemView?.findViewById(R.id.headImage)
            textName = itemView?.findViewById(R.id.textName)
            projectTotalValue = itemView?.findViewById(R.id.projectTotalValue)
            projectNewlyValue = itemView?.findViewById(R.id.projectNewlyValue)
            lastweekprojectNewlyValue = itemView?.findViewById(R.id.lastweekprojectNewlyValue)
            newlyLayout = itemView?.findViewById(R.id.newlyLayout)
        }
    }
    /**
     * Holds the project promotion row: promotion counts for this week and last week.
     */
    class ProjectPromotionViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var headImage: ImageView? = null
        var textName: TextView? = null
        var promotionNewlyValue:TextView? = null
        var lastweekPromotionNewlyValue:TextView? = null
        var newlyLayout: LinearLayout? = null
        /**
         * Same field-then-avatar order as the other holders; a missing view id only skips that one
         * text.
         */
        open fun bindView(viewHolder: ProjectPromotionViewHolder, item: WeeklyStatisticsDepItemEntity?, context: Context) {
            viewHolder.textName?.text = item?.name
            viewHolder.promotionNewlyValue?.text = item?.this_week_project_promotion_count
            viewHolder.lastweekPromotionNewlyValue?.text = item?.last_week_project_promotion_count
            if ("dep".equals(item?.type)) {
                viewHolder.headImage?.visibility = View.GONE
            } else if ("member".equals(item?.type)) {
                viewHolder.headImage?.visibility = View.VISIBLE
                PhotoManager.setUserHead(context, viewHolder.headImage, HeadUtils.getHeadUrl(item?.head))
            } else {
                viewHolder.headImage?.visibility = View.GONE
            }
        }
        init {
            headImage = itemView?.findViewById(R.id.headImage)
            textName = itemView?.findViewById(R.id.textName)
            promotionNewlyValue = itemView?.findViewById(R.id.promotionNewlyValue)
            lastweekPromotionNewlyValue = itemView?.findViewById(R.id.lastweekPromotionNewlyValue)
            newlyLayout = itemView?.findViewById(R.id.newlyLayout)
        }
    }

    /**
     * Holds the win-rate row: the this-week and last-week win rate values come from the entity's
     * *_project_win_rate_count fields.
     */
    class RateChangeViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var headImage: ImageView? = null
        var textName: TextView? = null
        var rateNewlyValue:TextView? = null
        var lastweekRateNewlyValue:TextView? = null
        var newlyLayout: LinearLayout? = null
        /**
         * The values are shown as given, with no percentage formatting or computing of the change.
         */
        open fun bindView(viewHolder: RateChangeViewHolder, item: WeeklyStatisticsDepItemEntity?, context: Context) {
            viewHolder.textName?.text = item?.name
            viewHolder.rateNewlyValue?.text = item?.this_week_project_win_rate_count
            viewHolder.lastweekRateNewlyValue?.text = item?.last_week_project_win_rate_count
            if ("dep".equals(item?.type)) {
                viewHolder.headImage?.visibility = View.GONE
            } else if ("member".equals(item?.type)) {
                viewHolder.headImage?.visibility = View.VISIBLE
                PhotoManager.setUserHead(context, viewHolder.headImage, HeadUtils.getHeadUrl(item?.head))
            } else {
                viewHolder.headImage?.visibility = View.GONE
            }
        }
        init {
            headImage = itemView?.findViewById(R.id.headImage)
            textName = itemView?.findViewById(R.id.textName)
            rateNewlyValue = itemView?.findViewById(R.id.rateNewlyValue)
            lastweekRateNewlyValue = itemView?.findViewById(R.id.lastweekRateNewlyValue)
            newlyLayout = itemView?.findViewById(R.id.newlyLayout)
        }
    }

    /**
     * Holds the project update row: counts of updated projects for this week and last week.
     */
    class ProjectUpdateViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var headImage: ImageView? = null
        var textName: TextView? = null
        var updateNewlyValue:TextView? = null
        var lastweekUpdateNewlyValue:TextView? = null
        var newlyLayout: LinearLayout? = null
        /**
         * Same avatar rule: "dep" and any unknown type hide the head image, and "member" loads it
         * through HeadUtils.getHeadUrl.
         */
        open fun bindView(viewHolder: ProjectUpdateViewHolder, item: WeeklyStatisticsDepItemEntity?, context: Context) {
            viewHolder.textName?.text = item?.name
            viewHolder.updateNewlyValue?.text = item?.this_week_update_project_count
            viewHolder.lastweekUpdateNewlyValue?.text = item?.last_week_update_project_count
            if ("dep".equals(item?.type)) {
                viewHolder.headImage?.visibility = View.GONE
            } else if ("member".equals(item?.type)) {
                viewHolder.headImage?.visibility = View.VISIBLE
                PhotoManager.setUserHead(context, viewHolder.headImage, HeadUtils.getHeadUrl(item?.head))
            } else {
                viewHolder.headImage?.visibility = View.GONE
            }
        }
        /**
         * As in the other holders, this block sits after the property declarations so the found
         * views are not reset to null.
         */
        init {

            headImage = itemView?.findViewById(R.id.headImage)
            textName = itemView?.findViewById(R.id.textName)
            updateNewlyValue = itemView?.findViewById(R.id.updateNewlyValue)
            lastweekUpdateNewlyValue = itemView?.findViewById(R.id.lastweekUpdateNewlyValue)
            newlyLayout = itemView?.findViewById(R.id.newlyLayout)
        }
    }
}
