/*
 * Declares getCommId, which implementers must back with a non-null string id.
 */
package com.dalrerel.cloudcoach.comm.model

/**
 * 获取id的接口
 */
interface CommIdEntity {

    fun getCommId(): String
}
