/*
 * Serializable search result row tying a message id and target id to its styled content and its
 * sent and received times.
 */
package com.dalrerel.cloudcoach.im.model

import android.text.SpannableStringBuilder
import java.io.Serializable

class MessageSearchItem : Serializable {
  var messageId: Int = 0
  var targetId: String? = null
  var type: Int = 0
  var content: SpannableStringBuilder? = null
  var receivedTime: Long = 0L
  var sentTime: Long = 0L

  companion object {

    private val serialVersionUID = 1L
  }
}
