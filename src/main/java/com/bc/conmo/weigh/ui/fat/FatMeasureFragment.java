/*
 * Runs a body-fat scale measurement over Bluetooth LE for the current fat user, fitting the shared
 * flow of the base measure fragment to four scale protocols chosen by the company code found while
 * scanning. A matching scan result starts a connection. Then branchDiscoverService,
 * branchSendCommand and branchDataChanged each switch on mCompany to a per-protocol method. That
 * method turns on notifications, pushes the user profile, unit and clock settings, and parses
 * incoming frames. Several paths queue commands in mCommands and drain them through sendCommand,
 * which either moves on after a short delay or waits for the scale's answer. A finished weighing
 * is stored in the database and the screen is left; the LeYi path can also pull and store the
 * scale's history records.
 */
package com.bc.conmo.weigh.ui.fat;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.view.View;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.agreement.AppAgreementCompat;
import com.bc.conmo.weigh.agreement.YiLaiAgreement;
import com.bc.conmo.weigh.data.AppManager;
import com.bc.conmo.weigh.data.DeviceData;
import com.bc.conmo.weigh.data.FatUserData;
import com.bc.conmo.weigh.data.FatWeightData;
import com.bc.conmo.weigh.ui.base.fragment.BaseMeasureFragment;
import com.bc.conmo.weigh.utils.AppUnit;
import com.bc.conmo.weigh.utils.Command;
import com.bc.conmo.weigh.utils.Config;
import com.norrilor.bluetooth.common.SampleGattAttributes;
import com.norrilor.lib.log.Logger;
import com.norrilor.lib.utils.ArrayUtils;
import com.norrilor.scale.Attributes;
import com.norrilor.scale.JiaYuSx;
import com.norrilor.scale.builder.DeleteRecordBuilder;
import com.norrilor.scale.builder.DeleteUserBuilder;
import com.norrilor.scale.builder.HistoryBuilder;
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
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * Adds per-session state for the LeYi user-sync handshake and history download to the fields
 * inherited from BaseMeasureFragment.
 */
public class FatMeasureFragment extends BaseMeasureFragment<FatUserData> {

    /**
     * True when the current user has no scale-assigned id yet. It is set in
     * branchSendCommandForLeYi and read when profile answers arrive, to decide between claiming an
     * id and requesting history.
     */
    private boolean isNewUser;
    /**
     * Counts the profile answers still expected before the new user's own answer. The check uses a
     * post-decrement, so with 2 other users the third successful answer is the one that claims the
     * id. The value stays -1 until a new-user sync starts.
     */
    private int otherUserCount = -1;
    /**
     * Scale ids of the other users re-sent in this session; used to pick a free fallback slot when
     * the scale rejects id 255.
     */
    private ArrayList<Integer> mUserIdCache = new ArrayList<>();
    /**
     * History records collected from the data-transmission channel until the scale reports that
     * the transfer has finished.
     */
    private ArrayList<FatWeightData> ffc2DataCache = new ArrayList<>();

    public static FatMeasureFragment newInstance() {

        // The arguments bundle stays empty; all inputs come from AppManager in initConfig.
        FatMeasureFragment fragment = new FatMeasureFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void init(View v) {
        // Runs the base setup, then replaces the prepare text and image with the fat-scale
        // footprint prompt.
        super.init(v);
        mTextPrepareTip.setText(R.string.measure_prepare_fat);
        mTextPrepare.setText(R.string.measure_prepare);
        mImagePrepare.setImageResource(R.drawable.image_footprint);
    }

    @Override
    protected void initConfig() {
        // The user taken here supplies the account, id, gender, age and height for every profile
        // command and every stored record below.
        mUserData = AppManager.getInstance().getFatUser();
        // JiaYuSx is configured statically, so this precision applies to every JiaYu-style frame
        // parsed afterwards, including the LeYi and ConMo paths.
        JiaYuSx.setPrecision(100);
        // Scan timeout in milliseconds: 30 * 1000 = 30000, i.e. 30 seconds.
        SCAN_PERIOD_TIMEOUT = 30 * 1000l;
    }

    @Override
    protected void findDeviceByLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Logger.v("Device Info [" + device.getName() + ", " + device.getAddress() + "], scanRecord=" + ArrayUtils.byteArray2Hex(scanRecord));
        // Parses the advertisement against the user's account; a null result means the record is
        // not a recognised scale.
        DeviceData deviceData = AppAgreementCompat.getDeviceFromLeScan(device, scanRecord, mUserData.getAccountId());
        // Accepts a result only if it parsed, is a fat scale, and matches the bound mDevice
        // address when one is set. With no bound device, the first fat scale found is taken.
        if (deviceData != null && (mDevice == null || deviceData.getAddress().equals(mDevice.getAddress())) && deviceData.getCategory() == Config.TypeScaleFat) {
            // The company code stored here decides every later branch* switch, so it has to be set
            // before services are discovered.
            mCompany = deviceData.getCompanyCode();
            // The flag is cleared before connecting so that later scan results for the same scale
            // do not start a second connection.
            if (isReadyConn) {
                isReadyConn = false;
                scanDevice(false);
                mBluetooth.connectImmediately(deviceData.getAddress());
            }

            // LeYi scales also need local params in the static JiaYuSx parser; the flag is set on
            // each matching scan result.
            if (mCompany == AppAgreementCompat.Company_LeYi) {
                JiaYuSx.setNeedLocalParams(true);
            }
        }
    }

    @Override
    protected void branchDiscoverService(boolean enabledNotify) {
        // Company codes other than the four handled fall through, so nothing is set up and
        // mWriteCharacteristic keeps whatever value it had.
        switch (mCompany) {
            case AppAgreementCompat.Company_JiaYu:
                branchDiscoverServiceForJiaYu(enabledNotify);
                break;
            case AppAgreementCompat.Company_LeYi:
                branchDiscoverServiceForLeYi(enabledNotify);
                break;
            case AppAgreementCompat.Company_YiLai:
                branchDiscoverServiceForYiLai(enabledNotify);
                break;
            case AppAgreementCompat.Company_ConMo:
                branchDiscoverServiceForConMo(enabledNotify);
                break;
        }
    }

    @Override
    protected void branchSendCommand() {
        // The base work runs before the protocol-specific commands are written or queued.
        super.branchSendCommand();
        switch (mCompany) {
            case AppAgreementCompat.Company_JiaYu:
                branchSendCommandForJiaYu();
                break;
            case AppAgreementCompat.Company_LeYi:
                branchSendCommandForLeYi();
                break;
            case AppAgreementCompat.Company_YiLai:
                branchSendCommandForYiLai();
                break;
            case AppAgreementCompat.Company_ConMo:
                branchSendCommandForConMo();
                break;
        }
    }

    @Override
    protected void branchDataChanged(UUID uuid, byte[] data) {
        // Each notification goes to the parser for the protocol chosen at scan time; unknown
        // company codes are ignored.
        switch (mCompany) {
            case AppAgreementCompat.Company_JiaYu:
                branchDataChangedForJiaYu(uuid, data);
                break;
            case AppAgreementCompat.Company_LeYi:
                branchDataChangedForLeYi(uuid, data);
                break;
            case AppAgreementCompat.Company_YiLai:
                branchDataChangedForYiLai(uuid, data);
                break;
            case AppAgreementCompat.Company_ConMo:
                branchDataChangedForConMo(uuid, data);
                break;
        }

    }

    private void branchDiscoverServiceForJiaYu(boolean enabledNotify) {
        // The command characteristic is also the write target. Each of the three characteristics
        // gets notifications set only if present, and a missing service leaves
        // mWriteCharacteristic unchanged.
        BluetoothGattService gattService = mBluetooth.getGattService(SampleGattAttributes.BC_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic ffc1 = gattService.getCharacteristic(UUID.fromString(SampleGattAttributes.BC_COMMAND));
            BluetoothGattCharacteristic ffc2 = gattService.getCharacteristic(UUID.fromString(SampleGattAttributes.BC_DATA_TRANSMISSION));
            BluetoothGattCharacteristic ffc3 = gattService.getCharacteristic(UUID.fromString(SampleGattAttributes.BC_BROADCAST_DATA));
            mWriteCharacteristic = ffc1;

            if (ffc1 != null)
                mBluetooth.setNotify(ffc1, enabledNotify);
            if (ffc2 != null)
                mBluetooth.setNotify(ffc2, enabledNotify);
            if (ffc3 != null)
                mBluetooth.setNotify(ffc3, enabledNotify);
        }
    }

    private void branchSendCommandForJiaYu() {
        if (mWriteCharacteristic != null) {
            // Writes a single profile with scale slot 1 directly, outside the command queue and
            // without an answer guard.
            mBluetooth.writeCharacteristic(mWriteCharacteristic, new UserProfileBuilder(
                    1, mUserData.getGender(), mUserData.getAge(), mUserData.getHeight()).getBytes());
        }
    }

    private void branchDataChangedForJiaYu(UUID uuid, byte[] data) {
        // Answers on the command characteristic are only logged in hex; only broadcast frames
        // drive the measurement UI.
        if (uuid.toString().equals(SampleGattAttributes.BC_COMMAND)) {
            Logger.i("" + ArrayUtils.byteArray2Hex(data));
        } else if (uuid.toString().equals(SampleGattAttributes.BC_BROADCAST_DATA)) {

            JiaYuSx.measureDataChanged(data, new SimpleMeasure() {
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
                    // The unit reported by the scale is saved before the live weight is shown with
                    // one decimal.
                    saveUnitInMeasure(unit);
                    mWeightText.setText(R.string.in_measure);
                    refreshWeight("%.1f", weight);
                }

                @Override
                public void measureGotten(String measureJson) {
                    // The result JSON is read as a map of floats; it must contain a weight key,
                    // whose Float is unboxed to a float.
                    HashMap<String, Float> data = new Gson().fromJson(measureJson, new TypeToken<HashMap<String, Float>>() {
                    }.getType());
                    float weight = data.get("weight");
                    refreshWeight(1, weight);

                    // The timestamp is in whole seconds: currentTimeMillis() / 1000, truncated to
                    // int.
                    FatWeightData value = new FatWeightData(mUserData.getAccountId(), mUserData.getUserId(), (int) (System.currentTimeMillis() / 1000), mCompany, weight);
                    value.setWeightData(data);
                    mActivity.getDatabaseManager().insertFatWeight(value);

                    // Scanning stops and the activity finishes as soon as the record is stored.
                    mWeightMeasure.stopScan();
                    mActivity.finish();
                }
            });

        }
    }

    private void branchDiscoverServiceForLeYi(boolean enabledNotify) {
        BluetoothGattService gattService = mBluetooth.getGattService(SampleGattAttributes.BC_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic ffc1 = gattService.getCharacteristic(UUID.fromString(SampleGattAttributes.BC_COMMAND));
            BluetoothGattCharacteristic ffc2 = gattService.getCharacteristic(UUID.fromString(SampleGattAttributes.BC_DATA_TRANSMISSION));
            BluetoothGattCharacteristic ffc3 = gattService.getCharacteristic(UUID.fromString(SampleGattAttributes.BC_BROADCAST_DATA));
            mWriteCharacteristic = ffc1;

            if (ffc1 != null)
                mBluetooth.setNotify(ffc1, enabledNotify);
            if (ffc2 != null)
                mBluetooth.setNotify(ffc2, enabledNotify);
            if (ffc3 != null)
                mBluetooth.setNotify(ffc3, enabledNotify);
        }
    }

    private void branchSendCommandForLeYi() {
        // Type 1 scales get the profile and unit written directly; type 2 scales go through the
        // queued sync, which waits for answers.
        if (mDevice.getType() == 1) {

            if (mWriteCharacteristic != null) {
                mBluetooth.writeCharacteristic(mWriteCharacteristic, new UserProfileBuilder(
                        1, mUserData.getGender(), mUserData.getAge(), mUserData.getHeight()).getBytes());

                // The unit command is built now but written 200 ms after the profile, so the two
                // writes are not issued back to back.
                final byte[] command = new ScaleUnitModeBuilder(AppUnit.weightUnit2Command(AppUnit.Weight), 0).getBytes();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBluetooth.writeCharacteristic(mWriteCharacteristic, command);
                    }
                }, 200);
            }

        } else if (mDevice.getType() == 2) {

            // Users deleted in the app are removed from the scale first
            String idDel = mAppSharedPref.getString("DeletedUserIdCache", "");

            HashSet<Integer> idSet;
            if (idDel.isEmpty()) {
                idSet = new HashSet<>();
            } else {
                // The cache holds a JSON array of ints; an empty string means there are no pending
                // deletions.
                idSet = new Gson().fromJson(idDel, new TypeToken<HashSet<Integer>>() {
                }.getType());
            }
            for (int id : idSet) {
                // Deletions are autoNext commands, so they are sent 240 ms apart without waiting
                // for an answer.
                mCommands.add(new Command(new DeleteUserBuilder(id).getBytes(), true));
            }
            // The cache is emptied once the deletions are queued, so each id is queued only once.
            mAppSharedPref.edit().putString("DeletedUserIdCache", "").apply();

            // User ids from this value upwards have not been assigned by the scale yet
            isNewUser = mUserData.getUserId() >= 1073741823;
            if (isNewUser) {
                mUserIdCache.clear();
                // Other users of the account, queried with the current user's id; only those that
                // already hold scale ids are re-sent.
                List<FatUserData> fatUsers = mActivity.getDatabaseManager().queryFatUsers(mUserData.getAccountId(), mUserData.getUserId());
                for (FatUserData user : fatUsers) {
                    if (user.getUserId() < 1073741823) {
                        // Each profile waits for the scale's answer, so answers come back in queue
                        // order: the other users first, the new user's last.
                        mCommands.add(new Command(new UserProfileBuilder(user.getUserId(), user.getGender(), user.getAge(),
                                user.getHeight()).getBytes(), false));
                        mUserIdCache.add(user.getUserId());
                    }
                }
                // With N users re-sent, the new user's answer is the (N+1)th successful profile
                // answer.
                otherUserCount = mUserIdCache.size();

                // The new user is sent with id 255; the id in the matching successful answer is
                // then stored as that user's id.
                mCommands.add(new Command(new UserProfileBuilder(255, mUserData.getGender(), mUserData.getAge(),
                        mUserData.getHeight()).getBytes(), false));
                mCommands.add(new Command(new ScaleUnitModeBuilder(AppUnit.weightUnit2Command(AppUnit.Weight), 0).getBytes(), false));
                mCommands.add(new Command(new TimeSyncBuilder(System.currentTimeMillis()).getBytes(), false));
            } else {
                // A known user is first deleted and then re-created with fresh profile data,
                // followed by unit and clock.
                mCommands.add(new Command(new DeleteUserBuilder(mUserData.getUserId()).getBytes(), true));
                mCommands.add(new Command(new UserProfileBuilder(mUserData.getUserId(), mUserData.getGender(), mUserData.getAge(),
                        mUserData.getHeight()).getBytes(), false));
                mCommands.add(new Command(new ScaleUnitModeBuilder(AppUnit.weightUnit2Command(AppUnit.Weight), 0).getBytes(), false));
                mCommands.add(new Command(new TimeSyncBuilder(System.currentTimeMillis()).getBytes(), false));
            }

            // Starts draining the queue; each later command is sent either by the timer or by
            // respond().
            sendCommand();
        }
    }

    private void branchDataChangedForLeYi(UUID uuid, byte[] data) {
        if (uuid.toString().equals(SampleGattAttributes.BC_COMMAND)) {
            // Answers arriving on the command characteristic are decoded by the shared parser into
            // the callbacks below.
            JiaYuSx.respondCommand(data, new SimpleResponse() {
                @Override
                public void respondUserProfile(boolean status, int userId) {
                    if (status) {
                        // For a known user, each accepted profile queues a history request for
                        // that id, behind any commands still waiting.
                        if (!isNewUser)
                            mCommands.add(new Command(new HistoryBuilder(userId).getBytes(), false));
                        // The last profile answer belongs to the new user
                        if (isNewUser && otherUserCount-- == 0) {

                            // Writes the scale-given id over the placeholder id in the database
                            // and stores it under a key made from getScale() plus "LastUser". It
                            // then updates both the in-memory user and the one held by AppManager.
                            mActivity.getDatabaseManager().updateFatUserId(mUserData.getAccountId(), userId
                                    , mUserData.getUserId());
                            mAppSharedPref.edit().putInt(mActivity.getScale().concat("LastUser"), userId).apply();

                            mUserData.setUserId(userId);
                            AppManager.getInstance().setFatUser(mUserData);

                        }
                    } else if (userId == 255) {
                        // The scale refused a new slot: take the first free id below 10 instead
                        int finalUserId;
                        // Example: with cached ids {1, 2, 4} the loop stops at 3; if 1 through 9
                        // are all taken, it ends at 10.
                        for (finalUserId = 1; finalUserId < 10; finalUserId++) {
                            if (!mUserIdCache.contains(finalUserId))
                                break;
                        }

                        // Pending commands are dropped, and a new sequence claims the chosen slot:
                        // delete, profile, unit, clock.
                        mCommands.clear();
                        mCommands.add(new Command(new DeleteUserBuilder(finalUserId).getBytes(), true));
                        mCommands.add(new Command(new UserProfileBuilder(finalUserId, mUserData.getGender(), mUserData.getAge(),
                                mUserData.getHeight()).getBytes(), false));
                        mCommands.add(new Command(new ScaleUnitModeBuilder(AppUnit.weightUnit2Command(AppUnit.Weight), 0).getBytes(), false));
                        mCommands.add(new Command(new TimeSyncBuilder(System.currentTimeMillis()).getBytes(), false));
                        sendCommand();
                    }
                }

                @Override
                public void respondHistory(int result, long count) {
                    Logger.d("respondHistory, status=" + result + ", counts=" + count);
                }

                @Override
                public void respond(byte requestCode, boolean result) {
                    // An answer with request code 0x87 leaves the queue and the resend guard
                    // untouched. Any other answer cancels the guard and sends the next command
                    // only if the answer was accepted.
                    if (requestCode != (byte) 0x87) {
                        mHandler.removeCallbacks(mSecurity);
                        if (result) {
                            sendCommand();
                        }
                    }
                }
            });
        } else if (uuid.toString().equals(SampleGattAttributes.BC_DATA_TRANSMISSION)) {
            // History frames are put together by the parser; transmitted fires once per record and
            // finished once at the end.
            JiaYuSx.transmitHistory(data, new TransmissionCallback() {
                @Override
                public void transmitted(String history) {
                    Logger.i("transmitted: " + history);
                    // Each record arrives as JSON; weight and user id are taken from the float
                    // map, and the user id is cast to int.
                    final HashMap<String, Float> data = new Gson().fromJson(history, new TypeToken<HashMap<String, Float>>() {
                    }.getType());
                    final float weight = data.get("weight");
                    final float userId = data.get(Attributes.AttrUserId);

                    // The timestamp is read again as an int from the raw JSON, because a Float
                    // keeps only about seven significant digits and would round a ten-digit
                    // seconds value.
                    final int timestamp = new JsonParser().parse(history).getAsJsonObject().get("measure_timestamp").getAsInt();

                    // Records are stored under the user id the scale reports, which need not be
                    // the current user.
                    FatWeightData value = new FatWeightData(mUserData.getAccountId(), (int) userId, timestamp,
                            mCompany, weight);
                    value.setWeightData(data);

                    ffc2DataCache.add(value);
                }

                @Override
                public void finished() {
                    Logger.d("transmitted finished");
                    // All collected records are inserted in one batch, then the scale is told to
                    // delete the current user's records.
                    mActivity.getDatabaseManager().batchInsertFatWeight(ffc2DataCache);
                    mBluetooth.writeCharacteristic(mWriteCharacteristic, new DeleteRecordBuilder(mUserData.getUserId()).getBytes());

                    // The toast shows the record count, which is why the cache is cleared only
                    // after it.
                    toastMessage("成功读取记录，" + ffc2DataCache.size() + "");
                    ffc2DataCache.clear();
                }
            });
        } else if (uuid.toString().equals(SampleGattAttributes.BC_BROADCAST_DATA)) {
            // A broadcast frame whose first byte is 2 or 3 is first answered with an empty write
            // on the command characteristic; the frame needs at least one byte.
            if (data[0] == 2) {
                mBluetooth.writeCharacteristic(mWriteCharacteristic, new byte[]{});
            } else if (data[0] == 3) {
                mBluetooth.writeCharacteristic(mWriteCharacteristic, new byte[]{});
            }
            JiaYuSx.measureDataChanged(data, new SimpleMeasure() {
                @Override
                public boolean shouldCancel() {
                    return false;
                }

                @Override
                public void measuring(float weight, int precision, int unit) {
                    saveUnitInMeasure(unit);
                    mWeightText.setText(R.string.in_measure);
                    refreshWeight("%.1f", weight);
                }

                @Override
                public void measureGotten(String measureJson) {
                    HashMap<String, Float> data = new Gson().fromJson(measureJson, new TypeToken<HashMap<String, Float>>() {
                    }.getType());
                    float weight = data.get("weight");
                    refreshWeight(1, weight);

                    FatWeightData value = new FatWeightData(mUserData.getAccountId(), mUserData.getUserId(), (int) (System.currentTimeMillis() / 1000), mCompany, weight);
                    value.setWeightData(data);
                    mActivity.getDatabaseManager().insertFatWeight(value);

                    // Closing is delayed by 1300 ms, so the final weight stays on screen before
                    // scanning stops and the activity finishes.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mWeightMeasure.stopScan();
                            mActivity.finish();
                        }
                    }, 1300);
                }
            });
        }
    }

    private void branchDiscoverServiceForYiLai(boolean enabledNotify) {
        // YiLai uses one pass-through characteristic for both writes and notifications; it is only
        // ever switched on here, never off.
        BluetoothGattService gattService = mBluetooth.getGattService(SampleGattAttributes.PASS_THROUGH_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic ffb2 = gattService.getCharacteristic(UUID.fromString(SampleGattAttributes.PASS_THROUGH_FFB2));
            mWriteCharacteristic = ffb2;

            if (enabledNotify && ffb2 != null)
                mBluetooth.setNotify(ffb2, true);
        }
    }

    private void branchSendCommandForYiLai() {
        if (mWriteCharacteristic != null) {
            // Both commands are autoNext, so they go out 240 ms apart without waiting. The int
            // cast drops any fraction of the height, e.g. 170.9 becomes 170.
            mCommands.add(new Command(YiLaiAgreement.getUserConfigCommand(1, mUserData.getGender(),
                    mUserData.getAge(), (int) mUserData.getHeight()), true));

            mCommands.add(new Command(YiLaiAgreement.getConfigReqCommand(AppUnit.weightUnit2Command(AppUnit.Weight), 0), true));
            sendCommand();
        }
    }

    private void branchDataChangedForYiLai(UUID uuid, byte[] data) {
        if (uuid.toString().equals(SampleGattAttributes.PASS_THROUGH_FFB2)) {

            YiLaiAgreement.passThroughDataChanged(data, new YiLaiAgreement.SimpleCallback() {
                @Override
                public void idle() {
                    mWeightValue.setVisibility(View.INVISIBLE);
                    mWeightUnit.setVisibility(View.INVISIBLE);
                    mWeightText.setVisibility(View.INVISIBLE);
                }

                @Override
                public void start() {
                    mWeightValue.setVisibility(View.VISIBLE);
                    mWeightUnit.setVisibility(View.VISIBLE);
                    mWeightText.setVisibility(View.VISIBLE);
                    mWeightText.setText(R.string.measure_start);
                }

                @Override
                public void temporary(float weight, int precision, int unit) {
                    saveUnitInMeasure(unit);
                    mWeightText.setText(R.string.in_measure);
                    // A reported precision of 10 shows two decimals; any other value shows one.
                    refreshWeight(precision == 10 ? "%.2f" : "%.1f", weight);
                }

                @Override
                public void locked(String result, boolean success) {
                    // The scale is acknowledged with the lock result before the record is parsed
                    // and stored.
                    if (mWriteCharacteristic != null)
                        mBluetooth.writeCharacteristic(mWriteCharacteristic, YiLaiAgreement.getRespondCommand(success));
                    Logger.d("locked, " + result);
                    HashMap<String, Float> data = new Gson().fromJson(result, new TypeToken<HashMap<String, Float>>() {
                    }.getType());
                    float weight = data.get("weight");
                    refreshWeight(1, weight);

                    FatWeightData value = new FatWeightData(mUserData.getAccountId(), mUserData.getUserId(), (int) (System.currentTimeMillis() / 1000), mCompany, weight);
                    value.setWeightData(data);
                    mActivity.getDatabaseManager().insertFatWeight(value);

                    mWeightMeasure.stopScan();
                    // Leaves through back navigation instead of finish(), after scanning has
                    // stopped.
                    mActivity.onBackPressed();
                }

                @Override
                public void config(boolean isSuccess) {
                    Logger.d("Set user config, Status - " + isSuccess);
                }
            });

        }
    }

    private void branchDiscoverServiceForConMo(boolean enabledNotify) {
        // Same three-characteristic setup as the JiaYu path, with the command characteristic as
        // write target.
        BluetoothGattService gattService = mBluetooth.getGattService(SampleGattAttributes.BC_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic ffc1 = gattService.getCharacteristic(UUID.fromString(SampleGattAttributes.BC_COMMAND));
            BluetoothGattCharacteristic ffc2 = gattService.getCharacteristic(UUID.fromString(SampleGattAttributes.BC_DATA_TRANSMISSION));
            BluetoothGattCharacteristic ffc3 = gattService.getCharacteristic(UUID.fromString(SampleGattAttributes.BC_BROADCAST_DATA));
            mWriteCharacteristic = ffc1;

            if (ffc1 != null)
                mBluetooth.setNotify(ffc1, enabledNotify);
            if (ffc2 != null)
                mBluetooth.setNotify(ffc2, enabledNotify);
            if (ffc3 != null)
                mBluetooth.setNotify(ffc3, enabledNotify);
        }
    }

    private void branchSendCommandForConMo() {
        // Only type 1 scales get the direct profile and unit writes; other types get no setup
        // commands from this method.
        if (mDevice.getType() == 1) {

            if (mWriteCharacteristic != null) {
                mBluetooth.writeCharacteristic(mWriteCharacteristic, new UserProfileBuilder(
                        1, mUserData.getGender(), mUserData.getAge(), mUserData.getHeight()).getBytes());

                final byte[] command = new ScaleUnitModeBuilder(AppUnit.weightUnit2Command(AppUnit.Weight), 0).getBytes();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBluetooth.writeCharacteristic(mWriteCharacteristic, command);
                    }
                }, 200);
            }

        }
        // Runs for every device type; with nothing queued it does nothing, since sendCommand
        // returns on an empty queue.
        sendCommand();
    }

    private void branchDataChangedForConMo(UUID uuid, byte[] data) {
        if (uuid.toString().equals(SampleGattAttributes.BC_BROADCAST_DATA)) {
            // Same empty-write reply as the LeYi path for frames starting with 2 or 3.
            if (data[0] == 2) {
                mBluetooth.writeCharacteristic(mWriteCharacteristic, new byte[]{});
            } else if (data[0] == 3) {
                mBluetooth.writeCharacteristic(mWriteCharacteristic, new byte[]{});
            }
            JiaYuSx.measureDataChanged(data, new SimpleMeasure() {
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
                public void measuring(final float weight, int precision, int unit) {
                    // The unit is saved on the callback's thread; only the text updates are posted
                    // to the UI thread.
                    saveUnitInMeasure(unit);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWeightText.setText(R.string.in_measure);
                            refreshWeight("%.1f", weight);
                        }
                    });
                }

                @Override
                public void measureGotten(String measureJson) {
                    Logger.i("measureGotten, " + measureJson);
                    HashMap<String, Float> data = new Gson().fromJson(measureJson, new TypeToken<HashMap<String, Float>>() {
                    }.getType());
                    float weight = data.get("weight");
                    refreshWeight(1, weight);

                    FatWeightData value = new FatWeightData(mUserData.getAccountId(), mUserData.getUserId(), (int) (System.currentTimeMillis() / 1000), mCompany, weight);
                    value.setWeightData(data);
                    mActivity.getDatabaseManager().insertFatWeight(value);

                    // As in the LeYi path, finishing waits 1300 ms so the stored weight stays
                    // visible.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mWeightMeasure.stopScan();
                            mActivity.finish();
                        }
                    }, 1300);

                }
            });
        }
    }

    // Commands marked autoNext are followed by the next one after a short delay;
    // the others wait for the scale's answer, with a resend guard in mSecurity
    private void sendCommand() {
        // Each call sends one command. An empty queue or a missing write characteristic ends the
        // chain, so after the last autoNext command nothing more is posted.
        if (mWriteCharacteristic != null && !mCommands.isEmpty()) {
            Command command = mCommands.poll();
            mBluetooth.writeCharacteristic(mWriteCharacteristic, command.command);

            if (command.autoNext) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand();
                    }
                }, 240);
            } else {
                // The guard is built from the characteristic and the written bytes. respond()
                // removes it when a matching answer arrives; otherwise it runs after
                // SecurityRunnable.delay.
                mSecurity = new SecurityRunnable(mWriteCharacteristic, command.command);
                mHandler.postDelayed(mSecurity, SecurityRunnable.delay);
            }

        }
    }

}
