/*
 * Declares startLoad, a no-argument hook that implementers run to begin loading.
 */
package com.dalrerel.cloudcoach.comm.interface_

interface Loading {

    /**
     * 开始加载数据
     */
    fun startLoad()
}
