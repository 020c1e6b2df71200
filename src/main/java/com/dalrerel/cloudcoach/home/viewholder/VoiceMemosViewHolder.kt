/*
 * Caches the views of one voice memo row, resolved by id once at construction, so binding code can
 * set the texts and attach play and delete handling directly.
 */
package com.dalrerel.cloudcoach.home.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

/**
 * 我的语音备忘录 viewHolder
 */
class VoiceMemosViewHolder : BaseViewHolder {
    var voice_icon: ImageView? = null
    var voiceTitle: TextView? = null
    var voiceIntroduce: TextView? = null
    var voiceTimeLength: TextView? = null
    var voiceStart: ImageView? = null
    var voiceDelete: ImageView? = null
    var voiceItemLayout: ViewGroup? = null

    /**
     * With a null itemView every field stays null, because each findViewById is reached through a
     * safe call; an id missing from the inflated layout also yields null for that field.
     */
    constructor(itemView: View?) : super(itemView) {
        voice_icon = itemView?.findViewById(R.id.voice_icon)
        voiceTitle = itemView?.findViewById(R.id.voiceTitle)
        voiceIntroduce = itemView?.findViewById(R.id.voiceIntroduce)
        voiceTimeLength = itemView?.findViewById(R.id.voiceTimeLength)
        voiceStart = itemView?.findViewById(R.id.voiceStart)
        voiceDelete = itemView?.findViewById(R.id.voiceDelete)
        voiceItemLayout = itemView?.findViewById(R.id.voiceItemLayout)
    }
}
