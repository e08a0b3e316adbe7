package com.mellarix.framework.utils;

/**
 * 输入过滤：去掉账号输入里不允许的字符（空白、中文等非可见ASCII字符），
 * 与 {@link DisplayUtils#hasIllegalChars(String)} 的规则一致
 */
public class TextFilter {

    /**
     * @return the text without disallowed characters; the same String object when nothing was
     * removed
     */
    public static String filter(String text) {
        if (text == null || !DisplayUtils.hasIllegalChars(text)) {
            return text;
        }
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '!' && c <= '~') {
                result.append(c);
            }
        }
        return result.toString();
    }
}
