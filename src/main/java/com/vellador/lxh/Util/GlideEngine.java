/*
 * Hands PictureSelector's image loading to Glide through one shared instance returned by get().
 * Full previews load the url as given. Folder covers and grid thumbnails are also center-cropped
 * so they fill their ImageView.
 */
package com.vellador.lxh.Util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * Loads PictureSelector's pictures with Glide. The PictureSelector served here (2.7.x) refuses to
 * open its gallery (NullPointerException in forResult) unless an ImageEngine is given.
 */
public class GlideEngine implements ImageEngine {
    /**
     * The engine holds no state, so a single instance serves every caller.
     */
    private static final GlideEngine INSTANCE = new GlideEngine();

    public static GlideEngine get() {
        return INSTANCE;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // Glide.with(context) ties the request to that context's lifecycle, so loading stops when
        // the screen goes away.
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).centerCrop().into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).centerCrop().into(imageView);
    }
}
