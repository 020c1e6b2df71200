// Stand-in for the RongCloud call SDK (not served by Maven Central; calls need a device and a call server that can't be had here): call types and reasons.
package io.rong.calllib;

public class RongCallCommon {
    public enum CallMediaType {
        AUDIO, VIDEO;

        public int getValue() {
            return ordinal();
        }
    }

    /** Why a call ended; REMOTE_ ones are the other side's. */
    public enum CallDisconnectedReason {
        CANCEL, REJECT, HANGUP, BUSY_LINE, NO_RESPONSE, NETWORK_ERROR, OTHER_DEVICE_HAD_ACCEPTED,
        REMOTE_CANCEL, REMOTE_REJECT, REMOTE_HANGUP, REMOTE_BUSY_LINE, REMOTE_NO_RESPONSE, REMOTE_NETWORK_ERROR
    }
}
