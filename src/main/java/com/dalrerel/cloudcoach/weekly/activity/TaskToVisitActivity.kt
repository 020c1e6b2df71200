/*
 * Turns a task into a visit by reusing the visit-creation screen. getData lets the parent read its
 * extras first, then overwrites the inherited task id, relation type, client, trade, status and
 * visit bean with values from the intent extras. initView renames the title once the parent has
 * built the views.
 */
package com.dalrerel.cloudcoach.weekly.activity

import android.os.Bundle
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.activity.VisitAddActivity
import com.dalrerel.cloudcoach.visit.model.VisitEditInfoEntity
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

class TaskToVisitActivity : VisitAddActivity() {
    private var visitEditInfoEntity: VisitEditInfoEntity? = null
    private var type = ""
    private var clineid = ""

    override fun getData() {
        // The parent's getData runs first, so the values assigned below replace whatever it set.
        super.getData()
        intent.extras?.apply {
            visitEditInfoEntity = getSerializable(Constants.VISIT) as VisitEditInfoEntity
            // taskId falls back to "0" when the extra is absent. Each other string extra becomes
            // "null" through toString() when it is missing.
            taskId = getString(Constants.WEEK_TASK_ID, "0")
            type = getString(Constants.IS_TRUN_PROJECT).toString()
            clineid = getString(Constants.CLIENT_ID).toString()

            var reletedStatus = getString(Constants.RELATED_STATUS).toString()
            var cline_name = getString(Constants.CLIENT_NAME).toString()
            var trade_name = getString(Constants.TRADE_NAME).toString()
            var trade_id = getString(Constants.TRADE_ID).toString()

            this@TaskToVisitActivity.reletedStatus = reletedStatus
            this@TaskToVisitActivity.relation_type = type
            this@TaskToVisitActivity.cline_id = clineid
            this@TaskToVisitActivity.cline_name = cline_name
            this@TaskToVisitActivity.trade_name = trade_name
            this@TaskToVisitActivity. trade_id =  trade_id
            visitEditInfoEntity?.let {
                visitBean = it
            }

        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        findViewById<StatusView>(R.id.statusView).bindView(this)
        findViewById<NormalTextView>(R.id.titleBar).text = "转换拜访"
    }
}
