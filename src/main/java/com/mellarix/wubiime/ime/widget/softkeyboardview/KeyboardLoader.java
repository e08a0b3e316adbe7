package com.mellarix.wubiime.ime.widget.softkeyboardview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import com.mellarix.framework.utils.LogUtils;
import com.mellarix.framework.utils.ResourceUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads the keyboard XML. A template (res/xml/skbt_*) is one element
 * {@code <template bg key_margin_x key_margin_y/>}. A keyboard (res/xml/skbl_*) is
 * {@code <keyboard template qwerty cacheable row_height key_width>} holding
 * {@code <row id height left key_width>} elements, which hold {@code <key code label top_label
 * bottom_label text icon popup_icon style width repeat popup>} elements, which may hold
 * {@code <state id code label icon/>} toggle states. Sizes are fractions of the keyboard; row and
 * state ids may name R.string.skb_row_id_* and R.string.skb_toggle_* resources.
 */
public class KeyboardLoader {

    private static final String LOG_TAG = "KeyboardLoader";

    private Context context;

    private Resources resources;

    public KeyboardLoader(Context context) {
        this.context = context;
        this.resources = context.getResources();
    }

    /**
     * Null when the template cannot be read.
     */
    public KeyboardLayout loadKeyboardLayout(int xmlId) {
        XmlResourceParser parser = null;
        try {
            parser = resources.getXml(xmlId);
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "template".equals(parser.getName())) {
                    return new KeyboardLayout(xmlId, getDrawable(parser, "bg"),
                            parser.getAttributeResourceValue(null, "key_margin_x", 0),
                            parser.getAttributeResourceValue(null, "key_margin_y", 0));
                }
            }
        } catch (Resources.NotFoundException | XmlPullParserException | IOException e) {
            LogUtils.logThrowable(LOG_TAG, e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return null;
    }

    /**
     * Builds the keyboard and fits its keys to the given size. Rows are stacked from the top;
     * a run of rows with row ids are alternatives and share one place, since only one of them is
     * shown. Null when the keyboard or its template cannot be read.
     */
    public SoftKeyboard loadSoftKeyboard(int xmlId, int width, int height) {
        XmlResourceParser parser = null;
        try {
            parser = resources.getXml(xmlId);
            SoftKeyboard keyboard = null;
            SoftKeyboard.KeyRow row = null;
            SoftKey key = null;
            KeyStyle[] keyTypes = new KeyStyle[3];
            float defaultRowHeight = 0;
            float defaultKeyWidth = 0;
            float rowTop = 0;
            float nextRowTop = 0;
            float rowHeight = 0;
            float keyWidth = 0;
            float keyLeft = 0;
            boolean previousRowHasId = false;
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.END_TAG && "row".equals(parser.getName())) {
                    keyboard.addRow(row);
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("keyboard".equals(tag)) {
                    int templateId = parser.getAttributeResourceValue(null, "template", 0);
                    KeyboardLayout layout = SoftKeyboardCache.getInstance().loadKeyboard(templateId, context);
                    if (layout == null) {
                        return null;
                    }
                    keyboard = new SoftKeyboard(xmlId, layout,
                            parser.getAttributeBooleanValue(null, "cacheable", true),
                            parser.getAttributeBooleanValue(null, "qwerty", false));
                    defaultRowHeight = parser.getAttributeFloatValue(null, "row_height", 0);
                    defaultKeyWidth = parser.getAttributeFloatValue(null, "key_width", 0);
                } else if ("row".equals(tag)) {
                    row = new SoftKeyboard.KeyRow();
                    row.rowId = getIdValue(parser, "id");
                    if (row.rowId == 0 || !previousRowHasId) {
                        rowTop = nextRowTop;
                    }
                    previousRowHasId = row.rowId != 0;
                    rowHeight = parser.getAttributeFloatValue(null, "height", defaultRowHeight);
                    nextRowTop = rowTop + rowHeight;
                    keyWidth = parser.getAttributeFloatValue(null, "key_width", defaultKeyWidth);
                    keyLeft = parser.getAttributeFloatValue(null, "left", 0);
                } else if ("key".equals(tag)) {
                    key = new SoftKey();
                    key.code = parser.getAttributeIntValue(null, "code", 0);
                    key.label = parser.getAttributeValue(null, "label");
                    key.topLabel = parser.getAttributeValue(null, "top_label");
                    key.bottomLabel = parser.getAttributeValue(null, "bottom_label");
                    key.keyText = parser.getAttributeValue(null, "text");
                    if (key.keyText == null) {
                        key.keyText = key.topLabel;
                    }
                    key.icon = getDrawable(parser, "icon");
                    key.popupIcon = getDrawable(parser, "popup_icon");
                    key.styleIndex = parser.getAttributeIntValue(null, "style", 0);
                    // Only the id of the layout's key type is read from it; the skin's drawables
                    // and colours are taken from SkinManager by the same index.
                    if (keyTypes[key.styleIndex] == null) {
                        keyTypes[key.styleIndex] = new KeyStyle(key.styleIndex, null, null);
                    }
                    key.keyType = keyTypes[key.styleIndex];
                    key.repeatable = parser.getAttributeBooleanValue(null, "repeat", false);
                    // Letter-style keys show the preview balloon unless the layout says otherwise.
                    key.popupEnabled = parser.getAttributeBooleanValue(null, "popup", key.styleIndex == 0);
                    key.xFraction = keyLeft;
                    key.widthFraction = parser.getAttributeFloatValue(null, "width", keyWidth);
                    key.yFraction = rowTop;
                    key.heightFraction = rowHeight;
                    keyLeft += key.widthFraction;
                    row.keys.add(key);
                } else if ("state".equals(tag)) {
                    SoftKey.KeyState state = new SoftKey.KeyState();
                    state.id = getIdValue(parser, "id");
                    state.code = parser.getAttributeIntValue(null, "code", key.code);
                    state.label = parser.getAttributeValue(null, "label");
                    state.icon = getDrawable(parser, "icon");
                    key.states.add(state);
                }
            }
            if (keyboard != null) {
                keyboard.setSize(width, height);
            }
            return keyboard;
        } catch (Resources.NotFoundException | XmlPullParserException | IOException e) {
            LogUtils.logThrowable(LOG_TAG, e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return null;
    }

    /**
     * An id given as a reference to a string resource is that string's integer value.
     */
    private int getIdValue(XmlResourceParser parser, String name) {
        int resId = parser.getAttributeResourceValue(null, name, 0);
        if (resId != 0) {
            return Integer.parseInt(resources.getString(resId));
        }
        return parser.getAttributeIntValue(null, name, 0);
    }

    private Drawable getDrawable(XmlResourceParser parser, String name) {
        int resId = parser.getAttributeResourceValue(null, name, 0);
        return resId == 0 ? null : ResourceUtils.getDrawable(context, resId);
    }
}
