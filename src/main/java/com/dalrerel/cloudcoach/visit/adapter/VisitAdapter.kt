/*
 * Binds visit records to list rows: each row shows a status icon, a highlighted amount, client,
 * owner, date, contacts and project, and shows or hides its action buttons based on string flags
 * on the record. The view, reservation, visit and conclusion buttons each start a different
 * activity with the visit id in a Bundle. What a row click does depends on isResource, which the
 * caller sets before binding. With "yes" it closes the hosting activity and posts the item on
 * EventBus; otherwise it opens the visit detail through AppManager. ViewHolder looks up the row's
 * views once, so binding only assigns values.
 */
package com.dalrerel.cloudcoach.visit.adapter

import android.app.Activity
import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.activity.ShareActivity
import com.dalrerel.cloudcoach.visit.activity.VisitCompleteActivity
import com.dalrerel.cloudcoach.visit.activity.VisitDetailActivity
import com.dalrerel.cloudcoach.visit.activity.VisitProcessActivity
import com.dalrerel.cloudcoach.visit.model.VisitListEntity
import com.dalrerel.cloudcoach.visit.viewmodel.SendEmailViewModel

import org.greenrobot.eventbus.EventBus

/**
 * A row click casts the context to Activity when isResource is "yes", so in that mode the adapter
 * must be built with an Activity.
 */
class VisitAdapter(context: Context) : BaseAdapter<VisitListEntity>(context) {
    /**
     * 是否是资源列表跳转 yes
     */
    var isResource: String? = null
    private var matrix: ColorMatrix? = ColorMatrix()
    private var filter: ColorMatrixColorFilter

    init {
        // zero saturation gives a grayscale filter
        matrix?.setSaturation(0f)
        filter = ColorMatrixColorFilter(matrix!!)
    }

    override fun getLayoutId(): Int {
        return R.layout.visit_list_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder? {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder as ViewHolder
        // item is null when dataList is null. Every read below uses ?., so binding still runs, and
        // every button except visitButton then starts its activity with a null id.
        val item = dataList?.get(position)
        holder.visitListItem?.setOnClickListener {
            holder.viewButton?.performClick()
        }
        holder.viewButton?.setOnClickListener {
            Bundle().apply {
                putString(Constants.ID, item?.id)
                // The bundle becomes the started activity's extras; the two zeros are the enter
                // and exit animation arguments.
                ActivityUtils.startActivity(this, VisitDetailActivity::class.java, 0, 0)
            }
        }
        holder.conventionButton?.setOnClickListener {
            Bundle().apply {
                putString(Constants.ID, item?.id)
                putString("sendType", SendEmailViewModel.TYPE_RESERVATION)
                ActivityUtils.startActivity(this, ShareActivity::class.java, 0, 0)
            }
        }
        holder.visitButton?.setOnClickListener {
            // Without an item there is no id, so the visit process screen is not opened.
            item ?: return@setOnClickListener
            Bundle().apply {
                putString(Constants.ID, item.id)
                ActivityUtils.startActivity(this, VisitProcessActivity::class.java, 0, 0)
            }
        }
        holder.conclusionButton?.setOnClickListener {
            Bundle().apply {
                putString(Constants.ID, item?.id)
                ActivityUtils.startActivity(this, VisitCompleteActivity::class.java, 0, 0)
            }
        }

        // A null item, or any status other than "1" or "2", falls to the prepare icon; for
        // example, "3" shows ch_visit_type_prepare_ico.
        when (item?.status) {
            "1" -> holder.visitType?.setImageResource(R.mipmap.ch_visit_type_complete_ico)
            "2" -> holder.visitType?.setImageResource(R.mipmap.ch_visit_type_postpone_ico)
            else -> holder.visitType?.setImageResource(R.mipmap.ch_visit_type_prepare_ico)
        }
        // The amount sits inside a font tag so that Html.fromHtml colours only the number and its
        // unit; for example, amount_str "12.5" gives the label followed by a blue "12.5" and the
        // unit.
        val money = "金额：<font color = #2662E8>" + item?.amount_str + "万</font>"
        holder.visitMoney?.text = Html.fromHtml(money)
        // TextUtils.isEmpty treats null and "" alike, so the client line is removed from the
        // layout (GONE) in both cases.
        if (!TextUtils.isEmpty(item?.client_name)) {
            holder.visitClient?.visibility = View.VISIBLE
            holder.visitClient?.text = item?.client_name
        } else {
            holder.visitClient?.visibility = View.GONE
        }


        holder.txtOwner?.text = item?.realname
        holder.visitDate?.text = item?.visit_date
        // The text is only set when the value is non-empty. Otherwise the view is cleared.
        if (!TextUtils.isEmpty(item?.visit_contacts)) {
            holder.visitObject?.text = item?.visit_contacts
        } else {
            // Clearing is needed because holders are reused; without it the row would keep the
            // previous item's contacts.
            holder.visitObject?.text = ""
        }
        if (!TextUtils.isEmpty(item?.project_name)) {
            holder.visitProjectName?.text = item?.project_name
        } else {
            holder.visitProjectName?.text = ""
        }
        holder.itemView.setOnClickListener {
            // The activity is finished before the event is posted, and a subscriber receives the
            // whole item, which may be null.
            if (isResource == "yes") {
                AppManager.finishActivity(context as Activity)
                EventBus.getDefault().post(Event.ResourceOnVisitItem(item))
            } else {
                AppManager.gotoVisitDetail(item?.id)
            }
        }

        // Kotlin's String?.equals on a null receiver returns false, so a missing sendsum (or a
        // missing item) shows the reservation button; only exactly "0" hides it along with its
        // divider line.
        if (item?.sendsum.equals("0")) {
            holder.conventionLine?.visibility = View.GONE
            holder.conventionButton?.visibility = View.GONE
        } else {
            holder.conventionLine?.visibility = View.VISIBLE
            holder.conventionButton?.visibility = View.VISIBLE
        }


        // The same rule applies to complete: "0" hides the conclusion button and its line, and any
        // other value or null shows them.
        if (item?.complete.equals("0")) {
            holder.conclusionLine?.visibility = View.GONE
            holder.conclusionButton?.visibility = View.GONE
        } else {
            holder.conclusionLine?.visibility = View.VISIBLE
            holder.conclusionButton?.visibility = View.VISIBLE
        }


        // Only exactly "1" shows the supporting-specialist text; null or any other value hides it.
        if (item?.is_add_user.equals("1")) {
            holder.specialistRes?.visibility = View.VISIBLE
        } else {
            holder.specialistRes?.visibility = View.GONE
        }

        // The text is set on every bind, whether visible or not, so a reused holder never keeps
        // another item's name.
        holder.specialistRes?.text = "支持专家：${item?.resource_user_name}"

    }


    /**
     * Resolves each child view once per inflated row with findViewById. Field names do not always
     * match the ids; for example, visitObject reads R.id.visitRealName.
     */
    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {


        internal var visitListItem: View? = null

        internal var txtOwner: TextView? = null
        internal var visitObject: TextView? = null
        internal var visitDate: TextView? = null
        internal var visitProjectName: TextView? = null
        internal var visitType: ImageView? = null
        internal var visitMoney: TextView? = null
        internal var visitClient: TextView? = null
        internal var sourceInfo: TextView? = null
        internal var expectInfo: TextView? = null
        internal var specialistRes: TextView? = null
        internal var bottomView: RelativeLayout? = null
        internal var viewButton: RelativeLayout? = null
        internal var visitButton: RelativeLayout? = null
        internal var conclusionButton: RelativeLayout? = null
        internal var conventionButton: RelativeLayout? = null
        internal var conventionLine: View? = null
        internal var conclusionLine: View? = null

        internal var conventionImageView: ImageView? = null
        internal var conventionTextView: TextView? = null
        internal var conclusionImageView: ImageView? = null
        internal var conclusionTextView: TextView? = null

        init {
            txtOwner = itemView.findViewById(R.id.txtOwner)
            visitObject = itemView.findViewById(R.id.visitRealName)
            visitDate = itemView.findViewById(R.id.visitDate)
            visitProjectName = itemView.findViewById(R.id.visitProjectName)
            visitType = itemView.findViewById(R.id.visitType)
            visitMoney = itemView.findViewById(R.id.visitMoney)
            visitClient = itemView.findViewById(R.id.visitClient)
            sourceInfo = itemView.findViewById(R.id.sourceInfo)
            expectInfo = itemView.findViewById(R.id.expectInfo)
            specialistRes = itemView.findViewById(R.id.specialistRes)
            bottomView = itemView.findViewById(R.id.bottomView)
            viewButton = itemView.findViewById(R.id.viewButton)
            visitButton = itemView.findViewById(R.id.visitButton)
            conclusionButton = itemView.findViewById(R.id.conclusionButton)
            conventionButton = itemView.findViewById(R.id.conventionButton)
            conventionLine = itemView.findViewById(R.id.conventionLine)
            conclusionLine = itemView.findViewById(R.id.conclusionLine)
        }
    }


}
