/*
 * Draws the keys of a SoftKeyboard and turns touches into key events for a KeyEventListener.
 * setKeyboard takes the keyboard from SoftKeyboardCache, sized from ImeDimensions. onDraw walks
 * the rows and calls drawKey, which picks pressed or normal styling by checking keyPressed and
 * comparing each key with currentKey. onTouchEvent drives selection: a down calls selectKeyAt, a
 * move may hand over to findKeyAt or open the balloon popup, and an up calls pressKeyAt and then
 * dispatches. currentKey, keyPressed, longPressed, showingPopupText and pendingYs are shared by
 * the touch handler, the popup code and the two Handler tasks made in the constructor.
 */
package com.mellarix.wubiime.ime.widget.softkeyboardview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mellarix.framework.utils.BitmapUtils;
import com.mellarix.framework.utils.DisplayUtils;
import com.mellarix.framework.utils.LogUtils;
import com.mellarix.framework.utils.ResourceUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.ImeDimensions;
import com.mellarix.wubiime.ime.ImeSettings;
import com.mellarix.wubiime.ime.KeySoundPlayer;
import com.mellarix.wubiime.ime.SkinManager;
import com.mellarix.wubiime.ime.widget.BalloonPopup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SoftKeyboardView extends View {

    private SoftKeyboard softKeyboard;

    /**
     * Key under the active pointer. drawKey shows it as pressed only while keyPressed is also
     * true.
     */
    private SoftKey currentKey;

    /**
     * Collects the bounds of keys whose look changed, so invalidate redraws only that area. onDraw
     * empties it after every draw.
     */
    private Rect dirtyRect;

    /**
     * Position of the last accepted touch event, with touchLastY below it. It is used to drop
     * moves of 6 pixels or less on both axes.
     */
    private int touchLastX;

    private int touchLastY;

    /**
     * X at pointer down. A horizontal move of 50 pixels or more away from it sets longPressed,
     * which stops key tracking for the gesture.
     */
    private int touchDownX;

    Context context;

    private boolean qwerty;

    private float mainTextSize;

    private float subTextSize;

    private Drawable languageKeyIcon;

    /**
     * True from selection until release or hideBalloon. drawKey uses it together with currentKey
     * to pick pressed colours and backgrounds.
     */
    private boolean keyPressed;

    /**
     * Y values from move events at or above the current key's bottom edge. More than two entries
     * is read as an upward slide.
     */
    private List<Integer> pendingYs;

    /**
     * True while a pointer is down. RepeatTask only repeats or opens popups while it is set.
     */
    private volatile boolean touchActive;

    /**
     * Once set during a gesture, later moves return early and the up event skips the normal
     * dispatch path.
     */
    private volatile boolean longPressed;

    private SoftKeyboardView.RepeatTask repeatTask;

    private SoftKeyboardView.LongPressTask longPressTask;

    private BalloonPopup balloonPopup;

    /**
     * Reused x/y pair handed to the balloon. x centres the balloon over the key and y places it
     * above the key.
     */
    private int[] balloonOffset;

    private int balloonGap;

    /**
     * Set when the balloon shows the key's top label. On release it selects onKeyClick instead of
     * onKeyLongPress.
     */
    private volatile boolean showingPopupText;

    private float textPaddingTop;

    private float textPaddingBottom;

    private Paint paint;

    /**
     * When true, onDraw asks each key to fit its rect to the current view size before drawing it.
     */
    private boolean selfAdaptingRects;

    /**
     * Indexed by each key's style index for backgrounds and text colours.
     */
    private KeyStyle[] keyStyles;

    private boolean dimmed;

    /**
     * The value -1 leaves key background alpha unchanged.
     */
    private int keyAlpha;

    private SkinManager keyboardTheme;

    /**
     * Refreshed from ImeSettings.isAutoCandidate before each popup. It selects the popup
     * background and forces white popup text.
     */
    private boolean darkTheme;

    /**
     * Set when the finger slid into the popup region or upward. Combined with enough pendingYs, it
     * makes release send onKeyRelease.
     */
    private boolean slideMode;

    private ImeSettings imePreferences;

    private KeySoundPlayer feedback;

    private int keyGap;

    /**
     * Twelve key gaps. Label text is fitted to the key width minus this value, and icons are inset
     * by half of it on each side.
     */
    private int keyInset;

    /**
     * Press start time for the '.' key. RepeatTask overwrites it with the held duration.
     */
    private long keyPressTime;

    /**
     * Set by a first-pointer down and cleared when a second pointer takes over. It decides whether
     * a second pointer commits the first key.
     */
    private boolean secondPointerDown;

    private SoftKeyboardView.KeyEventListener listener;

    /**
     * Set when a second pointer goes down. It is cleared only by a first-pointer down, or by a
     * second-pointer up that is not long-pressed, because those are the only paths that fall
     * through to the end of onTouchEvent.
     */
    private boolean multiTouch;

    /**
     * Resolves the shared singletons and dimension resources once. The closing setIsQwerty(true)
     * loads the QWERTY text sizes, so mainTextSize and subTextSize are set before any draw.
     */
    public SoftKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        keyPressed = false;
        dirtyRect = new Rect();
        touchActive = false;
        longPressed = false;
        showingPopupText = false;
        balloonOffset = new int[2];
        selfAdaptingRects = true;
        darkTheme = false;
        slideMode = false;
        secondPointerDown = false;
        multiTouch = false;
        this.context = context;
        feedback = KeySoundPlayer.getInstance(this.context);
        imePreferences = ImeSettings.getInstance(this.context);
        keyboardTheme = SkinManager.getInstance(this.context);
        paint = new Paint();
        paint.setAntiAlias(true);
        pendingYs = new ArrayList<>();
        repeatTask = new SoftKeyboardView.RepeatTask();
        longPressTask = new SoftKeyboardView.LongPressTask();
        balloonGap = 0;
        balloonPopup = new BalloonPopup(this.context, this, View.MeasureSpec.AT_MOST);
        textPaddingTop = ResourceUtils.getDimension(this.context, R.dimen.key_text_pading_top);
        textPaddingBottom = ResourceUtils.getDimension(this.context, R.dimen.key_text_pading_bottom);
        keyStyles = keyboardTheme.getSoftKeyTypes();
        keyAlpha = keyboardTheme.getSkinType();
        keyGap = ResourceUtils.getDimensionPixelSize(this.context,
                R.dimen.key_gap);
        keyInset = 12 * keyGap;
        setIsQwerty(true);
    }

    /**
     * Draws one key: first the background inset by the keyboard margins, then either an icon
     * centred in the key or the main label with an optional sub-label above it. The icon path wins
     * whenever an icon exists, so labels are ignored on icon keys.
     */
    private void drawKey(Canvas canvas, SoftKey key, int xOffset, int yOffset) {
        Drawable background;
        if (keyPressed && key == currentKey) {
            background = keyStyles[key.getStyleIndex()].getPressedBackground();
        } else {
            background = keyStyles[key.getStyleIndex()].getBackground();
        }
        if (background != null) {
            if (keyAlpha != -1) {
                background.setAlpha(keyAlpha);
            }
            // The margin is taken off both sides, so each key shrinks by twice the margin per
            // axis. For example, a margin of 3 on a 60-pixel key leaves a 54-pixel background.
            background.setBounds(key.left + xOffset, key.top + yOffset, key.right - xOffset, key.bottom - yOffset);
            background.draw(canvas);
        }
        String keyLabel = key.getLabel();
        Drawable keyIcon = key.getIcon();
        // -4 is the language switch key, which may use a custom icon
        if (key.getKeyCode() == -4 && languageKeyIcon != null) {
            keyIcon = languageKeyIcon;
        } else if (keyIcon != null) {
            // Style 0 icons are tinted with the style's pressed or normal text colour. Icons of
            // every other style go through createIcon with 0.
            if (key.getStyleIndex() == 0) {
                if (keyPressed && key == currentKey) {
                    keyIcon = keyboardTheme.createTintedIcon(
                            BitmapUtils.drawableToBitmap(keyIcon), keyStyles[0].getPressedTextColor());
                } else {
                    keyIcon = keyboardTheme.createTintedIcon(
                            BitmapUtils.drawableToBitmap(keyIcon), keyStyles[0].getTextColor());
                }
            } else {
                keyIcon = keyboardTheme.createIcon(
                        BitmapUtils.drawableToBitmap(keyIcon), 0);
            }
        }
        int top;
        if (keyIcon != null) {
            // The icon box narrows the key by keyInset/2 on each side, and the icon is centred in
            // it at its intrinsic size. For example, a 60-wide box and a 24-wide icon give 18 on
            // each side. Negative margins clamp to 0, so an oversized icon is squeezed to the box.
            Rect rect = new Rect(key.left + keyInset / 2, key.top,
                    key.right - keyInset / 2, key.bottom);
            int left = (rect.width() - keyIcon.getIntrinsicWidth()) / 2;
            if (left < 0) {
                left = 0;
            }
            int right = rect.width() - keyIcon.getIntrinsicWidth() - left;
            if (right < 0) {
                right = 0;
            }
            top = (rect.height() - keyIcon.getIntrinsicHeight()) / 2;
            if (top < 0) {
                top = 0;
            }
            int bottom = rect.height() - keyIcon.getIntrinsicHeight() - top;
            if (bottom < 0) {
                bottom = 0;
            }
            keyIcon.setBounds(rect.left + left, rect.top + top, rect.right - right,
                    rect.bottom - bottom);
            keyIcon.draw(canvas);
        } else if (keyLabel != null) {
            String highText = key.getTopLabel();
            String lowtext = key.getBottomLabel();
            // The main label size starts at mainTextSize and is fitted to the key width minus
            // keyInset.
            float text1Size = DisplayUtils.fitTextSize(keyLabel,
                    key.getWidth() - keyInset, mainTextSize);
            float baseY;
            Paint.FontMetricsInt metrics;
            Paint.FontMetricsInt subMetrics;
            Paint.FontMetricsInt secondMetrics;
            if (highText != null) {
                float text2Size;
                if (keyPressed && key == currentKey) {
                    paint.setColor(keyStyles[key.getStyleIndex()].getPressedSubTextColor());
                } else {
                    paint.setColor(keyStyles[key.getStyleIndex()].getSubTextColor());
                }
                paint.setTextSize(text1Size);
                metrics = paint.getFontMetricsInt();
                float largeTextHeight = (float) (metrics.descent - metrics.ascent);
                text2Size = DisplayUtils.fitTextSize(highText,
                        key.getWidth() - keyInset, subTextSize);
                paint.setTextSize(text2Size);
                subMetrics = paint.getFontMetricsInt();
                float smallTextHeight = (float) (subMetrics.descent - subMetrics.ascent);
                // This is the gap above the centred main label. It is raised to at least the
                // sub-label height plus both paddings, so the sub-label fits. For example, a key
                // height of 80 with main text height 30 gives 25. With sub height 12 and paddings
                // of 4 the minimum is 20, so 25 stays.
                float totalHeightLarge = (key.getHeight() - largeTextHeight) / 2.0F;
                if (totalHeightLarge < textPaddingBottom + smallTextHeight
                        + textPaddingTop) {
                    totalHeightLarge = textPaddingBottom + smallTextHeight + textPaddingTop;
                }
                // Baseline that puts the bottom of the sub-label's descent textPaddingTop above
                // the top of the main text.
                float highTextY = (float) key.top + totalHeightLarge
                        - textPaddingTop
                        - (float) subMetrics.descent;
                canvas.drawText(highText,
                        (float) key.left
                                + (key.getWidth() - paint.measureText(highText)) / 2.0F, highText.equals(".")
                                ? highTextY - 6.0F
                                : highTextY, paint);

                paint.setTextSize(text1Size);
                secondMetrics = paint.getFontMetricsInt();
                // Ascent is negative, so subtracting it puts the main text's top right at the end
                // of the gap.
                baseY = (float) key.top + totalHeightLarge
                        - (float) secondMetrics.ascent;
            } else {
                // A bottom label is placed exactly like a top label, above the main text. The main
                // label is then centred vertically without regard to it.
                if (lowtext != null) {
                    float text2Size;
                    if (keyPressed && key == currentKey) {
                        paint.setColor(keyStyles[key.getStyleIndex()].getPressedSubTextColor());
                    } else {
                        paint.setColor(keyStyles[key.getStyleIndex()].getSubTextColor());
                    }
                    paint.setTextSize(text1Size);
                    metrics = paint.getFontMetricsInt();
                    float largeTextHeight = (float) (metrics.descent - metrics.ascent);
                    text2Size = DisplayUtils.fitTextSize(lowtext,
                            key.getWidth() - keyInset, subTextSize);
                    paint.setTextSize(text2Size);
                    subMetrics = paint.getFontMetricsInt();
                    float smallTextHeight = (float) (subMetrics.descent - subMetrics.ascent);
                    float totalHeightLarge = (key.getHeight() - largeTextHeight) / 2.0F;
                    if (totalHeightLarge < textPaddingBottom + smallTextHeight
                            + textPaddingTop) {
                        totalHeightLarge = textPaddingBottom + smallTextHeight + textPaddingTop;
                    }
                    float lowTextY = (float) key.top + totalHeightLarge
                            - textPaddingTop
                            - (float) subMetrics.descent;
                    canvas.drawText(
                            lowtext,
                            (float) key.left
                                    + (key.getWidth() - paint.measureText(lowtext)) / 2.0F,
                            lowtext.equals(".") ? lowTextY - 6.0F
                                    : lowTextY, paint);
                }

                paint.setTextSize(text1Size);
                secondMetrics = paint.getFontMetricsInt();
                // top is reused here as the main text height.
                top = secondMetrics.descent - secondMetrics.ascent;
                float totalHeightLarge = (key.getHeight() - top) / 2.0F;
                baseY = (float) key.top + totalHeightLarge
                        - (float) secondMetrics.ascent;
            }
            // The colour is set after the sub-label is drawn because both share one Paint.
            if (keyPressed && key == currentKey) {
                paint.setColor(keyStyles[key.getStyleIndex()].getPressedTextColor());
            } else {
                paint.setColor(keyStyles[key.getStyleIndex()].getTextColor());
            }

            canvas.drawText(
                    keyLabel,
                    (float) key.left + (key.getWidth() - paint.measureText(keyLabel)) / 2.0F,
                    baseY, paint);
        }
    }

    /**
     * Shows the balloon at offsets, or moves it if it is already visible while keeping its current
     * size. Background alpha is forced to 200 on each call. Every caller shown passes false for
     * clearAnimation.
     */
    private void showBalloon(BalloonPopup mBalloonPopup, int[] offsets, boolean clearAnimation) {
        if (clearAnimation) {
            mBalloonPopup.delayedDismiss(0L);
        }
        mBalloonPopup.getBackground().setAlpha(200);
        if (!mBalloonPopup.isShowing()) {
            LogUtils.logInfoMessage("SoftKeyboardView",
                    new StringBuilder()
                            .append("delayedShow this ").append(this).append(", balloon = ")
                            .append(mBalloonPopup).toString());

            mBalloonPopup.delayedShow(
                    0L, offsets);
        } else {
            mBalloonPopup.delayedUpdate(
                    0L, offsets, mBalloonPopup.getWidth(), mBalloonPopup.getHeight());
        }
    }

    /**
     * Null keys are dropped, and with no listener the event is lost. The release and long-press
     * dispatchers below follow the same rule.
     */
    private void dispatchKeyPressed(SoftKey key) {
        if (key == null) {
            return;
        }

        if (listener != null) {
            listener.onKeyClick(key);
        }
    }

    private void dispatchKeyLongPressed(SoftKey key, int helperPos) {
        if (key == null) {
            return;
        }

        if (listener != null) {
            listener.onKeyLongPress(key, helperPos);
        }
    }

    /**
     * Fills the balloon for currentKey, which must be non-null, and shows it above the key. Only
     * keys with a top label or a popup icon get a balloon. showPopupTxtFirst shows the top label
     * instead of the main label and sets showingPopupText, which changes the dispatch on release.
     */
    private void showKeyPopup(boolean showPopupTxtFirst) {
        darkTheme = ImeSettings.getInstance(context).isAutoCandidate();

        if (currentKey.getTopLabel() != null || currentKey.getPopupIcon() != null) {
            ImeDimensions mImeDimensions = ImeDimensions.getInstance(context);
            setBaloonPopupBackdround(darkTheme);

            int balloonMaxWidth = mImeDimensions.getBalloonMaxWidth();
            int balloonMaxHeight = mImeDimensions.getBalloonMaxHeight();
            float popupTextH = mImeDimensions.getPopupTextHeight(currentKey.keyType.getTextSizeMode() != 0);

            Drawable popupIcon = currentKey.getPopupIcon();
            if (popupIcon != null) {
                balloonPopup.setBalloonIcon(popupIcon, balloonMaxWidth, balloonMaxHeight);
            } else {
                int index = currentKey.getStyleIndex();
                int popupColor = keyStyles[index].getPopupTextColor();
                if (darkTheme) {
                    popupColor = ResourceUtils.getColor(context, R.color.white);
                }

                String text = currentKey.getLabel();

                if (showPopupTxtFirst) {
                    text = currentKey.getTopLabel();
                    showingPopupText = true;
                }

                // Balloon text size is three quarters of popupTextH, so 40 becomes 30.
                balloonPopup.setBalloonText(text, popupTextH - popupTextH / 4.0F,
                        currentKey.isPopupEnabled(), popupColor, balloonMaxWidth, balloonMaxHeight);
            }

            // Centres the balloon over the key. A 60-wide key with a 100-wide balloon gives
            // key.left minus 20.
            balloonOffset[0] = getPaddingLeft()
                    + currentKey.left
                    + -(balloonPopup.getWidth() - currentKey.getWidth()) / 2;
            // Puts the balloon's bottom edge balloonGap above the key's top edge.
            balloonOffset[1] = getPaddingTop()
                    + currentKey.top - balloonPopup.getHeight() - balloonGap;

            showBalloon(balloonPopup, balloonOffset, false);

            // Each recorded slide Y shows the balloon again with its top two balloon heights above
            // that Y, so the last Y sets the final position.
            if (pendingYs != null && pendingYs.size() > 0) {
                Iterator<Integer> iterator = pendingYs.iterator();
                while (iterator.hasNext()) {
                    int y = iterator.next().intValue();
                    balloonOffset[1] = y - 2 * balloonPopup.getHeight();
                    showBalloon(
                            balloonPopup, balloonOffset, false);
                }
            } else if (longPressed) {
                showingPopupText = false;
                longPressed = false;
                balloonPopup.setBalloonText(currentKey.getLabel(), popupTextH - popupTextH / 4.0F,
                        currentKey.isPopupEnabled(), ResourceUtils.getColor(context, R.color.white),
                        balloonMaxWidth, balloonMaxHeight);
            }
        }

    }

    /**
     * A null keyboard keeps the previous one and returns false. A keyboard background replaces the
     * view background; without one the old background stays.
     */
    private boolean setSoftKeyboard(SoftKeyboard keyboard) {
        if (keyboard == null) {
            return false;
        }

        softKeyboard = keyboard;
        Drawable background = keyboard.getBackground();
        if (background != null) {
            setBackgroundDrawable(background);
        }

        return true;
    }

    private void dispatchKeyReleased(SoftKey key) {
        if (key == null) {
            return;
        }

        if (listener != null) {
            listener.onKeyRelease(key);
        }

    }

    private void playKeySound() {
        if (imePreferences != null && imePreferences.isSoundEnabled()) {
            feedback.playKeySound(imePreferences.getKeySoundVolume());
        }
    }

    private void performHaptic() {
        // Vibration is gated on isKeyVibrateEnabled().
        if (imePreferences != null && imePreferences.isKeyVibrateEnabled()) {
            DisplayUtils.vibrate(context, imePreferences.getKeyVibrateTime());
        }

    }

    /**
     * Dark mode uses a drawable resource. Otherwise the background is a rounded rect with radius
     * 10, filled with the skin colour returned for index 15.
     */
    private void setBaloonPopupBackdround(boolean isDark) {
        if (isDark) {
            balloonPopup.setBalloonBackgroundResource(R.drawable.popup_mellarix_bg);
        } else {
            Drawable popupBG = BitmapUtils.createRoundRectDrawable(10, 10, 10,
                    10, keyboardTheme.getColor(15));
            balloonPopup.setBalloonBackground(popupBG);
        }

    }

    /**
     * Used during moves. It keeps currentKey while the point stays inside it. Otherwise it marks
     * that key's rect dirty and reselects with adjust set to true, which skips sound and
     * vibration. It returns null when no key is current.
     */
    public SoftKey findKeyAt(int x, int y) {
        if (currentKey == null) {
            return null;
        } else if (currentKey.contains(x - getPaddingLeft(), y - getPaddingTop())) {
            return currentKey;
        } else {
            dirtyRect.union(currentKey.left, currentKey.top, currentKey.right,
                    currentKey.bottom);
            return selectKeyAt(x, y, true);
        }
    }

    /**
     * Maps a view point, with padding removed, to a key and makes that key current. With adjust
     * true, reselecting the same key does nothing, and a new key gets no sound or vibration.
     * keyPressed is cleared first and set again only for a newly chosen key.
     */
    public SoftKey selectKeyAt(int x, int y, boolean adjust) {
        keyPressed = false;

        boolean sameKey = false;
        SoftKey keyToPress = softKeyboard.mapToKey(x - getPaddingLeft(), y - getPaddingTop());

        if (adjust) {
            if (keyToPress == currentKey) {
                sameKey = true;
            }

            currentKey = keyToPress;
        } else {
            currentKey = keyToPress;
        }

        if (!sameKey && currentKey != null) {
            keyPressed = true;
            showingPopupText = false;
            if (!adjust) {
                playKeySound();
                performHaptic();
            }

            // The repeat timer is restarted only for keys with a long press or the '.' label. For
            // every other key it is stopped.
            if (!currentKey.hasLongPress() && (StringUtils.isBlank(currentKey.getLabel())
                    || !currentKey.getLabel().equals("."))) {
                repeatTask.cancel();
            } else {
                repeatTask.cancel();
                repeatTask.schedule();
            }

            dirtyRect.union(currentKey.left, currentKey.top, currentKey.right,
                    currentKey.bottom);
            invalidate(dirtyRect);

            boolean trigerShowPopupWindow;
            // Popup rule by mode string: QWERTY shows a popup unless the mode is "3", and other
            // layouts show one only when the mode is "2".
            if (qwerty) {
                trigerShowPopupWindow = currentKey.isPopupEnabled()
                        && !imePreferences.getKeyPopupMode().equals("3");
            } else {
                trigerShowPopupWindow = currentKey.isPopupEnabled()
                        && imePreferences.getKeyPopupMode().equals("2");
            }

            darkTheme = ImeSettings.getInstance(context).isAutoCandidate();
            String curKey = currentKey.getLabel();
            // Labels that DisplayUtils reports as no-popup never get a balloon.
            if (!StringUtils.isBlank(curKey) && DisplayUtils.isNoPopupText(curKey)) {
                trigerShowPopupWindow = false;
            }

            if (trigerShowPopupWindow) {
                showKeyPopup(false);
            } else {
                // For '.', the balloon is left alone and the press time starts the hold that
                // RepeatTask checks against 600 ms. For other keys the balloon closes at once.
                if (!StringUtils.isBlank(currentKey.keyText)
                        && currentKey.keyText.equals(".")) {
                    keyPressTime = System.currentTimeMillis();
                } else {
                    balloonPopup.delayedDismiss(0L);
                }
            }

            return currentKey;
        } else {
            return currentKey;
        }
    }

    public void dismissBalloon() {
        if (balloonPopup == null) {
            return;
        }

        LogUtils.logInfoMessage("SoftKeyboardView",
                new StringBuilder()
                        .append("dismissBalloon() this ").append(this)
                        .append(", mBalloonPopup = ").append(balloonPopup).toString());

        balloonPopup.delayedDismiss(0L);
    }

    /**
     * Ends the pressed look. It acts only while keyPressed is true: it redraws the current key (or
     * the whole view when there is none), stops repeating and dismisses the balloon after duration
     * ms.
     */
    public void hideBalloon(long duration) {
        if (!keyPressed) {
            return;
        }

        keyPressed = false;
        if (currentKey != null) {
            // An empty dirtyRect falls back to the current key's bounds. A non-empty one already
            // covers the keys touched earlier.
            if (dirtyRect.isEmpty()) {
                dirtyRect.set(currentKey.left, currentKey.top,
                        currentKey.right, currentKey.bottom);
            }

            invalidate(dirtyRect);
        } else {
            invalidate();
        }

        if (repeatTask != null) {
            repeatTask.cancel();
        }

        balloonPopup.delayedDismiss(duration);
    }

    /**
     * Ignored until a keyboard has been set.
     */
    public void setToggleStates(ToggleStates toggleStates) {
        if (softKeyboard != null) {
            softKeyboard.setToggleStates(toggleStates);
            invalidate();
        }

    }

    /**
     * Uses keyboardId as both the cache id and the layout id, sized from ImeDimensions. It returns
     * false when context is null or nothing loads.
     */
    public boolean setKeyboard(int keyboardId) {
        if (context == null) {
            return false;
        }

        ImeDimensions mImeDimensions = ImeDimensions.getInstance(context);
        int softkeyboardWidth = mImeDimensions.getKeyboardWidth();
        int softkeyboardHeight = mImeDimensions.getKeyboardHeight();

        SoftKeyboard keyboard = SoftKeyboardCache.getInstance().loadSoftKeyboard(
                keyboardId, keyboardId,
                softkeyboardWidth, softkeyboardHeight, context);

        return setSoftKeyboard(keyboard);
    }

    /**
     * Release step: it clears the pressed look, redraws the key and dismisses the balloon after 80
     * ms. It returns currentKey only if the point is still inside it, but currentKey is kept
     * either way, and onTouchEvent dispatches it regardless of the return value.
     */
    public SoftKey pressKeyAt(int x, int y) {
        keyPressed = false;
        if (currentKey == null) {
            return null;
        } else {
            dirtyRect.union(currentKey.left, currentKey.top, currentKey.right,
                    currentKey.bottom);
            invalidate(dirtyRect);
            if (balloonPopup != null) {
                balloonPopup.delayedDismiss(80L);
            }

            return !currentKey.contains(x - getPaddingLeft(), y - getPaddingTop()) ? null
                    : currentKey;
        }
    }

    /**
     * Stops repeating and dismisses the balloon at once, leaving keyPressed and currentKey as they
     * are.
     */
    public void cancelKeyPress() {
        if (repeatTask != null) {
            repeatTask.cancel();
        }

        dismissBalloon();
    }

    public ToggleStates getCurrentToggleStates() {
        return softKeyboard == null ? null : softKeyboard.getToggleStates();
    }

    public SoftKeyboard getSoftKeyboard() {
        return softKeyboard;
    }

    /**
     * Draws in padded coordinates so key rects need no padding offset. The touch code subtracts
     * padding to match.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (softKeyboard == null) {
            return;
        }

        canvas.translate(getPaddingLeft(), getPaddingTop());

        int keyCount = softKeyboard.getRowCount();
        int offsetX = softKeyboard.getKeyMarginX(context);
        int offsetY = softKeyboard.getKeyMarginY(context);

        for (int row = 0; row < keyCount; row++) {
            SoftKeyboard.KeyRow keyRow = softKeyboard.getKeyRow(row);
            if (keyRow != null) {
                List<SoftKey> keys = keyRow.keys;
                int keySize = keys.size();

                for (int j = 0; j < keySize; j++) {
                    SoftKey key = keys.get(j);
                    if (selfAdaptingRects) {
                        key.adjustRect(getWidth(), getHeight());
                    }

                    drawKey(canvas, key, offsetX, offsetY);
                }
            }
        }

        // When dimmed, a full-view rectangle in this colour is drawn over the keys.
        if (dimmed) {
            paint.setColor(-1610612736);
            canvas.drawRect(0.0F, 0.0F, (float) getWidth(),
                    (float) getHeight(), paint);
        }

        // Clearing this means the next press starts a fresh dirty area.
        dirtyRect.setEmpty();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Action codes are raw MotionEvent values: 0 down, 1 up, 2 move, 3 cancel, 261 second-pointer
     * down and 262 second-pointer up. Every path returns true, so the view keeps receiving the
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        super.onTouchEvent(me);

        if (me == null) {
            return false;
        }

        int touchX = (int) me.getX();
        int touchY = (int) me.getY();
        // Moves within 6 pixels are swallowed before touchLast is updated, so slow drift adds up
        // until it crosses the threshold.
        if (me.getAction() == 2 && Math.abs(touchX - touchLastX) <= 6
                && Math.abs(touchY - touchLastY) <= 6) {
            return true;
        }

        touchLastX = touchX;
        touchLastY = touchY;
        int pointerCount = me.getPointerCount();
        int action = me.getAction();

        switch (action) {
            // Resets gesture state and clears any leftover press, then selects the key with sound
            // and vibration.
            case 0:
                slideMode = false;
                touchDownX = (int) me.getX();
                hideBalloon(0L);
                touchActive = true;
                longPressed = false;
                currentKey = null;
                selectKeyAt(touchX, touchY, false);
                secondPointerDown = true;
                break;
            case 1:
                repeatTask.cancel();
                touchActive = false;
                // An upward slide over a key with a top label or popup sends onKeyRelease and
                // marks the gesture long-pressed, which skips the click path below.
                if (pendingYs.size() > 2 && slideMode
                        && (currentKey.getTopLabel() != null || currentKey.isPopupEnabled())) {
                    dispatchKeyReleased(currentKey);
                    longPressed = true;
                }

                // Cleared before dispatch so the next gesture starts with no slide history.
                pendingYs.clear();

                // A plain tap goes to onKeyClick if popup text was showing, otherwise to
                // onKeyLongPress with 0.
                if (!longPressed) {
                    pressKeyAt(touchX, touchY);
                    if (showingPopupText) {
                        dispatchKeyPressed(currentKey);
                    } else {
                        dispatchKeyLongPressed(currentKey, 0);
                    }
                } else {
                    if (multiTouch && !secondPointerDown) {
                        dispatchKeyLongPressed(currentKey, 0);
                    }

                    hideBalloon(0L);
                }
                return true;
            case 2:
                // Moves with two pointers down are ignored.
                if (pointerCount == 2) {
                    return true;
                }

                // Moves outside the view bounds change nothing.
                if (touchX >= 0 && touchX < getWidth() && touchY >= 0
                        && touchY < getHeight()) {
                    if (Math.abs(touchX - touchDownX) >= 50) {
                        LogUtils.logInfoMessage("com",
                                new StringBuilder()
                                        .append("sbk ACTION_MOVE  mTouchDownX = ")
                                        .append(touchDownX).append(", x = ").append(touchX).toString());

                        longPressed = true;
                    }

                    if (currentKey == null) {
                        return true;
                    }

                    // Only Y values at or above the key's bottom edge are recorded, so more than
                    // two of them count as an upward slide.
                    if (touchY <= currentKey.bottom) {
                        pendingYs.add(Integer.valueOf(touchY));
                    }

                    // n is the key's touch region at the point, and pos is the key's vertical
                    // middle.
                    int n = currentKey.getTouchRegion(touchX - getPaddingLeft(),
                            touchY - getPaddingTop());
                    int pos = currentKey.top
                            + (currentKey.bottom - currentKey.top) / 2;
                    // Checks run in order. The popup region opens the popup directly. Otherwise,
                    // more than two recorded Ys with the finger in the upper half show the top
                    // label. Reaching the outside region, or the edge region on a fresh press,
                    // only marks the gesture long-pressed.
                    if (n == currentKey.popupRegion) {
                        longPressed = true;
                        slideMode = true;
                        longPressTask.run();
                    } else if (pendingYs.size() > 2 && touchY <= pos) {
                        showKeyPopup(true);
                        longPressed = true;
                        slideMode = true;
                    } else if (n == currentKey.outsideRegion
                            || n == currentKey.edgeRegion
                            && !longPressed && touchActive) {
                        longPressed = true;
                    }

                    // Any of these ends tracking: later moves return here without reselecting.
                    if (longPressed) {
                        return true;
                    }

                    // Otherwise the key under the finger may change, and sliding onto no key also
                    // ends tracking.
                    findKeyAt(touchX, touchY);
                    if (currentKey == null) {
                        longPressed = true;
                    }
                    return true;
                }

                return true;
            // Stops repeating and marks the pointer up, but leaves the balloon and the press state
            // in place and sends no key event.
            case 3:
                repeatTask.cancel();
                touchActive = false;
                return true;
            default:
                return true;
            // ACTION_POINTER_DOWN for pointer index 1. The first key is committed with
            // onKeyLongPress if no second pointer came down earlier, and is then released.
            // Selection then moves to the second pointer.
            case 261:
                if (secondPointerDown) {
                    dispatchKeyLongPressed(currentKey, 0);
                }

                // Clears the first key's pressed look and dismisses its balloon before the state
                // reset.
                pressKeyAt(touchX, touchY);
                touchActive = false;
                slideMode = false;
                touchDownX = (int) me.getX();
                hideBalloon(0L);
                touchActive = true;
                longPressed = false;
                currentKey = null;

                int x;
                int y;
                // Reads the position using the id of pointer index 1. If that throws, it falls
                // back to the first pointer's position.
                try {
                    x = (int) me.getX(me.getPointerId(1));
                    y = (int) me.getY(me.getPointerId(1));
                } catch (Exception e) {
                    e.printStackTrace();
                    x = (int) me.getX();
                    y = (int) me.getY();
                }

                selectKeyAt(x, y, false);
                secondPointerDown = false;
                multiTouch = true;
                return true;
            // On second-pointer up, unless the gesture is already long-pressed, the key under that
            // pointer is committed through onKeyLongPress with 0. The gesture is then marked
            // long-pressed, so the first pointer's up only hides the balloon.
            case 262:
                repeatTask.cancel();
                touchActive = false;
                pendingYs.clear();

                if (longPressed) {
                    hideBalloon(0L);
                    return true;
                }

                try {
                    x = (int) me.getX(me.getPointerId(1));
                    y = (int) me.getY(me.getPointerId(1));
                } catch (Exception e) {
                    e.printStackTrace();
                    x = (int) me.getX();
                    y = (int) me.getY();
                }

                pressKeyAt(x, y);

                dispatchKeyLongPressed(currentKey, 0);

                longPressed = true;
        }

        // Reached only by a first-pointer down and by a second-pointer up that is not
        // long-pressed.
        multiTouch = false;
        return true;
    }

    /**
     * Negative gaps are clamped to 0.
     */
    public void setBallonToKeyGap(int ballonToKeyGap) {
        balloonGap = ballonToKeyGap < 0 ? 0 : ballonToKeyGap;
    }

    public void setIsKeyRectSelfAdaption(boolean selfAdaption) {
        selfAdaptingRects = selfAdaption;
    }

    /**
     * Also reloads the main and sub text sizes for the mode. Those sizes are cached fields, so
     * this must run before the next draw to take effect.
     */
    public void setIsQwerty(boolean qwerty) {
        this.qwerty = qwerty;
        ImeDimensions mImeDimensions = ImeDimensions.getInstance(context);
        mainTextSize = mImeDimensions.getMainTextSize(this.qwerty);
        subTextSize = mImeDimensions.getSubTextSize(this.qwerty);
    }

    public void setLanguageKeyIcon(Drawable languageKeyIcon) {
        this.languageKeyIcon = languageKeyIcon;
    }

    public void setSoftKeyboardViewListener(SoftKeyboardView.KeyEventListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the typeface only when the new one is non-null and different. It does not
     * invalidate, so the change shows on the next draw.
     */
    public void setTypeface(Typeface tf) {
        if (tf != null && paint.getTypeface() != tf) {
            paint.setTypeface(tf);
        }
    }

    /**
     * onKeyLongPress carries 0 for ordinary commits, the repeat count while a key repeats, and the
     * held milliseconds for a long '.' press.
     */
    public interface KeyEventListener {
        void onKeyClick(SoftKey sk);

        void onKeyLongPress(SoftKey sk, int helperPos);

        void onKeyRelease(SoftKey sk);
    }

    /**
     * Called directly from the move handler rather than posted. It shows the balloon with the
     * key's top label.
     */
    public class LongPressTask extends Handler implements Runnable {
        @Override
        public void run() {
            showKeyPopup(true);
        }
    }

    /**
     * Posted 650 ms after a key with a long press or the '.' label is selected. For '.', it sends
     * the hold time as a long press when it reaches 600 ms, then cancels. Otherwise, while the
     * pointer is down, keys with a top label or popup icon get the popup, and plain repeatable
     * keys send onKeyLongPress with a rising count and repost themselves.
     */
    public class RepeatTask extends Handler implements Runnable {
        private int repeatCount = 0;

        @Override
        public void run() {
            if (!StringUtils.isBlank(currentKey.getLabel())
                    && currentKey.getLabel().equals(".")) {
                // keyPressTime held the press start and is replaced by the elapsed time. For
                // example, a start at 1000 and a run at 1650 give 650, which passes the 600 ms
                // check.
                keyPressTime = System.currentTimeMillis() - keyPressTime;
                if (keyPressTime >= 600L) {
                    int heldMillis = (int) keyPressTime;
                    dispatchKeyLongPressed(currentKey, heldMillis);
                    longPressed = true;
                }

                // Also dismisses the balloon, so a held '.' ends with no balloon.
                cancelKeyPress();
            } else if (touchActive) {
                ++repeatCount;

                if (currentKey.getTopLabel() == null && currentKey.getPopupIcon() == null) {
                    if (currentKey.isRepeatable()) {
                        dispatchKeyLongPressed(currentKey, repeatCount);

                        long interval = repeatCount < 1 ? 650L : 100L;
                        postAtTime(this, SystemClock.uptimeMillis() + interval);
                    }
                } else {
                    showKeyPopup(true);
                }
            }
        }

        /**
         * Removes pending runs of this task and always returns true.
         */
        public boolean cancel() {
            removeCallbacks(this);
            return true;
        }

        /**
         * The first run is 650 ms away. repeatCount restarts at 0, so the first repeat sends 1.
         */
        public void schedule() {
            postAtTime(this, SystemClock.uptimeMillis() + 650L);
            repeatCount = 0;
        }
    }
}
