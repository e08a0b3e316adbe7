/*
 * Declares the two notifications sent when a bitmap for a view is ready: one plain, and one that
 * also passes the DisplayOptions used.
 */
package com.mellarix.framework.imageloader.callback;

import android.graphics.Bitmap;
import android.view.View;

import com.mellarix.framework.imageloader.cache.DisplayOptions;

public interface DisplayCallback {
    public abstract void onImageLoaded(final View img, final Bitmap bitmap);
    public abstract void onImageLoadedWithOptions(final View img, final Bitmap bitmap, DisplayOptions displayOptions);
}
