package com.mellarix.framework.widget.cropper;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * With a fixed ratio the frame is the largest of that ratio on the image; dragging it moves the
 * crop but never off the image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageViewTest {

    @Test
    public void fixedRatioFrameCropsAndStaysOnTheImage() {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int y = 0; y < 200; y++) {
            bitmap.setPixel(299, y, Color.BLUE);
        }
        view.setImageBitmap(bitmap);
        view.setAspectRatio(1, 1);
        view.setFixedAspectRatio(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);

        Bitmap cropped = view.getCroppedImage();
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(199, 100));

        // drag from the frame's centre far to the right: it stops at the image's right edge
        long time = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 150, 150, 0));
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 900, 150, 0));
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 900, 150, 0));
        cropped = view.getCroppedImage();
        assertEquals(200, cropped.getWidth());
        assertEquals(Color.BLUE, cropped.getPixel(199, 100));
    }
}
