/*
 * A global flag read and written directly by other code; starts enabled.
 */
package com.mellarix.framework.utils;

/**
 * 词库功能开关：打开时候选栏显示新词库提示
 */
public class ActiveLexiconList {

    public static boolean enabled = true;
}
