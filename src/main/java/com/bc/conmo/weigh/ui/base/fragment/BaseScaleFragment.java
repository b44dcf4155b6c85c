/*
 * Base screen for a scale's main page. It wires up the collapsing toolbar, the navigation drawer,
 * the weight readout, a help overlay, a user-picker popup and a floating button, and passes user
 * choices to subclasses through two listener interfaces. Subclasses feed data in through the
 * protected refresh methods and react through OnDrawerClickListener and OnUserItemClickListener.
 * Pressing the button runs a readiness chain: bound device, location service, location permission,
 * then Bluetooth. It opens the measuring screen only once every check passes, and an unfinished
 * chain is retried from onResume. After the first layout, queued GuideKey entries are shown one at
 * a time as overlay guides until the queue is empty, and a preference then stops them from
 * appearing again.
 */
package com.bc.conmo.weigh.ui.base.fragment;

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
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.CallSuper;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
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
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.adapter.NavigationAdapter;
import com.bc.conmo.weigh.adapter.UserRecyclerAdapter;
import com.bc.conmo.weigh.custom.component.DrawerComponent;
import com.bc.conmo.weigh.custom.component.FabComponent;
import com.bc.conmo.weigh.custom.component.RecordComponent;
import com.bc.conmo.weigh.custom.component.TargetComponent;
import com.bc.conmo.weigh.custom.component.UserComponent;
import com.bc.conmo.weigh.data.AppManager;
import com.bc.conmo.weigh.data.DeviceData;
import com.bc.conmo.weigh.data.UserData;
import com.bc.conmo.weigh.data.WeightData;
import com.bc.conmo.weigh.ui.common.DeviceActivity;
import com.bc.conmo.weigh.ui.common.InfantActivity;
import com.bc.conmo.weigh.ui.common.MeasureActivity;
import com.bc.conmo.weigh.ui.common.RecordActivity;
import com.bc.conmo.weigh.ui.common.ScaleActivity;
import com.bc.conmo.weigh.ui.common.SettingActivity;
import com.bc.conmo.weigh.ui.common.TargetActivity;
import com.bc.conmo.weigh.ui.common.UserActivity;
import com.bc.conmo.weigh.ui.common.UserManagerActivity;
import com.bc.conmo.weigh.utils.AppKeys;
import com.bc.conmo.weigh.utils.AppUnit;
import com.bc.conmo.weigh.utils.ImageLoaderHelper;
import com.bc.conmo.weigh.view.ScaleHelpView;
import com.bc.conmo.weigh.view.WeightDataView;
import com.blog.www.guide.Guide;
import com.blog.www.guide.GuideBuilder;
import com.norrilor.lib.utils.ButtonUtils;
import com.norrilor.lib.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * T and K fix the user and weight record types held in mUserData, mUserList and mWeightData. The
 * host is always a ScaleActivity, and init reads getScale() from mActivity.
 */
public abstract class BaseScaleFragment<T extends UserData, K extends WeightData> extends BaseFragment<ScaleActivity> {
    private static final int REQUEST_CODE_ENABLE_BLUETOOTH = 1;
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 2;
    /**
     * Request code passed to requestPermissions. A grant continues the chain through the retry in
     * onResume; a denial ends it in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x0011;
    /**
     * Only the coarse location permission is checked, read as Permissions[0] in readyMeasureQueue.
     */
    private static String[] Permissions = {Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * These codes are negative so they cannot collide with navigation list positions, which start
     * at 0 and reach the same OnDrawerClickListener.onClick as its which argument.
     */
    protected static final int DRAWER_SIGN_IN = -1;
    protected static final int DRAWER_SIGN_UP = -2;
    protected static final int DRAWER_SIGN_EXIT = -3;

    protected T mUserData;
    protected List<T> mUserList;
    protected K mWeightData;
    protected DeviceData mDevice;
    protected BluetoothAdapter mBluetoothAdapter;
    protected View mNotBindingView;
    protected FloatingActionButton mFab;

    private AppBarLayout mAppBar;
    private ImageView mBarIcon;
    private TextView mBarNickname;
    private ImageButton mBarExpand;
    private ImageView mBackGradient;

    private DrawerLayout mDrawer;
    private ListView mNavItemList;
    private ImageView mDrawerImage;
    private RelativeLayout mDrawerSignLayout;
    private Button mDrawerSignIn;
    private Button mDrawerSignUp;
    private Button mDrawerSignExit;
    private WeightDataView mWeightDataView;
    private ImageButton mHelpButton;
    private ScaleHelpView mHelpView;
    private Button mBindingButton;

    private NavigationAdapter navAdapter;
    private Vibrator mVibrator;
    private PopupWindow mUserWindow;
    private UserRecyclerAdapter mUserRecyclerAdapter;

    private OnDrawerClickListener mOnDrawerClickListener;
    private OnUserItemClickListener mOnUserItemClickListener;

    /**
     * Results of the last readiness checks. isReadyMeasure stays true from a button press until
     * measurement actually starts, or the user declines the Bluetooth prompt or the permission,
     * which is what makes onResume retry the chain.
     */
    private boolean isEnabledBluetooth = false;
    private boolean isPermissionGranted = false;
    private boolean isLocationEnable = false;
    private boolean isReadyMeasure = false;

    private enum CollapsingToolbarLayoutState {
        EXPANDED,
        COLLAPSED,
        INTERMEDIATE
    }

    private CollapsingToolbarLayoutState state;

    @Override
    @CallSuper
    protected void findViews(View v) {
        mAppBar = (AppBarLayout) v.findViewById(R.id.app_bar);
        mBarIcon = (ImageView) v.findViewById(R.id.bar_icon);
        mBarNickname = (TextView) v.findViewById(R.id.bar_nickname);
        mBarExpand = (ImageButton) v.findViewById(R.id.bar_expand);

        mDrawer = (DrawerLayout) v.findViewById(R.id.drawer_layout);
        mDrawerImage = (ImageView) v.findViewById(R.id.nav_image);
        mNavItemList = (ListView) v.findViewById(R.id.nav_item_list);
        mDrawerSignLayout = (RelativeLayout) v.findViewById(R.id.drawer_sign_layout);
        mDrawerSignIn = (Button) v.findViewById(R.id.drawer_sign_in);
        mDrawerSignUp = (Button) v.findViewById(R.id.drawer_sign_up);
        mDrawerSignExit = (Button) v.findViewById(R.id.drawer_sign_exit);

        mBackGradient = (ImageView) v.findViewById(R.id.back_gradient);
        mWeightDataView = (WeightDataView) v.findViewById(R.id.measure_weight);
        mHelpButton = (ImageButton) v.findViewById(R.id.measure_weight_help);
        mHelpView = (ScaleHelpView) v.findViewById(R.id.help_view);

        mNotBindingView = v.findViewById(R.id.not_binding);
        mBindingButton = (Button) v.findViewById(R.id.binding_button);
    }

    @Override
    protected void initToolbar(View v) {
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        // Clears the title so no activity label is drawn over the toolbar's own views.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    @Override
    @CallSuper
    protected void init(View v) {
        super.init(v);

        // All three sign buttons share one listener that maps the view id to a DRAWER_SIGN_* code.
        mDrawerSignIn.setOnClickListener(mDrawerButtonClick);
        mDrawerSignUp.setOnClickListener(mDrawerButtonClick);
        mDrawerSignExit.setOnClickListener(mDrawerButtonClick);
        mBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                    mDrawer.closeDrawer(GravityCompat.START);
                } else {
                    mDrawer.openDrawer(GravityCompat.START);
                }
            }
        });

        // The adapter is created once here and reused by the lazily built popup in showUserWindow,
        // so items added through refreshUserAdapter before the popup exists still appear in it.
        mUserRecyclerAdapter = new UserRecyclerAdapter(getContext());
        mUserRecyclerAdapter.setOnItemClickListener(new UserRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter adapter, int position) {
                // Closes the popup before dispatch, even when no listener is set.
                if (mUserWindow != null) mUserWindow.dismiss();
                if (mOnUserItemClickListener == null) return;
                // The last row is treated as the add-user entry. With 4 rows, position 3 calls
                // addNewUser, while positions 0 to 2 pass their UserItem to onItemClick.
                if (position == mUserRecyclerAdapter.getItemCount() - 1) {
                    mOnUserItemClickListener.addNewUser();
                } else {
                    mOnUserItemClickListener.onItemClick(mUserRecyclerAdapter.getItem(position), position);
                }
            }
        });

        mBarNickname.setOnClickListener(mBarCenterClick);
        mBarExpand.setOnClickListener(mBarCenterClick);

        // The help overlay's backdrop follows the theme's primary colour.
        mHelpView.setBackColor(getColorPrimary(), 0.7F);
        mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHelpView.toggleOn();
            }
        });

        mFab = (FloatingActionButton) v.findViewById(R.id.fab);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyMeasure();

            }
        });


        // Opens device management and hides the not-bound prompt; onResume reloads mDevice when
        // this page returns.
        mBindingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDeviceManager();
                mNotBindingView.setVisibility(View.INVISIBLE);
            }
        });

        // The not-bound prompt starts hidden and is shown only when readyMeasure finds no device.
        mNotBindingView.setVisibility(View.INVISIBLE);
        // onStop cancels any vibration pattern still running on this vibrator.
        mVibrator = (Vibrator) getActivity().getApplication().getSystemService(Service.VIBRATOR_SERVICE);

        //根据DeviceData，从缓存中读取单位
        DeviceData deviceData = AppManager.getInstance().getDevice();
        // Without a bound device the company code falls back to 0, giving the key getScale() +
        // "0LastWeightUnit"; company code 12 gives getScale() + "12LastWeightUnit" instead.
        int companyCode = deviceData == null ? 0 : deviceData.getCompanyCode();
        String weightSharedPrefKey = mActivity.getScale() +
                String.valueOf(companyCode) + "LastWeightUnit";
        String lengthSharedPrefKey = mActivity.getScale() +
                String.valueOf(companyCode) + "LastLengthUnit";
        // Sets the static AppUnit.Weight and AppUnit.Length, shared across the app. They default
        // to kg and cm when nothing is stored for this scale and company.
        String weightUnit = mAppSharedPref.getString(weightSharedPrefKey, AppUnit.getWeightUnitText(AppUnit.WeightUnit.Kg));
        AppUnit.Weight = AppUnit.getWeightUnit(weightUnit);
        String lengthUnit = mAppSharedPref.getString(lengthSharedPrefKey, AppUnit.getLengthUnitText(AppUnit.LengthUnit.cm));
        AppUnit.Length = AppUnit.getLengthUnit(lengthUnit);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the bound device on every resume so a change made on another screen is seen
        // before the next measurement attempt. AppKeys is updated to match it.
        mDevice = AppManager.getInstance().getDevice();
        AppKeys.alterKeysByDevice(mDevice);
        // Retries the readiness chain after a settings screen, the Bluetooth prompt or a
        // permission dialog, as long as a button press has not yet led to a measurement.
        if (isReadyMeasure) readyMeasureQueue();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the measure-start vibration if the page leaves the screen mid-pattern.
        mVibrator.cancel();
    }

    @Override
    public boolean onBackPressed() {
        boolean result = true;
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else if (mHelpView.isOn()) {
            mHelpView.toggleOff();
        } else if (mNotBindingView.getVisibility() == View.VISIBLE) {
            mNotBindingView.setVisibility(View.INVISIBLE);
        } else if (isUserWindowShowing()) {
            hideUserWindow();
        } else {
            result = super.onBackPressed();
        }
        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_scale, menu);
        // The share item is inflated but kept hidden.
        menu.findItem(R.id.menu_share).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items still fall through to super, and its result is what gets returned.
        switch (item.getItemId()) {
            case R.id.menu_share:
                toastMessage("Share");
                break;
            case R.id.menu_record:
                startRecord();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the sign-in and sign-up pair when logged out and the exit button when logged in.
     * INVISIBLE keeps the hidden part's layout space.
     */
    protected void refreshDrawerSign(boolean isLogin) {
        if (isLogin) {
            mDrawerSignLayout.setVisibility(View.INVISIBLE);
            mDrawerSignExit.setVisibility(View.VISIBLE);
        } else {
            mDrawerSignLayout.setVisibility(View.VISIBLE);
            mDrawerSignExit.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The arrays are parallel: item i uses iconResId[i] and strResId[i], so strResId must be at
     * least as long as iconResId. Each call replaces the adapter, and list taps forward the row
     * position as which, so the third row sends 2.
     */
    protected void refreshNavigationItem(@DrawableRes int[] iconResId, @StringRes int[] strResId) {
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
                if (mOnDrawerClickListener == null) return;
                mOnDrawerClickListener.onClick(view, position);
            }
        });
    }

    protected void refreshNickname() {
        mBarNickname.setText(mUserData.getNickname());
    }

    protected void refreshIcon() {
        // "Default" selects the bundled image; any other value is passed to ImageLoader as a URI
        // and shown with circle options. The toolbar and drawer images are always set together.
        String iconUri = mUserData.getIconUri();
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (iconUri.equals("Default")) {
            mBarIcon.setImageResource(R.drawable.ic_default);
            mDrawerImage.setImageResource(R.drawable.ic_default);
        } else {
            imageLoader.displayImage(iconUri, mBarIcon, ImageLoaderHelper.getCircleOptions());
            imageLoader.displayImage(iconUri, mDrawerImage, ImageLoaderHelper.getCircleOptions());
        }
    }

    protected void refreshWeightView(String value, String unit) {
        mWeightDataView.setLockedValue(value, unit);
    }

    protected void measureWeightView(String value, String unit) {
        mWeightDataView.setValue(value, unit);
    }

    protected void refreshWeightViewTarget(float target) {
        mWeightDataView.setTarget(target);
    }

    protected void refreshWeightViewRange(float range) {
        mWeightDataView.setRange(range);
    }

    protected void refreshHelpView(@LayoutRes int layoutId) {
        // Each call inflates the layout and appends it to the help view at full size. Nothing is
        // removed first, so repeated calls stack layouts.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, null, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        mHelpView.addView(view);
    }

    protected void refreshUserAdapter(List<UserRecyclerAdapter.UserItem> items) {
        mUserRecyclerAdapter.addItems(items);
    }

    protected void switchScaleBackByAppTheme(String key, int defValue) {
        // The preference holds a style resource id, which is compared against the seven app
        // themes. An unknown value leaves the current background unchanged.
        int themeResId = mActivity.getAppSharedPref()
                .getInt(key, defValue);
        switch (themeResId) {
            case R.style.AppYellowTheme:
                mBackGradient.setImageResource(R.drawable.back_scale_weight_yellow);
                break;
            case R.style.AppBlueTheme:
                mBackGradient.setImageResource(R.drawable.back_scale_weight_blue);
                break;
            case R.style.AppGreenTheme:
                mBackGradient.setImageResource(R.drawable.back_scale_weight_green);
                break;
            case R.style.AppPinkTheme:
                mBackGradient.setImageResource(R.drawable.back_scale_weight_pink);
                break;
            case R.style.AppOrangeTheme:
                mBackGradient.setImageResource(R.drawable.back_scale_weight_orange);
                break;
            case R.style.AppBlackTheme:
                mBackGradient.setImageResource(R.drawable.back_scale_weight_black);
                break;
            case R.style.AppCoffeeTheme:
                mBackGradient.setImageResource(R.drawable.back_scale_weight_coffee);
                break;
            default:
                break;
        }
    }

    protected void setOnDrawerClickListener(OnDrawerClickListener listener) {
        mOnDrawerClickListener = listener;
    }

    protected void setOnUserItemClickListener(OnUserItemClickListener listener) {
        mOnUserItemClickListener = listener;
    }

    protected void showUserWindow() {
        // The popup is built on first use and then kept, so its list, size and animation are
        // configured once. Width is fixed at 192dp and height wraps the list. A background
        // drawable plus outside touchability lets a tap elsewhere dismiss it.
        if (mUserWindow == null) {
            View v = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_user_list, null);
            RecyclerView recycler = (RecyclerView) v.findViewById(R.id.recyclerView);
            recycler.setLayoutManager(new LinearLayoutManager(getContext()));
            recycler.setItemAnimator(new DefaultItemAnimator());
            recycler.setAdapter(mUserRecyclerAdapter);
            mUserWindow = new PopupWindow(v,
                    dp2px(192), ViewGroup.LayoutParams.WRAP_CONTENT);
            mUserWindow.setTouchable(true);
            mUserWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_user_list));
            mUserWindow.setAnimationStyle(R.style.WindowAnimation_Fade);
            mUserWindow.setOutsideTouchable(true);
        }
        // Anchored to the decor view, centred horizontally and pushed down by the action bar
        // height, so it opens just below the toolbar.
        mUserWindow.showAtLocation(getActivity().getWindow().getDecorView(),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getActionBarHeight());
    }

    protected boolean isUserWindowShowing() {
        return mUserWindow != null && mUserWindow.isShowing();
    }

    protected void hideUserWindow() {
        if (mUserWindow == null) return;
        mUserWindow.dismiss();
    }

    protected void startUserManager() {
        startActivity(new Intent(getContext(), UserManagerActivity.class));
    }

    protected void startDeviceManager() {
        startActivity(new Intent(getContext(), DeviceActivity.class));
    }

    protected void startMeasure() {
        Intent intent = new Intent(getContext(), MeasureActivity.class);
        // SINGLE_TOP reuses MeasureActivity when it is already on top instead of stacking a second
        // copy.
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
        // Adds the boolean extra ExtraPersonal, set to true, for UserActivity to read.
        intent.putExtra("ExtraPersonal", true);
        startActivity(intent);
    }

    protected void startTarget() {
        startActivity(new Intent(getContext(), TargetActivity.class));
    }

    public interface OnDrawerClickListener {
        void onClick(View view, int which);
    }

    public interface OnUserItemClickListener {
        void addNewUser();

        void onItemClick(UserRecyclerAdapter.UserItem item, int position);
    }

    /**
     * Ignores fast repeated taps per view id through ButtonUtils, then maps the id to a negative
     * code. An id matching none of the three keeps DRAWER_SIGN_EXIT.
     */
    private View.OnClickListener mDrawerButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (ButtonUtils.isFastDoubleClick(id)) return;
            int which = DRAWER_SIGN_EXIT;
            if (id == R.id.drawer_sign_in) {
                which = DRAWER_SIGN_IN;
            } else if (id == R.id.drawer_sign_up) {
                which = DRAWER_SIGN_UP;
            } else if (id == R.id.drawer_sign_exit) {
                which = DRAWER_SIGN_EXIT;
            }
            if (mOnDrawerClickListener == null) return;
            mOnDrawerClickListener.onClick(v, which);
        }
    };

    private View.OnClickListener mBarCenterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showUserWindow();
        }
    };

    public void startBluetooth() {
        // Launches the system Bluetooth prompt for a result. Accepted, the chain picks up again
        // through onResume; declined, onActivityResult ends the pending measurement.
        Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBluetooth, REQUEST_CODE_ENABLE_BLUETOOTH);
    }

    /**
     * With no bound device, the not-bound prompt is shown and nothing else happens. Otherwise the
     * pending flag is set so an interrupted check can resume later.
     */
    private void readyMeasure() {
        if (mDevice != null) {
            isReadyMeasure = true;
            readyMeasureQueue();
        } else {
            mNotBindingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the checks in order and stops wherever the user must act: location off shows a dialog,
     * a missing permission opens the request, and Bluetooth off opens the enable prompt. Only when
     * all three pass is the pending flag cleared, the measuring screen opened and the phone
     * vibrated. Below API 23, location and permission both count as granted.
     */
    private void readyMeasureQueue() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isLocationEnable = isLocationEnable();
            if (!isLocationEnable) {
                dialogLocation();
            } else {
                // Runtime permissions exist only from API 23, which is why this check sits inside
                // the version branch.
                isPermissionGranted = getActivity().checkSelfPermission(Permissions[0]) != PackageManager.PERMISSION_GRANTED ?
                        false : true;
                if (!isPermissionGranted) {
                    requestPermissions(Permissions, PERMISSION_REQUEST_CODE);
                }
            }
        } else {
            isLocationEnable = true;
            isPermissionGranted = true;
        }
        // Bluetooth state is read even when location failed, but the prompt opens only once
        // location and permission are both satisfied, so the user gets one request at a time.
        BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        isEnabledBluetooth = mBluetoothAdapter.isEnabled();
        if (isLocationEnable && isPermissionGranted && !isEnabledBluetooth) {
            startBluetooth();
        }
        // Re-reads the same three flags. If startBluetooth just ran, isEnabledBluetooth is still
        // false, so measurement waits for the next onResume.
        if (isLocationEnable && isPermissionGranted && isEnabledBluetooth) {
            isReadyMeasure = false;
            startMeasure();
            vibrate();
        }
    }

    private boolean isLocationEnable() {
        // Counts location as on if either the network or the GPS provider is enabled.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return networkProvider || gpsProvider;
    }

    private void setLocationService() {
        Intent locationIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS);
    }

    private void dialogLocation() {
        // The dialog's only button opens the system location settings. If it is dismissed any
        // other way, isReadyMeasure stays set for the next resume.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.location_service_disable);
        builder.setMessage(R.string.excuse_enable_location);
        builder.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setLocationService();
            }
        });
        builder.show();
    }

    private void vibrate() {
        // Vibrator patterns alternate off and on: wait 100 ms, buzz 800 ms, pause 100 ms, buzz 800
        // ms, about 1.8 s in all. The -1 plays it once with no repeat.
        long[] pattern = {100, 800, 100, 800};
        mVibrator.vibrate(pattern, -1);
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

    //////AppGuide////////////////////////////////////////////////////////////////////////////
    protected Queue<GuideKey> mGuideKeys = new LinkedList<>();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Waits for the first global layout so guide targets have positions, and removes the
        // listener first so the tour starts only once per view creation. AppGuideOperation
        // defaults to true, so a fresh install sees the tour.
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (mAppSharedPref.getBoolean("AppGuideOperation", true)) {
                    showGuide();
                }
            }
        });
    }

    /**
     * Each guide's onDismiss calls back here, forming a chain that walks the queue in insertion
     * order. When the queue is empty, including on the first call if no keys were added, the
     * preference is set to false and the tour never starts again.
     */
    private void showGuide() {
        if (mGuideKeys.isEmpty()) {
            mAppSharedPref.edit().putBoolean("AppGuideOperation", false).apply();
            return;
        }
        GuideKey key = mGuideKeys.poll();
        switch (key) {
            case Fab:
                showFabGuide();
                break;
            case Drawer:
                showDrawerGuide();
                break;
            case Record:
                showRecordGuide();
                break;
            case Target:
                showTargetGuide();
                break;
            case User:
                showUserGuide();
                break;
        }
    }

    protected void showFabGuide() {
        // Highlights the floating button by id with round style 1, switching on the builder's
        // isFabBeforeSdk21 option below API 21. Like every guide here, its onDismiss hands control
        // back to showGuide so the next queued guide follows directly.
        ScreenUtils.density(getContext());
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetViewId(R.id.fab)
                .setAlpha(150);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder.isFabBeforeSdk21(true);
        }
        builder.setHighTargetGraphStyle(1)
                .setHighTargetPadding(dp2px(4));
        builder.setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                showGuide();
            }
        });
        builder.addComponent(new FabComponent());
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(getActivity());
    }

    protected void showDrawerGuide() {
        // Targets the mBarIcon view object rather than an id, with the same round style 1 and 4dp
        // padding as the button guide.
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(mBarIcon)
                .setAlpha(150)
                .setHighTargetGraphStyle(1)
                .setHighTargetPadding(dp2px(4))
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {

            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                showGuide();
            }

        });
        builder.addComponent(new DrawerComponent());
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(getActivity());
    }

    protected void showUserGuide() {
        // Targets R.id.linear_user with an 8dp corner and 4dp padding instead of the round style.
        // The id is resolved when the guide is built, so that view must exist once the tour
        // reaches this key.
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetViewId(R.id.linear_user)
                .setAlpha(150)
                .setHighTargetCorner(dp2px(8))
                .setHighTargetPadding(dp2px(4))
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                showGuide();
            }
        });
        builder.addComponent(new UserComponent());
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(getActivity());
    }

    protected void showTargetGuide() {
        // Same shape as the user guide, but with 6dp padding around R.id.user_target.
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetViewId(R.id.user_target)
                .setAlpha(150)
                .setHighTargetCorner(dp2px(8))
                .setHighTargetPadding(dp2px(6))
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                showGuide();
            }
        });
        builder.addComponent(new TargetComponent());
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(getActivity());
    }

    protected void showRecordGuide() {
        // Padding is uneven: 12dp top and bottom, 24dp on the right only and none on the left,
        // with a 32dp corner around R.id.guide_record.
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetViewId(R.id.guide_record)
                .setAlpha(150)
                .setHighTargetCorner(dp2px(32))
                .setHighTargetPaddingTop(dp2px(12))
                .setHighTargetPaddingBottom(dp2px(12))
                .setHighTargetPaddingRight(dp2px(24))
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {

            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                showGuide();
            }

        });
        builder.addComponent(new RecordComponent());
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(getActivity());
    }

    /**
     * Keys a subclass may queue in mGuideKeys; showGuide maps each one to its guide method.
     */
    public enum GuideKey {
        Fab, Drawer, Record,
        Target, User
    }
}
