package com.dalrerel.cloudcoach.comm.interface_

/**
 * 筛选
 */
interface FilterInterface {

    /**
     * 获取更多筛选条件
     */
    fun loadFilterData()

    /**
     * 获取根部层级
     */
    fun loadRoot()

    /**
     * 获取下级层级
     */
    fun loadSubData(parentId: String?)
}
