/*
 * Loads drawable bitmaps from an alternate Resources set first, then from the caller's own
 * resources. The alternate set is held in the public static resources and resourcePackage fields,
 * with resourceNames mapping local ids to names. Name lookups go through getResourceId, which
 * caches Resources.getIdentifier results, and decoding happens in decodeRawResource. resourceNames
 * must be non-null whenever resources is set, because loadBitmapById reads it outside its try
 * block.
 */
package com.mellarix.framework.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

public class ResourceBitmapLoader {

    /**
     * Keys join packageName and name with no separator. Misses are stored as 0, so each pair is
     * looked up only once.
     */
    private static Hashtable<String, Integer> idCache = new Hashtable<String, Integer>();
    public static Map<Integer, String> resourceNames;
    public static Resources resources;
    public static String resourcePackage = "";

    private final static Canvas scratchCanvas = new Canvas();

    static {
        Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);

        Rect rect = new Rect();
        // PaintFlagsDrawFilter clears its first flags and sets its second, so draws on this canvas
        // drop dithering and gain bitmap filtering.
        scratchCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }

    private static int getResourceId(Resources res, String packageName, String name) {
        String cacheKey = packageName + name;
        int id = 0;
        if (idCache.containsKey(cacheKey)) {
            id = idCache.get(cacheKey).intValue();
        } else {
            try {
                // A qualified "package:drawable/name" string needs no separate type or package;
                // getIdentifier returns 0 when nothing matches.
                id = res.getIdentifier(packageName + ":drawable/" + name, null, null);
            } catch (Exception e) {
                // ignore
            }
            idCache.put(cacheKey, id);
        }
        return id;
    }

    public static Bitmap loadBitmapById(Context context, int drawableId) {
        if ((resources != null) && resourceNames.containsKey(drawableId)) {
            try {
                String str = resourceNames.get(drawableId);
                int nId = getResourceId(resources, resourcePackage, str);
                // A miss gives id 0, which passes this check. openRawResource then throws
                // NotFoundException, the catch absorbs it, and control falls through to the
                // context's resources.
                if (nId >= 0) {
                    return decodeRawResource(resources, nId);
                }
            } catch (Exception e) {
                // ignore
            }
        }
        try {
            // The fallback uses drawableId directly against the app's own resources.
            return decodeRawResource(context.getResources(), drawableId);
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    public static Bitmap loadBitmapByName(Context context, String bitmapName) {
        if (resources != null) {
            try {
                int nId = getResourceId(resources, resourcePackage, bitmapName);
                if (nId >= 0) {
                    return decodeRawResource(resources, nId);
                }
            } catch (Exception e) {
                // ignore
            }
        }
        try {
            // The fallback resolves the same name in the app's own package.
            int nId = getResourceId(context.getResources(), context.getPackageName(), bitmapName);
            return decodeRawResource(context.getResources(), nId);
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    /**
     * Opens the resource as a raw stream and decodes it as ARGB_8888, closing the stream in all
     * cases. Only OutOfMemoryError becomes null; other exceptions, such as a missing id, reach the
     * caller.
     */
    public static Bitmap decodeRawResource(Resources resources, int drawableId) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inInputShareable = true;

            inputStream = resources.openRawResource(drawableId);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (OutOfMemoryError e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return bitmap;
    }

    /**
     * Scales uniformly from maxWidth when it is positive, otherwise from maxHeight, otherwise not
     * at all. Only one bound applies, so the other side can exceed its limit, and small images are
     * enlarged. Example: 400x300 with maxWidth 200 gives 0.5 and 200x150, while a scale of exactly
     * 1 returns src itself.
     */
    public static Bitmap scaleBitmapToFit(Bitmap src, int maxWidth, int maxHeight) {
        int width = src.getWidth();
        int height = src.getHeight();

        float scale;
        if (maxWidth > 0) {
            scale = maxWidth / (float) width;
        } else if (maxHeight > 0) {
            scale = maxHeight / (float) height;
        } else {
            scale = 1.0F;
        }
        if (scale == 1.0F) {
            return src;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
    }
}
