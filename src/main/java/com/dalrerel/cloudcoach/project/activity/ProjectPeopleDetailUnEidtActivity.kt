/*
 * This read-only variant hides the menu after the parent's setup and again after every bind,
 * because the parent's bindData shows the menu whenever save_auth is 1.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.project.model.ProjectPeopleDetailBean
import kotlinx.android.synthetic.main.ch_activity_project_people_detail.*

class ProjectPeopleDetailUnEidtActivity : ProjectPeopleDetailActivity(){

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        menu.visibility = View.INVISIBLE
    }

    override fun bindData(data: ProjectPeopleDetailBean?) {
        super.bindData(data)
        menu.visibility = View.INVISIBLE
    }
}
