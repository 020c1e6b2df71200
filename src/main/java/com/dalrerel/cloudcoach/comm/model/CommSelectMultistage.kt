package com.dalrerel.cloudcoach.comm.model

interface CommSelectMultistage {

    /**
     * In the shown implementations, top-level stages report an empty parent id here.
     */
    fun getParentId(): String

    fun getStageId(): String

    fun getStageName(): String

    /**判断是否是父节点*/
    fun isParent(): Boolean
}
