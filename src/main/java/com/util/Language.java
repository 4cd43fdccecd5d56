package com.util;

/**
 * Texts of string resources.
 */
public class Language {
    /** The text of the string resource resId, read through ObjectUtil.mainActivity. */
    public static String g(int resId) {
        return ObjectUtil.mainActivity.getString(resId);
    }
}
