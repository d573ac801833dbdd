/*
 * Turns a ListView into a pull-to-refresh list with a load-more footer, and reports its scroll bar
 * in row-based units. A touch drag changes the header's top padding while the list itself is
 * shifted up by the header's height. As the padding grows, mHeaderState moves through NONE, PULL,
 * RELEASE and REFRESHING, and a later refreshFinish call sets REFRESH_FINISH and collapses the
 * header. Scroll callbacks reach onScroll and onScrollStateChanged through an image-loader pause
 * listener. Either one can set isLoading and call the next-page listener, and isLoading stays set
 * until loadFinish clears it.
 */
package com.qihoo360.newssdk.video.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ui.common.CricleDrawable1;
import com.qihoo360.newssdk.utils.DensityUtil;

public class SimpleRefreshListView extends ListView implements AbsListView.OnScrollListener {

    private static final String TAG = "RefreshListView";
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Values of mHeaderState: NONE is idle, PULL means the header is dragged but not yet far
     * enough, RELEASE means lifting the finger starts a refresh, REFRESHING lasts until
     * refreshFinish, and REFRESH_FINISH shows the finished text until the header is collapsed.
     */
    private static final int NONE    = 0;
    private static final int PULL    = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;
    private static final int REFRESH_FINISH = 4;

    /**
     * Status codes for loadFinish; only LOAD_FAIL changes the footer, and any other value just
     * clears the loading flag.
     */
    public static final int LOAD_SUCCESS = 1;
    public static final int LOAD_FAIL = 2;

    // headerView
    ViewGroup mHeader;
    private TextView mRefreshTip;
    private ImageView mIconLoading;
    /**
     * Circle in the header; its pull height follows both the list's top margin (setMarginTop) and
     * the header's top padding (setHeaderPaddingTop).
     */
    private CricleDrawable1 mOuterCircle;
    /**
     * Measured pixel height of the header; the list is shifted up by this amount so the header
     * starts hidden, and a padding of at least this value switches PULL to RELEASE.
     */
    private int mHeaderHeight;
    /**
     * 下拉的Y值
     */
    private float mDownY;
    /**
     * 现在的Y值
     */
    private float mNowY;
    /**
     * 上次的Y
     */
    private float mLastY;
    // footerView
    private View mFooter;
    private TextView mLoadTip;
    private ImageView mLoadingProgress;

    /**
     * Screen density, used to scale the raw drag distance into mDy.
     */
    private float mDensity;

    /**
     * 是否支持下拉刷新
     */
    private boolean mEnableRefresh = true;
    /**
     * 是否支持加载
     */
    private boolean mEnableLoadMore = true;

    /**
     * 当前状态
     */
    int mHeaderState;
    /**
     * Drag distance since the recorded down point divided by half the density; a 150 px drag at
     * density 3 gives 150 / 1.5 = 100, which is used directly as header top padding.
     */
    private int mDy;

    /**
     * 记录上一次加载时的位置
     */
    private int mLastLoadPosition;
    /**
     * 是否正在刷新
     */
    private boolean isRefreshing;
    /**
     * 是否正在加载
     */
    private boolean isLoading = false;
    /**
     * 标识数据是否已全部加载完
     */
    private boolean isLoadFull = false;

    /**
     * Top margin at which refreshFinish also collapses the header; set by setHeaderHeight.
     */
    int mRefreshFinishHeight;
    /**
     * True once a synthetic ACTION_DOWN has been passed to the base list during a drag in
     * REFRESHING or REFRESH_FINISH, so this happens only once per gesture; cleared on ACTION_UP.
     */
    boolean mRefreshFlag = false;
    /**
     * While true, refreshFinish collapses the header whatever the top margin is.
     */
    boolean mRefreshFinishReturn = true;
    private OnRefreshListener mRefreshListener;
    private OnLoadNextPageListener mLoadNextPageListener;
    private OnInterceptScrollListener mInterceptScrollListener;


    public SimpleRefreshListView(Context context) {
        super(context);
        init();
    }

    public SimpleRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        mDensity = DensityUtil.getScreenDensity(getContext());
        // Padding that refreshFinishAndShowTip keeps above the header: 36 dp converted to pixels.
        mTipUpdateNumHeight = DensityUtil.dip2px(getContext(), 36);

        initHeaderView();
        // The header is measured before it is added so its height is known in onAttachedToWindow,
        // where the list is moved up by that height.
        mHeaderHeight = measureView(mHeader);
        addHeaderView(mHeader);

        initFooterView();
        addFooterView(mFooter);

        // 滚动时暂停图片加载
        PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this);
        // The image-loader listener pauses loading while scrolling and flinging and forwards each
        // event to this view's onScroll and onScrollStateChanged, which is where load-more is
        // triggered.
        setOnScrollListener(pauseOnScrollListener);

        // 改变惯性,使其不容易慢慢的停下来
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setFriction exists from Honeycomb on; here friction becomes 1.5 times the platform
            // value.
            float curFriction = ViewConfiguration.getScrollFriction();
            float newFriction = (float) (curFriction * 1.5);
            setFriction(newFriction);
        }
    }

    /**
     * 设置刷新的监听器
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        // Setting a listener makes the header visible again, undoing the INVISIBLE left by
        // refreshFinishAndShowTip.
        mHeader.setVisibility(View.VISIBLE);
        this.mRefreshListener = listener;
    }

    /**
     * 下拉刷新的监听器
     */
    public interface OnRefreshListener {
        public void onRefresh();
    }

    /**
     * 设置加载下一页数据的监听器
     */
    public void setOnLoadNextPageListener(OnLoadNextPageListener loadNextPageListener) {
        this.mLoadNextPageListener = loadNextPageListener;
    }

    /**
     * 上拉加载的监听器
     */
    public interface OnLoadNextPageListener {
        public void onLoadNextPage();
    }

    /**
     * 设置 Scroll Listener 拦截器
     */
    public void setOnInterceptScrollListener(OnInterceptScrollListener listener) {
        this.mInterceptScrollListener = listener;
    }

    /**
     * 滚动监听拦截接口
     */
    public interface OnInterceptScrollListener {
        public void onScrollStateChanged(AbsListView view, int scrollState);

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount);
    }

    /**
     * 刷新完毕
     */
    public void refreshFinish() {
        // The state is set before refreshHeaderViewByState so the finished text is shown and the
        // spinner stopped before the collapse is posted.
        isRefreshing = false;
        mHeaderState = REFRESH_FINISH;
        refreshHeaderViewByState();
        Handler handler = new Handler(Looper.getMainLooper());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The collapse is posted to the main looper, so it runs after the current work. It
            // animates the headerPaddingTop property from the current padding to 0 over 300 ms.
            // The state returns to NONE only when that animation starts; otherwise it stays
            // REFRESH_FINISH.
            handler.postDelayed(new Runnable() {

                @SuppressLint("NewApi")
                @Override
                public void run() {
                    if ((mRefreshFinishReturn || getMarginTop() == mRefreshFinishHeight)) {
                        ObjectAnimator animator = ObjectAnimator.ofInt(SimpleRefreshListView.this, "headerPaddingTop", mHeader.getPaddingTop(), 0).setDuration(300);
                        animator.start();
                        mHeaderState = NONE;
                    }
                }
            }, 0);
        } else {
            // ObjectAnimator needs Honeycomb, so older versions snap the padding to 0 at once.
            setHeaderPaddingTop(0);
            mHeader.setVisibility(View.VISIBLE);
        }
    }

    private int mTipUpdateNumHeight;

    /**
     * Keeps the current tip text and holds the header at 36 dp of padding but invisible, which
     * leaves a blank band at the top of the list. A later setHeaderPaddingTop(0) or
     * setOnRefreshListener makes the header visible again.
     */
    public void refreshFinishAndShowTip() {
        refreshHeaderViewByState();
        setHeaderPaddingTop(mTipUpdateNumHeight);
        mHeader.setVisibility(View.INVISIBLE);
    }

    /**
     * 加载完毕
     */
    public void loadFinish(final int status) {
        isLoading = false;
        // Only a failed load with an attached footer changes the footer; every status clears
        // isLoading.
        if (LOAD_FAIL == status && mFooter != null && mFooter.getParent() != null) {
            // The footer's bottom sits more than one footer height above the list's inner bottom
            // while the list is at its very top, meaning the rows do not fill the view; then the
            // footer is hidden instead of left on screen.
            if ((mFooter.getBottom() < (this.getBottom() - this.getPaddingBottom() - mFooter.getHeight()))
                    && (getFirstVisiblePosition() == 0)
                    && (getChildAt(0) != null)
                    && (getChildAt(0).getTop() >= 0)) {
                hideFooter();
            } else if (mFooter.getVisibility() != View.VISIBLE) {
                mFooter.setVisibility(View.VISIBLE);
            }
            // After 200 ms the list scrolls up by the footer height plus 2 px over 200 ms, moving
            // the footer out of view.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    int y = getFooterViewHeight();
                    smoothScrollBy(-y - 2, 200);
                }
            }, 200);
        }
    }

    /**
     * Disabling removes the header and clears the top margin so no hidden strip remains, and
     * actionMove then returns false at once. Enabling only sets the flag.
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnableRefresh = enable;
        if (!mEnableRefresh) {
            removeHeaderView(mHeader);
            mHeaderHeight = 0;
            setMarginTop(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnableLoadMore = enable;
        // Disabling removes the footer but keeps the view object. Enabling creates it if needed
        // and re-adds it when it has no parent, removing it first so it is registered only once.
        if (!mEnableLoadMore && mFooter != null) {
            removeFooterView(mFooter);
        } else if (mEnableLoadMore) {
            initFooterView();
            if (mFooter.getParent() == null) {
                removeFooterView(mFooter);
                addFooterView(mFooter);
            }
        }
    }

    public boolean isRrefreshing() {
        return isRefreshing;
    }

    public void hideFooter() {
        if (mFooter != null) {
            mFooter.setVisibility(View.GONE);
        }
    }

    public int getFooterViewHeight() {
        if (mFooter == null) {
            return 0;
        }
        return mFooter.getHeight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // In the layout editor the header is left as it is.
        if (isInEditMode()) {
            return;
        }
        // With a margin of minus the header height, the header fills the strip above the visible
        // area. From then on, each pixel of header top padding shows one pixel of header.
        setMarginTop(-mHeaderHeight);
        setHeaderPaddingTop(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // onTouchEvent ignores ACTION_DOWN, so the start of a pull is recorded here, where the
            // down event arrives first. Raw screen Y is used because the header moves under the
            // finger.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mDownY = ev.getRawY();
            }
            return super.onInterceptTouchEvent(ev);
        } catch (Throwable e) {
            // An exception from the base interception is swallowed and reported as not
            // intercepted.
            return false;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onTouchEvent(MotionEvent ev) {
        // From API 14 on, any negative scroll (overscroll at the top) is cleared so that only the
        // header padding shows the pull.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && getScrollY() < 0) {
            setScrollY(0);
        }
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A true result from actionMove or actionUp consumes the event so the list
                    // does not also scroll. Other events reach the base list, and exceptions
                    // return false.
                    if (actionMove(ev)) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (actionUp(ev)) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean actionMove(MotionEvent ev) {
        if (!mEnableRefresh) {
            return false;
        }
        mLastY = mNowY;
        mNowY = ev.getRawY();
        // mDownY is reset on the NONE-to-PULL step, so mDy counts from where the pull began, not
        // from the first touch.
        float distance = mNowY - mDownY;
        mDy = (int) (distance / (mDensity * 0.5));
        // This is the header's top padding, that is, how much of the header is showing.
        int marginTop = mHeader.getPaddingTop();
        if (DEBUG) {
            Log.d(TAG, "mNowY=" + mNowY + ",mDownY=" + mDownY + ",distance=" + distance
                    + ",mDensity = " + mDensity + ",dy= " + mDy + ",marginTop=" + marginTop);
        }
        switch (mHeaderState) {
            case NONE:
                // A pull starts only when the header is fully tucked away (padding 0), the finger
                // moves down, and the list is at its top with the first row flush. Any other move
                // is left to the list.
                if (marginTop == 0 && distance > 0 && getFirstVisiblePosition() == 0
                        && getChildAt(0).getTop() == 0) {
                    mDownY = ev.getRawY();
                    mHeaderState = PULL;
                    refreshHeaderViewByState();
                } else {
                    return false;
                }
                break;
            case PULL:
                if (DEBUG) {
                    Log.d(TAG, "PULL");
                }
                // The threshold is checked against the padding set by the previous move, before
                // the new one is applied, so the text change lags by one move event.
                if (marginTop >= mHeaderHeight) {
                    mHeaderState = RELEASE;
                    refreshHeaderViewByState();
                }
                setHeaderPaddingTop(mDy);
                return true;
            case RELEASE:
                if (DEBUG) {
                    Log.d(TAG, "RELEASE");
                }
                if (marginTop < mHeaderHeight) {
                    mHeaderState = PULL;
                    refreshHeaderViewByState();
                }
                setHeaderPaddingTop(mDy);
                return true;
            case REFRESHING:
            case REFRESH_FINISH:
                // During or just after a refresh the header sits at padding mHeaderHeight, so a
                // drag continues from there: a header of 120 and mDy of -40 give padding 80.
                // Dragging up past the header's height leaves the padding unchanged and hands the
                // base list a fresh ACTION_DOWN, once, so ordinary scrolling takes over from that
                // point.
                if (mDy >= -mHeaderHeight) {
                    setHeaderPaddingTop(mDy + mHeaderHeight);
                    return true;
                } else {
                    if (mRefreshFlag == false) {
                        ev.setAction(MotionEvent.ACTION_DOWN);
                        super.onTouchEvent(ev);
                        mRefreshFlag = true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @SuppressLint("NewApi")
    private boolean actionUp(MotionEvent ev) {
        // Only the debug log uses this value.
        int marginTop = getMarginTop();
        switch (mHeaderState) {
            case PULL:
                // Released before the threshold: back to idle, with the header hidden again.
                mHeaderState = NONE;
                refreshHeaderViewByState();
                setHeaderPaddingTop(0);
                break;
            case RELEASE:
                // On release the header is held fully open at its own height. The refreshing flag,
                // the callback and the spinner happen only when a listener is set; without one the
                // header stays open in REFRESHING and isRefreshing stays false.
                mHeaderState = REFRESHING;
                setHeaderPaddingTop(mHeaderHeight);
                refreshHeaderViewByState();
                if (mRefreshListener != null) {
                    isRefreshing = true;
                    mRefreshListener.onRefresh();
                    mIconLoading.startAnimation(createHeaderAnimation());
                }
                break;
            case REFRESHING:
            case REFRESH_FINISH:
                // Any release in these states collapses the header and returns to NONE, even while
                // a refresh is still running; isRefreshing stays true until refreshFinish. The
                // animation always starts from the full header height, whatever the actual
                // padding, and the event is consumed.
                mRefreshFlag = false;
                if (DEBUG) {
                    Log.d(TAG, "action up:" + marginTop + ":" + (-mHeaderHeight));
                }
                if (mHeader.getPaddingTop() != 0) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                        setHeaderPaddingTop(0);
                    } else {
                        ObjectAnimator.ofInt(this, "headerPaddingTop", mHeaderHeight, 0)
                                .setDuration(300).start();
                    }
                }
                mHeaderState = NONE;
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * 手动刷新
     */
    public void manualRefresh() {
        // Ignored while a refresh is running. Otherwise it does the same as releasing from
        // RELEASE, without a gesture.
        if (isRefreshing) {
            return;
        }
        mHeaderState = REFRESHING;
        setHeaderPaddingTop(mHeaderHeight);
        refreshHeaderViewByState();
        if (mRefreshListener != null) {
            isRefreshing = true;
            mRefreshListener.onRefresh();
            mIconLoading.startAnimation(createHeaderAnimation());
        }
    }

    /**
     * Maps the state to the tip text; NONE and PULL share the pull prompt, and REFRESH_FINISH also
     * stops the header spinner.
     */
    private void refreshHeaderViewByState() {
        switch (mHeaderState) {
            case NONE:
                mRefreshTip.setText(R.string.pull_to_refresh);
                break;
            case PULL:
                mRefreshTip.setText(R.string.pull_to_refresh);
                break;
            case RELEASE:
                mRefreshTip.setText(R.string.release_to_refresh);
                break;
            case REFRESHING:
                mRefreshTip.setText(R.string.refreshing);
                break;
            case REFRESH_FINISH:
                mRefreshTip.setText(R.string.refresh_finish);
                mIconLoading.clearAnimation();
                break;
            default:
                break;
        }
    }

    /**
     * Remeasures the header and sets mRefreshFinishHeight = height - headerHeight + 36 dp. With a
     * header of 120, height 50 and 36 dp = 72 px at density 2, the result is 2.
     */
    public void setHeaderHeight(int height) {
        mHeaderHeight = measureView(mHeader);
        mRefreshFinishHeight = -mHeaderHeight + height + DensityUtil.dip2px(getContext(), 36);
    }

    /**
     * The circle's pull height is top - headerHeight + circleHeight. With a header of 120 and a
     * circle of 60, it runs from -60 at top 0 to 60 at top 120, reaching the circle's own height
     * exactly at the RELEASE threshold. A padding of 0 also forces the header visible.
     */
    private void setHeaderPaddingTop(int top) {
        mHeader.setPadding(0, top, 0, 0);
        mOuterCircle.setPullHeight(-mHeaderHeight + top + mOuterCircle.getHeight());
        if (top == 0) {
            mHeader.setVisibility(View.VISIBLE);
        }
    }

    public void setMarginTop(int margin) {
        // The circle's pull height is its height plus the margin. The existing layout params must
        // be MarginLayoutParams or the cast fails; new ones are created only when there are none.
        // requestLayout applies the change.
        mOuterCircle.setPullHeight(mOuterCircle.getHeight() + margin);
        MarginLayoutParams p = (MarginLayoutParams) getLayoutParams();
        if (p == null) {
            p = new MarginLayoutParams(ListView.LayoutParams.FILL_PARENT,
                    ListView.LayoutParams.FILL_PARENT);
            p.topMargin = margin;
            setLayoutParams(p);
        } else {
            ((MarginLayoutParams) getLayoutParams()).topMargin = margin;
        }
        requestLayout();
    }

    /**
     * Returns 0 when no layout params are set yet.
     */
    final int getMarginTop() {
        MarginLayoutParams p = (MarginLayoutParams) getLayoutParams();
        if (p != null) {
            return p.topMargin;
        }
        return 0;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The external listener sees every event before the load-more check.
        if (mInterceptScrollListener != null) {
            mInterceptScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        ifNeedLoad(firstVisibleItem, visibleItemCount, totalItemCount);


    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mInterceptScrollListener != null) {
            mInterceptScrollListener.onScrollStateChanged(view, scrollState);
        }
        if (DEBUG) {
            Log.d(TAG, "scrollState:" + scrollState);
        }
        // Stored before the early return, so getScrollState reflects the latest state even when
        // load-more is off or busy.
        mScrollState = scrollState;
        // 未开启分页加载/正在加载中/数据已全部加载完 不进行加载
        if (!mEnableLoadMore || isLoading || isLoadFull) {
            return;
        }
        try {
            // Second trigger: scrolling stops with the footer as the last visible row, which also
            // covers lists too short for ifNeedLoad's rule. Exceptions from the position lookup
            // are ignored.
            if (mFooter != null && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition() == view.getPositionForView(mFooter)) {
                isLoading = true;
                onLoad();
            }
        } catch (Exception e) {
        }
    }

    private int mScrollState;

    public int getScrollState() {
        return mScrollState;
    }

    private void ifNeedLoad(int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
        // 未开启分页加载/正在加载中/数据已全部加载完 不进行加载
        if (!mEnableLoadMore || isLoading || isLoadFull) {
            return;
        }
        // Fires only when exactly two rows remain past the last visible one; for example first 10,
        // visible 8, total 20, where totalItemCount includes header and footer. mLastLoadPosition
        // then becomes 18, which blocks a second load at that same spot after loadFinish clears
        // isLoading. A fling that skips past that exact count does not trigger here.
        if (firstVisibleItem + visibleItemCount + 2 == totalItemCount
                // 如果当前列表为空，不进行加载
                && totalItemCount != 0
                // 与上次加载时的位置相同则不重复加载
                && (firstVisibleItem + visibleItemCount != mLastLoadPosition)) {
            // 保存上次加载时，最后一个显示的位置。
            mLastLoadPosition = firstVisibleItem + visibleItemCount;
            isLoading = true;
            onLoad();
        }
    }

    /**
     * Callers set isLoading before calling, and loadFinish clears it. The footer is rebuilt and
     * added only when none exists; then it is shown, its spinner started, and the listener told.
     */
    private void onLoad() {
        if (mFooter == null) {
            initFooterView();
            addFooterView(mFooter);
        }
        mFooter.setVisibility(View.VISIBLE);
        mLoadTip.setText(R.string.loading_more);
        mLoadingProgress.startAnimation(createHeaderAnimation());
        if (mLoadNextPageListener != null) {
            mLoadNextPageListener.onLoadNextPage();
        }
    }

    /**
     * Measures a view before any layout pass: the width spec comes from the layout width with a
     * parent size of 0, and the height is exact when fixed and positive, otherwise unspecified so
     * the content decides.
     */
    private int measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ListView.LayoutParams.FILL_PARENT,
                    ListView.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
        return child.getMeasuredHeight();
    }

    /**
     * One full turn about the centre every 1.5 s, linear and repeating without end; used for both
     * the header icon and the footer progress.
     */
    private Animation createHeaderAnimation() {
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1500);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    public OnRefreshListener getOnRefreshListener() {
        return mRefreshListener;
    }

    public OnLoadNextPageListener getOnLoadNextPageListener() {
        return mLoadNextPageListener;
    }

    private void initHeaderView() {
        // Inflating against a throwaway ListView with attachToRoot false applies the XML layout
        // attributes as list params without adding the header anywhere; measureView later reads
        // those params.
        mHeader = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.newssdk_layout_listview_header, new ListView(getContext()), false);
        mIconLoading = (ImageView) mHeader.findViewById(R.id.common_loading_icon);
        mOuterCircle = (CricleDrawable1) mHeader.findViewById(R.id.cricle_listview_refresh);
        mRefreshTip = (TextView) mHeader.findViewById(R.id.tv_listview_refresh_tip);
    }

    private void initFooterView() {
        if (mFooter == null) {
            // The footer is inflated at most once, and later calls reuse it, so removing and
            // re-adding keeps the same views.
            mFooter = LayoutInflater.from(getContext()).inflate(R.layout.newssdk_layout_listview_footer, null);
            mLoadTip = (TextView) mFooter.findViewById(R.id.tv_listview_load_tip);
            mLoadingProgress = (ImageView) mFooter.findViewById(R.id.iv_loading_progress);
        }
    }

    /**
     * Pixel height of adapter position 0 (the header), recorded in computeVerticalScrollRange when
     * that row is first visible and reused by computeVerticalScrollOffset.
     */
    private int subScrollHeight;

    @Override
    protected int computeVerticalScrollExtent() {
        // Scroll bar metrics use 100 units per row rather than pixels. Extent is 100 per child on
        // screen minus the clipped parts: 5 children with the first at top -30 and height 100 give
        // 470. A last row ending at 1050 in a list 1000 tall, height 100, removes 50 more, giving
        // 420. Exceptions fall back to the default metric.
        try {
            int totalItemCount = this.getChildCount();
            int extent = 0;
            if (totalItemCount > 0) {
                extent = 100 * totalItemCount;
                View view = this.getChildAt(0);
                int top = view.getTop();
                int itemHeight = view.getHeight();
                if (itemHeight > 0) {
                    extent += (top * 100) / itemHeight;
                }
                view = this.getChildAt(totalItemCount - 1);
                // The last row's clipping is counted only when more than one child is on screen.
                if (totalItemCount > 1) {
                    int bottom = view.getBottom();
                    itemHeight = view.getHeight();
                    if (itemHeight > 0) {
                        extent -= (bottom - this.getHeight()) * 100 / itemHeight;
                    }
                }
            }
            return extent;
        } catch (Exception e) {
        }
        return super.computeVerticalScrollExtent();
    }


    @Override
    protected int computeVerticalScrollOffset() {
        try {
            // Offset mixes units: the header's pixel height plus 100 per row in between, plus the
            // scrolled-off share of the first visible row, plus scrollY scaled by count × 100 per
            // list height, clamped at 0. At position 0 it is just the pixels the top row has
            // scrolled off.
            int index = this.getFirstVisiblePosition();
            int scrollTop = 0;
            int totalItemCount = this.getChildCount();
            if (totalItemCount > 0) {
                if (index >= 1) {
                    View view = this.getChildAt(0);
                    int top = view.getTop();
                    int itemHeight = view.getHeight();
                    if (itemHeight > 0) {
                        scrollTop = 100 * (index - 1)
                                + this.subScrollHeight
                                - ((top * 100) / itemHeight)
                                + (int) ((this.getScrollY() / (float) this
                                .getHeight()) * (this.getCount()) * 100);
                        scrollTop = scrollTop > 0 ? scrollTop : 0;
                    }
                } else {
                    View view = this.getChildAt(0);
                    int top = view.getTop();
                    int itemHeight = view.getHeight();
                    if (itemHeight > 0) {
                        scrollTop = -top
                                + (int) ((this.getScrollY() / (float) this
                                .getHeight()) * (this.getCount()) * 100);
                        scrollTop = scrollTop > 0 ? scrollTop : 0;
                    }
                }
            }
            return scrollTop;
        } catch (Exception e) {
        }
        return super.computeVerticalScrollOffset();
    }

    @Override
    protected int computeVerticalScrollRange() {
        try {
            // Range is 100 per row after the first plus the header's pixel height; 21 rows with a
            // 120 px header give 2120. A nonzero scrollY adds its scaled absolute value so the bar
            // accounts for overscroll.
            int fitstItemPosition = this.getFirstVisiblePosition();
            if (fitstItemPosition == 0) {
                View view = this.getChildAt(0);
                this.subScrollHeight = view.getHeight();
            }

            int range = 100 * (this.getCount()) - 100 + this.subScrollHeight;
            range = range > 0 ? range : 0;

            if (this.getScrollY() != 0) {
                range += Math.abs((int) ((this.getScrollY() / (float) this
                        .getHeight()) * (this.getCount()) * 100));
            }
            return range;
        } catch (Exception e) {
        }

        return super.computeVerticalScrollRange();
    }


}
