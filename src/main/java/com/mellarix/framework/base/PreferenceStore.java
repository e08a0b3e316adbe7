/*
 * Typed read and write helpers over one SharedPreferences file, whose name a subclass puts in
 * prefsName. Every call looks the file up again with MODE_PRIVATE, so a change to prefsName
 * redirects later calls. When context is null, reads return the given default (or false, 0 or
 * null) and writes do nothing. Writes use commit, which saves synchronously on the calling thread,
 * and its success result is discarded. Loggable supplies logging under the subclass's class name.
 */
package com.mellarix.framework.base;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PreferenceStore extends Loggable {
	protected Context context;

	/**
	 * Not set here; a subclass must assign it before the first read or write.
	 */
	protected String prefsName;

	public PreferenceStore(Context context) {
		this.context = context;
	}

	public int getInt(String key, int defValue) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					prefsName, Context.MODE_PRIVATE);

			return preferences.getInt(key, defValue);
		} else {
			return defValue;
		}
	}

	/**
	 * Returns a boxed Float: both the stored value and the null-context default are autoboxed.
	 */
	public Float getFloat(String key, float defValue) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					prefsName, Context.MODE_PRIVATE);

			return preferences.getFloat(key, defValue);
		} else {
			return defValue;
		}
	}

	public Long getLong(String key, long defValue) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					prefsName, Context.MODE_PRIVATE);

			return preferences.getLong(key, defValue);
		} else {
			return defValue;
		}
	}

	/**
	 * The Boolean parameter is unboxed for the editor, so passing null throws
	 * NullPointerException.
	 */
	public void putBoolean(String key, Boolean value) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					prefsName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}

	/**
	 * The second argument is the value written under key, not a fallback.
	 */
	public void putFloat(String key, float defaultValue) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					prefsName, Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putFloat(key, defaultValue);
			editor.commit();
		}
	}

	public void putInt(String key, int value) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					prefsName, Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}

	public void putLong(String key, long value) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					prefsName, Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(key, value);
			editor.commit();
		}
	}

	public boolean getBoolean(String key, boolean defValue) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					prefsName, Context.MODE_PRIVATE);

			return preferences.getBoolean(key, defValue);
		} else {
			return defValue;
		}
	}

	public String getString(String key, String defValue) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					prefsName, Context.MODE_PRIVATE);

			return preferences.getString(key, defValue);
		} else {
			return defValue;
		}
	}

	public void putString(String key, String value) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					prefsName, Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	/**
	 * Same as getBoolean(key, false): a missing key and a null context both give false.
	 */
	public boolean getBooleanOrFalse(String key) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					prefsName, Context.MODE_PRIVATE);

			return preferences.getBoolean(key, false);
		} else {
			return false;
		}
	}

	/**
	 * Same as getInt(key, 0): a missing key and a null context both give 0.
	 */
	public int getIntOrZero(String key) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					prefsName, Context.MODE_PRIVATE);
			return preferences.getInt(key, 0);
		} else {
			return 0;
		}
	}

	/**
	 * A null result means either that the key is absent or that there is no context.
	 */
	public String getStringOrNull(String key) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					prefsName, Context.MODE_PRIVATE);

			return preferences.getString(key, null);
		} else {
			return null;
		}
	}

}
