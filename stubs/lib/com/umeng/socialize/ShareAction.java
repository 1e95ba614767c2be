// Stand-in for Umeng share's ShareAction, which no registry serves. There is no WeChat here:
// open() keeps this action as ShareAction.getLastOpened() (what would be shared, and where) and
// shows a share board listing the platforms; picking one closes it, sharing nothing.
// open() may be called off the main thread (the app calls it from a JavaScript bridge); the board
// is shown on the activity's UI thread.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ShareAction {
    private static volatile ShareAction lastOpened;

    private final Activity activity;
    private final List<SHARE_MEDIA> displayList = new ArrayList<>();
    private UMWeb media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        displayList.clear();
        displayList.addAll(Arrays.asList(platforms));
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public void open() {
        lastOpened = this;
        if (activity == null || displayList.isEmpty()) return;
        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) return;
            String[] labels = new String[displayList.size()];
            for (int i = 0; i < labels.length; i++) labels[i] = label(displayList.get(i));
            new AlertDialog.Builder(activity)
                    .setTitle("分享到")
                    .setItems(labels, (dialog, which) -> { })
                    .setNegativeButton("取消", null)
                    .show();
        });
    }

    /** The action most recently opened, or null. */
    public static ShareAction getLastOpened() {
        return lastOpened;
    }

    public List<SHARE_MEDIA> getDisplayList() {
        return Collections.unmodifiableList(displayList);
    }

    public UMWeb getMedia() {
        return media;
    }

    private static String label(SHARE_MEDIA p) {
        switch (p) {
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "微信朋友圈";
            default:
                return "QQ";
        }
    }
}
