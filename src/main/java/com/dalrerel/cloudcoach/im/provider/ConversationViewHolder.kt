/*
 * A row holder that caches a chat row's common views, found by fixed ids. The casts are nullable,
 * so a layout without an id leaves that field null instead of throwing, and callers reach the
 * fields through ?. calls.
 */
package com.dalrerel.cloudcoach.im.provider

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dalrerel.cloudcoach.im.R

open class ConversationViewHolder {
    /**
     * Never assigned here.
     */
    var  objectView: View?= null
    var  contentView: LinearLayout?= null
    var  head: ImageView?=null
    var  time:TextView?=null
    var  name:TextView?= null
    var  progressBar: ProgressBar?= null
    var  sendFailIco: View?=null;


    constructor(
        itemView: View,
    ){
        this.contentView =  itemView.findViewById<View>(R.id.contentView) as LinearLayout?
        this.head =  itemView.findViewById<View>(R.id.head) as ImageView?
        this.time = itemView.findViewById<View>(R.id.time) as TextView?

        this.name = itemView.findViewById<View>(R.id.name) as TextView?
        this.progressBar = itemView.findViewById<View>(R.id.progressBar) as ProgressBar?
        this.sendFailIco = itemView.findViewById<View>(R.id.sendFailIco)
    }
}
