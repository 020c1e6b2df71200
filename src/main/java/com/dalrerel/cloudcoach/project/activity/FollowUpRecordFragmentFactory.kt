/*
 * Returns a new follow-up fragment on every invocation and serves as a no-argument factory.
 */
package com.dalrerel.cloudcoach.project.activity

import com.dalrerel.cloudcoach.project.fragment.ProjectFollowupNewFragment

internal object FollowUpRecordFragmentFactory : Function0<ProjectFollowupNewFragment> {
    public override fun invoke(): ProjectFollowupNewFragment = ProjectFollowupNewFragment()
}
