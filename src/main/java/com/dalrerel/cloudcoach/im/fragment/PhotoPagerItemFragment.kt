/*
 * Shows one image in a pager page: the URL comes from the fragment arguments under Constants.URL
 * and is handed to PhotoManager.setBigImg together with the image view.
 */
package com.dalrerel.cloudcoach.im.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.utils.Constants

class PhotoPagerItemFragment : BaseFragment() {

    private var url: String? = null
    private var imgContent: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var tv: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.photo_view_pager_item
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        imgContent = view?.findViewById(R.id.imgContent)
        progressBar = view?.findViewById(R.id.progressBar)
        tv = view?.findViewById(R.id.tv)
        // Without arguments, url stays null; with arguments but no URL entry, it becomes an empty
        // string.
        if (arguments != null) {
            url = arguments!!.getString(Constants.URL, "")
        }
        // Throws if the fragment has no context at this point.
        PhotoManager.setBigImg(context!!, imgContent, url)
    }
}
