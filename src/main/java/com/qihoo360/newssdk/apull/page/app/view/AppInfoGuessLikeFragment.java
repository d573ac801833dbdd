/*
 * Shows a scrolling list of recommended app templates fetched under the "youlike" tag, loads more
 * pages as the user reaches the bottom, and tracks which items were on screen. setScrollTabHolder
 * must be called before the view is created, because initListView reads the app info and loadAds
 * reads the scene data; initListView then fires the first request. Each response is posted to
 * mWeakHandler, and handleMsg merges it into the accumulated templates, drops duplicates and
 * entries for the page's own package, and refreshes the adapter. Impressions are tracked in two
 * ways: onScroll queues seen items for a scene report that is flushed when scrolling stops, and a
 * 500 ms handler poll sends per-item pv reports until the visible rows are all reported.
 */
package com.qihoo360.newssdk.apull.page.app.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.control.ScenePvReport;
import com.qihoo360.newssdk.apull.page.app.utils.ApkDetailResInfo;
import com.qihoo360.newssdk.apull.page.app.utils.HeadResetterHolder;
import com.qihoo360.newssdk.apull.page.app.utils.HeadResetterProxy;
import com.qihoo360.newssdk.apull.page.app.utils.ScrollTabHolder;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.view.ApullContainerBase;
import com.qihoo360.newssdk.apull.view.ApullContainerFactory;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.video.widget.WeakHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppInfoGuessLikeFragment extends Fragment implements AbsListView.OnScrollListener, HeadResetterHolder, WeakHandler.IWeakHandleMsg {
    final boolean DEBUG = NewsSDK.isDebug();
    private final String TAG = "GuessLikeFragment";
    private View mRootView;
    private ListView mListView;
    private View mRefreshFoot, mHeaderView;
    TextView mLoadTip;
    private boolean mIsScroll;
    /**
     * Poll-start tasks created while the list is scrolling; onScrollStateChanged posts them once
     * scrolling goes idle.
     */
    private List<Runnable> mPendingRunnables;
    /**
     * Set by loadAds and cleared by loadSuccess, loadFail or noMore; while it is set, onScroll
     * starts no further load.
     */
    private boolean isLoading = false;
    Context mContext;
    private ScrollTabHolder mScrollTabHolder;
    private int mPageIndex = -1;
    private ImageView mLoadingProgress;
    WeakHandler mWeakHandler = new WeakHandler(this);
    ApkDetailResInfo mApp;
    private final int MAX_REQUEST = 3;
    /**
     * Counts loadAds calls, including one that hits MAX_REQUEST; a footer retry after a failure
     * takes one back, so failed loads do not use up the cap.
     */
    int requestTime = 0;
    private final int MSG_APULL_AD = 0;
    private int SCENE = 36;
    private int SUBSCENE = 2;
    private ApullListAdapter mAdapter;
    private SceneCommData mSceneCommData;
    private String mPkgname;
    /**
     * Every template received so far; handleMsg appends each response and then filters this list
     * in place, so the adapter gets the whole deduplicated set rather than only the newest page.
     */
    private List<ApullTemplateBase> mAllAdTemplates = new ArrayList<>();
    private HeadResetterProxy headResetter;

    {
        mPendingRunnables = new ArrayList<>();
    }

    /**
     * Must run before onCreateView, since initListView dereferences the app info and loadAds
     * dereferences the scene data.
     */
    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder, int pageIndex, ApkDetailResInfo app, SceneCommData scd, String pkgname) {
        mScrollTabHolder = scrollTabHolder;
        mPageIndex = pageIndex;
        mApp = app;
        mSceneCommData = scd;
        mPkgname = pkgname;
    }

    public ListView getListView() {
        return mListView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.newssdk_appdetail_guesslike_fragment, container, false);
        mListView = (ListView) mRootView.findViewById(R.id.guesslike_list);
        mContext = inflater.getContext();
        initListView(inflater);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // The pv poll stops with the view; the next loadAds of a new view starts it again.
        mWeakHandler.removeMessages(MSG_LOOP_CHECK_PV_REPORT);
        super.onDestroyView();
    }

    /**
     * Builds the header spacer, the footer and the adapter, then starts the first load; the footer
     * views must exist before loadAds touches them.
     */
    private void initListView(LayoutInflater inflater) {
        mHeaderView = new FrameLayout(mContext);
        // The 160dp top padding is the default header space; a head resetter set before the view
        // is created then gets the header together with its head height.
        mHeaderView.setPadding(0, DensityUtil.dip2px(mContext, 160), 0, 0);

        final HeadResetterProxy headResetter = getHeadResetter();
        if (headResetter != null) {
            headResetter.resetHeader(mHeaderView, headResetter.getHeadHeight());
        }

        mListView.addHeaderView(mHeaderView);


        mRefreshFoot = inflater.inflate(R.layout.newssdk_layout_listview_footer, null);

        mLoadTip = (TextView) mRefreshFoot.findViewById(R.id.tv_listview_load_tip);
        mLoadingProgress = (ImageView) mRefreshFoot.findViewById(R.id.iv_loading_progress);
        mRefreshFoot.setVisibility(View.GONE);
        mListView.addFooterView(mRefreshFoot);
        mRefreshFoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DEBUG) {
                    Log.d(TAG, "mRefreshFoot click");
                }
                // Only a footer showing the failure text acts as a retry; taps while loading or
                // after "no more" do nothing. Decrementing first lets the retry reuse the failed
                // slot: a failure at requestTime 1 drops it to 0, and the retry brings it back to
                // 1.
                if (mLoadTip.getText().equals(mContext.getResources().getString(R.string.load_fail))) {
                    if (DEBUG) {
                        Log.d(TAG, "reload");
                    }
                    if (requestTime > 0) {
                        requestTime--;
                    }
                    loadAds();
                }
            }
        });

        mListView.setOnScrollListener(this);

        if (mApp.bSpecial && mApp.bDarkBg) {
            mListView.setBackgroundColor(mApp.mBgColor);
        }
        mAdapter = new ApullListAdapter(mContext);
        mListView.setAdapter(mAdapter);

        loadAds();
    }

    /**
     * Marks loading and counts the attempt, then either shows "no more" once the count passes
     * MAX_REQUEST, or shows the spinning footer and sends the request with the recommend scene
     * values plus the original refer and root scenes.
     */
    final void loadAds() {
        if (DEBUG) {
            Log.d(TAG, "loadAds requestTime = " + requestTime);
        }
        isLoading = true;
        requestTime++;
        // Example: requestTime goes 1, 2, 3 for three sent requests; the fourth call makes it 4 >
        // 3, so only noMore runs, and noMore also clears isLoading.
        if (requestTime > MAX_REQUEST) {
            noMore();
            return;
        }
        mRefreshFoot.setVisibility(View.VISIBLE);
        mLoadTip.setText(R.string.loading_more);
        mLoadingProgress.setVisibility(View.VISIBLE);
        mLoadingProgress.startAnimation(createHeaderAnimation());

        SceneCommData scDetail = new SceneCommData();
        //替换成详情页的场景值
        scDetail.scene = NewsSDK.getAppInfoPageRecommendScene();
        scDetail.subscene = NewsSDK.getAppInfoPageRecommendSubscene();
        scDetail.referScene = mSceneCommData.referScene;
        scDetail.referSubscene = mSceneCommData.referSubscene;
        scDetail.rootScene = mSceneCommData.rootScene;
        scDetail.rootSubscene = mSceneCommData.rootSubscene;

        // Results go to mWeakHandler instead of being applied in the callback, so all list and
        // footer changes happen in handleMsg. A null or empty result is posted too and shown as a
        // load failure.
        ApullRequestManager.requestApull(mContext, scDetail, 0, "youlike", 0, 2, new ApullRequestManager.Listener() {
            @Override
            public void onResponse(ApullRequestBase request, List<ApullTemplateBase> result, int errno) {
                // Each returned template is tied to this page's app info and has its ignore button
                // hidden before it reaches the list.
                if (result != null && result.size() > 0) {
                    for (ApullTemplateBase base : result) {
                        base.apkDetailResInfo = mApp;
                        base.forceHideIgnoreButton = true;
                    }
                }
                Message msg = mWeakHandler.obtainMessage(MSG_APULL_AD);
                msg.obj = result;
                msg.sendToTarget();
            }
        }, null);
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_APULL_AD:
                if (DEBUG) {
                    Log.d(TAG, "MSG_APULL_AD");
                }
                try {

                    List<ApullTemplateBase> adTemplate = (List<ApullTemplateBase>) msg.obj;
                    // A null or empty response counts as a failure and leaves the accumulated list
                    // unchanged.
                    if (adTemplate == null || adTemplate.isEmpty()) {
                        loadFail();
                        break;
                    }
                    if (DEBUG) {
                        Log.d(TAG, "mAllAdTemplates = " + mAllAdTemplates);
                        Log.d(TAG, "adTemplate = " + adTemplate);
                    }
                    mAllAdTemplates.addAll(adTemplate);
                    // filter works in place and returns the same list, so the same-package
                    // removals below also shrink mAllAdTemplates.
                    List<ApullTemplateBase> currentTemplates = filter(mAllAdTemplates);

                    //移除与本应用在同一个包名的应用
                    if (currentTemplates != null && currentTemplates.size() > 0) {
                        Iterator<ApullTemplateBase> iterator = currentTemplates.iterator();
                        while (iterator.hasNext()) {
                            ApullTemplateBase t = iterator.next();
                            // Only app templates whose first app item has this page's package name
                            // are removed; other template types and later entries in app_list are
                            // not checked.
                            if (t != null && t instanceof TemplateApullApp) {
                                TemplateApullApp templateApullApp = (TemplateApullApp) t;
                                if (templateApullApp.app_list != null && templateApullApp.app_list.size() > 0) {
                                    ApullAppItem appItem = templateApullApp.app_list.get(0);
                                    if (!TextUtils.isEmpty(appItem.pkgname) && appItem.pkgname.equals(mPkgname)) {
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                    }

                    mAllAdTemplates = currentTemplates;

                    if (DEBUG) {
                        Log.d(TAG, "currentTemplates = " + currentTemplates);
                    }
                    if (currentTemplates != null && currentTemplates.size() > 0) {
                        mAdapter.refreshList(currentTemplates);
                        mAdapter.notifyDataSetChanged();
                        // Starting the poll is deferred while the list scrolls, so the on-screen
                        // check runs after the list settles; each successful page starts another
                        // poll chain.
                        Runnable pvCheck = new Runnable() {
                            @Override
                            public void run() {
                                mWeakHandler.sendEmptyMessageDelayed(MSG_LOOP_CHECK_PV_REPORT, LOOP_CHECK_PV_REPORT_TIME);
                            }
                        };
                        if (!mIsScroll) {
                            mRootView.post(pvCheck);
                        } else {
                            mPendingRunnables.add(pvCheck);
                        }
                    }
                    // loadSuccess only clears isLoading; the footer text and spinner stay as
                    // loadAds set them.
                    loadSuccess();
                } catch (Throwable e) {
                    loadFail();
                }
                break;
            // Repeats every 500 ms until a tick finds no child row holding an unreported template.
            case MSG_LOOP_CHECK_PV_REPORT:
                if (!checkAndReportPv()) {  // 如果未上报完毕，则继续触发轮询
                    mWeakHandler.sendEmptyMessageDelayed(MSG_LOOP_CHECK_PV_REPORT, LOOP_CHECK_PV_REPORT_TIME);
                }
                break;
            default:
        }
    }

    @Override
    public void setHeadResetter(HeadResetterProxy headResetter) {
        this.headResetter = headResetter;
    }

    @Override
    public HeadResetterProxy getHeadResetter() {
        return headResetter;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // On idle, the scene-level report queued by onScroll is flushed and any deferred poll
        // starts are posted.
        if (i == OnScrollListener.SCROLL_STATE_IDLE) {
            ScenePvReport.doReport(mContext, mSceneCommData.scene, mSceneCommData.subscene, "youlike");

            mIsScroll = false;
            for (Runnable r : mPendingRunnables) {
                mRootView.post(r);
            }
        } else {
            mIsScroll = true;
        }
    }

    /**
     * Message id for the pv poll, distinct from MSG_APULL_AD (0); the poll period below is in
     * milliseconds.
     */
    private final int MSG_LOOP_CHECK_PV_REPORT = 1;
    private final int LOOP_CHECK_PV_REPORT_TIME = 500;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When a header or footer is present, getAdapter returns the list's wrapping adapter,
        // whose count includes the header and the footer, so the tab holder hears about scrolling
        // only once at least two items are listed.
        if (mScrollTabHolder != null && mListView != null
                && mListView.getAdapter() != null && mListView.getAdapter().getCount() > 3) {
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPageIndex);
        }

        if (mListView != null && mAdapter != null) {
            for (int i = 0; i < visibleItemCount; i++) {
                View v = mListView.getChildAt(i);
                if (v != null && DEBUG) {
                    Log.d(TAG, "v:" + v);
                    Log.d(TAG, "v isSee:" + isSee(v));
                }
                // A seen item is queued at most once: pv_added stops a second queueing, and
                // pv_reported skips items the poll has already reported.
                if (v != null && v instanceof ApullContainerBase) {
                    ApullTemplateBase t = ((ApullContainerBase) v).getTemplate();
                    if (t != null && !t.pv_reported && !t.pv_added && isSee(v)) {
                        if (DEBUG) {
                            Log.d(TAG, "=====report t = " + t);
                        }
                        t.pv_added = true;
                        ScenePvReport.addReport(mSceneCommData.scene, mSceneCommData.subscene, "youlike", t);
                    }
                }
            }
        }

        if (DEBUG) {
            Log.d(TAG, "firstVisibleItem = " + firstVisibleItem + " visibleItemCount = " + visibleItemCount + " totalItemCount = " + totalItemCount);
            Log.d(TAG, "hasFillList(view) = " + hasFillList(view));
            Log.d(TAG, "isLoading = " + isLoading);
        }
        // Loads the next page only when the last row (the footer) is on screen, the rows reach the
        // list's bottom edge and no request is in flight; e.g. rows 0 to 5 shown of 6 total, with
        // the last child's bottom at or below the list height.
        if (firstVisibleItem + visibleItemCount == totalItemCount && hasFillList(view) && !isLoading) {
            loadAds();
        }
    }

    /**
     * True when the last visible child's bottom reaches or passes the list height, meaning the
     * rows fill the list; with no children it returns false, so a short list does not trigger
     * loads by itself.
     */
    private boolean hasFillList(AbsListView view) {
        if (view != null && view.getChildCount() > 0) {
            View lastVisiableView = view.getChildAt(view.getChildCount() - 1);

            if (lastVisiableView != null) {
                return lastVisiableView.getBottom() >= view.getHeight();
            }
        }

        return false;
    }


    /**
     * One full turn per second around the icon's centre, repeating until loadFail or noMore clears
     * it.
     */
    private Animation createHeaderAnimation() {
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    private void loadSuccess() {
        if (DEBUG) {
            Log.d(TAG, "loadSuccess");
        }

        isLoading = false;
    }

    private void loadFail() {
        if (DEBUG) {
            Log.d(TAG, "loadFail");
        }

        isLoading = false;

        mLoadTip.setText(R.string.load_fail);
        mLoadingProgress.clearAnimation();
        mLoadingProgress.setVisibility(View.GONE);
    }

    private void noMore() {
        if (DEBUG) {
            Log.d(TAG, "noMore");
        }

        isLoading = false;

        mLoadTip.setText(R.string.foot_text_no_more);
        mLoadingProgress.clearAnimation();
        mLoadingProgress.setVisibility(View.GONE);
    }

    /**
     * Runs correctCheck on the list, then removes in place each template whose uniqueid was
     * already seen, keeping the first of each; e.g. ids a, b, a become a, b.
     */
    private static List<ApullTemplateBase> filter(List<ApullTemplateBase> templates) {
        ApullContainerFactory.correctCheck(templates);
        Map<Object, Integer> map = new HashMap<>();
        for (Iterator<ApullTemplateBase> it = templates.iterator(); it.hasNext(); ) {
            ApullTemplateBase t = it.next();
            if (t != null && map.containsKey(t.uniqueid)) {
                it.remove();
            }

            map.put(t.uniqueid, 0);
        }

        return templates;
    }

    /**
     * Sends the pv report for each seen, unreported item and stores the call's result in
     * pv_reported, so an item whose report returns false is tried again on the next tick. Returns
     * false while any child row holds an unreported template, whether or not isSee accepts it;
     * rows without a template do not count.
     */
    private boolean checkAndReportPv() {
        boolean finished = true;
        for (int i = 0; i < mListView.getChildCount(); ++i) {
            View v = mListView.getChildAt(i);
            if (v != null && DEBUG) {
                Log.d(TAG, "v:" + v);
                Log.d(TAG, "v isSee:" + isSee(v));
            }
            if (v != null && v instanceof ApullContainerBase) {
                ApullTemplateBase t = ((ApullContainerBase) v).getTemplate();
                if (t != null) {
                    if (t != null && !t.pv_reported && isSee(v)) {
                        t.pv_reported = ApullReportManager.reportApullPvAll(mContext, t);
                    }

                    if (t != null && !t.pv_reported) {
                        finished = false;
                    }
                }
            }
        }
        return finished;
    }

    /**
     * A view counts as seen when its top-left corner is on screen: y strictly between 0 and the
     * screen height, and x from 0 up to the width. If getLocationOnScreen throws, the location
     * stays 0,0, which fails the y test.
     */
    private boolean isSee(View v) {
        int[] location = new int[2];
        try {
            v.getLocationOnScreen(location);
        } catch (Exception e) {

        }
        return location[1] > 0 && location[1] < NewsSDK.getScreenHeight() && location[0] >= 0 && location[0] < NewsSDK.getScreenWidth();
    }
}
