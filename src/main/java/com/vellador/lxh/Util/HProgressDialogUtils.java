/*
 * Keeps one horizontal progress dialog in a static field. show creates it and closes any earlier
 * one, setProgress moves it as a percent, and cancel or reaching 100 closes it and clears the
 * field.
 */
package com.vellador.lxh.Util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 水平进度条对话框（下载进度）
 */
public class HProgressDialogUtils {

    private static ProgressDialog dialog;

    public static void showHorizontalProgressDialog(Context context, String title, boolean cancelable) {
        // A still-showing earlier dialog is closed first, since replacing the reference would
        // leave nothing able to dismiss it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(title);
        dialog.setMax(100);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 设置进度（0~100），到 100 时关闭对话框
     */
    public static void setProgress(int progress) {
        // Calls made before show or after cancel do nothing.
        if (dialog == null) {
            return;
        }
        dialog.setProgress(progress);
        if (progress >= 100) {
            cancel();
        }
    }

    /**
     * 关闭对话框（下载结束或失败时）
     */
    public static void cancel() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
