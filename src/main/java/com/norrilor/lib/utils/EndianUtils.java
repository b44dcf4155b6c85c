/*
 * Turns raw byte sequences into signed or unsigned numbers in big- or little-endian order, splits
 * an int back into four big-endian bytes, and computes XOR checksums. The two-byte readers decode
 * either two's complement or sign-magnitude, where the top bit is the sign and the other 15 bits
 * are the size. The float readers scale those integers by precision / 1000. Overloads without the
 * flag use two's complement, and overloads without a precision use 100, so one unit is a tenth.
 */
package com.norrilor.lib.utils;

/**
 * [大小端机制] big-endian[高位字节在前，低位字节在后]，little-endian[低位字节在前，高位字节在后]
 * <p>
 * [关于反码、补码]
 * 反码的表示方法是：正数的反码是其本身，负数的反码是在其原码的基础上，符号位不变，其余各个位取反。
 * 补码表示方法是：正数的补码就是其本身，负数的补码是在其原码的基础上，符号位不变，其余各位取反，最后+1，即+1即为补码
 * PS:补码的补码等于原码! 正数的补码就是自身
 */
public class EndianUtils {

    /**
     * XORs every byte except the first and the last, so an array of two bytes or fewer yields 0.
     */
    @Deprecated
    /*
     * FF55 82 02 0001 02FF 02000000000000000000000008
     * 对82到0008
     * */
    public static byte checksum(byte[] bytes) {
        byte checksum = 0;
        for (int i = 1; i < bytes.length - 1; i++) { // 第二个字节开始，到倒数第二个字节结束
            checksum = (byte) (checksum ^ bytes[i]);
        }
        return checksum;
    }

    /**
     * [获取数组校验位]
     *
     * @param bytes byte数组
     * @param start 开始位
     * @param len   校验长度
     */
    public static byte getChecksum(byte[] bytes, int start, int len) {
        byte checksum = 0;
        // The end is clamped to the array length, so an overlong len checksums only up to the end,
        // and a len of zero or less returns 0.
        int end = start + len > bytes.length ? bytes.length : start + len;
        for (int i = start; i < end; i++) {
            checksum ^= bytes[i];
        }
        return checksum;
    }

    /**
     * [大端序]高位字节在前，低位字节在后
     * //双字节, 大端顺序, 有符号
     * //双字节,大端顺序, 无符号
     */
    public static int getIntBigEndian(byte b0, byte b1, boolean isComplement) {
        if (isComplement) { // 处理补码问题
            // Shifting the 16-bit value left by 16 and then arithmetically right by 16 copies bit
            // 15 into the upper bits, so FF FE gives -2.
            return ((b0 & 0xFF) << 8 | (b1 & 0xFF)) << 16 >> 16;
        } else { // 处理反码问题
            // Sign-magnitude: 0x80 0x05 gives -5, and 0x80 0x00 gives 0.
            int value = (b0 & 0x7F) << 8 | (b1 & 0xFF);
            int flag = (b0 & 0x80) >> 7; // 第一字节的最高位为符号位
            if (flag == 1) {
                value = value * -1;
            }
            return value;
        }
    }

    /**
     * [大端序]高位字节在前，低位字节在后
     * 大于2位的数组，转换为大端序
     */
    public static int getIntBigEndian(byte... b) {
        int value = 0;
        int length = b.length;
        for (int i = 0; i < length; i++) {
            int shift = (length - i - 1) * 8;
            value |= (b[i] & 0xFF) << shift;
        }
        if (length < 4) {
            // With fewer than four bytes, the left shift moves the top input bit to bit 31 and the
            // arithmetic right shift copies it back down, so {0xFF, 0xFE} gives -2 and {0x7F}
            // gives 127.
            value <<= (4 - length) * 8;
            value >>= (4 - length) * 8;
        }
        return value;
    }

    /*
     * [大端序]高位字节在前，低位字节在后，利用补码处理负数的情况。
     * */
    public static int getIntBigEndian(byte b0, byte b1) {
        return getIntBigEndian(b0, b1, true);
    }

    /**
     * [小端序]低位字节在前，高位字节在后
     * //双字节,小顺序,有符号
     * //双字节,小顺序,无符号
     */
    public static int getIntLittleEndian(byte b0, byte b1, boolean isComplement) {
        if (isComplement) {
            // Shift binds tighter than |, so only the high byte's part is sign-extended before b0
            // is ORed in; FF at b1 with 34 at b0 gives -204.
            return (b0 & 0xFF) | ((b1 & 0xFF) << 8) << 16 >> 16;
        } else {
            int value = (b0 & 0xFF) | ((b1 & 0x7F) << 8);
            int flag = (b1 & 0x80) >> 7;
            if (flag == 1) {
                value = value * -1;
            }
            return value;
        }
    }

    public static int getIntLittleEndian(byte b0, byte b1) {
        return getIntLittleEndian(b0, b1, true);
    }

    /**
     * [小端序]低位字节在前，高位字节在后，利用补码处理负数的情况。
     */
    public static int getIntLittleEndian(byte b0, byte b1, byte b2, byte b3, boolean isComplement) {
        if (isComplement) {
            // Four bytes fill all 32 bits, so b3's top bit is already the int's sign bit and no
            // extension is needed.
            return (b0 & 0xFF) | ((b1 & 0xFF) << 8) | ((b2 & 0xFF) << 16) | ((b3 & 0xFF) << 24);
        } else {
            int value = (b0 & 0xFF) | ((b1 & 0xFF) << 8) | ((b2 & 0xFF) << 16) | ((b3 & 0x7F) << 24);
            int flag = (b3 & 0x80) >> 7;
            if (flag == 1) {
                value = value * -1;
            }
            return value;
        }
    }

    public static int getIntLittleEndian(byte b0, byte b1, byte b2, byte b3) {
        return getIntLittleEndian(b0, b1, b2, b3, true);
    }

    /**
     * [长整型，小端字节序，低位字节在前，高位字节在后] {@link int} getIntLittleEndian(byte b0, byte b1, byte b2, byte b3)
     */
    public static long getLongLittleEndian(byte b0, byte b1, byte b2, byte b3) {
        // The long masks keep the value unsigned, so FF FF FF FF gives 4294967295 rather than -1.
        return (b0 & 0xFFL) | ((b1 & 0xFFL) << 8) | ((b2 & 0xFFL) << 16) | ((b3 & 0xFFL) << 24);
    }

    public static byte[] getBigEndianByTime(int time) {
        byte[] timeByte = new byte[4];
        // The highest byte comes first, so passing the four bytes back to getIntBigEndian returns
        // the original int.
        timeByte[0] = (byte) (time >> 24 & 0xFF);
        timeByte[1] = (byte) (time >> 16 & 0xFF);
        timeByte[2] = (byte) (time >> 8 & 0xFF);
        timeByte[3] = (byte) (time & 0xFF);
        return timeByte;
    }

    /**
     * [计算小端序浮点数]
     *
     * @param b0          低位字节
     * @param b1          高位字节
     * @param isComplement 是否补码处理
     * @param precision   精度值
     */
    public static float getFloatLittleEndian(byte b0, byte b1, boolean isComplement, int precision) {
        // The product is taken in int before the division, so raw 253 with precision 100 gives
        // 25300 / 1000 = 25.3.
        return EndianUtils.getIntLittleEndian(b0, b1, isComplement) * precision / 1000f;
    }

    public static float getFloatLittleEndian(byte b0, byte b1, int precision) {
        return EndianUtils.getFloatLittleEndian(b0, b1, true, precision);
    }

    public static float getFloatLittleEndian(byte b0, byte b1) {
        return EndianUtils.getFloatLittleEndian(b0, b1, 100);
    }

    /**
     * [计算大端序浮点数]
     */
    public static float getFloatBigEndian(byte b0, byte b1, boolean isComplement, int precision) {
        int value = EndianUtils.getIntBigEndian(b0, b1, isComplement);
        return value * precision / 1000f;
    }

    public static float getFloatBigEndian(byte b0, byte b1, int precision) {
        return EndianUtils.getFloatBigEndian(b0, b1, true, precision);
    }

    public static float getFloatBigEndian(byte b0, byte b1) {
        return EndianUtils.getFloatBigEndian(b0, b1, 100);
    }

}
