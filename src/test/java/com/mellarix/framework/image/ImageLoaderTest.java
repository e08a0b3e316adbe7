/*
 * Serves a small PNG from a local server and checks that ImageLoader puts it into an ImageView. It
 * also checks that the image is written to a file named after the URL's last path segment, under
 * WuBi/image/ in FileUtils.getRootPath(). NATIVE graphics mode makes Bitmap encode and decode real
 * pixels, which the width check depends on. A second test checks that BitmapUtils.crc64 gives
 * different values for two URLs one character apart.
 */
package com.mellarix.framework.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.mellarix.framework.imageloader.util.BitmapUtils;
import com.mellarix.framework.utils.FileUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * A preview URL's image is downloaded into the view and kept on disk under WuBi/image/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    @Test
    public void displayLoadsTheUrlIntoTheView() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 7 by 5 bitmap encoded as PNG; the odd width makes the later width check specific to
        // this image.
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The fixed length is the encoded PNG's byte count, and every request gets the same
            // bytes whatever its path.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            Context context = RuntimeEnvironment.getApplication();
            ImageView view = new ImageView(context);
            ImageLoader.getInstance(context).display(view, "http://skin.example/preview/p1.png");

            long end = System.currentTimeMillis() + 10000;
            // Polls for up to ten seconds until a drawable is set, running the main looper each
            // pass so a result posted there is applied.
            while (view.getDrawable() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // If nothing was shown in time, the drawable is null and this line fails the test.
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            assertEquals(7, shown.getWidth());
            assertTrue(new File(FileUtils.getRootPath() + "/WuBi/image/p1.png").isFile());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void crc64KeysTellUrlsApart() {
        assertNotEquals(BitmapUtils.crc64("http://skin.example/preview/p1.png".getBytes()),
                BitmapUtils.crc64("http://skin.example/preview/p2.png".getBytes()));
    }
}
