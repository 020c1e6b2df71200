package com.dalrerel.cloudcoach.comm.interface_

/**
 * 分页请求接口
 */
interface LoadPage {
    /**
     * 下一页
     */
    fun nextPage()


    /**
     * 第一页
     */
    fun firstPage()

}
