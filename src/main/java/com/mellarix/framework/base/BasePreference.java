/*
 * A Preference whose three constructors each forward to the matching super constructor and keep
 * the Context in a protected field for subclasses.
 */
package com.mellarix.framework.base;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * 
 * 基础 {@link Preference} <br>
 * 
 */
public class BasePreference extends Preference {

	protected Context context;

	private void setContext(Context context) {
		this.context = context;
		this.getClass().getName();
	}

	public BasePreference(Context context) {
		super(context);
		setContext(context);
	}

	public BasePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setContext(context);
	}

	public BasePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}

}
