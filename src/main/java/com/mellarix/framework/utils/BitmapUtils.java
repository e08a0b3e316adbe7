/*
 * Static helpers that build, decode, reshape and release Android bitmaps and drawables, with no
 * state of their own. File loading goes through decodeBitmapFile, which the scaled and sampled
 * loaders call twice on one Options object: first to read only the bounds, then to decode with a
 * computed inSampleSize. loadBitmapScaled then hands its result to compressBitmap.
 * createNineGridBitmap cuts the source into up to nine regions and passes each to drawRegion,
 * which stretches it or repeats it through drawTiled. The round-rect drawable factories each
 * forward to createDashedRoundRectDrawable with default stroke values.
 */
package com.mellarix.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * Replaces the top byte of color with alpha by adding alpha shifted into bits 24-31 to the low
     * 24 RGB bits, e.g. color 0xFF112233 with alpha 0x80 gives 0x80112233; alpha is not masked, so
     * it must lie in 0-255.
     */
    public static int applyAlpha(int color, int alpha) {
        return (alpha << 24) + (color & 0xFFFFFF);
    }

    /**
     * Derives a decode subsampling factor from the bounds in options. lowerBound is the smallest
     * factor that keeps the pixel count at or under maxNumOfPixels, and upperBound is the largest
     * that keeps both sides at least minSideLength; -1 switches either limit off. Example:
     * 4000x3000 with maxNumOfPixels 1,000,000 gives ceil(sqrt(12)) = 4, and with no side limit
     * upperBound is 128, so 4 is returned.
     */
    private static int computeSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                Math.floor(h / minSideLength));

        // When the pixel cap needs more shrinking than the side limit allows, the pixel cap
        // decides.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Builds a width-by-1 strip split at width / 2; integer division gives any odd pixel to the
     * right half, e.g. width 5 gives 2 left pixels and 3 right pixels.
     */
    public static Bitmap createHorizontalSplitBitmap(int leftColor, int rightColor, int width) {
        Bitmap bitmap = Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setColor(leftColor);
        canvas.drawRect(0, 0, width / 2, 1, paint);
        paint.setColor(rightColor);
        canvas.drawRect(width / 2, 0, width, 1, paint);

        return bitmap;
    }

    /**
     * extractAlpha yields an alpha-only mask, and drawing a mask paints the Paint color through
     * that alpha, so the result is src's silhouette filled with color. context is only checked for
     * null.
     */
    public static Bitmap createTintedBitmap(Context context, Bitmap src, int color) {
        if ((context == null) || (src == null)) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(color);

        Bitmap alphaMask = src.extractAlpha();
        canvas.drawBitmap(alphaMask, 0, 0, paint);

        return bitmap;
    }

    /**
     * Re-encodes as JPEG at falling quality until the output is at most 100 KB by integer
     * kilobytes (under 103,424 bytes), stopping after quality 20 even if it is still larger. The
     * bytes are then decoded back into a new Bitmap, which carries no alpha because JPEG has none.
     */
    public static Bitmap compressBitmap(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
            if (options < 20) {
                break;
            }
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * Draws an opaque rounded rectangle and then the source with SRC_IN, so source pixels survive
     * only inside the shape and the corners stay transparent; the grey only matters for its full
     * alpha. round is the x and y corner radius in pixels, and the input is not recycled.
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap, float round) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        final int color = 0xff424242;

        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas so that everything outside the rounded shape
        // stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, round, round, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
    
    /**
     * Scales x and y independently to exactly dstWidth by dstHeight, so the aspect ratio is not
     * kept, e.g. 200x100 to 100x100 uses factors 0.5 and 1.0. A non-positive target returns null.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        if ((dstWidth > 0) && (dstHeight > 0)) {
            int srcWidth = bitmap.getWidth();
            int srcHeight = bitmap.getHeight();
            // 求比例  
            Matrix matrix = new Matrix();
            matrix.postScale((float) dstWidth / srcWidth, (float) dstHeight / srcHeight);
            // 得到新的图片  
            return Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
        } else {
            return null;
        }
    }

	/**
	 * Takes a region at (x, y) that is the full source width wide and dst_height tall, then scales
	 * it by differenceWidth / width across and dst_height / height down. Bitmap.createBitmap needs
	 * x + width and y + dst_height to fit in the source, so x must be 0. Example: a 400x200 source
	 * with differenceWidth 200 and dst_height 100 takes 400x100 and yields 200x50.
	 */
	public static Bitmap cropAndScale(Bitmap bitmap, int x, int y, int differenceWidth,
                                      int dst_height) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Matrix matrix = new Matrix();
		matrix.postScale((float) differenceWidth / width, (float) dst_height
                / height);
		return Bitmap.createBitmap(bitmap, x, y, width, dst_height, matrix,
				true);
	}

	/**
	 * Enlarges bitmap to the target size while the border strips line_left, line_top, line_right
	 * and line_bottom keep their size and only the inner bands stretch or tile. The borders must
	 * fit inside both the source and the target, and drawRegion skips any region with no area,
	 * leaving it transparent.
	 */
	public static Bitmap createNineGridBitmap(Bitmap bitmap, int line_left, int line_top,
                                              int line_right, int line_bottom, int dst_width, int dst_height, boolean isTiled) {
		if (bitmap == null) {
			return null;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// Returns the input instance itself, not a copy, when neither side has to grow; a target
		// smaller than the source is never shrunk.
		if (width >= dst_width && height >= dst_height) {
			return bitmap;
		}

		// 原图已足够的方向不拉伸
		if (width >= dst_width) {
			dst_width = width;
		} else if (height >= dst_height) {
			dst_height = height;
		}

		Bitmap bitmap_dst = Bitmap.createBitmap(dst_width, dst_height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap_dst);

		Paint paint = new Paint();
		Rect rectSrc = new Rect();
		Rect rectDst = new Rect();
		
		// Example: if the source is 100x40 and the target is 50x80, dst_width becomes 100 above,
		// so only this vertical three-band branch runs.
		if (dst_width == width) {
			// 纵向拉伸: 上、中、下三段
			rectSrc.set(0, 0, width, line_top);
			rectDst.set(rectSrc);
			drawRegion(canvas, bitmap, rectSrc, rectDst, paint, isTiled);

			rectSrc.set(0, line_top, width, height - line_bottom);
			rectDst.set(0, line_top, width, dst_height - line_bottom);
			drawRegion(canvas, bitmap, rectSrc, rectDst, paint, isTiled);

			// The bottom strip is only prepared here and is drawn by the shared call after the
			// branches.
			rectSrc.set(0, height - line_bottom, width, height);
			rectDst.set(0, dst_height - line_bottom, width, dst_height);
		} else if (dst_height == height) {
			// 横向拉伸: 左、中、右三段
			rectSrc.set(0, 0, line_left, height);
			rectDst.set(rectSrc);
			drawRegion(canvas, bitmap, rectSrc, rectDst, paint, isTiled);

			rectSrc.set(line_left, 0, width - line_right, height);
			rectDst.set(line_left, 0, dst_width - line_right, height);
			drawRegion(canvas, bitmap, rectSrc, rectDst, paint, isTiled);

			// The right strip is likewise left for the shared call after the branches.
			rectSrc.set(width - line_right, 0, width, height);
			rectDst.set(dst_width - line_right, 0, dst_width, height);
		} else {
			// 九宫格: 上排
			rectSrc.set(0, 0, line_left, line_top);
			rectDst.set(rectSrc);
			drawRegion(canvas, bitmap, rectSrc, rectDst, paint, isTiled);

			rectSrc.set(line_left, 0, width - line_right, line_top);
			rectDst.set(line_left, 0, dst_width - line_right, line_top);
			drawRegion(canvas, bitmap, rectSrc, rectDst, paint, isTiled);

			rectSrc.set(width - line_right, 0, width, line_top);
			rectDst.set(dst_width - line_right, 0, dst_width, line_top);
			drawRegion(canvas, bitmap, rectSrc, rectDst, paint, isTiled);

			// 中排
			rectSrc.set(0, line_top, line_left, height - line_bottom);
			rectDst.set(0, line_top, line_left, dst_height - line_bottom);
			drawRegion(canvas, bitmap, rectSrc, rectDst, paint, isTiled);

			rectSrc.set(line_left, line_top, width - line_right, height
					- line_bottom);
			rectDst.set(line_left, line_top, dst_width - line_right,
					dst_height - line_bottom);
			drawRegion(canvas, bitmap, rectSrc, rectDst, paint, isTiled);

			rectSrc.set(width - line_right, line_top, width, height - line_bottom);
			rectDst.set(dst_width - line_right, line_top, dst_width,
					dst_height - line_bottom);
			drawRegion(canvas, bitmap, rectSrc, rectDst, paint, isTiled);

			// 下排
			rectSrc.set(0, height - line_bottom, line_left, height);
			rectDst.set(0, dst_height - line_bottom, line_left, dst_height);
			drawRegion(canvas, bitmap, rectSrc, rectDst, paint, isTiled);

			rectSrc.set(line_left, height - line_bottom, width - line_right,
					height);
			rectDst.set(line_left, dst_height - line_bottom, dst_width
					- line_right, dst_height);
			drawRegion(canvas, bitmap, rectSrc, rectDst, paint, isTiled);

			rectSrc.set(width - line_right, height - line_bottom, width, height);
			rectDst.set(dst_width - line_right, dst_height - line_bottom,
					dst_width, dst_height);
			drawRegion(canvas, bitmap, rectSrc, rectDst, paint, isTiled);
			// The nine-cell branch has drawn every cell, so it returns before the shared call
			// below.
			return bitmap_dst;
		}

		// Draws the third strip that either single-direction branch set up but did not draw.
		drawRegion(canvas, bitmap, rectSrc, rectDst, paint, isTiled);
		return bitmap_dst;
	}

    /**
     * Relies on a cast, so any drawable other than a BitmapDrawable throws ClassCastException.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Full-size decode with default options; yields null when the file cannot be decoded.
     */
    public static Bitmap loadBitmap(String filePath) {
        return decodeBitmapFile(filePath, null);
    }

    /**
     * 读取大尺寸的图片,并按照给定的尺寸进行压缩
     */
    public static Bitmap loadBitmapScaled(String filePath, float maxHeight, float maxWidth) {
        // The first pass fills only outWidth and outHeight without allocating pixels, and the same
        // options object is reused for the real decode once the flag is reset.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        
        decodeBitmapFile(filePath, opts);
        opts.inJustDecodeBounds = false;

        int inSampleSize = 1;
        int widthSource = opts.outWidth;
        int heightSource = opts.outHeight;

        // Only the longer side is compared with its limit, and the ratio is truncated, e.g.
        // 3000x2000 with maxWidth 800 gives 3000 / 800 = 3.75, then 3; square images never
        // subsample.
        if (widthSource > heightSource && widthSource > maxWidth) {
            inSampleSize = (int) (widthSource / maxWidth);
        } else if (widthSource < heightSource && heightSource > maxHeight) {
            inSampleSize = (int) (opts.outHeight / maxHeight);
        }
        // Keeps the factor at least 1 when non-positive limits produce a zero or negative ratio.
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }
        opts.inSampleSize = inSampleSize;

        Bitmap bitmap = decodeBitmapFile(filePath, opts);
        if (bitmap == null) {
            return null;
        }
        // The sampled bitmap is then recompressed to about 100 KB as JPEG, and the intermediate
        // bitmap is not recycled.
        return compressBitmap(bitmap);
    }

    /**
     * Caps the decode at about requestW * requestH pixels with no side limit. Example: a 4000x3000
     * file with a 1000x1000 request gets factor 4 and decodes to 1000x750.
     */
    public static Bitmap loadBitmapSampled(String filePath, int requestW, int requestH) {
        Bitmap bitmap = null;
        
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decodeBitmapFile(filePath, opts);

        int inSampleSize = roundSampleSize(opts, -1, requestW * requestH);
        opts.inSampleSize = inSampleSize;
        opts.inJustDecodeBounds = false;
        bitmap = decodeBitmapFile(filePath, opts);

        return bitmap;
    }

    /**
     * 调用BitmapFactory的解析bitmap方法,catch可能出现的exception,并打印
     */
    public static Bitmap decodeBitmapFile(String filePath, BitmapFactory.Options opts) {
        // decodeFile returns null for unreadable files and also when opts only asks for bounds.
        // The catch covers Exception alone, so an OutOfMemoryError still propagates.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, opts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 绘制圆角drawable时使用的方法
     */
    public static Drawable createRoundRectDrawable(int topLeftRadius, int topRightRadius, int botLeftRadius, int botRightRadius, int fillColor) {
        // A stroke width of -1 means no border, because the dashed variant strokes only when the
        // width is above 0.
        return createStrokedRoundRectDrawable(topLeftRadius, topRightRadius, botLeftRadius, botRightRadius, fillColor, -1, -1);
    }

    /**
     * 绘制圆角drawable时使用的方法
     */
    public static Drawable createStrokedRoundRectDrawable(int topLeftRadius, int topRightRadius, int botLeftRadius, int botRightRadius, int fillColor, int strokeWidth, int strokeColor) {
        // Dash width and gap of 0 give a solid stroke.
        return createDashedRoundRectDrawable(topLeftRadius, topRightRadius, botLeftRadius, botRightRadius, fillColor, strokeWidth, strokeColor, 0, 0);
    }

    /**
     * 绘制圆角drawable时使用的方法
     * @param fillColor 填充色
     * @param strokeWidth 边框宽度,大于0时才绘制边框
     * @param strokeColor 边框颜色
     * @param dashWidth 显示虚实线时实线的宽度
     * @param dashGap 显示虚实线时虚线的宽度
     */
    public static Drawable createDashedRoundRectDrawable(int topLeftRadius, int topRightRadius, int botLeftRadius, int botRightRadius, int fillColor, int strokeWidth,
                                                         int strokeColor, float dashWidth, float dashGap) {
        GradientDrawable gradientDrawable = new GradientDrawable();

        // setCornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so bottom-right fills slots 4-5 before bottom-left; each corner gets equal
        // x and y radii.
        float[] rdii = new float[8];
        rdii[0] = topLeftRadius;
        rdii[1] = topLeftRadius;

        rdii[2] = topRightRadius;
        rdii[3] = topRightRadius;

        rdii[4] = botRightRadius;
        rdii[5] = botRightRadius;

        rdii[6] = botLeftRadius;
        rdii[7] = botLeftRadius;

        gradientDrawable.setCornerRadii(rdii);

        gradientDrawable.setColor(fillColor);
        if (strokeWidth > 0) {
            gradientDrawable.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);
        }
        return gradientDrawable;
    }
    
    /**
     * StateListDrawable uses the first entry whose states all match, so focus beats press when
     * both are set, and normal covers everything else. context is not used.
     */
    public static StateListDrawable createButtonBackground(Context context, Drawable normal, Drawable pressed, Drawable focused) {
        StateListDrawable stateList = new StateListDrawable();
        stateList.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focused);
        stateList.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
        stateList.addState(new int[] { android.R.attr.state_focused }, focused);
        stateList.addState(new int[] { android.R.attr.state_pressed }, pressed);
        stateList.addState(new int[] { android.R.attr.state_enabled }, normal);
        // The empty state set matches any state, so it must stay last or it would hide the entries
        // after it.
        stateList.addState(new int[] {}, normal);
        return stateList;
    }
    
    /**
     * Repeats the source rectangle at its own size across dest, row by row, using ceiling division
     * for the counts. Example: a dest height of 25 with a source height of 10 gives 2 + 1 = 3
     * rows. The last row spans only 20-25, and the whole source is squeezed into that shorter
     * rectangle rather than cropped.
     */
    private static void drawTiled(Canvas canvas, Bitmap bitmap, Rect source,
            Rect dest, Paint paint) {

        if (canvas == null || bitmap == null || paint == null ||
                source == null || dest == null) {
            return;
        }

        if (source.width() <= 0 || source.height() <= 0 ||
                dest.width() <= 0 || dest.height() <= 0) {
            return;
        }

        int minusHeight = (dest.height() % source.height() == 0) ? 0: 1;
        int vCount = dest.height() / source.height() + minusHeight;

        int minusWidth = (dest.width() % source.width() == 0) ? 0: 1;
        int hCount = dest.width() / source.width() + minusWidth;

        Rect rectDst = new Rect();
        for (int i = 0; i < vCount; i ++) {
            rectDst.top = dest.top + i * source.height();
            rectDst.bottom = rectDst.top + source.height();

            if (rectDst.bottom > dest.bottom) {
                rectDst.bottom = dest.bottom;
            }

            for (int k = 0; k < hCount; k++) {
                rectDst.left = dest.left + k * source.width();
                rectDst.right = rectDst.left + source.width();

                if (rectDst.right > dest.right) {
                    rectDst.right = dest.right;
                }

                canvas.drawBitmap(bitmap, source, rectDst, paint);
            }
        }
    }

    /**
     * Null or empty rectangles draw nothing. Otherwise the region is tiled, or the source
     * rectangle is stretched to fill dest.
     */
    private static void drawRegion(Canvas canvas, Bitmap bitmap, Rect source,
            Rect dest, Paint paint, boolean isTiled) {
        if (canvas == null || bitmap == null || paint == null ||
                source == null || dest == null) {
            return;
        }

        if (source.width() <= 0 || source.height() <= 0 ||
                dest.width() <= 0 || dest.height() <= 0) {
            return;
        }

        if (isTiled) {
            drawTiled(canvas, bitmap, source, dest, paint);
        } else {
            canvas.drawBitmap(bitmap, source, dest, paint);
        }
    }
    
    /**
     * Rounds the raw factor from computeSampleSize up, e.g. 3 becomes 4, 5 becomes 8, 12 becomes
     * 16 and 17 becomes 24.
     */
    private static int roundSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);

        // Round up to a power of two, or to a multiple of 8 above 8
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * Builds a 1-by-height strip split at height / 2; any odd row goes to the bottom color.
     */
    public static Bitmap createVerticalSplitBitmap(int topColor, int bottomColor, int height) {
        Bitmap bitmap = Bitmap.createBitmap(1, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setColor(topColor);
        canvas.drawRect(0, 0, 1, height / 2, paint);
        paint.setColor(bottomColor);
        canvas.drawRect(0, height / 2, 1, height, paint);

        return bitmap;
    }

    /**
     * toRoundedCorners always draws into a new bitmap, so the input can be recycled here; callers
     * must not touch it afterwards.
     */
    public static Bitmap toRoundedCornersAndRecycle(Bitmap bitmap, float round) {
        if (bitmap == null) {
            return null;
        }
        Bitmap bitmapRounded = toRoundedCorners(bitmap, round);
        bitmap.recycle();
        return bitmapRounded;
    }

    /**
     * Paths that StringUtils.isBlank rejects, and files that fail to decode, both yield null.
     */
    public static Drawable loadDrawable(String filePath) {
        if (StringUtils.isBlank(filePath)) {
            return null;
        }
        Bitmap bitmap = loadBitmap(filePath);
        if (bitmap == null) {
            return null;
        }

        // A bitmap that carries a nine-patch chunk becomes a NinePatchDrawable with empty padding,
        // using the path as its name; any other bitmap is wrapped in a plain BitmapDrawable.
        byte[] chunk = bitmap.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(bitmap, chunk, new Rect(), filePath);
        } else {
            return new BitmapDrawable(bitmap);
        }
    }

    /**
     * Safe to call with null or with an already recycled bitmap; it does nothing in either case.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
