/*
 * User record read from JSON, with unknown keys ignored, and stored by ORMLite in the user table,
 * keyed by userid.
 */
package com.dalrerel.cloudcoach.im.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)

@DatabaseTable(tableName = "user")
class User : Serializable {
  @DatabaseField(id = true)
  var userid: String? = null
  /**
   * realname
   */
  @DatabaseField
  var realname: String? = null
  /**
   * avater
   */
  @DatabaseField
  var avater: String? = null


  @DatabaseField
  var im_userid: String? = null

  @DatabaseField
  var updatetime: Int = 0

  @DatabaseField
  var corpid: String? = null

  /**
   * im_token and type have no DatabaseField, so they come only from JSON and are not saved to the
   * table.
   */
  var im_token: String? = null

  var type: Int = 0

  companion object {

    private val serialVersionUID = 1L
  }
}
