// Stand-in for update-app's HttpManager, which no registry serves: the network layer the app
// supplies (base/UpdateAppHttpUtil); UpdateAppManager.download fetches the APK through it.
package com.vector.update_app;

import java.io.File;

public interface HttpManager {
    void download(String url, String path, String fileName, FileCallback callback);

    interface FileCallback {
        void onProgress(float progress, long total);

        void onError(String error);

        void onResponse(File file);

        void onBefore();
    }
}
