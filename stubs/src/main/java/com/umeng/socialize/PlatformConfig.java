// Stand-in for Umeng share (not served by Maven Central; a sharing service that can't be had here): keeps the keys only.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    static final Map<String, String[]> keys = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        keys.put("weixin", new String[]{appId, appSecret});
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
        keys.put("sina", new String[]{key, secret, redirectUrl});
    }

    public static void setQQZone(String appId, String appKey) {
        keys.put("qq", new String[]{appId, appKey});
    }
}
