/*
 * Caches a row's head image, name text, delete button and user info container as non-null fields,
 * all found at construction.
 */
package com.dalrerel.cloudcoach.person.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class SelectedUserViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    /**
     * Each as cast turns a null lookup into an exception during construction, so itemView must be
     * non-null and must contain all four ids.
     */
    var head:ImageView = itemView?.findViewById<View>(R.id.head) as ImageView
    var name:TextView = itemView?.findViewById<View>(R.id.name) as TextView
    var delButton:ImageView = itemView?.findViewById<View>(R.id.delButton) as ImageView
    var userInfoView:View = itemView?.findViewById<View>(R.id.userInfoView) as View
}
