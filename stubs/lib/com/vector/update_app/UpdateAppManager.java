// Stand-in for update-app's UpdateAppManager, which no registry serves. download() fetches the
// bean's APK URL through the bean's HttpManager into the bean's target folder, under the URL's
// last path segment, and reports the steps to the DownloadCallback on the main thread:
// onStart, setMax (when the size is first known or changes) with onProgress, then onFinish or
// onError. If onFinish returns true and onInstallAppAndAppOnForeground returns false, it asks the
// system to install the file (ACTION_VIEW, package archive type; from API 24 a FileProvider
// content URI, authority <package>.fileProvider, with read permission granted, else a file URI);
// failures go to ExceptionHandlerHelper's handler.
package com.vector.update_app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.vector.update_app.listener.ExceptionHandlerHelper;
import com.vector.update_app.service.DownloadService;

import java.io.File;

public final class UpdateAppManager {
    private UpdateAppManager() {
    }

    public static void download(final Context context, UpdateAppBean bean,
                                final DownloadService.DownloadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (bean == null || bean.getHttpManager() == null || bean.getApkFileUrl() == null
                || bean.getApkFileUrl().isEmpty() || bean.getTargetPath() == null) {
            onMain(main, () -> callback.onError("nothing to download: missing url, target path or HttpManager"));
            return;
        }
        String url = bean.getApkFileUrl();
        bean.getHttpManager().download(url, bean.getTargetPath(), fileName(url), new HttpManager.FileCallback() {
            private long max = -1;

            @Override
            public void onBefore() {
                onMain(main, callback::onStart);
            }

            @Override
            public void onProgress(final float progress, final long total) {
                onMain(main, () -> {
                    if (total != max) {
                        max = total;
                        callback.setMax(total);
                    }
                    callback.onProgress(progress, total);
                });
            }

            @Override
            public void onError(final String error) {
                onMain(main, () -> callback.onError(error));
            }

            @Override
            public void onResponse(final File file) {
                onMain(main, () -> {
                    if (callback.onFinish(file) && !callback.onInstallAppAndAppOnForeground(file)) {
                        install(context, file);
                    }
                });
            }
        });
    }

    /** The last path segment of the URL; "update.apk" if it has none. */
    static String fileName(String url) {
        String s = Uri.parse(url).getLastPathSegment();
        return s == null ? "update.apk" : s;
    }

    private static void install(Context context, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            ExceptionHandlerHelper.getInstance().onException(e);
        }
    }

    private static void onMain(Handler main, Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else main.post(r);
    }
}
