/*
 * Holds the app's single menu resource ID: type byte 0x0a, entry index zero.
 */
package com.mellarix.wubiime;

public final class R$menu {
    public static final int main = 0x7f0a0000;

    private R$menu() {
    }
}
