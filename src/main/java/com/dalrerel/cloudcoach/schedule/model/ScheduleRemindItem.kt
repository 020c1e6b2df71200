/*
 * Holds one reminder option bound by Jackson, which ignores unknown JSON fields; isChoose starts
 * false and the strings start null.
 */
package com.dalrerel.cloudcoach.schedule.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * 日程提醒内容数据实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ScheduleRemindItem : Serializable {
    var remindTime: String? = null // 提醒时间
    var isChoose: Boolean = false//是否选中
    var name: String? = null//名称

}
