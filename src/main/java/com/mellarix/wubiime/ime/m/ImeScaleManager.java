/*
 * Singleton that keeps two IME height ratios, one for portrait and one for landscape, loaded from
 * SundriesSettings when it is built. portraitMode chooses which ratio getScale returns and
 * setScale writes, so callers set the orientation first. setScale persists the new ratio and
 * passes it to both the strongly held and the weakly held observers. The manager starts in
 * portrait mode.
 */
package com.mellarix.wubiime.ime.m;

import android.content.Context;

import com.mellarix.framework.base.Loggable;
import com.mellarix.wubiime.ime.account.SundriesSettings;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class ImeScaleManager extends Loggable {
	private static ImeScaleManager instance;
	private Context context;
	private SundriesSettings settings;
	private float portraitScale;
	private float landscapeScale;
	/**
	 * Held strongly, so these observers stay alive as long as the manager does.
	 */
	private Vector<ScaleObserver> directListeners;
	/**
	 * Weak entries do not keep observers alive; collected ones are pruned during notification.
	 */
	private Vector<WeakReference<ScaleObserver>> weakListeners;
	private boolean portraitMode;

	private ImeScaleManager(Context context) {
		super();
		this.context = context;
		this.settings = SundriesSettings.getInstance(context);
		this.portraitScale = this.settings.getPortraitImeHeightRatio();
		this.landscapeScale = this.settings.getLandscapeImeHeightRatio();
		this.directListeners = new Vector<ScaleObserver>();
		this.weakListeners = new Vector<WeakReference<ScaleObserver>>();
		this.portraitMode = true;
	}

	/**
	 * Builds the instance on the first call that passes a non-null context; a call with a null
	 * context before that returns null. The method is synchronized so concurrent first calls build
	 * only one instance.
	 */
	public static synchronized ImeScaleManager getInstance(Context context) {
		if((instance == null || instance.context == null) && context != null) {
			instance = new ImeScaleManager(context);
		}

		return instance;
	}

	/**
	 * Strong observers are called first, then weak ones; empty entries are removed in place
	 * without advancing the index, so no entry is skipped.
	 */
	private void notifyListeners(float scale) {
		int i = 0;

		while(i < this.directListeners.size()) {
			ScaleObserver listener = this.directListeners.get(i);
			if(listener != null) {
				listener.onScaleChanged(scale);
				++i;
			} else {
				this.directListeners.remove(i);
			}
		}

		i = 0;
		while(i < this.weakListeners.size()) {
			ScaleObserver realListener = this.weakListeners.get(i).get();
			if(realListener != null) {
				realListener.onScaleChanged(scale);
				++i;
			} else {
				this.weakListeners.remove(i);
			}
		}

	}

	/**
	 * An equal value returns early with no write and no notification. For example, with the
	 * portrait ratio at 1.0 in portrait mode, setScale(1.0) does nothing, while setScale(0.8)
	 * stores 0.8, persists it and notifies with 0.8, and the landscape ratio is left as it was.
	 */
	public void setScale(float scale) {
		float oldScale;
		if(this.portraitMode) {
			oldScale = this.portraitScale;
			if(oldScale == scale) {
				return;
			}

			this.portraitScale = scale;
			this.settings.setPortraitImeHeightRatio(scale);
			this.notifyListeners(this.portraitScale);
		} else {
			oldScale = this.landscapeScale;
			if(oldScale == scale) {
				return;
			}

			this.landscapeScale = scale;
			this.settings.setLandscapeImeHeightRatio(scale);
			this.notifyListeners(this.landscapeScale);
		}

	}

	public void addWeakListener(ScaleObserver observer) {
		if(observer != null) {
			WeakReference<ScaleObserver> weakListener = new WeakReference<ScaleObserver>(observer);
			this.weakListeners.add(weakListener);
		}
	}

	public void addListener(ScaleObserver observer) {
		if(observer != null) {
			this.directListeners.add(observer);
		}
	}

	public void setPortraitMode(boolean isPortrait) {
		this.portraitMode = isPortrait;
	}

	public float getScale() {
		return this.portraitMode ? this.portraitScale : this.landscapeScale;
	}

	/**
	 * Both ratios return to 1.0 in memory and in settings, but no observer is notified here.
	 */
	public void reset() {
		this.portraitScale = 1.0F;
		this.settings.setPortraitImeHeightRatio(this.portraitScale);
		this.landscapeScale = 1.0F;
		this.settings.setLandscapeImeHeightRatio(this.landscapeScale);
	}

	public interface ScaleObserver {
		void onScaleChanged(float scale);
	}
}
