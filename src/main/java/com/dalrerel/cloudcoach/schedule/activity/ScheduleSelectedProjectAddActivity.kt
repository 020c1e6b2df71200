/*
 * Reuses the project add screen but overrides its add-success hook with an empty body.
 */
package com.dalrerel.cloudcoach.schedule.activity

import com.dalrerel.cloudcoach.project.activity.ProjectAddActivity

class ScheduleSelectedProjectAddActivity : ProjectAddActivity() {
    /**
     * 拟定新增成功
     */
    override fun addSuccessMethod(t: Any?) {
    }
}
