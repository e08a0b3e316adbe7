/*
 * Broadcasts a boolean to listeners held only by weak reference, so registering does not keep a
 * listener alive. notifyChanged calls each live listener in registration order and drops entries
 * whose listener has been collected.
 */
package com.mellarix.wubiime.ime.m;

import com.mellarix.framework.base.Loggable;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class BooleanNotifier extends Loggable  {
	private Vector<WeakReference<BooleanListener>> listeners = new Vector<WeakReference<BooleanListener>>();

	public BooleanNotifier() {
		super();
	}

	public void addListener(BooleanListener l) {
		if(l != null) {
			WeakReference<BooleanListener> listener = new WeakReference<BooleanListener>(l);
			this.listeners.add(listener);
		}

	}

	public void notifyChanged(boolean status) {
		int i = 0;

		while(i < this.listeners.size()) {
			BooleanListener listener = this.listeners.get(i).get();
			if(listener != null) {
				listener.onChanged(status);
				++i;
			} else {
				// The index is not advanced here: the next entry shifts into slot i and is still
				// visited.
				this.listeners.remove(i);
			}
		}

	}

	public interface BooleanListener {
		void onChanged(boolean status);
	}
}
