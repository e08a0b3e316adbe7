/*
 * Holds the keyboard's current visual theme as one process-wide instance and hands colours,
 * drawables, bitmaps and a typeface to the views that draw the IME. loadSkin reads the skin key
 * from SundriesSettings and picks one of three loaders: a downloaded skin parsed from skin.xml
 * under the app files directory, a custom skin built from a stored CustomSkin record and a
 * background photo, or built-in resource defaults. The defaults are also used when the key matches
 * neither prefix or when either of the other loaders throws SkinException. Each loader overwrites
 * the shared style fields, colour arrays and base heights. Divider, icon and candidate-background
 * drawables are built lazily by their getters and cached in fields until the next loadSkin clears
 * them, while heights, rectangles and bitmaps are scaled by the ImeScaleManager ratio when they
 * are read.
 */
package com.mellarix.wubiime.ime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import com.mellarix.framework.base.Loggable;
import com.mellarix.framework.core.exception.BaseException;
import com.mellarix.framework.utils.BitmapUtils;
import com.mellarix.framework.utils.ResourceUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.dao.CustomSkinDao;
import com.mellarix.wubiime.app.entity.CustomSkin;
import com.mellarix.wubiime.ime.account.SundriesSettings;
import com.mellarix.wubiime.ime.entity.DividerStyle;
import com.mellarix.wubiime.ime.m.ImeScaleManager;
import com.mellarix.wubiime.ime.widget.softkeyboardview.KeyStyle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Extends Loggable, which supplies the logDebug, logInfo and logError calls used below.
 */
public class SkinManager extends Loggable {
    /**
     * The single shared instance; it is created or replaced only inside the synchronized
     * getInstance.
     */
    private static SkinManager instance;
    
    /**
     * Supplies the selected skin key and the custom skin id that loadSkin and loadCustomSkin read.
     */
    private SundriesSettings settings;
    /**
     * Source of row height, font size, screen width and keyboard heights used for sizing text, the
     * candidate strip and background bitmaps.
     */
    private ImeDimensions keyboardMetrics;
    /**
     * Provides the current scale ratio, which getters multiply into stored unscaled sizes; it also
     * receives heightListener.
     */
    private ImeScaleManager imeHeightManager;
    
    /**
     * Registered once in initDependencies; on every ratio change it forwards to
     * onImeHeightRatioChanged so the cached candidate bitmap is rebuilt at the new size on the
     * next getCandidateBitmap call.
     */
    private ImeScaleManager.ScaleObserver heightListener = new ImeScaleManager.ScaleObserver() {
        
        @Override
        public void onScaleChanged(float ratio) {
            logDebug("Skin onChangeImeHeightRatio");
            onImeHeightRatioChanged(ratio);
        }
    };

    private Context context;
    /**
     * Key of the loaded skin, "Default" for the built-in one; loadSkin and each loader compare
     * against it to skip reloading the same skin.
     */
    private String skinName;
    /**
     * Absolute path of the candidate-strip image, set only by the CandidateBg tag of a downloaded
     * skin; null makes getCandidateBitmap return null.
     */
    private String skinBackgroundPath;
    /**
     * Set by scaleLayout from the row-height comparison and multiplied with the IME scale in
     * getBitmapScale; 1 when no rescale applies.
     */
    private float scaleRatio;// 当前背景图缩放比例
    /**
     * Lazily built candidate image, cleared by clearCachedDrawables and onImeHeightRatioChanged so
     * it is rebuilt at the current size.
     */
    private Bitmap skinBackgroundBitmap;
    /**
     * Only loadCustomSkin sets this; the default and download loaders reset it to null, so both
     * background bitmap methods return null for those skins.
     */
    private String backgroundPath;// 自定义皮肤背景图路径
    /**
     * Overwritten on every getBackgroundBitmap call rather than reused.
     */
    private Bitmap backgroundBitmap;
    /**
     * Filled by loadCustomSkin through loadPortraitBitmap and cleared on every loadSkin.
     */
    private Bitmap portraitBitmap;
    
    /** 皮肤类型 */
    private int skinType;
    
    //#################候选区
    private boolean candidateBgStretchable;
    /**
     * Kept in unscaled pixels; scaleLayout rewrites it for downloaded skins and
     * getCandidateBgHeight multiplies it by the IME scale.
     */
    private int candidateBgHeight;// 拉伸前的高度
    /**
     * Unscaled like candidateBgHeight; zero for default and custom skins.
     */
    private int spellPopBgHeight;// 拉伸前高度
    /**
     * Only a downloaded skin with a SpellPopBg tag sets this; otherwise it is null.
     */
    private Drawable spellPopBg;
    /**
     * Two alternative list backgrounds, from app resources or from NinePathSkbTextList file
     * attributes.
     */
    private Drawable textListBg;
    private Drawable textListBgAlt;    
    /**
     * Insets of the stretchable region of the candidate image; null skips the nine-grid step in
     * getCandidateBitmap.
     */
    private Rect stretchPadding;
    /**
     * Its top and bottom are subtracted from candidateBgHeight in scaleLayout, so the four values
     * act as insets; null disables the rescale.
     */
    private Rect contentArea;
    
    //################软键盘
    private KeyStyle[] softKeyTypes;
    /**
     * Only the Typeface tag of a downloaded skin sets this; null keeps the Paint's own font in
     * createLanguageKeyDrawable.
     */
    private Typeface typeface;
    /**
     * createLanguageKeyDrawable paints the first, large character with languageKeyColor and the
     * smaller remaining characters with languageKeyPressedColor.
     */
    private int languageKeyColor;
    private int languageKeyPressedColor;
    /**
     * Both sizes are set only once, in initTextSizes, before any skin is loaded.
     */
    private float smallTextSize;
    private float textSize;// 功能键图标使用大小
    // #################symbol弹层
    private DividerStyle ninePathVerticalDivider;
    private DividerStyle candidateViewDivider;
    private DividerStyle symbolHorizontalDivider;
    private DividerStyle symbolVerticalDivider;
    private DividerStyle symbolButtonDivider;
    private DividerStyle textOpHorizontalDivider;
    private DividerStyle textOpVerticalDivider;
    private DividerStyle emojiPopVerticalDivider;
    private DividerStyle imePopVerticalDivider;
    /**
     * Divider drawable caches; all are nulled by clearCachedDrawables, so the next getter call
     * rebuilds them from the current styles.
     */
    private Drawable ninePathVerticalDividerDrawable;
    private Drawable candidateViewDividerDrawable;
    private Drawable symbolHorizontalDividerDrawable;
    private Drawable symbolVerticalDividerDrawable;
    private Drawable symbolButtonDividerDrawable;
    private Drawable textOpHorizontalDividerDrawable;
    private Drawable textOpVerticalDividerDrawable;
    private Drawable emojiPopDividerDrawable;
    private Drawable imePopDividerDrawable;
    private Drawable languageKeyIconCache;
    private Drawable switchKeyIconCache;
    /**
     * Array lengths 9, 12, 16 and 3 are fixed in initDependencies; parseSkinXml reads exactly that
     * many attributes by position, and the getters bound-check against them. In brushColors,
     * 0xffffff marks an entry that is drawn untinted.
     */
    private int[] brushColors;
    private int[] textColors;
    private int[] bgColors;
    private int[] scrollbarColors;

    /**
     * 创建SkinManager，并加载当前皮肤
     */
    protected SkinManager(Context context) {
        // context must be stored before initDependencies, which uses it to reach settings,
        // resources and the other singletons and then loads the skin.
        this.context = context;
        initDependencies();
    }
    
    /**
     * Rescales a downloaded skin's candidate measurements so the content row fits the keyboard row
     * height minus 10. Example: row height 130 gives base 120; candidateBgHeight 120 with
     * contentArea top 20 and bottom 20 gives original 80, ratio 1.5, so candidateBgHeight becomes
     * 180 and top and bottom become 30. The fields are rewritten in place, so it relies on running
     * once right after parseSkinXml has set fresh values.
     */
    private void scaleLayout() {
        // Reset first so a skin without a content area, or with unusable heights, keeps a neutral
        // ratio of 1.
        scaleRatio = 1f;
        if(contentArea == null){
            return;
        }
        // 计算缩放比例 = 实际行高 / 原始行高
        float baseRowHeight = keyboardMetrics.getRowHeight() -10;
        // Height left for content once the top and bottom insets are removed from the unscaled
        // background.
        float originalRowHeight = candidateBgHeight - contentArea.top - contentArea.bottom;
        
        // A zero or negative height would divide by zero or flip sizes, so the ratio stays 1 and
        // nothing is rewritten.
        if (originalRowHeight <= 0 || baseRowHeight <= 0) {
            return;
        }
        
        // When this method returns early, scaleRatio stays 1, so the candidate bitmap is scaled
        // by the IME scale alone.
        scaleRatio = baseRowHeight / originalRowHeight;
        
        // Integer casts truncate, so each scaled value can lose up to one pixel.
        candidateBgHeight = (int)(candidateBgHeight * scaleRatio);
        spellPopBgHeight = (int) (spellPopBgHeight * scaleRatio);
        contentArea.left   = (int)(contentArea.left   * scaleRatio);
        contentArea.top    = (int)(contentArea.top    * scaleRatio);
        contentArea.right  = (int)(contentArea.right  * scaleRatio);
        contentArea.bottom = (int)(contentArea.bottom * scaleRatio);
        
        // The padding is optional in skin.xml; when absent only the heights and content area are
        // rescaled.
        if (stretchPadding != null) {
            stretchPadding.left   = (int)(stretchPadding.left   * scaleRatio);
            stretchPadding.top    = (int)(stretchPadding.top    * scaleRatio);
            stretchPadding.right  = (int)(stretchPadding.right  * scaleRatio);
            stretchPadding.bottom = (int)(stretchPadding.bottom * scaleRatio);
        }
    }
    
    /**
     * Run at the start of every loadSkin, even when the key is unchanged, so all lazily built
     * drawables and bitmaps are recreated from the current skin on next use. portraitBitmap is
     * refilled only by loadCustomSkin.
     */
    private void clearCachedDrawables() {
        this.switchKeyIconCache = null;
        this.languageKeyIconCache = null;
        this.ninePathVerticalDividerDrawable = null;
        this.candidateViewDividerDrawable = null;
        this.symbolHorizontalDividerDrawable = null;
        this.symbolVerticalDividerDrawable = null;
        this.symbolButtonDividerDrawable = null;
        this.textOpHorizontalDividerDrawable = null;
        this.textOpVerticalDividerDrawable = null;
        this.emojiPopDividerDrawable = null;
        this.imePopDividerDrawable = null;
        this.skinBackgroundBitmap = null;
        this.portraitBitmap = null;
        this.backgroundBitmap = null;
    }
    
    /**
     * Returns a fresh Rect each call, leaving stretchPadding untouched; only the IME scale is
     * applied because scaleLayout has already applied scaleRatio. Example: left 10 at scale 1.2
     * gives 12.
     */
    private Rect getScaledStretchPadding() {
        if (stretchPadding == null) {
            return null;
        }
        float ratio = imeHeightManager.getScale();
        Rect result = new Rect();
        result.left   = (int)(stretchPadding.left   * ratio);
        result.top    = (int)(stretchPadding.top    * ratio);
        result.right  = (int)(stretchPadding.right  * ratio);
        result.bottom = (int)(stretchPadding.bottom * ratio);
        return result;
    }
    

    /**
     * Combined factor for the candidate image width. Example: scaleRatio 1.5 and IME scale 0.8
     * give 1.2.
     */
    private float getBitmapScale() {
        float factor = imeHeightManager.getScale();
        return scaleRatio * factor;
    }

    /**
     * Allocates the colour arrays whose lengths the parser and getters depend on, registers the
     * scale listener, and computes text sizes before loadSkin so every field a loader touches
     * already exists.
     */
    private void initDependencies() {
        settings = SundriesSettings.getInstance(context);
        softKeyTypes = new KeyStyle[3];
        brushColors = new int[9];
        textColors = new int[12];
        bgColors = new int[16];
        scrollbarColors = new int[3];
        
        keyboardMetrics = ImeDimensions.getInstance(context);
        imeHeightManager = ImeScaleManager.getInstance(context);
        imeHeightManager.addListener(heightListener);
        initTextSizes();
        loadSkin();
    }

    /**
     * Fills every style field from app resources. It returns at once when the default skin is
     * already loaded, which loadSkin relies on when it falls back repeatedly.
     */
    private void loadDefaultSkin() {
        if ("Default".equals(skinName)) {
            return;
        }

        skinName = "Default";
        skinBackgroundPath = null;
        typeface = null;
        stretchPadding = null;
        contentArea = null;
        // With no skin image the candidate height follows the keyboard row height, still scaled on
        // read by getCandidateBgHeight.
        candidateBgHeight = keyboardMetrics.getRowHeight();

        spellPopBgHeight = 0;
        spellPopBg = null;
        textListBg = ResourceUtils.getDrawable(context, R.drawable.skin_textlist_bg1);
        textListBgAlt = ResourceUtils.getDrawable(context, R.drawable.skin_textlist_bg2);
        
        // 默认皮肤对应3个KeyType
        softKeyTypes[0] = new KeyStyle(0, 
                ResourceUtils.getDrawable(context,R.drawable.key_default_bkg_line),
                ResourceUtils.getDrawable(context,R.drawable.key_default_bkg_line_press_l));
        // Each softKeyTypes index equals the id passed to KeyStyle, the same convention
        // parseSkinXml follows with the SoftKeyType id attribute; setColors takes three colours
        // and setPressedColors two.
        softKeyTypes[0].setColors(
                ResourceUtils.getColor(context, R.color.primary_text_default_material_dark_l),
                ResourceUtils.getColor(context,R.color.skb_key_big_popup_text),
                ResourceUtils.getColor(context,R.color.auxiliary_text)
                );
        softKeyTypes[0].setPressedColors(
                ResourceUtils.getColor(context,R.color.skb_key_big_popup_backgound),
                ResourceUtils.getColor(context,R.color.skb_key_big_popup_text_hl));
        
        softKeyTypes[1] = new KeyStyle(1, 
                ResourceUtils.getDrawable(context,R.drawable.key_default_bkg_line_n),
                ResourceUtils.getDrawable(context,R.drawable.key_default_bkg_line_press_n));
        softKeyTypes[1].setColors(
                ResourceUtils.getColor(context, R.color.primary_text_number),
                ResourceUtils.getColor(context,R.color.skb_key_big_popup_text_number),
                ResourceUtils.getColor(context,R.color.auxiliary_text)
                );
        softKeyTypes[1].setPressedColors(
                ResourceUtils.getColor(context,R.color.skb_key_big_popup_backgound),  
                ResourceUtils.getColor(context,R.color.skb_key_big_popup_text_hl));   
                
        softKeyTypes[2] = new KeyStyle(2, 
                ResourceUtils.getDrawable(context,R.drawable.key_default_bkg_line_fn),
                ResourceUtils.getDrawable(context,R.drawable.key_default_bkg_line_press_fn));
        softKeyTypes[2].setColors(
                ResourceUtils.getColor(context,R.color.skb_key_fun_text),
                ResourceUtils.getColor(context,R.color.skb_key_fun_popup_text),
                ResourceUtils.getColor(context,R.color.auxiliary_text)
                );
        softKeyTypes[2].setPressedColors(
                ResourceUtils.getColor(context,R.color.skb_key_big_popup_backgound),  
                ResourceUtils.getColor(context,R.color.skb_key_big_popup_text_hl));   
        
        languageKeyColor = ResourceUtils.getColor(context,R.color.skb_languageKeyBigLabel_color);
        languageKeyPressedColor = ResourceUtils.getColor(context,R.color.skb_languageKeySmallLabel_color);
        
        // The boolean selects the orientation in createDividerDrawable: true draws a horizontal
        // split, false a vertical split.
        ninePathVerticalDivider = new DividerStyle(false,ResourceUtils.getColor(context,R.color.skb_textlist_divider_first),ResourceUtils.getColor(context,R.color.skb_textlist_divider_second));
        candidateViewDivider = new DividerStyle(true,ResourceUtils.getColor(context,R.color.skb_candidate_divider_first),ResourceUtils.getColor(context,R.color.skb_candidate_divider_second));
        // symbol弹出层相关颜色值
        symbolHorizontalDivider = new DividerStyle(false,ResourceUtils.getColor(context,R.color.skb_textlist_symbol_divider_first),ResourceUtils.getColor(context,R.color.skb_textlist_symbol_divider_second));
        symbolVerticalDivider = new DividerStyle(true,ResourceUtils.getColor(context,R.color.skb_systemkey_symbol_divider_first),ResourceUtils.getColor(context,R.color.skb_systemkey_symbol_divider_second));
        symbolButtonDivider = new DividerStyle(false,ResourceUtils.getColor(context,R.color.lineTwoColor_SymbolPopButtonDivider_oneColor),ResourceUtils.getColor(context,R.color.lineTwoColor_SymbolPopButtonDivider_twoColor));
        textOpHorizontalDivider = new DividerStyle(false,ResourceUtils.getColor(context,R.color.skb_textlist_textopt_divider_first),ResourceUtils.getColor(context,R.color.skb_textlist_textopt_divider_second));
        textOpVerticalDivider = new DividerStyle(true,ResourceUtils.getColor(context,R.color.lineTwoColor_TextOpPopVerticalDivider_oneColor),ResourceUtils.getColor(context,R.color.lineTwoColor_TextOpPopVerticalDivider_twoColor));
        emojiPopVerticalDivider = new DividerStyle(true,ResourceUtils.getColor(context,R.color.skb_candidate_emoticon_divider_first),ResourceUtils.getColor(context,R.color.skb_candidate_emoticon_divider_second));
        imePopVerticalDivider = new DividerStyle(false,ResourceUtils.getColor(context,R.color.skb_ime_branch_menu_divider_first),ResourceUtils.getColor(context,R.color.skb_ime_branch_menu_divider_second));        
        
        // 0xffffff 表示不染色
        for (int i = 0; i < brushColors.length; i++) {
            // createBrushedDrawable checks for exactly this value and then returns the bitmap
            // without tinting.
            brushColors[i] = 0xffffff;
    }
        
        // 文本颜色
        textColors[0] = ResourceUtils.getColor(context,R.color.unified_text_primary);
        textColors[1] = ResourceUtils.getColor(context,R.color.ime_menu_text_primary);
        textColors[2] = ResourceUtils.getColor(context,R.color.color_000817);
        textColors[3] = ResourceUtils.getColor(context,R.color.color_333644);
        textColors[4] = ResourceUtils.getColor(context,R.color.candidate_text_color);
        textColors[5] = ResourceUtils.getColor(context,R.color.candidate_text_hl_color);
        textColors[6] = ResourceUtils.getColor(context,R.color.unified_text_primary3);
        textColors[7] = Color.WHITE;
        // Two text colours are literal ARGB values rather than resource lookups.
        textColors[8] = 0xff4a86e8;
        textColors[9] = 0xff666666;
        textColors[10] = ResourceUtils.getColor(context,R.color.color_434346);
        textColors[11] = ResourceUtils.getColor(context,R.color.ime_input_mode_text_select_color);

        // 背景颜色
        bgColors[0]  = ResourceUtils.getColor(context,R.color.auxiliary_bg_color);
        bgColors[1]  = ResourceUtils.getColor(context,R.color.key_focus_color);
        bgColors[2]  = ResourceUtils.getColor(context,R.color.fill_unified_bg);
        bgColors[3]  = ResourceUtils.getColor(context,R.color.fill_synthesize_bg);
        bgColors[4]  = ResourceUtils.getColor(context,R.color.switch_bg_open);
        bgColors[5]  = ResourceUtils.getColor(context,R.color.switch_bg_close);
        bgColors[6]  = ResourceUtils.getColor(context,R.color.switch_off_main_color);
        bgColors[7]  = ResourceUtils.getColor(context,R.color.skb_candidate_popup_background);
        bgColors[8]  = ResourceUtils.getColor(context,R.color.unified_bg_primary);
        bgColors[9]  = ResourceUtils.getColor(context,R.color.color_391428);
        bgColors[10] = ResourceUtils.getColor(context,R.color.emoji_popup_selected_hightbg_color);
        bgColors[11] = ResourceUtils.getColor(context,R.color.emojiKindList_bg_color);
        bgColors[12] = ResourceUtils.getColor(context,R.color.color_000617);
        bgColors[13] = ResourceUtils.getColor(context,R.color.switch_off_main_color);
        bgColors[14] = ResourceUtils.getColor(context,R.color.candidate_hl_bg_color);
        bgColors[15] = ResourceUtils.getColor(context,R.color.balloon_bgColor);

        // 滚动条颜色
        for(int i = 0; i < scrollbarColors.length; i++){
            // All three scrollbar slots share one colour in the default skin.
            scrollbarColors[i] = 0xff858585;    
        }

        // -1 marks a non-custom skin; loadCustomSkin stores the record's alpha here instead.
        skinType = -1;
        // Clearing the path makes getBackgroundBitmap and loadPortraitBitmap return null.
        backgroundPath = null;
        onImeHeightRatioChanged(imeHeightManager.getScale());
    }

    private void initTextSizes() {
        // Example: font size 40 gives a small size of 32.
        textSize = keyboardMetrics.getFontSize(false);
        smallTextSize = ((textSize) * (0.8f));
    }

    private Drawable createDividerDrawable(DividerStyle style) {
        // Returns null for a missing style or when the bitmap helper fails, so callers must accept
        // null dividers.
        if(style == null){
            return null;
        }
        Bitmap bmp;
        if(style.isHorizontal()){
            bmp = BitmapUtils.createHorizontalSplitBitmap(style.getFirstColor() , style.getSecondColor() , 2);
        }else{
            bmp = BitmapUtils.createVerticalSplitBitmap(style.getFirstColor() , style.getSecondColor() , 2);
        }
        if(bmp == null){
            return null;
        }
        return new BitmapDrawable(context.getResources(), bmp);
    }

    /**
     * Creates the instance on first use, or again when the stored one has no context, but only
     * when a non-null context is passed; a first call with null returns null. Each new instance
     * runs its constructor, which registers its own listener with ImeScaleManager.
     */
    public static synchronized SkinManager getInstance(Context context) {
        if((instance == null || instance.context == null) && context != null){
            instance = new SkinManager(context);
        }
        return instance;
    }
    
    /**
     * 解析下载皮肤的 skin.xml
     * @param path 皮肤目录，xml 中的文件名相对于该目录
     */
    private void parseSkinXml(InputStream inStream , String path) throws IOException, XmlPullParserException {
        // Walks pull-parser events and, for each start tag, overwrites the matching fields;
        // attributes are read by position, not name, so their order in skin.xml matters. Tags
        // outside this list are ignored, and fields the file does not mention keep the values of
        // the previously loaded skin. Number and colour parse errors propagate, and
        // loadDownloadSkin turns them into SkinException. Paths are built by plain concatenation,
        // so path must end with a separator.
        XmlPullParser xmlParser = Xml.newPullParser();
        // 填充解析器
        xmlParser.setInput(inStream, "UTF-8");

        // Candidate-only tags are honoured only between an enabled Candidate start tag and its end
        // tag.
        boolean inCandidate = false;
        int eventType = xmlParser.getEventType();
        String tag;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // getName is null for text and other non-tag events; the literal.equals checks handle
            // that without a null test.
            tag = xmlParser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("Candidate".equals(tag)) {
                        // The first attribute is an enable flag; any value other than 1 leaves the
                        // region closed, so its child tags are skipped.
                        if (Integer.parseInt(xmlParser.getAttributeValue(0)) == 1) {
                            inCandidate = true;
                        }
                    } else if (inCandidate && "CandidateBg".equals(tag)) {
                        // Attributes are the unscaled height and a stretch flag, and the element
                        // text is the image file name. nextText advances the parser to the end
                        // tag, which the next() at the bottom of the loop then moves past.
                        candidateBgHeight = Integer.parseInt(xmlParser.getAttributeValue(0));
                        candidateBgStretchable = Integer.parseInt(xmlParser.getAttributeValue(1)) == 1;
                        skinBackgroundPath = path + xmlParser.nextText();
                    } else if (inCandidate && "CandidateBgImgStretchAreaPadding"
                            .equals(tag)) {
                        // Attribute order is left, top, right, bottom, matching the Rect
                        // constructor.
                        stretchPadding = new Rect(
                                Integer.parseInt(xmlParser.getAttributeValue(0)),
                                Integer.parseInt(xmlParser.getAttributeValue(1)),
                                Integer.parseInt(xmlParser.getAttributeValue(2)),
                                Integer.parseInt(xmlParser.getAttributeValue(3)));
                    } else if (inCandidate && "CandidateContentArea".equals(tag)) {
                        contentArea = new Rect(
                                Integer.parseInt(xmlParser.getAttributeValue(0)),
                                Integer.parseInt(xmlParser.getAttributeValue(1)),
                                Integer.parseInt(xmlParser.getAttributeValue(2)),
                                Integer.parseInt(xmlParser.getAttributeValue(3)));
                    } else if (inCandidate && "SpellPopBg".equals(tag)) {
                        // First attribute is the image file, second the unscaled popup height.
                        String filePath = path + xmlParser.getAttributeValue(0);
                        spellPopBg = BitmapUtils.loadDrawable(filePath);
                        spellPopBgHeight = Integer.parseInt(xmlParser.getAttributeValue(1));
                    } else if ("NinePathSkbTextList".equals(tag)) { 
                        String bg1 = path + xmlParser.getAttributeValue(0);
                        String bg2 = path + xmlParser.getAttributeValue(1);
                        textListBg = BitmapUtils.loadDrawable(bg1);
                        textListBgAlt = BitmapUtils.loadDrawable(bg2);
                    } else if ("SoftKeyType".equals(tag)) {
                        // The id indexes the three-slot softKeyTypes array, so it must be 0 to 2.
                        // The attributes follow this order: id, key background, popup background,
                        // three normal colours, two pressed colours.
                        int id = Integer.parseInt(xmlParser.getAttributeValue(0));
                        String keyboardKeyBg = path + xmlParser.getAttributeValue(1);
                        String keyPopKeyBg = path + xmlParser.getAttributeValue(2);
                        Drawable bg = BitmapUtils.loadDrawable(keyboardKeyBg);
                        Drawable hl = BitmapUtils.loadDrawable(keyPopKeyBg);

                        softKeyTypes[id] = new KeyStyle(id, bg,hl);

                        softKeyTypes[id].setColors(
                                Color.parseColor(xmlParser.getAttributeValue(3)),
                                Color.parseColor(xmlParser.getAttributeValue(4)),
                                Color.parseColor(xmlParser.getAttributeValue(5))
                                );

                        softKeyTypes[id].setPressedColors(
                                Color.parseColor(xmlParser.getAttributeValue(6)),
                                Color.parseColor(xmlParser.getAttributeValue(7))
                                );
                    } else if ("LanguageKey".equals(tag)) {
                        languageKeyColor = Color.parseColor(xmlParser.getAttributeValue(0));
                        languageKeyPressedColor = Color.parseColor(xmlParser.getAttributeValue(1));
                    } else if ("NinePathSkbVerticalTextListDividerColor".equals(tag)) {
                        ninePathVerticalDivider = new DividerStyle(false,Color.parseColor(xmlParser.getAttributeValue(0)),Color.parseColor(xmlParser.getAttributeValue(1)));
                    } else if ("CandidateViewContainerDividerColor".equals(tag)) {
                        candidateViewDivider = new DividerStyle(true,Color.parseColor(xmlParser.getAttributeValue(0)),Color.parseColor(xmlParser.getAttributeValue(1)));
                    } else if ("SymbolPopTextListHorizontalDividerColor".equals(tag)) {
                        symbolHorizontalDivider = new DividerStyle(false,Color.parseColor(xmlParser.getAttributeValue(0)),Color.parseColor(xmlParser.getAttributeValue(1)));
                    } else if ("SymbolPopTextListVerticalDividerColor".equals(tag)) {
                        symbolVerticalDivider = new DividerStyle(true,Color.parseColor(xmlParser.getAttributeValue(0)),Color.parseColor(xmlParser.getAttributeValue(1)));
                    } else if ("SymbolPopButtonDividerColor".equals(tag)) {
                        symbolButtonDivider = new DividerStyle(false,Color.parseColor(xmlParser.getAttributeValue(0)),Color.parseColor(xmlParser.getAttributeValue(1)));
                    } else if ("TextOpPopHorizontalDividerColor".equals(tag)) {
                        textOpHorizontalDivider = new DividerStyle(false,Color.parseColor(xmlParser.getAttributeValue(0)),Color.parseColor(xmlParser.getAttributeValue(1)));
                    } else if ("TextOpPopVerticalDividerColor".equals(tag)) {
                        textOpVerticalDivider = new DividerStyle(true,Color.parseColor(xmlParser.getAttributeValue(0)),Color.parseColor(xmlParser.getAttributeValue(1)));
                    } else if ("EmojiPopVerticalDividerColor".equals(tag)) {
                        emojiPopVerticalDivider = new DividerStyle(true,Color.parseColor(xmlParser.getAttributeValue(0)),Color.parseColor(xmlParser.getAttributeValue(1)));
                    } else if ("ImePopVerticalDividerColor".equals(tag)) {
                        imePopVerticalDivider = new DividerStyle(false,Color.parseColor(xmlParser.getAttributeValue(0)),Color.parseColor(xmlParser.getAttributeValue(1)));
                    } else if ("ColourBrushToBitmap".equals(tag)) {
                        // The loop reads attributes 0 to length-1, so this tag must carry at least
                        // nine colours; TextColor and BgColor likewise need 12 and 16.
                        for (int i = 0; i < brushColors.length; i++) {
                            brushColors[i] = Color.parseColor(xmlParser.getAttributeValue(i));
                        }
                    } else if ("TextColor".equals(tag)) {
                        for (int i = 0; i < textColors.length; i++) {
                            textColors[i] = Color.parseColor(xmlParser.getAttributeValue(i));
                        }
                    } else if ("BgColor".equals(tag)) {
                        for (int i = 0; i < bgColors.length; i++) {
                            bgColors[i] = Color.parseColor(xmlParser.getAttributeValue(i));
                        }
                    } else if ("Typeface".equals(tag)) {
                        // Reset first so a missing or unreadable font file leaves no font from a
                        // previous skin; break only leaves the switch, and the loop still
                        // advances.
                        typeface = null;
                        String urlPath = path + xmlParser.nextText();
                        File file = new File(urlPath);
                        if (!file.exists() || !file.isFile()) {
                            break;
                        }
                        try {
                            // Font loading errors are logged and swallowed, so a bad font leaves
                            // typeface null without failing the skin.
                            typeface = Typeface.createFromFile(file);
                        } catch (Exception e) {
                           logError(e);
                        }
                    } else if ("ScrollbarColor".equals(tag)) {
                        for(int i = 0; i < scrollbarColors.length; i++){
                            scrollbarColors[i] = Color.parseColor(xmlParser.getAttributeValue(i)); 
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Closing Candidate stops candidate tags that appear later in the file from
                    // being applied.
                    if ("Candidate".equals(tag)) {
                        inCandidate = false;
                    }
                    break;
                default:
                    break;
            }
            eventType = xmlParser.next();
        }
    }

    /** 首字符用大号字、其余字符用小号字绘制的图标 */
    private Drawable createLanguageKeyDrawable(String language) {
        // Draws the first character at textSize and the rest at smallTextSize into a bitmap wide
        // enough for both. Example: a 30 px first glyph gives firstWidth 31, and rest text
        // measuring 50 adds 51, so the width is 82. Height comes from the large font's ascent to
        // descent. The string needs at least one character, because the first measureText reads
        // characters 0 to 1.
        Paint p = new Paint();
        p.setAntiAlias(true);
        // Only applied when a downloaded skin supplied a font.
        if (typeface != null && p.getTypeface() != typeface) {
            p.setTypeface(typeface);
        }

        p.setTextSize(textSize);
        Paint.FontMetricsInt fm = p.getFontMetricsInt();
        int height = fm.descent - fm.ascent;
        int firstWidth = ((int)p.measureText(language, 0, 1)) + 1;
        p.setTextSize(smallTextSize);
        fm = p.getFontMetricsInt();
        int smallHeight = fm.descent - fm.ascent;
        int width = ((int)p.measureText(language,1,language.length()) + 1) + firstWidth;
        // Guards against an empty measurement, since Bitmap.createBitmap rejects non-positive
        // sizes; callers then get null.
        if (width <= 0 || height <= 0) {
            logInfo("drawLanguageKeyIcon()  width = " + width + ", height = " + height);
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        p.setTextSize(textSize);
        p.setColor(languageKeyColor);
        // The large character sits on the baseline height minus its descent, so its descent
        // touches the bottom edge.
        canvas.drawText(language, 0, 1, 0, height - p.getFontMetricsInt().descent, p);
        p.setTextSize(smallTextSize);
        p.setColor(languageKeyPressedColor);
        fm = p.getFontMetricsInt();
        // Centres the small text vertically. Example: height 50, small height 40 and ascent -32
        // give a baseline of 5 + 32 = 37.
        canvas.drawText(language, 1, language.length(), firstWidth, (height - smallHeight) / 2.0F - fm.ascent, p);

        return new BitmapDrawable(context.getResources(),bitmap);
    }
    
    private void loadCustomSkin(String skinKey) throws SkinException{
        // The key is stored before any validation, so when a check below throws, loadSkin's
        // fallback finds a non-default name and loadDefaultSkin fully reloads.
        if (skinName != null && skinName.equals(skinKey)) {
            return;
        }
        skinName = skinKey;
        skinBackgroundPath = null;
        typeface = null;
        // Each check below throws SkinException, which loadSkin catches before loading the default
        // skin: an id of -1, no database record, a blank name or a missing background file.
        int customSkinId = settings.getCustomSkinId();
        if(customSkinId == -1){
            throw new SkinException("customSkinId is -1");
        }
        CustomSkin customSkin = new CustomSkinDao(context).findById(customSkinId);
        if(customSkin == null){
            throw new SkinException("customSkin is null");
        }
        String customSkinName = customSkin.getName();
        if(StringUtils.isBlank(customSkinName)){
            throw new SkinException("customSkinName is null");
        }
        // The background file name is fixed under the files directory and does not depend on the
        // record's id or name.
        backgroundPath = context.getFilesDir() + "/skin/customSkin/custom_background_portrait.jpg";
        File customSkinFile = new File(backgroundPath);
        if(!customSkinFile.exists()){
            throw new SkinException("customSkinFile is not exists");
        }        

        // skinType carries the record's alpha so callers of getSkinType can tell a custom skin
        // from others, which report -1.
        skinType = customSkin.getAlpha();
        int colorScheme = customSkin.getColorScheme();
        // A scheme of 0 is treated as scheme 1 before it is mapped to a colour resource.
        if(colorScheme == 0){
            colorScheme = 1;
        }
        // Colour resource id of the chosen scheme; most key, text and brush colours below use it.
        int patchColorId = CustomSkin.toColorResId(colorScheme);
        
        skinBackgroundPath = null;
        stretchPadding = null;
        contentArea = null;
        candidateBgHeight = keyboardMetrics.getRowHeight();

        spellPopBgHeight = 0;
        spellPopBg = null;
        textListBg = ResourceUtils.getDrawable(context, R.drawable.skin_textlist_bg1);
        textListBgAlt = ResourceUtils.getDrawable(context, R.drawable.skin_textlist_bg2);
        
        // 3个KeyType
        softKeyTypes[0] = new KeyStyle(0, 
                ResourceUtils.getDrawable(context,R.drawable.key_default_bkg_line),
                ResourceUtils.getDrawable(context,R.drawable.key_default_bkg_line_press_l));
        softKeyTypes[0].setColors(
                ResourceUtils.getColor(context, patchColorId),
                ResourceUtils.getColor(context,R.color.skb_key_big_popup_text),
                ResourceUtils.getColor(context, patchColorId)
                );
        softKeyTypes[0].setPressedColors(
                ResourceUtils.getColor(context, patchColorId),
                ResourceUtils.getColor(context, patchColorId));
        
        softKeyTypes[1] = new KeyStyle(1, 
                ResourceUtils.getDrawable(context,R.drawable.key_default_bkg_line_n),
                ResourceUtils.getDrawable(context,R.drawable.key_default_bkg_line_press_n));
        softKeyTypes[1].setColors(                
                ResourceUtils.getColor(context, patchColorId), 
                ResourceUtils.getColor(context,R.color.skb_key_big_popup_text_number),
                ResourceUtils.getColor(context, patchColorId)
                );
        softKeyTypes[1].setPressedColors(
                ResourceUtils.getColor(context, patchColorId),  
                ResourceUtils.getColor(context,R.color.skb_key_big_popup_text_hl));   
                
        softKeyTypes[2] = new KeyStyle(2, 
                ResourceUtils.getDrawable(context,R.drawable.key_default_bkg_line_fn),
                ResourceUtils.getDrawable(context,R.drawable.key_default_bkg_line_press_fn));
        softKeyTypes[2].setColors(
                ResourceUtils.getColor(context,R.color.skb_key_fun_text),
                ResourceUtils.getColor(context,R.color.skb_key_fun_popup_text),
                ResourceUtils.getColor(context,R.color.auxiliary_text)
                );
        softKeyTypes[2].setPressedColors(
                ResourceUtils.getColor(context,R.color.skb_key_big_popup_backgound),
                ResourceUtils.getColor(context,R.color.skb_key_big_popup_text_hl));
        
        languageKeyColor = ResourceUtils.getColor(context, patchColorId);
        languageKeyPressedColor = ResourceUtils.getColor(context, patchColorId);
        
        ninePathVerticalDivider = new DividerStyle(false,ResourceUtils.getColor(context,R.color.skb_textlist_divider_first),ResourceUtils.getColor(context,R.color.skb_textlist_divider_second));
        candidateViewDivider = new DividerStyle(true,ResourceUtils.getColor(context,R.color.skb_candidate_divider_first),ResourceUtils.getColor(context,R.color.skb_candidate_divider_second));
        // symbol弹出层相关颜色值
        symbolHorizontalDivider = new DividerStyle(false,ResourceUtils.getColor(context,R.color.skb_textlist_symbol_divider_first),ResourceUtils.getColor(context,R.color.skb_textlist_symbol_divider_second));
        symbolVerticalDivider = new DividerStyle(true,ResourceUtils.getColor(context,R.color.skb_systemkey_symbol_divider_first),ResourceUtils.getColor(context,R.color.skb_systemkey_symbol_divider_second));
        symbolButtonDivider = new DividerStyle(false,ResourceUtils.getColor(context,R.color.lineTwoColor_SymbolPopButtonDivider_oneColor),ResourceUtils.getColor(context,R.color.lineTwoColor_SymbolPopButtonDivider_twoColor));
        textOpHorizontalDivider = new DividerStyle(false,ResourceUtils.getColor(context,R.color.skb_textlist_textopt_divider_first),ResourceUtils.getColor(context,R.color.skb_textlist_textopt_divider_second));
        textOpVerticalDivider = new DividerStyle(true,ResourceUtils.getColor(context,R.color.lineTwoColor_TextOpPopVerticalDivider_oneColor),ResourceUtils.getColor(context,R.color.lineTwoColor_TextOpPopVerticalDivider_twoColor));
        emojiPopVerticalDivider = new DividerStyle(true,ResourceUtils.getColor(context,R.color.skb_candidate_emoticon_divider_first),ResourceUtils.getColor(context,R.color.skb_candidate_emoticon_divider_second));
        imePopVerticalDivider = new DividerStyle(false,ResourceUtils.getColor(context,R.color.skb_ime_branch_menu_divider_first),ResourceUtils.getColor(context,R.color.skb_ime_branch_menu_divider_second));        
        
        // 画笔统一使用配色方案颜色
        for (int i = 0; i < brushColors.length; i++) {
            // Every brush slot gets the scheme colour, so createBrushedDrawable tints icons for
            // all brush ids.
            brushColors[i] = ResourceUtils.getColor(context, patchColorId);
    }
        
        // 文本颜色
        textColors[0] = ResourceUtils.getColor(context, patchColorId);
        textColors[1] = ResourceUtils.getColor(context, patchColorId);
        textColors[2] = ResourceUtils.getColor(context, patchColorId);
        textColors[3] = ResourceUtils.getColor(context, patchColorId);
        textColors[4] = ResourceUtils.getColor(context,R.color.candidate_text_color);
        textColors[5] = ResourceUtils.getColor(context, patchColorId);
        textColors[6] = ResourceUtils.getColor(context,R.color.unified_text_primary3);
        textColors[7] = ResourceUtils.getColor(context, patchColorId);
        textColors[8] = ResourceUtils.getColor(context, patchColorId);
        textColors[9] = ResourceUtils.getColor(context, patchColorId);
        textColors[10] = ResourceUtils.getColor(context, patchColorId);
        textColors[11] = ResourceUtils.getColor(context, patchColorId);

        // 背景颜色
        bgColors[0]  = ResourceUtils.getColor(context,R.color.auxiliary_bg_color);
        bgColors[1]  = ResourceUtils.getColor(context,R.color.key_focus_color);
        bgColors[2]  = ResourceUtils.getColor(context,R.color.fill_unified_bg);
        bgColors[3]  = ResourceUtils.getColor(context,R.color.fill_synthesize_bg);
        bgColors[4]  = ResourceUtils.getColor(context,R.color.switch_bg_open);
        bgColors[5]  = ResourceUtils.getColor(context,R.color.switch_bg_close);
        bgColors[6]  = ResourceUtils.getColor(context,R.color.switch_off_main_color);
        bgColors[7]  = ResourceUtils.getColor(context,R.color.skb_candidate_popup_background);
        bgColors[8]  = ResourceUtils.getColor(context,R.color.unified_bg_primary);
        bgColors[9]  = ResourceUtils.getColor(context,R.color.color_391428);
        bgColors[10] = ResourceUtils.getColor(context,R.color.fill_synthesize_bg);
        bgColors[11] = ResourceUtils.getColor(context,R.color.emojiKindList_bg_color);
        bgColors[12] = ResourceUtils.getColor(context,R.color.color_000617);
        bgColors[13] = ResourceUtils.getColor(context,R.color.switch_off_main_color);
        bgColors[14] = ResourceUtils.getColor(context,R.color.candidate_hl_bg_color);
        bgColors[15] = ResourceUtils.getColor(context,R.color.balloon_bgColor);

        // Must run after backgroundPath is set above, because loadPortraitBitmap returns null
        // while the path is null.
        this.portraitBitmap = loadPortraitBitmap();//自定义键盘背景竖屏

        // 滚动条颜色
        for(int i = 0; i < scrollbarColors.length; i++){
            // Custom skins use a single scrollbar colour that differs from the default one.
            scrollbarColors[i] = 0xff706d81;
        }
        
        onImeHeightRatioChanged(imeHeightManager.getScale());
        
    }
    
    private void loadDownloadSkin(String skinKey) throws SkinException{
        // Every downloaded skin is read from the same downloadSkin directory under the files
        // directory, whatever the key; the key only decides whether a reload happens. Because
        // skinName is set first, a failure still leaves a name that loadDefaultSkin will replace.
        if(skinName != null && skinName.equals(skinKey)){
            return;
        }
        skinName = skinKey;
        String skinPath = context.getFilesDir().getAbsolutePath() + "/skin/downloadSkin/";
        if(StringUtils.isBlank(skinPath)){
            throw new SkinException("skinPath is isEmpty");
        }
        File skinDir = new File(skinPath);
        if(!skinDir.exists()){
            throw new SkinException("skinPath is not exists");
        }
        File skinXmlFile = new File(skinDir, "skin.xml");
        if(!skinDir.exists()){
            throw new SkinException("skin.xml is not exists");
        }
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(skinXmlFile);
            // Any parse failure is reported as SkinException, so loadSkin falls back to the
            // default skin; fields parsed before the failure may already have been overwritten.
            parseSkinXml(inStream, skinPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new SkinException("skin.xml is not exists");
        } catch (Exception e) {
            e.printStackTrace();
            throw new SkinException("skin.xml parse fail");
        } finally {
            // The stream is closed in every path, and a close failure is only printed.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        skinType = -1;
        // Must follow parsing, since it rescales the candidateBgHeight, contentArea and
        // stretchPadding values just read from skin.xml.
        scaleLayout();
        backgroundPath = null;
        onImeHeightRatioChanged(imeHeightManager.getScale());
    }
    
    /**
     * 按设置加载当前皮肤，下载皮肤或自定义皮肤加载失败时加载默认皮肤
     */
    public void loadSkin(){
        // Caches are cleared before the unchanged-key check, so even a no-op reload forces
        // drawables to be rebuilt. Prefixes match anywhere in the key, and Download_ is tested
        // before Custom_. Example: "Custom_3" goes to loadCustomSkin, while null or an unknown key
        // goes straight to loadDefaultSkin.
        clearCachedDrawables();
        String skinKey = settings.getSkinType();
        if(skinKey != null && skinKey.equals(skinName)){
            return;
        }
        if (skinKey != null && skinKey.indexOf("Download_") != -1) {
            try {
                loadDownloadSkin(skinKey);
                return;
            } catch (SkinException e) {
                e.printStackTrace();
            }
        }  else if(skinKey != null && (skinKey.indexOf("Custom_") != -1)) {//自定义皮肤
            try{
                loadCustomSkin(skinKey);
                return;
                }catch(SkinException e){
                    e.printStackTrace();
                }
        }  
        loadDefaultSkin();//其余情况加载默认皮肤
        
    }

    public Drawable createIcon(Bitmap bitmap, int brushId) {
        // Thin public entry point that applies the brush tint of the given slot.
        return createBrushedDrawable(bitmap, brushId);
    }

    public Drawable createTintedIcon(Bitmap bitmap, int tintColor) {
        // Thin public entry point that tints with an explicit colour.
        return createTintedDrawable(bitmap, tintColor);
    }

    public int getColor(int brushId) {
        // Reads bgColors, not brushColors, despite taking a brush id.
        return getBgColor(brushId);
    }

    public Drawable createBrushedDrawable(Bitmap bitmap , int brushId) {
        // A null bitmap gives null. An out-of-range id or the 0xffffff marker gives an untinted
        // wrapper, and so does a failed tint. Example: brushId 9 is past the nine slots, so the
        // bitmap is returned unchanged.
        if(bitmap == null){
            return null;
        }
        if(brushId < 0 || brushId >= brushColors.length || brushColors[brushId] == 0xffffff){//0xffffff 代表不染色
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        
        Bitmap brushBitmap = BitmapUtils.createTintedBitmap(context,bitmap , brushColors[brushId]);
        if(brushBitmap == null){
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return new BitmapDrawable(context.getResources(), brushBitmap);
    }

    public Drawable createDrawableFromResource(int drawableId , int brushColorId) {
        // decodeResource returns null for an image it cannot decode, which then passes through as
        // a null result.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        
        return createBrushedDrawable(bitmap, brushColorId);
    }

    public void onImeHeightRatioChanged(float ratio) {
        // The ratio argument is ignored; only skins with a candidate image drop their cached
        // bitmap, so getCandidateBitmap rebuilds it at the new scale.
        if(skinBackgroundPath != null){
            skinBackgroundBitmap = null;
        }
    }

    public Drawable createTintedDrawable(Bitmap bitmap, int tintColor) {
        // Unlike createBrushedDrawable, it has no untinted marker: any colour is applied, and the
        // original is returned only when tinting fails.
        if(bitmap == null){
            return null;
        }
        Bitmap tintedBitmap = BitmapUtils.createTintedBitmap(context, bitmap, tintColor);
        if(tintedBitmap == null){
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return new BitmapDrawable(context.getResources(), tintedBitmap);
    }

    public int getBgColor(int brushId) {
        // Out-of-range ids fall back to white instead of throwing.
        if(brushId < 0 || brushId >= bgColors.length){
            return Color.WHITE;
        }
        return bgColors[brushId];
    }

    public Drawable getScrollbarDrawable(int brushId) {
        // Builds a new drawable on every call, and returns null for ids outside the three slots.
        if(brushId < 0 || brushId >= scrollbarColors.length){
            return null;
        }
        return BitmapUtils.createRoundRectDrawable(6, 6, 6, 6, scrollbarColors[brushId]);
    }

    public int getTextColor(int colorId) {
        // Out-of-range ids fall back to white.
        if(colorId < 0 || colorId >= textColors.length){
            return Color.WHITE;
        }
        return textColors[colorId];
    }
    
    public Typeface getTypeface(){
        return typeface;
    }
    
    public boolean isCustomSkin(){
        // Derived from the loaded key, not the settings key, so it stays false after a failed
        // custom load that fell back to the default skin.
        return skinName != null && skinName.indexOf("Custom_") != -1;
    }
    
    
    public boolean isDownloadSkin(){
        return skinName != null && skinName.indexOf("Download_") != -1;
    }

    /**候选区拉伸后高度*/
    public int getCandidateBgHeight() {
        // Example: a stored height of 180 at scale 0.8 gives 144.
        return (int)(candidateBgHeight * imeHeightManager.getScale());
    }

    /**候选区背景*/
    public Bitmap getCandidateBitmap() {
        // Returns null for skins without a candidate image and when the file is missing. Otherwise
        // it loads the image once, resizes it to the scaled height with its width multiplied by
        // getBitmapScale, and nine-grid stretches it to screen width when padding exists. Example:
        // a 400x150 image, stored height 180, scaleRatio 1.2 and IME scale 0.8 give a 384x144
        // bitmap.
        if (skinBackgroundPath == null) {
            return null;
        }
        if (skinBackgroundBitmap == null) {
            File file = new File(skinBackgroundPath);
            if (!file.exists()) {
                return null;
            }
            // 第一步：加载原始图
            skinBackgroundBitmap = BitmapUtils.loadBitmap(skinBackgroundPath);
            // 第二步：图片缩放
            int targetHeight = getCandidateBgHeight();
            if (skinBackgroundBitmap.getHeight() != targetHeight) {
                // Local combined factor (field scaleRatio times IME scale); the result computed
                // from it is passed as the new width.
                float scaleRatio = getBitmapScale();
                int scaledH = (int) (skinBackgroundBitmap.getWidth() * scaleRatio);
                skinBackgroundBitmap = BitmapUtils.scaleBitmap(
                    skinBackgroundBitmap, scaledH, targetHeight);
            }
            // 第三步：拉伸
            Rect scaledPadding = getScaledStretchPadding();
            // The stretch keeps the already-scaled height and widens to the screen, using the
            // stretch flag from CandidateBg.
            if (scaledPadding != null) {
                skinBackgroundBitmap = BitmapUtils.createNineGridBitmap(
                    skinBackgroundBitmap, 
                    scaledPadding.left, scaledPadding.top, 
                    scaledPadding.right, scaledPadding.bottom,
                    keyboardMetrics.getScreenWidth(), 
                    skinBackgroundBitmap.getHeight(), 
                    candidateBgStretchable
                );
            }
        }
        return skinBackgroundBitmap;
    }

    /**候选区拉伸前高度*/
    public int getCandidateBgBaseHeight() {
        // Unscaled value, after scaleLayout for downloaded skins, without the IME scale.
        return candidateBgHeight;
    }

    public Rect getContentAreaRect(){
        // Returns a new Rect scaled by the IME ratio, or null when the skin has no content area.
        if(contentArea == null){
            return null;
        }
        float scale = imeHeightManager.getScale();
        Rect rect = new Rect();
        rect.left   = (int)(contentArea.left * scale);
        rect.top    = (int)(contentArea.top * scale);
        rect.right  = (int)(contentArea.right * scale);
        rect.bottom = (int)(contentArea.bottom * scale);
        return rect;
    }

    /**弹框*/
    public Drawable getPopBackground() {
        // Null unless a downloaded skin provided SpellPopBg.
        return spellPopBg;
    }

    /**弹框拉伸后高度*/
    public int getSpellPopBgHeight(){
        // Scaled on read like getCandidateBgHeight; zero for skins without a popup image.
        return (int) (spellPopBgHeight * imeHeightManager.getScale());
    }
    
    public Drawable getSymbolButtonDivider() {
        // Each divider getter builds on first use and caches; a null result from
        // createDividerDrawable is retried on the next call.
        if(symbolButtonDividerDrawable == null){
            symbolButtonDividerDrawable = createDividerDrawable(symbolButtonDivider);
        }
        return symbolButtonDividerDrawable;
    }

    public Drawable getSymbolHorizontalDivider() {
        if(symbolHorizontalDividerDrawable == null){
            symbolHorizontalDividerDrawable = createDividerDrawable(symbolHorizontalDivider);
        }
        return symbolHorizontalDividerDrawable;
    }

    public Drawable getSymbolVerticalDivider() {
        if(symbolVerticalDividerDrawable == null){
            symbolVerticalDividerDrawable = createDividerDrawable(symbolVerticalDivider);
        }
        return symbolVerticalDividerDrawable;
    }

    public Drawable getTextOpHorizontalDivider() {
        if(textOpHorizontalDividerDrawable == null){
            textOpHorizontalDividerDrawable = createDividerDrawable(textOpHorizontalDivider);
        }
        return textOpHorizontalDividerDrawable;
    }

    public Drawable getTextOpVerticalDivider() {
        if(textOpVerticalDividerDrawable == null){
            textOpVerticalDividerDrawable = createDividerDrawable(textOpVerticalDivider);
        }
        return textOpVerticalDividerDrawable;
    }

    public Drawable getTextListBg() {
        // The list backgrounds are stored directly by the loaders, not built lazily.
        return textListBg;
    }

    public Drawable getTextListBgAlt() {
        return textListBgAlt;
    }

    public Drawable getNinePathVerticalDivider() {
        if(ninePathVerticalDividerDrawable == null){
            ninePathVerticalDividerDrawable = createDividerDrawable(ninePathVerticalDivider);
        }
        return ninePathVerticalDividerDrawable;
    }

    public Drawable getCandidateViewDivider() {
        if(candidateViewDividerDrawable == null){
            candidateViewDividerDrawable = createDividerDrawable(candidateViewDivider);
        }
        return candidateViewDividerDrawable;
    }    
    
    public Bitmap getBackgroundBitmap(){
        // Reloads and rescales from disk on every call. The photo is scaled to screen width by
        // total height, then cropAndScale gets origin (0, scaled row height) and size width by
        // scaled keyboard height.
        if(backgroundPath == null){
            return null;
        }
        File file = new File(backgroundPath);
        if(!file.exists()){
            return null;
        }
        
        int w = keyboardMetrics.getScreenWidth();
        int h = keyboardMetrics.getScaledKeyboardHeight();
        int noExtraPaddingTall = keyboardMetrics.getScaledTotalHeight();
        int x = 0;
        int y = keyboardMetrics.getScaledRowHeight();
        this.backgroundBitmap = BitmapUtils.loadBitmap(backgroundPath);
        backgroundBitmap = BitmapUtils.scaleBitmap(backgroundBitmap, w, noExtraPaddingTall);
        backgroundBitmap = BitmapUtils.cropAndScale(backgroundBitmap, x, y, w, h);
        return backgroundBitmap;
    }
    
    public Bitmap loadPortraitBitmap(){
        // Public, and stores its result in portraitBitmap as well as returning it; the height is
        // passed before the width.
        if(backgroundPath == null){
            return null;
        }
        File file = new File(backgroundPath);
        if(!file.exists()){
            return null;
        }  
        this.portraitBitmap = BitmapUtils.loadBitmapScaled(backgroundPath, (float) keyboardMetrics.getScaledTotalHeight(), (float) keyboardMetrics.getScreenWidth());
        return portraitBitmap;
    }
    
    public Drawable getEmojiPopDivider() {
        if (emojiPopDividerDrawable == null) {
            emojiPopDividerDrawable = createDividerDrawable(emojiPopVerticalDivider);
        }
        return emojiPopDividerDrawable;
    }
    
    public Drawable getImePopDivider(){
    	 if(imePopDividerDrawable == null){
             imePopDividerDrawable = createDividerDrawable(imePopVerticalDivider);
         }
         return imePopDividerDrawable;
    }

    public int getSkinType() {
        // -1 for default and downloaded skins, otherwise the custom record's alpha.
        return skinType;
    }

    public Drawable getLanguageKeyIcon() {
        // Label text comes from a string resource; the icon is cached until the next loadSkin.
        if(languageKeyIconCache == null){
            languageKeyIconCache = createLanguageKeyDrawable(context.getString(R.string.languageKey_English));
        }
        return languageKeyIconCache;
    }

    public Drawable getSwitchKeyIcon() {
        // Same drawing as getLanguageKeyIcon with a different label string, cached separately.
        if(switchKeyIconCache == null){
            switchKeyIconCache = createLanguageKeyDrawable(context.getString(R.string.languageKey_chinses));
        }
        return switchKeyIconCache;
    }
    

    public KeyStyle[] getSoftKeyTypes(){
        // Returns the internal array itself, so changes by callers alter the shared key styles.
        return softKeyTypes;
    }

    /**
     * Inner class thrown by the download and custom loaders and caught in loadSkin to trigger the
     * default fallback.
     */
    class SkinException extends BaseException {

        public SkinException(String message) {
            super(message);
        }
    }
}
