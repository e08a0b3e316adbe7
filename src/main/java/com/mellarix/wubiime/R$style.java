/*
 * Holds 19 int constants running from 2131492864 to 2131492882 in character-code order of their
 * names, each a compile-time constant that javac copies into its readers; the range lies above
 * every value in R$string, so no id repeats across the two.
 */
package com.mellarix.wubiime;

public final class R$style {
    public static final int ActivityNoTitle = 2131492864;
    public static final int AppBaseTheme = 2131492865;
    public static final int AppTheme = 2131492866;
    public static final int BlackTheme = 2131492867;
    public static final int BlueCheckboxTheme = 2131492868;
    public static final int CommList = 2131492869;
    public static final int CommTextTitle = 2131492870;
    public static final int CommTextTitle_Single = 2131492871;
    public static final int CustomDialogTheme = 2131492872;
    /**
     * CustomSKinSeekBar (2131492873) precedes CustomSeekBar because 'K', code 75, is below 'e',
     * code 101.
     */
    public static final int CustomSKinSeekBar = 2131492873;
    public static final int CustomSeekBar = 2131492874;
    public static final int DefaultCheckboxTheme = 2131492875;
    public static final int ImeTreatyCheckboxTheme = 2131492876;
    public static final int SkindialogWindowAnim = 2131492877;
    public static final int SplashBg = 2131492878;
    public static final int Theme_Design = 2131492879;
    public static final int activityAnimation = 2131492880;
    public static final int defaultDialogTheme = 2131492881;
    // 编辑框背景
    public static final int edittextStyle = 2131492882;

    private R$style() {
    }
}
