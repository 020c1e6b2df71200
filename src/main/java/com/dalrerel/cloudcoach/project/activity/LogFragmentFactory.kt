/*
 * Stateless factory that builds a new project log fragment on each call.
 */
package com.dalrerel.cloudcoach.project.activity

import com.dalrerel.cloudcoach.project.fragment.ProjectLogFragment

internal object LogFragmentFactory : Function0<ProjectLogFragment> {
    public override fun invoke(): ProjectLogFragment = ProjectLogFragment()
}
