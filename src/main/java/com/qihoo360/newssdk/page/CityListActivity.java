/*
 * Shows a list of cities grouped under section headers that stay pinned while scrolling, where
 * tapping a city makes it the current local city. fillCityList fills mIndex (the section keys in
 * display order) and mCityMaps (the cities under each key), and the adapter then receives both. A
 * tap sends two click reports and saves the city as both the selected and the shown city. It also
 * tells the channel manager about the new location, returns the city as JSON through
 * ActivityResultSync and closes the screen. The letter bar on the side scrolls the list to the
 * matching section.
 */
package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.adapter.SectionedListAdapter;
import com.qihoo360.newssdk.page.sync.ActivityResultSync;
import com.qihoo360.newssdk.pref.LocalPrefHelper;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.local.CityModel;
import com.qihoo360.newssdk.ui.common.LetterSelectView;
import com.qihoo360.newssdk.ui.common.PinnedHeaderListView;
import com.qihoo360.newssdk.view.action.ActivityParamUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityListActivity extends Activity implements ThemeChangeInterface {

    /**
     * Read from the launching intent. When it is null, both window-flag blocks are skipped and the
     * reports receive null scene data.
     */
    SceneCommData mSceneCommData;

    PinnedHeaderListView mListView;
    SectionedListAdapter mSectionListAdapter;
    /**
     * Maps each section key to the cities shown under it. The keys are the same strings held in
     * mIndex.
     */
    HashMap<String, List<CityModel>> mCityMaps = new HashMap<String, List<CityModel>>();
    /**
     * The position of a key in this list is the section number that the click handler receives.
     */
    List<String> mIndex = new ArrayList<String>();
    private LetterSelectView mLetterView;
    private ImageView mIvBack;
    private TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newssdk_page_city_list);
        mSceneCommData = ActivityParamUtil.getSceneCommDataWithIntent(getIntent());
        //锁屏上强制显示
        if (mSceneCommData != null
                && GlobalControlManager.getForceShowOnTopStatus(mSceneCommData.scene, mSceneCommData.subscene)) {

            // The flags are OR-ed onto the window's current attributes, so flags already set are
            // kept. The window then shows above the lock screen, dismisses the keyguard and goes
            // fullscreen.
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            attributes.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        //状态栏强制
        if (mSceneCommData != null
                && GlobalControlManager.getForceShowFullscreenStatus(mSceneCommData.scene, mSceneCommData.subscene)) {
            Window window = getWindow();

            // Only fullscreen is added here, so the status bar can be hidden even when the
            // lock-screen option is off.
            window.getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        mLetterView = (LetterSelectView) findViewById(R.id.letter);
        mListView = (PinnedHeaderListView) findViewById(R.id.pinnedListView);
        mListView.setDividerHeight(0);
        mSectionListAdapter = new SectionedListAdapter();

        mIvBack = (ImageView) findViewById(R.id.iv_city_list_back);

        mTvTitle = (TextView) findViewById(R.id.tv_city_list_title);

        // This must run after mTvTitle is looked up, because it sets the title text. It must also
        // run before setSections and setCityList, which receive the collections it fills.
        fillCityList();

        mSectionListAdapter.setSections(mIndex);

        mSectionListAdapter.setCityList(mCityMaps);
        mListView.setAdapter(mSectionListAdapter);

        mListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {

            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {

                CityModel currentCity = LocalPrefHelper.getShowCity(CityListActivity.this);
                // section indexes mIndex and position indexes that section's list. For example,
                // when a located city exists, section 0 is the "may city" section and holds only
                // that model.
                CityModel city = mCityMaps.get(mIndex.get(section)).get(position);
                //城市切换点击
                if (currentCity == null) {
                    // In the first report, ext carries the previous city code, or "0_none" when no
                    // city is stored, and where carries the new code with "1_" in front. Going
                    // from city code A to B sends "&ext=A&where=1_B".
                    ReportManager.reportNewsNormalClickBySceneCo(CityListActivity.this, mSceneCommData, "bendi-change",
                            "&ext=0_none&where=1_" + city.c);
                } else {
                    ReportManager.reportNewsNormalClickBySceneCo(CityListActivity.this, mSceneCommData, "bendi-change",
                            "&ext=" + currentCity.c + "&where=1_" + city.c);
                }

                // The second report swaps the roles. where holds the old city ("0" when none is
                // stored, otherwise "1_" plus its code), and ext holds the new one ("1_" plus its
                // code).
                if (currentCity == null) {
                    if (city == null) {
                        ReportManager.reportNewsNormalClickBySceneCo(CityListActivity.this, mSceneCommData, "bendi-change-weather",
                                "&where=0", SdkConst.getNewsCommonClickReportUrl(), null, "&ext=0");
                    } else {
                        ReportManager.reportNewsNormalClickBySceneCo(CityListActivity.this, mSceneCommData, "bendi-change-weather",
                                "&where=0", SdkConst.getNewsCommonClickReportUrl(), null, "&ext=1_" + city.c);
                    }
                } else {
                    if (city == null) {
                        ReportManager.reportNewsNormalClickBySceneCo(CityListActivity.this, mSceneCommData, "bendi-change-weather",
                                "&where=1_" + currentCity.c, SdkConst.getNewsCommonClickReportUrl(), null,
                                "&ext=0");
                    } else {
                        ReportManager.reportNewsNormalClickBySceneCo(CityListActivity.this, mSceneCommData, "bendi-change-weather",
                                "&where=1_" + currentCity.c, SdkConst.getNewsCommonClickReportUrl(), null,
                                "&ext=1_" + city.c);
                    }
                }


                // The chosen city goes back to the caller as JSON under the key "citymodel".
                Bundle bundle = new Bundle();
                bundle.putString("citymodel",  mCityMaps.get(mIndex.get(section)).get(position).toJsonString());
                NewsChannelManager.getInstance().locationChange(mCityMaps.get(mIndex.get(section)).get(position));
                //选择城市缓存
                LocalPrefHelper.setSelectCity(CityListActivity.this,  mCityMaps.get(mIndex.get(section)).get(position).toJsonString());
                LocalPrefHelper.setShowCity(CityListActivity.this,  mCityMaps.get(mIndex.get(section)).get(position).toJsonString());
                // The result is keyed by this class's simple name with code 1 and is sent before
                // finish.
                ActivityResultSync.notifyBack(CityListActivity.class.getSimpleName(), 1, bundle);
                CityListActivity.this.finish();
            }

        });

        mLetterView.setOnChangeListener(new LetterSelectView.OnSelectChangeListener() {

            @Override
            public void onChanged(int position, String s) {
                // Position 0 jumps to the top of the list. Any other letter is turned into a flat
                // list position by the adapter's section lookup.
                if (position == 0) {
                    mListView.setSelection(0);
                } else {
                    mListView.setSelection(mSectionListAdapter.getSectionIndexPostion(s));
                }

            }
        });

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CityListActivity.this.finish();
            }
        });
    }

    /**
     * Theme changes are ignored on this screen.
     */
    @Override
    public void onThemeChanged(int viewId, int theme) {
    }

    /**
     * Returns the location the SDK holds, which may be null.
     */
    public CityModel getRequestLocation() {
        return NewsSDK.getCityModel();
    }

    public void fillCityList() {
        CityModel model = getRequestLocation();

        // The located-city section is added only when both the name and the code are non-empty. It
        // is added first, so it appears at the top.
        if (model != null && !TextUtils.isEmpty(model.name) && !TextUtils.isEmpty(model.c)) {
            mIndex.add(getString(R.string.newssdk_local_may_city));
            model.c = model.c;
            List<CityModel> cityList = new ArrayList<>();
            cityList.add(model);
            mCityMaps.put(getString(R.string.newssdk_local_may_city), cityList);
        }
        // The title reads "current city" plus the name when a shown city with a name is stored,
        // and otherwise shows the plain city-list label.
        CityModel showCity = LocalPrefHelper.getShowCity(this);
        if (showCity != null && !TextUtils.isEmpty(showCity.name)) {
            mTvTitle.setText(getString(R.string.newssdk_local_cur_city) + showCity.name);
        } else {
            mTvTitle.setText(getString(R.string.newssdk_local_city_list));
        }

        // The stored city list is used when present. When it is null, the list is built from three
        // resource arrays read in parallel, so that entry i takes its index, name and code from
        // position i of each array. The loop length comes from the index array, so the name and
        // code arrays must be at least that long.
        List<CityModel> cityList = LocalPrefHelper.getCityList(this);
        if (cityList == null) {
            String[] npco = getResources().getStringArray(R.array.news_main_city_index);
            String[] npcn = getResources().getStringArray(R.array.news_main_city_name);
            String[] npcc = getResources().getStringArray(R.array.news_main_city_c);
            cityList = new ArrayList<>();
            for (int i = 0; i < npco.length; i++) {
                CityModel cityModel = new CityModel();
                cityModel.c = npcc[i];
                cityModel.name = npcn[i];
                cityModel.index = npco[i];
                cityList.add(cityModel);
            }
        }

        // Cities with an empty index are skipped. A new key is appended in the order it is first
        // seen, so sections follow the order of the list rather than being sorted. For example,
        // indices A, A, B give mIndex [A, B], with two cities under A.
        for (CityModel city : cityList) {
            String index = city.index;
            if (TextUtils.isEmpty(index)) {
                continue;
            }
            if (!mIndex.contains(index)) {
                mIndex.add(index);
            }
            List<CityModel> alpha = mCityMaps.get(index);
            if (alpha != null) {
                alpha.add(city);
            } else {
                alpha = new ArrayList<>();
                alpha.add(city);
                mCityMaps.put(index, alpha);
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
