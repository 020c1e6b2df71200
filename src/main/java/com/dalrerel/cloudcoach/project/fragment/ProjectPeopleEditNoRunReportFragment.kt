/*
 * Reuses the people-edit screen but, after the parent's initView has wired listeners and bound
 * data, hides the report button and gives the add button a green background.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button

import com.dalrerel.cloudcoach.R

class ProjectPeopleEditNoRunReportFragment : ProjectPeopleEditFragment() {
    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.runReportButton)?.run {
            visibility = View.GONE
        }
        requireView().findViewById<Button>(R.id.addRoleButton)?.run {
            this.setBackgroundResource(R.drawable.ch_green_button)
        }
    }
}
