/*
 * Produces app-icon badges in two ways: by drawing a count onto a bitmap, and by asking the home
 * screen to show a count through launcher broadcasts or a reflective field write. Most broadcast
 * helpers identify the app through getLaunchClassName, which resolves this package's launcher
 * activity. xiaoMiShortCut instead builds the component from the class it is given. dipToPixels
 * and the system app_icon_size dimension turn sizes into pixels for drawing. The only state is
 * mainIntent, built once when the object initialises.
 */
package com.dalrerel.cloudcoach.im.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.text.TextUtils
import android.util.TypedValue

object MessageUtils {
    private const val TAG = "MessageUtils"

    /**
     * 默认转角弧度
     */
    private const val DEFAULT_CORNER_RADIUS_DIP = 8

    /**
     * 默认边框厚度
     */
    private const val DEFAULT_STROKE_WIDTH_DIP = 2

    /**
     * 默认边框颜色
     */
    private const val DEFAULT_STROKE_COLOR = -0x10000

    private val DEFAULT_NUM_COLOR = Color.parseColor("#CCFF0000")

    /**
     * Launcher-category MAIN intent, set in init below; it is a var, so callers may replace it.
     */
    var mainIntent: Intent

    init {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        mainIntent = intent
    }

    /**
     * Scales icon into a square of the system app_icon_size. When isShowNum is set, it paints a
     * filled circle near the top-right corner with the count in white bold text over it.
     */
    fun generatorNumIcon(
        context: Context,
        icon: Bitmap,
        isShowNum: Boolean,
        number: Int
    ): Bitmap {
        val baseSize = context.resources.displayMetrics.density
        val iconSize =
            context.resources.getDimension(android.R.dimen.app_icon_size).toInt()
        val outpuBmp =
            Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(outpuBmp)
        val paint = Paint()
        paint.isDither = true
        paint.isFilterBitmap = true
        val src =
            Rect(0, 0, icon.width, icon.height)
        val dst = Rect(0, 0, iconSize, iconSize)
        canvas.drawBitmap(icon, src, dst, paint)
        if (isShowNum) {
            // Counts above 99 are capped to the text "99+", e.g. 150 shows "99+" while 42 shows
            // "42".
            val num = if (number > 99) "99+" else number.toString()
            val mtextPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DEV_KERN_TEXT_FLAG)
            mtextPaint.color = Color.WHITE // 颜色
            mtextPaint.textSize = Utils.sp2px(context, 8f).toFloat() // 默认字体
            mtextPaint.typeface = Typeface.DEFAULT_BOLD
            val until = mtextPaint.measureText(num, 0, num.length).toInt()
            val r = Utils.dip2px(context, DEFAULT_CORNER_RADIUS_DIP.toFloat())
            canvas.save()
            val paint2 =
                Paint(Paint.ANTI_ALIAS_FLAG or Paint.DEV_KERN_TEXT_FLAG)
            paint2.color = -0x10000
            // The circle centre sits DEFAULT_CORNER_RADIUS_DIP in from the right and top edges,
            // with a 7 dip radius, all passed through Utils.dip2px.
            canvas.drawCircle(
                iconSize - Utils.dip2px(
                    context,
                    DEFAULT_CORNER_RADIUS_DIP.toFloat()
                ).toFloat(),
                Utils.dip2px(context, DEFAULT_CORNER_RADIUS_DIP.toFloat()).toFloat(), Utils.dip2px(context, 7f).toFloat(), paint2
            )
            canvas.restore()
            // Single-digit counts start 10 dip from the right edge and wider ones 12.5 dip, so the
            // text stays over the circle; e.g. 7 takes the first branch, while 12 and "99+" take
            // the second. The check uses number, not the text, so any negative value also takes
            // the first branch.
            if (number < 10) {
                canvas.drawText(
                    num, iconSize - Utils.dip2px(context, 10f).toFloat(), Utils.dip2px(context, 11f).toFloat(), mtextPaint
                )
            } else {
                canvas.drawText(
                    num, iconSize - Utils.dip2px(context, 12.5f).toFloat(), Utils.dip2px(context, 11f).toFloat(), mtextPaint
                )
            }
        }
        return outpuBmp
    }

    /**
     * The component is written as package + "/." + the simple class name, a form that resolves the
     * class relative to the app's package.
     */
    fun xiaoMiShortCut(context: Context, clazz: Class<*>, num: String) {
        val localIntent = Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE")
        localIntent.putExtra(
            "android.intent.extra.update_application_component_name",
            context.packageName + "/." + clazz.simpleName
        )
        localIntent.putExtra("android.intent.extra.update_application_message_text", num)
        context.sendBroadcast(localIntent)
    }

    /**
     * 设置 Xiaomi 桌面 icon 角标
     */
    private fun sendToXiaoMi(context: Context, count: Int) {
        // Creates the class reflectively and writes its private messageCount field: an empty
        // string for zero, otherwise the count's decimal text.
        try {
            val miuiNotification: Any =
                Class.forName("android.app.MiuiNotification").newInstance()
            val field =
                miuiNotification.javaClass.getDeclaredField("messageCount")
            field.isAccessible = true
            field[miuiNotification] = if (count == 0) "" else count.toString()
        } catch (e: java.lang.Exception) {
            // Any failure on the reflective path, such as the class or field being absent, falls
            // through to the broadcast below, which names the launcher activity by its full class
            // name from getLaunchClassName.
            e.printStackTrace()
            // 反射失败时改用广播方式
            val localIntent = Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE")
            localIntent.putExtra(
                "android.intent.extra.update_application_component_name",
                context.packageName + "/" + getLaunchClassName(context)
            )
            localIntent.putExtra(
                "android.intent.extra.update_application_message_text",
                if (count == 0) "" else count.toString()
            )
            context.sendBroadcast(localIntent)
        }
    }

    fun sonyShortCut(context: Context, num: String, isShowNum: Boolean) {
        val launcherClassName =
            getLaunchClassName(context)
        if (launcherClassName == null) {
            return
        }
        val intent = Intent()
        // isShowNum travels as SHOW_MESSAGE alongside the MESSAGE text, so the badge can be hidden
        // while still carrying num.
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", isShowNum)
        intent.action = "com.sonyericsson.home.action.UPDATE_BADGE"
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClassName)
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", num)
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.packageName)
        context.sendBroadcast(intent)
    }

    fun samsungShortCut(context: Context, num: String) {
        val launcherClassName =
            getLaunchClassName(context)
        val intent: Intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        // The count is sent as the raw string here, whereas htcShortCut and lgShortCut send it as
        // an Int.
        intent.putExtra("badge_count", num)
        intent.putExtra("badge_count_package_name", context.packageName)
        intent.putExtra("badge_count_class_name", launcherClassName)
        context.sendBroadcast(intent)
    }

    fun htcShortCut(context: Context, num: String) {
        val launcherClassName =
            getLaunchClassName(context)
        val intent = Intent("com.htc.launcher.action.UPDATE_SHORTCUT")
        // The packagename extra carries the launcher activity class name, not context.packageName.
        intent.putExtra("packagename", launcherClassName)
        // Empty text maps to 0. Any other text must parse as a decimal Int, e.g. "12" gives 12,
        // and non-numeric text makes toInt throw NumberFormatException.
        val count = if (!TextUtils.isEmpty(num)) num.toInt() else 0
        intent.putExtra("count", count)
        context.sendBroadcast(intent)
    }

    fun lgShortCut(context: Context, num: String) {
        val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        intent.putExtra("badge_count_package_name", context.packageName)
        intent.putExtra("badge_count_class_name", getLaunchClassName(context))
        // Parses the same way as htcShortCut: empty gives 0, otherwise num must be a decimal Int.
        val count = if (!TextUtils.isEmpty(num)) num.toInt() else 0
        intent.putExtra("badge_count", count)
        context.sendBroadcast(intent)
    }

    /**
     * 获取程序 图标 角标广播接受者所需的全类名
     */
    fun getLaunchClassName(context: Context): String? {
        val packageManager = context.packageManager
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.setPackage(context.packageName)
        // Matches only activities in this package that handle MAIN with the LAUNCHER category. If
        // MATCH_DEFAULT_ONLY finds none, the lookup is retried with no flags, which drops the
        // default-category requirement.
        var resolveInfo: ResolveInfo? =
            packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (resolveInfo == null) {
            resolveInfo = packageManager.resolveActivity(intent, 0)
        }
        return resolveInfo!!.activityInfo.name
    }

    /**
     * 获取默认的边框显示
     */
    private fun getDefaultStrokeDrawable(context: Context): ShapeDrawable {
        val r: Int =
            dipToPixels(context, DEFAULT_CORNER_RADIUS_DIP)
        val w: Int =
            dipToPixels(context, DEFAULT_STROKE_WIDTH_DIP)
        // The eight values are x and y radii for the four corners, so every corner gets the same
        // r-pixel rounding.
        val outerRadii = floatArrayOf(
            r.toFloat(),
            r.toFloat(),
            r.toFloat(),
            r.toFloat(),
            r.toFloat(),
            r.toFloat(),
            r.toFloat(),
            r.toFloat()
        )
        // Null inset and inner radii give a solid rounded rectangle with no hole.
        val shape =
            RoundRectShape(outerRadii, null, null)
        val drawable = ShapeDrawable(shape)
        drawable.paint.strokeWidth = w.toFloat()
        drawable.paint.style = Paint.Style.FILL
        drawable.paint.color = DEFAULT_STROKE_COLOR
        return drawable
    }

    /**
     * dip 转 pixels
     *
     * @param context 上下文
     * @param dip     dip
     * @return pixels
     */
    fun dipToPixels(context: Context, dip: Int): Int {
        // applyDimension multiplies dip by the display density and toInt truncates, e.g. at
        // density 2.75, 8 dip gives 22 px and 2 dip gives 5 px, not 6.
        val value =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip.toFloat(), context.resources
                .displayMetrics)
        return value.toInt()
    }

    /**
     * 图片上显示文本信息
     *
     * @param icon      设备图标
     * @param msgCount  需要显示的信息
     * @return 已显示信息数量的设备图标
     */
    fun displayNewsNumber(context: Context, icon: Int, msgCount: String): Bitmap {
        val iconSize =
            context.resources.getDimension(android.R.dimen.app_icon_size).toInt()
        val bp = BitmapFactory.decodeResource(context.resources, icon)
        // decodeResource can return an immutable bitmap, so a mutable ARGB_8888 copy is taken
        // before a Canvas draws on it.
        val newbp = bp.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(newbp)
        val paint = Paint()
        paint.isDither = true
        paint.isFilterBitmap = true
        val src =
            Rect(0, 0, newbp.width, newbp.height)
        val dst = Rect(0, 0, newbp.width, newbp.height)
        // 把设备图标画进去
        canvas.drawBitmap(newbp, src, dst, paint)
        // 画角标圆形
        val paintCircle =
            Paint(Paint.ANTI_ALIAS_FLAG or Paint.DEV_KERN_TEXT_FLAG)
        paintCircle.color = -0x10000
        // Circle and text positions are fixed pixel values measured from app_icon_size, not scaled
        // by density. For example, with a 144 px size the circle centres at (131, 20) with radius
        // 10, and the text starts at x 126 with baseline 27.
        canvas.drawCircle((iconSize - 13).toFloat(), 20f, 10f, paintCircle)
        //把提示文字处理一下
        val paint2 = Paint()
        paint2.color = -0x1
        paint2.textSize = 19f
        canvas.drawText(msgCount, (iconSize - 18).toFloat(), 27f, paint2)
        return newbp
    }
}
