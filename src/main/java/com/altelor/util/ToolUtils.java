/*
 * Holds a single check that the upload code uses to treat a null or zero-length url or key as
 * unset.
 */
package com.altelor.util;

/**
 * 工具类
 */
public class ToolUtils {

    /**
     * 字符序列是否为空（null 或长度为0）
     */
    public static boolean isEmptyCharSequence(CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }
}
