/*
 * Picks and switches the keyboard scheme for the input method, kept as a single instance that init
 * creates and getInstance returns, which is null until init has run. chooseSchemeFor clears the
 * current scheme, loads the saved default and maps the editor's input type to an English, Wubi or
 * special scheme. switchScheme then creates the handler for that scheme's category on first use,
 * asks it for an input view and installs the view on the service. When the category changes, the
 * previous scheme becomes the default that currentHandler returns to, and non-special schemes are
 * saved to LastImeModeSettings.
 */
package com.mellarix.wubiime.ime;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.mellarix.framework.base.Loggable;
import com.mellarix.wubiime.ime.account.LastImeModeSettings;
import com.mellarix.wubiime.ime.compose.AbstractInputHandler;
import com.mellarix.wubiime.ime.mode.ChineseModeHandler;
import com.mellarix.wubiime.ime.mode.EnglishModeHandler;
import com.mellarix.wubiime.ime.mode.ImeModeHandler;
import com.mellarix.wubiime.ime.mode.SpecialModeHandler;

/**
 * 掌管全局表现输入法拥有几种标准形态，以及其中的状态切换
 *
 */
public class ImeStateManager extends Loggable {

    // 高4位表示键盘类别
    private static final int MODE_MASK = 0xF0000000;

    /**
     * Category values are compared against schemeId & MODE_MASK; the lower 28 bits are left to the
     * scheme constants below.
     */
    private static final int MODE_ENGLISH = 0x10000000;

    private static final int MODE_CHINESE = 0x20000000;

    private static final int MODE_SPECIAL = 0x30000000;

    /**
     * Scheme ids carry their category in the top nibble; for example SCHEME_WUBI 0x21000000 &
     * MODE_MASK gives MODE_CHINESE 0x20000000.
     */
    private static final int SCHEME_ENGLISH = 0x11000000;

    private static final int SCHEME_WUBI = 0x21000000;

    private static final int SCHEME_SPECIAL = 0x32000000;

    private Context context;

    /**
     * Id of the scheme now shown, or 0 after resetScheme, so the next switchScheme is not skipped
     * as a repeat.
     */
    private int schemeId;

    /**
     * Scheme that currentHandler switches back to. It is loaded from settings with SCHEME_WUBI as
     * the fallback, and it is replaced by the previous scheme whenever the category changes.
     */
    private int defaultScheme;

    /**
     * Handlers for the English, Chinese and special categories; switchScheme or clearScheme
     * creates each one on first use, and it is reused after that.
     */
    private ImeModeHandler primaryHandler, secondaryHandler, tertiaryHandler;

    private LastImeModeSettings settings;

    private static ImeStateManager instance;

    private GuangSuImeService imeService;

    private AbstractInputHandler.State state;


    private ImeStateManager(GuangSuImeService service) {
        this.imeService = service;
        this.context = service;
        this.settings = LastImeModeSettings.getInstance(service);
    }

    /**
     * 初始化
     * @param service
     * @return
     */
    public synchronized static ImeStateManager init(GuangSuImeService service) {
        // Every call replaces any earlier instance, so handlers created by that instance are not
        // carried over.
        instance = new ImeStateManager(service);
        return instance;
    }

    private void rememberSchemeId(final int schemeId) {
        this.schemeId = schemeId;
        persistSchemeId();
    }

    private void rememberDefaultScheme(final int newDefaultOne) {
        // A zero id means no scheme was shown yet, so the current default is kept.
        if (newDefaultOne == 0) return;
        defaultScheme = newDefaultOne;
    }

    public static ImeStateManager getInstance() {
        return instance;
    }

    private void loadDefaultScheme() {
        defaultScheme = settings.getLastImeMode();
        // Zero means no scheme has been saved yet.
        if (defaultScheme == 0) {
            defaultScheme = SCHEME_WUBI;
        }
    }

    private void resetScheme() {
        schemeId = 0;
        loadDefaultScheme();
    }

    private void persistSchemeId() {
        // Zero and special-category schemes are never saved, so the saved default stays an English
        // or Chinese scheme.
        if ((schemeId != 0) && ((schemeId & MODE_MASK) != MODE_SPECIAL)) {
            settings.setLastImeMode(schemeId);  // save ime state.
        }
    }

    /**
     * 根据输入框类型选择合适的键盘
     * @param attribute
     * @return
     */
    public AbstractInputHandler chooseSchemeFor(EditorInfo attribute) {
        // Clearing schemeId first means the equality check in switchScheme cannot drop this call.
        // A password field gives SCHEME_ENGLISH, a plain text field gives SCHEME_WUBI, and input
        // classes not listed keep the loaded default.
        resetScheme();
        int schemeId = defaultScheme;
        final int inputType = attribute.inputType;
        switch (inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_PHONE:
            case InputType.TYPE_CLASS_DATETIME:
                schemeId = SCHEME_SPECIAL;
                break;
            case InputType.TYPE_CLASS_TEXT:
                final int variation = inputType
                        & InputType.TYPE_MASK_VARIATION;
                if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_URI) {
                    schemeId = SCHEME_ENGLISH;
                } else {
                    schemeId = SCHEME_WUBI;
                }
                break;
            default:
                break;
        }
        return switchScheme(schemeId);
    }
    
    
	public void setState(AbstractInputHandler.State state) {
		this.state = state;
	}    

    /**
     * Change the input view according to a new scheme ID.
     * 切换键盘
     * @param nextSchemeId
     * @return The {@link AbstractInputHandler} for the new scheme, or null if
     * nothing was switched.
     */
    public AbstractInputHandler switchScheme(int nextSchemeId) {
        // If the scheme repeats the current one, or isInputMode rejects the id, this returns null
        // and leaves the view and the saved state unchanged.
        if (schemeId == nextSchemeId) return null;
        if (!ImeModeHandler.isInputMode(nextSchemeId))    return null;
        AbstractInputHandler mode = null;
        // There is no default branch, so an id whose top nibble matches no category leaves mode
        // null and nothing is recorded.
        switch (nextSchemeId & MODE_MASK) {
            case MODE_ENGLISH:
                if (primaryHandler == null) {
                    primaryHandler = new EnglishModeHandler(context);
                }
                mode = primaryHandler.createInputView(nextSchemeId);  //创建对应的输入法视图
                break;
            case MODE_CHINESE:
                if (secondaryHandler == null) {
                	
                    secondaryHandler = new ChineseModeHandler(context);
                }
                mode = secondaryHandler.createInputView(nextSchemeId);
                break;
            case MODE_SPECIAL:
                if (tertiaryHandler == null) {
                    tertiaryHandler = new SpecialModeHandler(context);
                }
                mode = tertiaryHandler.createInputView(nextSchemeId);
                break;
        }
        if (mode != null) {
            // The recorded id comes from mode.getSchemeId(), not from nextSchemeId.
            final int newSchemeId = mode.getSchemeId();//新的输入法视图ID
            final int oSchemeId = this.schemeId;//当前输入法视图id
            // For example, going from Wubi 0x21000000 to English 0x11000000 compares 0x20000000
            // with 0x10000000. They differ, so Wubi becomes the default that currentHandler later
            // restores.
            if ((oSchemeId & MODE_MASK) != (newSchemeId & MODE_MASK)) {
                rememberDefaultScheme(oSchemeId);//以当前键盘视图作为默认输入法视图
            }
            rememberSchemeId(newSchemeId);
            imeService.setInputView(mode);   //填充输入法界面
        }
        return mode;
    }

    /**
     * Clean the specified scheme stored input state if needed.
     *
     * @param schemeId scheme ID whose handler should be reset
     */
    public void clearScheme(final int schemeId) {
        // Creates the handler on first use in the same way as switchScheme and passes the full id
        // to that category's handler through setMode. Ids with an unknown category return without
        // any call.
        ImeModeHandler mode = null;
        switch (schemeId & MODE_MASK) {
            case MODE_ENGLISH:
                if (primaryHandler == null) {
                    primaryHandler = new EnglishModeHandler(context);
                }
                mode = primaryHandler;
                break;
            case MODE_CHINESE:
                if (secondaryHandler == null) {
                    secondaryHandler = new ChineseModeHandler(context);
                }
                mode = secondaryHandler;
                break;
            case MODE_SPECIAL:
                if (tertiaryHandler == null) {
                    tertiaryHandler = new SpecialModeHandler(context);
                }
                mode = tertiaryHandler;
                break;
            default:
                return;
        }
        mode.setMode(schemeId);
    }
    
      
	public EditorInfo getEditorInfo() {
		return imeService.getCurrentInputEditorInfo();
	}
      

	public AbstractInputHandler.State getState() {
		return state;
	}	
    

    public InputConnection getInputConnection() {
        return imeService.getCurrentInputConnection();
    }

    /**
     * Access the main IME Service
     *
     * @return Current bound GuangSuImeService.
     */
    public GuangSuImeService getService() {
        return imeService;
    }

    /**
     * Returns null when the default is already the current scheme, because switchScheme skips
     * repeats.
     */
    public AbstractInputHandler currentHandler() {
    	return switchScheme(defaultScheme);
    }

}
