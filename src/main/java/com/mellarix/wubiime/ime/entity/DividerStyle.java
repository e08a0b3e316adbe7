package com.mellarix.wubiime.ime.entity;

/**
 * Colours of a two-colour divider line and whether the line runs horizontally. SkinManager turns
 * it into a 2 px split bitmap.
 */
public class DividerStyle {
	private boolean horizontal;
	private int firstColor;
	private int secondColor;

	public DividerStyle(boolean horizontal, int firstColor, int secondColor) {
		this.horizontal = horizontal;
		this.firstColor = firstColor;
		this.secondColor = secondColor;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public int getFirstColor() {
		return firstColor;
	}

	public int getSecondColor() {
		return secondColor;
	}
}
