/*
 * Holds a soft key together with an integer pointer index; it has no behaviour of its own.
 */
package com.mellarix.wubiime.ime.widget.softkeyboardview;

class KeyHit {
    
    SoftKey key;
    
    int pointerIndex;

    KeyHit() {
    }
}
