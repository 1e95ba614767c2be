/*
 * Downloads update files for update-app with a shared OkHttp client. The request runs on OkHttp's
 * thread and writes the file there. Progress, success and failure are posted to the main looper,
 * while onBefore and the bad-URL error are called directly on the caller's thread.
 */
package com.vellador.lxh.base;

import android.os.Handler;
import android.os.Looper;

import com.vector.update_app.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * update-app 的 apk 下载，用 OkHttp 实现，回调都在主线程
 */
public class UpdateAppHttpUtil implements HttpManager {

    private static final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 下载文件到 path/fileName，进度为 0~1
     */
    @Override
    public void download(String url, String path, String fileName, final HttpManager.FileCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            // OkHttp rejects an unparsable URL while building the request; the caller then gets
            // onError without onBefore, and nothing is enqueued.
            callback.onError("地址错误 " + url);
            return;
        }
        callback.onBefore();
        final File file = new File(path, fileName);
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> callback.onError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    final int code = response.code();
                    response.close();
                    handler.post(() -> callback.onError("下载失败 " + code));
                    return;
                }
                // contentLength() is -1 when the server gives no length; progress is then never
                // reported, only the final result.
                final long total = body.contentLength();
                try {
                    File dir = file.getParentFile();
                    // Creates missing parent folders so FileOutputStream can open the file.
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    InputStream is = body.byteStream();
                    OutputStream os = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    long sum = 0;
                    int lastPercent = -1;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        os.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // progress is a new final value for each chunk, so each posted lambda
                            // keeps the value of its own chunk.
                            final float progress = sum * 1f / total;
                            int percent = (int) (progress * 100);
                            // Posts only when the whole percent changes. With 1,000,000 bytes, the
                            // first 8192-byte chunk gives 0.008 and percent 0, which differs from
                            // -1 and is posted; the next post waits until percent reaches 1, at
                            // 10,000 bytes.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                handler.post(() -> callback.onProgress(progress, total));
                            }
                        }
                    }
                    os.flush();
                    os.close();
                    is.close();
                    // Success is posted only after the stream ends and the file is flushed and
                    // closed.
                    handler.post(() -> callback.onResponse(file));
                } catch (IOException e) {
                    handler.post(() -> callback.onError(e.getMessage()));
                } finally {
                    // Closing the response releases the connection whether the copy worked or
                    // failed.
                    response.close();
                }
            }
        });
    }
}
