/*
 * Broadcasts a float scale to listeners held by weak reference. notifyScale calls each live
 * listener in order and removes collected entries in place, keeping the index on removal so the
 * shifted next entry is still visited.
 */
package com.mellarix.wubiime.ime.m;

import com.mellarix.framework.base.Loggable;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class ScaleNotifier extends Loggable {

	public interface ScaleListener {
		void onScaleChanged(float scale);
	}

	private Vector<WeakReference<ScaleListener>> listeners = new Vector<WeakReference<ScaleListener>>();

	public ScaleNotifier() {
		super();
	}

	public void notifyScale(float scale) {
		int i = 0;

		while(i < this.listeners.size()) {
			ScaleListener listener = this.listeners.get(i).get();
			if(listener != null) {
				listener.onScaleChanged(scale);
				++i;
			} else {
				this.listeners.remove(i);
			}
		}
	}

	/**
	 * Null is ignored; adding the same listener twice makes it get called twice.
	 */
	public void addListener(ScaleListener listener) {
		if(listener != null) {
			WeakReference<ScaleListener> l = new WeakReference<ScaleListener>(listener);
			this.listeners.add(l);
		}
	}
}
