/*
 * Shows short or long toasts at the default position, centered or at the top, through one shared
 * static Toast built on the application context. Each show method first cancels and drops the
 * current toast, so a new message replaces one that is still visible.
 */
package com.dalrerel.cloudcoach.widget;

import android.app.Application;
import android.view.Gravity;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

/**
 * 统一管理的Toast
 */
public class ToastUtil {

    /**
     * Read once when the class loads and never reassigned; if it is null then, every show method
     * does nothing.
     */
    private static Application sApplication = Utils.getApp();
    /**
     * Holds the last shown toast so cancel can hide it; it is null after cancel.
     */
    private static Toast toast;

    /**
     * 显示Toast
     *
     * @param msg 需要显示的msg
     */
    public static void showShortToast(String msg) {
        // Clearing the field first means the null branch runs, and a new toast is built with this
        // method's duration and position.
        cancel();
        if (sApplication != null) {
            if (toast == null) {
                toast = Toast.makeText(sApplication, msg, Toast.LENGTH_SHORT);
            }else{
                toast.setText(msg);
            }
            toast.show();
        }
    }

    /**
     * 显示Toast
     *
     * @param msg 需要显示的msg
     */
    public static void showShortToastCenter(String msg) {
        cancel();
        if (sApplication != null) {
            if (toast == null){
                toast = Toast.makeText(sApplication, msg, Toast.LENGTH_SHORT);
                // Gravity is set only on a newly made toast; zero offsets keep it exactly
                // centered.
                toast.setGravity(Gravity.CENTER,0,0);
            }else{
                toast.setText(msg);
            }

            toast.show();
        }
    }

    /**
     * 顶部显示Toast
     *
     * @param msg 需要显示的msg
     */
    public static void showShortToastTop(String msg) {
        cancel();
        if (sApplication != null) {
            if (toast == null){
                toast = Toast.makeText(sApplication, msg, Toast.LENGTH_SHORT);
                // Top gravity with zero offsets places the toast at the top edge of the screen.
                toast.setGravity(Gravity.TOP,0,0);
            }else{
                toast.setText(msg);
            }

            toast.show();
        }
    }

    /**
     * 显示Toast
     *
     * @param msg 需要显示的msg
     */
    public static void showLongToast(String msg) {
        cancel();
        if (sApplication != null) {
            if (toast == null) {
                toast = Toast.makeText(sApplication, msg, Toast.LENGTH_LONG);
            }else{
                toast.setText(msg);
            }
            toast.show();
        }
    }

    /**
     * 显示Toast
     *
     * @param msg 需要显示的msg
     */
    public static void showLongToastCenter(String msg) {
        cancel();
        if (sApplication != null) {
            if (toast == null){
                toast = Toast.makeText(sApplication, msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,0,0);
            }else{
                toast.setText(msg);
            }
            toast.show();
        }
    }

    /**
     * 顶部显示Toast
     *
     * @param msg 需要显示的msg
     */
    public static void showLongToastTop(String msg) {
        cancel();
        if (sApplication != null) {
            if (toast == null){
                toast = Toast.makeText(sApplication, msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP,0,0);
            }else{
                toast.setText(msg);
            }
            toast.show();
        }
    }

    /**
     * 关闭Toast
     */
    public static void cancel() {
        // Does nothing when no toast is held; clearing the field lets the next show build a new
        // toast.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
