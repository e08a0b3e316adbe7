/*
 * Bitmap store keyed by string, used by ImageLoader with the image URL as key.
 */
package com.mellarix.framework.imageloader.cache;

import android.graphics.Bitmap;

/**
 * 图片缓存，按key存取
 */
public interface Cache {
    void clear();

    Bitmap get(String key);

    void put(String key, Bitmap bitmap);

    void remove(String key);
}
