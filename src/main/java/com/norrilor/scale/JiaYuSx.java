/*
 * Gives apps a static entry point over one shared Scale instance, to be called from Bluetooth scan
 * and GATT callbacks. initConfig must run first: until then every setter does nothing, the getters
 * return -1, measureLeScan returns false and obtainCommand returns an empty array. Broadcast data
 * goes through measureLeScan. Notifications from a connected scale go to measureDataChanged,
 * transmitHistory or respondCommand according to their purpose. getLocalAllParams works without
 * initialization.
 */
package com.norrilor.scale;

import com.norrilor.scale.builder.CommandBuilder;
import com.norrilor.scale.callback.MeasureCallback;
import com.norrilor.scale.callback.ResponseCallback;
import com.norrilor.scale.callback.ScaleErrorCallback;
import com.norrilor.scale.callback.TransmissionCallback;

import java.util.Map;

/**
 * 佳鱼SX智能秤
 *
 */
public class JiaYuSx {

    /**
     * 计量单位-Kg
     */
    public static final int Unit_Kg = 1;
    /**
     * 计量单位-Lb
     */
    public static final int Unit_Lb = 2;

    /**
     * 计量单位-St:Lb表示
     */
    public static final int Unit_StLb = 4;

    /**
     * 称重精度-1g
     */
    public static final int Precision_1g = 1;
    /**
     * 称重精度-10g
     */
    public static final int Precision_10g = 10;
    /**
     * 称重精度-100g
     */
    public static final int Precision_100g = 100;
    /**
     * 称重精度-1000g
     */
    public static final int Precision_1000g = 1000;

    /**
     * 男
     */
    public static final int Gender_Male = 2;
    /**
     * 女
     */
    public static final int Gender_Female = 1;

    /**
     * Every delegation first checks this field for null. Because it is static, settings made
     * through one caller affect all others in the process.
     */
    private static Scale scale;

    /**
     * 构造函数，需要在第一次使用时手动调用，默认精度为100g
     */
    @SuppressWarnings("unused")
    public static void initConfig() {
        // Calling this again replaces the instance. That resets user info to user 1, female, 25
        // years and 170 cm, precision to 100g and unit to kg, and it drops the error callback and
        // any measurement state.
        scale = new Scale();
    }

    /**
     * 设置用户信息
     *
     * @param userId 用户ID
     * @param gender 性别，只可以是{@link JiaYuSx#Gender_Male}或{@link JiaYuSx#Gender_Female}
     * @param age    年龄
     * @param height 身高（厘米）
     */
    @SuppressWarnings("unused")
    public static void setUserInfo(int userId, int gender, int age, float height) {
        if (isInit()) {
            scale.setUserInfo(userId, gender, age, height);
        }

    }

    /**
     * 设置精度
     *
     * @param precision 精度，只能是{@link JiaYuSx#Precision_1g}、{@link JiaYuSx#Precision_10g}、{@link JiaYuSx#Precision_100g}或{@link JiaYuSx#Precision_1000g}
     */
    @SuppressWarnings("unused")
    public static void setPrecision(int precision) {
        if (isInit()) {
            // Scale passes this value to EndianUtils whenever it decodes a weight. Precision_100g
            // also makes Scale keep only the low four bits of the high weight byte in GATT
            // packets; in the 0x02 record the upper four bits carry the user id.
            scale.setPrecision(precision);
        }
    }

    /**
     * 设置计量单位
     *
     * @param unit 计量单位，只能是{@link JiaYuSx#Unit_Kg}、{@link JiaYuSx#Unit_Lb}或{@link JiaYuSx#Unit_StLb}
     */
    @SuppressWarnings("unused")
    public static void setUnit(int unit) {
        if (isInit()) {
            // A four-byte weight notification in measureDataChanged overwrites this unit with the
            // one the scale reports.
            scale.setUnit(unit);
        }
    }

    /**
     * 设置发送数据是的异常的回调
     */
    @SuppressWarnings("unused")
    public static void setErrorCallback(ScaleErrorCallback error) {
        if (isInit()) {
            // Errors arrive with code 1000 when a scan record has no 12-byte data segment, 1001
            // when the check bytes do not match, and 1002 when a required callback is null.
            scale.setErrorCallback(error);
        }
    }

    /**
     * 获取公司代号，在{@link JiaYuSx#measureLeScan(byte[])} 被调用后才有值
     */
    @SuppressWarnings("unused")
    public static int getCompanyCode() {
        // The value comes from a signed byte, so it ranges from -128 to 127. It stays 0 until a
        // broadcast is accepted; -1 means only that initConfig was not called.
        return isInit() ? scale.getCompanyCode() : -1;
    }

    /**
     * 获取当前模式，百补秤还是保健秤，在{@link JiaYuSx#measureLeScan(byte[])} 被调用后才有值
     */
    @SuppressWarnings("unused")
    public static int getCategory() {
        return isInit() ? scale.getCategory() : -1;
    }

    /**
     * 获取类型，在{@link JiaYuSx#measureLeScan(byte[])}  被调用后才有值
     */
    @SuppressWarnings("unused")
    public static int getType() {
        return isInit() ? scale.getType() : -1;
    }

    /**
     * 获取组合类型，在{@link JiaYuSx#measureLeScan(byte[])}
     * 被调用后才有值，和的算法：category*256+type
     */
    @SuppressWarnings("unused")
    public static int getCategoryType() {
        return isInit() ? scale.getCategoryType() : -1;
    }

    /**
     * 设置是否使用本地参数
     *
     * @param need true--该库内部使用算法计算保健秤接口返回的参数<br>
     *             false--不使用本地参数计算
     */
    @SuppressWarnings("unused")
    public static void setNeedLocalParams(boolean need) {
        if (isInit()) {
            // When enabled, a category 1 record with nonzero fat is first filled with every
            // locally computed value. The positive values sent by the scale then overwrite those,
            // so any gaps in the device data keep the local estimate.
            scale.setNeedLocalParams(need);
        }
    }

    /**
     * 在蓝牙扫描回调<code>onLeScan()</code>中被调用，用来解析蓝牙广播的数据<br>
     * 该方法体不宜在UI线程中被调用，因为该方法内部使用对象锁
     *
     * @param scanRecord {@link BluetoothDevice.LeScanCallback}中的
     *                   <code>onLeScan()</code>的第三个参数
     * @return <code>true</code>--检验通过，数据有用<br>
     * <code>false</code>--检验未通过，数据无用
     */
    @SuppressWarnings("unused")
    public static boolean measureLeScan(byte[] scanRecord) {
        return measureLeScan(scanRecord, null);
    }

    /**
     * 在蓝牙扫描回调<code>onLeScan()</code>中被调用，用来解析蓝牙广播的数据<br>
     * 该方法体不宜在UI线程中被调用，因为该方法内部使用对象锁
     *
     * @param scanRecord {@link BluetoothDevice.LeScanCallback}中的
     *                   <code>onLeScan()</code>的第三个参数
     * @param callback   称重回调，该参数可以为null
     * @return <code>true</code>--检验通过，数据有用<br>
     * <code>false</code>--检验未通过，数据无用
     */
    @SuppressWarnings("unused")
    public static boolean measureLeScan(byte[] scanRecord,
                                        MeasureCallback callback) {
        return isInit() && scale.measureLeScan(scanRecord, callback);

    }

    /**
     * 当为解析蓝牙返回的特征信息({@link android.bluetooth.BluetoothGattCharacteristic})<br>
     * ，该方法只能在{@link BluetoothGattCallback#onCharacteristicChanged(BluetoothGatt,
     * BluetoothGattCharacteristic)}中被调用
     *
     * @param data     {@link android.bluetooth.BluetoothGattCharacteristic}
     *                 的{@link BluetoothGattCharacteristic#getValue()}
     * @param callback 称重回调，不可以为null
     */
    @SuppressWarnings("unused")
    public static void measureDataChanged(byte[] data, MeasureCallback callback) {
        if (isInit()) {
            // Packets starting with 0x02 and 0x03 must arrive in that order: the 0x02 packet
            // clears the stored values, and the 0x03 packet reads the fat value that the 0x02
            // packet stored.
            scale.measureDataChanged(data, callback);
        }
    }

    /**
     * 当为解析蓝牙返回的特征信息({@link android.bluetooth.BluetoothGattCharacteristic})<br>
     * ，该方法只能在{@link BluetoothGattCallback#onCharacteristicChanged(BluetoothGatt,
     * BluetoothGattCharacteristic)}中被调用
     *
     * @param data     {@link android.bluetooth.BluetoothGattCharacteristic}
     *                 的{@link BluetoothGattCharacteristic#getValue()}
     * @param callback 传输回调，不可以为null
     */
    @SuppressWarnings("unused")
    public static void transmitHistory(byte[] data, TransmissionCallback callback) {
        if (isInit()) {
            // finished cannot fire until a history response has passed through respondCommand,
            // because the expected record count starts at Long.MAX_VALUE.
            scale.transmitHistory(data, callback);
        }
    }

    /**
     * 当为解析蓝牙返回的特征信息({@link android.bluetooth.BluetoothGattCharacteristic})<br>
     * ，该方法只能在{@link BluetoothGattCallback#onCharacteristicChanged(BluetoothGatt,
     * BluetoothGattCharacteristic)}中被调用
     *
     * @param data     {@link android.bluetooth.BluetoothGattCharacteristic}
     *                 的{@link BluetoothGattCharacteristic#getValue()}
     * @param callback 命令回调，不可以为null
     */
    @SuppressWarnings("unused")
    public static void respondCommand(byte[] data, ResponseCallback callback) {
        if (isInit()) {
            scale.respondCommand(data, callback);
        }
    }

    /**
     * 获取发送命令，达到命令目的的字节数组
     *
     * @param builder 命令构造器
     * @return 命令目的的字节数组
     */
    @SuppressWarnings("unused")
    public static byte[] obtainCommand(CommandBuilder builder) {
        return isInit() ? scale.obtainCommand(builder) : new byte[0];
    }

    private static boolean isInit() {
        return scale != null;
    }

    /**
     * 使用本地算法计算所有指标
     */
    @SuppressWarnings("unused")
    public static Map<String, Number> getLocalAllParams(float weight,
                                                        float height, int age, int gender) {
        // Height is passed on unchanged to Scale.getLocalAllParams, which expects metres, whereas
        // setUserInfo takes centimetres.
        return Scale.getLocalAllParams(weight, height, age, gender);
    }
}
