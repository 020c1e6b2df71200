package com.dalrerel.cloudcoach.comm.adapter

/**
 * An item of a letter-indexed list: whether it starts a group, and the group's title.
 */
interface ISuspensionInterface {

    fun isShowSuspension(): Boolean

    fun getSuspensionTag(): String
}
