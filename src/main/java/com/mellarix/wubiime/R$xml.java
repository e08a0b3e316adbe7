/*
 * Holds int identifiers for XML resources as public static final constants read through
 * R$xml.name. The class keeps no state and has no methods.
 */
package com.mellarix.wubiime;

public final class R$xml {

    /**
     * The values rise by one from each constant to the next, so each name maps to its own
     * identifier.
     */
    public static final int method = 2131623936;
    public static final int preference_acitivity_setting = 2131623937;
    public static final int skbl_arabic_numerals = 2131623938;
    public static final int skbl_arabic_numerals_bottom = 2131623939;
    public static final int skbl_bihua = 2131623940;
    public static final int skbl_english_9_path = 2131623941;
    public static final int skbl_english_9_path_bottom = 2131623942;
    public static final int skbl_english_qwerty = 2131623943;
    public static final int skbl_english_qwerty_horizontal_screen = 2131623944;
    public static final int skbl_hand_path_bottom = 2131623945;
    public static final int skbl_pinyin_9_path = 2131623946;
    public static final int skbl_pinyin_9_path_bottom = 2131623947;
    public static final int skbl_pinyin_qwerty = 2131623948;
    public static final int skbl_pinyin_qwerty_horizontal_screen = 2131623949;
    public static final int skbl_wubi_qwerty = 2131623950;
    public static final int skbl_wubi_qwerty_horizontal_screen = 2131623951;
    public static final int skbt_english_template = 2131623952;
    public static final int skbt_hand_template = 2131623953;
    public static final int skbt_horizontal_template = 2131623954;
    public static final int skbt_template = 2131623955;

    /**
     * The private constructor stops instances from being made, so the class is used only through
     * its static fields.
     */
    private R$xml() {
    }
}
