/*
 * Reassembles notification packets from a scale into whole frames, decodes them into
 * SimpleCallback events, and builds the command frames written back to the scale.
 * passThroughDataChanged gathers packets in the static wholeBytes buffer until the length given in
 * the frame head is reached. It then hands the frame to measureDataChanged, which dispatches on
 * the command byte. Static precision, unit and state carry over between frames, and state decides
 * whether a frame produces idle, start, temporary or a single locked call. Every field is static,
 * so all callers share them.
 */
package com.bc.conmo.weigh.agreement;

import com.bc.conmo.weigh.utils.AppUnit;
import com.norrilor.lib.utils.EndianUtils;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class YiLaiAgreement {

    private static final int Status_Temporary = 1;
    private static final int Status_Locked = 2;
    private static final int Status_Config = 3;
    private static int precision = 100;
    private static int unit;

    private static final int State_IDLE = 0;
    private static final int State_Temporary = 1;
    private static final int State_Locked = 2;
    private static int state;

    /**
     * Counts the bytes still missing from the frame in wholeBytes; 0 or less means no frame is
     * open, so the next 0xFA packet starts a new frame.
     */
    private static int tandemLen;
    private static byte[] wholeBytes;


    /**
     * 当体脂秤写数据时，需要分包处理
     */
    public static void passThroughDataChanged(byte[] value, SimpleCallback callback) {

        if (value == null || value.length == 0) return;

        // 0xFA marks a frame head, and byte 2 is the payload length, so the whole frame is that
        // value + 4 (header, command, length, checksum). While a frame still misses bytes, the next
        // packet is its continuation even if it starts with 0xFA.
        final boolean first = (value[0] & 0xFF) == 0xFA && tandemLen <= 0;

        //头
        if (first) {
            if (value.length < 3) return;

            // For example, a length byte of 0x14 gives a 24-byte frame. Arrays.copyOf zero-pads a
            // 20-byte first packet to that size, leaving tandemLen at 4, while a frame that fits
            // in one packet leaves 0 and is decoded at once.
            int length = (value[2] & 0xFF) + 4;//总共长度

            wholeBytes = new byte[length];

            //写入了20个byte
            wholeBytes = Arrays.copyOf(value, wholeBytes.length);

            //还剩下4个byte
            tandemLen = wholeBytes.length - value.length;//4
        } else {//后续包

            // A continuation packet with no open frame is dropped, including stray packets that
            // arrive before any head.
            if (wholeBytes == null || tandemLen <= 0) return;

            //tandemLen > 0
            //一般连包，第二包会包含所有剩余的byte
            final int writeLen = Math.min(Math.min(tandemLen, 20), value.length);
            // At most 20 bytes, and no more than are still missing, are copied; the write resumes
            // where the previous packet stopped.
            System.arraycopy(value, 0, wholeBytes, wholeBytes.length - tandemLen, writeLen);

            tandemLen = tandemLen - writeLen;//0
        }

        // The frame is decoded only once complete; tandemLen is then 0, so the next head packet
        // opens a fresh frame.
        if (tandemLen == 0 && callback != null) {
            measureDataChanged(wholeBytes, callback);
        }

    }

    /**
     * @param values 完整字节，未分包
     */
    public static void measureDataChanged(byte[] values, SimpleCallback callback) {

        if (callback == null || values.length < 2) return;

        int command = values[1] & 0xFF;

        switch (command) {
            case Status_Config:
                if (values.length < 4) return;
                callback.config(values[3] == 0);
                break;

            case Status_Temporary: {
                if (values.length < 6) return;
                // Bit 7 of byte 3 picks the scale and the low three bits give the unit; for 0x81,
                // precision is 10 and unit is 1.
                final int precisionBit = (values[3] & 0xFF) >> 7;
                precision = precisionBit == 1 ? 10 : 100;
                unit = values[3] & 0x07;

                final float temporary = EndianUtils.getFloatLittleEndian(
                        values[4], values[5],
                        precision);

                // A zero reading reports idle only on the change into State_IDLE, so a run of zero
                // frames gives a single idle call.
                if (temporary == 0) {
                    if (state != State_IDLE) {
                        state = State_IDLE;
                        callback.idle();
                    }
                    return;
                }

                // The first non-zero reading after idle or a lock fires only start, and its value
                // is not passed to temporary.
                if (state != State_Temporary) {
                    state = State_Temporary;
                    callback.start();
                    return;
                }

                callback.temporary(temporary, precision, unit);
            }
            break;

            case Status_Locked: {

                if (values.length < 20) return;
                // Repeated lock frames are ignored until a non-zero temporary frame moves state
                // away from State_Locked.
                if (state == State_Locked) return;
                state = State_Locked;

                Map<String, Float> map = new HashMap<>();

                //weight
                float weight = EndianUtils.getFloatLittleEndian(values[3], values[4], precision);
                // Uses the precision and unit from the last temporary frame, so a lock frame that
                // arrives first is decoded with their defaults (precision 100, unit 0 read as Kg).
                weight = AppUnit.applyConvertWeightToKg(weight, AppUnit.command2WeightUnit(unit));
                map.put("weight", weight);

                //fat
                map.put("fat", EndianUtils.getFloatLittleEndian(
                        values[6], values[7], 100));

                //moisture
                map.put("moisture", EndianUtils.getFloatLittleEndian(
                        values[8], values[9], 100));

                //muscle
                map.put("muscle", EndianUtils.getFloatLittleEndian(
                        values[10], values[11], 100));

                //bmr
                map.put("bmr", (float) EndianUtils.getIntLittleEndian(
                        values[12], values[13]));

                //bone
                float bone = (values[14] & 0xFF) / 10f;
                map.put("bone", bone);

                //bmi
                map.put("bmi", EndianUtils.getFloatLittleEndian(
                        values[15], values[16], 100));

                //visFat
                map.put("visceral_fat", EndianUtils.getFloatLittleEndian(
                        values[17], values[18], 100));

                //bodyAge
                map.put("body_age", (float) (values[19] & 0xFF));

                // The checksum result is passed along rather than enforced, so locked receives the
                // values even when they do not match.
                boolean checked = values[values.length - 1] == EndianUtils.checksum(values);

                String jsonString = new Gson().toJson(map);
                callback.locked(jsonString, checked);
            }
            break;

            default:
                break;
        }
    }


    /**
     * 第4 字节：    控制位： 0 为默认计量单位8 bit，整数范围0-255
     * 1 gender，1 男，0 女
     * 年龄，整数范围 8bit，10-99
     * 身高，整数范围 8bit，100-219
     */
    public static byte[] getUserConfigCommand(int control,
                                        int gender,
                                        int age,
                                        int height) {
        // All three builders use one layout: 0xFA head, command, payload length in byte 2,
        // payload, and checksum last. The length byte is therefore frame size minus 4, the same
        // rule passThroughDataChanged uses to size incoming frames.
        byte[] command = new byte[8];
        command[0] = (byte) 0xFA;
        command[1] = (byte) 0x85;
        command[2] = 0x04;
        command[3] = (byte)control;
        // Any gender other than 1 is sent as 0; age and height are cut to their low eight bits by
        // the casts.
        command[4] = (byte) (gender == 1 ? 0x01 : 0x00);
        command[5] = (byte)age;
        command[6] = (byte)height;
        command[command.length-1] = EndianUtils.checksum(command);

        return command;
    }

    public static byte[] getRespondCommand(boolean success) {
        byte[] command = new byte[5];
        command[0] = (byte) 0xFA;
        command[1] = (byte) 0x82;
        command[2] = 0x01;
        command[3] = (byte) (success ? 0x00 : 0x01);
        command[command.length-1] = EndianUtils.checksum(command);

        return command;
    }

    public static byte[] getConfigReqCommand(int unit,
                                        int populationType) {
        byte[] command = new byte[6];
        command[0] = (byte) 0xFA;
        command[1] = (byte) 0x83;
        command[2] = 0x02;
        command[3] = (byte) unit;
        command[4] = (byte) populationType;
        command[command.length-1] = EndianUtils.checksum(command);

        return command;
    }

    /**
     * Every method is an empty default, so a listener overrides only the events it needs.
     */
    public static class SimpleCallback {

        public void idle(){}

        public void start() {}

        public void temporary(float weight, int precision, int unit) {}

        public void locked(String result, boolean checked) {}

        public void config(boolean checked) {}
    }
}
