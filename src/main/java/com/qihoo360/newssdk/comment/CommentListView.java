/*
 * Extends ListView for comment lists with a pull-down header that can start a refresh, and a
 * footer that loads the next page near the bottom. Touch events pass from onTouchEvent into
 * actionMove and actionUp, which run a small header state machine (NONE, PULL, RELEASE,
 * REFRESHING, REFRESH_FINISH). That state machine shows the header by changing its top padding and
 * calls OnRefreshListener when a pull is released past the header height. The list keeps a
 * negative top margin equal to the header height, so the header starts out hidden. Scroll
 * callbacks reach onScroll and onScrollStateChanged through a PauseOnScrollListener, and those
 * callbacks start onLoad. The host must end each cycle: loadFinish clears isLoading, and
 * refreshFinish clears isRefreshing.
 */
package com.qihoo360.newssdk.comment;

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
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.utils.DensityUtil;

@SuppressWarnings({"FieldCanBeLocal", "UnusedAssignment"})
public class CommentListView extends ListView implements AbsListView.OnScrollListener {

    private static final String TAG = "RefreshListView";

    // Read once when the class loads; every Log call in this class is guarded by it.
    private static final boolean DEBUG = NewsSDK.isDebug();

    // Raw screen Y where the current pull is measured from; set on ACTION_DOWN in
    // onInterceptTouchEvent and reset when a pull begins, so the header padding starts from zero.
    private float mDownY;

    private float mLastY;

    // Finger travel turned into header padding by dividing the raw distance by half the density;
    // for example, 60px of travel at density 3 gives 60 / 1.5 = 40.
    private int mDy;

    private float mNowY;

    // Created lazily by initFooterView and reused, so the same view is added back when load-more
    // is re-enabled.
    View mFooter;

    private TextView mLoadTip;

    private ImageView mLoadingProgress;

    private boolean mEnableRefresh = true;

    private boolean mEnableLoadMore = true;

    private OnRefreshListener mRefreshListener;

    private OnLoadNextPageListener mLoadNextPageListener;

    private OnInterceptScrollListener mInterceptScrollListener;

    // Header states: a downward pull at the top moves NONE to PULL, and padding past the header
    // height moves PULL to RELEASE. Lifting in RELEASE moves to REFRESHING, and refreshFinish
    // moves to REFRESH_FINISH.
    private static final int NONE = 0;

    private static final int PULL = 1;

    private static final int RELEASE = 2;

    private static final int REFRESHING = 3;

    private static final int REFRESH_FINISH = 4;

    // Starts at NONE because an int field defaults to 0.
    int mHeaderState;

    RelativeLayout mHeader;

    private TextView mRefreshTip;

    // 36dp in pixels; refreshFinishAndShowTip pushes the header down by this much to leave room
    // for a tip.
    private int mTipUpdateNumHeight;

    // Measured header height, used as the PULL/RELEASE threshold and as the full-open padding; set
    // to 0 while pull refresh is disabled.
    private int mHeaderHeight;

    private float mDensity;

    // Set only when a refresh listener is actually called, and cleared by refreshFinish;
    // manualRefresh does nothing while it is true.
    private boolean isRefreshing;

    // Set when onLoad fires and cleared only by loadFinish; while it is true, neither scroll
    // trigger nor manualLoadNext starts another load.
    private boolean isLoading = false;

    // Status codes for loadFinish; only LOAD_FAIL makes the footer scroll back and hide.
    public final static int LOAD_SUCCESS = 1;

    public final static int LOAD_FAIL = 2;

    private int mScrollState;

    // When true, both load triggers return early without loading.
    private boolean isLoadFull = false;

    // Position that last triggered ifNeedLoad, so hovering at the same spot cannot request the
    // same page twice.
    private int mLastLoadPosition;

    public CommentListView(Context context) {
        super(context);
        init();
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // The header is measured before it is added because no layout pass has run yet. The footer is
    // added after the header, and scroll events are routed through the image loader's listener.
    @SuppressLint("NewApi")
    private void init() {

        mDensity = DensityUtil.getScreenDensity(getContext());
        mTipUpdateNumHeight = DensityUtil.dip2px(getContext(), 36);

        initHeaderView();

        // Measured with an unspecified height so the header reports its natural height before
        // layout.
        mHeaderHeight = measureView(mHeader);

        addHeaderView(mHeader);

        initFooterView();

        addFooterView(mFooter);

        // PauseOnScrollListener pauses image loading while scrolling and flinging, and forwards
        // every event to this view's onScroll and onScrollStateChanged. Replacing it with another
        // listener would stop paging.
        PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true,
                this);
        setOnScrollListener(pauseOnScrollListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Friction is raised by half so flings stop sooner; setFriction needs API 11.
            setFriction(ViewConfiguration.getScrollFriction() * 1.5f);
        }
    }

    // Also makes the header visible again, since refreshFinishAndShowTip may have left it
    // INVISIBLE.
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mHeader.setVisibility(View.VISIBLE);
        mRefreshListener = onRefreshListener;
    }

    public void setOnLoadNextPageListener(OnLoadNextPageListener onLoadNextPageListener) {
        mLoadNextPageListener = onLoadNextPageListener;
    }

    public void setOnInterceptScrollListener(OnInterceptScrollListener interceptScrollListener) {
        mInterceptScrollListener = interceptScrollListener;
    }

    // Marks the refresh done, then posts to the main looper so the collapse runs on the UI thread
    // even when called from elsewhere.
    public void refreshFinish() {
        isRefreshing = false;
        mHeaderState = REFRESH_FINISH;
        refreshHeaderViewByState();

        Handler handler = new Handler(Looper.getMainLooper());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            handler.postDelayed(new Runnable() {

                @SuppressLint("NewApi")
                @Override
                public void run() {
                    // The header collapses from its current padding to 0 over 300ms. This happens
                    // when mRefreshFinishReturn is set, or when the top margin equals
                    // mRefreshFinishHeight from setHeaderHeight; otherwise the state stays
                    // REFRESH_FINISH.
                    if (mRefreshFinishReturn || getMarginTop() == mRefreshFinishHeight) {
                        ObjectAnimator
                                .ofInt(CommentListView.this, "headerPaddingTop",
                                        new int[] { mHeader.getPaddingTop(), 0 }).setDuration(300).start();
                        mHeaderState = NONE;
                    }
                }
            }, 0);
        } else {
            // Below API 11 there is no ObjectAnimator, so the header snaps shut at once.
            setHeaderPaddingTop(0);
            mHeader.setVisibility(View.VISIBLE);
        }
    }

    // Leaves the state unchanged and pushes the header down by mTipUpdateNumHeight. The header's
    // own content becomes INVISIBLE, which keeps its space, so that space can show a tip.
    public void refreshFinishAndShowTip() {
        refreshHeaderViewByState();
        setHeaderPaddingTop(mTipUpdateNumHeight);// 刷新tip
        mHeader.setVisibility(View.INVISIBLE);// 刷新圈
    }

    // Always clears isLoading. On failure, after 200ms it scrolls back by the footer height plus
    // 2px over 200ms, then hides the footer while keeping its space. On success the footer is left
    // as it is.
    public void loadFinish(int loadStatus) {
        isLoading = false;
        if (LOAD_FAIL == loadStatus && mFooter != null && mFooter.getParent() != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 先回滚底部，再隐藏
                    smoothScrollBy(-getFooterViewHeight() - 2, 200);
                    if (mFooter != null) {
                        mFooter.setVisibility(View.INVISIBLE);
                    }
                }
            }, 200);
        }
    }

    // Disabling removes the header and zeroes both the height and the top margin. Re-enabling adds
    // the header back only if it was disabled before, so it is never added twice, and restores the
    // hiding margin.
    public void setPullRefreshEnable(boolean enable) {

        boolean wasEnabled = mEnableRefresh;
        mEnableRefresh = enable;
        if (!enable) {
            removeHeaderView(mHeader);
            mHeaderHeight = 0;
            if (getLayoutParams() != null) {
                setMarginTop(0);
            }

            return;
        }
        if (!wasEnabled) {
            addHeaderView(mHeader);
            mHeaderHeight = measureView(mHeader);
            if (getLayoutParams() != null) {
                setMarginTop(-mHeaderHeight);
            }
        }
    }

    /**
     * @param enable 是否开启load more，true 开启
     */
    public void setPullLoadEnable(boolean enable) {

        // Any exception from footer or adapter changes is swallowed.
        try {

            mEnableLoadMore = enable;

            // When enabled, the footer is created if needed and added only when it has no parent,
            // which avoids adding it twice.
            if (!enable && mFooter != null) {
                removeFooterView(mFooter);
            } else {
                initFooterView();

                if (mFooter.getParent() == null) {
                    addFooterView(mFooter);
                }

            }
            // With headers or footers the list wraps the adapter, so the inner adapter is notified
            // to redraw the rows.
            ListAdapter adapter = getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        } catch (Exception e) {
        }

    }

    public boolean isRrefreshing() {
        return isRefreshing;
    }

    // GONE also frees the footer's space, unlike the INVISIBLE used by loadFinish.
    public void hideFooter() {
        if (mFooter != null) {
            mFooter.setVisibility(View.GONE);
        }
    }

    // Returns 0 before the footer has been laid out, as well as when it does not exist.
    public int getFooterViewHeight() {
        if (mFooter == null) {
            return 0;
        }
        return mFooter.getHeight();
    }

    // Each attach hides the header again by shifting the list up by its height and clearing its
    // padding.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) { // In edit mode it doesn't add any views
            // itself.
            return;
        }
        setMarginTop(-mHeaderHeight);
        setHeaderPaddingTop(0);
    }

    // Records where each gesture starts even when a child view takes the down event; if the base
    // class throws, the event is simply not intercepted.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mDownY = ev.getRawY();
            }
            return super.onInterceptTouchEvent(ev);
        } catch (Throwable e) {
            return false;
        }
    }

    // Whether the header has taken over the current gesture; it makes the ListView receive only
    // one ACTION_CANCEL per gesture.
    private boolean handled;

    @SuppressWarnings("deprecation")
    @Override
    @SuppressLint({ "NewApi" })
    public boolean onTouchEvent(MotionEvent ev) {
        // Clears negative overscroll so it does not compete with the header pull.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (getScrollY() < 0) {
                setScrollY(0);
            }
        }
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:// 复位
                    handled = false;
                    break;
                case MotionEvent.ACTION_UP: {// 监听下拉刷新事件
                    // Once the header takes the gesture, the event is rewritten to ACTION_CANCEL
                    // and sent to the ListView once, which stops its own scroll and press
                    // handling. Later events return true without reaching it.
                    if (actionUp(ev)) {
                        if (!handled) {
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(ev);
                        }
                        handled = true;
                        return true;
                    }
                }
                    break;
                case MotionEvent.ACTION_MOVE: {
                    if (actionMove(ev)) {
                        if (!handled) {
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(ev);
                        }
                        handled = true;
                        return true;
                    }
                }
                    break;
            }
            // Events not taken by the header get normal ListView handling; exceptions from it
            // count as not handled.
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 处理下拉手势，返回 true 表示事件已被下拉头消费
     */
    private boolean actionMove(MotionEvent ev) {
        if (!mEnableRefresh) {
            return false;
        }
        mLastY = mNowY;
        mNowY = ev.getRawY();
        final float distance = mNowY - mDownY;
        mDy = (int) (((double) distance) / ((double) mDensity * 0.5));
        int paddingTop = mHeader.getPaddingTop();

        if (DEBUG) {
            Log.d(TAG, "mNowY=" + mNowY + ",mDownY=" + mDownY + ",distance=" + distance + ",mDensity = " + mDensity
                    + ",dy= " + mDy + ",marginTop=" + paddingTop);
        }
        switch (mHeaderState) {
            case NONE:
                // A pull starts only when the header is collapsed, the finger moves down, and the
                // first row (the header) touches the top. mDownY is then moved to here so the
                // padding grows from zero.
                if (paddingTop == 0 && distance > 0 && getFirstVisiblePosition() == 0
                        && getChildAt(0).getTop() == 0) {
                    mDownY = ev.getRawY();
                    mHeaderState = PULL;
                    refreshHeaderViewByState();
                    break;
                } else {
                    return false;
                }
            case PULL:
                if (DEBUG) {
                    Log.d(TAG, "PULL");
                }
                // For example, with a 120px header, a move seen at 120px or more of padding
                // switches to RELEASE.
                if (paddingTop >= mHeaderHeight) {
                    mHeaderState = RELEASE;
                    refreshHeaderViewByState();
                }
                setHeaderPaddingTop(mDy);
                return true;
            case RELEASE:
                if (DEBUG) {
                    Log.d(TAG, "RELEASE");
                }
                if (paddingTop < mHeaderHeight) {
                    mHeaderState = PULL;
                    refreshHeaderViewByState();
                }
                setHeaderPaddingTop(mDy);
                return true;
            case REFRESHING:
            case REFRESH_FINISH:
                // During a refresh the header sits at full height and follows the drag by mDy.
                // Once it is dragged up past its height, a synthetic ACTION_DOWN is sent to the
                // ListView once so normal scrolling can take over.
                if (mDy >= -mHeaderHeight) {
                    setHeaderPaddingTop(mHeaderHeight + mDy);
                    return true;
                }
                if (!mRefreshFlag) {
                    ev.setAction(MotionEvent.ACTION_DOWN);
                    super.onTouchEvent(ev);
                    mRefreshFlag = true;
                }
                return false;
            default:
                return false;
        }
        return false;
    }

    // Marks that the synthetic ACTION_DOWN has been sent; it is cleared when the finger lifts in a
    // refreshing state.
    boolean mRefreshFlag = false;

    boolean mRefreshFinishReturn = true;

    // Top margin at which refreshFinish collapses the header; set by setHeaderHeight.
    int mRefreshFinishHeight;

    @SuppressLint("NewApi")
    private boolean actionUp(MotionEvent ev) {
        int marginTop = getMarginTop();

        switch (mHeaderState) {
            case REFRESHING:
            case REFRESH_FINISH:
                if (DEBUG) {
                    Log.d(TAG, "action up:" + marginTop + ":" + -mHeaderHeight);

                }

                if (mHeader.getPaddingTop() != 0) {
                    // Below API 11 the header snaps to 0; later versions animate from full height
                    // over 300ms.
                    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                        setHeaderPaddingTop(0);
                    } else {
                        ObjectAnimator.ofInt(CommentListView.this, "headerPaddingTop",
                                new int[] { mHeaderHeight, 0 }).setDuration(300).start();
                    }

                }

                mHeaderState = NONE;

                mRefreshFlag = false;
                return true;
            case PULL:
                // Lifting before the threshold cancels the pull and collapses the header.
                mHeaderState = NONE;
                refreshHeaderViewByState();
                setHeaderPaddingTop(0);
                break;
            case RELEASE:
                mHeaderState = REFRESHING;
                setHeaderPaddingTop(mHeaderHeight);
                refreshHeaderViewByState();
                // isRefreshing is set only when there is a listener, so a refresh without one
                // never blocks manualRefresh.
                if (mRefreshListener != null) {
                    isRefreshing = true;
                    mRefreshListener.onRefresh();
                }
                break;
        }
        return false;
    }

    /**
     * @Description : 距离页面顶部， 即上边距
     */
    public void setMarginTop(int dis) {

        ViewGroup.LayoutParams lp = getLayoutParams();
        if (null == lp) {
            lp = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ((ViewGroup.MarginLayoutParams) lp).topMargin = dis;
            setLayoutParams(lp);
        } else {
            ((ViewGroup.MarginLayoutParams) lp).topMargin = dis;
        }
        requestLayout();
    }

    // Opens the header fully and starts a refresh as if the user had released a pull; does nothing
    // while already refreshing.
    public void manualRefresh() {
        if (isRefreshing) {
            return;
        }
        mHeaderState = REFRESHING;
        setHeaderPaddingTop(mHeaderHeight);
        refreshHeaderViewByState();
        if (mRefreshListener != null) {
            isRefreshing = true;
            mRefreshListener.onRefresh();
        }
    }

    // Jumps to the last adapter row, which is the footer when one is added, so the scroll
    // callbacks can start a load.
    public void manualLoadNext() {
        if (isLoading) {
            return;
        }
        setSelection(getAdapter().getCount() - 1);
    }

    // Each state sets the same tip string resource, so the tip text does not change during a pull.
    private void refreshHeaderViewByState() {
        switch (mHeaderState) {
            case NONE:
                mRefreshTip.setText(R.string.newssdk_comment_pullclose);
                break;
            case PULL:
                mRefreshTip.setText(R.string.newssdk_comment_pullclose);
                break;
            case RELEASE:
                mRefreshTip.setText(R.string.newssdk_comment_pullclose);
                break;
            case REFRESHING:
                mRefreshTip.setText(R.string.newssdk_comment_pullclose);

                break;
            case REFRESH_FINISH:
                mRefreshTip.setText(R.string.newssdk_comment_pullclose);
                break;
            default:
                break;
        }
    }

    // The argument does not affect mHeaderHeight, which is measured again. For example, a 150px
    // header, height 200 and density 3 (36dp = 108px) give -150 + 200 + 108 = 158.
    public void setHeaderHeight(int height) {
        mHeaderHeight = measureView(mHeader);

        mRefreshFinishHeight = -mHeaderHeight + height
                + DensityUtil.dip2px(getContext(), 36);

    }

    // A padding of 0 also makes the header visible, undoing refreshFinishAndShowTip.
    private void setHeaderPaddingTop(int paddingTop) {
        mHeader.setPadding(0, paddingTop, 0, 0);
        if (paddingTop == 0) {
            mHeader.setVisibility(VISIBLE);
        }
    }

    // Returns 0 when there are no layout params yet.
    final int getMarginTop() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        return lp != null ? ((ViewGroup.MarginLayoutParams) lp).topMargin : 0;
    }

    // The outer listener sees every scroll before the near-bottom check runs.
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (mInterceptScrollListener != null) {
            mInterceptScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        ifNeedLoad(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    // Saves the state, then loads when scrolling becomes idle with the footer as the last visible
    // row; lookup errors are ignored.
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (mInterceptScrollListener != null) {
            mInterceptScrollListener.onScrollStateChanged(view, scrollState);
        }
        if (DEBUG) {
            Log.d(TAG, "scrollState:" + scrollState);
        }
        mScrollState = scrollState;
        if (!mEnableLoadMore || isLoading || isLoadFull) {
            return;
        }
        try {
            if (mFooter != null && scrollState == OnScrollListener.SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition() == view.getPositionForView(mFooter)) {
                isLoading = true;
                onLoad();
            }
        } catch (Exception e) {
        }

    }

    public int getScrollState() {
        return mScrollState;
    }

    // Loads when exactly two rows lie beyond the visible ones. For example, first 5 plus 8 visible
    // gives 13, and a total of 15 loads once.
    private void ifNeedLoad(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!mEnableLoadMore || isLoading || isLoadFull) {
            return;
        }
        int position = firstVisibleItem + visibleItemCount;

        if (position + 2 == totalItemCount && totalItemCount != 0 && position != mLastLoadPosition) {// 接近底部，加载下一页
            mLastLoadPosition = position;
            isLoading = true;
            onLoad();

            return;
        }
    }

    // Recreates the footer if it is missing, shows the loading text and spinner, and then asks the
    // listener for the next page.
    private void onLoad() {
        if (mFooter == null) {
            initFooterView();
            addFooterView(mFooter);
        }

        mFooter.setVisibility(VISIBLE);

        mLoadTip.setText(R.string.loading_more);
        mLoadingProgress.startAnimation(createHeaderAnimation());

        if (mLoadNextPageListener != null) {
            mLoadNextPageListener.onLoadNextPage();

        }
    }

    // The width spec comes from an empty unspecified parent. The height is exact only for a fixed
    // positive size; otherwise it is unspecified, so wrap or match layouts report their natural
    // height.
    private int measureView(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        int width = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int height = lp.height;
        int childHeightSpec;
        if (height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, childHeightSpec);
        return view.getMeasuredHeight();
    }

    // One full turn every 1.5s around the view's centre, repeated without end at constant speed.
    private Animation createHeaderAnimation() {
        RotateAnimation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1500);
        animation.setRepeatMode(RotateAnimation.RESTART);
        animation.setRepeatCount(RotateAnimation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    public OnRefreshListener getOnRefreshListener() {
        return mRefreshListener;
    }

    public OnLoadNextPageListener getOnLoadNextPageListener() {
        return mLoadNextPageListener;
    }

    // Inflating with a throwaway ListView as parent, without attaching, gives the root list layout
    // params, so measureView sees the declared height.
    private void initHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mHeader = (RelativeLayout) inflater
                .inflate(R.layout.newssdk_layout_commentlistview_header, new ListView(getContext()), false);

        mRefreshTip = (TextView) mHeader.findViewById(R.id.tv_commentlistview_refresh_tip);

    }

    // Builds the footer only once; inflating with no parent leaves its params for the list to
    // supply when it is added.
    private void initFooterView() {
        if (mFooter == null) {
            mFooter = LayoutInflater.from(getContext()).inflate(R.layout.newssdk_layout_listview_footer, null);
            mLoadTip = (TextView) mFooter.findViewById(R.id.tv_listview_load_tip);
            mLoadingProgress = (ImageView) mFooter.findViewById(R.id.iv_loading_progress);
        }
    }

    // Called when a pull is released or manualRefresh runs; the host should later call
    // refreshFinish.
    public interface OnRefreshListener {

        void onRefresh();
    }

    // Called from onLoad; the host must call loadFinish or no further page will load.
    public interface OnLoadNextPageListener {

        void onLoadNextPage();
    }

    // Receives every scroll callback this list gets, before the list checks whether to load.
    public interface OnInterceptScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChanged(AbsListView view, int scrollState);
    }

}
