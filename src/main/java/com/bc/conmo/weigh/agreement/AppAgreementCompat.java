/*
 * Turns one BLE scan result into a DeviceData, or returns null when the advertiser is not
 * recognised. The device name is tested against two name lists first. Only when neither list
 * matches is the raw scan record passed to JiaYuSx.measureLeScan, and its company code, category
 * and type are then read back through static getters, so those reads must follow that call. For
 * some company, category and type combinations, a fixed model name replaces the advertised one.
 */
package com.bc.conmo.weigh.agreement;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.bc.conmo.weigh.data.DeviceData;
import com.norrilor.scale.JiaYuSx;

public class AppAgreementCompat {

    //杰宇体脂秤 JiaYuSX
    public static final int Company_JiaYu = 0;
    //乐益(YOHAS) (W62)
    public static final int Company_LeYi = 1;
    //易来(YiLai) (SmartScale)
    public static final int Company_YiLai = 2;
    //康墨(ConMo) (S1)
    public static final int Company_ConMo = 3;


    /**
     * Synchronized on the class, so two callers of this method cannot interleave between
     * measureLeScan and the getter reads that depend on it.
     */
    public synchronized static DeviceData getDeviceFromLeScan(BluetoothDevice bleDevice, byte[] scanRecord, int apiAccountId) {
        DeviceData data = null;

        //判断是否是易来的体脂秤
        if (isYiLaiScale(bleDevice.getName())) {
            data = new DeviceData(apiAccountId, bleDevice.getAddress(),
                                  bleDevice.getName(), Company_YiLai, 1, 0);
        } else if(isYoHealth(bleDevice.getName())) {
            //判断是不是乐益(YiLe)
            data = new DeviceData(apiAccountId, bleDevice.getAddress(), "W62", Company_LeYi, 1, 255);
        }else if(JiaYuSx.measureLeScan(scanRecord)){
            //判断是杰宇体脂秤、康墨体脂身高秤
            int companyCode = JiaYuSx.getCompanyCode();
            int category = JiaYuSx.getCategory();
            int type = JiaYuSx.getType();

            // A category or type of -1 leaves data null, so the device is ignored the same way as
            // an unknown name.
            if (category != -1 && type != -1) {
                data = new DeviceData(apiAccountId, bleDevice.getAddress(),
                        bleDevice.getName(), companyCode, category, type);

                // Only Company_LeYi and Company_ConMo get a fixed model name; every other
                // combination keeps the advertised Bluetooth name.
                if (companyCode == Company_LeYi) {
                    if(category == 0) {
                        data.setName("B36");
                    }else if (category == 1) {
                        //区分W66 和 W20
                        if (type == 1) {
                            data.setName("W20");
                        } else if (type == 2) {
                            data.setName("W66");
                        }
                    }
                }else if (companyCode == Company_ConMo) {
                    if (category == 1 && type == 1) {
                        data.setName("S1");
                    }
                }
            }
        }

        return data;
    }

    private static boolean isYiLaiScale(String name) {
        // Matches when the name contains any one of the four fragments; a null or empty name never
        // matches.
        return !TextUtils.isEmpty(name) &&
                (
                        name.contains("JiaYuShunXin_WeChat")
                                || name.contains("SMART SCALE")
                                || name.contains("SMODO_INBODY")
                                || name.contains("JYSXwx_TL")
                );
    }

    private static boolean isYoHealth(String name) {
        return !TextUtils.isEmpty(name) && name.contains("YoHealth");
    }

}
