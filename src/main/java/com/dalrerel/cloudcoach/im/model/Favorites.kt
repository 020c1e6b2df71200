/*
 * Saved-message record stored by ORMLite in the favorites table; the message body is kept as raw
 * bytes in a byte-array column.
 */
package com.dalrerel.cloudcoach.im.model

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

@DatabaseTable(tableName = "favorites")
class Favorites : Serializable {
  /**
   * Primary key supplied by the caller, not generated; it stays 0 unless set.
   */
  @DatabaseField(id = true)
  var id: Int = 0

  /**
   * favorite save time
   */
  @DatabaseField
  var savetime: Long = 0

  /**
   * sender user id
   */
  @DatabaseField
  var senderUserId: String? = null

  /**
   * message contentType
   */
  @DatabaseField
  var contentType: Int = 0

  @DatabaseField
  var labels: String? = null

  /**
   * message content
   */
  @DatabaseField(dataType = DataType.BYTE_ARRAY)
  var content: ByteArray? = null

  companion object {

    private val serialVersionUID = 1L
  }
}
