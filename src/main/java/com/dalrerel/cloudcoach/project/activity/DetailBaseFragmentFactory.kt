/*
 * Stateless factory that creates a new project base-detail fragment on each call.
 */
package com.dalrerel.cloudcoach.project.activity

import com.dalrerel.cloudcoach.project.fragment.ProjectDetailBaseFragment

internal object DetailBaseFragmentFactory : Function0<ProjectDetailBaseFragment> {
    public override fun invoke(): ProjectDetailBaseFragment = ProjectDetailBaseFragment()
}
