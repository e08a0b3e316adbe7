/*
 * Holds the single boolean resource ID, 0x7F040000, as a constant.
 */
package com.mellarix.wubiime;

public final class R$bool {
	public final static int im_is_default = 2130968576;

	private R$bool() {
	}
}
