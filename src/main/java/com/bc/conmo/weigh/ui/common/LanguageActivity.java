/*
 * Shows a single-choice list of app languages and applies the one the user taps. On create, the
 * stored locale in the inherited mLocale is turned into a row index by switchPosition to preselect
 * a row. A tap runs the reverse mapping through switchLocale, saves the choice, applies it through
 * AppLanguage and restarts the screen. A null locale means "follow the system language", and both
 * mapping methods must match the order of R.array.languages.
 */
package com.bc.conmo.weigh.ui.common;

import android.os.Bundle;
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
import com.bc.conmo.weigh.ui.base.BaseThemeActivity;
import com.bc.conmo.weigh.utils.AppLanguage;
import com.norrilor.lib.utils.MiscUtils;

import java.util.Locale;

/** <p>语言设置</p> */

public class LanguageActivity extends BaseThemeActivity implements RecyclerAdapter.OnItemRecyclerClickListener
{
    private RecyclerView mRecycler;
    private SingleOptionAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();            // 返回并关闭当前页面
            }
        });
       
        TextView titleBar = (TextView) findViewById(R.id.bar_title);
        titleBar.setText(R.string.language_choose);
        
        mRecycler = (RecyclerView) findViewById(R.id.recyclerLanguage);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // Replaces the default divider drawable so the list uses the app's own divider line.
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_line));
        
        mRecycler.setLayoutManager(new LinearLayoutManager(this));             // 设置Recycler的布局管理器；单列
        mRecycler.setItemAnimator(new DefaultItemAnimator());                     // 动画
        mRecycler.addItemDecoration(itemDecoration);                                  // 分隔线

        final String[] languages = getResources().getStringArray(R.array.languages);
        // The initial checked row comes from the stored locale, so the system choice (null) checks
        // row 0. The theme id inherited from the base class is passed to the adapter as well.
        mAdapter = new SingleOptionAdapter(this, this, languages, switchPosition(mLocale),
                mLastAppThemeId);

        mRecycler.setAdapter(mAdapter);                                                  // 设置Adapter到RecyclerView上
    }

    @Override
    public void onItemClick(RecyclerAdapter adapter, View view, int position)
    {
        // The check mark moves before the equality test, so tapping the current row still
        // refreshes the list even though nothing is saved.
        mAdapter.setSingleChecked(position);                // 更新选中状态
        Locale chosenLocale = switchLocale(position);       // 将选中的语言转换为应用的 Locale
        // Picking the language already stored stops here with no save and no restart. For example,
        // with mLocale null, tapping row 0 gives null from switchLocale and returns at once.
        if (MiscUtils.isEquals(chosenLocale, mLocale))      // 和上次一样，不用更新
            return;

        mLocale = chosenLocale;
        // The raw choice is saved before null is replaced below, so the stored value stays null
        // for "system" and is not the concrete system locale.
        AppLanguage.saveUserLocale(mAppSharedPref, chosenLocale);                   // 保存用户选择的语言
        // Null is swapped for AppLanguage.SystemLocale only to apply it, since updating the
        // configuration needs a concrete locale.
        if (chosenLocale == null)                           // 系统默认语言
            chosenLocale = AppLanguage.SystemLocale;
        boolean need = AppLanguage.needUpdateLocale(this, chosenLocale);
        if (need)                                                                   // 语言有变化，更新
        {
            AppLanguage.updateLocale(this, chosenLocale);
            // The restart is only needed when the applied locale really differs, so a system
            // choice that matches the current locale leaves the screen as it is.
            restartThis();                                                          // 重启本Activity，使语言生效
        }
    }

    /**
     * 将存储的 Locale 转化成 Position，在 string-array languages 的位置
     * @param locale        存储的 Locale，null 表示系统语言
     * @return              位置
     */
    private int switchPosition(Locale locale)
    {
        // Any stored locale other than null, simplified Chinese or English maps to row 3.
        if (locale == null)
            return 0;                                                       // 系统语言
        else if (locale.equals(Locale.SIMPLIFIED_CHINESE))                  // 中文
            return 1;
        else if (locale.equals(Locale.ENGLISH))                             // 英语
            return 2;
        else
            return 3;                                                       // 其它语言
    }

    /**
     * 将Position 转化 Locale，{@link #switchPosition(Locale)}
     * @param position      语言在 string-array languages 里的位置
     * @return              存储的 Locale，null 表示系统语言
     */
    private Locale switchLocale(int position)
    {
        Locale locale = null;
        // Only positions 1 and 2 give a non-null locale; position 0 and any other position return
        // null.
        switch (position)
        {
            case 0:
                locale = null;
                break;
            case 1:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 2:
                locale = Locale.ENGLISH;
                break;
            default:
                break;
        }
        return locale;
    }

}
