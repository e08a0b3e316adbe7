/*
 * Filters an EditText's text on every change and blanks and hides a companion TextView; both views
 * are given at construction and kept for each callback.
 */
package com.mellarix.framework.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mellarix.framework.base.Loggable;

public class InputWatcher extends Loggable implements TextWatcher {

    private TextView   clearView;
    
    private EditText   editText;
    
    public InputWatcher (EditText editText, TextView clearView) {
        this.editText = editText;
        this.clearView = clearView;
    }
    
    @Override
    public void afterTextChanged(Editable editable) {
        
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        logDebug("start = " + start + ", before = " + before + ", count = " + count);
        String src = s.toString();
        String result = TextFilter.filter(src);
        // The text is replaced only when the filter changes it; if this watcher is attached to
        // editText, setText calls onTextChanged again and the new text is filtered once more.
        if (null != result && ! result.equals(src)) {
            editText.setText(result);
            EditTextUtils.moveCursorToEnd(editText);
        }
    
        // Every edit clears clearView and makes it INVISIBLE, which keeps its layout space.
        if (null != clearView) {
            clearView.setText("");
            clearView.setVisibility(View.INVISIBLE);
        }
    }

}
