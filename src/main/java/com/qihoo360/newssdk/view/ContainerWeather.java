/*
 * Renders a two-day weather header card from a TemplateWeather, taking today from entry 0 of
 * weatherList plus the realtime reading, tomorrow from entry 1, and the first entry of alertList.
 * The static create inflates the layout, whose onFinishInflate binds child views through initView;
 * setTemplateData then stores the template, resolves the scene theme and calls updateView.
 * updateView must run on the main thread and fills visibility, click handlers, text, icons and
 * colours in that order, then sends a page-view report. isNight picks icon variants and the
 * background gradient, onResume repaints those parts, and onThemeChanged toggles a night mask.
 */
package com.qihoo360.newssdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.GlobalControlInterface;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.sync.ViewControlInterface;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.pref.LocalPrefHelper;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateWeather;
import com.qihoo360.newssdk.protocol.model.local.CityModel;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.view.action.ActionJump;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ContainerWeather extends LinearLayout implements GlobalControlInterface, ThemeChangeInterface, ViewControlInterface {
    /**
     * Static, so one timestamp is shared by every instance. Both click listeners of every card are
     * throttled against it, and only isClickTooFast updates it.
     */
    private static long mLastClick;
    /**
     * Minimum gap in uptime milliseconds between two accepted clicks.
     */
    private static long mClickInterval = 500;
    private TextView mTodayPm25;
    private ImageView mTodayWeatherImg;
    private TextView mTodayCentigrade;
    private TextView mTodayMomentCentigrade;
    private TextView mTodayWeather;
    private TextView mTodayWindpower;
    private TextView mTodayWindtype;
    private TextView mTommorowPm25;
    private ImageView mTommorowWeatherImg;
    private TextView mTommorowCentigrade;
    private LinearLayout mAlertLayout;
    private TextView mAlertIcon;
    private TextView mAlertMsg;

    private TextView mTommorowWeather;
    private LinearLayout mCityChang;
    private ViewGroup mRoot;
    private View mTranslucentMask;
    /**
     * Theme id and style resolved for the root scene. setTemplateData and onThemeChanged both
     * write them, and both swap a transparent theme for the default on info pages.
     */
    private int sceneThemeId;
    private int sceneTheme;


    /**
     * Starts as an empty instance so click and report code has a value before binding.
     * setTemplateData replaces it with the template's own scene data.
     */
    SceneCommData mSceneCommData = new SceneCommData();
    TemplateWeather mTemplateWeather;

    /**
     * Six badge colours for PM2.5 levels 1 to 6 in order. updateBgColor maps level n to mBgColor[n
     * - 1].
     */
    private String[] mBgColor = new String[]{"#a7cf88", "#f7d963", "#eca746", "#d3585c", "#b53678", "#8b1024"};
    /**
     * 44 icons, indexed directly by the numeric imgid. updateImage accepts only indexes 0 to 43 so
     * that the lookup stays inside this array.
     */
    private int[] mImageViews = new int[]{
            R.drawable.newssdk_local_weather_icon0,
            R.drawable.newssdk_local_weather_icon1,
            R.drawable.newssdk_local_weather_icon2,
            R.drawable.newssdk_local_weather_icon3,
            R.drawable.newssdk_local_weather_icon4,
            R.drawable.newssdk_local_weather_icon5,
            R.drawable.newssdk_local_weather_icon6,
            R.drawable.newssdk_local_weather_icon7,
            R.drawable.newssdk_local_weather_icon8,
            R.drawable.newssdk_local_weather_icon9,
            R.drawable.newssdk_local_weather_icon10,
            R.drawable.newssdk_local_weather_icon11,
            R.drawable.newssdk_local_weather_icon12,
            R.drawable.newssdk_local_weather_icon13,
            R.drawable.newssdk_local_weather_icon14,
            R.drawable.newssdk_local_weather_icon15,
            R.drawable.newssdk_local_weather_icon16,
            R.drawable.newssdk_local_weather_icon17,
            R.drawable.newssdk_local_weather_icon18,
            R.drawable.newssdk_local_weather_icon19,
            R.drawable.newssdk_local_weather_icon20,
            R.drawable.newssdk_local_weather_icon21,
            R.drawable.newssdk_local_weather_icon22,
            R.drawable.newssdk_local_weather_icon23,
            R.drawable.newssdk_local_weather_icon24,
            R.drawable.newssdk_local_weather_icon25,
            R.drawable.newssdk_local_weather_icon26,
            R.drawable.newssdk_local_weather_icon27,
            R.drawable.newssdk_local_weather_icon28,
            R.drawable.newssdk_local_weather_icon29,
            R.drawable.newssdk_local_weather_icon30,
            R.drawable.newssdk_local_weather_icon31,
            R.drawable.newssdk_local_weather_icon32,
            R.drawable.newssdk_local_weather_icon33,
            R.drawable.newssdk_local_weather_icon34,
            R.drawable.newssdk_local_weather_icon35,
            R.drawable.newssdk_local_weather_icon36,
            R.drawable.newssdk_local_weather_icon37,
            R.drawable.newssdk_local_weather_icon38,
            R.drawable.newssdk_local_weather_icon39,
            R.drawable.newssdk_local_weather_icon40,
            R.drawable.newssdk_local_weather_icon41,
            R.drawable.newssdk_local_weather_icon42,
            R.drawable.newssdk_local_weather_icon43
    };

    /**
     * Refreshed from preferences on every updateView. The root click report reads it later, so a
     * click reports the city that was current at the last update.
     */
    CityModel showCity;

    public ContainerWeather(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public ContainerWeather(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * The layout's root must be a ContainerWeather, or the cast fails. Inflation runs
     * onFinishInflate and so initView before setTemplateData, which means every child view is
     * already bound when updateView first runs.
     */
    public static ContainerWeather create(Context context, TemplateWeather templateWeather) {
        ContainerWeather item = (ContainerWeather) View.inflate(context, R.layout.newssdk_local_header_weather, null);
        item.setTemplateData(templateWeather);
        return item;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor no views are looked up, so every child field stays null there.
        if (!isInEditMode()) {
            initView();
        }
    }

    public void initView() { //用findviewbyid去找到每个元素进行赋值
        mRoot = this;
        mCityChang = (LinearLayout) findViewById(R.id.tv_local_weather_citychang);
        mTodayPm25 = (TextView) findViewById(R.id.local_weather_pmcount);
        mTodayWeatherImg = (ImageView) findViewById(R.id.iv_local_weather_td_img);
        mTodayMomentCentigrade = (TextView) findViewById(R.id.tv_local_weather_moment_centigrade);
        mTodayCentigrade = (TextView) findViewById(R.id.local_weather_td_day_centigrade);
        mTodayWeather = (TextView) findViewById(R.id.tv_local_weather_td_day_text);
        mTodayWindtype = (TextView) findViewById(R.id.tv_local_weather_td_day_windtype);
        mTodayWindpower = (TextView) findViewById(R.id.tv_local_weather_td_day_windpower);

        mTommorowPm25 = (TextView) findViewById(R.id.local_weather_tm_pm25);
        mTommorowWeatherImg = (ImageView) findViewById(R.id.iv_local_weather_tm_img);
        mTommorowCentigrade = (TextView) findViewById(R.id.local_weather_tm_day_centigrade);
        mTommorowWeather = (TextView) findViewById(R.id.tv_local_weather_tm_day_text);

        mAlertLayout = (LinearLayout) findViewById(R.id.ll_local_weather_alert);
        mAlertIcon = (TextView) findViewById(R.id.tv_local_weather_alert_icon);
        mAlertMsg = (TextView) findViewById(R.id.tv_local_weather_alert_msg);
        mTranslucentMask = findViewById(R.id.newssdk_local_weather_translucent_mask);
    }

    /**
     * Returns early on null or on the same instance. Binding a template twice therefore neither
     * repaints the card nor registers the listeners a second time.
     */
    public void setTemplateData(TemplateWeather templateWeather) { //这里有一个if判断判断是不是weather，是的话把获取的templateWeather赋值给mTemplateWeather,继而赋值给sceneThemeId、sceneThem等
        if (templateWeather == null || !(templateWeather instanceof TemplateWeather) || mTemplateWeather == templateWeather) {
            return;
        }

        this.mTemplateWeather = templateWeather;
        sceneThemeId = ThemeManager.getThemeIdWithScene(templateWeather.rootScene, templateWeather.rootSubscene);
        sceneTheme = ThemeManager.getThemeRStyleWithScene(templateWeather.rootScene, templateWeather.rootSubscene);
        // On the news, video and app info page scenes a transparent theme is not kept. It is
        // replaced by the default id and style, which are set together so they stay paired.
        if (templateWeather.scene == NewsSDK.getNewsInfoPageScene() || templateWeather.scene == NewsSDK.getVideoInfoPageScene() ||
                templateWeather.scene == NewsSDK.getAppInfoPageScene()) {
            if (sceneThemeId == ThemeManager.THEME_ID_TRANSPARENT) {
                sceneThemeId = ThemeManager.THEME_ID_DEFAULT;
                sceneTheme = ThemeManager.THEME_R_STYLE_DEFAULT;
            }
        }

        mSceneCommData = templateWeather.getSceneCommData();
        // Runs before the two registrations below. A theme or global change can therefore only
        // reach this view once the card has been filled.
        updateView();

        // Both registrations are keyed by root scene, root subscene and uniqueid. onThemeChanged
        // relies on this, because it can only be called after a template has been stored.
        ThemeManager.registerSceneThemeChangeByUniqueid(templateWeather.rootScene, templateWeather.rootSubscene, templateWeather.uniqueid, this);
        GlobalControlManager.registerGlobalChangeByUniqueid(templateWeather.rootScene, templateWeather.rootSubscene, templateWeather.uniqueid, this);
    }

    public void updateView() {
        if (mTemplateWeather == null) {
            return;
        }

        // Registration happens before the thread check. A call from a background thread has
        // already registered the view when it throws.
        ViewStatusSync.register(mTemplateWeather.scene, mTemplateWeather.subscene, mTemplateWeather.uniqueid, this);

        if (Looper.myLooper() != Looper.getMainLooper()) {
            // All steps below touch views, so any call off the main thread fails here instead of
            // corrupting UI state.
            throw new RuntimeException("must called in Main thread");
        }

        // Entry 0 is read as today and entry 1 as tomorrow, so the list must hold both entries
        // before either is read. Layout runs before text, image and colour so that visibility is settled
        // first.
        if (mTemplateWeather != null && mTemplateWeather.weatherList != null && mTemplateWeather.weatherList.size() > 1) {
            updateLayout();
            initClick();
            updateText();
            updateImage();
            updateBgColor();
        }
        // The report's ext value is "0" when no show city is stored, and otherwise "1_" followed
        // by the city's c field.
        showCity = LocalPrefHelper.getShowCity(getContext());
        if (showCity == null) {
            ReportManager.reportNewsPvUrlBySceneCo(getContext(), mSceneCommData, "bendi-weather",
                    "list_top",
                    SdkConst.getNewsCommonPvReportUrl(), null, "&ext=0");
        } else {
            ReportManager.reportNewsPvUrlBySceneCo(getContext(), mSceneCommData, "bendi-weather",
                    "list_top",
                    SdkConst.getNewsCommonPvReportUrl(), null, "&ext=1_" + showCity.c);
        }
    }

    /**
     * Every toggled view is first reset to VISIBLE and then hidden only when its condition holds.
     * A reused card therefore does not keep a state from an earlier template.
     */
    private void updateLayout() {
        mTommorowPm25.setVisibility(VISIBLE);
        // Tomorrow's PM2.5 badge is hidden only when both curpm and quality equal "-1". One "-1"
        // alone keeps it visible, and updateText then shows just the other part.
        if (mTemplateWeather.weatherList.get(1) != null && mTemplateWeather.weatherList.get(1).pm25 != null
                && "-1".equals(mTemplateWeather.weatherList.get(1).pm25.curpm)
                && mTemplateWeather.weatherList.get(1).pm25.quality.equals("-1")) {
            mTommorowPm25.setVisibility(GONE);
        }
        mTodayPm25.setVisibility(VISIBLE);
        if (mTemplateWeather.weatherList.get(0) != null && mTemplateWeather.weatherList.get(0).pm25 != null
                && "-1".equals(mTemplateWeather.weatherList.get(0).pm25.curpm)
                && mTemplateWeather.weatherList.get(0).pm25.quality.equals("-1")) {
            mTodayPm25.setVisibility(GONE);
        }
        mAlertLayout.setVisibility(GONE);
        // The alert row needs alarmTp1, alarmTp2 and alarmTp2Color to all be non-empty. Showing it
        // also clears the root padding.
        if (mTemplateWeather.alertList != null && mTemplateWeather.alertList.size() > 0 && mTemplateWeather.alertList.get(0) != null &&
                !TextUtils.isEmpty(mTemplateWeather.alertList.get(0).alarmTp1) &&
                !TextUtils.isEmpty(mTemplateWeather.alertList.get(0).alarmTp2) &&
                !TextUtils.isEmpty(mTemplateWeather.alertList.get(0).alarmTp2Color)) {
            mRoot.setPadding(0, 0, 0, 0);
            mAlertLayout.setVisibility(VISIBLE);
        }
        mTodayWindtype.setVisibility(VISIBLE);
        // The wind type is hidden only when realtime exists with an empty windtype. With no
        // realtime object at all the view stays visible.
        if (mTodayWindtype != null && mTemplateWeather.realtime != null && TextUtils.isEmpty(mTemplateWeather.realtime.windtype)) {
            mTodayWindtype.setVisibility(GONE);
        }
    }

    /**
     * Called on every updateView, so each call replaces the previous listeners instead of adding
     * more.
     */
    private void initClick() {
        if (mCityChang != null) {
            mCityChang.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The throttle is checked before anything else, so a rejected click neither
                    // navigates nor reports.
                    if (isClickTooFast()) {
                        return;
                    }

                    Bundle bundle = new Bundle();
                    // The scene data travels to the city list page as a JSON string under this
                    // key.
                    bundle.putString("extra_key_scene_comm_data", mSceneCommData.toJsonString());
                    ActionJump.actionJumpCityListPage(getContext(), bundle);

                    // The report uses the selected city read at click time, which is a separate
                    // preference from the show city used by the page-view report.
                    CityModel city = LocalPrefHelper.getSelectCity(getContext());
                    if (city == null) {
                        ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "bendi-city-weather",
                                "list_top",
                                SdkConst.getNewsCommonClickReportUrl(), null, "&ext=0");
                    } else {
                        ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "bendi-city-weather",
                                "list_top",
                                SdkConst.getNewsCommonClickReportUrl(), null, "&ext=1_" + city.c);
                    }
                }
            });
        }

        if (mRoot != null) {
            mRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        return;
                    }

                    // A click on the card does nothing unless the template carries an h5url. Only
                    // then does it open the web page and send a report.
                    if (!TextUtils.isEmpty(mTemplateWeather.h5url)) {
                        Bundle bundle = new Bundle();
                        // The web page gets a fixed title string and window flags passed through
                        // the bundle.
                        bundle.putString("key_title_str", "天气详情");
                        bundle.putInt("key_window_flags", 4719616);
                        ActionJump.actionJumpAdWebviewWithTemplate(getContext(), mTemplateWeather.h5url, mTemplateWeather, bundle);

                        if (showCity == null) {
                            ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "bendi-weather",
                                    "list_top",
                                    SdkConst.getNewsCommonClickReportUrl(), null, "&ext=0");
                        } else {
                            ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData, "bendi-weather",
                                    "list_top",
                                    SdkConst.getNewsCommonClickReportUrl(), null, "&ext=1_" + showCity.c);
                        }
                    }
                }
            });
        }
    }

    /**
     * PM2.5 text is built as curpm plus a space and then quality, leaving out any part that is
     * empty or "-1". For example, curpm "75" with quality "good" gives "75 good", and curpm "-1"
     * with quality "good" gives "good".
     */
    private void updateText() {
        if (mTemplateWeather != null && mTemplateWeather.weatherList != null && mTemplateWeather.weatherList.size() > 0) {

            String todayPm25Text = "";
            if (mTodayPm25 != null && mTemplateWeather.weatherList.get(0) != null && mTemplateWeather.weatherList.get(0).pm25 != null
                    && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(0).pm25.curpm) && !mTemplateWeather.weatherList.get(0).pm25.curpm.equals("-1")) {
                todayPm25Text = mTemplateWeather.weatherList.get(0).pm25.curpm + " ";
            }

            // The quality is appended only when it is usable. Otherwise the curpm-only string from
            // the step above is kept as it is.
            todayPm25Text = mTodayPm25 != null && mTemplateWeather.weatherList.get(0) != null && mTemplateWeather.weatherList.get(0).pm25 != null
                    && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(0).pm25.quality) && (!mTemplateWeather.weatherList.get(0).pm25.quality.equals("-1")) ?
                    todayPm25Text + mTemplateWeather.weatherList.get(0).pm25.quality : todayPm25Text;

            mTodayPm25.setText(todayPm25Text);

            if (mTodayMomentCentigrade != null && mTemplateWeather.realtime != null && !TextUtils.isEmpty(mTemplateWeather.realtime.centigrade)) {
                mTodayMomentCentigrade.setText(getContext().getString(R.string.newssdk_local_header_weather_centigrade, mTemplateWeather.realtime.centigrade));
            }

            String mTodayCentigradeText = "";
            if (mTodayCentigrade != null && mTemplateWeather.weatherList.get(0) != null &&
                    mTemplateWeather.weatherList.get(0).day != null && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(0).day.centigrade)) {
                // The day temperature goes through the centigrade format resource and is followed
                // by " \n", which puts the night temperature on the next line. When the day value
                // is missing, only the night line is shown.
                mTodayCentigradeText = getContext().getString(R.string.newssdk_local_header_weather_centigrade, mTemplateWeather.weatherList.get(0).day.centigrade) + " \n";
            }

            mTodayCentigradeText = mTodayCentigrade != null && mTemplateWeather.weatherList.get(0) != null &&
                    mTemplateWeather.weatherList.get(0).night != null && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(0).night.centigrade) ?
                    mTodayCentigradeText + getContext().getString(R.string.newssdk_local_header_weather_centigrade, mTemplateWeather.weatherList.get(0).night.centigrade)
                    : mTodayCentigradeText;
            mTodayCentigrade.setText(mTodayCentigradeText);

            if (mTodayWindtype != null && mTemplateWeather.realtime != null && !TextUtils.isEmpty(mTemplateWeather.realtime.windtype)) {
                mTodayWindtype.setText(mTemplateWeather.realtime.windtype);
            }

            if (mTodayWeather != null && mTemplateWeather.realtime != null && !TextUtils.isEmpty(mTemplateWeather.realtime.text)) {
                mTodayWeather.setText(mTemplateWeather.realtime.text);
            }

            if (mTodayWindpower != null && mTemplateWeather.realtime != null && !TextUtils.isEmpty(mTemplateWeather.realtime.windpower)) {
                // Carriage returns, line feeds and spaces are all removed from the wind power, so
                // it always fits on a single line.
                mTodayWindpower.setText(mTemplateWeather.realtime.windpower.replaceAll("\r|\n| ", "").trim());
            }

            String mTommorowPm25Text = "";
            if (mTommorowPm25 != null && mTemplateWeather.weatherList.get(1) != null && mTemplateWeather.weatherList.get(1).pm25 != null
                    && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(1).pm25.curpm) && !mTemplateWeather.weatherList.get(1).pm25.curpm.equals("-1")) {
                mTommorowPm25Text = mTemplateWeather.weatherList.get(1).pm25.curpm + " ";
            }

            mTommorowPm25Text = mTommorowPm25 != null && mTemplateWeather.weatherList.get(1) != null && mTemplateWeather.weatherList.get(1).pm25 != null &&
                    !TextUtils.isEmpty(mTemplateWeather.weatherList.get(1).pm25.quality) && (!mTemplateWeather.weatherList.get(1).pm25.quality.equals("-1")) ?
                    mTommorowPm25Text + mTemplateWeather.weatherList.get(1).pm25.quality : mTommorowPm25Text;

            mTommorowPm25.setText(mTommorowPm25Text);

            String mTommorowCentigradeText = "";
            if (mTommorowCentigrade != null && mTemplateWeather.weatherList.get(1) != null &&
                    mTemplateWeather.weatherList.get(1).day != null && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(1).day.centigrade)) {
                // Tomorrow follows the same day-then-night two-line scheme as today. The only
                // difference is that the day line ends with "\n" without the space.
                mTommorowCentigradeText = getContext().getString(R.string.newssdk_local_header_weather_centigrade, mTemplateWeather.weatherList.get(1).day.centigrade) + "\n";
            }

            mTommorowCentigradeText = mTommorowCentigrade != null && mTemplateWeather.weatherList.get(1) != null
                    && mTemplateWeather.weatherList.get(1).night != null && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(1).night.centigrade) ?
                    mTommorowCentigradeText + getContext().getString(R.string.newssdk_local_header_weather_centigrade, mTemplateWeather.weatherList.get(1).night.centigrade) :
                    mTommorowCentigradeText;
            mTommorowCentigrade.setText(mTommorowCentigradeText);

            if (mTommorowWeather != null && mTemplateWeather.weatherList.get(1) != null && mTemplateWeather.weatherList.get(1).day != null
                    && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(1).day.text)) {
                // Both parts are combined only when day and night text both exist and differ. When
                // they are equal, the day text alone is shown.
                if (mTemplateWeather.weatherList.get(1).night != null && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(1).night.text) &&
                        !mTemplateWeather.weatherList.get(1).day.text.equals(mTemplateWeather.weatherList.get(1).night.text)) {
                    String msg = getContext().getString(R.string.newssdk_local_header_weather_tomorrow_msg, mTemplateWeather.weatherList.get(1).day.text) + mTemplateWeather.weatherList.get(1).night.text;
                    // The combined message is dropped for the day text alone when it is longer
                    // than 12 characters, so the label stays short.
                    if (msg.length() > 12) {
                        mTommorowWeather.setText(mTemplateWeather.weatherList.get(1).day.text);
                    } else {
                        mTommorowWeather.setText(msg);
                    }
                } else {
                    mTommorowWeather.setText(mTemplateWeather.weatherList.get(1).day.text);
                }
            }
        }

        // The alert text is alarmTp1 followed by alarmTp2 run through the alert format resource.
        // Unlike the layout check, this one does not need alarmTp2Color.
        if (mAlertMsg != null && mTemplateWeather.alertList != null && mTemplateWeather.alertList.size() > 0
                && mTemplateWeather.alertList.get(0) != null && !TextUtils.isEmpty(mTemplateWeather.alertList.get(0).alarmTp1)
                && !TextUtils.isEmpty(mTemplateWeather.alertList.get(0).alarmTp2)) {
            String alertMsgText = mTemplateWeather.alertList.get(0).alarmTp1 + getContext().getString(R.string.newssdk_local_header_weather_alertMsg, mTemplateWeather.alertList.get(0).alarmTp2);
            mAlertMsg.setText(alertMsgText);
        }


    }

    /**
     * The today icon comes from realtime.imgid, and tomorrow's icon from the day imgid of entry 1.
     */
    private void updateImage() {
        if (mTemplateWeather != null && mTemplateWeather.realtime != null && !TextUtils.isEmpty(mTemplateWeather.realtime.imgid)) {
            int index = 0;
            try {
                // If the id cannot be parsed, index stays 0 and icon 0 is shown. A parsed value
                // outside 0 to 43 leaves the previous background unchanged.
                index = Integer.valueOf(mTemplateWeather.realtime.imgid.trim());
            } catch (Exception e) {
            }
            if (index >= 0 && index <= 43) {
                mTodayWeatherImg.setBackgroundDrawable(getResources().getDrawable(mImageViews[index]));
            }
            // Ids 0, 1, 3 and 13 have night variants. isNight decides whether the day icon set
            // just above is replaced, so for example imgid "13" at 20:00 under default hours shows
            // the night icon.
            switch (index) {
                case 0:
                    if (isNight()) {
                        mTodayWeatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.newssdk_local_weather_icon0_night));
                    }
                    break;
                case 1:
                    if (isNight()) {
                        mTodayWeatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.newssdk_local_weather_icon1_night));
                    }
                    break;
                case 3:
                    if (isNight()) {
                        mTodayWeatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.newssdk_local_weather_icon3_night));
                    }
                    break;
                case 13:
                    if (isNight()) {
                        mTodayWeatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.newssdk_local_weather_icon13_night));
                    }
                    break;
            }
        }

        if (mTemplateWeather != null && mTemplateWeather.weatherList.get(1) != null && mTemplateWeather.weatherList.get(1).day != null &&
                !TextUtils.isEmpty(mTemplateWeather.weatherList.get(1).day.imgid)) {
            int index = 0;
            try {
                index = Integer.valueOf(mTemplateWeather.weatherList.get(1).day.imgid.trim());
            } catch (Exception e) {
            }
            // Tomorrow always uses the day icon set. No night variant is applied here.
            if (index >= 0 && index <= 43) {
                mTommorowWeatherImg.setBackgroundDrawable(getResources().getDrawable(mImageViews[index]));
            }
        }
    }

    /**
     * The root gets the day or night gradient from isNight. Each PM2.5 badge then gets a rounded
     * solid drawable with a 4dp radius, coloured by its level.
     */
    private void updateBgColor() {
        if (mRoot != null) {
            if (!isNight()) {
                mRoot.setBackgroundDrawable(getResources().getDrawable(R.drawable.newssdk_bg_weather_gradient_day));
            } else {
                mRoot.setBackgroundDrawable(getResources().getDrawable(R.drawable.newssdk_bg_weather_gradient_night));
            }
        }
        // Fully transparent by default. A level outside 1 to 6, or a missing level, leaves the
        // badge background invisible.
        String colour = "#00000000";
        if (mTemplateWeather != null) {

            if (mTodayPm25 != null && mTemplateWeather.weatherList.get(0) != null && mTemplateWeather.weatherList.get(0).pm25 != null &&
                    !TextUtils.isEmpty(mTemplateWeather.weatherList.get(0).pm25.level)) {
                // If the level text cannot be parsed, index stays 1 and the badge gets the first
                // colour. For example, level "3" gives "#eca746".
                int index = 1;
                try {
                    index = Integer.valueOf(mTemplateWeather.weatherList.get(0).pm25.level.trim());
                } catch (Exception e) {
                }
                switch (index) {
                    case 1:
                        colour = mBgColor[0];
                        break;
                    case 2:
                        colour = mBgColor[1];
                        break;
                    case 3:
                        colour = mBgColor[2];
                        break;
                    case 4:
                        colour = mBgColor[3];
                        break;
                    case 5:
                        colour = mBgColor[4];
                        break;
                    case 6:
                        colour = mBgColor[5];
                        break;
                }
            }
            Drawable mBgDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4.0F), 0, Color.parseColor(colour), false);
            mTodayPm25.setBackgroundDrawable(mBgDrawable);

            // The colour is reset so that tomorrow's badge does not inherit today's colour.
            colour = "#00000000";
            if (mTommorowPm25 != null && mTemplateWeather.weatherList.get(1) != null && mTemplateWeather.weatherList.get(1).pm25 != null
                    && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(1).pm25.level)) {
                int index = 1;
                try {
                    index = Integer.valueOf(mTemplateWeather.weatherList.get(1).pm25.level.trim());
                } catch (Exception e) {
                }
                switch (index) {
                    case 1:
                        colour = mBgColor[0];
                        break;
                    case 2:
                        colour = mBgColor[1];
                        break;
                    case 3:
                        colour = mBgColor[2];
                        break;
                    case 4:
                        colour = mBgColor[3];
                        break;
                    case 5:
                        colour = mBgColor[4];
                        break;
                    case 6:
                        colour = mBgColor[5];
                        break;
                }
            }
            mBgDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4.0F), 0, Color.parseColor(colour), false);
            mTommorowPm25.setBackgroundDrawable(mBgDrawable);
        }
        // Color.parseColor throws on a malformed colour string. The try block keeps a bad
        // alarmTp2Color from aborting the update, and the icon just keeps its earlier background.
        if (mTemplateWeather.alertList != null && mTemplateWeather.alertList.size() > 0 && mTemplateWeather.alertList.get(0) != null && !TextUtils.isEmpty(mTemplateWeather.alertList.get(0).alarmTp2Color)) {
            try {
                if (mAlertIcon != null) {
                    Drawable mBgDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 2.0F), 0, Color.parseColor(mTemplateWeather.alertList.get(0).alarmTp2Color.trim()), false);
                    mAlertIcon.setBackgroundDrawable(mBgDrawable);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPause() {
    }

    /**
     * Day or night can flip while the view is paused, so resuming repaints the icons and
     * gradients. Text and layout are not refreshed here.
     */
    @Override
    public void onResume() {
        // Uses the same two-entry guard as updateView, because both repaint methods read entry 1.
        if (mTemplateWeather != null && mTemplateWeather.weatherList != null && mTemplateWeather.weatherList.size() > 1) {
            updateImage();
            updateBgColor();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onTimer() {
    }

    @Override
    public void enableNoImageModeNotify(boolean enable) {
    }

    @Override
    public void forceShowOnTopNotify(boolean forceShowOnTop) {
    }

    @Override
    public void forceJumpVideoDetailNotify(boolean video) {
    }

    @Override
    public void forceShowFullscreenNotify(boolean fullscreen) {
    }

    @Override
    public void forceHideIgnoreButtonNotify(boolean fullscreen) {
    }

    @Override
    public void onFocus(boolean isFocusTrue) {
    }

    /**
     * Applies the same info-page rule as setTemplateData: a transparent theme becomes the default.
     */
    @Override
    public void onThemeChanged(int themeId, int theme) {
        sceneThemeId = themeId;
        sceneTheme = theme;
        if (getTemplate().scene == NewsSDK.getNewsInfoPageScene() || getTemplate().scene == NewsSDK.getVideoInfoPageScene() ||
                getTemplate().scene == NewsSDK.getAppInfoPageScene()) {
            if (sceneThemeId == ThemeManager.THEME_ID_TRANSPARENT) {
                sceneThemeId = ThemeManager.THEME_ID_DEFAULT;
                sceneTheme = ThemeManager.THEME_R_STYLE_DEFAULT;
            }
        }
        // The translucent mask is visible only under the night theme id. Every other theme hides
        // it.
        mTranslucentMask.setVisibility(GONE);
        if (sceneThemeId == ThemeManager.THEME_ID_NIGHT) {
            mTranslucentMask.setVisibility(VISIBLE);
        }
    }

    public TemplateBase getTemplate() {
        return mTemplateWeather;
    }

    /**
     * Returns true before today's start time or at or after today's end time. The defaults are
     * 06:00 and 18:00 on the device calendar for the current date.
     */
    public boolean isNight() {
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
        String str = dfs.format(currentTime);
        Calendar startTime = Calendar.getInstance();
        // forces the calendar fields to be computed before they are changed
        startTime.get(Calendar.HOUR_OF_DAY);
        startTime.set(Calendar.HOUR_OF_DAY, 6);
        startTime.set(Calendar.SECOND, 0);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.MILLISECOND, 0);
        long midnight = startTime.getTimeInMillis();
        startTime.set(Calendar.HOUR_OF_DAY, 18);
        startTime.set(Calendar.SECOND, 0);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.MILLISECOND, 0);
        long sunset = startTime.getTimeInMillis();

        // When entry 0 has both a day time and a night time, each is parsed with today's date in
        // the "yyyy-MM-dd HH:mm" pattern and replaces the matching default. For example, "05:30"
        // and "19:10" make 19:10 exactly count as night.
        if (mTemplateWeather.weatherList.get(0) != null && mTemplateWeather.weatherList.get(0).day != null && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(0).day.time) &&
                mTemplateWeather.weatherList.get(0) != null && mTemplateWeather.weatherList.get(0).night != null && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(0).night.time)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // If the second parse fails, the first value is already stored. The start time can
                // then come from the template while the end time keeps its 18:00 default.
                midnight = sdf.parse(str + " " + mTemplateWeather.weatherList.get(0).day.time.trim()).getTime();
                sunset = sdf.parse(str + " " + mTemplateWeather.weatherList.get(0).night.time.trim()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return (currentTime < midnight || currentTime >= sunset);
    }

    /**
     * Uses SystemClock.uptimeMillis, so wall-clock changes do not affect it. A rejected click does
     * not move the timestamp: clicks at 1000, 1300 and 1600 give false, true and false, because
     * 1300 is only 300 ms after 1000, and 1600 is 600 ms after 1000.
     */
    static boolean isClickTooFast() {
        long nowTime = SystemClock.uptimeMillis();
        if (Math.abs(nowTime - mLastClick) < mClickInterval) {
            return true;
        }
        mLastClick = nowTime;
        return false;
    }
}
