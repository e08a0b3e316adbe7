/*
 * Loading dialog that shows the loading_dialog layout with one replaceable line of text; blank
 * text passed to setMessage keeps the previous message.
 */
package com.mellarix.wubiime.app.skin;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;

public class MessageDialog extends Dialog {
	
	private TextView messageView;
	
	public MessageDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.loading_dialog);
		initViews();
	}
	
	private void initViews() {
		messageView = (TextView) findViewById(R.id.loadMsg);
	}
	
	public void setMessage(String text) {
		if (StringUtils.isBlank(text)) return;
		messageView.setText(text);
	}
	
}
