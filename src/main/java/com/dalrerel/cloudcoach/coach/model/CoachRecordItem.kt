/*
 * One coaching session row read from JSON, with unknown keys ignored. It implements
 * ISuspensionInterface for the list adapter by returning key as the tag and by always returning
 * true for whether that tag is shown.
 */
package com.dalrerel.cloudcoach.coach.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.comm.adapter.ISuspensionInterface

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class CoachRecordItem : Serializable, ISuspensionInterface {
  var id: String? = null
  var md: String? = null
  var name: String? = null
  var teacher_realname: String? = null
  var code: String? = null
  var show: String? = null
  var hi: String? = null
  var consult_status: String? = null
  var begintime: String? = null
  var endtime: String? = null
  var used_minute: String? = null
  var used_hour_str: String? = null
  var create_sso_realname: String? = null
  var key: String? = null
  var project_id: String? = null
  var time_day: Int = 0
  var time_day_str: String? = null

  override fun getSuspensionTag(): String {
    // A null key becomes an empty tag, so callers never receive null.
    return if (key == null) "" else key!!
  }

  override fun isShowSuspension(): Boolean {
    return true
  }
}
