/*
 * A ListView that adds a pull-to-refresh header and an automatic load-more footer. The header
 * holds a hidden section (views above the refresh view, the refresh view, views below it). The
 * list's top margin is made negative so that section sits above the visible area, and pulling
 * grows the header's top padding to drag it into view. Touch moves run a state machine in
 * actionMove, and actionUp commits the state, calling OnRefreshListener. The owner must call
 * refreshFinish, or refreshFinishAndShowTip, to end a refresh. Scroll callbacks trigger
 * OnLoadNextPageListener near the end of the list, and loadFinish must follow. Scroll callbacks
 * also pause the image loader during fast flings.
 */
package com.qihoo360.newssdk.ui.common;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.display.CloudDisplayControl;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.report.NewsReporter;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.LogX;

import java.util.ArrayList;
import java.util.List;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "RefreshListView";
    /**
     * Header states held in mHeaderState. actionMove moves between NONE, PULL, RELEASE,
     * RETURN_HOME and HEADER_BOTTOM as the finger drags. REFRESHING is entered on release or
     * through manualRefresh. REFRESH_FINISH and REFRESHING_SHOW_TIP are set only by the two finish
     * calls.
     */
    private static final int NONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;
    private static final int REFRESH_FINISH = 4;
    private static final int HEADER_BOTTOM = 5;
    private static final int REFRESHING_SHOW_TIP = 6;
    private static final int RETURN_HOME = 7;
    /**
     * Result codes for loadFinish. Only LOAD_FAIL changes the footer; any other value just clears
     * the loading flag.
     */
    public static final int LOAD_SUCCESS = 1;
    public static final int LOAD_FAIL = 2;
    private OnRefreshListener mRefreshListener;
    private OnLoadNextPageListener mLoadNextPageListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    /**
     * isLoading blocks new page loads from onScroll and from the idle check until loadFinish
     * clears it; isLoadFull blocks them too.
     */
    private boolean isLoading = false;
    private boolean isLoadFull = false;
    private boolean isRefreshing = false;
    /**
     * Raw screen Y that drags are measured from. It is set on every ACTION_DOWN in
     * onInterceptTouchEvent and moved in actionMove when a pull or push-back starts, so mDy counts
     * from that point.
     */
    private float mDownY;
    private float mNowY;
    private float mLastY;
    private float mDensity;
    private boolean mInPortal;
    private int mRefreshViewHeight;
    private CricleDrawable1 mOuterCircle;
    private ImageView mIconLoading;
    private TextView mRefreshTip;
    ViewGroup mHeader;
    int mHeaderState;
    private View mFooter;
    private TextView mLoadTip;
    private ImageView mLoadingProgress;
    private int mScrollState;
    /**
     * The first-visible-plus-visible-count value at which ifNeedLoad last fired. It starts at 0,
     * so the first load at any nonzero position passes.
     */
    private int mLastLoadPosition;
    private ViewGroup mRefeshView;
    int mRefreshFinishHeight;
    /**
     * Summed height of the views added by addHeaderBelowRefresh. Header padding equal to this
     * means exactly those views are pulled into sight, and actionUp can snap the header to rest
     * there.
     */
    private int mBelowHeight;
    /**
     * Measured height of the whole hidden section. The list's top margin is set to minus this
     * value so the section sits above the visible top.
     */
    private int mHeaderHideHeight;
    /**
     * Refresh view height plus the below views' height. setHeaderPaddingTop subtracts it when it
     * computes the circle's pull height.
     */
    private int mHeaderHideBelowHeight;
    /**
     * Padding at which PULL turns into RELEASE, and the padding the header settles at when a
     * refresh starts. It is the sum of the below views and the refresh view.
     */
    private int mHeaderStateChangeOffset;
    boolean mRefreshFlag = false;
    /**
     * When true, the step that refreshFinish posts collapses the header unconditionally. When
     * false, the header collapses only if the top margin equals mRefreshFinishHeight.
     */
    boolean mRefreshFinishReturn = true;
    /**
     * Drag distance scaled by density in actionMove, used as the base for the new header padding.
     */
    private int mDy;
    private OnInterceptScrollListener mInterceptScrollListener;
    /**
     * Views inserted at the top of the hidden section by addHeaderUpRefresh. compuateHeaderBottom
     * and compuateHeaderTop sum their heights.
     */
    private List<ViewGroup> mUpRefreshViews = new ArrayList<ViewGroup>();

    /**
     * Views appended below the refresh view by addHeaderBelowRefresh. Their total height is
     * mBelowHeight.
     */
    private List<ViewGroup> mBelowRefreshViews = new ArrayList<ViewGroup>();
    private ViewGroup mHeaderShow;
    private ViewGroup mHeaderWeather;
    /**
     * True when the current pull began with the below views already showing, so the padding is mDy
     * plus mBelowHeight instead of mDy alone.
     */
    private boolean showBottomHeaderPull = false;
    /**
     * Limits the margin and offset setup in onAttachedToWindow to the first attach only.
     */
    private boolean mAttachedToWindow = false;
    private boolean mUseringCutomRefreshIcon;
    private ViewGroup mHeaderHide;
    ViewGroup mRefreshIconPart;
    private RelativeLayout mWrapperRefresh;
    ImageView mHomeFloat;
    ReturnToHomeView mReturnToHomeView;
    private SceneCommData mSceneCommData;
    private String mChannel;
    /**
     * 36 dp in pixels, the padding refreshFinishAndShowTip leaves open for its tip.
     */
    private int mTipUpdateNumHeight;

    public RefreshListView(Context context) {
        super(context);
        init();
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        if (CloudDisplayControl.userCustomRefreshLoadingBitmap
                && CloudDisplayControl.refreshBitmap != null
                && CloudDisplayControl.refreshBitmap.size() > 0) {
            mUseringCutomRefreshIcon = true;
        }
        mDensity = DensityUtil.getScreenDensity(getContext());
        mTipUpdateNumHeight = DensityUtil.dip2px(getContext(), 36);
        initHeaderView();
        // First measurement of the hidden section. onAttachedToWindow measures it again after the
        // return-home view may have been added.
        mHeaderHideHeight = measureView(mHeaderHide);

        addHeaderView(mHeader);

        initFooterView();
        addFooterView(mFooter);

        setOnScrollListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFriction(ViewConfiguration.getScrollFriction() * 1.2f);
        }
    }

    @SuppressLint("NewApi")
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        // Registering a listener makes the hidden header section visible. The listener is called
        // from actionUp on release and from manualRefresh.
        mHeaderHide.setVisibility(View.VISIBLE);
        mRefreshListener = refreshListener;
    }

    public void setOnLoadNextPageListener(OnLoadNextPageListener loadNextPageListener) {
        mLoadNextPageListener = loadNextPageListener;
    }

    /**
     * The list already uses setOnScrollListener for itself, and a second call would replace it.
     * Outside code therefore gets scroll events through this listener, which is called before the
     * list's own handling.
     */
    public void setOnInterceptScrollListener(OnInterceptScrollListener onInterceptScrollListener) {
        mInterceptScrollListener = onInterceptScrollListener;
    }

    @SuppressLint("NewApi")
    public void refreshFinish() {
        isRefreshing = false;
        mHeaderState = REFRESH_FINISH;
        refreshHeaderViewByState();
        Handler handler = new Handler(Looper.getMainLooper());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            handler.postDelayed(new Runnable() {

                @SuppressLint("NewApi")
                public void run() {
                    if (mRefreshFinishReturn || getMarginTop() == mRefreshFinishHeight) {
                        animHeaderPadding(mHeader.getPaddingTop(), 0, 300);
                        mHeaderState = NONE;
                    }
                }
            }, 0);
        } else {
            setHeaderPaddingTop(0);
            mHeaderHide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scrolls to the top and leaves a 36 dp padding while the hidden section is made invisible.
     * refreshHeaderViewByState changes no text for this state. isRefreshing stays set, so
     * manualRefresh is ignored until refreshFinish. In this state onInterceptTouchEvent claims
     * every gesture and actionMove ignores drags. A later padding of 0 makes the section visible
     * again.
     */
    public void refreshFinishAndShowTip() {
        mHeaderState = REFRESHING_SHOW_TIP;
        refreshHeaderViewByState();
        setSelection(0);
        setHeaderPaddingTop(mTipUpdateNumHeight);
        mHeaderHide.setVisibility(View.INVISIBLE);
    }

    /**
     * Clearing isLoading lets the next load trigger. On failure with the footer attached, the
     * footer shows the no-more text and the spinner stops. After one second the list scrolls up by
     * the footer's height to tuck it away, with the scrollbar hidden. onScrollStateChanged turns
     * the scrollbar back on at idle.
     */
    public void loadFinish(int loadResult) {
        isLoading = false;
        if (LOAD_FAIL == loadResult && null != mFooter && null != mFooter.getParent()) {
            mLoadTip.setText(R.string.news_portal_title_bar_foot_text_no_more);
            mLoadingProgress.clearAnimation();
            mLoadingProgress.setVisibility(View.GONE);
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    setVerticalScrollBarEnabled(false);
                    smoothScrollBy(-getFooterViewHeight(), 200);
                }
            }, 1000);

        }

    }

    /**
     * Disabling removes the refresh view from the header and sets the top margin to mBelowHeight.
     * From then on, actionMove returns false at once, so drags go straight to the ListView.
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnableRefresh = enable;
        if (!enable) {
            mHeader.removeView(mRefeshView);
            setMarginTop(mBelowHeight);
        }
    }

    /**
     * Disabling detaches the footer. Enabling creates the footer if needed and adds it only when
     * it has no parent, so repeated enables never add it twice.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnableLoadMore = enable;
        if (!enable && null != mFooter) {
            removeFooterView(mFooter);
        } else if (enable) {
            initFooterView();
            if (null == mFooter.getParent()) {
                addFooterView(mFooter);
            }
        }
    }

    public boolean isRrefreshing() {
        return isRefreshing;
    }

    public void hideFooter() {
        if (null != mFooter) {
            mFooter.setVisibility(View.GONE);
        }
    }

    /**
     * 0 when there is no footer; otherwise the footer's last laid-out height, which is 0 before
     * the first layout.
     */
    public int getFooterViewHeight() {
        if (null == mFooter) {
            return 0;
        }
        return mFooter.getHeight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mAttachedToWindow) {
            mAttachedToWindow = true;
            if (isInEditMode()) {
                return;
            }

            if (inReturnHomeMode()) {
                // check return to home
                addHeaderUpRefresh(mReturnToHomeView);
            }

            // 测量头部并将隐藏部分移出屏幕
            compuateHeaderStateChangeOffset();
            mHeaderHideHeight = compuateHeaderHideHeight();
            setMarginTop(-mHeaderHideHeight);
            setHeaderPaddingTop(0);
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (DEBUG) {
            Log.d("RefreshListView1", "onInterceptTouchEvent");
        }
        try {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mDownY = ev.getRawY();
            }
            if (mHeaderState == REFRESHING || mHeaderState == REFRESHING_SHOW_TIP) {
                return true;
            } else {
                return super.onInterceptTouchEvent(ev);
            }
        } catch (Throwable t) {
            return false;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (DEBUG) {
            Log.d("RefreshListView1", "onTouchEvent");
        }
        // From Ice Cream Sandwich on, a negative scrollY left by overscroll is reset to 0, so the
        // header padding alone shows how far the user has pulled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (getScrollY() < 0) {
                setScrollY(0);
            }
        }

        try {
            // Move and up events go to the state machine. When it returns true the event is
            // consumed; otherwise the ListView scrolls or clicks normally. Exceptions make the
            // event unhandled.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (actionMove(event)) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (actionUp(event)) {
                        return true;
                    }
                    break;
            }
            return super.onTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Turns the drag into header padding according to the current state. It returns true when the
     * header moved and the list must not scroll. mDy is dy divided by half the density: at density
     * 3, a 90 px drag gives 90 / 1.5 = 60 px of padding.
     */
    private boolean actionMove(MotionEvent ev) {
        if (DEBUG) {
            Log.d(TAG, "top=" + getChildAt(0).getTop());
        }

        if (!mEnableRefresh) {
            return false;
        }

        mNowY = ev.getRawY();
        mLastY = mNowY;
        float dy = mNowY - mDownY;
        // 下拉时速度放慢一倍,上拉时速度也放慢一倍
        mDy = (int) (dy / (0.5 * mDensity));
        int paddingTop = mHeader.getPaddingTop();
        if (DEBUG) {
            Log.d("paddingtop", "paddingtop=" + paddingTop + ";mdy=" + mDy);
        }
        switch (mHeaderState) {
            case NONE:
                if (dy > 0 && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0) {
                    // A pull starts only on a downward drag while the first row sits flush at the
                    // top. mDownY is re-based here so the padding grows from 0.
                    // showBottomHeaderPull records whether the below views were already out.
                    mDownY = ev.getRawY();
                    mHeaderState = PULL;
                    mHeaderHide.setVisibility(VISIBLE);
                    refreshHeaderViewByState();
                    // 下拉刷新时,直接出现 底部刷新区域
                    if (paddingTop == 0) {
                        showBottomHeaderPull = false;
                    } else if (paddingTop == mBelowHeight) {
                        showBottomHeaderPull = true;
                    }
                } else if (dy < 0 && getFirstVisiblePosition() == 0
                        && mHeader.getPaddingTop() == mBelowHeight && mBelowHeight != 0) {
                    // An upward drag while the header rests at mBelowHeight begins pushing the
                    // below views back out. Returning true keeps the list from scrolling during
                    // that push.
                    mDownY = ev.getRawY();
                    mHeaderState = HEADER_BOTTOM;
                    mHeaderHide.setVisibility(VISIBLE);
                    return true;
                } else {
                    // Any other drag in NONE is ordinary list scrolling.
                    return false;
                }
                break;
            case PULL:
                // Passing the offset switches to RELEASE: with an offset of 150 and padding of
                // 160, the tip changes to release. The padding tracks mDy, plus mBelowHeight when
                // the pull started from the bottom rest.
                if (paddingTop >= mHeaderStateChangeOffset) {
                    mHeaderState = RELEASE;
                    refreshHeaderViewByState();
                }
                if (showBottomHeaderPull) {
                    setHeaderPaddingTop(mDy + mBelowHeight);
                } else {
                    setHeaderPaddingTop(mDy);
                }
                return true;
            case HEADER_BOTTOM:
                // Once the padding would reach 0 or less, the header has fully collapsed. For
                // example, mBelowHeight 90 and mDy -95 give -5. A synthetic ACTION_DOWN is fed to
                // the ListView's intercept so its scroll tracking restarts from this point. The
                // action is then restored, and returning false lets the ListView scroll the rest
                // of the drag.
                if (mDy + mBelowHeight <= 0) {
                    setHeaderPaddingTop(0);
                    mHeaderState = NONE;
                    ev.setAction(MotionEvent.ACTION_DOWN);
                    super.onInterceptTouchEvent(ev);
                    ev.setAction(MotionEvent.ACTION_MOVE);
                    return false;
                }
                setHeaderPaddingTop(mDy + mBelowHeight);
                return true;
            case RELEASE:
                if (DEBUG) {
                    Log.d(TAG, "RELEASE");
                }
                // Dragging back under the offset returns to PULL. In return-home mode, pulling
                // past the whole hidden height switches to RETURN_HOME and starts the icon swap.
                if (paddingTop < mHeaderStateChangeOffset) {
                    mHeaderState = PULL;
                } else {
                    if (inReturnHomeMode() && paddingTop >= mHeaderHideHeight) {
                        mHeaderState = RETURN_HOME;
                        animatHome();
                    }
                }
                refreshHeaderViewByState();
                if (showBottomHeaderPull) {
                    setHeaderPaddingTop(mDy + mBelowHeight);
                } else {
                    setHeaderPaddingTop(mDy);
                }
                return true;
            case RETURN_HOME:
                if (DEBUG) {
                    Log.d(TAG, "RETURN_HOME");
                }
                // Shrinking the padding below the hidden height reverts to RELEASE and plays the
                // swap in reverse.
                if (paddingTop < mHeaderHideHeight) {
                    mHeaderState = RELEASE;
                    animHomeRevert();
                }
                refreshHeaderViewByState();
                if (showBottomHeaderPull) {
                    setHeaderPaddingTop(mDy + mBelowHeight);
                } else {
                    setHeaderPaddingTop(mDy);
                }
                return true;
            case REFRESH_FINISH:
            case REFRESHING_SHOW_TIP:
                // 防止用户乱拖动
                return true;
            case REFRESHING:
                // While refreshing, padding is measured from the refreshing rest (below views plus
                // refresh view). When the drag cancels that completely, the header collapses to 0
                // and the gesture passes to the ListView through the same synthetic down. If the
                // padding is already 0, the list simply scrolls.
                if (mDy + mBelowHeight + mRefeshView.getHeight() <= 0) {
                    if (paddingTop != 0) {
                        setHeaderPaddingTop(0);
                        //防止上拉到底部后,因为 paddingtop 设置为0,而 listview 滑动到底部的位置不刷新导致用户无法继续滑动的 bug
                        ev.setAction(MotionEvent.ACTION_DOWN);
                        super.onInterceptTouchEvent(ev);
                        ev.setAction(MotionEvent.ACTION_MOVE);
                        return false;
                    } else {
                        return false;
                    }
                } else {
                    setHeaderPaddingTop(mDy + mBelowHeight + mRefeshView.getHeight());
                }
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Requires scene data that both supports return-home and is marked portal; without scene data
     * it is false.
     */
    private boolean inReturnHomeMode() {
        boolean inReturnHomeMode = false;
        if (null != mSceneCommData) {
            inReturnHomeMode = mSceneCommData.supportReturnHome && mSceneCommData.isPortal;
        }
        return inReturnHomeMode;
    }

    /**
     * The floating home icon is created on first use and placed through its padding at the return
     * view's home coordinates. The return view is hidden. Over 600 ms the icon slides down 53 dp,
     * and fillAfter keeps it at the end position, while the refresh icon part fades out. At the
     * end, the icon part is hidden only if the header is still pulled open.
     */
    private void animatHome() {
        if (null == mHomeFloat) {
            mHomeFloat = new ImageView(getContext());
            mHomeFloat.setImageResource(R.drawable.newssdk_icon_return_home);
            mWrapperRefresh.addView(mHomeFloat);
        }
        mHomeFloat.setPadding(mReturnToHomeView.getHomeLeft(), mReturnToHomeView.getHomeTop(), 0, 0);
        mHomeFloat.setVisibility(View.VISIBLE);
        mReturnToHomeView.setVisibility(View.INVISIBLE);

        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, DensityUtil.dip2px(getContext(), 53));
        anim.setFillAfter(true);
        anim.setDuration(300 * 2);
        mHomeFloat.startAnimation(anim);

        AlphaAnimation ap = new AlphaAnimation(1f, 0f);
        ap.setDuration(300 * 2);
        ap.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mHeader.getPaddingTop() > 0) {
                    mRefreshIconPart.setVisibility(View.INVISIBLE);
                }
            }
        });
        mRefreshIconPart.startAnimation(ap);
    }

    /**
     * Reverses animatHome. It relies on mHomeFloat already existing, which holds because
     * RETURN_HOME is reached only through animatHome. At the end, the return view and refresh icon
     * part are shown again and the floating icon is removed from layout.
     */
    private void animHomeRevert() {
        TranslateAnimation anim = new TranslateAnimation(0, 0, DensityUtil.dip2px(getContext(), 53), 0);
        anim.setFillAfter(true);
        anim.setDuration(300 * 2);
        mHomeFloat.startAnimation(anim);

        AlphaAnimation ap = new AlphaAnimation(0f, 1f);
        ap.setDuration(300 * 2);
        ap.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mReturnToHomeView.setVisibility(View.VISIBLE);
                mHomeFloat.setVisibility(View.GONE);
                mRefreshIconPart.setVisibility(View.VISIBLE);
            }
        });
        mRefreshIconPart.startAnimation(ap);
    }

    @SuppressLint("NewApi")
    private boolean actionUp(MotionEvent event) {
        switch (mHeaderState) {
            case PULL:
                mHeaderState = NONE;
                refreshHeaderViewByState();
                // The header rests at the below views if the user pulled past a third of their
                // height, otherwise it collapses. With mBelowHeight 90 and padding 40, 40 > 30, so
                // it animates to 90.
                if (mBelowHeight > 0 && (mHeader.getPaddingTop() > mBelowHeight / 3)) {
                    animHeaderPadding(mHeader.getPaddingTop(), mBelowHeight, 200);
                } else {
                    animHeaderPadding(mHeader.getPaddingTop(), 0, 200);
                }
                break;
            case RELEASE:
                mHeaderState = REFRESHING;
                // The header settles at the offset, and the manual refresh is reported whether or
                // not a listener exists. With a listener, it is called with false, meaning the
                // refresh was not manual. The icon then runs either the custom frame animation or
                // the rotation.
                animHeaderPadding(mHeader.getPaddingTop(), mHeaderStateChangeOffset, 200);
                refreshHeaderViewByState();
                NewsReporter.reportManualRefresh();
                if (null != mRefreshListener) {
                    isRefreshing = true;
                    mRefreshListener.onRefresh(false);
                    if (mUseringCutomRefreshIcon) {
                        Drawable draw = mIconLoading.getDrawable();
                        if (draw instanceof AnimationDrawable) {
                            ((AnimationDrawable) draw).start();
                        } else {
                            mIconLoading.startAnimation(createHeaderAnimation());
                        }
                    } else {
                        mIconLoading.startAnimation(createHeaderAnimation());
                    }


                    // The pull report goes out only when scene data exists and the channel is
                    // non-empty.
                    if (null != mSceneCommData && !TextUtils.isEmpty(mChannel)) {
                        if (DEBUG) {
                            LogX.logDebug(TAG, "__RELEASE " + mChannel);
                            LogX.logDebug(TAG, "__RELEASE " + mSceneCommData.scene);
                            LogX.logDebug(TAG, "__RELEASE " + mSceneCommData.subscene);
                        }
                        ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData,
                                "refresh_userpull", "&channel=" + mChannel);
                    } else {
                        if (DEBUG) {
                            LogX.logDebug(TAG, "__RELEASE ERROR");
                        }
                    }
                }
                break;
            case REFRESHING:
                // Releasing while pulled beyond the refreshing rest snaps the header back to the
                // rest; a smaller padding is left as it is.
                if (mHeader.getPaddingTop() >= mBelowHeight + mRefeshView.getHeight())
                    setHeaderPaddingTop(mBelowHeight + mRefeshView.getHeight());
                break;
            case HEADER_BOTTOM:
                mHeaderState = NONE;

                // The drag length uses the raw Y truncated to an int, minus mDownY. Beyond touch
                // slop the header collapses; otherwise it returns to the below-views rest. The up
                // event is consumed either way.
                float pullLength = (int) event.getRawY() - mDownY;
                int touchslop = ViewConfiguration.getTouchSlop();
                if (Math.abs(pullLength) > touchslop) { // 上拉距离超过 touchSlop 时收起
                    animHeaderPadding(mHeader.getPaddingTop(), 0, 200);
                } else {
                    animHeaderPadding(mHeader.getPaddingTop(), mBelowHeight, 200);
                }
                return true;
            case RETURN_HOME:
                // Cancels both animations, restores every visibility, and collapses the header at
                // once. The return-home callback receives scene and subscene only when both the
                // interface and the scene data are present.
                mHomeFloat.clearAnimation();
                mRefreshIconPart.clearAnimation();
                mHeaderState = NONE;
                mRefreshIconPart.setVisibility(View.VISIBLE);
                mHomeFloat.setVisibility(View.GONE);
                mReturnToHomeView.setVisibility(View.VISIBLE);
                setHeaderPaddingTop(0);

                if (NewsSDK.getReturnHomeInterface() != null && null != mSceneCommData) {
                    NewsSDK.getReturnHomeInterface().onReturnHome(mSceneCommData.scene, mSceneCommData.subscene);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The animator drives the property named headerPaddingTop from start to end over duration ms,
     * turning that name into a setter name on this view. The call returns at once while the header
     * animates.
     */
    final void animHeaderPadding(int start, int end, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "headerPaddingTop", start, end);
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * 手动刷新.调用后将直接进入刷新中.
     */
    public void manualRefresh(boolean fromUser) {
        // Ignored while a refresh is running. Otherwise it jumps to REFRESHING with padding equal
        // to the whole hidden height, so the full section shows, and passes fromUser to the
        // listener. isRefreshing is set only when a listener exists.
        if (isRefreshing) {
            return;
        }
        mHeaderState = REFRESHING;
        setHeaderPaddingTop(mHeaderHideHeight);
        mHeaderHide.setVisibility(View.VISIBLE);
        refreshHeaderViewByState();
        if (null != mRefreshListener) {
            isRefreshing = true;
            mRefreshListener.onRefresh(fromUser);
            if (mUseringCutomRefreshIcon) {
                Drawable draw = mIconLoading.getDrawable();
                if (draw instanceof AnimationDrawable) {
                    ((AnimationDrawable) draw).start();
                } else {
                    mIconLoading.startAnimation(createHeaderAnimation());
                }
            } else {
                mIconLoading.startAnimation(createHeaderAnimation());
            }
        }
    }

    /**
     * Updates the tip text for the state. HEADER_BOTTOM and REFRESHING_SHOW_TIP leave it
     * unchanged. REFRESH_FINISH also stops the loading icon. With a custom icon, the cast relies
     * on initHeaderView having installed the frame animation.
     */
    private void refreshHeaderViewByState() {
        switch (mHeaderState) {
            case NONE:
            case PULL:
                mRefreshTip.setText(R.string.pull_to_refresh);
                break;
            case REFRESHING:
                mRefreshTip.setText(R.string.refreshing);
                break;
            case RELEASE:
                mRefreshTip.setText(R.string.release_to_refresh);
                break;
            case REFRESH_FINISH:
                mRefreshTip.setText(R.string.refresh_finish);
                if (mUseringCutomRefreshIcon) {
                    ((AnimationDrawable) mIconLoading.getDrawable()).stop();
                } else {
                    mIconLoading.clearAnimation();
                }
                break;
            case RETURN_HOME:
                mRefreshTip.setText(R.string.return_to_home);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the margin value that refreshFinish compares against. Example: hidden height 300,
     * height 100, and 36 dp at density 3 (108 px) give -300 + 100 + 108 = -92.
     */
    public void setHeaderHeight(int height) {
        mHeaderHideHeight = measureView(mHeaderHide);
        mRefreshFinishHeight = -mHeaderHideHeight + height + DensityUtil.dip2px(getContext(), 36);
    }

    /**
     * The circle's pull height is padding minus mHeaderHideBelowHeight plus the circle's own
     * height. Example: 200 below-height, 60 circle and 170 padding give 30. It grows as the
     * padding approaches the refresh view's full reveal. A padding of 0 undoes the invisibility
     * set by refreshFinishAndShowTip.
     */
    private void setHeaderPaddingTop(int height) {
        mHeader.setPadding(0, height, 0, 0);
        mOuterCircle.setPullHeight(-mHeaderHideBelowHeight + height + mOuterCircle.getHeight());
        if (height == 0) {
            mHeaderHide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The cast requires the parent's layout params to be margin params. When none exist yet,
     * match-parent params are created. requestLayout is needed because changing the existing
     * params in place does not relayout by itself.
     */
    public void setMarginTop(int margin) {
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        if (params == null) {
            params = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.topMargin = margin;
            this.setLayoutParams(params);
        } else {
            params.topMargin = margin;
        }

        requestLayout();
    }

    /**
     * 0 when the view has no layout params yet.
     */
    final int getMarginTop() {
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        if (params != null) {
            return params.topMargin;
        }
        return 0;
    }

    /**
     * Sampling state for the scroll speed estimate in onScroll; speed is in list rows per second.
     */
    private int previousFirstVisibleItem = 0;
    private long previousTime = 0;
    private double speed = 0.0;// elements/second

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (null != mInterceptScrollListener) {
            mInterceptScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        //通过第一个可见条目的编号计算滑动平均速度(elements/second)

        long currTime = System.currentTimeMillis();
        // previousTime moves only when the first visible row changes, so the span covers the time
        // since the last change and samples are at least 100 ms apart. Example: the first row goes
        // from 10 to 25 in 500 ms, giving 15 * 1000 / 500 = 30 rows per second. Above 10 while
        // flinging, image loading pauses; otherwise it resumes.
        long timeToScrollOneElement = currTime - previousTime;
        if (timeToScrollOneElement > 100) {
            if (firstVisibleItem != previousFirstVisibleItem) {
                int currSpeed = (int) (Math.abs(firstVisibleItem - previousFirstVisibleItem) * 1000L / timeToScrollOneElement);
                previousTime = currTime;
                previousFirstVisibleItem = firstVisibleItem;

                if (DEBUG) {
                    Log.d("RefreshListView", "Speed: " + currSpeed + " elements/second");
                }
                if (currSpeed > 10 && mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                    if (DEBUG) {
                        Log.d("loaderstate", "scrollpause");
                    }
                } else {
                    ImageLoader.getInstance().resume();
                    if (DEBUG) {
                        Log.d("loaderstate", "scrollresume");
                    }
                }

            }
        }
        // Checked on every scroll callback, including slow drags.
        ifNeedLoad(firstVisibleItem, visibleItemCount, totalItemCount);

        if (DEBUG) {
            Log.d("getSelectedItem", "" + getSelectedItem());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (null != mInterceptScrollListener)
            mInterceptScrollListener.onScrollStateChanged(view, scrollState);
        if (scrollState != OnScrollListener.SCROLL_STATE_FLING) {
            ImageLoader.getInstance().resume();
            if (DEBUG) {
                Log.d("loaderstate", "resume");
            }
        }
        if (DEBUG) {
            Log.d(TAG, "scrollState:" + scrollState);
        }
        mScrollState = scrollState;
        if (!mEnableLoadMore || isLoading || isLoadFull) {
            return;
        }
        if (scrollState == SCROLL_STATE_IDLE) {//空闲状态
            setVerticalScrollBarEnabled(true);//空闲时恢复显示滑动条
        }
        try {
            if (mFooter == null) {
                return;
            }
            if (scrollState == SCROLL_STATE_IDLE) {
                if (view.getLastVisiblePosition() == view.getPositionForView(mFooter)) {
                    isLoading = true;
                    onLoad();
                }
            }
        } catch (Exception e) {
        }
    }

    public int getScrollState() {
        return mScrollState;
    }

    /**
     * Fires only when exactly two rows remain past the visible range; the count includes header
     * and footer rows. Example: first 5 and visible 8 give 13, and a total of 15 triggers. A load
     * already started at 13 is not repeated there. An empty list never loads here.
     */
    private void ifNeedLoad(int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
        if (!mEnableLoadMore || isLoading || isLoadFull) {
            return;
        }
        int nSrcollLastVisibleItem = firstVisibleItem + visibleItemCount;
        if (nSrcollLastVisibleItem + 2 != totalItemCount) {
            return;
        }
        //totalItemCount == 0 表示没有数据
        if (totalItemCount != 0 && nSrcollLastVisibleItem != mLastLoadPosition) {//同一位置只加载一次, mLastLoadPosition 默认为0
            mLastLoadPosition = nSrcollLastVisibleItem;
            isLoading = true;
            onLoad();
        }
    }

    /**
     * Callers set isLoading first. The footer is created and added if absent, shown with the
     * loading text and the spinning progress, and then the listener is asked for the next page.
     */
    private void onLoad() {
        if (mFooter == null) {
            initFooterView();
            addFooterView(mFooter);
        }
        mFooter.setVisibility(View.VISIBLE);
        mLoadTip.setText(R.string.loading_more);
        mLoadingProgress.setVisibility(View.VISIBLE);
        mLoadingProgress.startAnimation(createHeaderAnimation());
        if (null != mLoadNextPageListener) {
            mLoadNextPageListener.onLoadNextPage();
        }
    }

    private int compuateHeaderHideHeight() {
        return measureView(mHeaderHide);
    }

    /**
     * Sum of the below views and the refresh view. It must be recomputed whenever either set
     * changes, because PULL, RELEASE and the refreshing rest all compare against it.
     */
    private void compuateHeaderStateChangeOffset() {
        mHeaderStateChangeOffset = 0;
        if (mBelowRefreshViews != null) {
            for (ViewGroup vg : mBelowRefreshViews) {
                mHeaderStateChangeOffset += measureView(vg);
            }
        }
        mHeaderStateChangeOffset += measureView(mRefeshView);
    }

    /**
     * Height of the up views plus the refresh view. moveToHeaderBottom hides this much, leaving
     * only the below views in sight.
     */
    private int compuateHeaderBottom() {
        int height = 0;
        if (mUpRefreshViews != null) {
            for (ViewGroup vg : mUpRefreshViews) {
                height += measureView(vg);
            }
        }
        height += measureView(mRefeshView);
        return height;
    }

    private int compuateBelowViewsHeight() {
        int height = 0;
        if (mBelowRefreshViews != null) {
            for (ViewGroup vg : mBelowRefreshViews) {
                height += measureView(vg);
            }
        }
        return height;
    }

    private int compuateUpViewsHeight() {
        int height = 0;
        if (mUpRefreshViews != null) {
            for (ViewGroup vg : mUpRefreshViews) {
                height += measureView(vg);
            }
        }
        return height;
    }

    /**
     * Up views' height plus one extra pixel. moveToHeaderTop hides this much, so the refresh view
     * and below views remain visible.
     */
    private int compuateHeaderTop() {
        int height = 0;
        if (mUpRefreshViews != null) {
            for (ViewGroup vg : mUpRefreshViews) {
                height += measureView(vg);
            }
        }
        height++; // 多算 1 像素
        return height;
    }

    /**
     * Measures a view that may not be attached yet; a null view counts as 0. Width is measured
     * without a limit. Height is exact when the layout height is positive, and otherwise
     * unconstrained, giving the content height.
     */
    private int measureView(View child) {
        if (child == null) {
            return 0;
        }
        ViewGroup.LayoutParams p = child.getLayoutParams();

        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childHeightSpec;
        int lpHeight = p.height;
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);

        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }

        child.measure(childWidthSpec, childHeightSpec);

        return child.getMeasuredHeight();
    }

    /**
     * Endless linear spin around the view's centre, one turn per second, used for both the header
     * icon and the footer progress.
     */
    private Animation createHeaderAnimation() {
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    /**
     * Builds a looping animation with 100 ms per frame and skips null bitmaps. Eight bitmaps give
     * an 800 ms loop. A null or empty list returns null.
     */
    public AnimationDrawable getFrameAnimation(List<Bitmap> bitmaps) {
        if (null != bitmaps && bitmaps.size() >= 1) {
            AnimationDrawable frameAnimation = new AnimationDrawable();
            for (Bitmap bitmap : bitmaps) {
                if (null != bitmap) {
                    frameAnimation.addFrame(new BitmapDrawable(bitmap),
                            100);
                }
            }
            frameAnimation.setOneShot(false);
            return frameAnimation;

        }
        return null;
    }


    public OnRefreshListener getOnRefreshListener() {
        return mRefreshListener;
    }

    public OnLoadNextPageListener getOnLoadNextPageListener() {
        return mLoadNextPageListener;
    }

    /**
     * The header is inflated against a throwaway ListView, so its root gets list layout params
     * without being attached. With a custom icon, the frame animation replaces the icon and the
     * outer circle is hidden.
     */
    private void initHeaderView() {
        mReturnToHomeView = new ReturnToHomeView(getContext());
        mHeader = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                R.layout.newssdk_layout_listview_header, new ListView(getContext()), false);
        mHeaderHide = (ViewGroup) mHeader.findViewById(R.id.ll_header_hide);
        mHeaderShow = (ViewGroup) mHeader.findViewById(R.id.ll_header_show);
        mHeaderWeather = (ViewGroup) mHeader.findViewById(R.id.ll_header_weather);
        mRefeshView = (ViewGroup) mHeader
                .findViewById(R.id.rl_listview_header);
        mIconLoading = (ImageView) mHeader.findViewById(R.id.common_loading_icon);
        mOuterCircle = (CricleDrawable1) mHeader
                .findViewById(R.id.cricle_listview_refresh);
        mRefreshTip = (TextView) mHeader
                .findViewById(R.id.tv_listview_refresh_tip);
        mWrapperRefresh = (RelativeLayout) mHeader.findViewById(R.id.rl_refresh_wrapper);
        mRefreshViewHeight = measureView(mRefeshView);

        mRefreshIconPart = (ViewGroup) mHeader.findViewById(R.id.relative_listview_refresh);
        if (mUseringCutomRefreshIcon) {
            AnimationDrawable draw = getFrameAnimation(CloudDisplayControl.refreshBitmap);
            if (null != draw) {
                mIconLoading.setImageDrawable(draw);
                ViewGroup.LayoutParams params = mIconLoading.getLayoutParams();
                // Bitmap sizes are scaled by half the screen density. At density 3, a 120 x 120
                // bitmap becomes 180 x 180. Only the height is capped, at 120 dp (360 px at
                // density 3).
                float densityDpi = getResources().getDisplayMetrics().density / 2;
                params.width = (int) (CloudDisplayControl.refreshBitmap.get(0).getWidth() * densityDpi);
                params.height = (int) (CloudDisplayControl.refreshBitmap.get(0).getHeight() * densityDpi);
                int maxHeight = DensityUtil.dip2px(getContext(), 120);
                params.height = params.height > maxHeight ? maxHeight : params.height;
                mIconLoading.setLayoutParams(params);
                mOuterCircle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inserted at index 0, so the view sits above everything else in the hidden section. Only the
     * hidden height is recomputed; the margin is not changed here.
     */
    public void addHeaderUpRefresh(ViewGroup view) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            mHeaderHide.addView(view, 0, params);
            mUpRefreshViews.add(view);
            mHeaderHideHeight = compuateHeaderHideHeight();
        }
    }

    /**
     * Appended after the refresh view. The offset, hidden height, below height and circle baseline
     * are all recomputed, and the margin is reset so the grown section stays above the top.
     */
    public void addHeaderBelowRefresh(ViewGroup view) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            mHeaderHide.addView(view, params);
            mBelowRefreshViews.add(view);
            compuateHeaderStateChangeOffset();
            mHeaderHideHeight = compuateHeaderHideHeight();

            mBelowHeight = compuateBelowViewsHeight();
            mHeaderHideBelowHeight = measureView(mRefeshView) + compuateBelowViewsHeight();
            setMarginTop(-mHeaderHideHeight);
        }
    }

    /**
     * Appends to the always-visible part of the header, outside the hidden section, so no margin
     * or offset changes.
     */
    public void addHeaderAndShow(View view) {
        if (view != null) {
            if (view.getLayoutParams() == null) {
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            mHeaderShow.addView(view);
        }
    }

    public void removeHeaderAllViews() {
        mHeaderShow.removeAllViews();
    }

    /**
     * True once any view has been added to the visible header part.
     */
    public boolean hasAddHeaderView() {
        if (mHeaderShow.getChildCount() > 0) {
            return true;
        }
        return false;
    }

    public void addHeaderWeatherAndShow(View view) {
        if (view != null) {
            if (view.getLayoutParams() == null) {
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            mHeaderWeather.addView(view);
        }
    }

    public void removeHeaderWeatherAllViews() {
        mHeaderWeather.removeAllViews();
    }

    /**
     * True once any view has been added to the weather part of the header.
     */
    public boolean hasAddHeaderWeatherView() {
        if (mHeaderWeather.getChildCount() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Hides the whole hidden section above the top.
     */
    public void moveToBottom() {
        int dy = compuateHeaderHideHeight();
        setMarginTop(-dy);
    }

    /**
     * Hides the up views and refresh view, leaving the below views in sight.
     */
    public void moveToHeaderBottom() {
        int dy = compuateHeaderBottom();
        setMarginTop(-dy);
    }

    /**
     * Hides only the up views plus one pixel.
     */
    public void moveToHeaderTop() {
        int dy = compuateHeaderTop();
        setMarginTop(-dy);
    }

    /**
     * Shows the entire header by clearing the top margin.
     */
    public void moveToTop() {
        setMarginTop(0);
    }

    /**
     * Inflates the footer only once; later calls keep the existing footer and its views.
     */
    private void initFooterView() {
        if (null == mFooter) {
            mFooter = LayoutInflater.from(getContext()).inflate(
                    R.layout.newssdk_layout_listview_footer, null);
            mLoadTip = (TextView) mFooter
                    .findViewById(R.id.tv_listview_load_tip);
            mLoadingProgress = (ImageView) mFooter
                    .findViewById(R.id.iv_loading_progress);

        }
    }

    /**
     * manual is false for a pull release and is manualRefresh's fromUser argument otherwise.
     */
    public static interface OnRefreshListener {
        public void onRefresh(boolean manual);
    }

    public static interface OnLoadNextPageListener {
        public void onLoadNextPage();
    }

    public interface OnInterceptScrollListener {
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount);

        public void onScrollStateChanged(AbsListView view, int scrollState);
    }

    /**
     * The scene data decides return-home mode and feeds the reports. The channel must be non-empty
     * for the pull-refresh report to be sent.
     */
    public void setReportData(SceneCommData sceneCommData, String channelName) {
        mSceneCommData = sceneCommData;
        this.mChannel = channelName;
    }

    public void manualLoadMore() {
        // Starts a load directly, without the enable, loading or full checks that the scroll paths
        // apply.
        isLoading = true;
        onLoad();
    }
}
