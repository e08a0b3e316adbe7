/*
 * Text helpers for measuring, shortening and building strings and for checking characters;
 * ellipsize and measureRepeatedWidth measure widths with a Paint, and measureRepeatedWidth repeats
 * the string from getDefaultString.
 */
package com.mellarix.framework.utils;

import android.content.Context;
import android.graphics.Paint;

import com.mellarix.wubiime.R;

public class StringUtils {
	
	public static int measureRepeatedWidth (Context context, Paint paint, int repeat) {
		String candidate = getDefaultString(context);
		String repeated = "";
		// A null context or a repeat of 0 or below returns 0; a repeat of 3 measures the candidate
		// written three times in a row.
		if (null != candidate && 0 < repeat) {
			for (int i = 1; i <= repeat; i++)
				repeated += candidate;
			
			return (int) paint.measureText(repeated);
		}
		
		return 0;
	}
	
	public static String getDefaultString (Context context) {
		if (null == context)
			return null;
		
		return context.getString(R.string.default_format_string);
	}

	public static String formatString(Context context, int formatId, String text) {
		return String.format(context.getString(formatId), text);
	}
	
	public static String ellipsize (Context context, String text, int maxWidth, Paint textPaint) {
		String result = text;
		if ((int) textPaint.measureText(result) <= maxWidth)
			return result;
		
		String ellipsis = context.getString(R.string.ellipsis);
		int available = maxWidth - (int) textPaint.measureText(ellipsis);
		
		// binary search for the longest prefix that fits before the ellipsis
		int left = 1;
		int right = result.length();
		// The prefix of length left is taken to fit and the one of length right not, since the
		// whole text already exceeds maxWidth; each step halves the gap until they are adjacent.
		// For a 10-char text pos is 5, then 7 if that prefix fits or 3 if not.
		for (int pos = result.length() / 2; pos > 0; pos = (right - left) / 2 + left) {
			int measured = (int) textPaint.measureText(result.substring(0, pos));
			if (measured > available)
				right = pos;
			else
				left = pos;
			
			if (right <= left + 1)
				break;
		}
		
		result = result.substring(0, left) + ellipsis;
		// If even the ellipsized prefix is too wide, the bare prefix is returned; a one-character
		// text skips the loop and keeps that character.
		if ((int) textPaint.measureText(result) <= maxWidth)
			return result;
		
		return text.substring(0, left);
	}
	
	public static String insertAt (String source, int position, String additional) {
		// position counts from 1: insertAt("abc", 2, "X") gives "aXbc".
		return source.substring(0, position - 1) + additional + source.substring(position - 1, source.length());
	}
	
	/**
	 * Returns null when no argument is non-null; (null, "a", null, "b") gives "ab".
	 */
	public static String concatNonNull (String... strings) {
		String result = null;
		for (int i = 0; i < strings.length; i++) {
			if (null == strings[i])
				continue;
			
			if (null == result)
				result = strings[i];
			else
				result += strings[i];
		}
		
		return result;
	}
	
	public static boolean isAsciiLetter (char c) {
		return isAsciiLetter((int) c);
	}
	
	public static boolean isAsciiLetter (int c) {
		return (('A' <= c) && (c <= 'Z')) || (('a' <= c) && (c <= 'z'));
	}

	/**
	 * True for an empty string and for text with no lowercase letters, such as "AB1".
	 */
	public static boolean isUpperCase (String source) {
		for (int i = 0; i < source.length(); i++) {
			if (Character.isLowerCase(source.charAt(i)))
				return false;
		}
		
		return true;
	}
	
	public static boolean isBlank (String candidate) {
		if (null == candidate || 0 >= candidate.length())
			return true;
		
		for (int i = 0; i < candidate.length(); i++) {
			char c = candidate.charAt(i);
			if (' ' != c && '\t' != c && '\r' != c && '\n' != c)
				return false;
		}		
		
		return true;
	}

	/**
	 * Integer.parseInt throws for null, non-digits and values past int range, so each of these
	 * gives 0.
	 */
	public static int parseIntSafe (String candidate) {
		try {
			return Integer.parseInt(candidate);
		} catch (Exception e) {
			return 0;
		}
	}
}
