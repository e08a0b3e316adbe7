/*
 * Subclass whose createView throws AbstractMethodError and whose onKeyDown throws
 * NullPointerException through throw null; its constructor passes nulls and zeros to the base.
 */
package com.mellarix.wubiime.ime.view;

import android.view.KeyEvent;
import android.view.View;

import com.mellarix.wubiime.ime.widget.BaseOverlayWindow;

public class PlaceholderPopup extends BaseOverlayWindow {
	protected View createView() {
		throw new AbstractMethodError();
	}
	protected PlaceholderPopup() {
        super(null, null, 0, 0);
    }
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        throw null;
    }
}
