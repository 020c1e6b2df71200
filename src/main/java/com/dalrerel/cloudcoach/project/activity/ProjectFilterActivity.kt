/*
 * Reuses the whole client filter screen and only supplies a ProjectFilterViewModel as its filter
 * source.
 */
package com.dalrerel.cloudcoach.project.activity

import com.dalrerel.cloudcoach.client.activity.ClientFilterActivity
import com.dalrerel.cloudcoach.project.viewmodel.ProjectFilterViewModel

class ProjectFilterActivity :ClientFilterActivity(){
    override fun getFilterViewModel(): ProjectFilterViewModel {
        return ProjectFilterViewModel(this)
    }
}
