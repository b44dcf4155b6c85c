/*
 * Shared base for fragments that edit a user profile: nickname, gender, birth date, height and a
 * round avatar. Each picker writes its choice into a field, sets changedButNotSave when the value
 * differs, and calls the matching refresh method to redraw its view. The avatar runs from a bottom
 * dialog through a permission check to the camera or gallery, then into a 1:1 crop whose output
 * stays in tempIconUri until saveUser copies it into the lasting icon file. The pickers read
 * mDateRange, mDateDefault, mHeightRange and mHeightDefault, so the init helpers must fill them
 * before any picker opens.
 */
package com.bc.conmo.weigh.ui.base.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.NumberPicker;
import cn.qqtheme.framework.picker.OptionPicker;
import cn.qqtheme.framework.util.ScreenUtils;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.data.BabyUserData;
import com.bc.conmo.weigh.data.UserData;
import com.bc.conmo.weigh.ui.common.ScaleActivity;
import com.bc.conmo.weigh.ui.common.UserActivity;
import com.bc.conmo.weigh.utils.AppUnit;
import com.bc.conmo.weigh.utils.AppUtils;
import com.bc.conmo.weigh.utils.Config;
import com.bc.conmo.weigh.utils.ImageLoaderHelper;
import com.norrilor.lib.log.Logger;
import com.norrilor.lib.utils.ButtonUtils;
import com.norrilor.lib.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * T is the profile record type; getGenderString switches to child wording when mUserData is a
 * BabyUserData.
 */
public abstract class BaseUserFragment<T extends UserData> extends BaseFragment<UserActivity> implements View.OnClickListener {

    final static protected String ExtraFirst = "ExtraFirst";

    /**
     * The gallery path needs storage write only, while the camera path needs camera plus storage;
     * both arrays go to checkSelfPermission and requestPermissions.
     */
    private static String[] PicturePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static String[] PhotoPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Activity request codes are matched in onActivityResult, and the PERMISSION_ codes in
     * onRequestPermissionsResult, so the two sets are read on separate channels.
     */
    private static final int TAKE_PHOTO = 11;
    private static final int PICK_PICTURE = 22;
    private static final int CROP_PICTURE = 33;
    private static final int PERMISSION_PHOTO = 1;
    private static final int PERMISSION_PICTURE = 2;

    protected T mUserData;
    /**
     * "Default" marks that there is no custom icon: refreshIcon then shows the placeholder, and
     * getIconUriFile creates a new timestamped file instead of reusing a path.
     */
    protected String iconUri = "Default";
    /**
     * Crop output that has not been saved yet; empty means nothing is pending, and init resets it
     * to empty.
     */
    protected String tempIconUri;
    protected String nickname = "";
    /**
     * 1 is male or boy; getGenderString treats any other value as female or girl, and the pickers
     * only set 1 or 2.
     */
    protected int gender = 1;
    /**
     * Six ints: start year, month, day, then end year, month, day, with months counted from 1.
     */
    protected int[] mDateRange;
    protected int[] mDateDefault;
    /**
     * Height bounds in centimetres, min then max.
     */
    protected int[] mHeightRange;
    protected int mHeightDefault;
    /**
     * Stored in centimetres; 0 means unset and shows as an empty text.
     */
    protected int height = 0;
    /**
     * null means no birth date chosen yet.
     */
    protected Calendar birth = null;
    protected ImageButton[] genderGroup;
    protected Button mButtonModify;
    protected Button mButtonEdit;
    protected boolean firstAdd;
    /**
     * Sticky flag set by the pickers, the nickname watcher and a finished crop; in this class only
     * the two buttons of dialogChangedNotSave clear it.
     */
    protected boolean changedButNotSave = false;
    protected int mAccountId;
    protected int mDefaultId;
    /**
     * Both URIs must survive from startActivityForResult until onActivityResult, which reads them
     * back by request code.
     */
    private Uri cameraUri;
    private Uri cropUri;

    protected TextView mBarTitle;
    protected ImageView mIcon;
    protected EditText mNicknameEdit;
    protected TextView mGenderText;
    protected TextView mBirthText;
    protected TextView mHeightText;

    /**
     * Overrides must call this; it binds only the icon, nickname and birth views, so mHeightText,
     * mGenderText and genderGroup must be bound by the subclass.
     */
    @Override
    @CallSuper
    protected void findViews(final View v) {
        this.mIcon = v.findViewById(R.id.personal_icon);
        this.mNicknameEdit = v.findViewById(R.id.edit_nickname);
        this.mBirthText = v.findViewById(R.id.edit_birth);
    }

    @Override
    @CallSuper
    protected void initToolbar(final View v) {
        this.mBarTitle = v.findViewById(R.id.bar_title);
    }

    /**
     * super.init runs first so mAppSharedPref and mActivity are ready before the preferences are
     * read.
     */
    @Override
    protected void init(final View v) {
        super.init(v);
        this.mAccountId = mAppSharedPref.getInt("LastAccount", Config.DefaultAccountId_Guest);
        // The key is the scale name with "DefaultId" appended; with nothing stored, the fallback
        // is Integer.MAX_VALUE / 2.
        this.mDefaultId = mAppSharedPref.getInt(mActivity.getScale().concat("DefaultId"), Integer.MAX_VALUE / 2);
        this.tempIconUri = "";
        this.mIcon.setOnClickListener(this);
        this.mBirthText.setOnClickListener(this);
        this.mNicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // OR-ing keeps the flag set once any edit differs: with nickname "Ann", typing
                // "Anna" and then back to "Ann" still leaves it true. refreshNickname writes
                // nickname itself, so it never flips the flag.
                changedButNotSave = changedButNotSave || !nickname.equals(s.toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Repeated taps on the same view id are dropped by ButtonUtils before any picker opens.
        if (!ButtonUtils.isFastDoubleClick(vId)) {
            // init attaches this listener only to the icon and birth views; the other cases fire
            // only for views given this listener elsewhere.
            switch (vId) {
                case R.id.edit_height://身高
                    showHeightPicker();
                    break;
                case R.id.personal_icon://图标
                    showIconPicker();
                    break;
                case R.id.edit_birth://选择生日
                    showDatePicker();
                    break;
                case R.id.edit_gender://选择性别
                    showGenderPicker();
                    break;
                case R.id.modify_confirm://修改确认
                    confirmedModify();
                    break;
                case R.id.edit_finish://结束按钮
                    finishedEdit();
                    break;
            }
        }
    }

    /**
     * "Default" shows the drawable placeholder; any other value is loaded through ImageLoader with
     * the circle display options.
     */
    protected void refreshIcon() {
        if (iconUri.equals("Default")) {
            mIcon.setImageResource(R.drawable.ic_photo);
        } else {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(iconUri, mIcon, ImageLoaderHelper.getCircleOptions());
        }
    }

    /**
     * The crop always writes crop_image.jpg, so its URI never changes; both caches are cleared
     * first, or the bitmap from an earlier crop would be shown.
     */
    private void refreshCropIcon(String uri) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        clearImageLoader(imageLoader);
        imageLoader.displayImage(uri, mIcon, ImageLoaderHelper.getCircleOptions());
    }

    protected void clearImageLoader(ImageLoader imageLoader) {
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();
    }

    protected void refreshNickname() {
        mNicknameEdit.setText(nickname);
        // Moves the cursor to the end of the restored text.
        mNicknameEdit.setSelection(nickname.length());
    }

    protected void refreshHeight() {
        // 0 shows an empty field; any other value is formatted by AppUnit from centimetres.
        mHeightText.setText(0 == height ? "" : AppUnit.getLengthTextWithUnit(0, height));
    }

    protected void refreshBirth() {
        if (null == birth) {
            mBirthText.setText("");
        } else {
            // The pattern comes from the date_format string resource and is applied with the
            // device locale.
            SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault());
            mBirthText.setText(format.format(birth.getTime()));
        }
    }

    protected void refreshGender() {
        if (null != mGenderText)
            mGenderText.setText(getGenderString(gender));
    }

    protected String getGenderString(int gender) {
        return mUserData instanceof BabyUserData ?
                getString(1 == gender ? R.string.boy : R.string.girl) :
                getString(1 == gender ? R.string.male : R.string.female);
    }

    protected void finishedAppGuide() {
        // The flag reads true when it has never been stored; it is written only while still true,
        // so it flips to false once.
        boolean isGuide = mAppSharedPref.getBoolean("AppGuide", true);
        if (isGuide) {
            mAppSharedPref.edit().putBoolean("AppGuide", false).apply();
        }
    }

    /**
     * Builds a bottom sheet as wide as the screen with a transparent window background, and slides
     * it up from the bottom.
     */
    protected void showIconPicker() {
        DisplayMetrics metrics = ScreenUtils.displayMetrics(getContext());
        final int screenWidthPixels = metrics.widthPixels;
        FrameLayout contentLayout = new FrameLayout(getContext());
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(screenWidthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout.setFocusable(true);
        contentLayout.setFocusableInTouchMode(true);

        final Dialog dialog = new Dialog(getContext());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Dismisses on back key down; returning false still lets the dialog's default key
                // handling run.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(0));
            // Window.requestFeature must come before setContentView, as Android requires, or it
            // throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setContentView(contentLayout);
            window.setWindowAnimations(R.style.WindowAnimation_BottomSlide);
        }

        // The view is inflated without a parent and then given the screen width explicitly before
        // it is added to contentLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_icon_picker, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.findViewById(R.id.photograph).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice closes the sheet first; when permissions are missing, the request
                // result handler later starts the camera or gallery itself.
                dialog.dismiss();
                if (!checkSelfPermission(PhotoPermissions)) {
                    requestPermissions(PhotoPermissions, PERMISSION_PHOTO);
                } else {
                    startCamera();
                }
            }
        });
        view.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!checkSelfPermission(PicturePermissions)) {
                    requestPermissions(PicturePermissions, PERMISSION_PICTURE);
                } else {
                    startPicker();
                }
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        contentLayout.addView(view);
        dialog.show();
    }

    protected void showHeightPicker() {
        // The cm range is converted into the display length unit; the ends are truncated by the
        // int cast, while the default and current values are rounded with "%.0f" and parsed back.
        int start = (int) AppUnit.applyConvertLengthFromCm(mHeightRange[0], AppUnit.Length);
        int end = (int) AppUnit.applyConvertLengthFromCm(mHeightRange[1], AppUnit.Length);
        int def = Integer.parseInt(String.format(Locale.getDefault(), "%.0f",
                AppUnit.applyConvertLengthFromCm(mHeightDefault, AppUnit.Length)), 10);
        // A stored height takes priority over the default; with height 0 the picker opens on
        // mHeightDefault.
        int selectedHeight = 0 == this.height ? def :
                Integer.parseInt(String.format(Locale.getDefault(), "%.0f",
                        AppUnit.applyConvertLengthFromCm(height, AppUnit.Length)), 10);

        NumberPicker picker = new NumberPicker(getActivity());
        picker.setOffset(3);
        picker.setRange(start, end);
        picker.setSelectedItem(selectedHeight);
        picker.setLabel(AppUnit.getLengthUnitText(AppUnit.Length));
        picker.setOnNumberPickListener(new NumberPicker.OnNumberPickListener() {
            @Override
            public void onNumberPicked(int index, Number item) {
                int value = item.intValue();
                // The picked number is converted back to centimetres and rounded the same way, so
                // height always holds whole cm.
                int heightCm = Integer.parseInt(String.format(Locale.getDefault(), "%.0f",
                        AppUnit.applyConvertLengthToCm(value, AppUnit.Length)), 10);
                changedButNotSave = changedButNotSave || height != heightCm;
                height = heightCm;

                refreshHeight();
            }
        });
        picker.setSubmitText(R.string.confirm);
        picker.setSubmitTextColor(getResources().getColor(R.color.colorText));
        picker.setCancelTextColor(getResources().getColor(R.color.colorText));
        picker.setTopLineColor(getColorPrimary());
        picker.setTopLineHeight(dp2px(1));
        picker.setPressedTextColor(getColorPrimary());
        picker.setDividerColor(getColorPrimary());
        picker.setTextColor(getColorPrimary());
        picker.setAnimationStyle(R.style.WindowAnimation_BottomSlide);
        picker.show();
    }

    protected void showDatePicker() {
        DatePicker picker = new DatePicker(getActivity());
        // Indices 0 to 2 give the start date and 3 to 5 the end date, as filled by
        // initFatDateRange or initBabyDateRange.
        picker.setRangeStart(mDateRange[0], mDateRange[1], mDateRange[2]);
        picker.setRangeEnd(mDateRange[3], mDateRange[4], mDateRange[5]);

        if (null != birth) {
            // Calendar.MONTH counts from 0, so 1 is added for the picker.
            int[] ymd = new int[]{birth.get(Calendar.YEAR), birth.get(Calendar.MONTH) + 1, birth.get(Calendar.DAY_OF_MONTH)};
            picker.setSelectedItem(ymd[0], ymd[1], ymd[2]);
        } else {
            picker.setSelectedItem(mDateDefault[0], mDateDefault[1], mDateDefault[2]);
        }

        picker.setLabel(getString(R.string.year), getString(R.string.month), getString(R.string.day));
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The picker returns strings; radix 10 parses "03" to 3, and 1 is subtracted
                // again, so "2020","03","05" gives March 5.
                Calendar calendar = new GregorianCalendar(Integer.parseInt(year, 10),
                        Integer.parseInt(month, 10) - 1, Integer.parseInt(day, 10));

                // A first pick always counts as a change; otherwise Calendar.equals compares the
                // stored and new calendars.
                changedButNotSave = changedButNotSave || null == birth || !birth.equals(calendar);
                birth = calendar;

                refreshBirth();
            }
        });
        picker.setSubmitText(R.string.confirm);
        picker.setCancelText(R.string.cancel);
        picker.setSubmitTextColor(getResources().getColor(R.color.colorText));
        picker.setCancelTextColor(getResources().getColor(R.color.colorText));
        picker.setTopLineColor(getColorPrimary());
        picker.setTopLineHeight(dp2px(1));
        picker.setPressedTextColor(getColorPrimary());
        picker.setDividerColor(getColorPrimary());
        picker.setTextColor(getColorPrimary());
        picker.setAnimationStyle(R.style.WindowAnimation_BottomSlide);
        picker.show();
    }

    protected void showGenderPicker() {
        OptionPicker picker = new OptionPicker(getActivity(), new String[]{getGenderString(1), getGenderString(2)});
        // gender 1 maps to row 0 and anything else to row 1.
        picker.setSelectedIndex(1 == gender ? 0 : 1);
        picker.setTextSize(16);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {

                // Row 0 becomes gender 1 and row 1 becomes gender 2.
                int selectedGender = index + 1;
                changedButNotSave = changedButNotSave || gender != selectedGender;
                gender = selectedGender;
                refreshGender();
            }
        });
        picker.setSubmitText(R.string.confirm);
        picker.setSubmitTextColor(getResources().getColor(R.color.colorText));
        picker.setCancelTextColor(getResources().getColor(R.color.colorText));
        picker.setTopLineColor(getColorPrimary());
        picker.setTopLineHeight(dp2px(1));
        picker.setPressedTextColor(getColorPrimary());
        picker.setDividerColor(getColorPrimary());
        picker.setDividerRatio(0.4f);
        picker.setTextColor(getColorPrimary());
        picker.setAnimationStyle(R.style.WindowAnimation_BottomSlide);
        picker.show();
    }

    /**
     * Empty hook for the finish button.
     */
    protected void finishedEdit() {

    }

    /**
     * Empty hook, reached from the confirm button and from the save button of
     * dialogChangedNotSave.
     */
    protected void confirmedModify() {

    }

    protected void switchIconBackByAppTheme() {
        // The ring background follows the activity's last theme; an unlisted theme id leaves the
        // background unchanged.
        int themeId = mActivity.getLastAppThemeId();
        switch (themeId) {
            case R.style.AppBlackTheme:
                this.mIcon.setBackgroundResource(R.drawable.back_icon_annulus_black);
                break;
            case R.style.AppBlueTheme:
                this.mIcon.setBackgroundResource(R.drawable.back_icon_annulus_blue);
                break;
            case R.style.AppCoffeeTheme:
                this.mIcon.setBackgroundResource(R.drawable.back_icon_annulus_coffee);
                break;
            case R.style.AppGreenTheme:
                this.mIcon.setBackgroundResource(R.drawable.back_icon_annulus_green);
                break;
            case R.style.AppOrangeTheme:
                this.mIcon.setBackgroundResource(R.drawable.back_icon_annulus_orange);
                break;
            case R.style.AppPinkTheme:
                this.mIcon.setBackgroundResource(R.drawable.back_icon_annulus_pink);
                break;
            case R.style.AppYellowTheme:
                this.mIcon.setBackgroundResource(R.drawable.back_icon_annulus_yellow);
                break;
        }
    }

    protected void switchImageButtonResByAppTheme() {
        // genderGroup[0] holds the male button and genderGroup[1] the female one; an unlisted
        // theme leaves both images unchanged.
        int themeId = mActivity.getLastAppThemeId();
        switch (themeId) {
            case R.style.AppBlackTheme:
                this.genderGroup[0].setImageResource(R.drawable.back_male_black);
                this.genderGroup[1].setImageResource(R.drawable.back_female_black);
                break;
            case R.style.AppBlueTheme:
                this.genderGroup[0].setImageResource(R.drawable.back_male_blue);
                this.genderGroup[1].setImageResource(R.drawable.back_female_blue);
                break;
            case R.style.AppCoffeeTheme:
                this.genderGroup[0].setImageResource(R.drawable.back_male_coffee);
                this.genderGroup[1].setImageResource(R.drawable.back_female_coffee);
                break;
            case R.style.AppGreenTheme:
                this.genderGroup[0].setImageResource(R.drawable.back_male_green);
                this.genderGroup[1].setImageResource(R.drawable.back_female_green);
                break;
            case R.style.AppOrangeTheme:
                this.genderGroup[0].setImageResource(R.drawable.back_male_coffee);
                this.genderGroup[1].setImageResource(R.drawable.back_female_coffee);
                break;
            case R.style.AppPinkTheme:
                this.genderGroup[0].setImageResource(R.drawable.back_male_pink);
                this.genderGroup[1].setImageResource(R.drawable.back_female_pink);
                break;
            case R.style.AppYellowTheme:
                this.genderGroup[0].setImageResource(R.drawable.back_male_yellow);
                this.genderGroup[1].setImageResource(R.drawable.back_female_yellow);
                break;
        }
    }

    /**
     * Fills with the primary colour; a 100dp corner radius turns the ends into full semicircles on
     * any button under 200dp tall.
     */
    protected Drawable getButtonBack() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getColorPrimary());
        drawable.setCornerRadius(dp2px(100));
        return drawable;
    }

    /**
     * For current year Y the range runs from Y-100/1/1 to today, and the picker opens on Y-25/1/1.
     */
    protected void initFatDateRange() {
        mDateRange = new int[6];
        Calendar calendar = Calendar.getInstance();
        mDateRange[3] = calendar.get(Calendar.YEAR);
        mDateRange[4] = calendar.get(Calendar.MONTH) + 1;
        mDateRange[5] = calendar.get(Calendar.DATE);
        calendar.add(Calendar.YEAR, -25);//默认25岁
        mDateDefault = new int[]{calendar.get(Calendar.YEAR), 1, 1};
        calendar.add(Calendar.YEAR, -75);//最大100岁
        mDateRange[0] = calendar.get(Calendar.YEAR);
        mDateRange[1] = 1;
        mDateRange[2] = 1;
    }

    /**
     * The default is January 1 of the year six months ago, so in January to June it is the
     * previous year: for March of Y it is Y-1/1/1 and the start is Y-7/1/1; for September of Y it
     * is Y/1/1 and Y-6/1/1.
     */
    protected void initBabyDateRange() {
        mDateRange = new int[6];
        Calendar calendar = Calendar.getInstance();
        mDateRange[3] = calendar.get(Calendar.YEAR);
        mDateRange[4] = calendar.get(Calendar.MONTH) + 1;
        mDateRange[5] = calendar.get(Calendar.DATE);
        calendar.add(Calendar.MONTH, -6);//默认6个月
        mDateDefault = new int[]{calendar.get(Calendar.YEAR), 1, 1};
        calendar.add(Calendar.YEAR, -6);//最大6岁
        mDateRange[0] = calendar.get(Calendar.YEAR);
        mDateRange[1] = 1;
        mDateRange[2] = 1;
    }

    /**
     * The range is fixed at 100 to 250 cm; a height of 0 gives a default of 170, otherwise the
     * given height is the default.
     */
    protected void initHeightRange(int height) {
        mHeightRange = new int[2];
        mHeightRange[0] = 100;
        mHeightRange[1] = 250;
        mHeightDefault = 0 == height ? 170 : height;
    }

    /**
     * Both buttons clear the flag before acting, so later checks of changedButNotSave see no
     * pending edits.
     */
    protected void dialogChangedNotSave() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.changed_but_not_save_message);
        builder.setNegativeButton(R.string.give_up, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                changedButNotSave = false;
                // Giving up leaves through the activity's back handling without saving.
                mActivity.onBackPressed();
            }
        });
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                changedButNotSave = false;
                confirmedModify();
            }
        });
        builder.show();
    }

    protected void startScale() {
        Intent intent = new Intent(getContext(), ScaleActivity.class);
        // CLEAR_TOP reuses a ScaleActivity already in the back stack and drops the activities
        // above it; the current activity is then finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        mActivity.finish();
    }

    //开启照相机
    private void startCamera() {
        // Every capture writes the same image.jpg in the app's external pictures folder,
        // overwriting the last one.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //调用系统相机
        File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.jpg");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri
            cameraUri = FileProvider.getUriForFile(getContext(), "com.bc.conmo.weigh.provider", file);
            openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            cameraUri = Uri.fromFile(file);//获取文件的Uri
        }
        // With EXTRA_OUTPUT the camera writes into cameraUri, which onActivityResult then hands to
        // the cropper.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(openCameraIntent, TAKE_PHOTO);//需要返回值
    }

    //打开相册
    private void startPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // setDataAndType sets both at once, since setType alone would clear the data URI.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PICK_PICTURE);
    }

    //裁切图片
    protected void cropImageUri(Uri url) {
        // Each crop writes the same crop_image.jpg, which is why refreshCropIcon clears the image
        // caches.
        File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "crop_image.jpg");
        cropUri = Uri.fromFile(file);//保存图片的文件名

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(url, "image/*");//crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");//aspectX,aspectY是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // With return-data false the cropper writes to EXTRA_OUTPUT instead of returning a bitmap
        // in the result intent.
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // On N and later the input is a content URI, so the cropper needs the read grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, CROP_PICTURE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than RESULT_OK, such as a cancel, leaves all state untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //调用相机后返回
                case TAKE_PHOTO:
                    //启动裁剪
                    cropImageUri(cameraUri);
                    break;
                //调用相册后返回
                case PICK_PICTURE:
                    // The picked URI is resolved to a file path by AppUtils and turned back into a
                    // media content URI for the cropper.
                    Uri uri = Uri.parse(AppUtils.getPath(getContext(), data.getData()));
                    cropImageUri(AppUtils.getImageContentUri(getContext(), new File(uri.getPath())));
                    break;
                //调用剪切后返回
                case CROP_PICTURE:
                    // The cropped image only previews here; it becomes iconUri in
                    // convertTempIconUri during saveUser.
                    changedButNotSave = true;
                    tempIconUri = cropUri.toString();
                    refreshCropIcon(tempIconUri);
                    Logger.i("refreshCropIcon, tempIconUri " + tempIconUri);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_PHOTO) {
            boolean success = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    success = false;
                    Toast.makeText(getContext(), R.string.functionality_limited_message, Toast.LENGTH_LONG).show();
                }
            }
            if (success) startCamera();
        } else if (requestCode == PERMISSION_PICTURE) {
            boolean success = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    success = false;
                    Toast.makeText(getContext(), R.string.functionality_limited_message, Toast.LENGTH_LONG).show();
                }
            }
            if (success) startPicker();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkSelfPermission(String[] permissions) {
        // Below M, permissions are granted at install, so true is returned; otherwise the loop
        // stops at the first missing one, and an empty array returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean success = true;
            for (String permission : permissions) {
                success = getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                if (!success) {
                    break;
                }
            }
            return success;
        } else {
            return true;
        }
    }

    protected void convertTempIconUri() {
        if (!tempIconUri.isEmpty()) {
            File tempFile = new File(Uri.parse(tempIconUri).getPath());
            File iconFile = getIconUriFile();
            try {
                FileUtils.copyFileByChannels(tempFile, iconFile);
            } catch (IOException e) {
                // The icon file was not written, so iconUri keeps the icon it had.
                e.printStackTrace();
                return;
            }
            iconUri = Uri.fromFile(iconFile).toString();
            Logger.i("convertTempIconUri, " + iconUri);
        }
    }

    private File getIconUriFile() {
        // The fourteen-digit timestamp gives each first icon a distinct name such as
        // UserHeadCache-<digits>.jpg; an existing icon path is reused and overwritten in place.
        @SuppressLint("SimpleDateFormat") String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        return iconUri.equals("Default") ?
                new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "UserHeadCache-" + timestamp + ".jpg") :
                new File(Uri.parse(iconUri).getPath());
    }

    /**
     * Clearing every button first leaves exactly one selected after mGenderClick.
     */
    private void clearSelected() {
        for (ImageButton v : this.genderGroup) {
            v.setSelected(false);
        }
    }

    /**
     * Buttons are matched by view id against genderGroup; tapping the gender that is already
     * chosen does nothing, and this listener changes gender without touching changedButNotSave.
     */
    protected View.OnClickListener mGenderClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == genderGroup[0].getId()) {
                if (gender != 1) {
                    gender = 1;
                    clearSelected();
                    genderGroup[0].setSelected(true);
                }
            } else if (v.getId() == genderGroup[1].getId()) {
                if (gender != 2) {
                    gender = 2;
                    clearSelected();
                    genderGroup[1].setSelected(true);
                }
            }
        }
    };

    protected void saveUser() {
        // Only the guest account id saves here; for other accounts this method does nothing.
        if (mAccountId == Config.DefaultAccountId_Guest) {
            // The temp icon is copied first so iconUri is final before saveUserLocal stores it;
            // caches are cleared because an existing icon file is overwritten under the same path.
            convertTempIconUri();
            clearImageLoader(ImageLoader.getInstance());
            saveUserLocal();
            over();
        }
    }

    //保存用户
    protected void saveUserLocal() {

    }

    /**
     * Empty hook called last by saveUser, after saveUserLocal.
     */
    protected void over() {

    }

}
