/*
 * Shows images by key, a URL or path, in ImageViews. A memory-cache hit is shown at once;
 * otherwise a worker loads the bytes through UrlLoader, decodes them, caches the bitmap and posts
 * it to the main thread. Each view's tag under R.id.image_loader_url holds the key it last asked
 * for, and a posted bitmap is applied only while that tag still matches.
 */
package com.mellarix.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.mellarix.framework.R;
import com.mellarix.framework.imageloader.cache.Cache;
import com.mellarix.framework.imageloader.cache.MemoryCache;
import com.mellarix.framework.imageloader.loader.BytesLoader;
import com.mellarix.framework.imageloader.loader.UrlLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片加载：把网络地址或本地文件的图片异步显示到ImageView<br>
 * Images are kept in a memory cache; {@link UrlLoader} keeps downloaded ones on disk under
 * WuBi/image/. A view shows only the image it last asked for.
 */
public class ImageLoader {

    private static ImageLoader instance;

    private final Cache memoryCache = new MemoryCache(0);

    private final BytesLoader loader;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * At most three images load at once; further requests wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ImageLoader(Context context) {
        loader = new UrlLoader(context.getApplicationContext());
    }

    /**
     * The first caller's context creates the loader; contexts passed later are ignored.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void display(ImageView view, String url) {
        display(view, url, null);
    }

    /**
     * 显示图片，加载完成前显示placeholder（为null时保持原样）
     */
    public void display(final ImageView view, final String url, Bitmap placeholder) {
        // A null view or key does nothing and leaves the view's tag as it was.
        if (view == null || url == null) {
            return;
        }
        final String key = url;
        // Tagged before the cache check, so a load still running for an older key of this view
        // won't overwrite this image.
        view.setTag(R.id.image_loader_url, key);
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // A null placeholder leaves the view's current image until the load arrives.
        if (placeholder != null) {
            view.setImageBitmap(placeholder);
        }
        // There is no check for a load already under way, so two displays of the same uncached key
        // load it twice.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = loader.load(url);
                final Bitmap bitmap = data == null ? null
                        : BitmapFactory.decodeByteArray(data, 0, data.length);
                // Bytes that are missing or don't decode end the task silently: nothing is cached
                // and the view keeps what it shows.
                if (bitmap == null) {
                    return;
                }
                // Cached even if the view has since moved to another key, so the next display of
                // this key hits the cache.
                memoryCache.put(key, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(view.getTag(R.id.image_loader_url))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * 显示本地图片文件
     */
    public void displayImage(ImageView view, String path) {
        display(view, path);
    }

    public void loadImage(ImageView view, String url, Bitmap placeholder) {
        display(view, url, placeholder);
    }

    /**
     * 从内存缓存中去掉这个地址的图片，下次显示时重新读取
     */
    public void clearCache(String url) {
        // Only the memory cache is touched.
        memoryCache.remove(url);
    }
}
