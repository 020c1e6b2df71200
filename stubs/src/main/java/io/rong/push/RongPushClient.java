// Stand-in for the RongCloud push SDK (not served by Maven Central; push needs a vendor push service that can't be had here): push conversation types and click records.
package io.rong.push;

public class RongPushClient {
    /** The conversation a push is about, by its number in the push payload. */
    public enum ConversationType {
        NONE, PRIVATE, DISCUSSION, GROUP, CHATROOM, CUSTOMER_SERVICE, SYSTEM, APP_PUBLIC_SERVICE, PUBLIC_SERVICE, PUSH_SERVICE;

        /** The type numbered code; NONE for an unknown number. */
        public static ConversationType setValue(int code) {
            return code >= 0 && code < values().length ? values()[code] : NONE;
        }
    }

    /** Would tell the push server that the notification of pushId was opened; there is none here. */
    public static void recordNotificationEvent(String pushId) {
    }
}
