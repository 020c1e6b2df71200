/*
 * Exposes two permission name strings as public constants, grouped in a nested class.
 */
package com.dalrerel.cloudcoach;

public final class Manifest {
    public static final class permission {
        /**
         * 推送相关权限
         */
        public static final String RONG_ACCESS_RECEIVER = "com.dalrerel.cloudcoach.permission.RONG_ACCESS_RECEIVER";
        /**
         * Both values begin with this package's name followed by ".permission.".
         */
        public static final String MIPUSH_RECEIVE = "com.dalrerel.cloudcoach.permission.MIPUSH_RECEIVE";
    }
}
