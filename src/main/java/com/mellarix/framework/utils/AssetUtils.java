/*
 * Copies an assets folder tree onto the file system, recursing through AssetManager.list and
 * streaming each file with FileUtils.copy.
 */
package com.mellarix.framework.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * assets 工具
 */
public class AssetUtils {

    private static final String TAG = "AssetUtils";

    /**
     * 把assets中的目录assetDir连同子目录复制到 destDir/assetDir
     *
     * @return false if a file could not be copied
     */
    public static boolean copyAssets(Context context, String assetDir, String destDir) {
        try {
            // E.g. assetDir "dict" with destDir "/sdcard/x" lands in /sdcard/x/dict; a failure
            // partway leaves the files copied so far in place.
            copy(context.getAssets(), assetDir, new File(destDir, assetDir));
            return true;
        } catch (IOException e) {
            LogUtils.logThrowable(TAG, e);
            return false;
        }
    }

    /**
     * An asset path with children is a folder; one without is a file.
     */
    private static void copy(AssetManager assets, String assetPath, File dest) throws IOException {
        String[] children = assets.list(assetPath);
        // An empty assets folder also lists no children, so it is taken as a file; open then
        // throws and copyAssets returns false.
        if (children != null && children.length > 0) {
            // Reuses an existing folder; only failing to create one is an error.
            if (!dest.exists() && !dest.mkdirs()) {
                throw new IOException("cannot create " + dest);
            }
            for (String child : children) {
                copy(assets, assetPath + "/" + child, new File(dest, child));
            }
            return;
        }
        InputStream in = assets.open(assetPath);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                FileUtils.copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
