/*
 * Fills CommMember's getters from its own fields, turning nulls into empty strings so callers need
 * no null checks. The constructor arguments seed id, name and head; since every argument has a
 * default, Kotlin also emits a no-arg constructor for Jackson.
 */
package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * A colleague picked in member lists and carried between screens.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
open class Member(userId: String? = null, name: String? = null, avatar: String? = null) : Serializable, CommMember {
    var id: String? = userId
    var name: String? = name
    var head: String? = avatar
    var realname: String? = null
    /**
     * userid is separate from id, and getCommId reads id only.
     */
    var userid: String? = null
    var departmentid: String? = null
    var deptName: String? = null
    var pinyin: String? = null
    var contact_id: String? = null

    override fun getCommId(): String = id ?: ""

    /**
     * name wins over realname; with both null the result is an empty string.
     */
    override fun getCommName(): String = name ?: realname ?: ""

    override fun getCommPhone(): String = ""

    override fun getCommHead(): String = head ?: ""

    override fun getCommPinyin(): String = pinyin ?: ""

    override fun getCommContactId(): String = contact_id ?: ""

    override fun isShowSuspension(): Boolean = true

    /**
     * Only an ASCII letter becomes the tag: pinyin "zhang" gives Z, while "1abc", an empty string
     * or null gives #.
     */
    override fun getSuspensionTag(): String =
        pinyin?.firstOrNull()?.uppercaseChar()?.takeIf { it in 'A'..'Z' }?.toString() ?: "#"
}
