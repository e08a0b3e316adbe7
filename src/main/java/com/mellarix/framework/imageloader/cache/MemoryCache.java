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
    public Bitmap get(String paramString)
    {
        Bitmap localBitmap = null;
        SoftReference<Bitmap> localSoftReference = this.cache.get(paramString);
        if (localSoftReference != null)
            localBitmap = localSoftReference.get();
        return localBitmap;
    }

    @Override
    public void put(String paramString, Bitmap paramBitmap)
    {
        this.cache.put(paramString, new SoftReference<Bitmap>(paramBitmap));
    }

    @Override
    public void remove(String paramString)
    {
        this.cache.remove(paramString);
    }
    
    public MemoryCache(int size){
        this.cache = new HashMap<String, SoftReference<Bitmap>>();
    }
}
