/*
 * XORs each character with the key, cycling through the key, and appends each result as uppercase
 * hex.
 */
package com.mellarix.framework.utils;

public class HexXorEncoder {

    static final char[] key = "XOR_KEY_PLACEHOLDER".toCharArray();

    /**
     * Pads only single digits, so 0xA gives "0A", but values above 0xFF give three or four digits,
     * and the width per character varies.
     */
    public static String toHexString(int paramInt) {
        String str = Integer.toHexString(paramInt);
        if (str.length() == 1) {
            str = '0' + str;
        }
        return str.toUpperCase();
    }

    public static String encode(String paramString) {
        char[] stringArray = paramString.toCharArray();
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        int j = 0;
        for (; j < stringArray.length; j++) {
            if (i == key.length) {
                i = 0;
            }
            stringBuilder.append(toHexString(stringArray[j] ^ key[i]));
            i++;
        }
        return stringBuilder.toString();
    }
}
