/*
 * Decodes weight and body-composition data from a Bluetooth scale, taken either from advertisement
 * scan records or from GATT notification packets, and passes results to callbacks as JSON built
 * from one shared map. Accepted broadcasts set the company code, status, category and type, and
 * later GATT decoding depends on them: body values in 0x02 and 0x03 records are read only when
 * category is 1. A three-state machine (idle, measuring, gotten) decides whether a packet starts,
 * continues, cancels or completes a measurement. Formulas in ScaleFormula can replace or fill in
 * the values the scale sends.
 */
package com.norrilor.scale;

import com.norrilor.lib.utils.EndianUtils;
import com.norrilor.scale.builder.CommandBuilder;
import com.norrilor.scale.callback.MeasureCallback;
import com.norrilor.scale.callback.ResponseCallback;
import com.norrilor.scale.callback.ScaleErrorCallback;
import com.norrilor.scale.callback.TransmissionCallback;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

class Scale {

    /**
     * Prevents repeated callbacks. A stable broadcast calls measureGotten only when not already in
     * the gotten state, and with shouldCancel true, measureStart and measureCancel fire only on a
     * change into the measuring or idle state.
     */
    private static final int MeasureState_IDLE = 0;
    private static final int MeasureState_ING = 1;
    private static final int MeasureState_GOTTEN = 2;

    private static final byte TYPE_FF = (byte) 0xff;
    private static final byte TYPE_16 = (byte) 0x16;
    /**
     * An advertisement length of 13 includes the type byte, which leaves the 12 data bytes that
     * measureLeScan requires.
     */
    private static final byte LEN = (byte) 0x0d;
    /**
     * Held by measureLeScan and measureDataChanged, which share mState and mParams.
     */
    private final Object mLock = new Object();
    private int userId;
    private int gender;
    private int age;
    private float height;
    private int precision = JiaYuSx.Precision_100g;
    private int unit = JiaYuSx.Unit_Kg;
    /**
     * Holds the values of the current record, and getParams serializes all of it. Only
     * lockingMeasure02 clears it, so keys left over from earlier steps are sent again.
     */
    private HashMap<String, Number> mParams;
    private int mState = MeasureState_IDLE;
    /**
     * Number of records the scale reported in its history response. transmitHistory compares its
     * running count against this value.
     */
    private long mHistoryCounts = Long.MAX_VALUE;
    /**
     * History records completed since the last finished call; it is reset to 0 when it reaches
     * mHistoryCounts.
     */
    private long mCounts;
    private int status;
    private int category;
    private int type;
    private int companyCode;
    private ScaleErrorCallback error;
    private boolean needLocalParams = false;

    Scale(int userId, int gender, int age, float height) {
        this.userId = userId;
        this.gender = gender;
        this.age = age;
        this.height = height;
        mParams = new HashMap<>();
    }

    Scale() {
        this(1, JiaYuSx.Gender_Female, 25, 170f);
    }

    void setUserInfo(int userId, int gender, int age, float height) {
        this.userId = userId;
        this.gender = gender;
        this.age = age;
        this.height = height;
    }

    void setPrecision(int precision) {
        this.precision = precision;
    }

    void setUnit(int unit) {
        this.unit = unit;
    }

    void setErrorCallback(ScaleErrorCallback error) {
        this.error = error;
    }

    int getCategory() {
        return category;
    }

    int getType() {
        return type;
    }

    int getCategoryType() {
        // Passes category and then type to EndianUtils.getIntBigEndian as two bytes; the casts
        // keep only the low eight bits of each.
        return EndianUtils.getIntBigEndian((byte) getCategory(),
                (byte) getType());
    }

    int getCompanyCode() {
        return companyCode;
    }

    void setNeedLocalParams(boolean need) {
        needLocalParams = need;
    }

    boolean measureLeScan(byte[] scanRecord, MeasureCallback callback) {
        boolean flag = false;
        synchronized (mLock) {
            byte[] aim = getAimBytes(scanRecord);
            // The 12 data bytes are read as follows: 3 is the company code, 4 is the state (0x03
            // when stable), 5 and 6 are the weight in big-endian order, 7 is status, 8 is
            // category, 9 is type, and 10 and 11 are check bytes computed from bytes 5 and 6.
            if (aim != null && aim.length == 12) {
                byte one = aim[5];
                byte two = aim[6];
                byte three = aim[10];
                byte four = aim[11];
                boolean accessTo = Encryption.access2Scale(one, two, three, four);
                if (!accessTo) {
                    if (error != null) {
                        error.error(new ScaleError("Have no access to the method, because the supplied data does not accord with the agreement.",
                                1001), "measureLeScan");
                    }
                } else {
                    // 赋值
                    companyCode = aim[3];
                    // Like companyCode, these fields are signed bytes widened to int, so byte
                    // values of 0x80 and above become negative.
                    status = aim[7];
                    category = aim[8];
                    type = aim[9];
                    boolean stable;

                    // 3:已称出结果
                    stable = aim[4] == (byte) 0x03;
                    // Without a callback the identity fields are still updated and true is still
                    // returned, but the weight is not decoded.
                    if (callback != null) {
                        float weight = EndianUtils.getFloatBigEndian(aim[5],
                                aim[6], precision);
                        if (stable) {
                            // 称重结束，开始计算所有指标
                            if (mState != MeasureState_GOTTEN) {
                                // The state is set before calculating, so further stable
                                // broadcasts are ignored until an unstable packet moves the state
                                // to idle or measuring.
                                mState = MeasureState_GOTTEN;
                                // putAll adds the local values without clearing the map, so keys
                                // such as u_id or measure_timestamp from earlier GATT records stay
                                // in the JSON.
                                calcParams(weight);
                                // 并返回所有的指标
                                callback.measureGotten(getParams());
                            }
                        } else {
                            if (callback.shouldCancel()) {
                                // A zero weight returns the state to idle and fires measureCancel
                                // once. The first nonzero packet after that only fires
                                // measureStart, and measuring starts with the next packet. Example
                                // from idle: 52.3 gives start, 52.4 gives measuring(52.4), and 0
                                // gives cancel.
                                if (weight == 0f) {
                                    if (mState != MeasureState_IDLE) {
                                        mState = MeasureState_IDLE;
                                        callback.measureCancel();
                                    }
                                } else if (mState != MeasureState_ING) {
                                    mState = MeasureState_ING;
                                    callback.measureStart();
                                } else {
                                    callback.measuring(weight, precision, unit);
                                }
                            } else {
                                // 不判断状态，继续称重
                                mState = MeasureState_ING;
                                callback.measuring(weight, precision, unit);
                            }

                        }
                    }
                    // True means the record passed the check, whether or not the weight was
                    // stable.
                    flag = true;
                }
            } else {
                if (error != null) {
                    error.error(new ScaleError("The scanRecord does not contain the required aim bytes or The length of aim bytes is not 12",
                            1000), "measureLeScan");
                }
            }
        }
        return flag;
    }

    void measureDataChanged(byte[] data, MeasureCallback callback) {
        if (callback == null) {
            if (error != null) {
                error.error(new ScaleError("The MeasureCallback must not be null",
                        1002), "measureDataChanged");
            }
        } else {
            synchronized (mLock) {
                // data must hold at least one byte, because data[0] is read before any length
                // check.
                if (data[0] == 0x01) {
                    float weight = 0f;
                    switch (data.length) {
                        // A three-byte packet holds only the weight, low byte first; a four-byte
                        // packet puts the unit in byte 1 ahead of the weight. Any other length
                        // leaves the weight at 0, which the cancel logic below treats as a return
                        // to zero.
                        case 3:
                            weight = EndianUtils.getFloatLittleEndian(
                                    data[1], (byte) (data[2]
                                            & (precision == JiaYuSx.Precision_100g ? 0x0f
                                            : 0xff)), precision);
                            break;
                        case 4:
                            weight = EndianUtils.getFloatLittleEndian(
                                    data[2], (byte) (data[3]
                                            & (precision == JiaYuSx.Precision_100g ? 0x0f
                                            : 0xff)), precision);
                            // The reported unit replaces the one set through setUnit and is used
                            // for this callback and later ones.
                            unit = data[1] & (0xff);
                            break;
                        default:
                            break;
                    }
                    // These are the same start, measuring and cancel rules as in the unstable
                    // branch of measureLeScan.
                    if (callback.shouldCancel()) {
                        if (weight == 0f) {
                            if (mState != MeasureState_IDLE) {
                                mState = MeasureState_IDLE;
                                callback.measureCancel();
                            }
                        } else if (mState != MeasureState_ING) {
                            mState = MeasureState_ING;
                            callback.measureStart();
                        } else {
                            callback.measuring(weight, precision, unit);
                        }
                    } else {
                        // 不判断状态，继续称重
                        mState = MeasureState_ING;
                        callback.measuring(weight, precision, unit);
                    }
                } else if (data[0] == 0x02 && data.length == 20) {

                    // A 0x02 packet starts a new record by clearing mParams; the JSON is delivered
                    // only after the matching 0x03 packet.
                    lockingMeasure02(data);
                } else if (data[0] == 0x03 && data.length == 20) {
                    lockingMeasure03(data);
                    // Unlike the broadcast path, this call is not guarded by mState, so every 0x03
                    // packet delivers a result.
                    callback.measureGotten(getParams());
                }
            }
        }
    }

    void transmitHistory(byte[] data, TransmissionCallback callback) {
        if (callback == null) {
            if (error != null) {
                error.error(new ScaleError("The TransmissionCallback must not be null",
                        1002), "measureDataChanged");
            }
        } else {
            // History records come as the same 0x02 and 0x03 pairs as live measurements, and each
            // completed pair counts once. Example: after a history response reporting 3 records,
            // the third 0x03 packet calls transmitted, then finished, and the count restarts at 0.
            if (data[0] == 0x02 && data.length == 20) {
                lockingMeasure02(data);
            } else if (data[0] == 0x03 && data.length == 20) {
                lockingMeasure03(data);
                callback.transmitted(getParams());
                if (++mCounts == mHistoryCounts) {
                    callback.finished();
                    mCounts = 0;
                }
            }
        }
    }

    void respondCommand(byte[] data, ResponseCallback callback) {
        if (callback == null) {
            if (error != null) {
                error.error(new ScaleError("The MeasureCallback must not be null",
                        1002), "measureDataChanged");
            }
        } else {
            // The first byte echoes the command head. Each branch accepts only its expected packet
            // length, and other lengths are ignored without any callback.
            switch (data[0] & 0xff) {
                case CommandBuilder.Head_TimeSync:
                    if (data.length == 2) {
                        callback.respond(data[0], data[1] == 0x00);
                    }
                    break;
                case CommandBuilder.Head_History:
                    if (data.length == 6) {
                        int status = data[1] & 0xff;
                        // Bytes 2 to 5 hold the record count, least significant first. It is kept
                        // for transmitHistory to recognize the last record.
                        mHistoryCounts = EndianUtils.getLongLittleEndian(
                                data[2], data[3], data[4], data[5]);
                        callback.respondHistory(status, mHistoryCounts);
                        callback.respond(data[0], true);
                    }
                    break;
                case CommandBuilder.Head_TimeInquiry:
                    if (data.length == 5) {
                        int timeInquiry = EndianUtils.getIntLittleEndian(data[1],
                                data[2], data[3], data[4]);
                        callback.respondTimeInquiry(timeInquiry);
                        callback.respond(data[0], true);
                    }
                    break;
                case CommandBuilder.Head_DeleteRecord:
                    if (data.length == 2) {
                        callback.respondDelete(data[1]);
                        callback.respond(data[0], true);
                    }
                    break;
                case CommandBuilder.Head_UserProfile:
                    // A three-byte profile reply is handled here and then falls into the shared
                    // branch, whose length check for 2 skips it, so respond is called once. A
                    // two-byte profile reply is answered only by the shared branch.
                    if (data.length == 3) {
                        int currUserId = data[2] & 0xff;
                        callback.respondUserProfile(data[1] == 0x00, currUserId);
                        callback.respond(data[0], data[1] == 0x00);
                    }
                    // fall through
                case CommandBuilder.Head_UnitMode:
                case CommandBuilder.Head_SetCurrUser:
                case CommandBuilder.Head_DeleteAll:
                case CommandBuilder.Head_DeleteUser:
                case CommandBuilder.Head_MinStorageWeight:
                case CommandBuilder.Head_AskUserStatus:
                    // respond receives true exactly when byte 1 is 0x00.
                    if (data.length == 2) {
                        callback.respond(data[0], data[1] == 0x00);
                    }
                    break;
                case CommandBuilder.Head_GetUser:
                    if (data.length == 2) {
                        callback.respondCurrUserId(data[1] & 0xff);
                        callback.respond(data[0], true);
                    } else if (data.length == 5) {
                        callback.respond(data[0], true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    byte[] obtainCommand(CommandBuilder builder) {
        return builder.getBytes();
    }

    private void calcParams(float weight) {
        // Height is stored in centimetres and divided by 100 here because getLocalAllParams works
        // in metres; 170 becomes 1.7.
        mParams.putAll(getLocalAllParams(weight, height / 100f, age, gender));
    }

    private String getParams() {
        // The whole map is serialized, for example {"weight":60.5,"bmi":20.9}. The keys follow
        // HashMap iteration order, not the order in which they were inserted.
        Gson gson = new Gson();
        return gson.toJson(mParams);
    }

    /**
     * 在广播数据中逐段查找长度为13、类型为0xFF或0x16的数据段，返回该段去掉长度和类型后的字节
     */
    private byte[] getAimBytes(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        byte[] aimBytes = null;
        // Each advertisement structure is a length byte followed by that many bytes, the first of
        // which is the type. Example: 02 01 06 0D FF followed by 12 bytes skips the three-byte
        // flags structure, then matches length 0x0D with type 0xFF and returns those 12 bytes.
        int length = bytes[0] & 0xff;
        // A zero length, as in trailing padding, or a length that reaches the end of the array
        // stops the search with null.
        if (length != 0 && length < bytes.length) {
            byte adType = bytes[1];
            if (length == LEN && (adType == TYPE_FF || adType == TYPE_16)) {
                aimBytes = new byte[length - 1];
                System.arraycopy(bytes, 2, aimBytes, 0, aimBytes.length);
            } else {
                // 移除第一数据部分，然后再调用本方法
                byte[] tempBytes = new byte[bytes.length - length - 1];
                // N+1: Specific information of AD data type，所以要加"+ 1"
                System.arraycopy(bytes, length + 1, tempBytes, 0, tempBytes.length);
                // Each call drops one structure, so the recursion depth equals the number of
                // structures before the match.
                aimBytes = getAimBytes(tempBytes);
            }
        }
        return aimBytes;
    }

    private void lockingMeasure02(byte[] data) {
        // Clearing first makes each 0x02 packet start a fresh record and discards the previous
        // record's values.
        mParams.clear();
        // At 100g precision the high nibble of byte 2 is masked off; otherwise only the top bit is
        // dropped. Example at 100g: bytes 5E 36 give weight bytes 5E 06, and the user id below
        // becomes 3.
        float weight = EndianUtils.getFloatLittleEndian(data[1],
                (byte) (data[2] & (precision == JiaYuSx.Precision_100g ? 0x0f
                        : 0x7f)), precision);
        mParams.put(Attributes.AttrWeight, weight);
        // Body values are decoded only when the last accepted broadcast reported category 1;
        // otherwise the record holds only the weight.
        if (getCategory() == 1) {// 百补
            mParams.put(Attributes.AttrUserId, (data[2] & 0xf0) >> 4);
            mParams.put(Attributes.AttrStatus, data[3] & 0xff);
            float fat = EndianUtils.getFloatLittleEndian(data[4],
                    (byte) (data[5] & 0x7f), 100);
            // Local values are computed first so that each positive value from the scale below
            // overwrites them, while missing values keep the local estimate.
            if (needLocalParams && fat != 0) {
                calcParams(weight);
            }
            float bmi = ScaleFormula.getBmi(weight, height / 100f);
            mParams.put(Attributes.AttrBmi, bmi);
            if (fat != 0) {
                mParams.put(Attributes.AttrFat, fat);
                // When the top bit of byte 5 is set, moisture and muscle are treated as masses and
                // converted to percent of weight. Example: moisture 30.0 with a weight of 60.0
                // becomes 50.0.
                boolean inMass = ((data[5] & 0xff) >> 7) == 1;
                float moisture = EndianUtils.getFloatLittleEndian(data[6],
                        data[7], 100);
                if (inMass) {
                    moisture = (moisture / weight) * 100f;
                }
                float muscle = EndianUtils
                        .getFloatLittleEndian(data[8], data[9], 100);
                if (inMass) {
                    muscle = (muscle / weight) * 100f;
                }
                float bmr = EndianUtils.getFloatLittleEndian(data[10],
                        data[11], 1000);
                // Byte 12 is sign-extended and then multiplied by 100 and divided by 1000: 0x19
                // (25) gives 2.5, while 0xFF (-1) gives -0.1, which the positive check below
                // drops.
                float bone = (((data[12] & 0xff) << 24) >> 24) * 100 / 1000f;
                float protein = EndianUtils.getFloatLittleEndian(data[13],
                        data[14], 100);
                float skeletal_muscle = EndianUtils.getFloatLittleEndian(
                        data[15], data[16], 100);
                float fat_mass = EndianUtils.getFloatLittleEndian(data[17],
                        data[18], 100);
                // Only positive values are stored, so a zero from the scale never replaces a local
                // estimate.
                if (moisture > 0) {
                    mParams.put(Attributes.AttrMoisture, moisture);
                }
                if (muscle > 0) {
                    mParams.put(Attributes.AttrMuscle, muscle);
                }
                if (bmr > 0) {
                    mParams.put(Attributes.AttrBmr, bmr);
                }
                if (bone > 0) {
                    mParams.put(Attributes.AttrBone, bone);
                }
                if (protein > 0) {
                    mParams.put(Attributes.AttrProtein, protein);
                }
                if (skeletal_muscle > 0) {
                    mParams.put(Attributes.AttrSkeletalMuscle, skeletal_muscle);
                }
                if (fat_mass > 0) {
                    mParams.put(Attributes.AttrFatMass, fat_mass);
                }
            }
        }
    }

    private void lockingMeasure03(byte[] data) {
        if (getCategory() == 1) {
            // If the 0x02 record left no fat value, or one below 1 (intValue truncates it to 0),
            // only weight_control is set, to Integer.MIN_VALUE, and the method returns before
            // reading the timestamp.
            if (mParams.get(Attributes.AttrFat) == null
                    || mParams.get(Attributes.AttrFat).intValue() == 0) {
                mParams.put(Attributes.AttrWeightControl, Integer.MIN_VALUE);
                return;
            }
            float visceral_fat = EndianUtils.getFloatLittleEndian(data[1],
                    data[2], 1000);
            float muscle_control = EndianUtils.getFloatLittleEndian(data[3],
                    data[4], 100);
            float fat_free_mass = EndianUtils.getFloatLittleEndian(data[5],
                    data[6], 100);
            float weight_control = EndianUtils.getFloatLittleEndian(data[7],
                    data[8], 100);
            float standard_weight = EndianUtils.getFloatLittleEndian(data[9],
                    data[10], 100);
            float obesity_level = EndianUtils.getFloatLittleEndian(data[11],
                    data[12], 100);
            float body_age = EndianUtils.getFloatLittleEndian(data[13],
                    data[14], 1000);

            if (visceral_fat != 0) {
                // Any nonzero visceral fat below 1 is raised to 1, so 0.4 is stored as 1.
                if (visceral_fat < 1f) {
                    visceral_fat = 1;
                }
                mParams.put(Attributes.AttrVisceralFat, visceral_fat);
            }
            // Muscle control is stored even when it is zero or negative, unlike the other values
            // here.
            mParams.put(Attributes.AttrMuscleControl, muscle_control);
            if (fat_free_mass > 0) {
                mParams.put(Attributes.AttrFatFreeMass, fat_free_mass);
            }
            if (standard_weight > 0) {
                // weight_control is stored only together with a positive standard weight.
                mParams.put(Attributes.AttrStandardWeight, standard_weight);
                mParams.put(Attributes.AttrWeightControl, weight_control);
            }
            if (obesity_level > 0) {
                mParams.put(Attributes.AttrObesityLevel, obesity_level);
            }
            if (body_age > 0) {
                mParams.put(Attributes.AttrBodyAge, body_age);
            }
        }
        // Bytes 16 to 19 hold the measurement time, least significant first. For categories other
        // than 1, this is the only value the 0x03 record adds.
        int measure_timestamp = EndianUtils.getIntLittleEndian(data[16],
                data[17], data[18], data[19]);
        if (measure_timestamp != 0) {
            mParams.put(Attributes.AttrTimestamp, measure_timestamp);
        }
    }

    /**
     * Expects height in metres. Every key is always present.
     */
    static Map<String, Number> getLocalAllParams(float weight, float height,
                                                 int age, int gender) {
        Map<String, Number> params = new HashMap<String, Number>();
        // Fat and muscle are computed first because fat_mass and, through it, moisture, bone and
        // fat-free mass are derived from them, as are skeletal muscle and muscle control.
        // std_weight likewise feeds weight_control.
        float fat = ScaleFormula.getFat(weight, height, age, gender);
        float muscle = ScaleFormula.getMuscle(weight, height, age, gender);
        float fat_mass = ScaleFormula.getFatMass(weight, fat);
        float std_weight = ScaleFormula.getStandardWeight(height, age, gender);
        params.put(Attributes.AttrWeight, weight);
        params.put(Attributes.AttrFat, fat);
        params.put(Attributes.AttrMuscle, muscle);
        params.put(Attributes.AttrFatMass, fat_mass);
        params.put(Attributes.AttrMoisture,
                ScaleFormula.getMoisture(weight, fat_mass, gender));
        params.put(Attributes.AttrBmr,
                ScaleFormula.getBmr(weight, height, age, gender));
        params.put(Attributes.AttrBone,
                ScaleFormula.getBone(weight, fat_mass, muscle));
        params.put(Attributes.AttrProtein,
                ScaleFormula.getProtein(weight, height, age, gender));
        params.put(Attributes.AttrSkeletalMuscle,
                ScaleFormula.getSkeletalMuscle(muscle));
        params.put(Attributes.AttrVisceralFat,
                ScaleFormula.getVisceralFat(weight, height, age, gender));
        params.put(Attributes.AttrMuscleControl, ScaleFormula.getMuscleControl(
                weight, height, age, gender, muscle));
        params.put(Attributes.AttrFatFreeMass,
                ScaleFormula.getFatFreeMass(weight, fat_mass));
        params.put(Attributes.AttrWeightControl,
                ScaleFormula.getWeightControl(weight, std_weight));
        params.put(Attributes.AttrStandardWeight, std_weight);
        params.put(Attributes.AttrObesityLevel,
                ScaleFormula.getObesityLevel(weight, height));
        params.put(Attributes.AttrBodyAge,
                ScaleFormula.getBodyAge(weight, height, age));
        params.put(Attributes.AttrBmi, ScaleFormula.getBmi(weight, height));
        return params;
    }
}
