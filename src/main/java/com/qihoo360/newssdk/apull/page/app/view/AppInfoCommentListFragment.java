/*
 * Shows an app's user comments in a list that fetches them a page at a time from the server and
 * grows as the user scrolls. setScrollTabHolder must supply the app info before the view is
 * created, because onCreateView builds the list and starts the first request straight away. Each
 * request asks for up to ten comments, starting at the count already loaded. isLoading,
 * mLoadingFinished and the footer tip together decide when onScroll or a footer click fetches
 * another page. Adapter refreshes that arrive mid-scroll are held back until the list is idle.
 */
package com.qihoo360.newssdk.apull.page.app.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.page.app.comment.AppCommentAdapter;
import com.qihoo360.newssdk.apull.page.app.comment.AppCommentData;
import com.qihoo360.newssdk.apull.page.app.comment.AppCommentJsonParser;
import com.qihoo360.newssdk.apull.page.app.utils.ApkDetailResInfo;
import com.qihoo360.newssdk.apull.page.app.utils.AppUrlUtils;
import com.qihoo360.newssdk.apull.page.app.utils.HeadResetterHolder;
import com.qihoo360.newssdk.apull.page.app.utils.HeadResetterProxy;
import com.qihoo360.newssdk.apull.page.app.utils.HttpDataRequest;
import com.qihoo360.newssdk.apull.page.app.utils.ScrollTabHolder;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppInfoCommentListFragment extends Fragment implements AbsListView.OnScrollListener, HeadResetterHolder {

    Context mContext;
    private ListView mCommentListView;
    AppCommentAdapter mAdapter;

    /**
     * True while the list is moving. Pages that arrive during that time queue their adapter
     * refresh in mPendingRunnables instead of posting it at once.
     */
    boolean mIsScroll;
    ApkDetailResInfo mApp;
    View mRootView;
    final boolean DEBUG = NewsSDK.isDebug();
    private final String TAG = "CommentListFragment";

    /**
     * 跟随头部的View
     **/
    private View mHeaderView;
    private View mRefreshFoot;

    TextView mLoadTip;
    private ImageView mLoadingProgress;

    private SceneCommData mSceneCommData;

    private ScrollTabHolder mScrollTabHolder;

    /**
     * Offset for the next request, raised by the size of each nonempty page; after two full pages
     * it is 20.
     */
    int mRealCommonCount;

    /**
     * Page size sent with each request, and also the cap used by buildCommentAdapterList.
     */
    private final int MAX_WEIGHT_COMMENT_SIZE = 10;


    /**
     * Handed to the scroll tab holder so it can tell which page scrolled; it is -1 until
     * setScrollTabHolder runs.
     */
    private int mPageIndex = -1;

    List<Runnable> mPendingRunnables = new ArrayList<Runnable>();

    /**
     * Must be called before onCreateView, because initListView reads mApp's fields without a null
     * check.
     */
    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder, int type, ApkDetailResInfo app, SceneCommData sceneCommData) {
        this.mScrollTabHolder = scrollTabHolder;


        mPageIndex = type;

        mApp = app;
        mSceneCommData = sceneCommData;
    }

    public ListView getListView() {
        return mCommentListView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.newssdk_appdetail_comment_fragment, container, false);
        mCommentListView = (ListView) mRootView.findViewById(R.id.comment_list);
        mContext = inflater.getContext();
        initListView(inflater);
        return mRootView;
    }


    private void initListView(LayoutInflater inflater) {
        mHeaderView = new FrameLayout(mContext);
        // An empty spacer with 160dp of top padding that reserves room under the floating header.
        // If a head resetter is set, it is given this spacer together with its header height.
        mHeaderView.setPadding(0, DensityUtil.dip2px(mContext, 160), 0, 0);

        HeadResetterProxy proxy = getHeadResetter();
        if (proxy != null) {
            proxy.resetHeader(mHeaderView, proxy.getHeadHeight());
        }
        mCommentListView.addHeaderView(mHeaderView);

        mRefreshFoot = inflater.inflate(R.layout.newssdk_layout_listview_footer, null);
        mLoadTip = (TextView) mRefreshFoot.findViewById(R.id.tv_listview_load_tip);
        mLoadingProgress = (ImageView) mRefreshFoot.findViewById(R.id.iv_loading_progress);
        mRefreshFoot.setVisibility(View.GONE);
        mCommentListView.addFooterView(mRefreshFoot);
        mRefreshFoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DEBUG) {
                    Log.d(TAG, "mRefreshFoot click");
                }
                // Retries only after a failure. The tip shows load_fail only after loadFail, which
                // also stops automatic loading, so the click is the sole way to resume.
                if (mLoadTip.getText().equals(mContext.getResources().getString(R.string.load_fail))) {
                    if (DEBUG) {
                        Log.d(TAG, "reload");
                    }
                    loadCommentData();
                }
            }
        });
        mCommentListView.setOnScrollListener(this);

        if (mApp.bSpecial && mApp.bDarkBg) {
            mCommentListView.setBackgroundColor(mApp.mBgColor);
        }

        mAdapter = new AppCommentAdapter(mContext, mSceneCommData, mApp);
        mAdapter.setAppId(mApp.serverId);
        List<AppCommentData> adapterList = new ArrayList<AppCommentData>();
        mAdapter.setCommentAdapterList(adapterList);
        mCommentListView.setAdapter(mAdapter);

        // Starts from offset zero and fires the first request without waiting for a scroll event.
        mRealCommonCount = 0;
        loadCommentData();
    }

    private HeadResetterProxy headResetter;

    @Override
    public void setHeadResetter(HeadResetterProxy headResetter) {
        this.headResetter = headResetter;
    }

    @Override
    public HeadResetterProxy getHeadResetter() {
        return headResetter;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (scrollState == SCROLL_STATE_IDLE) {
            mIsScroll = false;
            // Once the list is idle, posts the adapter refreshes that were queued while pages
            // arrived mid-scroll.
            for (Runnable r : mPendingRunnables) {
                mRootView.post(r);
            }
        } else {
            mIsScroll = true;
        }
    }

    private boolean mLoadingFinished = false;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Because header and footer views are added, the adapter returned here is ListView's
        // wrapper, whose count includes the spacer and the footer. Scroll positions are therefore
        // forwarded only once at least two comments exist.
        if (mScrollTabHolder != null && mCommentListView != null && mCommentListView.getAdapter() != null && mCommentListView.getAdapter().getCount() > 3) {
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPageIndex);
        }
        if (DEBUG) {
            Log.d(TAG, "firstVisibleItem = " + firstVisibleItem + " visibleItemCount = " + visibleItemCount + " totalItemCount = " + totalItemCount);
            Log.d(TAG, "hasFillList(view) = " + hasFillList(view));
            Log.d(TAG, "isLoading = " + isLoading + " mLoadingFinished = " + mLoadingFinished);
        }
        // Loads the next page when the last item is on screen and actually reaches the list's
        // bottom edge. The isLoading check keeps repeated scroll callbacks from stacking requests,
        // and mLoadingFinished stops them after a failure.
        if ((firstVisibleItem + visibleItemCount == totalItemCount) && hasFillList(view)) {
            if (!isLoading && !mLoadingFinished) {
                loadCommentData();
            }
        }
    }

    /**
     * Returns false when the list has no children or its last child ends above the bottom edge.
     */
    private boolean hasFillList(AbsListView view) {
        if (view != null) {
            if (view.getChildCount() > 0) {
                View childItem = view.getChildAt(view.getChildCount() - 1);
                if (childItem != null) {
                    return childItem.getBottom() >= view.getHeight() ? true : false;
                }
            }
        }
        return false;
    }


    private Animation createHeaderAnimation() {
        // One full turn per second around the image's center, repeating at constant speed until
        // loadFail or noMore clears it.
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        return rotate;
    }

    private AsyncTask<String, Integer, JSONObject> mCommentTask;

    private boolean isLoading = false;


    final void loadCommentData() {
        if (DEBUG) {
            Log.d(TAG, "loadCommentData mRealCommonCount = " + mRealCommonCount);
        }
        isLoading = true;
        mRefreshFoot.setVisibility(View.VISIBLE);
        mLoadTip.setText(R.string.loading_more);
        mLoadingProgress.setVisibility(View.VISIBLE);
        mLoadingProgress.startAnimation(createHeaderAnimation());

        // With no app info, no request is sent and isLoading stays true, so onScroll will not
        // start a load.
        if (mApp != null) {
            // Requests the page that begins at mRealCommonCount, at most MAX_WEIGHT_COMMENT_SIZE
            // comments long.
            final String commentsUrl = AppUrlUtils.getCommentsUrl(mApp.serverId, 0, mRealCommonCount, MAX_WEIGHT_COMMENT_SIZE);

            if (DEBUG) {
                Log.d(TAG, "loadCommentData url = " + commentsUrl);
            }

            mCommentTask = new AsyncTask<String, Integer, JSONObject>() {
                @Override
                protected JSONObject doInBackground(String... strings) {
                    return HttpDataRequest.getJSONObjectByGet(AppUrlUtils.appendAllSegment(commentsUrl));
                }

                @Override
                protected void onPostExecute(JSONObject jsonObject) {

                    if (jsonObject != null) {
                        try {
                            List<AppCommentData> commentList = AppCommentJsonParser.parseCommList(mApp.resName, jsonObject);

                            if (commentList != null && commentList.size() > 0) {

                                // The second list passed is empty, so the page holds just the
                                // parsed comments, each set to adapter type 0.
                                final List<AppCommentData> mAdapterList = buildCommentAdapterList(commentList, new ArrayList<AppCommentData>());
                                mAdapter.addCommentAdapterList(mAdapterList);

                                Runnable r = new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                };

                                // The data is already in the adapter; only notifyDataSetChanged
                                // waits until scrolling stops.
                                if (!mIsScroll) {
                                    mRootView.post(r);
                                } else {
                                    mPendingRunnables.add(r);
                                }

                                // Advances the offset by what the server actually returned, so a
                                // short page still lines up the next request.
                                mRealCommonCount += commentList.size();
                                loadSuccess();
                            } else {
                                noMore();
                            }
                        } catch (Exception e) {
                            loadFail();
                        }
                    } else {
                        loadFail();
                    }
                    super.onPostExecute(jsonObject);
                }
            };
            mCommentTask.execute("");
        }
    }

    /**
     * Takes every weightList entry first, then tops the page up from hotList with entries not
     * already present (by equals) until ten are reached. For example, 7 weight comments and 5 hot
     * ones, one a duplicate, give the 7 plus the first 3 new hot ones.
     */
    final List<AppCommentData> buildCommentAdapterList(List<AppCommentData> weightList, List<AppCommentData> hotList) {
        List<AppCommentData> mAdapterList = new ArrayList<AppCommentData>();
        for (AppCommentData comment : weightList) {
            comment.setAdapterType(0);
            mAdapterList.add(comment);
        }

        if (mAdapterList.size() < MAX_WEIGHT_COMMENT_SIZE) {
            for (AppCommentData hotComment : hotList) {
                if (!mAdapterList.contains(hotComment)) {
                    hotComment.setAdapterType(0);
                    mAdapterList.add(hotComment);
                    if (mAdapterList.size() == MAX_WEIGHT_COMMENT_SIZE) {
                        break;
                    }
                }
            }
        }
        return mAdapterList;
    }

    /**
     * Clears both flags so onScroll may fetch the next page; the footer keeps its loading tip and
     * spinner.
     */
    final void loadSuccess() {
        if (DEBUG) {
            Log.d(TAG, "loadSuccess");
        }
        isLoading = false;
        mLoadingFinished = false;
    }

    /**
     * Sets mLoadingFinished so that onScroll stops auto-loading. Only a footer click, which checks
     * for this tip text, starts a new request.
     */
    final void loadFail() {
        if (DEBUG) {
            Log.d(TAG, "loadFail");
        }
        isLoading = false;
        mLoadTip.setText(R.string.load_fail);
        mLoadingProgress.clearAnimation();
        mLoadingProgress.setVisibility(View.GONE);

        mLoadingFinished = true;
    }

    /**
     * Leaves mLoadingFinished unchanged, so reaching the bottom of a filled list again sends
     * another request at the same offset.
     */
    final void noMore() {
        if (DEBUG) {
            Log.d(TAG, "noMore");
        }
        isLoading = false;
        mLoadTip.setText(R.string.foot_text_no_more);
        mLoadingProgress.clearAnimation();
        mLoadingProgress.setVisibility(View.GONE);
    }
}
