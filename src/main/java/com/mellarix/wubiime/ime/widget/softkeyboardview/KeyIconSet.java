/*
 * Groups an integer id with a normal drawable and a pressed drawable; it has no behaviour of its
 * own.
 */
package com.mellarix.wubiime.ime.widget.softkeyboardview;

import android.graphics.drawable.Drawable;

class KeyIconSet {
    
    int id;
    
    Drawable normalIcon;
    
    Drawable pressedIcon;

    KeyIconSet() {
    }
}
