/*
 * Dialog with a text field that asks for the soft keyboard, sits at the top of the screen at full
 * screen width, and closes itself once that keyboard goes away. The constructor builds a global
 * layout listener on the anchor view's tree; onStart attaches it and onStop removes it, so it runs
 * only while the dialog is showing. The listener compares the root view's height with the
 * anchor's: a gap above 100 pixels marks the keyboard as shown, and a later smaller gap dismisses
 * the dialog.
 */
package com.mellarix.wubiime.app.skin;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.ImeDimensions;

public class SoftInputDialog extends Dialog {
	
	private Context context;
	private View anchorView;
	private Window window;
	private ImeDimensions inputSettings;
	/**
	 * Starts true so the dialog is not dismissed before the keyboard has appeared once.
	 */
	private boolean keyboardHidden = true;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	
	public SoftInputDialog(Context context, int theme, View anchorView) {
		super(context, theme);
		setContentView(R.layout.soft_input_dialog);
		this.context = context;
		this.anchorView = anchorView;
		
		EditText input = (EditText) findViewById(R.id.inputText);
		
		if (this.anchorView != null) {
			layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					
					View mView = SoftInputDialog.this.anchorView.getRootView();
					// Example: a root of 1920 and an anchor of 1000 give 920, so the keyboard
					// counts as shown; if the anchor then grows to 1850, the gap of 70 closes the
					// dialog.
					int decorHeight = mView.getHeight() - SoftInputDialog.this.anchorView.getHeight();
					
					// a large height difference means the soft keyboard is showing
					if (decorHeight > 100) {
						keyboardHidden = false;
					} else if (!keyboardHidden) {
						dismiss();
					}
					
				}
				
			};
		}
		
		inputSettings = ImeDimensions.getInstance(this.context);
		// Applies the window attributes once at construction, at the origin.
		setPosition(0, 0);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (anchorView != null && layoutListener != null) {
			anchorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
	}
	
	@Override
	protected void onStop() {
		if (anchorView != null && layoutListener != null) {
			anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		}
		super.onStop();
	}
	
	/**
	 * Each call reapplies the keyboard animations and asks for the keyboard to be visible; the
	 * width comes from ImeDimensions, and the new attributes are set only while hasChildren on the
	 * window is false.
	 */
	public void setPosition(int x, int y) {
		window = getWindow();
		window.setWindowAnimations(R.style.keyboardAnimations);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); 
		
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = x;
		params.y = y;
		params.width = inputSettings.getScreenWidth();
		params.gravity = Gravity.TOP;
		
		if (!window.hasChildren()) {
			window.setAttributes(params);
		}
		
	}
	
}
