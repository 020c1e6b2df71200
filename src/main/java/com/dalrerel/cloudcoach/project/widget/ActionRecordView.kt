/*
 * Displays one action-type follow-up record and opens its plan detail when tapped. The base
 * RecordView binds the shared fields first, then bindData reads the record's FollowActionEntity
 * payload to fill the title and target text and to build the extras for the tap.
 */
package com.dalrerel.cloudcoach.project.widget

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.LinearLayout
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.project.activity.ProjectPlanDetailActivity
import com.dalrerel.cloudcoach.project.model.FollowActionEntity
import com.dalrerel.cloudcoach.project.model.FollowDataEntity
import com.dalrerel.cloudcoach.project.widget.expandlayout.ExpandLayout
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.SmallTextView

class ActionRecordView : RecordView {
    /**
     * Left empty, so this record adds nothing for the client, contact and project hooks.
     */
    override fun otherTypeClientView() {
    }

    override fun otherTypeContactView() {
    }

    override fun otherTypeProjectView() {
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(
        context, attrs
    ) {
        init()
    }

    constructor(
        context: Context, attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * The ids looked up in bindData must exist in this layout, otherwise findViewById returns null
     * and the text assignments fail.
     */
    override fun getLayoutId():Int{
        return R.layout.ch_project_action_record_view
    }

    override fun bindData(
        data: FollowDataEntity.ItemData,
        expand: Boolean,
        listener: ExpandLayout.OnExpandListener
    ) {
        super.bindData(data, expand, listener)
        // Assumes the payload is a FollowActionEntity; any other extend type throws
        // ClassCastException here.
        val extend = data.extend as FollowActionEntity
        findViewById<NormalTextView>(R.id.textTypeName).text = extend.title
        findViewById<SmallTextView>(R.id.textActionContent).text = extend.action_target
        // Each bind replaces the previous click listener, so a reused view opens the plan of the
        // record bound last; the bundle carries action_id as the plan id and pro_id as the project
        // id.
        findViewById<LinearLayout>(R.id.actionRecordLayout).setOnClickListener {
            val id = (data.extend as FollowActionEntity).action_id
            val bundle = Bundle()
            bundle.putString(Constants.PLAN_ID, id)
            bundle.putString(Constants.PROJECT_ID, data.pro_id)
            ActivityUtils.startActivity(bundle,ProjectPlanDetailActivity::class.java,0,0)
        }
    }
}
