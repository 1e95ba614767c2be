// Stand-in for youth banner 1.x's ImageLoader, which no registry serves: how a Banner makes each
// page's ImageView (createImageView) and puts an image into it (displayImage, the app's own code).
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
