/*
 * Group record used both for Jackson parsing, which ignores unknown keys, and for the ORMLite
 * table tcpGroup. Title images exist twice: titleFileList, which has no column, and the stored
 * imageJson string. getThemeImageList rebuilds the list from the string after loading, and
 * getImageJson_2 writes the list into the string. That write must happen before saving, or changes
 * to the list are lost.
 */
package com.dalrerel.cloudcoach.im.model

import android.text.TextUtils
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "tcpGroup")
open class Group : Serializable {

  /**
   * Despite its name it returns nothing; it replaces titleFileList with the list parsed from
   * imageJson, and leaves it unchanged when imageJson is empty.
   */
  fun getThemeImageList() {
    if (TextUtils.isEmpty(imageJson)) {
      return
    }
    titleFileList = JSONExtension.parseArray<ThemeImage>(imageJson, ThemeImage::class.java)
  }

  /**
   * Serializes titleFileList into imageJson; a null list leaves imageJson as it was, so clearing
   * the list does not clear the stored JSON.
   */
  fun getImageJson_2() {
    titleFileList?.let {
      imageJson = JSONExtension.toJSONString(it)
    }
  }

  /**
   * group id
   */
  @DatabaseField(id = true)
  var groupid: String? = null

  /**
   * group name
   */
  @DatabaseField
  var group_name: String? = null

  @DatabaseField
  var owner_id: String? = null

  /**
   * group type
   */
  @DatabaseField
  var type: Int = 0

  /**
   * group updatetime
   */
  @DatabaseField
  var updatetime: Long = 0

  /**
   * qr url
   */
  @DatabaseField
  var qr_url: String? = null

  @DatabaseField
  var auth_code: String? = null

  /**
   * inputtime
   */
  @DatabaseField
  var inputtime: Long = 0

  /**
   * user max join number
   */
  @DatabaseField
  var user_max: Int = 0

  /**
   * user number
   */
  @DatabaseField
  var user_num: Int = 0

  /**
   * parent groupId
   */
  @DatabaseField
  var parentid: String? = null

  /**
   * create user id
   */
  @DatabaseField
  var create_userid: String? = null

  /**
   * project_id
   */
  @DatabaseField
  var project_id: String? = null

  @DatabaseField
  @JsonProperty("is_top")
  var is_top: Int = 0

  @DatabaseField
  @JsonProperty("is_open")
  var is_open: Int = 0

  @DatabaseField
  var lastServerTime: Long = 0

  @DatabaseField(defaultValue = "0")
  @JsonProperty("is_delete")
  var is_delete: Int = 0
  @DatabaseField
  var consult_beginTime = 0L
  @DatabaseField
  var consult_endTime = 0L
  @DatabaseField
  var consult_id: String? = null
  @DatabaseField
  var consult_teacherid: String? = null
  @DatabaseField
  var consult_status = 0
  @DatabaseField
  @JsonProperty("is_consult")
  var is_consult: Int = 0

  @DatabaseField
  var icon_url: String? = null

  var titleFileList: List<ThemeImage>? = null

  /**
   * life_day, expire and is_join carry no DatabaseField, so they come only from JSON and are not
   * stored.
   */
  var life_day: Int = 0

  var expire: Long = 0

  var is_join: Int = 0

  @DatabaseField
  var imageJson: String = ""

  companion object {

    private val serialVersionUID = 1L
    val STATUS_CONSULT_CANCEL = 4
    val STATUS_CONSULT_DOING = 5
    val STATUS_CONSULT_END = 6

  }
}
