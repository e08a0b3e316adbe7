/*
 * Places the cursor of an EditText after its last character, and does nothing for a null view or
 * for text that isn't Spannable.
 */
package com.mellarix.framework.utils;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.widget.EditText;

public class EditTextUtils {

	public static void moveCursorToEnd (EditText editText) {
		if (null == editText)
			return;
		
		Editable mark = editText.getText();
		if (mark instanceof Spannable) {
			Spannable spanText = (Spannable) mark;
			Selection.setSelection(spanText, mark.length());
		}
	}
	
}
