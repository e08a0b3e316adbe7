/*
 * Keeps bitmaps in a string-keyed hash map, each wrapped in a SoftReference so the garbage
 * collector may reclaim them when memory runs low. As a result, get returns null both for unknown
 * keys and for entries already reclaimed.
 */
package com.mellarix.framework.imageloader.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 使用软引用进行缓存，构造参数size不起作用
 */
public class MemoryCache implements Cache
{
    private final HashMap<String, SoftReference<Bitmap>> cache;

    @Override
    public void clear()
    {
        this.cache.clear();
    }

    @Override
    public Bitmap get(String key)
    {
        Bitmap bitmap = null;
        // A reclaimed entry stays in the map, yielding null, until remove or clear drops it.
        SoftReference<Bitmap> ref = this.cache.get(key);
        if (ref != null)
            bitmap = ref.get();
        return bitmap;
    }

    @Override
    public void put(String key, Bitmap bitmap)
    {
        this.cache.put(key, new SoftReference<Bitmap>(bitmap));
    }

    @Override
    public void remove(String key)
    {
        this.cache.remove(key);
    }
    
    public MemoryCache(int size){
        this.cache = new HashMap<String, SoftReference<Bitmap>>();
    }
}
