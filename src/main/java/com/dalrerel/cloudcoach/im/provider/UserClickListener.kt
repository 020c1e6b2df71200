/*
 * Callback contract for clicks and long-clicks on a user, which may be null.
 */
package com.dalrerel.cloudcoach.im.provider

import com.dalrerel.cloudcoach.im.model.User

interface UserClickListener {
    fun onClick(user: User?)
    fun onLongClick(user: User?)
}
