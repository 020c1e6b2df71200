// Stand-in for the RongCloud call SDK (not served by Maven Central; calls need a device and a call server that can't be had here): starting calls, which tells the caller that no call can be placed.
package io.rong.callkit;

import android.content.Context;
import android.widget.Toast;
import io.rong.imlib.model.Conversation;
import java.util.ArrayList;
import java.util.List;

public class RongCallKit {
    /** What the user is told when a call is asked for. */
    public static final String UNAVAILABLE = "Audio and video calls are not available";

    public enum CallMediaType {
        CALL_MEDIA_TYPE_AUDIO, CALL_MEDIA_TYPE_VIDEO
    }

    /** Gives the member ids of a group, for picking whom to call. */
    public interface GroupMembersProvider {
        List<String> getMemberList(String groupId, OnGroupMembersResult result);
    }

    /** Takes a member list that a provider gives later. */
    public interface OnGroupMembersResult {
        void onGotMemberList(ArrayList<String> members);
    }

    private static GroupMembersProvider groupMembersProvider;

    public static void setGroupMemberProvider(GroupMembersProvider provider) {
        groupMembersProvider = provider;
    }

    public static void startSingleCall(Context context, String targetId, CallMediaType mediaType) {
        unavailable(context);
    }

    public static void startMultiCall(Context context, Conversation.ConversationType conversationType, String targetId, CallMediaType mediaType, ArrayList<String> userIds) {
        unavailable(context);
    }

    static void unavailable(Context context) {
        if (context != null) {
            Toast.makeText(context, UNAVAILABLE, Toast.LENGTH_SHORT).show();
        }
    }
}
