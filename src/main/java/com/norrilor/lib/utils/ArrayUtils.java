package com.norrilor.lib.utils;

/**
 * 数组实用类
 */
public class ArrayUtils {

    /**
     * 字节数组转十六进制字符串，如{0x0A, (byte) 0xFF}得到"0A FF"
     */
    public static String byteArray2Hex(byte[] bytes) {
        // A null array prints as "null", so log lines never throw.
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(i == 0 ? "" : " ")
              .append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * 浮点数组转字符串，元素之间用", "分隔，不带括号
     */
    public static String floatArray2String(float[] floats) {
        if (floats == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < floats.length; i++) {
            sb.append(i == 0 ? "" : ", ")
              .append(floats[i]);
        }
        return sb.toString();
    }
}
