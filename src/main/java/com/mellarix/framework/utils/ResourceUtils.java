/*
 * Reads colors, dimensions, drawables and string arrays from a Context's resources, returning 0 or
 * null for a null context instead of throwing.
 */
package com.mellarix.framework.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtils {

	public static int getColor (Context context, int resId) {
		if (null == context)
			return 0;
			
		return context.getResources().getColor(resId);
	}
	
    public static int getDimensionPixelSize (Context context, int resId) {
        if (null == context)
            return 0;
        
        // The cast drops the fraction of the float dimension, so 10.7 pixels gives 10.
        return (int) context.getResources().getDimension(resId);
    }

	public static float getDimension (Context context, int resId) {
		if (null == context)
			return 0;
		
		return context.getResources().getDimension(resId);
	}

	public static Drawable getDrawable (Context context, int resId) {
		if (null == context)
			return null;
		
		return context.getResources().getDrawable(resId);
	}

	public static String[] getStringArray (Context context, int resId) {
		if (null == context)
			return null;

		return context.getResources().getStringArray(resId);
	}
	
}
