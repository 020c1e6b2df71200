// Stand-in for the RongCloud push SDK (not served by Maven Central; push needs a vendor push service that can't be had here): the receiver of Xiaomi push notifications.
package io.rong.push.platform.mi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.xiaomi.mipush.sdk.MiPushMessage;

/**
 * Takes a broadcast with a MiPushMessage under the extra "message": a notification that was
 * clicked when the extra "clicked" is true, else one that arrived.
 */
public class MiMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("message");
        if (message == null) {
            return;
        }
        if (intent.getBooleanExtra("clicked", false)) {
            onNotificationMessageClicked(context, message);
        } else {
            onNotificationMessageArrived(context, message);
        }
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }
}
