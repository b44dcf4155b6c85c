/*
 * Decodes complete scale frames into Handler messages and builds the frames sent back to the
 * scale. getDataForByteArr reads the command byte, copies the fields of a temporary, lock or
 * config frame into a Bundle under the Extra keys, and posts it with what set to that command. The
 * three command builders share one layout and end with calcFcs. isFcsCorrect checks a received
 * frame against the same XOR. No state is kept between calls.
 */
package com.bc.conmo.weigh.agreement;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class YiLaiAgreementOLD {

    public static final int temporary_what = 1;
    public static final int lock_what = 2;
    public static final int config_what = 3;


    public static final String ExtraStatus = "ExtraStatus";

    public static final String ExtraState = "ExtraState";

    public static final String ExtraValue = "ExtraValue";
    public static final String ExtraUnit = "ExtraUnit";
    public static final String ExtraPrecision = "ExtraPrecision";

    public static final String ExtraFat = "ExtraFat";
    public static final String ExtraMoisture = "ExtraMoisture";
    public static final String ExtraMuscle = "ExtraMuscle";
    public static final String ExtraBmr = "ExtraBmr";
    public static final String ExtraBone = "ExtraBone";
    public static final String ExtraBmi = "ExtraBmi";
    public static final String ExtraVf = "ExtraVf";
    public static final String ExtraBodyAge = "ExtraBodyAge";

    public static void getDataForByteArr(Handler handler, byte[] info){

        // A frame too short for its command returns before any message is posted, while an unknown
        // command still posts with an empty Bundle.
        if (info.length < 2) return;

        Message extractMsg = handler.obtainMessage();

        int command = ((info[1] & 0xff));
        extractMsg.what = command;

        Bundle bundle = new Bundle();
        switch (command) {

            case temporary_what: {
                if (info.length < 6) return;
                int precision = (info[3] & 0xff) >> 7 == 1 ? 10 : 100;
                int unit = info[3] & 0x07;
                bundle.putInt(ExtraPrecision, precision);
                bundle.putInt(ExtraUnit, unit);
                // endianOrder of 0x88 0x13 gives 5000, and with precision 10 the value is 5000 /
                // 1000 * 10 = 50.0.
                bundle.putFloat(ExtraValue, 1.0f * endianOrder(info[4], info[5])/1000 * precision);
            }
            break;

            case lock_what: {
                // Byte 19 is the last field read. The weight is posted as the raw 16-bit count
                // with no precision applied, fat, moisture, muscle, BMI and visceral fat are
                // divided by 10, and the signed byte 5 arrives negative above 0x7F.
                if (info.length < 20) return;
                //weight
                bundle.putFloat(ExtraValue, endianOrder(info[3], info[4]));
                //user state
                bundle.putFloat(ExtraState, info[5]);
                //fat
                bundle.putFloat(ExtraFat, 1.0f * endianOrder(info[6], info[7]) / 10);
                //moisture
                bundle.putFloat(ExtraMoisture, 1.0f * endianOrder(info[8], info[9]) / 10);
                //muscle
                bundle.putFloat(ExtraMuscle, 1.0f * endianOrder(info[10], info[11]) / 10);
                //bmr
                bundle.putFloat(ExtraBmr, endianOrder(info[12], info[13]));
                //bone
                bundle.putFloat(ExtraBone, (info[14] & 0xff)/10f);
                //bmi
                bundle.putFloat(ExtraBmi, 1.0f * endianOrder(info[15], info[16]) / 10);
                //vf
                bundle.putFloat(ExtraVf, 1.0f * endianOrder(info[17], info[18]) / 10);
                //bodyAge
                bundle.putFloat(ExtraBodyAge, info[19] & 0xff);
            }
            break;

            case config_what: {
                if (info.length < 4) return;
                boolean status = info[3] == 0;

                bundle.putBoolean(ExtraStatus, status);
            }
            break;

            default:
                break;
        }

        extractMsg.setData(bundle);
        extractMsg.sendToTarget();
    }

    public static byte[] getUserConfigCommand(int control,
                                        int gender,
                                        int age,
                                        int height) {
        byte[] command = new byte[8];
        command[0] = (byte) 0xFA;
        command[1] = (byte) 0x85;
        command[2] = 0x04;
        command[3] = (byte)control;
        command[4] = (byte) (gender == 1 ? 0x01 : 0x00);
        command[5] = (byte)age;
        command[6] = (byte)height;
        command[command.length-1] = calcFcs(command);

        return command;
    }

    /**
     * Any int status is sent as its low eight bits in byte 3.
     */
    public static byte[] getRespondCommand(int status) {
        byte[] command = new byte[5];
        command[0] = (byte) 0xFA;
        command[1] = (byte) 0x82;
        command[2] = 0x01;
        command[3] = (byte)status;
        command[command.length-1] = calcFcs(command);

        return command;
    }

    public static byte[] getConfigReqCommand(int unit,
                                        int populationType) {
        byte[] command = new byte[6];
        command[0] = (byte) 0xFA;
        command[1] = (byte) 0x83;
        command[2] = 0x02;
        command[3] = (byte)unit;
        command[4] = (byte)populationType;
        command[command.length-1] = calcFcs(command);

        return command;
    }

    /**
     * Needs a non-empty array, since the last byte is read as the expected checksum.
     */
    public static boolean isFcsCorrect(byte[] info) {
        return calcFcs(info) == info[info.length - 1];
    }

    // 异或校验：跳过首字节和末尾校验位
    static byte calcFcs(byte[] info) {
        // For the response frame FA 82 01 00, the result is 0x82 ^ 0x01 ^ 0x00 = 0x83, which is
        // written to the last byte.
        byte checkSum = 0x00;
        for (int i = 1; i < info.length - 1; i++) {
            checkSum ^= info[i];
        }
        return checkSum;
    }

    static int endianOrder(byte byte_0, byte byte_1) {
        // Low byte first and both bytes unsigned, so the result runs from 0 to 65535 with no sign.
        return ((byte_0 & 0xff)) | ((byte_1 & 0xff) << 8);
    }

}
