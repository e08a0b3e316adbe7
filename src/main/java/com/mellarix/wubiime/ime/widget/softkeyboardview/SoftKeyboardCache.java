/*
 * Keeps one process-wide list of loaded keyboard layouts and one of soft keyboards, so that
 * repeated requests return the same objects. getInstance creates the single instance lazily. Both
 * load methods first scan their list in order. Only on a miss with a non-null context do they
 * build the object through KeyboardLoader and append it. Nothing is ever removed, so cached
 * objects live as long as the instance.
 */
package com.mellarix.wubiime.ime.widget.softkeyboardview;

import android.content.Context;

import java.util.Vector;

public class SoftKeyboardCache {
    
    private static SoftKeyboardCache instance;
    
    private Vector<KeyboardLayout> keyboards;
    
    private Vector<SoftKeyboard> keyboardStates;

    private SoftKeyboardCache() {
        keyboards = new Vector<>();

        keyboardStates = new Vector<>();
    }

    public static SoftKeyboardCache getInstance() {
        if (instance == null) {
            instance = new SoftKeyboardCache();
        }

        return instance;
    }

    /**
     * Matches on layout id alone. A miss with a null context, or a load that returns null, gives
     * null and caches nothing.
     */
    public KeyboardLayout loadKeyboard(int id, Context context) {
        for (int i = 0; i < keyboards.size(); ++i) {
            KeyboardLayout layout = keyboards.elementAt(i);
            if (layout.getId() == id) {
                return layout;
            }
        }

        if (context != null) {
            KeyboardLayout keyboardLayout = new KeyboardLoader(context).loadKeyboardLayout(id);
            if (keyboardLayout != null) {
                keyboards.add(keyboardLayout);
                return keyboardLayout;
            }
        }

        return null;
    }

    /**
     * A hit needs both the cache id and the layout id to match, and it is resized to the requested
     * size and marked as not newly loaded. A freshly loaded keyboard is returned even when it is
     * not cacheable, but only cacheable ones are stored, tagged with keyboardId as their cache id.
     */
    public SoftKeyboard loadSoftKeyboard(int keyboardId, int subKeyboardId,
            int widht, int height, Context context) {
        for (int i = 0; i < keyboardStates.size(); ++i) {
            SoftKeyboard softKeyboard = keyboardStates.elementAt(i);
            if (softKeyboard.getCacheId() == keyboardId && softKeyboard.getLayoutId() == subKeyboardId) {
                softKeyboard.setSize(widht, height);
                softKeyboard.setNewlyLoaded(false);
                return softKeyboard;
            }
        }

        if (context != null) {
            SoftKeyboard softKeyboard = new KeyboardLoader(context).loadSoftKeyboard(
                    subKeyboardId, widht, height);
            if (softKeyboard != null && softKeyboard.isCacheable()) {
                softKeyboard.setCacheId(keyboardId);
                keyboardStates.add(softKeyboard);
            }

            return softKeyboard;
        }

        return null;
    }
}
