// Stand-in for Umeng share's UMShareAPI, which no registry serves. There is no QQ or WeChat here:
// getPlatformInfo calls the listener's onStart and then keeps the request pending; only the
// caller's own code (a test or a try) ends it, through getPendingRequest():
//   UMShareAPI.get(ctx).getPendingRequest().complete(profileMap)  -> onComplete(platform, 2, map)
//   ...cancel()                                                   -> onCancel(platform, 2)
// No platform screen answers here, so onActivityResult (which the app forwards) does nothing.
// A new request replaces a pending one, which is cancelled.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UMShareAPI {
    /** The action reported with every getPlatformInfo callback. */
    public static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;
    private PendingRequest pending;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        PendingRequest old;
        PendingRequest now = new PendingRequest(platform, listener);
        synchronized (this) {
            old = pending;
            pending = now;
        }
        if (old != null) old.cancel();
        if (listener != null) listener.onStart(platform);
    }

    /** The sign-in request still waiting for an answer, or null. */
    public synchronized PendingRequest getPendingRequest() {
        return pending;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private synchronized boolean take(PendingRequest p) {
        if (pending != p) return false;
        pending = null;
        return true;
    }

    /** One getPlatformInfo request; each end is reported once, and only while it is pending. */
    public final class PendingRequest {
        private final SHARE_MEDIA platform;
        private final UMAuthListener listener;
        private boolean ended;

        PendingRequest(SHARE_MEDIA platform, UMAuthListener listener) {
            this.platform = platform;
            this.listener = listener;
        }

        public void complete(Map<String, String> profile) {
            if (end() && listener != null) listener.onComplete(platform, ACTION_GET_PROFILE, profile);
        }

        public void cancel() {
            if (end() && listener != null) listener.onCancel(platform, ACTION_GET_PROFILE);
        }

        private boolean end() {
            synchronized (UMShareAPI.this) {
                take(this);
                if (ended) return false;
                ended = true;
                return true;
            }
        }
    }
}
