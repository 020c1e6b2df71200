/*
 * Renders grid images and opens a zoomable previewer on tap. displayOneImage loads through Glide,
 * while displayImage goes through the app's Universal Image Loader instance, which gets a default
 * configuration on first use. onClickImage passes the full URL list and the tapped index to
 * ImagePreview.
 */
package com.dalrerel.cloudcoach.project.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import cc.shinichi.library.ImagePreview
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.utils.ImageLoaderUtil

class FollowNineGridLayout : NineGridLayout {
    override fun displayOneImage(
        imageView: RatioImageView,
        url: String,
        parentWidth: Int
    ): Boolean {
        // The placeholder shows while loading, and the same drawable replaces a failed load.
        val requestOptions = RequestOptions().centerCrop()
            .placeholder(R.mipmap.ch_project_follow_image_default_error)
            .error(R.mipmap.ch_project_follow_image_default_error)
            .centerCrop()
        Glide.with(context)
            .load(url)
            .apply(requestOptions)
            .into(imageView)
        // The Glide load runs asynchronously, so false is returned before the image appears.
        return false
    }

    companion object {
        protected val MAX_W_H_RATIO = 3
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)



    protected override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val drawableState = super.onCreateDrawableState(extraSpace)
        return drawableState
    }

    protected override fun displayImage(imageView: RatioImageView, url: String) {
        // Universal Image Loader rejects displayImage before init, so the first call sets a
        // default configuration and later calls skip this branch because isInited is then true.
        if (!ImageLoaderUtil.getImageLoader(context).isInited) {
            ImageLoaderUtil.getImageLoader(context).init(ImageLoaderConfiguration.createDefault(context))
        }
        ImageLoaderUtil.getImageLoader(mContext).displayImage(url, imageView, ImageLoaderUtil.getPhotoImageOption())
    }

    override fun onClickImage(i: Int, url: String, urlList: List<String>) {
        // Callers must pass an ArrayList and the view must sit in an Activity context, or these
        // casts throw; the preview starts at index i with zoom steps of 1, 3 and 8.
        val list = urlList as ArrayList<String>
        ImagePreview.getInstance()
            .setContext(context as Activity)
            .setIndex(i)
            .setImageList(list)
            .setShowDownButton(true)
            .setShowOriginButton(true)
            .setFolderName("BigImageViewDownload")
            .setScaleLevel(1, 3, 8)
            .setZoomTransitionDuration(500)
            .start()
    }
}
