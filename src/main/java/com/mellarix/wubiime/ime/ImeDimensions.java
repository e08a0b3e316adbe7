/*
 * Computes keyboard geometry and text sizes from the screen size, as one shared instance per
 * process. updateConfiguration recomputes every size only when the orientation changes. It reads
 * the default display's width and height and derives key and row heights from the height. In
 * landscape it uses the shorter side as the width for font and balloon sizes. Getters return these
 * cached values, some multiplied by ImeScaleManager's scale. The visible-frame helpers measure the
 * IME window and need setInputService first. A blank Configuration holds no portrait or landscape
 * value, so the first updateConfiguration always computes.
 */
package com.mellarix.wubiime.ime;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.view.Display;
import android.view.WindowManager;

import com.mellarix.framework.base.Loggable;
import com.mellarix.framework.utils.ResourceUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.m.ImeScaleManager;

/**
 * 输入法尺寸管理器
 * 输入法键盘大小定义
 * */
public class ImeDimensions extends Loggable {

    /** 单实例 */
    private static ImeDimensions instance = null;

    /**
     * Replaced on every updateConfiguration. Used to reach the window service and the panel
     * padding dimension.
     */
    private Context context = null;

    /**
     * Set by setInputService. Until then getVisibleFrame returns null, getStatusBarInset returns 0
     * and getVisibleHeight falls back to screenHeight.
     */
    private InputMethodService inputService = null;

    /**
     * 配置信息
     */
    private Configuration configuration = new Configuration();

    /**
     * Its scale multiplies the scaled keyboard, row and total heights. It is told the portrait or
     * landscape mode on each orientation change.
     */
    private ImeScaleManager scaleProvider;

    /**
     * rowHeight is 7% of screen height in portrait and 12.5% in landscape. getTotalHeight adds it
     * to the four-key height.
     */
    private int rowHeight;
    /**
     * maxPanelHeight is 75% of the real screen height in both orientations.
     */
    private int maxPanelHeight;

    private int balloonMaxHeight;
    private int balloonMaxWidth;
    private int paddingDimen;

    /**
     * For buffer.
     */
    private StringBuffer buffer = null;

    /**
     * Key balloon text sizes.
     */
    private int smallPopupTextSize;
    private int largePopupTextSize;
    private float fontSizeLarge;
    private float fontSizeSmall;
    private float hintSizeLarge;
    private float hintSizeSmall;

    /**
     * Size for a key.
     */
    private int keyHeight;

    /**
     * 只读
     * For checking Screen type.
     */
    private boolean tallScreen = false;

    /**
     * Only stored by setLastTimestamp and returned by getLastTimestamp.
     */
    private long lastTimestamp = 0;

    /**
     * 只读
     * Screen width.
     */
    private int screenWidth;

    /**
     * 只读
     * Screen height
     */
    private int screenHeight;


    // /////////////////////////////////////////////////////////////////////////
    // Methods
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Private default constructor.
     *
     * @param context
     */
    private ImeDimensions(Context context) {
        // One StringBuffer is created per instance and handed out as is by getBuffer.
        this.context = context;
        this.buffer = new StringBuffer();
        scaleProvider = ImeScaleManager.getInstance(this.context);
    }

    /**
     * Get a ImeDimensions instance,call this method first before use.
     *
     * @return
     */
    public synchronized static ImeDimensions getInstance(Context context) {
        // A new instance is built when there is none or its context is null. A null argument in
        // that case returns the existing instance, which may itself be null.
        if (instance == null || instance.context == null) {
            if (context == null) {
                return instance;
            }

            instance = new ImeDimensions(context);
        }
        return instance;
    }

    public int getScaledKeyboardHeight() {

        // For example, a key height of 176 gives a base of 704. At scale 1.2 this becomes (int)
        // 844.8 = 844.
        return (int) (getBaseKeyboardHeight() * scaleProvider.getScale());
    }

    /**
     * 返回软键盘边边4个key的row的距离
     */
    public int getBaseKeyboardHeight() {
        // Only portrait or landscape give a height. Before the first orientation is recorded, the
        // keyboard height is 0, and so are the heights built on it.
        if (Configuration.ORIENTATION_PORTRAIT == configuration.orientation
                || Configuration.ORIENTATION_LANDSCAPE == configuration.orientation) {
            return keyHeight * 4;

        }
        return 0;
    }

    public int getStatusBarInset() {
        if (inputService == null) {
            return 0;
        }

        // Returns the top edge of the IME window's visible display frame, or 0 when no service is
        // attached.
        Rect bottomRect = new Rect();
        inputService.getWindow().getWindow().getDecorView().getWindowVisibleDisplayFrame(bottomRect);
        return bottomRect.top;
    }

    public int getVisibleHeight() {

        Rect visible = getVisibleFrame();

        // Without an attached service this falls back to the stored screenHeight instead of the
        // visible frame height.
        return visible == null?screenHeight:visible.height();
    }

    public Rect getVisibleFrame() {
        if (inputService == null) {
            return null;
        }

        Rect bottomRect = new Rect();
        inputService.getWindow().getWindow().getDecorView().getWindowVisibleDisplayFrame(bottomRect);
        return bottomRect;
    }

    /**
     * Getter of variable lastTimestamp.
     *
     * @return Returns the value of lastTimestamp.
     */
    public long getLastTimestamp() {
        return lastTimestamp;
    }

    /**
     * Getter of variable tallScreen.
     *
     * @return Returns the value of tallScreen.
     */
    public boolean isTallScreen() {
        return tallScreen;
    }

    /**
     * Setter of variable lastTimestamp.
     *
     * @param lastTimestamp
     */
    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    /**
     * Attach configuration, should be called when configuration changed.
     *
     * @param configuration
     */
    public void updateConfiguration(Configuration configuration, Context context) {
        this.context = context;
        // The context is replaced on every call, but sizes are recomputed only when the
        // orientation changes.
        if (this.configuration.orientation != configuration.orientation) {
            // The display reports its width and height for the current rotation, so the larger
            // value shows which way the screen is held.
            Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();

            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;

            // 竖向
            if (screenHeight > screenWidth) {
                // Portrait example on a 1080 x 1920 screen: keyHeight = (int) 176.64 = 176 and
                // rowHeight = (int) 134.4 = 134.
                keyHeight = (int) (screenHeight * 0.092f);
                rowHeight = (int) (screenHeight * 0.070f);
                tallScreen = true;
            } else {
                // 横向屏键盘高度
                keyHeight = (int) (screenHeight * 0.147f);
                rowHeight = (int) (screenHeight * 0.125f);
                tallScreen = false;

                // the sizes below are based on the shorter side
                screenWidth = screenHeight;
            }

            // Uses the field, so in landscape this is 75% of the shorter side: 0.75 x 1080 = 810.
            maxPanelHeight = (int) (this.screenHeight * 0.750f);

            paddingDimen = ResourceUtils.getDimensionPixelSize(this.context,
                    R.dimen.ime_panel_padding);

            this.scaleProvider.setPortraitMode(tallScreen);

            // these font size are used for keyboard view.
            fontSizeLarge = (int) (screenWidth * (tallScreen ? 0.0642f : 0.0642f));
            hintSizeLarge = (int) (screenWidth * (tallScreen ? 0.031f : 0.031f));
            fontSizeSmall = (int) (screenWidth * (tallScreen ? 0.0542f : 0.0542f));
            hintSizeSmall = (int) (screenWidth * (tallScreen ? 0.0381f : 0.0381f));

            // With a width of 1080: large popup text 151, small popup text 91, balloon height 172,
            // balloon width 226.
            largePopupTextSize = (int) (screenWidth * 0.140f);
            smallPopupTextSize = (int) (screenWidth * 0.085f);
            balloonMaxHeight = (int) (screenWidth * 0.160f);
            balloonMaxWidth = (int) (screenWidth * 0.210f);
        }

        // The new configuration is copied in, so the next call compares against this orientation.
        this.configuration.updateFrom(configuration);
    }

    /**
     * Attach InputMethodService.
     *
     * @param inputService
     */
    public void setInputService(InputMethodService inputService) {
        this.inputService = inputService;
    }

    public int getPopupTextSize(boolean small) {
        // true selects smallPopupTextSize (0.085 of the shorter side), false the larger value
        // (0.140).
        return small ? smallPopupTextSize : largePopupTextSize;
    }

    public int getKeyboardWidth() {
        // The keyboard width is the real screen width stored by updateConfiguration, not the
        // shorter side used for fonts.
        return getScreenWidth();
    }

    public int getKeyboardHeight() {
        return getScaledKeyboardHeight();
    }

    /**
     * Text size of the key balloon; smallKey selects the smaller size, kept in smallPopupTextSize.
     */
    public float getPopupTextHeight(boolean smallKey) {
        return getPopupTextSize(smallKey);
    }

    public float getMainTextSize(boolean qwerty) {
        return getFontSize(qwerty);
    }

    public float getSubTextSize(boolean qwerty) {
        return getHintSize(qwerty);
    }

    /**
     * true selects the larger key font, false the smaller one.
     */
    public float getFontSize(boolean fullKeyboard) {
        return fullKeyboard ? fontSizeLarge : fontSizeSmall;
    }

    public float getHintSize(boolean fullKeyboard) {
        return fullKeyboard ? hintSizeLarge : hintSizeSmall;
    }

    public int getScaledRowHeight() {
        return (int) (rowHeight * scaleProvider.getScale());
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public int getMaxPanelHeight() {
        return maxPanelHeight;
    }

    public int getPaddingDimen() {
        return paddingDimen;
    }

    public int getScaledTotalHeight() {
        // For example, a row height of 134 plus a key height of 704 gives 838, which stays 838 at
        // scale 1.0.
        return (int) (getTotalHeight() * scaleProvider.getScale());
    }

    public int getTotalHeight() {
        return getRowHeight() + getBaseKeyboardHeight();
    }

    public InputMethodService getInputService() {
        return inputService;
    }

    /**
     * Widest key balloon.
     */
    public int getBalloonMaxWidth() {
        return balloonMaxWidth;
    }

    /**
     * Tallest key balloon.
     */
    public int getBalloonMaxHeight() {
        return balloonMaxHeight;
    }

    public float getBaseScale() {
        return 1.0f;
    }

    public float getLandscapeScale() {
        // 0.7 in landscape and 1.0 in every other orientation, independent of the scale manager.
        float landscapeScale = 1.0f;
        if (Configuration.ORIENTATION_LANDSCAPE == configuration.orientation) {
            landscapeScale = 0.7f;
        }
        return landscapeScale;
    }

    /**
     * Get the string buffer
     *
     * @return
     */
    public StringBuffer getBuffer() {
        return buffer;
    }

    /**
     * return the screen height
     *
     * @return
     */
    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * return the screen width
     *
     * @return
     */
    public int getScreenWidth() {
        return screenWidth;
    }

}
