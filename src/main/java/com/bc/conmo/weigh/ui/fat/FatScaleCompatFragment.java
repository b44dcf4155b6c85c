/*
 * Drives the main screen of a body-fat scale: it shows the current user's last weighing, a grid of
 * body parameters, a user-switching popup and a navigation drawer, and it starts measurement. init
 * wires the views and listeners once and loads the saved units, while onResume reloads the bound
 * device, the parameter keys, the drawer, the user and the last weighing each time the screen
 * returns. mUserData, mWeightData and mUserList are shared by the refresh methods and the click
 * listeners, so the user must be loaded before any refresh runs. The measure button sets a pending
 * flag, and readyMeasureQueue checks location, permission and Bluetooth in order. Each time the
 * screen resumes, onResume retries the queue until all three checks pass and MeasureActivity
 * opens.
 */
package com.bc.conmo.weigh.ui.fat;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.adapter.FatParamCompatAdapter;
import com.bc.conmo.weigh.adapter.NavigationAdapter;
import com.bc.conmo.weigh.adapter.RecyclerAdapter;
import com.bc.conmo.weigh.adapter.UserRecyclerAdapter;
import com.bc.conmo.weigh.data.AppManager;
import com.bc.conmo.weigh.data.DeviceData;
import com.bc.conmo.weigh.data.FatUserData;
import com.bc.conmo.weigh.data.FatWeightData;
import com.bc.conmo.weigh.ui.base.fragment.BaseFragment;
import com.bc.conmo.weigh.ui.common.DeviceActivity;
import com.bc.conmo.weigh.ui.common.InfantActivity;
import com.bc.conmo.weigh.ui.common.MeasureActivity;
import com.bc.conmo.weigh.ui.common.RecordActivity;
import com.bc.conmo.weigh.ui.common.ScaleActivity;
import com.bc.conmo.weigh.ui.common.SettingActivity;
import com.bc.conmo.weigh.ui.common.TargetActivity;
import com.bc.conmo.weigh.ui.common.UserActivity;
import com.bc.conmo.weigh.ui.common.UserManagerActivity;
import com.bc.conmo.weigh.ui.dialog.FatParamEstimateDialogFragment;
import com.bc.conmo.weigh.utils.AppKeys;
import com.bc.conmo.weigh.utils.AppUnit;
import com.bc.conmo.weigh.utils.AppUtils;
import com.bc.conmo.weigh.utils.ImageLoaderHelper;
import com.bc.conmo.weigh.view.WeightDataView;
import com.norrilor.lib.utils.ButtonUtils;
import com.norrilor.scale.JiaYuSx;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity is reached through mActivity for the database, the app manager, shared
 * preferences and the scale name.
 */
public class FatScaleCompatFragment extends BaseFragment<ScaleActivity> {

    /**
     * CallBack params
     */
    private static final int REQUEST_CODE_ENABLE_BLUETOOTH = 0X0001;
    /**
     * Location settings are opened with this code. The measurement is resumed by onResume
     * re-running the queue while isReadyMeasure is still set.
     */
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 2;
    /**
     * The runtime location permission is requested with this code. Once the prompt closes with the
     * permission granted and the fragment resumes, the pending measurement is checked again.
     */
    private static final int PERMISSION_REQUEST_CODE = 0X0011;
    /**
     * Only index 0 is read, both in the permission check and as the single permission requested.
     */
    private static String[] Permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Fills the three-column parameter grid from AppKeys.Keys, the last weighing and the current
     * user.
     */
    private FatParamCompatAdapter mAdapter;

    private DeviceData mDevice;
    private FatUserData mUserData;
    /**
     * Holds null when the user has no weighing. The grid click listener checks for that before
     * opening a dialog.
     */
    private FatWeightData mWeightData;

    private DrawerLayout mDrawer;
    private ListView mNavItemList;
    private WeightDataView mWeightView;
    private ImageView mBarIcon;
    private TextView mBarNickname;
    private ImageButton mBarExpand;
    private TextView mTargetTv;
    private ImageView mDrawerImage;
    private ImageView mBackGradient;
    private RecyclerView mRecycler;
    private FloatingActionButton mFab;
    private View mNotBindingView;
    private Button mBindingButton;

    private Vibrator mVibrator;

    private PopupWindow mUserWindow;
    private UserRecyclerAdapter mUserRecyclerAdapter;
    private NavigationAdapter navAdapter;


    /**
     * The three flags below are rewritten by each pass of readyMeasureQueue; a measurement starts
     * only when all three are true.
     */
    private boolean isEnabledBluetooth = false;
    private boolean isPermissionGranted = false;
    private boolean isLocationEnable = false;

    /**
     * Set when the user asks to measure and cleared once MeasureActivity is launched, or the user
     * declines the Bluetooth prompt or the permission, so onResume retries the other preconditions.
     */
    private boolean isReadyMeasure = false;

    /**
     * Positions match the popup list, except for the trailing add-user entry that has no user
     * behind it.
     */
    protected List<FatUserData> mUserList;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_scale_fat_compat;
    }

    @Override
    protected void initToolbar(View v) {
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }

    @Override
    protected void findViews(View v) {
        mBarIcon = (ImageView) v.findViewById(R.id.bar_image);
        mBarNickname = (TextView) v.findViewById(R.id.bar_title);
        mBarExpand = (ImageButton) v.findViewById(R.id.bar_expand);
        mDrawer = (DrawerLayout) v.findViewById(R.id.drawer_layout);
        mDrawerImage = (ImageView) v.findViewById(R.id.nav_image);
        mNavItemList = (ListView) v.findViewById(R.id.nav_item_list);
        mBackGradient = (ImageView) v.findViewById(R.id.back_gradient);
        mWeightView = (WeightDataView) v.findViewById(R.id.measure_weight);
        mTargetTv = (TextView) v.findViewById(R.id.user_target);
        mFab = (FloatingActionButton) v.findViewById(R.id.fab);
        mRecycler = (RecyclerView) v.findViewById(R.id.recyclerWeight);
        mNotBindingView = v.findViewById(R.id.not_binding);
        mBindingButton = (Button) v.findViewById(R.id.binding_button);

    }

    @Override
    protected void init(View v) {
        super.init(v);
        // The preference key is "FatAppTheme"; when nothing is stored the blue background is used.
        switchScaleBackByAppTheme("Fat".concat("AppTheme"), R.style.AppBlueTheme);

        // Three columns; the span lookup below lets the last item fill a whole row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new FatParamCompatAdapter(getContext(), new RecyclerAdapter.OnItemRecyclerClickListener() {
            @Override
            public void onItemClick(RecyclerAdapter adapter, View itemView, int position) {
                if (position >= AppKeys.Keys.length) return;
                // A parameter dialog opens only when a weighing exists, the tapped parameter has a
                // non-zero value and AppKeys allows a dialog for that key.
                String key = mAdapter.getItemKey(position);
                if (mWeightData != null && mWeightData.getWeightValue(key) != 0 && AppKeys.showParamDialog(key)) {
                    FatParamEstimateDialogFragment fragment = FatParamEstimateDialogFragment.newInstance(key, mWeightData.getWeightValue(key), mWeightData.getWeight(), mWeightData.getCompany());
                    fragment.show(getActivity().getSupportFragmentManager(), "FatParamEstimateDialogFragment");
                }
            }
        });
        // With 7 items, positions 0 to 5 take one column each, filling two rows, and position 6
        // returns 3 so it spans the full third row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemCount() == position + 1 ? 3 : 1;
            }
        });
        mRecycler.setAdapter(mAdapter);

        mBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawer.isDrawerOpen(Gravity.START)) {
                    mDrawer.closeDrawer(Gravity.START);
                } else {
                    mDrawer.openDrawer(Gravity.START);
                }
            }
        });

        mUserRecyclerAdapter = new UserRecyclerAdapter(getContext());
        mUserRecyclerAdapter.setOnItemClickListener(new UserRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter adapter, int position) {
                // The popup closes before either branch runs, whether that adds a user or switches
                // to one.
                if (mUserWindow != null) mUserWindow.dismiss();

                // The last row is the add-user entry appended in initUser. New users are refused
                // once the database already holds 9 or more fat users.
                if (position == mUserRecyclerAdapter.getItemCount() - 1) {
                    if(mActivity.getDatabaseManager().getFatUserCounts()>=9){
                        Toast.makeText(getContext(), getString(R.string.user_counts_limit), Toast.LENGTH_LONG).show();
                    }else{
                        startPersonalSet();
                    }
                } else {
                    FatUserData user = mUserList.get(position);
                    // The chosen user becomes current and its id is stored under the scale name
                    // plus "LastUser". initUser then sends the user to the scale and rebuilds the
                    // list before the header, target and last weighing are redrawn.
                    mActivity.getAppManager().setFatUser(user);

                    mAppSharedPref.edit().putInt(mActivity.getScale().concat("LastUser"), user.getUserId()).apply();

                    initUser();

                    refreshNickname();
                    refreshIcon();
                    refreshTarget();

                    displayLastWeightData();
                }
            }
        });


        mBarNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserWindow();
            }
        });
        mBarExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserWindow();
            }
        });

        mTargetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int vId = v.getId();
                // Taps repeated too quickly on the same view id are ignored, so only one target
                // screen opens.
                if (!ButtonUtils.isFastDoubleClick(vId))
                    startTarget();
            }
        });

        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyMeasure();
            }
        });

        mBindingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The no-device overlay is hidden as the device screen opens, so it is gone when
                // the user comes back.
                startDeviceManager();
                mNotBindingView.setVisibility(View.INVISIBLE);
            }
        });
        // The overlay starts hidden; readyMeasure shows it when no device is bound.
        mNotBindingView.setVisibility(View.INVISIBLE);

        mVibrator = (Vibrator) getActivity().getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        // Unit preferences are keyed by scale name plus company code, with code 0 when no device
        // is bound. Company code 3 gives the scale name followed by "3LastWeightUnit".
        mDevice = AppManager.getInstance().getDevice();

        int code = mDevice == null ? 0 : mDevice.getCompanyCode();
        String keyWeightUnit = mActivity.getScale().concat(String.valueOf(code)).concat("LastWeightUnit");
        String keyLengthUnit = mActivity.getScale().concat(String.valueOf(code)).concat("LastLengthUnit");
        String unitWeight = mAppSharedPref.getString(keyWeightUnit, AppUnit.getWeightUnitText(AppUnit.WeightUnit.Kg));
        // The stored unit text is written into the static AppUnit fields, which every weight and
        // length text in this screen reads. The defaults are kg and cm.
        AppUnit.Weight = AppUnit.getWeightUnit(unitWeight);
        String unitLength = mAppSharedPref.getString(keyLengthUnit, AppUnit.getLengthUnitText(AppUnit.LengthUnit.cm));
        AppUnit.Length = AppUnit.getLengthUnit(unitLength);

    }

    @Override
    public void onResume() {
        super.onResume();

        // A measurement left pending by a location, permission or Bluetooth prompt is retried
        // here. This happens before mDevice is reloaded below.
        if (isReadyMeasure)
            readyMeasureQueue();

        mDevice = AppManager.getInstance().getDevice();
        // The parameter keys are adjusted for the device before displayLastWeightData passes
        // AppKeys.Keys to the grid adapter.
        AppKeys.alterKeysByDevice(mDevice);
        initDrawer();
        // The user and list are reloaded on every resume, so edits made in the user, target or
        // manager screens show up.
        initUser();
        refreshNickname();
        refreshIcon();
        refreshTarget();

        displayLastWeightData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any vibration still running from the measurement start when the screen leaves
        // view.
        mVibrator.cancel();
    }

    @Override
    public boolean onBackPressed() {
        // Back closes one layer at a time: drawer first, then the no-device overlay, then the user
        // popup. Only when none is open is the decision left to the base fragment; otherwise true
        // marks the press as handled.
        if (mDrawer.isDrawerOpen(Gravity.START)) {
            mDrawer.closeDrawer(Gravity.START);
        } else if (mNotBindingView.getVisibility() == View.VISIBLE) {
            mNotBindingView.setVisibility(View.INVISIBLE);
        } else {
            if (isUserWindowShowing()) {
                hideUserWindow();
            } else {
                return super.onBackPressed();
            }
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_scale, menu);
        MenuItem share = menu.findItem(R.id.menu_share);
        share.setVisible(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_share:
                toastMessage("Share");
                break;
            case R.id.menu_record:
                startRecord();
                break;
        }
        // The base class is always called, even after a menu item has been handled here.
        return super.onOptionsItemSelected(item);
    }


    /**
     * A stored theme id that matches no case leaves the background image as set in the layout.
     */
    protected void switchScaleBackByAppTheme(String appThemeKey, int defValue) {
        int themeResId = mActivity.getAppSharedPref().getInt(appThemeKey, defValue);
        switch (themeResId) {
            case R.style.AppBlueTheme:
                mBackGradient.setImageResource(R.drawable.back_scale_weight_blue);
                break;
            case R.style.AppCoffeeTheme:
                mBackGradient.setImageResource(R.drawable.back_scale_weight_coffee);
                break;
            case R.style.AppGreenTheme:
                mBackGradient.setImageResource(R.drawable.back_scale_weight_green);
                break;
            case R.style.AppYellowTheme:
                mBackGradient.setImageResource(R.drawable.back_scale_weight_yellow);
                break;
            case R.style.AppOrangeTheme:
                mBackGradient.setImageResource(R.drawable.back_scale_weight_orange);
                break;
            case R.style.AppBlackTheme:
                mBackGradient.setImageResource(R.drawable.back_scale_weight_black);
                break;
            case R.style.AppPinkTheme:
                mBackGradient.setImageResource(R.drawable.back_scale_weight_pink);
                break;
        }
    }

    /**
     * The order of these two arrays must match the position switch in refreshNavigationItem: user
     * manager, device manager, record, settings.
     */
    private void initDrawer() {
        refreshNavigationItem(
                new int[]{
                        R.drawable.ic_user_manager,
                        R.drawable.ic_device_manager,
                        R.drawable.ic_record,
                        R.drawable.ic_setting
                },
                new int[]{
                        R.string.user_manager,
                        R.string.device_manager,
                        R.string.fat_record,
                        R.string.system_setting
                });
    }

    private void initUser() {
        // Gets the current fat user from the app manager; every refresh method reads mUserData, so
        // this must run first.
        mUserData = mActivity.getAppManager().getFatUser();

        // Ids of 1073741823 and above are passed to the scale as 255
        int userId = mUserData.getUserId() < 1073741823 ? mUserData.getUserId() : 255;
        // The scale receives the mapped id together with gender, age and height.
        JiaYuSx.setUserInfo(userId, mUserData.getGender(), mUserData.getAge(), mUserData.getHeight());

        // The popup list is queried with the current user's account id and user id.
        mUserList = mActivity.getDatabaseManager().queryFatUsers(mUserData.getAccountId(), mUserData.getUserId());

        ArrayList<UserRecyclerAdapter.UserItem> items = new ArrayList<>();
        for (FatUserData user : mUserList) {
            UserRecyclerAdapter.UserItem item = new UserRecyclerAdapter.UserItem(
                    user.getIconUri(),
                    user.getNickname(),
                    user.getUserId()
            );
            items.add(item);
        }
        // The trailing entry has an empty icon and no user id; its position is what the click
        // listener treats as add user.
        items.add(new UserRecyclerAdapter.UserItem("", getString(R.string.add_user)));
        mUserRecyclerAdapter.addItems(items);

    }

    protected void refreshNickname() {
        // Shows the current user's nickname in the toolbar.
        mBarNickname.setText(mUserData.getNickname());
    }

    protected void refreshIcon() {
        String fileUri = mUserData.getIconUri();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The value "Default" selects the bundled icon. Any other value is loaded as a circular
        // image into both the toolbar icon and the drawer header.
        if (fileUri.equals("Default")) {
            mBarIcon.setImageResource(R.drawable.ic_default);
            mDrawerImage.setImageResource(R.drawable.ic_default);
        } else {
            imageLoader.displayImage(fileUri, mBarIcon, ImageLoaderHelper.getCircleOptions());
            imageLoader.displayImage(fileUri, mDrawerImage, ImageLoaderHelper.getCircleOptions());
        }
    }

    /**
     * strResId must have at least as many entries as iconResId. A new adapter and click listener
     * replace the old ones on every call.
     */
    protected void refreshNavigationItem(int[] iconResId, int[] strResId) {
        List<NavigationAdapter.NavItem> items = new ArrayList<>();
        for (int i = 0; i < iconResId.length; i++) {
            NavigationAdapter.NavItem item = new NavigationAdapter.NavItem(iconResId[i], getString(strResId[i]));
            items.add(item);
        }
        navAdapter = new NavigationAdapter(getContext(), items);
        mNavItemList.setAdapter(navAdapter);

        mNavItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        startUserManager();
                        break;
                    case 1:
                        startDeviceManager();
                        break;
                    case 2:
                        startRecord();
                        break;
                    case 3:
                        startSystemSetting();
                        break;
                }
            }
        });

    }

    private void refreshTarget() {
        // A target of 0 means no target is set, and the prompt text is shown instead.
        if (mUserData.getTargetWeight() == 0) {
            mTargetTv.setText(R.string.set_target_weight);
        } else {
            // The label ends with an HTML non-breaking space entity, which AppUtils.fromHtml turns
            // into a space before the value.
            String weightText = AppUnit.getWeightTextWithUnit(getString(R.string.target_weight) + ":&#160;", 1, mUserData.getTargetWeight(), true);
            mTargetTv.setText(AppUtils.fromHtml(weightText));
        }
        // The weight view always gets the target, including 0 when none is set.
        mWeightView.setTarget(mUserData.getTargetWeight());
    }

    private void displayLastWeightData() {
        // Re-queried every time the user changes or the screen resumes, so the click listener
        // always reads the current user's last weighing.
        mWeightData = mActivity.getDatabaseManager().queryLastFatWeight(mUserData.getAccountId(), mUserData.getUserId());

        if (mWeightData == null) {
            // With no weighing yet, the view shows "0" in the current weight unit.
            mWeightView.setLockedValue("0", AppUnit.getWeightUnitText(AppUnit.Weight));
        } else {
            mWeightView.setLockedValue(
                    AppUnit.getWeightText(1, mWeightData.getWeight()),
                    AppUnit.getWeightUnitText(AppUnit.Weight));
        }
        // The grid adapter receives the weighing even when it is null.
        mAdapter.setData(AppKeys.Keys, mWeightData, mUserData);
    }

    /**
     * The popup is built once and reused. It shares mUserRecyclerAdapter, so list changes made by
     * initUser appear without rebuilding it.
     */
    protected void showUserWindow() {

        if (mUserWindow == null) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.view_user_list, null);
            RecyclerView recycler = (RecyclerView) v.findViewById(R.id.recyclerView);
            recycler.setLayoutManager(new LinearLayoutManager(getContext()));
            recycler.setItemAnimator(new DefaultItemAnimator());
            recycler.setAdapter(mUserRecyclerAdapter);

            // The width is 192 dp and the height wraps the list. Touches outside close the popup.
            mUserWindow = new PopupWindow(v, dp2px(192), ViewGroup.LayoutParams.WRAP_CONTENT);
            mUserWindow.setTouchable(true);
            mUserWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_user_list));
            mUserWindow.setAnimationStyle(R.style.WindowAnimation_Fade);
            mUserWindow.setOutsideTouchable(true);
        }
        // Shown below the action bar, centred horizontally on the activity window.
        mUserWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getActionBarHeight());
    }

    protected boolean isUserWindowShowing() {
        return mUserWindow != null && mUserWindow.isShowing();
    }

    protected void hideUserWindow() {
        if (mUserWindow != null)
            mUserWindow.dismiss();
    }

    /**
     * Without a bound device no check is made, and the overlay offering to bind one is shown
     * instead.
     */
    private void readyMeasure() {
        if (mDevice != null) {
            isReadyMeasure = true;
            readyMeasureQueue();
        } else {
            mNotBindingView.setVisibility(View.VISIBLE);
        }
    }

    private void readyMeasureQueue() {
        // On API 23 and later, location must be on before the permission is checked. When location
        // is off, only the settings dialog is shown, and the launch is blocked because
        // isLocationEnable is false. Older versions skip both checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isLocationEnable = isLocationEnable();
            if (isLocationEnable == false) {
                dialogLocation();
            } else {
                isPermissionGranted = getActivity().checkSelfPermission(Permissions[0]) == PackageManager.PERMISSION_GRANTED;
                if (isPermissionGranted == false)
                    requestPermissions(Permissions, PERMISSION_REQUEST_CODE);
            }
        } else {
            isLocationEnable = true;
            isPermissionGranted = true;
        }

        // Bluetooth is requested only after location and permission have passed. This keeps at
        // most one system prompt open per pass.
        BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        isEnabledBluetooth = bluetoothAdapter.isEnabled();
        // With location on, permission granted and Bluetooth off, the enable prompt opens and the
        // flag stays set. When the fragment resumes, the queue runs again, and if Bluetooth is now
        // on, the measurement starts.
        if (isLocationEnable && isPermissionGranted && isEnabledBluetooth == false) {
            startBluetooth();
        }

        // All three must be true in the same pass. Clearing the flag first stops the next onResume
        // from launching a second measurement.
        if (isLocationEnable && isPermissionGranted && isEnabledBluetooth) {
            isReadyMeasure = false;
            startMeasure();
            vibrate();
        }

    }

    private boolean isLocationEnable() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Either the network or the GPS provider is enough to count location as enabled.
        return network || gps;
    }

    private void setLocationService() {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS);
    }

    private void dialogLocation() {
        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        b.setTitle(R.string.location_service_disable);
        b.setMessage(R.string.excuse_enable_location);
        b.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button opens settings. Closing the dialog any other way leaves
                // the measurement pending until the next resume.
                setLocationService();
            }
        });
        b.show();
    }

    private void vibrate() {
        // Waits 100 ms, vibrates 800 ms, pauses 100 ms and vibrates 800 ms again; a repeat index
        // of -1 plays the pattern once.
        long[] pattern = {100, 800, 100, 800};
        mVibrator.vibrate(pattern, -1);
    }

    protected void startUserManager() {
        startActivity(new Intent(getContext(), UserManagerActivity.class));
    }

    protected void startDeviceManager() {
        startActivity(new Intent(getContext(), DeviceActivity.class));
    }

    protected void startMeasure() {
        Intent intent = new Intent(getContext(), MeasureActivity.class);
        // SINGLE_TOP reuses a MeasureActivity that is already on top rather than stacking a second
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    protected void startRecord() {
        startActivity(new Intent(getContext(), RecordActivity.class));
    }

    protected void startSystemSetting() {
        startActivity(new Intent(getContext(), SettingActivity.class));
    }

    protected void startInfant() {
        startActivity(new Intent(getContext(), InfantActivity.class));
    }

    protected void startPersonalSet() {
        Intent intent = new Intent(getContext(), UserActivity.class);
        // The "ExtraPersonal" flag is set to true on the intent for UserActivity when a new user
        // is added.
        intent.putExtra("ExtraPersonal", true);
        startActivity(intent);
    }

    protected void startTarget() {
        startActivity(new Intent(getContext(), TargetActivity.class));
    }

    public void startBluetooth() {
        Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Asks the system to turn Bluetooth on; the pending measurement is retried through
        // onResume, unless onActivityResult finds the prompt declined.
        startActivityForResult(enableBluetooth, REQUEST_CODE_ENABLE_BLUETOOTH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ENABLE_BLUETOOTH && resultCode != Activity.RESULT_OK) {
            isReadyMeasure = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied permission ends the pending measurement; the measure button asks again.
        if (requestCode == PERMISSION_REQUEST_CODE
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            isReadyMeasure = false;
        }
    }

}
