/*
 * Schedule form opened from a project. After the base form is set up, getData takes the funnel and
 * project ids from the extras, shows the project name in the correlation field and locks that
 * field so no other project can be picked.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.schedule.activity.ScheduleAddActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

open class ProjectAddScheduleActivity : ScheduleAddActivity() {
    private var projectName = ""
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<StatusView>(R.id.statusView).bindView(this)
        getData()
    }

    private fun getData(){
        if(intent.extras != null){
            // A missing id defaults to "0" and a missing name to an empty string.
            this.funnel_role_id = intent.extras!!.getString(Constants.FUNNEL_ID, "0")
            this.proId = intent.extras!!.getString(Constants.PROJECT_ID, "0")
            this.projectName = intent.extras!!.getString(Constants.PROJECT_NAME, "")
            findViewById<NormalTextView>(R.id.correlation).text = projectName
            // The empty listener replaces any click handler the base form set, so tapping does
            // nothing. The arrow is hidden but keeps its layout space.
            findViewById<NormalTextView>(R.id.correlation).setOnClickListener{
                //do nothing
            }
            findViewById<ImageView>(R.id.correlationArrow).visibility = View.INVISIBLE
        }
    }
}
