/*
 * Holds one address-book contact and takes part in letter-indexed lists by always showing a group
 * tag.
 */
package com.dalrerel.cloudcoach.comm.model

import com.dalrerel.cloudcoach.comm.adapter.ISuspensionInterface
import java.io.Serializable

/**
 * A contact read from the phone's address book.
 */
class LocalContactEntity : Serializable, ISuspensionInterface {
    var rawId: Long = 0
    var name: String? = null
    var sortKey: String? = null
    /**
     * phones starts as an empty list, not null, so it can be appended to at once; phone is a
     * separate single value.
     */
    var phones: MutableList<String>? = ArrayList()
    var phone: String? = null
    var email: String? = null
    var qq: String? = null
    var addr: String? = null
    var company: String? = null
    var positionName: String? = null
    var more: String? = null

    override fun isShowSuspension(): Boolean = true

    /**
     * The tag is the whole sortKey, not its first letter; a null sortKey falls into the # group.
     */
    override fun getSuspensionTag(): String = sortKey ?: "#"
}
