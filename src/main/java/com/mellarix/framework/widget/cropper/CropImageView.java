/*
 * Shows a bitmap scaled to fit inside the padding and lets the user pick a rectangle on it.
 * resetFrame computes imageRect (the bitmap's place in the view) and the starting frame, and runs
 * again whenever the bitmap, the ratio settings or the view size change. onTouchEvent stores the
 * grabbed part in handle on ACTION_DOWN, then moves or resizes frame on each ACTION_MOVE. onDraw
 * reads handle to decide on guidelines. getCroppedImage maps frame from view pixels back to bitmap
 * pixels through imageRect.
 */
package com.mellarix.framework.widget.cropper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mellarix.framework.R;

/**
 * 图片裁剪视图：居中显示图片，上面是可拖动、可拉角缩放的裁剪框<br>
 * Dragging inside the frame moves it; dragging a corner resizes it, keeping the aspect ratio
 * when it is fixed. The frame stays on the image. {@link #getCroppedImage()} returns the part of
 * the bitmap under the frame.
 */
public class CropImageView extends View {

    /**
     * 辅助线：不显示、拖动时显示、一直显示
     */
    public static final int GUIDELINES_OFF = 0;
    /**
     * With this mode, guidelines are drawn while handle is not HANDLE_NONE, that is from a down on
     * a corner or inside the frame until up or cancel.
     */
    public static final int GUIDELINES_ON_TOUCH = 1;
    public static final int GUIDELINES_ON = 2;

    /**
     * Which part of the frame the current gesture grabbed: set on ACTION_DOWN, read on each move
     * and by onDraw, and reset on up or cancel.
     */
    private static final int HANDLE_NONE = 0;
    private static final int HANDLE_MOVE = 1;
    private static final int HANDLE_TOP_LEFT = 2;
    private static final int HANDLE_TOP_RIGHT = 3;
    private static final int HANDLE_BOTTOM_LEFT = 4;
    private static final int HANDLE_BOTTOM_RIGHT = 5;

    /**
     * While this is null, nothing is drawn, frame stays empty so touches are refused, and
     * getCroppedImage returns null.
     */
    private Bitmap bitmap;

    /**
     * 图片在视图中的位置，裁剪框
     */
    private final RectF imageRect = new RectF();
    /**
     * Both rects are in view pixels. They stay empty until there is both a bitmap and a non-zero
     * inner size.
     */
    private final RectF frame = new RectF();

    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixAspectRatio;
    private int guidelines = GUIDELINES_ON_TOUCH;

    private int handle = HANDLE_NONE;
    /**
     * Used only for the deltas of a whole-frame move; a corner drag uses the pointer's absolute
     * position.
     */
    private float lastX;
    private float lastY;

    /**
     * Sizes given in dp and turned into pixels here; at density 3, touchRadius is 72 px and
     * minFrameSize is 120 px.
     */
    private final float touchRadius;
    private final float minFrameSize;
    private final float cornerLength;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minFrameSize = 40 * density;
        cornerLength = 16 * density;

        maskPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        guidelinePaint.setColor(0x99FFFFFF);
        guidelinePaint.setStrokeWidth(1 * density);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(4 * density);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CropImageView);
        // Math.max keeps both terms at least 1, so the ratio divisions in resetFrame and
        // dragCorner never divide by zero.
        aspectRatioX = Math.max(1, a.getInteger(R.styleable.CropImageView_aspectRatioX, 1));
        aspectRatioY = Math.max(1, a.getInteger(R.styleable.CropImageView_aspectRatioY, 1));
        fixAspectRatio = a.getBoolean(R.styleable.CropImageView_fixAspectRatio, false);
        guidelines = a.getInteger(R.styleable.CropImageView_guidelines, GUIDELINES_ON_TOUCH);
        int imageResource = a.getResourceId(R.styleable.CropImageView_imageResource, 0);
        a.recycle();
        if (imageResource != 0) {
            // The view has no size yet at this point, so resetFrame leaves both rects empty;
            // onSizeChanged lays them out later.
            setImageBitmap(BitmapFactory.decodeResource(getResources(), imageResource));
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetFrame();
    }

    /**
     * 裁剪框的宽高比，固定宽高比时生效
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            return;
        }
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        // An unfixed frame ignores the ratio, so it keeps its current shape.
        if (fixAspectRatio) {
            resetFrame();
        }
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        resetFrame();
    }

    /**
     * @param guidelines {@link #GUIDELINES_OFF}, {@link #GUIDELINES_ON_TOUCH} or
     *                   {@link #GUIDELINES_ON}
     */
    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /**
     * 裁剪框下的图片；没有图片时为null
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        if (imageRect.isEmpty()) {
            return bitmap;
        }
        // One factor serves both axes because resetFrame scales the bitmap uniformly. Example: a
        // 2000 px wide bitmap shown 1080 px wide gives about 1.852, so a frame starting 270 px
        // into the image at 540 px wide maps to x 500 and width 1000.
        float scale = bitmap.getWidth() / imageRect.width();
        // These bounds keep the region inside the bitmap and at least 1 px in size, since
        // Bitmap.createBitmap throws on a region past the source's edges.
        int x = clamp(Math.round((frame.left - imageRect.left) * scale), 0, bitmap.getWidth() - 1);
        int y = clamp(Math.round((frame.top - imageRect.top) * scale), 0, bitmap.getHeight() - 1);
        int width = clamp(Math.round(frame.width() * scale), 1, bitmap.getWidth() - x);
        int height = clamp(Math.round(frame.height() * scale), 1, bitmap.getHeight() - y);
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetFrame();
    }

    /**
     * Fits the image into the view, then puts the frame on it: the largest frame of the ratio when
     * the ratio is fixed, otherwise the image less a tenth on each side.
     */
    private void resetFrame() {
        imageRect.setEmpty();
        frame.setEmpty();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap != null && viewWidth > 0 && viewHeight > 0) {
            // The smaller factor fits the whole bitmap. Example: a 1080x1920 view and a 2000x1000
            // bitmap give min(0.54, 1.92) = 0.54, so the image is 1080x540 at top 690.
            float scale = Math.min((float) viewWidth / bitmap.getWidth(),
                    (float) viewHeight / bitmap.getHeight());
            float width = bitmap.getWidth() * scale;
            float height = bitmap.getHeight() * scale;
            float left = getPaddingLeft() + (viewWidth - width) / 2;
            float top = getPaddingTop() + (viewHeight - height) / 2;
            imageRect.set(left, top, left + width, top + height);
            if (fixAspectRatio) {
                float ratio = (float) aspectRatioX / aspectRatioY;
                // This is the widest frame of the ratio that fits. In the example above, a 1:1
                // ratio gives min(1080, 540) = 540, so the frame is a 540 px square centred on the
                // image.
                float frameWidth = Math.min(width, height * ratio);
                float frameHeight = frameWidth / ratio;
                frame.set(imageRect.centerX() - frameWidth / 2, imageRect.centerY() - frameHeight / 2,
                        imageRect.centerX() + frameWidth / 2, imageRect.centerY() + frameHeight / 2);
            } else {
                frame.set(imageRect);
                // Example: a 1080x540 image is inset by 108 px on the left and right and 54 px on
                // the top and bottom.
                frame.inset(width / 10, height / 10);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (frame.isEmpty()) {
            // There is no frame before layout or without a bitmap; returning false lets the touch
            // pass on.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handle = findHandle(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                // If ACTION_DOWN is not consumed, the view gets none of the rest of that gesture.
                // So a touch outside the frame and its corners falls through to views beneath.
                return handle != HANDLE_NONE;
            case MotionEvent.ACTION_MOVE:
                if (handle == HANDLE_MOVE) {
                    moveFrame(x - lastX, y - lastY);
                } else if (handle != HANDLE_NONE) {
                    dragCorner(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle = HANDLE_NONE;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private int findHandle(float x, float y) {
        // Corners are tested before the interior, and a corner hit may lie up to touchRadius
        // outside the frame. When the frame is smaller than two radii the hit boxes overlap, and
        // the first corner in this order wins.
        if (near(x, y, frame.left, frame.top)) {
            return HANDLE_TOP_LEFT;
        }
        if (near(x, y, frame.right, frame.top)) {
            return HANDLE_TOP_RIGHT;
        }
        if (near(x, y, frame.left, frame.bottom)) {
            return HANDLE_BOTTOM_LEFT;
        }
        if (near(x, y, frame.right, frame.bottom)) {
            return HANDLE_BOTTOM_RIGHT;
        }
        return frame.contains(x, y) ? HANDLE_MOVE : HANDLE_NONE;
    }

    private boolean near(float x, float y, float pointX, float pointY) {
        // The hit area is a square of side 2 * touchRadius, not a circle.
        return Math.abs(x - pointX) <= touchRadius && Math.abs(y - pointY) <= touchRadius;
    }

    private void moveFrame(float dx, float dy) {
        // Each delta is clamped so that no edge passes the image. Example: with the frame 10 px
        // right of the image's left edge, a dx of -30 becomes -10.
        dx = Math.max(imageRect.left - frame.left, Math.min(dx, imageRect.right - frame.right));
        dy = Math.max(imageRect.top - frame.top, Math.min(dy, imageRect.bottom - frame.bottom));
        frame.offset(dx, dy);
    }

    /**
     * Moves the dragged corner to (x, y) while the opposite corner stays put.
     */
    private void dragCorner(float x, float y) {
        boolean left = handle == HANDLE_TOP_LEFT || handle == HANDLE_BOTTOM_LEFT;
        boolean top = handle == HANDLE_TOP_LEFT || handle == HANDLE_TOP_RIGHT;
        float anchorX = left ? frame.right : frame.left;
        float anchorY = top ? frame.bottom : frame.top;
        // This is the room between the fixed corner and the image edge on the dragged side, for
        // example 300 px when the anchor sits 300 px right of imageRect.left.
        float maxWidth = left ? anchorX - imageRect.left : imageRect.right - anchorX;
        float maxHeight = top ? anchorY - imageRect.top : imageRect.bottom - anchorY;
        // The absolute distance means dragging past the anchor never flips the frame; it grows on
        // the dragged side instead. Taking min with the max keeps the lower bound no larger than
        // the upper bound near an edge.
        float width = clamp(Math.abs(x - anchorX), Math.min(minFrameSize, maxWidth), maxWidth);
        float height = clamp(Math.abs(y - anchorY), Math.min(minFrameSize, maxHeight), maxHeight);
        if (fixAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            // Width leads and height follows the ratio. Example: at 16:9, a width of 320 gives a
            // height of 180; if maxHeight is 150, the height becomes 150 and the width about
            // 266.7. In this mode the height can fall below minFrameSize.
            height = width / ratio;
            if (height > maxHeight) {
                height = maxHeight;
                width = height * ratio;
            }
        }
        frame.set(left ? anchorX - width : anchorX, top ? anchorY - height : anchorY,
                left ? anchorX : anchorX + width, top ? anchorY : anchorY + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);

        // 裁剪框外变暗
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, maskPaint);
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, maskPaint);
        // The side bands span only from frame.top to frame.bottom, so no part of the mask is
        // painted twice.
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, maskPaint);

        if (guidelines == GUIDELINES_ON
                || (guidelines == GUIDELINES_ON_TOUCH && handle != HANDLE_NONE)) {
            float thirdWidth = frame.width() / 3;
            float thirdHeight = frame.height() / 3;
            for (int i = 1; i <= 2; i++) {
                canvas.drawLine(frame.left + thirdWidth * i, frame.top,
                        frame.left + thirdWidth * i, frame.bottom, guidelinePaint);
                canvas.drawLine(frame.left, frame.top + thirdHeight * i,
                        frame.right, frame.top + thirdHeight * i, guidelinePaint);
            }
        }

        canvas.drawRect(frame, borderPaint);
        // The sign arguments point each corner's two arms into the frame.
        drawCorner(canvas, frame.left, frame.top, 1, 1);
        drawCorner(canvas, frame.right, frame.top, -1, 1);
        drawCorner(canvas, frame.left, frame.bottom, 1, -1);
        drawCorner(canvas, frame.right, frame.bottom, -1, -1);
    }

    private void drawCorner(Canvas canvas, float x, float y, int directionX, int directionY) {
        canvas.drawLine(x, y, x + cornerLength * directionX, y, cornerPaint);
        canvas.drawLine(x, y, x, y + cornerLength * directionY, cornerPaint);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }
}
