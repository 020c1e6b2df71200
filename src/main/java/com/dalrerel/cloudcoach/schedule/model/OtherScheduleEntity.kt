/*
 * Persists inherited ScheduleEntity columns to a separate ORMLite table.
 */
package com.dalrerel.cloudcoach.schedule.model

import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "OtherScheduleEntity")
class OtherScheduleEntity:ScheduleEntity() {

}
