/*
 * Gathers compile-time settings: whether to log, the guest account id of -1, the scale type codes
 * 0 to 3 with fat as the default, and the order of measurement keys in the data lists. One list is
 * for fat scales and a shorter one for YiLai devices. The key strings are the same kind as those
 * AppKeys.showParamDialog checks, such as "weight" and "visceral_fat".
 */
package com.bc.conmo.weigh.utils;

/**
 * 配置
 */
public class Config {

    /**
     * 是否打印Log日志信息
     */
    public static final boolean isLog = true;

    /**
     * 默认未登录账号ID
     */
    public static final int DefaultAccountId_Guest = -1;

    /**
     * 秤的类型
     */
    public static final int TypeScaleBaby = 0;
    /**
     * DefaultScaleType refers to this value, so the fat scale (1) is the one opened by default.
     */
    public static final int TypeScaleFat = 1;// 体脂秤
    public static final int TypeScaleLuggage = 2;
    public static final int TypeScaleKitchen = 3;

    /**
     * 默认打开的数据秤
     */
    public static final int DefaultScaleType = TypeScaleFat;

    /**
     * 页面数据列表项的排序方式
     */
    public static final String[] FatWeightListSort = {
            "weight", "fat", "muscle", "moisture", "bmr",// 体重、脂肪率、肌肉率、含水率、基础代谢
            "bmi", "bone", "protein",// BMI、骨量、蛋白质
            "skeletal_muscle", "muscle_control", "weight_control",// 骨骼肌率、肌肉控制、体重控制
            "standard_weight", "fat_mass", "fat_free_mass",// 标准体重、脂肪量、去脂体重
            "visceral_fat", "obesity_level", "body_age"// 内脏脂肪等级、肥胖等级、身体年龄
    };

    /**
     * 页面数据列表项的排序方式
     */
    public static final String[] YiLaiWeightListSort = {
            "weight", "fat", "muscle", "moisture", "bmr",// 体重、脂肪率、肌肉率、含水率、基础代谢
            "bmi", "bone",// BMI、骨量
            "visceral_fat", "body_age"// 内脏脂肪等级、身体年龄
    };

}
