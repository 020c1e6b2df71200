/*
 * Callback that a menu entry runs when its row is tapped.
 */
package com.dalrerel.cloudcoach.im.widget

fun interface MenuCommand {
    fun onClick()
}
