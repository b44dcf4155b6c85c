/*
 * Compares two references for equality, treating two nulls as equal.
 */
package com.norrilor.lib.utils;

/**
 * 杂项实用类
 */
public class MiscUtils {

    /**
     * 可比较null的equals：两个都为null时也相等
     */
    public static boolean isEquals(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }
}
