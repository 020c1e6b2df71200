/*
 * Wraps one ScheduleMessageEntity.ListEntity under the key list, and Jackson skips unknown JSON
 * properties when binding it.
 */
package com.dalrerel.cloudcoach.schedule.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * 接受处理拒绝-返回实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ScheduleMessageHandleResultEntity : Serializable {
    var list: ScheduleMessageEntity.ListEntity? = null
}
