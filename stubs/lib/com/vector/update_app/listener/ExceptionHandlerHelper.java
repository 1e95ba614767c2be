// Stand-in for update-app's ExceptionHandlerHelper, which no registry serves: holds the
// ExceptionHandler; until init() sets another, errors are written to logcat.
package com.vector.update_app.listener;

import android.util.Log;

public final class ExceptionHandlerHelper {
    private static volatile ExceptionHandler handler =
            e -> Log.e("UpdateApp", "update failed", e);

    private ExceptionHandlerHelper() {
    }

    public static void init(ExceptionHandler exceptionHandler) {
        handler = exceptionHandler;
    }

    public static ExceptionHandler getInstance() {
        return handler;
    }
}
