package com.dalrerel.cloudcoach.comm.model

import com.dalrerel.cloudcoach.comm.adapter.ISuspensionInterface

/**
 * All getters return non-null strings; implementers must supply a value when data is absent.
 */
interface CommMember : ISuspensionInterface {

    fun getCommId(): String

    fun getCommName(): String

    fun getCommPhone(): String

    fun getCommHead(): String

    fun getCommPinyin(): String

    fun getCommContactId(): String
}
