/*
 * Keeps the app-wide display units for weight and length in static fields and converts values
 * between them and the base units, kilograms and centimetres. Parsers turn unit text into enums,
 * with Kg or cm as fallback, and the getters turn enums back into display labels. The text
 * builders convert a stored kg or cm value to the current unit and format it. St:Lb is split into
 * stones and pounds, inches into feet and inches, and pounds are rounded so the last kept decimal
 * is even. Two further methods map weight units to and from single-bit scale command codes.
 */
package com.bc.conmo.weigh.utils;

import java.util.Locale;

/**
 * APP显示的数字单位
 */
public class AppUnit {

    /**
     * 体重单位
     */
    public static WeightUnit Weight = WeightUnit.Kg;

    /**
     * 身体各部位长度单位
     */
    public static LengthUnit Length = LengthUnit.cm;

    /**
     * 体重单位
     */
    public enum WeightUnit {
        /**
         * Stones-and-pounds (stlb) is carried as total pounds in calculations and split only when
         * formatted.
         */
        Kg, g, lb, stlb, oz
    }

    /**
     * 体重单位的显示文字
     */
    public static String getWeightUnitText(WeightUnit weightUnit) {
        // Each value of the enum has a case; Kg is only the initial value.
        String text = "Kg";
        switch (weightUnit) {
            case Kg:
                text = "Kg";
                break;
            case g:
                text = "g";
                break;
            case lb:
                text = "Lb";
                break;
            case stlb:
                text = "St:Lb";
                break;
            case oz:
                text = "oz";
                break;
        }
        return text;
    }

    /**
     * 根据文字解析体重单位
     */
    public static WeightUnit getWeightUnit(String unitStr) {
        // Anything not listed falls back to Kg. A null string throws NullPointerException, because
        // a switch on a String rejects null.
        WeightUnit weightUnit = WeightUnit.Kg;// 默认单位Kg
        switch (unitStr) {
            case "kg":
            case "Kg":
                weightUnit = WeightUnit.Kg;
                break;
            case "g":
                weightUnit = WeightUnit.g;
                break;
            case "lb":
            case "Lb":
                weightUnit = WeightUnit.lb;
                break;
            case "st:lb":
            case "St:Lb":
                weightUnit = WeightUnit.stlb;
                break;
            case "oz":
                weightUnit = WeightUnit.oz;
                break;
        }
        return weightUnit;
    }

    /**
     * 身体各部位长度单位
     */
    public enum LengthUnit {
        m, cm, in, ft
    }

    /**
     * 长度单位的显示文字
     */
    public static String getLengthUnitText(LengthUnit lengthUnit) {
        String text = "cm";
        switch (lengthUnit) {
            case m:
                text = "m";
                break;
            case cm:
                text = "cm";
                break;
            case in:
                text = "in";
                break;
            case ft:
                text = "ft";
                break;
        }
        return text;
    }

    /**
     * 根据文字解析长度单位
     */
    public static LengthUnit getLengthUnit(String unitStr) {
        // Unknown text falls back to cm; null throws as in getWeightUnit.
        LengthUnit lengthUnit = LengthUnit.cm;// 默认单位cm
        switch (unitStr) {
            case "m":
                lengthUnit = LengthUnit.m;
                break;
            case "cm":
                lengthUnit = LengthUnit.cm;
                break;
            case "in":
                lengthUnit = LengthUnit.in;
                break;
            case "ft":
                lengthUnit = LengthUnit.ft;
                break;
        }
        return lengthUnit;
    }

    /**
     * 将当前选择的体重单位转换为Kg单位值
     */
    public static float applyConvertWeightToKg(float weight, WeightUnit weightUnit) {
        // Kg has no case and is returned unchanged. stlb input must already be total pounds, e.g.
        // 22.046 / 2.2046 = 10 kg.
        switch (weightUnit) {
            case g:
                weight *= 0.001f;
                break;
            case lb:
            case stlb:
                weight /= 2.2046f;
                break;
            case oz:
                weight /= 35.27f;
                break;
        }
        return weight;
    }

    /**
     * 将Kg单位的体重值转换为当前选择的体重单位值
     */
    public static float applyConvertWeightFromKg(float weight, WeightUnit weightUnit) {
        // For example, 70 kg gives about 154.32 for lb or stlb, 70000 for g, and about 2468.9 for
        // oz.
        switch (weightUnit) {
            case g:
                weight *= 1000;
                break;
            case lb:
            case stlb:
                weight *= 2.2046f;
                break;
            case oz:
                weight *= 35.27f;
                break;
        }
        return weight;
    }

    /**
     * 将指定单位的长度值转换为cm单位值
     */
    public static float applyConvertLengthToCm(float length, LengthUnit lengthUnit) {
        // cm is returned unchanged; for example, 6 ft × 30.48 = 182.88 cm.
        switch (lengthUnit) {
            case m:
                length *= 100;
                break;
            case in:
                length *= 2.54f;
                break;
            case ft:
                length *= 30.48f;
                break;
        }
        return length;
    }

    /**
     * 将cm单位的长度值转换为指定单位值
     */
    public static float applyConvertLengthFromCm(float length, LengthUnit lengthUnit) {
        // For example, 170 cm gives 1.7 m or about 66.93 in.
        switch (lengthUnit) {
            case m:
                length *= 0.01f;
                break;
            case in:
                length /= 2.54f;
                break;
            case ft:
                length /= 30.48f;
                break;
        }
        return length;
    }

    /**
     * 专用于秤
     */
    public static int weightUnit2Command(WeightUnit weightUnit) {
        // Starting from 0xFF and masking with a single bit leaves just that bit, e.g. lb gives
        // 0x02. g has no case and returns 0xFF.
        int cmd = 0xFF;
        switch (weightUnit) {
            case Kg:// 00000001
                cmd &= 0x01;
                break;
            case lb:// 00000010
                cmd &= 0x02;
                break;
            case stlb:// 00000100
                cmd &= 0x04;
                break;
            case oz:// 00001000
                cmd &= 0x08;
                break;
        }
        return cmd;
    }

    /**
     * 专用于秤
     */
    public static WeightUnit command2WeightUnit(int unit) {
        // Any code other than the four single-bit values is read as Kg, including 0xFF.
        WeightUnit weightUnit = WeightUnit.Kg;
        switch (unit) {
            case 0x01:// 00000001
                weightUnit = WeightUnit.Kg;
                break;
            case 0x02:// 00000010
                weightUnit = WeightUnit.lb;
                break;
            case 0x04:// 00000100
                weightUnit = WeightUnit.stlb;
                break;
            case 0x08:// 00001000
                weightUnit = WeightUnit.oz;
                break;
        }
        return weightUnit;
    }

    public static String patternString(String pattern, Object... args) {
        // Numbers are formatted with the device's default locale, so the decimal separator follows
        // it.
        return String.format(Locale.getDefault(), pattern, args);
    }

    /**
     * Takes kg and converts to the current unit. For stlb, 70 kg becomes about 154.32 lb, which
     * splits into 11 st with 0.32 lb left and prints as "11:0.3", without a unit label. For lb,
     * the value is first rounded to an even last decimal.
     */
    public static String getWeightText(int keepDecimal, float _weight) {
        float weight = AppUnit.applyConvertWeightFromKg(_weight, Weight);
        String result;
        if (AppUnit.Weight == WeightUnit.stlb) {
            int st = (int) (weight / 14);
            float lb = Math.abs(weight) % 14;
            result = patternString("%1$.0f:%2$2.1f", (float) st, lb);
        } else if (AppUnit.Weight == WeightUnit.lb) {
            weight = convertWeightLb(keepDecimal, weight);
            result = patternString("%." + keepDecimal + "f", weight);
        } else {
            result = patternString("%." + keepDecimal + "f", weight);
        }
        return result;
    }

    /**
     * This overload does no unit conversion: _weight must already be in the current unit. For
     * units other than stlb the caller's pattern is applied to it.
     */
    public static String getWeightText(String pattern, float _weight) {
        String result;
        if (AppUnit.Weight == WeightUnit.stlb) {
            int st = (int) (_weight / 14);
            float lb = Math.abs(_weight) % 14;
            result = patternString("%1$.0f:%2$2.1f", (float) st, lb);
        } else {
            result = patternString(pattern, _weight);
        }
        return result;
    }

    public static String getWeightTextWithUnit(int keepDecimal, float _weight) {
        return getWeightTextWithUnit("", keepDecimal, _weight, false);
    }

    public static String getWeightTextWithUnit(String earlyText, int keepDecimal, float _weight, boolean noConvert) {
        float weight = AppUnit.applyConvertWeightFromKg(_weight, Weight);
        String result;
        // A zero weight prints with no decimals, e.g. "0Kg".
        if (_weight == 0) {
            keepDecimal = 0;
        }
        if (AppUnit.Weight == WeightUnit.stlb) {
            int st = (int) (weight / 14);
            float lb = Math.abs(weight) % 14;
            result = patternString(earlyText + "%1$.0f:%2$2.1f", (float) st, lb);
        } else {
            // noConvert skips only the even-decimal rounding for lb; the kg-to-lb conversion above
            // has already been applied.
            if (!noConvert && AppUnit.Weight == WeightUnit.lb) {
                weight = convertWeightLb(keepDecimal, weight);
                result = patternString(earlyText + "%1$." + keepDecimal + "f%2$s", weight, AppUnit.getWeightUnitText(AppUnit.Weight));
            } else {
                result = patternString(earlyText + "%1$." + keepDecimal + "f%2$s", weight, AppUnit.getWeightUnitText(AppUnit.Weight));
            }
        }
        return result;
    }

    public static String getLengthTextWithUnit(int decimal, float length) {
        return getLengthTextWithUnit("", decimal, length);
    }

    /**
     * Takes cm and converts to the current unit. For inches the value is split into feet and
     * inches.
     */
    public static String getLengthTextWithUnit(String patternPrefix, int decimal, float length) {
        length = AppUnit.applyConvertLengthFromCm(length, AppUnit.Length);
        String result;
        if (AppUnit.Length == LengthUnit.in) {
            int ft = (int) (length / 12);
            float in = Math.abs(length) % 12;
            // The numbers add up before the text is joined: decimal 1 gives 1+2+1 = 4 and the
            // result "4.1". 170 cm ≈ 66.93 in then prints as 5' 6.9". Decimal 0 gives "2.0".
            String widthAndPrecision = decimal + 2 + (decimal == 0 ? 0 : 1) + "." + decimal;
            result = patternString(patternPrefix + "%1$d'%2$" + widthAndPrecision + "f\"", ft, in);
        } else {
            result = patternString(patternPrefix + "%1$." + decimal + "f%2$s", length, AppUnit.getLengthUnitText(AppUnit.Length));
        }
        return result;
    }

    private static boolean isOddByLbWeight(float weight) {
        int temp = (int) (weight * 10);
        return temp % 2 != 0;
    }

    /**
     * 将lb单位值的最后一位小数取为偶数
     */
    public static float convertWeightLb(int keepDecimal, float weight) {
        // keepDecimal 1 cuts the value to tenths and raises an odd tenth by one, e.g. 154.322
        // becomes 1543, then 1544, then 154.4. keepDecimal 3 applies the same to hundredths, e.g.
        // 154.322 becomes 15432, giving 154.32. Any other keepDecimal returns the input unchanged.
        int pow = (int) Math.pow(10, keepDecimal);
        float _weight = weight;
        if (keepDecimal == 1) {
            int temp = (int) (weight * pow);
            if (temp % 2 != 0) {
                temp++;
            }
            _weight = temp / (float) pow;
        } else if (keepDecimal == 3) {
            int temp = (int) (weight * pow / 10);
            if (temp % 2 != 0) {
                temp++;
            }
            _weight = temp / (float) pow * 10;
        }
        return _weight;
    }

}
