/*
 * Shows short toasts so that each new one cancels the one still on screen, keeping the last toast
 * in a static field.
 */
package com.lanrovan.lib.imagepicker.c;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastUtils {
    /**
     * Shared by both overloads, so a text toast also cancels a resource toast and the reverse.
     */
    private static Toast toast;

    /**
     * 显示一个Toast（使后出现的Toast能消除之前出现的）
     *
     * @param context 上下文
     * @param msg     消息内容
     */
    public static void showToast(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
        }

        // The static field then holds the application context rather than the passed one.
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 显示一个Toast（使后出现的Toast能消除之前出现的）
     *
     * @param context 上下文
     * @param msgId   消息资源ID
     */
    public static void showToast(Context context, int msgId) {
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(context.getApplicationContext(), msgId, Toast.LENGTH_SHORT);
        toast.show();
    }
}
