/*
 * Reports the result of an image request as a string, on success or on failure.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface FollowImageView : BaseView {
    fun onImageSuccess(t: String?)
    fun onImageFail(t: String?)
}
