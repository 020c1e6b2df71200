/*
 * Builds and posts system notifications for incoming chat messages. Both public show methods wrap
 * the message in an intent for MessageForwardActivity, turn it into a PendingIntent and pass it to
 * showNotify. The needSound flag passed there picks the channel id and the sound: push
 * notifications use the system defaults, and consult notifications use the bundled dingding sound.
 * On Android O and later the matching channel is created before every post. clearNotify cancels
 * one notification by a fixed id.
 */
package com.dalrerel.cloudcoach.im.manager

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat

import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.activity.MessageForwardActivity
import com.dalrerel.cloudcoach.im.utils.Constants

import io.rong.imlib.model.Message

object NotifyManager {
    /**
     * Stores the message as a Parcelable extra under Constants.MESSAGE, so a null message gives a
     * null extra. FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
     */
    fun getNotifyIntent(context: Context,message: Message?) :Intent{
        val bundle = Bundle()
        bundle.putParcelable(Constants.MESSAGE,message)
        val it = Intent(context, MessageForwardActivity::class.java)
        it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        it.putExtras(bundle)
        return it
    }

    fun showPushNotify(context:Context,message: Message,content:String){
        // The request code is the current time truncated to Int, so each notification gets its own
        // PendingIntent carrying its own message. FLAG_CANCEL_CURRENT only replaces a
        // PendingIntent with the same code.
        val title = context.resources.getString(R.string.app_name)
        //set notification
        val pandingIntent = PendingIntent.getActivity(context, System.currentTimeMillis().toInt(), getNotifyIntent(context,message),  PendingIntent.FLAG_CANCEL_CURRENT)
        showNotify(context,pandingIntent,title,content,false)
    }
    /**
     * Same as showPushNotify except that needSound is true, which selects the consult channel and
     * the custom sound.
     */
    fun showConsultNotify(context:Context,message: Message,content:String){
        val title = context.resources.getString(R.string.app_name)
        //set notification
        val pandingIntent = PendingIntent.getActivity(context, System.currentTimeMillis().toInt(), getNotifyIntent(context,message),  PendingIntent.FLAG_CANCEL_CURRENT)
        showNotify(context,pandingIntent,title,content,true)
    }

    private fun showNotify(context: Context ,pendingIntent: PendingIntent ,title :String, content:String, needSound:Boolean){
        // Each sound choice has its own channel id, because on Android O and later the channel,
        // not the notification, decides the sound.
        val channelId = if (needSound) "xslp_consult" else "xslp_push"
        val builder = NotificationCompat.Builder(context,channelId)
        // The expanded view shows the title as heading and summary, with the content as its single
        // line.
        val bigTextStyle = NotificationCompat.InboxStyle()
        bigTextStyle.setBigContentTitle(title)
        bigTextStyle.setSummaryText(title)
        bigTextStyle.addLine(content)
        builder.setStyle(bigTextStyle)
        builder.setSmallIcon(R.mipmap.im_icon)
            .setContentTitle(title)
            .setContentText(content)
        builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.im_icon))
        //触发系统通知
        builder.setTicker(title)
        builder.priority = Notification.PRIORITY_HIGH//将优先级设置为高
        builder.color = context.resources.getColor(R.color.darkorange)
        builder.setContentIntent(pendingIntent)//绑定通知点击事件
        val notify = builder.build()
        // FLAG_AUTO_CANCEL is ORed in so that tapping the notification removes it without dropping
        // flags that build() already set.
        notify.flags = notify.flags or Notification.FLAG_AUTO_CANCEL
        // These fields only affect devices below Android O. There the consult path plays the raw
        // resource, while the push path uses the default sound, vibration and lights.
        if(needSound){
            //需要提示音
            val uri = Uri.parse("android.resource://" + context.packageName + "/" + R.raw.dingding)
            notify.sound = uri
        }else{
            notify.defaults = Notification.DEFAULT_ALL
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel name equals its id. Once a channel exists, Android keeps its original
            // sound, so calling createNotificationChannel again on each post does not change it.
            val channel= NotificationChannel(channelId,channelId,NotificationManager.IMPORTANCE_HIGH)
            if (needSound) {
                channel.setSound(Uri.parse("android.resource://" + context.packageName + "/" + R.raw.dingding),
                    AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
            }
            notificationManager.createNotificationChannel(channel)
        }
        builder.setChannelId(channelId)
        // The id is the current time in milliseconds truncated to Int, so each post adds a new
        // notification instead of replacing the last one.
        notificationManager.notify(System.currentTimeMillis().toInt(), notify)
    }

    /**
     * Cancels only the notification whose id is Constants.GROUP_NOTIFICATION_ID; notifications
     * with other ids stay.
     */
    fun clearNotify(context: Context) {
        val localNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        localNotificationManager.cancel(Constants.GROUP_NOTIFICATION_ID)
    }
}
