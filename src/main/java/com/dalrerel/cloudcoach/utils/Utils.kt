/*
 * Groups stateless helpers: a great-circle distance in metres between two latitude/longitude
 * pairs, a two-decimal number formatter, dp/sp/px conversions read from the device DisplayMetrics,
 * and WebView cookie writing and reading through the shared CookieManager, whose store is the only
 * state the two cookie helpers share.
 */
package com.dalrerel.cloudcoach.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.dalrerel.cloudcoach.im.utils.Log
import java.text.DecimalFormat
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin

class Utils {
    companion object {
        /**
         * 计算两点经纬度之间的球面距离（米）
         */
        fun calculateLineDistance(latitude1: Double, longitude1: Double, latitude2: Double, longitude2: Double): Double {
            val er = 6371.0 // 地球半径
            val iPI = 0.017453292519943295 // π/180.0
            // Spherical law of cosines on radians; clamping to [-1, 1] stops rounding error from
            // giving acos an out-of-range argument, which would return NaN. Example: (0, 0) to (0,
            // 1) gives acos(cos 1°) ≈ 0.017453 rad, times 6371 ≈ 111.19 km, about 111195 m;
            // identical points give 0.
            var distanceKm = er * acos(
            (sin(latitude1 * iPI) * sin(latitude2 * iPI)
                + cos(latitude1 * iPI) * cos(latitude2 * iPI) * cos(longitude2 * iPI - longitude1 * iPI)).coerceIn(-1.0, 1.0)
            )
            // 转换成米
            distanceKm *= 1000
            return distanceKm
        }


        fun getNumKb(value: Double): String? {
            // Above 10000 grouping separators are used, so 12345.678 → "12,345.68"; any other
            // non-zero value, negatives included, uses the plain pattern, so 0.5 → "0.50"; exactly
            // 0.0 returns "0.00".
            if (value > 10000) {
                val df = DecimalFormat("###,###.00")
                return df.format(value).toString() + ""
            } else if (value != 0.0) {
                val df = DecimalFormat("######0.00")
                return df.format(value).toString() + ""
            }
            return "0.00"
        }


        /**
         * 根据手机的分辨率从 dp(像素) 的单位 转成为 px(像素)
         */
        fun dip2px(context: Context, dip: Float): Int {
            // Truncates instead of rounding: density 2.75 and 10 dp give 27.5 → 27, where dp2Px
            // gives 28 for the same input.
            return (context.resources.displayMetrics.density * dip).toInt()
        }

        /**
         * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
         */
        fun px2dip(context: Context, px: Float): Int {
            val scale = context.resources.displayMetrics.density
            // Adding 0.5 before toInt rounds non-negative values to nearest: 100 px at density 3
            // gives 33.33 + 0.5 = 33.83 → 33.
            return (px / scale + 0.5f).toInt()
        }

        fun dp2Px(context: Context, dps: Int): Int {
            val scale = context.resources.displayMetrics.density
            return (dps * scale + 0.5f).toInt()
        }

        /**
         * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
         */
        fun px2sp(context: Context, pxValue: Float): Int {
            val scale = context.resources.displayMetrics.scaledDensity
            return (pxValue / scale + 0.5f).toInt()
        }

        /**
         * 根据手机的分辨率从 sp 的单位 转成为 px
         */
        fun sp2px(context: Context, spValue: Float): Int {
            val scale = context.resources.displayMetrics.scaledDensity
            return (spValue * scale + 0.5f).toInt()
        }

        /**
         * 同步cookie
         */
        @SuppressLint("ObsoleteSdkInt")
        fun synCookies(context: Context?, url: String?, cookieStr: String) {
            // Every existing cookie is cleared before the new one is stored under the URL's host
            // and persisted, then it is set once more; any exception along the way is only logged.
            try {
                CookieSyncManager.createInstance(context)
                val cookieManager = CookieManager.getInstance()
                // 允许接受cookie
                cookieManager.setAcceptCookie(true)
                // 清除已存在的会话cookie
                cookieManager.removeSessionCookie()
                // 清除已有所有Cookie
                cookieManager.removeAllCookie()
                cookieManager.setCookie(Uri.parse(url).host, cookieStr)
                // 将cookie写入持久存储
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.flush()
                } else {
                    CookieSyncManager.createInstance(context).sync()
                }
                //重新设置cookie
                cookieManager.setAcceptCookie(true)
                cookieManager.setCookie(Uri.parse(url).host, cookieStr)
                // Handler() binds to the calling thread's Looper; the value stored for the host is
                // logged 500 ms later.
                Handler().postDelayed( {
                    Log.i("同步后cookie", "" + cookieManager.getCookie(Uri.parse(url).host))
                }, 500,)
            } catch (e: Exception) {
                Log.i("同步cookie失败", "" + e)
            }
        }

        /**
         * 获取url对应的cookie
         */
        fun getCookies(url: String): String {
            val cookieManager = CookieManager.getInstance()
            // Looks up by the full URL given, while synCookies stores under the host alone; when
            // there is no cookie an empty string is returned.
            val cookie: String?  = cookieManager.getCookie(url)
            return cookie ?: ""
        }
    }
}
