/*
 * Holds one entry of the common-functions grid: an icon resource id, a label and a checked flag.
 * Only the icon id can be changed after construction, and toString leaves out the checked flag.
 */
package com.mellarix.wubiime.ime.entity;

import com.mellarix.framework.base.DefaultLoggable;

/**
 * 功能说明：常用功能GridView item对象
 * 
 */
public class GridViewItemInfo extends DefaultLoggable {
	private int iconResId;
	private String text;
	private boolean checked;

	/**
	 * Leaves the icon id at 0, the text null and the item unchecked until setIconResId is called.
	 */
	public GridViewItemInfo() {

	}

	public GridViewItemInfo(int iconResId, String text, boolean checked) {
		this.iconResId = iconResId;
		this.text = text;
		this.checked = checked;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public int getIconResId() {
		return iconResId;
	}

	public String getText() {
		return text;
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	public String toString() {
		return "GridViewItemInfo [iconResId=" + iconResId + ", text=" + text + "]";
	}
}
