// Stand-in for update-app's DownloadService, which no registry serves. The app uses only its
// DownloadCallback, the steps of a download that UpdateAppManager.download reports; the download
// itself runs in the app's HttpManager, so this holder is no Android Service.
package com.vector.update_app.service;

import java.io.File;

public final class DownloadService {
    private DownloadService() {
    }

    public interface DownloadCallback {
        void onStart();

        void onProgress(float progress, long totalSize);

        void setMax(long totalSize);

        /** Return true to have the downloaded APK installed for you, false if you install it. */
        boolean onFinish(File file);

        void onError(String msg);

        /** Asked before installing for you; return true if you did it yourself. */
        boolean onInstallAppAndAppOnForeground(File file);
    }
}
