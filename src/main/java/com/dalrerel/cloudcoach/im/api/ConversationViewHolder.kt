/*
 * Holds the views of one conversation row, looking each one up by id once when the holder is
 * built, so an adapter can reuse them without calling findViewById again.
 */
package com.dalrerel.cloudcoach.im.api

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.dalrerel.cloudcoach.im.R

class ConversationViewHolder(itemView: View) {
    var contentView: LinearLayout? = null
    var head: ImageView? = null
    var time: TextView? = null
    var name: TextView? = null
    /**
     * objectView is not set in init and stays null unless a caller assigns it.
     */
    var objectView: View? = null
    var progressBar: ProgressBar? = null
    var sendFailIco: View? = null

    init {
        // If an id is missing, or its view has another type, the cast in that step throws. The
        // catch only prints the error, so that field and every field after it stay null, and
        // callers must null-check each one.
        try {
            contentView = itemView.findViewById<View>(R.id.contentView) as LinearLayout
            head = itemView.findViewById<View>(R.id.head) as ImageView
            time = itemView.findViewById<View>(R.id.time) as TextView
            name = itemView.findViewById<View>(R.id.name) as TextView
            progressBar = itemView.findViewById<View>(R.id.progressBar) as ProgressBar
            sendFailIco = itemView.findViewById(R.id.sendFailIco)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
