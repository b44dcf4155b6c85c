/*
 * Holds the list of measurement keys the app shows, picked from Attributes by the connected
 * device's company code, and says which keys open a parameter dialog. alterKeysByDevice replaces
 * the static Keys array and logs it as a comma-joined list, so it must run before anything reads
 * Keys. showParamDialog builds its fixed key set on first use and then answers by exact string
 * match.
 */
package com.bc.conmo.weigh.utils;

import com.bc.conmo.weigh.agreement.AppAgreementCompat;
import com.bc.conmo.weigh.data.DeviceData;
import com.norrilor.lib.log.Logger;
import com.norrilor.scale.Attributes;

import java.util.HashSet;

/**
 * App显示的参数Key
 */
public class AppKeys {

    /**
     * 不同的数据秤，App显示的Key参数也不同。
     */
    public static String[] Keys;

    /**
     * 需要显示参数对话框的Key
     */
    private static HashSet<String> paramDialogKeys;

    /**
     * 当数据秤类型不同时，App中显示的Key参数也不同，可根据设备型号更新Key参数
     */
    public static void alterKeysByDevice(DeviceData deviceData) {
        // With no device, the key set is the same as the default branch, set 17.
        if (deviceData == null) {
            Keys = Attributes.getAttrParam(17);
        } else {
            Logger.i(deviceData.toString());
            // An unlisted company code gets the key set of company code 0.
            switch (deviceData.getCompanyCode()) {
                // JiaYu and any code not listed share set 17.
                case AppAgreementCompat.Company_JiaYu:
                default:
                    Keys = Attributes.getAttrParam(17);
                    break;
                // LeYi and ConMo both use set 15; YiLai uses set 9.
                case AppAgreementCompat.Company_LeYi:
                    Keys = Attributes.getAttrParam(15);
                    break;
                case AppAgreementCompat.Company_YiLai:
                    Keys = Attributes.getAttrParam(9);
                    break;
                case AppAgreementCompat.Company_ConMo:
                    Keys = Attributes.getAttrParam(15);
                    break;
            }
        }
        // Builds the log text with ", " between entries, e.g. {"weight","fat"} logs "App Keys
        // [weight, fat]".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Keys.length; i++) {
            sb.append(i == 0 ? Keys[i] : (", " + Keys[i]));
        }
        Logger.i("App Keys [" + sb.toString() + "]");
    }

    /**
     * 该参数是否需要显示参数对话框
     */
    public static boolean showParamDialog(String keyName) {
        // The set is filled on the first call and reused afterwards.
        if (paramDialogKeys == null) {
            paramDialogKeys = new HashSet<>();
            paramDialogKeys.add("weight");
            paramDialogKeys.add("fat");
            paramDialogKeys.add("moisture");
            paramDialogKeys.add("muscle");
            paramDialogKeys.add("bone");
            paramDialogKeys.add("bmr");
            paramDialogKeys.add("bmi");
            paramDialogKeys.add("visceral_fat");
            paramDialogKeys.add("protein");
        }
        // Matching is exact and case-sensitive, so "Weight" returns false.
        return paramDialogKeys.contains(keyName);
    }

}
