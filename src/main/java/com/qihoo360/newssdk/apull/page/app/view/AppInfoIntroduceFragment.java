/*
 * Shows the introduction tab of an app detail page: a brief that expands to reveal permissions,
 * safety, fee and ad badges, a screenshot strip, deduplicated tags, version details, recommended
 * app cards, and feedback and history links. The host calls setScrollTabHolder and setHeadResetter
 * before the view is built. onCreateView looks up the views and posts loadInfo, which fills them
 * from the ApkDetailResInfo through refreshUI. Recommended templates arrive through
 * setRecommendApp. Their rendering waits while the scroll view is moving and runs once scrolling
 * stops. After each render, a WeakHandler message polls the cards to report page views, and
 * onDestroyView cancels the poll.
 */
package com.qihoo360.newssdk.apull.page.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.page.AppHistoryVersionActivity;
import com.qihoo360.newssdk.apull.page.ApullAdWebViewPage;
import com.qihoo360.newssdk.apull.page.app.permission.PermissionUtlils;
import com.qihoo360.newssdk.apull.page.app.utils.ApkDetailResInfo;
import com.qihoo360.newssdk.apull.page.app.utils.ApkHistoryVersionResInfo;
import com.qihoo360.newssdk.apull.page.app.utils.Consts;
import com.qihoo360.newssdk.apull.page.app.utils.HeadResetterHolder;
import com.qihoo360.newssdk.apull.page.app.utils.HeadResetterProxy;
import com.qihoo360.newssdk.apull.page.app.utils.ScrollTabHolder;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.view.ApullContainerBase;
import com.qihoo360.newssdk.apull.view.ApullContainerFactory;
import com.qihoo360.newssdk.apull.view.action.ApullActionJumpUtil;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.video.widget.WeakHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class AppInfoIntroduceFragment extends Fragment implements
        View.OnClickListener, HeadResetterHolder, WeakHandler.IWeakHandleMsg {
    private final boolean DEBUG = NewsSDK.isDebug();
    private final String TAG = "IntroduceFragment";
    /**
     * Caps both the thumbnail list and the full-size click list at six entries.
     */
    private static final int MAX_THUM_SHOW = 6;

    private TextView mAppDescView;
    private View mPermissionView;

    private HorizontalImageView mThumbView;
    private AppInfoTagView mTagsView;

    private TextView mSafeinfoAdText;
    private TextView mSafeinfoFeeText;
    private TextView mSafeinfoProtectText;
    private TextView mSafeinfoSafeText;
    private TextView mSafeinfoSafeIcon;
    private View mBasicInfoBriefLayout;
    private View mVersionLayout;
    private TextView mVersionTimeCorpView;
    private TextView mVersionNameView;
    private TextView mTagsTitleText;

    private View mTagsLayout;
    private View mTagsDivider;
    private TextView mVersionTitleText;

    /**
     * Stays -1 until setScrollTabHolder runs. onCreateView hands it to the scroll view together
     * with mScrollTabHolder.
     */
    private int mPageIndex = -1;
    protected ScrollTabHolder mScrollTabHolder;
    private ApkDetailResInfo mApp;

    private ImageView mSafeinfoAdIcon;
    private ImageView mSafeinfoFeeIcon;
    private ImageView mSafeinfoExpandImage;
    private View mSafeinfoProtect;
    private View mSafeinfoExpand;
    private View mVersionDivider;
    private int mTextColorDark;
    private int mTextColorLight;
    private TextView mRecommendTitleText;
    private LinearLayout mRecommendTitle;
    private TextView mRecommendTitleMore;
    private CommonScrollView mScrollView;
    /**
     * Survives later refreshes, because setBasicInfoView reapplies it and onClick only flips it.
     */
    private boolean isExpanded = false;

    private SceneCommData mSceneCommData;
    private List<ApullTemplateBase> mRecommendTemplates;

    /**
     * Holds recommendation renders that were requested while the list was scrolling. The
     * scroll-stop callback posts them in insertion order and then empties the list.
     */
    final List<Runnable> mPendingRunnable = new ArrayList<Runnable>();
    /**
     * Written only by the scroll listener, and read by setRecommendApp to choose between posting
     * at once and queueing.
     */
    boolean mIsScroll;

    View mRootView;
    private Context mContext;
    /**
     * Set in onDestroyView so that a loadInfo posted from onCreateView does nothing if the view is
     * torn down before it runs.
     */
    private boolean mDestroyed = false;
    /**
     * Passes this fragment as the message target, so delayed messages land in handleMsg.
     */
    WeakHandler mHandler = new WeakHandler(this);
    private final int MSG_LOOP_CHECK_PV_REPORT = 0x1;
    private final int LOOP_CHECK_PV_REPORT_TIME = 500/*ms*/;

    /**
     * Must run before onCreateView. The scroll view receives the holder and page index there, and
     * loadInfo fills the page only when mApp is already set.
     */
    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder,
                                   int position, ApkDetailResInfo apkResInfo, SceneCommData sceneData) {
        mScrollTabHolder = scrollTabHolder;
        mPageIndex = position;
        mApp = apkResInfo;
        this.mSceneCommData = sceneData;

    }

    public CommonScrollView getScrollView() {
        return this.mScrollView;
    }

    /**
     * Dereferences mRootView, so it must be called after onCreateView. Each call replaces the
     * template list, renders it, and then restarts the page-view poll.
     */
    public void setRecommendApp(List<ApullTemplateBase> templates) {
        if (DEBUG) {
            Log.d(TAG, "setRecommendApp templates = "
                    + templates);
        }
        this.mRecommendTemplates = templates;

        Runnable task = new Runnable() {
            @Override
            public void run() {
                refreshRecommendApp();
                mHandler.sendEmptyMessageDelayed(MSG_LOOP_CHECK_PV_REPORT,
                        LOOP_CHECK_PV_REPORT_TIME);
            }
        };
        // Rebuilding the card container during a scroll is deferred. The task then runs from
        // onScrollStateChanged once the state returns to 0.
        if (!mIsScroll) {
            mRootView.post(task);
        } else {
            mPendingRunnable.add(task);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mDestroyed = false;
        mRootView = inflater.inflate(R.layout.newssdk_appdetail_info_fragment,
                container, false);
        mContext = inflater.getContext();
        mScrollView = (CommonScrollView) mRootView
                .findViewById(R.id.common_scroll_view);
        mScrollView.setScrollTabHolder(this.mScrollTabHolder, mPageIndex);
        mScrollView.setOnScrollListener(new CommonScrollView.ScrollListener() {

            @Override
            public void onScroll(int y) {

            }

            @Override
            public void onScrollStateChanged(int scrollState) {
                // Queued tasks are posted rather than run inline, so they execute on a later pass
                // of the UI loop after this callback returns.
                if (scrollState == 0) {
                    // 停止滑动
                    mIsScroll = false;
                    for (Runnable runnable : mPendingRunnable) {
                        mRootView.post(runnable);
                    }
                    mPendingRunnable.clear();
                } else {
                    // 滑动中
                    mIsScroll = true;
                }
            }
        });
        // Sizes the header placeholder to the host's header height, so the content starts below
        // the shared header. If no resetter was set, the placeholder keeps its layout size.
        HeadResetterProxy aHeadResetter = getHeadResetter();
        if ( aHeadResetter!= null ) {
            aHeadResetter.resetHeader(
                    mRootView.findViewById(R.id.view_header_placeholder),
                    aHeadResetter.getHeadHeight());
        }
        initView();
        // Posting defers filling the views until after the view is returned and attached. loadInfo
        // checks mDestroyed in case the view is gone by then.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                loadInfo();
            }
        });
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        mDestroyed = true;
        // Drops any pending poll, so handleMsg cannot walk a container whose view is being
        // destroyed.
        mHandler.removeMessages(MSG_LOOP_CHECK_PV_REPORT);
        super.onDestroyView();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        initThumbView();
        initBasicInfoView();
        initTagsView();
        initVersionView();
        initRecommendApps();
        // These two colors are read later by the set* methods. Those methods run only from the
        // posted loadInfo, which always comes after initView.
        mTextColorDark = mContext.getResources().getColor(
                R.color.info_special_dark);
        mTextColorLight = mContext.getResources().getColor(
                R.color.info_special_light);
    }

    /**
     * Does nothing when mApp was never supplied, which leaves the placeholders from initView on
     * screen.
     */
    final void loadInfo() {
        if (mDestroyed)
            return;
        if (mApp != null) {
            refreshUI();
        }
    }

    private void initThumbView() {
        mThumbView = (HorizontalImageView) mRootView
                .findViewById(R.id.thumb_view);
        // 此处为了显示占位的图像，写死长度到4
        ArrayList<String> imageUrls = new ArrayList<String>();
        // Fills the strip with SCROLL_IMAGE_INIT_SIZE (4) empty URLs as placeholders.
        // setScrollImageView replaces them only when it finds at least one usable URL.
        while (imageUrls.size() < SCROLL_IMAGE_INIT_SIZE) {
            imageUrls.add("");
        }
        mThumbView.setData(imageUrls, imageUrls, mSceneCommData);
    }

    private void initBasicInfoView() {
        mBasicInfoBriefLayout = mRootView
                .findViewById(R.id.app_info_brief_container);
        mAppDescView = (TextView) mRootView.findViewById(R.id.detail_info);
        mAppDescView.setOnClickListener(this);

        mPermissionView = mRootView.findViewById(R.id.permission_container);

        mSafeinfoSafeIcon = (TextView) mRootView
                .findViewById(R.id.app_safe_info_icon);
        mSafeinfoSafeText = (TextView) mRootView
                .findViewById(R.id.app_safe_info_text);

        mSafeinfoFeeIcon = (ImageView) mRootView
                .findViewById(R.id.app_fee_info_icon);
        mSafeinfoFeeText = (TextView) mRootView
                .findViewById(R.id.app_fee_info_text);

        mSafeinfoAdIcon = (ImageView) mRootView
                .findViewById(R.id.app_ad_info_icon);
        mSafeinfoAdText = (TextView) mRootView.findViewById(R.id.app_ad_info_text);

        mSafeinfoProtect = mRootView.findViewById(R.id.app_protect_info_container);
        mSafeinfoProtectText = (TextView) mRootView
                .findViewById(R.id.app_protect_info_text);

        mSafeinfoExpand = mRootView.findViewById(R.id.app_info_expand);
        mSafeinfoExpand.setOnClickListener(this);
        mSafeinfoExpandImage = (ImageView) mRootView
                .findViewById(R.id.expand_view);
    }

    private void initTagsView() {
        mTagsLayout = mRootView.findViewById(R.id.app_info_tags_container);
        mTagsView = (AppInfoTagView) mRootView.findViewById(R.id.appinfotagView);
        mTagsTitleText = (TextView) mRootView
                .findViewById(R.id.app_info_tag_title);
        mTagsDivider = mRootView
                .findViewById(R.id.app_info_tags_container_devider);
    }

    private void initVersionView() {
        mVersionLayout = mRootView.findViewById(R.id.app_info_version_container);
        mVersionTimeCorpView = (TextView) mRootView.findViewById(R.id.version_info1);
        mVersionNameView = (TextView) mRootView.findViewById(R.id.version_info2);
        mVersionTimeCorpView.setVisibility(View.GONE);//没有获取到
        mVersionNameView.setVisibility(View.GONE);
        mVersionTitleText = (TextView) mRootView
                .findViewById(R.id.app_version_tag_title);
        mVersionDivider = mRootView
                .findViewById(R.id.app_info_version_container_devider);
    }

    private LinearLayout mRecommendAppsLayout;
    private LinearLayout mRecommendContainer;

    private void initRecommendApps() {
        mRecommendAppsLayout = (LinearLayout) mRootView
                .findViewById(R.id.app_info_recommend_apps);
        mRecommendContainer = (LinearLayout) mRootView
                .findViewById(R.id.recommend_apps_container);
        mRecommendTitle = (LinearLayout) mRootView
                .findViewById(R.id.recommend_apps_title_ll);
        mRecommendTitleText = (TextView) mRootView
                .findViewById(R.id.recommend_apps_title);
        mRecommendTitleMore = (TextView) mRootView
                .findViewById(R.id.recommend_apps_title_more);
        mRecommendTitle.setOnClickListener(this);
    }

    /**
     * Fills each section from mApp, then starts the page-view poll after the recommended cards are
     * built. It also inflates the feedback and history row on first use.
     */
    private void refreshUI() {
        if (mApp != null) {
            setBasicInfoView();
            setScrollImageView();
            setTagsView();
            setVersionView();
            refreshRecommendApp();
            mHandler.sendEmptyMessageDelayed(MSG_LOOP_CHECK_PV_REPORT, LOOP_CHECK_PV_REPORT_TIME);
            initFeedbackView();
        }
    }

    private void setBasicInfoView() {
        // Applies the current isExpanded value, so a refresh keeps the brief's collapsed or
        // expanded state.
        setNormalContentVisible(isExpanded);
        // 设置安全信息View
        setSafeInfo();
        // 设置背景
        if (mApp.bSpecial && mApp.bDarkBg) {
            mBasicInfoBriefLayout.setBackgroundColor(mApp.mBgColor);
            mRootView.setBackgroundColor(mApp.mWindowBgColor);
        }
    }

    private void setNormalContentVisible(boolean visible) {
        // Passing false makes the brief carry a colored category tag. If the brief is empty, the
        // previous text stays.
        String briefString = buildBriefString(mContext, mApp, false);
        if (!TextUtils.isEmpty(briefString)) {
            mAppDescView.setText(Html.fromHtml(briefString));
        }

        // Collapsed shows two lines of the brief; expanded allows up to 50.
        mAppDescView.setMaxLines(visible ? 50 : 2);

        int imageId;
        if (mApp.bSpecial && mApp.bDarkBg) {
            imageId = visible ? R.drawable.newssdk_info_safe_appinfo_unexpand_white
                    : R.drawable.newssdk_info_safe_appinfo_expand_white;
        } else {
            imageId = visible ? R.drawable.newssdk_info_safe_appinfo_unexpand
                    : R.drawable.newssdk_info_safe_appinfo_expand;
        }
        mSafeinfoExpandImage.setImageResource(imageId);

        // 显示或隐藏权限信息
        mPermissionView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The permission rows are built only on the first expand. Later expands find content_root
        // already filled and skip rebuilding.
        if (visible) {
            setPermissionView(mContext, mApp, mApp.usesPermission, mRootView);
        }

    }

    private void setPermissionView(final Context context,
                                   final ApkDetailResInfo apkDetail, String usesPermission, View contentView) {

        // Groups permissions by an integer key. Each group yields one row with its group name and
        // its permission descriptions.
        final HashMap<Integer, PermissionUtlils.PermGroupInfos> permInfos = PermissionUtlils
                .getPermInfos(context, usesPermission);

        if (apkDetail != null && apkDetail.bSpecial && apkDetail.bDarkBg) {
            TextView title = (TextView) contentView
                    .findViewById(R.id.permission_title);
            title.setTextColor(context.getResources().getColor(
                    R.color.info_special_dark));
        }

        // When no permission groups are found, the title and the row container are hidden instead
        // of left empty.
        if (permInfos != null && permInfos.size() > 0) {

            final LayoutInflater inflater = LayoutInflater.from(context);
            final ViewGroup root = (ViewGroup) contentView
                    .findViewById(R.id.content_root);
            // This guard is what keeps repeated expand taps from adding duplicate rows.
            if (root.getChildCount() == 0) {
                for (final int perm : permInfos.keySet()) {
                    final LinearLayout child = (LinearLayout) inflater.inflate(
                            R.layout.newssdk_permission_item, root, false);
                    child.findViewById(R.id.content).setVisibility(View.GONE);

                    TextView textview = (TextView) child.findViewById(R.id.title);
                    textview.setVisibility(View.VISIBLE);
                    textview.setText(permInfos.get(perm).groupName);

                    if (apkDetail != null && apkDetail.bSpecial
                            && apkDetail.bDarkBg) {
                        textview.setTextColor(context.getResources().getColor(
                                R.color.info_special_dark));
                    }

                    final List<PermissionUtlils.PermInfo> info = permInfos.get(perm).permInfos;
                    final List<String> list = new ArrayList<String>();
                    for (PermissionUtlils.PermInfo temp : info) {
                        list.add(temp.desc);
                    }
                    // Orders the descriptions shortest first, using StrLenComparator.
                    Collections.sort(list, new StrLenComparator());

                    final AppInfoPermissionView view = (AppInfoPermissionView) child.findViewById(R.id.permission_desc_tagView);
                    // Fills the tag view only after its first layout, when its size is known. The
                    // listener removes itself first so it runs once. removeOnGlobalLayoutListener
                    // exists only from API 16 (Jelly Bean); older releases use the deprecated
                    // name.
                    view.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    } else {
                                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }

                                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            1.0f));
                                    if (list.size() > 0) {
                                        view.setVisibility(View.VISIBLE);
                                        view.setApkDetailInfo(apkDetail);
                                        view.setChildViewAndData(list);
                                    }
                                }
                            }
                    );
                    root.addView(child);

                }
            }

        } else {
            View title = contentView.findViewById(R.id.permission_title);
            title.setVisibility(View.GONE);
            View contentRoot = contentView.findViewById(R.id.content_root);
            contentRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Sorts by ascending length and breaks ties in reverse lexicographic order. For example, "ab",
     * "ac" and "b" sort to "b", "ac", "ab".
     */
    private static class StrLenComparator implements Comparator<String> {
        @Override
        public int compare(String o1, String o2) {
            if (o1.length() > o2.length()) {
                return 1;
            } else if (o1.length() < o2.length()) {
                return -1;
            } else {
                return o2.compareTo(o1);
            }
        }
    }

    /**
     * Returns "" when the app is null, its brief is empty, or nothing is left after filtering and
     * trimming. Otherwise, in non-manager mode, the brief is wrapped with a category tag whose
     * color is a six-digit hex string.
     */
    private String buildBriefString(Context context, ApkDetailResInfo appDetail,
                                    boolean isManager) {
        if (appDetail != null && !TextUtils.isEmpty(appDetail.brief)) {
            String brief = isManager ? appDetail.brief : StringUtils
                    .filterSpace(appDetail.brief);
            brief = brief.trim();
            if (!TextUtils.isEmpty(brief)) {
                if (!isManager) {
                    String tag = TextUtils.isEmpty(appDetail.tag) ? context
                            .getString(R.string.apullsdk_info_category_default)
                            : appDetail.tag;
                    // The parsed color is opaque (0xFF29A600), so toHexString yields "ff29a600".
                    // The substring below keeps the last six digits, "29a600", dropping the alpha.
                    String colorHex = Integer.toHexString(Color.parseColor("#29a600"));
                    if (appDetail.bSpecial) {
                        colorHex = Integer.toHexString(appDetail.mThemeColor);
                    }

                    if (colorHex.length() >= 6) {
                        colorHex = colorHex.substring(colorHex.length() - 6,
                                colorHex.length());
                    }
                    // The resource format receives the color, the tag and the brief in that order.
                    // The result is later passed through Html.fromHtml.
                    brief = String
                            .format(context
                                    .getString(R.string.apullsdk_info_brief_string),
                                    colorHex, tag, brief);
                }
                return brief;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * The main badge is chosen in priority order: leak score when testLeak is set, then the game
     * badge, then safe or unsafe. Fee, ad and protect rows are then set independently.
     */
    private void setSafeInfo() {
        if (mApp.testLeak) {
            int id = R.drawable.apullsdk_info_safe_leak_score_middle;
            int color = mContext.getResources().getColor(R.color.info_safe_yellow);
            // Any leakLevel other than 2 keeps the middle drawable and yellow color. Level 2
            // switches to the high drawable and the normal color.
            if (mApp.leakLevel == 1) {
                id = R.drawable.apullsdk_info_safe_leak_score_middle;
                color = mContext.getResources().getColor(R.color.info_safe_yellow);
            } else if (mApp.leakLevel == 2) {
                id = R.drawable.newssdk_info_safe_leak_score_high;
                color = mContext.getResources().getColor(R.color.info_safe_normal);
            }
            mSafeinfoSafeIcon.setBackgroundResource(id);
            if (100 == mApp.leakScore) {
                mSafeinfoSafeIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
            } else {
                mSafeinfoSafeIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
            }
            mSafeinfoSafeIcon.setText(String.valueOf(mApp.leakScore));
            mSafeinfoSafeIcon.setTextColor(color);
            mSafeinfoSafeText
                    .setText(mContext.getString(R.string.apullsdk_info_safe_leak_score));

        } else if (Consts.ApkType.APKTYPE_GAME == mApp.apkType) {
            mSafeinfoSafeIcon
                    .setBackgroundResource(R.drawable.apullsdk_info_safe_icon_safe_game_event);
            mSafeinfoSafeText.setText(mContext
                    .getString(R.string.apullsdk_info_safe_game_pre_pay));
        } else {
            if (mApp.isSafe) {
                mSafeinfoSafeIcon
                        .setBackgroundResource(R.drawable.apullsdk_info_safe_icon_safe);
                mSafeinfoSafeText.setText(mContext
                        .getString(R.string.apullsdk_info_safe_safe));
            } else {
                mSafeinfoSafeIcon
                        .setBackgroundResource(R.drawable.apullsdk_info_safe_icon_warnning);
                mSafeinfoSafeText
                        .setText(mContext.getString(R.string.apullsdk_info_safe_nosafe));
            }
        }
        // An empty fee text, or one equal to the localized "free" label, shows the free label with
        // the safe icon. Any other text is shown as given, with the warning icon.
        if (TextUtils.isEmpty(mApp.softFreeDisp)
                || TextUtils.equals(
                mContext.getString(R.string.apullsdk_info_safe_fee_free),
                mApp.softFreeDisp)) {
            mSafeinfoFeeIcon
                    .setImageResource(R.drawable.apullsdk_info_safe_icon_safe);
            mSafeinfoFeeText.setText(mContext
                    .getString(R.string.apullsdk_info_safe_fee_free));
        } else {
            mSafeinfoFeeIcon
                    .setImageResource(R.drawable.apullsdk_info_safe_icon_warnning);
            mSafeinfoFeeText.setText(mApp.softFreeDisp);
        }

        // Both light and heavy levels share the warning icon and pick their text by comparing
        // again. Any other level leaves the ad row as it was.
        switch (mApp.adLevel) {
            case Consts.APKAdLevel.ADLEVEL_NONE:
                // 无广告
                mSafeinfoAdIcon.setImageResource(R.drawable.apullsdk_info_safe_icon_safe);
                mSafeinfoAdText.setText(mContext
                        .getString(R.string.apullsdk_info_safe_ad_no));
                break;
            case Consts.APKAdLevel.ADLEVEL_LIGHT:
                // 轻微广告
            case Consts.APKAdLevel.ADLEVEL_WEIGHT:
                // 重度广告
                mSafeinfoAdText.setText(mContext.getString(mApp.adLevel == Consts.APKAdLevel.ADLEVEL_LIGHT ? R.string.apullsdk_info_safe_ad_light
                        : R.string.apullsdk_info_safe_ad_weight));
                mSafeinfoAdIcon.setImageResource(R.drawable.apullsdk_info_safe_icon_warnning);

        }

        // Only the string "1" shows the protect row. Nothing here hides it, so in other cases it
        // keeps its layout visibility.
        if ("1".equals(mApp.is_protect)) {
            mSafeinfoProtect.setVisibility(View.VISIBLE);
        }

        if (mApp.bSpecial && mApp.bDarkBg) {
            mSafeinfoSafeText.setTextColor(mTextColorLight);
            mSafeinfoFeeText.setTextColor(mTextColorLight);
            mSafeinfoAdText.setTextColor(mTextColorLight);
            mSafeinfoProtectText.setTextColor(mTextColorLight);
        }
    }

    private static final int SCROLL_IMAGE_INIT_SIZE = 4;

    /**
     * Prefers the small-thumbnail field and splits it on "|". It keeps non-empty entries that
     * start with "http", skipping duplicates, up to six. For example, "httpA||httpA|ftpB|httpC"
     * gives [httpA, httpC].
     */
    private void setScrollImageView() {
        if (mApp == null) {
            return;
        }
        if (TextUtils.isEmpty(mApp.thumb) && TextUtils.isEmpty(mApp.thrumbSmall)) {
            return;
        }
        String temp = TextUtils.isEmpty(mApp.thrumbSmall) ? mApp.thumb
                : mApp.thrumbSmall;
        String[] split = temp.split("\\|");
        ArrayList<String> imageUrls = new ArrayList<String>();
        for (String item : split) {
            if (!TextUtils.isEmpty(item) && item.startsWith("http")
                    && !imageUrls.contains(item)) {
                imageUrls.add(item);
            }
            // 达到显示的最大值
            if (imageUrls.size() >= MAX_THUM_SHOW) {
                break;
            }
        }
        // With no usable URL, the strip keeps the four placeholders set by initThumbView.
        if (imageUrls.size() > 0) {
            ArrayList<String> clickUrls = getClickImageUrls(imageUrls);
            if (mApp.mBriefVideoInfo != null) {
            	mThumbView.setAppInfobriefVideoInfo(mApp.mBriefVideoInfo);
		    }
            mThumbView.setData(imageUrls, clickUrls, mSceneCommData);
        }
    }

    /**
     * 点击后显示的大图
     */
    private ArrayList<String> getClickImageUrls(ArrayList<String> list) {
        ArrayList<String> urlList = new ArrayList<String>();
        String fullUrls = "";
        switch (NetUtil.getConnectionType(NewsSDK.getContext())) {
            case NetUtil.TYPE_2G:
                fullUrls = mApp.thrumb_2g;
                break;
            case NetUtil.TYPE_3G:
            case NetUtil.TYPE_4G:
                fullUrls = mApp.thrumb_3g;
                break;
            case NetUtil.TYPE_WIFI:
                fullUrls = mApp.thrumb_wifi;
                break;
        }
        String[] urls = TextUtils.isEmpty(fullUrls) ? new String[0] : fullUrls.split("\\|");
        int length = urls.length;
        if (length != 0) {
            for (int i = 0, len = Math.min(length, MAX_THUM_SHOW); i < len; i++) {
                urlList.add(urls[i]);
            }
        }
        if (urlList.size() > 0) {
            return urlList;
        } else {
            return list;
        }
    }

    /**
     * Splits on single spaces and keeps the first occurrence of each tag in its original order.
     * The TreeSet only detects repeats. For example, "game game puzzle" gives [game, puzzle].
     */
    private void setTagsView() {
        if (!TextUtils.isEmpty(mApp.listTag)) {
            mTagsLayout.setVisibility(View.VISIBLE);
            String[] split = mApp.listTag.trim().split(" ");
            // 去重复
            Set<String> set = new TreeSet<String>();
            List<String> list = new ArrayList<String>();
            for (String temp : Arrays.asList(split)) {
                if (set.add(temp)) {
                    list.add(temp);
                }
            }
            mTagsView.setApkDetailInfo(mApp);
            mTagsView.setChildViewAndData(list);

            // 背景颜色
            if (mApp.bSpecial && mApp.bDarkBg) {
                mTagsLayout.setBackgroundColor(mApp.mBgColor);
                mTagsTitleText.setTextColor(mTextColorDark);
            }

        } else {
            // The divider is hidden with the section so that no stray separator remains.
            mTagsLayout.setVisibility(View.GONE);
            mTagsDivider.setVisibility(View.GONE);
        }
    }

    /**
     * The section is hidden only when update time, company and version name are all empty.
     * Otherwise each text is built with its localized label in front.
     */
    private void setVersionView() {
        if (TextUtils.isEmpty(mApp.updateTime) && TextUtils.isEmpty(mApp.corp)
                && TextUtils.isEmpty(mApp.versionName)) {
            mVersionLayout.setVisibility(View.GONE);
            mVersionDivider.setVisibility(View.GONE);
        }else {

            String updateTime = getString(R.string.update_time)
                    + getFormatDate(mApp.updateTime);
            String corporation = getString(R.string.corporation) + mApp.corp;
            String versionName = getString(R.string.app_info_version_text)
                    + mApp.versionName;
            SpannableString updateTimeSP = new SpannableString(updateTime);
            SpannableString corporationSP = new SpannableString(corporation);
            SpannableString versionNameSP = new SpannableString(versionName);

            // With both time and company present, they share one view on two lines. With the time
            // empty, only the company line is shown. With the company empty, only the time line is
            // shown.
            if (!TextUtils.isEmpty(mApp.updateTime)
                    && !TextUtils.isEmpty(mApp.corp)) {
                String comString = updateTimeSP + "\n" + corporationSP;
                updateTimeSP = new SpannableString(comString);
            } else if (TextUtils.isEmpty(mApp.updateTime)) {
                updateTimeSP = corporationSP;
            }
            if (!TextUtils.isEmpty(updateTimeSP)) {
                mVersionTimeCorpView.setVisibility(View.VISIBLE);
                mVersionTimeCorpView.setText(updateTimeSP);
            }
            // The version line appears only with a non-empty version name. Both text views start
            // hidden in initVersionView.
            if (!TextUtils.isEmpty(mApp.versionName)) {
                mVersionNameView.setVisibility(View.VISIBLE);
                mVersionNameView.setText(versionNameSP);
            }

            if (mApp.bSpecial && mApp.bDarkBg) {
                mVersionLayout.setBackgroundColor(mApp.mBgColor);
                mVersionTitleText.setTextColor(mTextColorDark);
                mVersionTimeCorpView.setTextColor(mTextColorLight);
                mVersionNameView.setTextColor(mTextColorLight);
            }
        }
    }

    /**
     * 处理时间
     */
    private String getFormatDate(String needDateTime) {
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        SimpleDateFormat destFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.CHINA);
        Date date;
        if (needDateTime == null) {
            return "";
        }
        try {
            date = format.parse(needDateTime);
            return destFormat.format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Called from both refreshUI and setRecommendApp, so whichever runs later shows the current
     * templates. removeAllViews keeps repeated calls from stacking cards. Each template receives
     * mApp before its card is built.
     */
    final void refreshRecommendApp(){
        if (mRecommendTemplates!=null&&mRecommendTemplates.size()>0) {
            mRecommendAppsLayout.setVisibility(View.VISIBLE);
            mRecommendContainer.removeAllViews();
        for(ApullTemplateBase template : mRecommendTemplates) {
            template.setApkDetailResInfo(mApp);
                ApullContainerBase view = ApullContainerFactory.build(mContext, template);
                mRecommendContainer.addView(view);
            }

        }
        // The theme and dark-background colors are applied even when there are no templates. A
        // null mApp is checked here because setRecommendApp can trigger this call without it.
        if (mApp!=null&&mApp.bSpecial) {
            mRecommendTitleMore.setTextColor(mApp.mThemeColor);
        }

        if (mApp!=null&&mApp.bSpecial && mApp.bDarkBg) {
            mRecommendAppsLayout.setBackgroundColor(
                    mApp.mBgColor);
            mRecommendTitleText.setTextColor(mTextColorDark);
        }
    }

    private void initFeedbackView() {
        View stub = mRootView.findViewById(R.id.feedback_and_history_stub);
        // Inflating a ViewStub replaces it in the hierarchy, so later refreshes find null and do
        // not inflate the row again.
        if (null != stub) {
            ((ViewStub) stub).inflate();
        }

        if (null != mApp && mApp.bSpecial) {
            mRootView.findViewById(R.id.feedback_and_history_container)
                    .setBackgroundColor(mApp.mBgColor);
        }
        mRootView.findViewById(R.id.app_info_feedback).setOnClickListener(this);
        mRootView.findViewById(R.id.app_info_history).setOnClickListener(this);

        // Only the two labels are recolored here. The container background above depends on
        // bSpecial alone.
        if (null != mApp && mApp.bSpecial && mApp.bDarkBg) {
            ((TextView) mRootView.findViewById(R.id.feedback_text_view))
                    .setTextColor(getResources().getColor(R.color.info_special_dark));
            ((TextView) mRootView.findViewById(R.id.history_text_view))
                    .setTextColor(getResources().getColor(R.color.info_special_dark));
        }
    }

    public static String APP_FEEDBACK_URL = "http://feedback.example/feedback2/detail2";

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.app_info_expand
                || v.getId() == R.id.detail_info) {
            // 应用详情区域、下拉加载区域
            if (mApp != null) {
                // Works only once mApp is set. Tapping either the brief or the expand arrow
                // toggles the brief length and the permission block together.
                isExpanded = !isExpanded;
                setNormalContentVisible(isExpanded);
            }
        } else if (v.getId() == R.id.recommend_apps_title_ll) {
            mScrollTabHolder.adjustScroll(2);
        } else if (v.getId() == R.id.app_info_feedback) {
            Bundle args = new Bundle();
            // Marks the web page as the feedback variant before opening the feedback address.
            args.putBoolean(ApullAdWebViewPage.KEY_ISFEEDBACK, true);
            ApullActionJumpUtil.startAdWebView(getActivity(),
                    APP_FEEDBACK_URL, null, args);
        } else if (v.getId() == R.id.app_info_history) {
            // Copies the summary fields into a history-version record and stores it on the host
            // activity's own intent under "apk_res_info". The history page then receives all the
            // original extras plus this record.
            ApkHistoryVersionResInfo appInfoHistoryVirsion = new ApkHistoryVersionResInfo();
            appInfoHistoryVirsion.setRating(mApp.rating);
            appInfoHistoryVirsion.setLogoUrl_160(mApp.logoUrl_160);
            appInfoHistoryVirsion.setResName(mApp.resName);
            appInfoHistoryVirsion.setFormatResSize(mApp.formatResSize);
            appInfoHistoryVirsion.setLogoUrl(mApp.logoUrl);
            appInfoHistoryVirsion.setFromatDownloadCount(mApp.fromatDownloadCount);
            appInfoHistoryVirsion.setServerId(mApp.serverId);
            appInfoHistoryVirsion.setVersionCode(mApp.versionCode);
            appInfoHistoryVirsion.setVersionName(mApp.versionName);
            Intent appIntent = this.getActivity().getIntent();
            appIntent.putExtra("apk_res_info", appInfoHistoryVirsion);
            Bundle saveBundle = appIntent.getExtras();
            AppHistoryVersionActivity.launchAppHistoryPage(
                    this.getActivity(), saveBundle);
        }
    }

    /**
     * Read only in onCreateView, so the host must set it before the view is created for the header
     * placeholder to be sized.
     */
    private HeadResetterProxy mHeadResetter;

    @Override
    public void setHeadResetter(HeadResetterProxy resetter) {
        mHeadResetter = resetter;
    }

    @Override
    public HeadResetterProxy getHeadResetter() {
        return mHeadResetter;
    }

    /**
     * Repeats every 500 ms until every recommended card has reported its page view, or until the
     * view is destroyed. It is restarted by the next setRecommendApp or when the view is built again.
     */
    @Override
    public void handleMsg(Message m) {
        if (m.what == MSG_LOOP_CHECK_PV_REPORT) {
            // check pv
            boolean pv_reported_all = checkAndReportPv();
            if (!pv_reported_all) {
                mHandler.sendEmptyMessageDelayed(MSG_LOOP_CHECK_PV_REPORT,
                        LOOP_CHECK_PV_REPORT_TIME);
            }
        }
    }

    /**
     * 循环报pv上报
     * @return true is reported all.
     */
    private boolean checkAndReportPv() {
        boolean reported = true;
        for (int i = 0; i < mRecommendContainer.getChildCount(); i++) {
            View v = mRecommendContainer.getChildAt(i);
            if (v != null && DEBUG) {
                Log.d(TAG, "v:" + v);
                Log.d(TAG, "v isSee:" + isSee(v));
            }
            if (v != null && v instanceof ApullContainerBase) {
                ApullTemplateBase template = ((ApullContainerBase) v)
                        .getTemplate();
                if (template != null) {

                    if (template != null && !template.pv_reported && isSee(v)) {
                        template.pv_reported = ApullReportManager
                                .reportApullPvAll(mContext, template);
                    }
                    if (template != null && !template.pv_reported) {
                        reported = false;
                    }
                }
            }
        }
        return reported;
    }

    /**
     * 在屏幕内可见
     */
    private boolean isSee(View v) {
        int[] location = new int[2];
        try {
            v.getLocationOnScreen(location);
        } catch(Exception e) {

        }
        int y = location[1];
        return y > 0 && y < NewsSDK.getScreenHeight();
    }
}
