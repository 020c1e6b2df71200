/*
 * Keeps one shared in-memory list of chat messages for an image browser and loads images into
 * views with Glide. Callers add messages and read them back sorted by sent time. getPhotoList and
 * getPosition both sort first, but a message's index from getPosition matches its URL in
 * getPhotoList only when every cached message is an ImageMessage, because getPhotoList skips other
 * messages while getPosition counts them. The companion helpers hold no state: each is one Glide
 * load with its own size, placeholder and transform.
 */
package com.dalrerel.cloudcoach.im.manager

import android.content.Context
import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.utils.CircleTransform
import com.dalrerel.cloudcoach.im.utils.GlideRoundTransform
import com.dalrerel.cloudcoach.im.utils.Utils

import io.rong.imlib.model.Message
import io.rong.message.ImageMessage

import java.util.Collections

/**
 * The private constructor means the only instance is the one the Singleton enum creates.
 */
class PhotoManager private constructor() {

    /**
     * Shared by everyone using the singleton; getList sorts it in place, so insertion order is not
     * kept.
     */
    private val cacheData = ArrayList<Message>()

    //单例
    private enum class Singleton {
        // The JVM initializes an enum constant once, on first use, so exactly one PhotoManager is
        // ever created.
        INSTANCE;

        private val instance: PhotoManager = PhotoManager()

        fun getInstance(): PhotoManager {
            return instance
        }
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter the cache.
     */
    fun getList(): ArrayList<Message> {
        Collections.sort(cacheData, MessageComparator())
        return cacheData
    }

    fun getPhotoList(): ArrayList<String> {
        val list = getList()
        val pList = ArrayList<String>()
        list.forEach { msg ->
            val content = msg.content
            if (content is ImageMessage) {
                // For a FAILED send the thumbnail URI is used; every other status uses
                // MessageManager.getImageMessageBigUrl.
                val url = when (msg.sentStatus) {
                    Message.SentStatus.FAILED -> content.thumUri
                    else -> MessageManager.getImageMessageBigUrl(content)
                }
                url?.let {
                    pList.add(url.toString())
                } ?: let {
                    pList.add("")
                }
            }
        }
        return pList
    }

    fun clear() {
        cacheData.clear()
    }

    fun add(message: Message) {
        cacheData.add(message)
    }

    /**
     * Returns 0 when no message has the id, which is the same as the first item's index.
     */
    fun getPosition(id: Int): Int {
        val list = getList()
        list.forEachIndexed { index, message ->
            if (message.messageId == id) {
                return index
            }
        }
        return 0
    }

    /**
     * Plain load with no options; a null imageView throws at the !! call.
     */
    fun setLeftImage(context: Context, imageView: ImageView?, uri: Uri?) {
        Glide.with(context).load(uri).into(imageView!!)
    }

    fun setRightImage(context: Context, imageView: ImageView?, uri: Uri?) {
        Glide.with(context).load(uri).into(imageView!!)
    }

    /**
     * 加载群头像
     */
    fun setGroupImage(context: Context, imageView: ImageView?, uri: String?) {
        // Placeholder and error image are both default_head, and the result is passed through
        // GlideRoundTransform(context, 10).
        val options = RequestOptions
            .placeholderOf(R.mipmap.default_head)
            .error(R.mipmap.default_head)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(GlideRoundTransform(context, 10))
        Glide.with(context).load(uri).apply(options).into(imageView!!)
    }

    companion object {

        fun getInstance() = Singleton.INSTANCE.getInstance()

        /**
         * Without the rename, this getter and getInstance() would both compile to getInstance() on
         * the JVM; Java callers use instanceOf().
         */
        @get:JvmName("instanceOf")
        val instance: PhotoManager
            get() = getInstance()

        fun setImage(context: Context, imageView: ImageView?, url: String?) {
            // Center crop at a 200 by 200 override.
            val options = RequestOptions.centerCropTransform()
                .override(200, 200)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(context).load(url).apply(options).into(imageView!!)
        }

        /**
         * 加载头像
         */
        fun setUserHead(context: Context, imageView: ImageView?, url: String?) {
            // The head_size dimension is truncated to Int, passed through Utils.dp2Px and then
            // used as both width and height.
            val size = Utils.dp2Px(
                context, context.resources
                    .getDimension(R.dimen.head_size).toInt()
            )
            val options =
                RequestOptions
                    .placeholderOf(R.mipmap.round_default_head)
                    .error(R.mipmap.round_default_head)
                    .override(size, size)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(CircleTransform(context))
            Glide.with(context).load(url).apply(options).into(imageView!!)
        }


        /**
         * Loads at a 400 by 600 override with center crop, a transparent placeholder and a failure
         * icon.
         */
        fun setBigImg(context: Context, imageView: ImageView?, url: String?) {
            val options = RequestOptions
                .placeholderOf(R.mipmap.transparent_bg)
                .error(R.mipmap.load_fail_ico)
                .override(400, 600)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(context).load(url).apply(options).into(imageView!!)
        }


        /**
         * Same as setBigImg but at 200 by 200, with GlideRoundTransform added.
         */
        fun setRoundImage(context: Context, imageView: ImageView?, url: String?) {
            val options = RequestOptions
                .placeholderOf(R.mipmap.transparent_bg)
                .error(R.mipmap.load_fail_ico)
                .override(200, 200)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(GlideRoundTransform(context, 10))
            Glide.with(context).load(url).apply(options).into(imageView!!)
        }

    }

    inner class MessageComparator : Comparator<Message> {
        override fun compare(o1: Message?, o2: Message?): Int {

            // Sorts ascending by sentTime. Collections.sort is stable, so messages with equal
            // times keep their order, and a null message throws.
            return o1!!.sentTime.compareTo(o2!!.sentTime)
        }
    }
}
