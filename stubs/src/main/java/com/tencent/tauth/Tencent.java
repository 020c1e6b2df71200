// Stand-in for the Tencent QQ SDK (not served by Maven Central; a sign-in service that can't be had here).
package com.tencent.tauth;

public class Tencent {
    private static boolean permissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
