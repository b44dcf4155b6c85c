/*
 * Parses body-scale readings carried in BLE advertising data and forwards them to a Handler.
 * measureLeScan uses getRadioBytes to pull one data block out of the scan record, then decodes
 * weight, resistance, a status byte and a precision code. It posts a Message whose what is the
 * status byte. A static state field shared by all calls allows a lock result to be posted only
 * once until a Status_Normal frame arrives. For a lock frame, getLockedStr combines the reading
 * with the user's height, age and gender into a JSON object of body figures.
 */
package com.bc.conmo.weigh.agreement;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bc.conmo.weigh.data.FatUserData;
import com.norrilor.lib.log.Logger;
import com.norrilor.lib.utils.ArrayUtils;
import com.norrilor.scale.JiaYuSx;
import com.norrilor.scale.ScaleFormula;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class LeYiRadioAgreement {


    private static final int State_Measuring = 1;
    private static final int State_Locked = 2;
    /**
     * Shared by every call and starts at 0, which matches neither state constant, so the first
     * lock frame is posted.
     */
    private static int state;

    public static final String Temporary = "Temporary";
    public static final String Locked = "Locked";

    /*
      正常状态[16bit]
      0、0x08：称重中
      1、0x28：称量完成 断电标志置0
      2、0x04：去皮后的称重中
      3、0x24：去皮后的称重完成 断电标志置0
      4、0x10：超重
    */
    public static final int Status_Normal = 128;
    /*
      超出量程[16bit]
      0、0x00:超量程
      1、0x20:超量程 断电标志置0
      2、0x10:录入的秤被去皮后超量程
    */
    public static final int Status_Over = 129;
    /*
      阻抗锁定[16bit]
      0、0x82 阻抗锁定的情况下量程小于0.1=0.0kg 断电标志置0
      1、0xa2 阻抗锁定的情况下量程大于0.1kg 断电标志置0
    */
    public static final int Status_LowPower = 136;
    /*
      锁定状态[16bit]
      0、0x86 电阻锁定状态下重量归0 断电标志置0
      1、0xA6 电阻锁定状态下重量不归0 断电标志置0
    */
    public static final int Status_Locked = 130;
    /*
      电阻锁定[16bit]
      0、0x64:无阻抗且量程小于0.1:0.0kg
      1、0x60:无阻抗且量程大于0.1
    */
    public static final int Status_ResistanceLocked = 134;

    /*
        b,e 系数  .ceofficients: [b,e,c,f,g,l]
    */
    private static float[] constant0 = {2.000F, 0.00067F, 0.53F, 0.00095F, 3.000F, 0.05000F};

    private static float[] constant1 = {1.662F, 0.00089F, 0.39F, 0.00100F, 3.300F, 0.08100F};

    private static float[] constant2 = {2.887F, 0.00090F, 0.392F, 0.00095F, 4.500F, 0.06900F};

    private static float[] constant3 = {4.826F, 0.0009058F, 0.39F, 0.00090F, 6.311F, 0.04420F};

    private static float[] constant4 = {6.771F, 0.0009121F, 0.392F, 0.00083F, 8.500F, 0.01900F};

    private static float[] constant5 = {10.659F, 0.0009248F, 0.39F, 0.00069F, 12.89F, 0.01000F};

    public static void measureLeScan(Handler handler, byte[] scanRecord, FatUserData userInfo) {

        byte[] radioBytes = getRadioBytes(scanRecord);
        // Index 11 is the last byte read below, so shorter blocks are dropped without posting
        // anything.
        if (radioBytes == null || radioBytes.length < 12) return;
        Logger.v("Radio measure: " + ArrayUtils.byteArray2Hex(radioBytes));

        /* 重量 */
        float weight = getIntFromBigEndian(radioBytes[4], radioBytes[5]);

        /* 阻抗 */
        int resistance = getIntFromBigEndian(radioBytes[6], radioBytes[7]);

        int radioEnd = radioBytes[11] & 0xFF;
        /* 需要获取小数精度 */
        int precision = 100;
        // Only the low nibble of byte 11 selects the scale: 0x02 gives 10, while 0x01 or any other
        // value keeps 100.
        switch (radioEnd & 0x0f) {
            case 0x01:
                precision = 100;
                break;
            case 0x02:
                precision = 10;
                break;
            default:
                break;
        }
        // For example, bytes 0x13 0x88 read as 5000, and with precision 10 the weight is 10 * 5000
        // / 1000 = 50.0.
        weight = precision * weight / 1000;

        /* 状态 */
        int status = radioBytes[8] & 0xFF;

        Message extractMsg = handler.obtainMessage();
        extractMsg.what = status;
        Bundle bundle = new Bundle();
        boolean toUi = true;

        // Statuses other than the three handled here still post a Message with an empty Bundle, so
        // the receiver sees only the raw status in what.
        switch (status) {

            //未锁定
            case Status_Normal: {
                state = State_Measuring;
                bundle.putFloat(Temporary, weight);
            }
            break;

            case Status_ResistanceLocked:
            case Status_Locked: {
                //断电标志置位：解决断电后，还会上传最后一次测量结果
                if (state == State_Locked) {
                    toUi = false;
                    break;
                }
                // Setting the state here makes every later lock frame skip posting until a
                // Status_Normal frame sets State_Measuring again.
                state = State_Locked;
                bundle.putString(Locked, getLockedStr(weight, resistance, userInfo));
                break;
            }

            default:
                break;
        }

        if (toUi) {
            extractMsg.setData(bundle);
            extractMsg.sendToTarget();
        }

    }

    private static String getLockedStr(float weight, int resistance, FatUserData userInfo) {

        float height = userInfo.getHeight();
        int age = userInfo.getAge();
        int gender = userInfo.getGender();

        Map<String, Number> map = new HashMap<>();

        // Resistance is read as signed 16-bit, so bytes 0xFF 0xFF give -1; in that case only
        // weight and bmi are reported.
        if (resistance != -1) {
            map.putAll(JiaYuSx.getLocalAllParams(
                    weight, height/100, age, gender));

            // A gender of 1 maps to sex 0, which selects the first muscle and BMR formulas and
            // keeps the full bone value; any other gender uses the second formulas and 75% of the
            // bone value.
            int sex = gender == 1 ? 0 : 1;

            // The water formula takes its coefficients from constant0 in the order b, e, c, f, g,
            // l. Height here is the raw userInfo value, while the library call and BMI receive
            // height / 100.
            float[] c = constant0;
            float bodyWater = c[0] +
                    c[1] * height * height + c[2] * weight - c[3] * resistance
                    - c[4] * sex - c[5] * age; //kg
            // Fat is the non-water share of weight: weight 70 with bodyWater 42 gives (70 - 42) /
            // 70 * 100 = 40, and moisture becomes 0.73 * 42 / 70 * 100 = 43.8.
            float fat = (weight - bodyWater) / weight * 100;
            float moisture = 0.730F * bodyWater / weight *100;

            float muscle = sex == 0 ? (334.000F + 7.780F * height - 9.800F * age) :
                    (7.740F * height - 318.000F - 9.800F * age);
            muscle = 24.4F + muscle / weight;

            float bmr = sex == 0 ? (13.700F * weight + 5.000F * height - 6.800F * age + 66.000F) :
                    (9.600F * weight + 1.800F * height - 4.700F * age + 665.000F);

            float bone = 1.950F + 0.0045F * height + 0.00772F * weight - 0.00636F * age - 0.000232F * resistance;
            bone = sex == 0 ? bone : 0.750F * bone;

            map.put("fat", fat);
            map.put("muscle", muscle);
            map.put("moisture", moisture);
            map.put("bmr", bmr);
            map.put("bone", bone);

            // A negative fat percentage discards the whole map, library values included, so the
            // JSON then holds only weight and bmi.
            if (fat < 0.0) {
                map.clear();
            }
        }

        map.put("weight", weight);
        map.put("bmi", ScaleFormula.getBmi(weight, userInfo.getHeight()/100));

        //AKG 613 800707785356 8 02 0e04 a908 80 29 00 0000 b707 07 01 5a77 5701 a101
        return new Gson().toJson(map);
    }

    /**
     * 获取广播内的乐益数据
     */
    private static byte[] getRadioBytes(byte[] src) {

        if (src == null || src.length == 0) return null;

        final int length = src[0] & 0xFF;
        // The first byte is an AD structure length that counts the type byte and the data. A zero
        // length, or one that runs past the array, ends the search with null.
        if (length == 0 || src.length < length + 1) return null;

        byte[] data = new byte[length - 1];
        final byte adType = src[1];

        // A 15-byte structure of type 0xFF (manufacturer-specific data in BLE advertising) is the
        // one wanted; its 14 bytes after the type byte are returned.
        if (length == 0x0F && adType == (byte)0xFF) {//专用广播
            System.arraycopy(src, 2, data, 0, data.length);
        } else {
            // Otherwise the search recurses on whatever follows this structure; an empty remainder
            // returns null at the first check.
            byte[] next = new byte[src.length - length - 1];
            System.arraycopy(src, length + 1, next, 0, next.length);
            data = getRadioBytes(next);
        }

        return data;
    }

    // 两字节大端序，按有符号16位返回
    private static int getIntFromBigEndian(byte... value) {
        int result = (value[0] & 0xFF) << 8;
        result |= value[1] & 0xFF;
        // Shifting left 16 and then arithmetically right 16 sign-extends bit 15, so 0x01 0x70
        // gives 368 while 0xFF 0xFF gives -1.
        return result << 16 >> 16;
    }

    /*
        相关字段	样例数据及说明
            Length	0E
            AD Type	04
        Data	Data1	01	低电0 正常电量1
        Data	Data2	46A4	(A4+46)*256 = 50080 / 1000 x 0.1 x 0.4536 = 2.27 Kg
        Data	Data3	0170	170 x 0.5 x 0.4536 = 38.56 Ω
        正常状态
        0、0x08：称重中
        1、0x28：称量完成 断电标志置0
        2、0x04：去皮后的称重中
        3、0x24：去皮后的称重完成 断电标志置0
        4、0x10：超重
        Data	Data4	28
        超出量程
        0、0x00:超量程
        1、0x20:超量程 断电标志置0
        2、0x10:录入的秤被去皮后超量程

        阻抗锁定
        0、0x82 阻抗锁定的情况下量程小于0.1=0.0kg 断电标志置0
        1、0xa2 阻抗锁定的情况下量程大于0.1kg 断电标志置0
        锁定状态
        0、0x86 电阻锁定状态下重量归0 断电标志置0
        1、0xA6 电阻锁定状态下重量不归0 断电标志置0
        电阻锁定
        0、0x64:无阻抗且量程小于0.1:0.0kg
        1、0x60:无阻抗且量程大于0.1:
        Data	Data5	00	低电0 正常电量1
        Data	Data6	0000
        Data	Data7	37FF	0xFF37 =-201，-201 x 0.5 x 0.4536 = - 45.58Ω
        0xFFD6 = -42,-42 x0.5 x 0.4536 = -9.53Ω
        Data	Data8	07	9是lb 7是KG 2是斤
        Data	Data9	01	低电1 正常电量0
     */
}
