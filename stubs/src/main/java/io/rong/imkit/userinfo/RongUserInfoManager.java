// Stand-in for the RongCloud IM SDK (not served by Maven Central; its server can't be had here): the cache of users' names.
package io.rong.imkit.userinfo;

import io.rong.imlib.model.UserInfo;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Holds the user info that received messages carried (MessageContent.getUserInfo). */
public class RongUserInfoManager {
    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();
    private final Map<String, UserInfo> cache = new ConcurrentHashMap<>();

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    /** The cached info of userId, or null when none came yet. */
    public UserInfo getUserInfo(String userId) {
        return userId == null ? null : cache.get(userId);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo.getUserId() != null) {
            cache.put(userInfo.getUserId(), userInfo);
        }
    }
}
