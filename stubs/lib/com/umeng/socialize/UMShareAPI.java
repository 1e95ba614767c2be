// Stand-in for Umeng share's UMShareAPI, which no registry serves. There is no QQ or WeChat here:
// getPlatformInfo calls the listener's onStart and then keeps the request pending; only the
// caller's own code (a test or a try) ends it, through getPendingRequest():
//   UMShareAPI.get(ctx).getPendingRequest().complete(profileMap)  -> onComplete(platform, 2, map)
//   ...cancel()                                                   -> onCancel(platform, 2)
//   ...fail(throwable)                                            -> onError(platform, 2, throwable)
// or, as the platform's own screen would answer, through onActivityResult with REQUEST_CODE:
// RESULT_OK with the profile as String extras completes it, anything else cancels it.
// A new request replaces a pending one, which is cancelled.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** The action reported with every getPlatformInfo callback. */
    public static final int ACTION_GET_PROFILE = 2;
    /** The request code under which a platform's screen would return the profile. */
    public static final int REQUEST_CODE = 0x5A17;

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
        PendingRequest now = new PendingRequest(activity, platform, listener);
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
        PendingRequest p = getPendingRequest();
        if (p == null || requestCode != REQUEST_CODE) return;
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            Map<String, String> map = new HashMap<>();
            Bundle extras = data.getExtras();
            for (String key : extras.keySet()) {
                String v = extras.getString(key);
                if (v != null) map.put(key, v);
            }
            p.complete(map);
        } else {
            p.cancel();
        }
    }

    private synchronized boolean take(PendingRequest p) {
        if (pending != p) return false;
        pending = null;
        return true;
    }

    /** One getPlatformInfo request; each end is reported once, and only while it is pending. */
    public final class PendingRequest {
        private final Activity activity;
        private final SHARE_MEDIA platform;
        private final UMAuthListener listener;
        private boolean ended;

        PendingRequest(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
            this.activity = activity;
            this.platform = platform;
            this.listener = listener;
        }

        public Activity getActivity() {
            return activity;
        }

        public SHARE_MEDIA getPlatform() {
            return platform;
        }

        public void complete(Map<String, String> profile) {
            if (end() && listener != null) listener.onComplete(platform, ACTION_GET_PROFILE, profile);
        }

        public void cancel() {
            if (end() && listener != null) listener.onCancel(platform, ACTION_GET_PROFILE);
        }

        public void fail(Throwable t) {
            if (end() && listener != null) listener.onError(platform, ACTION_GET_PROFILE, t);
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
