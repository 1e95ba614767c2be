// Stand-in for update-app's ExceptionHandlerHelper, which no registry serves: holds the
// ExceptionHandler, which writes errors to logcat.
package com.vector.update_app.listener;

import android.util.Log;

public final class ExceptionHandlerHelper {
    private static final ExceptionHandler HANDLER =
            e -> Log.e("UpdateApp", "update failed", e);

    private ExceptionHandlerHelper() {
    }

    public static ExceptionHandler getInstance() {
        return HANDLER;
    }
}
