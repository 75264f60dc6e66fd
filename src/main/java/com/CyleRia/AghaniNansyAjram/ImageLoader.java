/*
 * A static helper that has no instances.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Sets a playlist screen's background image.
 */
final class ImageLoader {

    private ImageLoader() {
    }

    static void setImage(ImageView imageView, Resources resources, int drawableId) {
        // The drawable is looked up from the given resources on every call and set at once;
        // nothing is cached.
        imageView.setImageDrawable(resources.getDrawable(drawableId));
    }
}
