/*
 * Competitor-picker screen that hosts a ProjectSelectCompetitorFragment and drives it from a
 * search box. Each text change gives the current text to the fragment and calls searchLoad. The
 * add button opens ProjectCompetitorSelectAddActivity. getFragment decides which fragment is
 * placed in the container, and subclasses can override it.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseListActivity
import com.dalrerel.cloudcoach.project.fragment.ProjectSelectCompetitorFragment
import com.dalrerel.cloudcoach.utils.StatusBarUtil
import kotlinx.android.synthetic.main.ch_project_select_competitor_activity.*

/**
 * 项目选择竞争对手
 */
open class ProjectSelectCompetitorActivity : BaseListActivity() {
    override fun getLayoutId(): Int = R.layout.ch_project_select_competitor_activity


    // This lazy instance is both what the search watcher updates and what getFragment returns by
    // default.
    private val projectSelectCompetitorFragment by lazy {
        ProjectSelectCompetitorFragment()
    }

    override fun initView(savedInstanceState: Bundle?) {

        // Pads the root view so content is not covered by the status bar.
        StatusBarUtil.setPaddingSmart(getActivity(), rootView)

        backButton.visibility = View.VISIBLE
        rightView.visibility = View.VISIBLE
        titleBar.text = "选择竞争对手"
        rightButton.visibility = View.VISIBLE

        rightButton.visibility = View.VISIBLE
        // The bounds must be set before setCompoundDrawables, which draws a drawable only within
        // its bounds.
        val drawable = resources.getDrawable(R.mipmap.ch_client_add)
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        rightButton.setCompoundDrawables(drawable, null, null, null)
        rightButton.setOnClickListener {

            // Zero for both animation arguments opens the add screen without custom transitions.
            ActivityUtils.startActivity(ProjectCompetitorSelectAddActivity::class.java, 0, 0)
        }

        backButton?.setOnClickListener {
            finish()
        }

        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Every edit reloads the list, including one that clears the text. The clear button
            // shows only while there is text.
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(s.toString())) {
                    deleteButton.visibility = View.VISIBLE
                } else {
                    deleteButton.visibility = View.GONE
                }

                // searchString is set before searchLoad so the load uses the new text.
                projectSelectCompetitorFragment.searchString = s.toString()
                projectSelectCompetitorFragment.searchLoad()

            }
        })
        deleteButton.setOnClickListener {
            // Clearing the text fires afterTextChanged, which hides this button and reloads with
            // an empty search.
            editSearch.setText("")
        }

        replaceFragment(R.id.FrameLayout, getFragment())

    }


    open fun getFragment(): ProjectSelectCompetitorFragment {
        return projectSelectCompetitorFragment
    }
}
