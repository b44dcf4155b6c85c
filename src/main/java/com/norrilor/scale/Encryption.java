/*
 * Checks whether two check bytes in a scan record match values derived from two data bytes.
 */
package com.norrilor.scale;

class Encryption {

    private static final byte[] Keys = new byte[]{0x00, 0x00};

    static boolean access2Scale(byte one, byte two, byte three, byte four) {
        byte b1 = (byte) ((Keys[0] ^ one) + one);
        byte b2 = (byte) ((Keys[1] ^ two) + two);
        return b1 == three && b2 == four;
    }
}
