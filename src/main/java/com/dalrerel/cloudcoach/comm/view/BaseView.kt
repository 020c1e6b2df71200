package com.dalrerel.cloudcoach.comm.view

/**
 * description: 基本请求接口V层接口
 */
interface BaseView {}
