/*
 * Shows one device (icon, type label and name) and offers two buttons whose labels and actions
 * come from two argument flags, alone and binding. Button1 makes the device current: it stores it
 * in the database when alone, saves its address, hands it to AppManager, then either opens the
 * scale flow for its category or restarts the host activity. Button2 either deletes the device and
 * restarts, or sends a lone unbound device back to recognition. Tapping the name opens a rename
 * dialog that updates the view, the database and AppManager. State is shared with other screens
 * through the preference keys AppGuide, LastAccount, LastDeviceAddress, LastAppScale and
 * FatLastUser/BabyLastUser; init needs the views that findViews looked up.
 */
package com.bc.conmo.weigh.ui.common.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.data.AppManager;
import com.bc.conmo.weigh.data.BabyUserData;
import com.bc.conmo.weigh.data.DeviceData;
import com.bc.conmo.weigh.data.FatUserData;
import com.bc.conmo.weigh.ui.base.fragment.BaseFragment;
import com.bc.conmo.weigh.ui.common.DeviceActivity;
import com.bc.conmo.weigh.ui.common.ScaleActivity;
import com.bc.conmo.weigh.ui.common.UserActivity;
import com.bc.conmo.weigh.utils.Config;
import com.norrilor.lib.utils.ButtonUtils;
import com.xw.repo.XEditText;

import java.util.Locale;

public class DeviceInfoFragment extends BaseFragment<DeviceActivity> implements View.OnClickListener {

    /**
     * Argument keys; the alone and binding flags together decide both the button labels in
     * refreshButton and what each button does in onClick.
     */
    static final String ArgsAlone = "ArgsAlone";
    static final String ArgsBinding = "ArgsBinding";
    static final String ArgsDevice = "ArgsDevice";

    /**
     * DeviceListFragment passes alone as "the list has exactly one item" and bind as "the tapped
     * row is position 0".
     */
    public static DeviceInfoFragment newInstance(DeviceData data, boolean alone, boolean bind) {

        DeviceInfoFragment fragment = new DeviceInfoFragment();

        Bundle args = new Bundle();
        args.putParcelable(ArgsDevice, data);
        args.putBoolean(ArgsAlone, alone);
        args.putBoolean(ArgsBinding, bind);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Parcel read from the arguments in init; every later step reads or renames this object.
     */
    private DeviceData mDevice;
    private boolean isAlone;
    private boolean isBinding;
    /**
     * Unlike DeviceChoiceFragment, guide mode here comes from shared preferences, not from the
     * arguments.
     */
    private boolean isGuide;

    /**
     * -1 when no account is stored; used only for the fat and baby user lookups.
     */
    private int mAccountId;

    private ImageView deviceIcon;
    private TextView deviceName;
    private TextView deviceType;
    private Button mButton1;
    private Button mButton2;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_device_info;
    }

    @Override
    protected void findViews(View view) {

        deviceIcon = view.findViewById(R.id.device_icon);
        deviceName = view.findViewById(R.id.device_name);
        deviceType = view.findViewById(R.id.device_type);
        mButton1 = view.findViewById(R.id.button1);
        mButton2 = view.findViewById(R.id.button2);

        view.findViewById(R.id.editable_device_name).setOnClickListener(this);
    }

    @Override
    protected void initToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        TextView barTitle = view.findViewById(R.id.bar_title);
        barTitle.setText(R.string.device);
    }

    @Override
    protected void init(View view) {
        super.init(view);

        mButton1.setOnClickListener(this);
        mButton2.setOnClickListener(this);

        Bundle arguments = getArguments();
        mDevice = arguments.getParcelable(ArgsDevice);
        isAlone = arguments.getBoolean(ArgsAlone);
        isBinding = arguments.getBoolean(ArgsBinding);

        // The default of true means that with no stored preference the screen acts as the guide:
        // back goes to the base class and button1 always opens the scale flow.
        isGuide = mAppSharedPref.getBoolean("AppGuide", true);
        mAccountId = mAppSharedPref.getInt("LastAccount", Config.DefaultAccountId_Guest);

        refreshDeviceData();

        refreshButton();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onBackPressed() {

        boolean handled = true;

        if (isGuide) {

            handled = super.onBackPressed();

        } else {

            mActivity.replaceNewFragment(new DeviceListFragment(), "DeviceListFragment");
        }


        return handled;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (ButtonUtils.isFastDoubleClick(id)) return;

        switch (id) {

            case R.id.editable_device_name:
                dialogRename();
                break;

            case R.id.button1:
                // Only a lone device is inserted here; in every other case the device is not
                // inserted before it is made current.
                if (isAlone) {
                    mActivity.getDatabaseManager().insertDevice(mDevice);
                }

                // DeviceListFragment reads this address to decide between the list and the "no
                // device" text.
                mAppSharedPref.edit().putString("LastDeviceAddress", mDevice.getAddress()).apply();
                AppManager.getInstance().setDevice(mDevice);

                // LastAppScale defaults to 1. Example: stored 1 and a category 0 device gives the
                // pref 0 and the baby flow; the same category outside the guide restarts the
                // activity instead.
                int lastCategory = mAppSharedPref.getInt("LastAppScale", Config.DefaultScaleType);
                if (isGuide || lastCategory != mDevice.getCategory()) {
                    mAppSharedPref.edit().putInt("LastAppScale", mDevice.getCategory()).apply();
                    // binding success
                    dispatchScaleActivity(mDevice.getCategory());

                } else {
                    // restart the current activity
                    Intent intent = getActivity().getIntent();
                    // Finishing and then starting the activity's own intent rebuilds
                    // DeviceActivity from scratch with the new current device.
                    getActivity().finish();
                    startActivity(intent);
                }

                break;

            case R.id.button2:
                // True when the flags match: alone and bound (a single device) or neither (a later
                // row of a longer list). Example: with three devices, row 2 gives false/false, so
                // button2 deletes; row 0 gives false/true, whose button2 refreshButton hides.
                boolean flagsMatch = isAlone == isBinding;
                if (flagsMatch) {
                    // delete
                    mActivity.getDatabaseManager().deleteDevice(mDevice.getAccountId(), mDevice.getAddress());
                    // Only a lone device clears the saved address and the AppManager device, so
                    // after the restart the list shows its "no device" text.
                    if (isAlone) {
                        mAppSharedPref.edit().putString("LastDeviceAddress", "").apply();
                        AppManager.getInstance().setDevice(null);
                    }
                    // restart the current activity
                    Intent intent = getActivity().getIntent();
                    getActivity().finish();
                    startActivity(intent);

                } else {
                    // recognize again
                    if (isAlone) {
                        // When not alone the flags differ only for the bound row, whose button2 is
                        // hidden and disabled, so that path does nothing here.
                        mActivity.replaceNewFragment(DeviceRecognitionFragment.newInstance(mDevice.getCategory()), "DeviceRecognitionFragment");
                    }
                }
                break;
        }
    }

    private void refreshDeviceData() {
        // Sets both the icon image and the type label; the rounded background below sits behind
        // the white icon.
        switchImageResIdByType(mDevice.getCategory());
        deviceIcon.setBackground(getBindingBackDrawable());
        deviceName.setText(mDevice.getName());
    }

    /**
     * Maps the four flag pairs to buttons: alone+bound shows locked and delete; alone+unbound
     * shows confirm-to-add and recognise-again; list+bound shows locked only, with button2 gone;
     * list+unbound shows bind and delete.
     */
    private void refreshButton() {

        if (isAlone) {

            if (isBinding) {

                mButton1.setText(R.string.device_locked);
                mButton1.setTextColor(Color.parseColor("#535252"));
                mButton1.setBackgroundColor(Color.TRANSPARENT);
                mButton2.setText(R.string.delete_device);
                mButton2.setTextColor(getColorPrimary());
                mButton2.setBackground(getButtonStrokeBack());

                // The locked label only informs; button1 cannot be tapped in this state.
                mButton1.setEnabled(false);
                mButton2.setEnabled(true);

            } else {

                mButton1.setText(R.string.confirm_to_add);
                mButton1.setBackground(getButtonSolidBack());
                mButton2.setText(R.string.recognize_device_again);
                mButton2.setTextColor(getColorPrimary());
                mButton2.setBackground(getButtonStrokeBack());

                mButton1.setEnabled(true);
                mButton2.setEnabled(true);
            }

        } else {

            if (isBinding) {

                mButton1.setText(R.string.device_locked);
                mButton1.setTextColor(Color.parseColor("#535252"));
                mButton1.setBackgroundColor(Color.TRANSPARENT);
                mButton2.setVisibility(View.GONE);

                mButton1.setEnabled(false);
                mButton2.setEnabled(false);

            } else {

                mButton1.setText(R.string.bind_device);
                mButton1.setBackground(getButtonSolidBack());
                mButton2.setText(R.string.delete_device);
                mButton2.setTextColor(getColorPrimary());
                mButton2.setBackground(getButtonStrokeBack());

                mButton1.setEnabled(true);
                mButton2.setEnabled(true);
            }
        }
    }

    /**
     * Category codes are 1 fat, 0 baby, 2 luggage and 3 kitchen; any other value leaves the icon
     * and label as the layout set them.
     */
    void switchImageResIdByType(int category) {

        switch (category) {

            case Config.TypeScaleFat:
                deviceIcon.setImageResource(R.drawable.image_device_fat_white);
                deviceType.setText(R.string.scale_fat);
                break;

            case Config.TypeScaleBaby:
                deviceIcon.setImageResource(R.drawable.image_device_baby_white);
                deviceType.setText(R.string.scale_baby);
                break;

            case Config.TypeScaleLuggage:
                deviceIcon.setImageResource(R.drawable.image_device_luggage_white);
                deviceType.setText(R.string.scale_luggage);
                break;

            case Config.TypeScaleKitchen:
                deviceIcon.setImageResource(R.drawable.image_device_kitchen_white);
                deviceType.setText(R.string.scale_kitchen);
                break;
        }
    }

    /**
     * Rounded rectangle in the primary colour with 10dp corners, used as the icon's backdrop.
     */
    private Drawable getBindingBackDrawable() {

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(getColorPrimary());
        drawable.setCornerRadius(dp2px(10));

        return drawable;
    }

    /**
     * Filled primary-colour background for the main action button; same 10dp corners as the other
     * drawables.
     */
    private Drawable getButtonSolidBack() {

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getColorPrimary());
        drawable.setCornerRadius(dp2px(10));

        return drawable;
    }

    /**
     * White fill with a 1dp primary-colour outline, used for the secondary button.
     */
    private Drawable getButtonStrokeBack() {

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(dp2px(10));
        drawable.setStroke(dp2px(1), getColorPrimary());

        return drawable;
    }

    /**
     * Only categories 0 and 1 start a flow; for a luggage or kitchen device button1 saves the
     * preferences and then nothing else happens.
     */
    private void dispatchScaleActivity(int category) {

        switch (category) {

            case Config.TypeScaleBaby:
                startBabyAct();
                break;

            case Config.TypeScaleFat:
                startFatAct();
                break;
        }

    }

    private void startFatAct() {

        // Reads the key "FatLastUser" (-1 if absent); a null query result means no stored profile,
        // so the user setup screen opens instead of the scale.
        int lastUser = mAppSharedPref.getInt("Fat".concat("LastUser"), -1);
        FatUserData data = mActivity.getDatabaseManager().queryFatUser(mAccountId, lastUser);

        // personal information
        if (data == null) {
            startPersonalSet();

        } else {

            mActivity.getAppManager().setFatUser(data);
            startScale();
        }
    }

    /**
     * Same as startFatAct but for the baby scale, keyed by "BabyLastUser".
     */
    private void startBabyAct() {

        int lastUser = mAppSharedPref.getInt("Baby".concat("LastUser"), -1);
        BabyUserData data = mActivity.getDatabaseManager().queryBabyUser(mAccountId, lastUser);

        // personal information
        if (data == null) {
            startPersonalSet();

        } else {

            mActivity.getAppManager().setBabyUser(data);
            startScale();
        }
    }

    private void startScale() {

        // CLEAR_TOP plus finishing the host leaves ScaleActivity in place of the device screens.
        Intent intent = new Intent(getContext(), ScaleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        mActivity.finish();
    }

    private void startPersonalSet() {

        // Both extras are set to true on the UserActivity intent, and the host is finished right
        // after it starts.
        Intent intent = new Intent(getContext(), UserActivity.class);
        intent.putExtra("ExtraPersonal", true);
        intent.putExtra("ExtraPersonalFirst", true);
        startActivity(intent);
        mActivity.finish();
    }

    private void dialogRename() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.rename);

        // Inflated with no parent because the dialog supplies the container through setView.
        View rename = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_rename, null);
        final XEditText edit = rename.findViewById(R.id.xEditText);

        // length limitation
        final TextView length = rename.findViewById(R.id.length_limit);
        edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length over 8; this watcher only updates the
                // label.
                length.setText(String.format(Locale.getDefault(), "%d/8", s.length()));
            }
        });

        String name = mDevice.getName();
        // setText fires the watcher, so the counter is filled in before the dialog shows; the
        // cursor is then put at the end.
        edit.setText(name);
        edit.setSelection(name.length());

        builder.setView(rename);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Whitespace is trimmed before the name is shown, stored in the database and
                // handed to AppManager.
                String name = edit.getTrimmedString();
                DeviceInfoFragment.this.deviceName.setText(name);

                mDevice.setName(name);
                DeviceInfoFragment.this.mActivity.getDatabaseManager().updateDevice(mDevice);
                // Pushing the renamed bound device to AppManager keeps its copy of the current
                // device in step with the database.
                if (isBinding) {
                    AppManager.getInstance().setDevice(mDevice);
                }
            }
        });

        builder.show();
    }
}
