// Stand-in for the EFS/Umeng APM SDK log (not served by Maven Central): writes to android.util.Log.
package com.efs.sdk.base.core.util;

public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }
}
