package com.dalrerel.cloudcoach.comm.view

/**
 * description: 提交新增的审核code错误的提示
 */
interface SubmitAddCodeView : BaseView, ViewCallbacks.SubmitAddCodeView {
    /**
     * code is a nullable Int, so a failure may arrive without any code.
     */
}
