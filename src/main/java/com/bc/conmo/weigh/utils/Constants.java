/*
 * Holds string constants shared across the app: preference keys, intent extra names, fragment tags
 * and scale type names. Several preference keys are used as suffixes rather than full keys. For
 * example, FatUserSetFragment stores the last user and the next default id under the scale string
 * followed by LastUser or DefaultId. LastAppLocale holds the user's chosen Locale as Gson JSON,
 * and an empty value means no manual choice.
 */
package com.bc.conmo.weigh.utils;

/**
 * 默认常量
 */
public class Constants {

    /**
     * The value is only a name string here; no code shown uses it.
     */
    public static final String AppSharedPref = "AppSharedPreferences";

    public static final String DeletedUserIdCache = "DeletedUserIdCache";// 记录已删除的用户ID

    /**
     * It is read with the scale string in front. After each user is added, FatUserSetFragment
     * saves the id one higher than the one just used.
     */
    public static final String DefaultId = "DefaultId";// 默认的用户ID
    /**
     * Stored together with DefaultId, keyed by the scale string plus this suffix, and holding the
     * new user's id.
     */
    public static final String LastUser = "LastUser";// 最后一次使用的用户ID
    public static final String LastAccount = "LastAccount";// 最后一次使用的账号ID
    public static final String LastDeviceAddress = "LastDeviceAddress";// 最后一次连接的设备Mac地址
    public static final String LastAppScale = "LastAppScale";// 最后一次展示的Scale，根据秤类型判断

    public static final String AppGuide = "AppGuide";// 体脂秤用户引导页
    public static final String AppGuideOperation = "AppGuideOperation";// 体脂秤操作引导图
    public static final String InfantDataCache = "InfantDataCache";// 缓存宝宝数据
    public static final String LastBabyHeight = "LastBabyHeight";// 上次添加宝宝的高度
    public static final String LastBabyHeadLength = "LastBabyHeadLength";// 上次添加宝宝的头长

    public static final String ExtraDevice = "ExtraDevice";// 传递绑定设备数据
    public static final String ExtraScaleType = "ExtraScaleType";// 打开对应页面(对应的秤)
    public static final String ExtraPersonal = "ExtraPersonal";// 打开添加或修改对应秤对应人的UI参数
    public static final String ExtraPersonalFirst = "ExtraPersonalFirst";// 是否是首次无用户打开添加用户UI

    public static final String TagDeviceRecognition = "DeviceRecognitionFragment";// 搜索筛选修复设备列表
    public static final String TagDeviceChoice = "DeviceChoiceFragment";// 设备共有列表(包括图标方式和图标列表方式)
    public static final String TagDeviceList = "DeviceListFragment";// 已绑定的设备列表
    public static final String TagDeviceInfo = "DeviceInfoFragment";// 设备信息详情
    public static final String TagFatMeasure = "FatMeasureFragment";// 体脂秤测量
    public static final String TagFatRecordParam = "TagFatRecordParam";// 查看某条记录的各参数数据
    public static final String TagFatTarget = "FatTargetFragment";// 体脂秤目标
    public static final String TagFatRecordChart = "FatRecordChartFragment";// 体脂秤历史数据图表
    public static final String TagFatRecordCalendar = "FatRecordCalendarFragment";// 体脂秤历史数据日历列表
    public static final String TagFatScale = "FatScaleFragment";// 体脂秤设备
    public static final String TagFatUserManager = "FatUserManagerFragment";// 体脂秤用户管理
    /**
     * These tag strings are identical to the fat user fragment class names.
     */
    public static final String TagFatUserSet = "FatUserSetFragment";// 体脂秤用户设置
    public static final String TagFatUserModify = "FatUserModifyFragment";// 体脂秤用户修改
    public static final String TagBabyScale = "BabyScaleFragment";// 宝宝秤设备
    public static final String TagBabyRecordChart = "BabyRecordChartFragment";// 宝宝秤历史数据图表
    public static final String TagBabyRecordCalendar = "BabyRecordCalendarFragment";// 宝宝秤历史数据日历列表
    public static final String TagBabyMeasure = "BabyMeasureFragment";// 宝宝秤测量
    public static final String TagBabyUserManager = "BabyUserManagerFragment";// 宝宝秤用户管理
    public static final String TagBabyUserSet = "BabyUserSetFragment";// 宝宝秤用户设置
    public static final String TagBabyUserModify = "BabyUserModifyFragment";// 宝宝秤用户修改

    /**
     * AppLanguage reads and writes this key, storing a Locale as JSON or an empty string.
     */
    public static final String LastAppLocale = "LastAppLocale";// 当前App的地区显示
    public static final String LastWeightUnit = "LastWeightUnit";// 当前APP的体重单位
    public static final String LastLengthUnit = "LastLengthUnit";// 当前APP的身高单位

    public static final String OnlyShowWeek = "OnlyShowWeek";

    public static final String AppTheme = "AppTheme";// App的主题风格

    /**
     * These four strings name the scale kinds and parallel the type codes in Config.
     */
    public static final String Fat = "Fat";// 对应秤的类型
    public static final String Baby = "Baby";
    public static final String Kitchen = "Kitchen";
    public static final String Luggage = "Luggage";
}
