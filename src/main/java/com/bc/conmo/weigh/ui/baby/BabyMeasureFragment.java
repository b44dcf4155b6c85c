/*
 * Runs a baby-scale measurement over Bluetooth LE. It scans for a baby-category scale, connects,
 * enables notifications and sends a queue of setup commands one at a time, each after the previous
 * one succeeds. History records the scale sends are cached, stored in one batch and then deleted
 * from the scale. A live measurement result is saved with the stored height and head length, and
 * then the activity closes. Only the LeYi company code is handled; other codes leave every branch
 * doing nothing.
 */
package com.bc.conmo.weigh.ui.baby;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.view.View;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.agreement.AppAgreementCompat;
import com.bc.conmo.weigh.data.AppManager;
import com.bc.conmo.weigh.data.BabyUserData;
import com.bc.conmo.weigh.data.BabyWeightData;
import com.bc.conmo.weigh.data.DeviceData;
import com.bc.conmo.weigh.ui.base.fragment.BaseMeasureFragment;
import com.bc.conmo.weigh.utils.AppUnit;
import com.bc.conmo.weigh.utils.Config;
import com.norrilor.bluetooth.common.SampleGattAttributes;
import com.norrilor.lib.log.Logger;
import com.norrilor.lib.utils.ArrayUtils;
import com.norrilor.scale.JiaYuSx;
import com.norrilor.scale.builder.DeleteRecordBuilder;
import com.norrilor.scale.builder.HistoryBuilder;
import com.norrilor.scale.builder.MinStorageWeightBuilder;
import com.norrilor.scale.builder.ScaleUnitModeBuilder;
import com.norrilor.scale.builder.TimeSyncBuilder;
import com.norrilor.scale.builder.UserProfileBuilder;
import com.norrilor.scale.callback.SimpleMeasure;
import com.norrilor.scale.callback.SimpleResponse;
import com.norrilor.scale.callback.TransmissionCallback;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * 婴儿称量
 */

public class BabyMeasureFragment extends BaseMeasureFragment<BabyUserData> {

    /**
     * The argument bundle is empty, so the fragment takes all of its state from AppManager and
     * shared preferences in initConfig.
     */
    public static BabyMeasureFragment newInstance() {
        BabyMeasureFragment fragment = new BabyMeasureFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 通信数据队列
     */
    private Queue<byte[]> mCommandQueue = new LinkedList<>();

    /**
     * 数据缓存
     */
    private ArrayList<BabyWeightData> weightDataCache = new ArrayList<>();

    /**
     * 身高
     */
    private float mHeight;

    /**
     * 头长
     */
    private float mHeadLength;

    /**
     * Delayed fallback that writes the user profile; it is cancelled once a history response or
     * the end of a history transfer shows the profile is written another way.
     */
    private Runnable mProfileRun;

    @Override
    protected void init(View view) {
        super.init(view);
        mTextPrepareTip.setText(R.string.measure_prepare_baby);
        mTextPrepare.setText(R.string.measure_prepare);
        mImagePrepare.setImageResource(R.drawable.image_footprint);
        mWeightMeasure.setVisibleDrawable(false);
        // Timeout is in milliseconds, so this allows 120 seconds of scanning.
        SCAN_PERIOD_TIMEOUT = 120 * 1000;
    }

    @Override
    protected void initConfig() {
        mUserData = AppManager.getInstance().getBabyUser();
        JiaYuSx.setPrecision(1);
        // Keys include the user id, so each baby keeps its own last height and head length; a
        // missing key yields 0.
        String heightKey = "LastBabyHeight" + mUserData.getUserId();
        mHeight = mAppSharedPref.getFloat(heightKey, 0);
        String headLengthKey = "LastBabyHeadLength" + mUserData.getUserId();
        mHeadLength = mAppSharedPref.getFloat(headLengthKey, 0);
    }

    @Override
    protected void findDeviceByLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        DeviceData deviceData = AppAgreementCompat.getDeviceFromLeScan(device, scanRecord,
                mUserData.getAccountId());
        // Skips a result that did not parse, a different address once a device is already known,
        // or any category other than the baby scale.
        if (deviceData == null
                || ((mDevice != null && !deviceData.getAddress().equals(mDevice.getAddress()))
                || deviceData.getCategory() != Config.TypeScaleBaby)) {
            return;
        }
        mCompany = deviceData.getCompanyCode();
        Logger.d("Device Info [" + device.getName() + ", " + device.getAddress() + ", "
                + mCompany + "], scanRecord=" + ArrayUtils.byteArray2Hex(scanRecord));
        // isReadyConn allows only one connection attempt; scanning stops before connecting so
        // later scan results cannot trigger another connect.
        if (isReadyConn) {
            isReadyConn = false;
            scanDevice(false);
            mBluetooth.connectImmediately(deviceData.getAddress());
        }
    }

    @Override
    protected void branchDiscoverService(boolean enable) {
        switch (mCompany) {
            case AppAgreementCompat.Company_LeYi:
                branchDiscoverServiceForLeYi(enable);
                break;
            default:
                break;
        }
    }

    @Override
    protected void branchSendCommand() {
        super.branchSendCommand();
        switch (mCompany) {
            case AppAgreementCompat.Company_LeYi:
                branchSendCommandForLeYi();
                break;
            default:
                break;
        }
    }

    @Override
    protected void branchDataChanged(UUID uuid, byte[] value) {
        switch (mCompany) {
            case AppAgreementCompat.Company_LeYi:
                branchDataChangedForLeYi(uuid, value);
                break;
            default:
                break;
        }
    }

    private void branchDiscoverServiceForLeYi(boolean enable) {
        BluetoothGattService service = mBluetooth.getGattService(SampleGattAttributes.BC_SERVICE);
        if (service != null) {
            BluetoothGattCharacteristic writeChar = service.getCharacteristic(
                    UUID.fromString(SampleGattAttributes.BC_COMMAND));
            BluetoothGattCharacteristic notifyChar = service.getCharacteristic(
                    UUID.fromString(SampleGattAttributes.BC_BROADCAST_DATA));
            BluetoothGattCharacteristic historyChar = service.getCharacteristic(
                    UUID.fromString(SampleGattAttributes.BC_DATA_TRANSMISSION));
            // Stored even when null; later writes and the queue start depend on this field.
            mWriteCharacteristic = writeChar;
            if (writeChar != null) {
                mBluetooth.setNotify(writeChar, enable);
            }
            if (notifyChar != null) {
                mBluetooth.setNotify(notifyChar, enable);
            }
            if (historyChar != null) {
                mBluetooth.setNotify(historyChar, enable);
            }
        }
    }

    private void branchSendCommandForLeYi() {
        // Queue order is unit mode, time sync, minimum storage weight and then a history request;
        // only the head is written here.
        int mode = 0;
        mCommandQueue.add(new ScaleUnitModeBuilder(AppUnit.weightUnit2Command
                (AppUnit.Weight), mode).getBytes());
        mCommandQueue.add(new TimeSyncBuilder(System.currentTimeMillis()).getBytes());
        mCommandQueue.add(new MinStorageWeightBuilder(true).getBytes());
        mCommandQueue.add(new HistoryBuilder(1).getBytes());
        // When the characteristic is missing, nothing is written and the four commands stay
        // queued.
        if (mWriteCharacteristic != null) {
            byte[] data = mCommandQueue.poll();
            mBluetooth.writeCharacteristic(mWriteCharacteristic, data);
            // The security runnable for this write is removed when a command response arrives in
            // branchDataChangedForLeYi.
            mSecurity = new SecurityRunnable(mWriteCharacteristic, data);
            mHandler.postDelayed(mSecurity, SecurityRunnable.delay);
        }
        mProfileRun = new Runnable() {
            @Override
            public void run() {
                mBluetooth.writeCharacteristic(mWriteCharacteristic, new
                        UserProfileBuilder(1, 170, 20, 2.0F).getBytes());
            }
        };
        // Writes the profile after 3 seconds unless respondHistory or finished removes it first.
        mHandler.postDelayed(mProfileRun, 3000);
    }

    private void branchDataChangedForLeYi(UUID uuid, byte[] value) {
        // Routes each notification by characteristic UUID: command responses, history transfer, or
        // live broadcast measurements.
        if (uuid.toString().equals(SampleGattAttributes.BC_COMMAND)) {
            JiaYuSx.respondCommand(value, new SimpleResponse() {
                @Override
                public void respond(byte head, boolean isSuccess) {
                    // Any response cancels the pending security runnable; after a failed response
                    // nothing more is polled, so the rest of the queue waits.
                    mHandler.removeCallbacks(mSecurity);
                    Logger.d("respond, removeCallbacks");
                    if (isSuccess && !mCommandQueue.isEmpty()) {
                        byte[] data = mCommandQueue.poll();
                        mBluetooth.writeCharacteristic(mWriteCharacteristic, data);
                        mSecurity = new SecurityRunnable(mWriteCharacteristic, data);
                        mHandler.postDelayed(mSecurity, SecurityRunnable.delay);
                    }
                }

                @Override
                public void respondHistory(int category, long num) {
                    mHandler.removeCallbacks(mProfileRun);
                    // The profile is written at once when category is 2 or no records are
                    // reported; otherwise a history transfer follows and finished() writes it.
                    if (category == 2 || num == 0) {
                        mBluetooth.writeCharacteristic(mWriteCharacteristic, new
                                UserProfileBuilder(1, 170, 20, 2.0F).getBytes());
                    }
                }
            });
        } else if (uuid.toString().equals(SampleGattAttributes.BC_DATA_TRANSMISSION)) {
            JiaYuSx.transmitHistory(value, new TransmissionCallback() {

                @Override
                public void transmitted(String result) {
                    Logger.i("transmitted: " + result);
                    // Weight is read from a String-to-Float map, while the timestamp is read again
                    // as an int, because a Float would round a seconds-scale epoch value.
                    HashMap<String, Float> map = new Gson().fromJson(result,
                            new TypeToken<HashMap<String, Float>>() {}.getType());
                    float weight = map.get("weight");
                    int measureTimestamp = new JsonParser().parse(result).getAsJsonObject().get("measure_timestamp").getAsInt();
                    BabyWeightData babyWeightData = new BabyWeightData(mUserData.getAccountId(),
                            mUserData.getUserId(), measureTimestamp,
                            mCompany, weight, mHeight, mHeadLength);
                    weightDataCache.add(babyWeightData);
                }

                @Override
                public void finished() {
                    Logger.d("transmitted finished");
                    // The whole cache is inserted once and then cleared, so the next transfer
                    // starts empty.
                    mActivity.getDatabaseManager().batchInsertBabyWeight
                            (weightDataCache);
                    weightDataCache.clear();
                    // Order matters: cancel the fallback profile write, ask the scale to delete
                    // its records, then write the profile 400 ms later so the two writes do not
                    // overlap.
                    mHandler.removeCallbacks(mProfileRun);
                    //删除婴儿记录
                    mBluetooth.writeCharacteristic(mWriteCharacteristic, new
                            DeleteRecordBuilder(1).getBytes());
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBluetooth.writeCharacteristic(mWriteCharacteristic, new
                                    UserProfileBuilder(1, 170, 20,
                                    2.0F).getBytes());
                        }
                    }, 400);
                }
            });
        } else if (uuid.toString().equals(SampleGattAttributes.BC_BROADCAST_DATA)) {
            // Header bytes 2 and 3 each get an empty write before the measurement is parsed.
            if (value[0] == 2) {
                mBluetooth.writeCharacteristic(mWriteCharacteristic, new byte[]{});
            } else if (value[0] == 3) {
                mBluetooth.writeCharacteristic(mWriteCharacteristic, new byte[]{});
            }
            JiaYuSx.measureDataChanged(value, new SimpleMeasure() {

                @Override
                public void measureStart() {
                    mWeightValue.setVisibility(View.VISIBLE);
                    mWeightUnit.setVisibility(View.VISIBLE);
                    mWeightText.setVisibility(View.VISIBLE);
                    mWeightText.setText(R.string.measure_start);
                }

                @Override
                public void measureCancel() {
                    mWeightValue.setVisibility(View.INVISIBLE);
                    mWeightUnit.setVisibility(View.INVISIBLE);
                    mWeightText.setVisibility(View.INVISIBLE);
                }

                @Override
                public void measuring(float weight, int precision, int unit) {
                    // Records the unit the scale reports so the displayed weight is read in that
                    // unit.
                    saveUnitInMeasure(unit);
                    mWeightText.setText(R.string.in_measure);
                    refreshWeight("%.3f", weight);
                }

                @Override
                public void measureGotten(String result) {
                    // Only the weight comes from the result; the timestamp is the phone clock in
                    // whole seconds, cast to int to match the history records.
                    float weight = (Float) ((HashMap) new Gson().fromJson(result,
                            new TypeToken<HashMap<String, Float>>() {}.getType())).get("weight");
                    refreshWeight(3, weight);
                    BabyWeightData babyWeightData = new BabyWeightData(mUserData.getAccountId(),
                            mUserData.getUserId(),
                            (int) (System.currentTimeMillis() / 1000),
                            mCompany,
                            weight,
                            mHeight,
                            mHeadLength);
                    Logger.i("measureGotten, measure_timestamp:" + babyWeightData.getMeasuredTime()
                            + " weight:" + weight);
                    // Saves one record, stops scanning and closes the activity, so each screen
                    // visit keeps at most one live measurement.
                    mActivity.getDatabaseManager().insertBabyWeight(babyWeightData);
                    mWeightMeasure.stopScan();
                    mActivity.finish();
                }
            });
        }
    }
}
