/*
 * Holds two constant tables for the emoji keyboard: keyIconResIds has the drawable ids of the
 * emoji key icons and emojiCodePoints has Unicode code points. Both arrays hold 61 entries, so one
 * index can address either.
 */
package com.mellarix.wubiime.ime.emoji;

import com.mellarix.wubiime.R;

/**
 * Most code points here exceed 0xFFFF (65535). For example, 128522 needs a surrogate pair of two
 * chars in a Java String, while 9728 fits in one, so turning an entry into text needs
 * Character.toChars or StringBuilder.appendCodePoint rather than a cast to char, and String.length
 * gives 2 or 1 accordingly.
 */
public class EmojiResources {
    // Drawable resource ids of the emoji keys
    public static final int[] keyIconResIds = {
            R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3, R.drawable.emoji_4,
            R.drawable.emoji_5, R.drawable.emoji_6, R.drawable.emoji_7, R.drawable.emoji_8,
            R.drawable.emoji_9, R.drawable.emoji_10, R.drawable.emoji_11, R.drawable.emoji_12,
            R.drawable.emoji_13, R.drawable.emoji_14, R.drawable.emoji_15, R.drawable.emoji_16,
            R.drawable.emoji_17, R.drawable.emoji_18, R.drawable.emoji_19, R.drawable.emoji_20,
            R.drawable.emoji_21, R.drawable.emoji_22, R.drawable.emoji_23, R.drawable.emoji_24,
            R.drawable.emoji_25, R.drawable.emoji_26, R.drawable.emoji_27, R.drawable.emoji_28,
            R.drawable.emoji_29, R.drawable.emoji_30, R.drawable.emoji_31, R.drawable.emoji_32,
            R.drawable.emoji_33, R.drawable.emoji_34, R.drawable.emoji_35, R.drawable.emoji_36,
            R.drawable.emoji_37, R.drawable.emoji_38, R.drawable.emoji_39, R.drawable.emoji_40,
            R.drawable.emoji_41, R.drawable.emoji_42, R.drawable.emoji_43, R.drawable.emoji_44,
            R.drawable.emoji_45, R.drawable.emoji_46, R.drawable.emoji_47, R.drawable.emoji_48,
            R.drawable.emoji_49, R.drawable.emoji_50, R.drawable.emoji_51, R.drawable.emoji_52,
            R.drawable.emoji_53, R.drawable.emoji_54, R.drawable.emoji_55, R.drawable.emoji_56,
            R.drawable.emoji_57, R.drawable.emoji_58, R.drawable.emoji_59, R.drawable.emoji_60,
            R.drawable.emoji_61};

    // Unicode code points of the emoji
    public static final int[] emojiCodePoints = {
            128522, 128527, 128538, 128536, 128514, 128516, 128513, 128534, 128532, 128068,
            128531, 128554, 128567, 128560, 128552, 128563, 128547, 128561, 128540, 128525,
            128530, 128524, 128541, 128521, 128562, 128557, 128545, 128127, 128170, 128079,
            128077, 128078, 128076, 128591, 127874, 127866, 128081, 127881, 128148, 128163,
            127801, 127808, 128176, 128276, 127880, 127876, 128054, 128055, 128056, 128053,
            128020, 128039, 128032, 128274, 11088, 9728, 9729, 9924, 10024, 11093,
            10060
    };
}
