// Stand-in for Umeng share's UMAuthListener, which no registry serves: how a third-party sign-in
// request (UMShareAPI.getPlatformInfo) reports back. The int is the action, here always
// UMShareAPI.ACTION_GET_PROFILE.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {
    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
