/*
 * Shows the inherited project-member view with its title bar hidden, and redraws the member data
 * right after the parent builds the view.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class ProjectSingleMemberFragment : ProjectMemberFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = super.onCreateView(inflater, container, savedInstanceState)
        hideTitleBar()
        this.notifyDataSetChanged()
        return view;
    }
}
