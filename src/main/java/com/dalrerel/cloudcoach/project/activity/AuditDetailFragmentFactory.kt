/*
 * Stateless factory that builds a new audit detail fragment from the visit package on each call.
 */
package com.dalrerel.cloudcoach.project.activity

import com.dalrerel.cloudcoach.visit.fragment.ProjectAuditDetailFragment

internal object AuditDetailFragmentFactory : Function0<ProjectAuditDetailFragment> {
    public override fun invoke(): ProjectAuditDetailFragment = ProjectAuditDetailFragment()
}
