/*
 * Base for overlay popups with a transparent window background whose content comes from createView
 * and that close on the back key while showing.
 */
package com.mellarix.wubiime.ime.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;

import com.mellarix.framework.base.BasePopupWindow;

public abstract class BaseOverlayWindow extends BasePopupWindow
{
	/**
	 * The content view, under the name the overlays use.
	 */
	protected View headerView;

	public BaseOverlayWindow(Context context, View anchor, int width, int height)
	{
		super(context, anchor, width, height);
		// Assigned after the base constructor returns, so headerView is the same view as
		// contentView.
		headerView = contentView;
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	protected View createContentView()
	{
		return createView();
	}

	/**
	 * Builds the content view, for overlays that do not override createContentView.
	 */
	protected View createView()
	{
		return null;
	}

	/**
	 * Only the back key, and only while showing, counts as dismissing.
	 */
	@Override
	public boolean canDismissOnKey(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && isShowing())
			return true;
		return false;
	}

	/**
	 * Dismisses and consumes the back key while showing; other keys are left unhandled.
	 */
	@Override
	public boolean onBackKeyDismiss(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK && isShowing())
		{
			dismiss();
			return true;
		}
		
		return false;
	}
}
