/*
 * Lets the user pick weight and length display units from two single-choice lists. The weight
 * options depend on the connected device's company code and the category, while the length options
 * are always cm and in. Each list preselects the unit currently in AppUnit. A tap updates the
 * global AppUnit value and saves the option text in shared preferences under a key built from the
 * scale and company code.
 */
package com.bc.conmo.weigh.ui.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.adapter.RecyclerAdapter;
import com.bc.conmo.weigh.adapter.SingleOptionAdapter;
import com.bc.conmo.weigh.data.AppManager;
import com.bc.conmo.weigh.data.DeviceData;
import com.bc.conmo.weigh.ui.base.BaseThemeActivity;
import com.bc.conmo.weigh.utils.AppUnit;
import com.bc.conmo.weigh.utils.Config;

public class UnitSetActivity extends BaseThemeActivity implements RecyclerAdapter.OnItemRecyclerClickListener
{
    private RecyclerView mRecyclerWeight;
    private RecyclerView mRecyclerLength;

    /**
     * The identity of each adapter is what onItemClick uses to tell which list was tapped.
     */
    private SingleOptionAdapter mWeightAdapter;
    private SingleOptionAdapter mLengthAdapter;

    // Shared Preference key
    private String weightPrefKey;
    /**
     * Built once in onCreate, before any click can happen, and used only when saving.
     */
    private String lengthPrefKey;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_set);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        TextView titleBar = (TextView) findViewById(R.id.bar_title);
        titleBar.setText(R.string.unit_choose);

        mRecyclerWeight = (RecyclerView) findViewById(R.id.recyclerWeight);
        mRecyclerLength = (RecyclerView) findViewById(R.id.recyclerLength);

        // A single decoration object is added to both lists.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_line));

        mRecyclerWeight.setLayoutManager(new LinearLayoutManager(this));      // 单列布局
        mRecyclerWeight.setItemAnimator(new DefaultItemAnimator());                 // 动画
        mRecyclerWeight.addItemDecoration(itemDecoration);                              // 分隔线
        mRecyclerLength.setLayoutManager(new LinearLayoutManager(this));      // 设置Recycler的布局管理器；单列
        mRecyclerLength.setItemAnimator(new DefaultItemAnimator());
        mRecyclerLength.addItemDecoration(itemDecoration);

        // 获取设备信息，设备公司代码，无设备时为 0（通用设备）
        DeviceData deviceData = AppManager.getInstance().getDevice();
        // Without a device the code falls back to 0, so the generic set of three weight units is
        // offered.
        int companyCode = deviceData == null ? 0 : deviceData.getCompanyCode();

        // The key chains getScale(), the company code and a fixed suffix. With company code 2, for
        // example, it is the getScale() text followed by "2LastWeightUnit", so each scale and
        // maker keeps its own saved unit.
        weightPrefKey = getScale().concat(String.valueOf(companyCode)).concat("LastWeightUnit");
        lengthPrefKey = getScale().concat(String.valueOf(companyCode)).concat("LastLengthUnit");

        String[] weightUnitSetting = getWeightUnitOptions(companyCode);
        // Returns -1 when the current AppUnit.Weight is not among the options. For example, stlb
        // is not offered for company codes 1 and 3.
        int weightUnitIndex = indexUnitOptions(weightUnitSetting, AppUnit.Weight);
        mWeightAdapter = new SingleOptionAdapter(this, this, weightUnitSetting, weightUnitIndex,
                mLastAppThemeId);
        String[] lengthUnitSetting = getLengthUnitOptions();
        int lengthUnitIndex = indexUnitOptions(lengthUnitSetting, AppUnit.Length);
        mLengthAdapter = new SingleOptionAdapter(this, this, lengthUnitSetting, lengthUnitIndex,
                mLastAppThemeId);
        
        mRecyclerWeight.setAdapter(mWeightAdapter);
        mRecyclerLength.setAdapter(mLengthAdapter);
    }

    @Override
    public void onItemClick(RecyclerAdapter adapter, View view, int position)
    {
        // Compares by reference to the two adapters built in onCreate; a click from any other
        // adapter is ignored.
        if (adapter == mWeightAdapter)                      // 体重单位设置
        {
            mWeightAdapter.setSingleChecked(position);
            String optionItem = mWeightAdapter.getOptionItem(position);
            // The option text is turned back into a WeightUnit, so the list texts must match what
            // getWeightUnitText produces.
            AppUnit.WeightUnit weightUnit = AppUnit.getWeightUnit(optionItem);

            // Only a real change updates the global unit and writes to preferences; apply() saves
            // asynchronously.
            if (AppUnit.Weight != weightUnit)       // 有改变，保存
            {
                AppUnit.Weight = weightUnit;
                // The display text is stored, not the enum, so reading it back relies on
                // AppUnit.getWeightUnit accepting the same text.
                mAppSharedPref.edit().putString(weightPrefKey, optionItem).apply();
            }
        }
        else if (adapter == mLengthAdapter)                 // 身高/头围/腰围单位设置
        {
            mLengthAdapter.setSingleChecked(position);
            String optionItem = mLengthAdapter.getOptionItem(position);
            AppUnit.LengthUnit lengthUnit = AppUnit.getLengthUnit(optionItem);

            // Same flow as weight: update the global length unit and save the text only when it
            // changed.
            if (AppUnit.Length != lengthUnit)
            {
                AppUnit.Length = lengthUnit;
                mAppSharedPref.edit().putString(lengthPrefKey, optionItem).apply();
            }
        }
    }

    /**
     * 体重单位设置的可选范围（不同公司的设备，有可能不同）
     * @param companyCode   设备公司代码
     * @return              设备单位设置的可选范围
     */
    private String[] getWeightUnitOptions(int companyCode)
    {
        // Company codes 0 and 2 offer Kg, lb and stlb, while 1 and 3 offer only Kg and lb. Any
        // other code, or code 1 with a category other than 0 or 1, returns null.
        String[] unitValues = null;
        switch (companyCode)
        {
            case 0:                 // 通用类型
                unitValues = new String[]{
                        AppUnit.getWeightUnitText(AppUnit.WeightUnit.Kg),
                        AppUnit.getWeightUnitText(AppUnit.WeightUnit.lb),
                        AppUnit.getWeightUnitText(AppUnit.WeightUnit.stlb)
                };
                break;
            case 1:                 // 2种模式
                // Both category branches build the same Kg and lb pair.
                if (mCategory == Config.TypeScaleFat)     // 1: 成年人
                    unitValues = new String[]{AppUnit.getWeightUnitText(AppUnit.WeightUnit.Kg),
                            AppUnit.getWeightUnitText(AppUnit.WeightUnit.lb)};
                else if (mCategory == Config.TypeScaleBaby)        // 婴儿
                    unitValues = new String[]{
                            AppUnit.getWeightUnitText(AppUnit.WeightUnit.Kg),
                            AppUnit.getWeightUnitText(AppUnit.WeightUnit.lb)
                    };
                break;
            case 2:
                unitValues = new String[]{
                        AppUnit.getWeightUnitText(AppUnit.WeightUnit.Kg),
                        AppUnit.getWeightUnitText(AppUnit.WeightUnit.lb),
                        AppUnit.getWeightUnitText(AppUnit.WeightUnit.stlb)
                };
                break;
            case 3:
                unitValues = new String[]{AppUnit.getWeightUnitText(AppUnit.WeightUnit.Kg),
                    AppUnit.getWeightUnitText(AppUnit.WeightUnit.lb)};
                break;
            default:
                break;
        }
        return unitValues;
    }

    /**
     * Always cm and in, whatever the device or category.
     */
    private String[] getLengthUnitOptions()
    {
        // 身高/头围单位设置的可选范围，不针对设备
        return new String[]{AppUnit.getLengthUnitText(AppUnit.LengthUnit.cm),
            AppUnit.getLengthUnitText(AppUnit.LengthUnit.in)};
    }

    /**
     * 在单位列表里查找某个单位的位置
     * @param weightUnits   单位列表
     * @param weightUnit    某个单位
     * @return              单位在列表里的位置，找不到时为 -1
     */
    private int indexUnitOptions(String[] weightUnits, AppUnit.WeightUnit weightUnit)
    {
        // Matches on display text, so it finds the first option whose text equals the unit's text
        // and returns -1 if none does.
        int unitIndex = -1;
        for(int i=0; i<weightUnits.length; i++)
        {
            if (weightUnits[i].equals(AppUnit.getWeightUnitText(weightUnit)))
            {
                unitIndex = i;
                break;
            }
        }
        return unitIndex;
    }

    /**
     * An overload chosen by the unit enum type; it works like the weight version but uses
     * getLengthUnitText.
     */
    private int indexUnitOptions(String[] lengthUnits, AppUnit.LengthUnit lengthUnit)
    {
        int unitIndex = -1;
        for(int i=0; i<lengthUnits.length; i++)
        {
            if (lengthUnits[i].equals(AppUnit.getLengthUnitText(lengthUnit)))
            {
                unitIndex = i;
                break;
            }
        }
        return unitIndex;
    }
}
