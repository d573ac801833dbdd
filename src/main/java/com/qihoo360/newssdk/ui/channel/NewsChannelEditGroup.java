/*
 * A fixed-column grid of channel items (4 per row, 33dp high) that turns touches into clicks, long
 * presses and drag-to-reorder. onInterceptTouchEvent takes every touch, and onTouchEvent then
 * sorts the gesture: a press held for 500 ms switches the group to EDIT and shows the drag view,
 * and in EDIT a drag moves the touched item to the cell under the finger. Clicks reach the caller
 * through per-child listeners that report the child's index. setConfig must be called before
 * touches arrive, since it supplies the click listener, the edit permission, the drag helper and
 * the state listener. State changes are pushed to each NewsChannelEditItem and to the listener.
 */
package com.qihoo360.newssdk.ui.channel;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.qihoo360.newssdk.control.channel.NewsChannelInfo;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.apull.ui.common.AverageDivideViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * the group about the grid
 *
 * 频道管理页自定义控件
 * 该自定义空间能排序
 *
 */

public class NewsChannelEditGroup extends AverageDivideViewGroup {

    /**
     * 长按判定延时（毫秒）
     */
    private static final int sDelayTime = 500;
    /**
     * Represents what kind of action the user perform
     *
     */
    enum Action {
        CLICK, LONGCLICK, MOVE
    }

    public static final int HORIZONTAL_COUNT = 4;
    private Context mContext;
    private Handler mHandler;
    /**
     * mFirstPosition is the index of the child being pressed or dragged, and it follows that child
     * as it moves; mSecordPosition is the child under the finger. Both are -1 when no child is
     * hit.
     */
    private int mFirstPosition = -1, mSecordPosition = -1;
    /**
     * Set to the down point, then updated to the last handled move point while a drag helper
     * exists, so both the slop check and the drag offset are measured from it.
     */
    private float mX, mY;
    private Action mAction;
    private State mState = State.NORMAL;
    /**
     * Set by the delayed long-press runnable; while it is true, the up event is not turned into a
     * click.
     */
    private boolean mHasPerformedLongPress = false;
    private CheckForLongPress mPendingCheckForLongPress;
    private NewsChannelEditViewHelper mDragViewHelper;
    /**
     * When false, setState ignores every request, so the group stays in its current state.
     */
    private boolean mCouldEdit = true;
    private int mTheme;  //设置皮肤
    private StateChangeListener mStateChangeListener;

    WichClickListener mWhichClickListener;   //点击事件

    public enum State {
        NORMAL,
        EDIT
    }

    public NewsChannelEditGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mHandler = new Handler();
    }

    @Override
    protected void initView() {
        mChildHeightDp = 33;    // 每个item的高度（单位dp）
        mChildHorizontalCount = HORIZONTAL_COUNT;  // 每行个数
        mPaddingHorizontal = 5; // 横向item的间隙（单位dp）
        mPaddingVertical = 3;   // 纵向item的间隙（单位dp）
    }

    /**
     * 加载insets配置换肤
     * @param theme  主题样式数组的资源id
     */
    public void initTheme(int theme) {
        this.mTheme = theme;
    }

    @Override
    public void addView(View child, int index) {
        // Every child added from outside passes through here. animMove re-inserts its item
        // through super.addView, so that item keeps its listener, state and present flag. Here a
        // click listener is set, the child takes the group's current state, and
        // setIsPresent(false) is called.
        if (child != null) {
            /**
             * ViewGroup中的每个子view内都含有一个OnClickListener。
             * 当子view接收到onClick事件后，会把事件回调到ViewGroup中，
             * 由ViewGroup统一回调出去
             */
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWhichClickListener != null){
                        int which = indexOfChild(v);
                        mWhichClickListener.onWhichClick(which, v, NewsChannelEditGroup.this);
                    }
                }
            });
            if (child instanceof NewsChannelEditItem) {
                NewsChannelEditItem item = (NewsChannelEditItem) child;
                item.setItemState(mState);
                item.setIsPresent(false);
            }
        }
        super.addView(child, index);
    }

    /**
     * Index fitst is made non-editable, which means it can't be dragged and items can't be dropped
     * onto it. A red dot is shown only when the update map holds the channel's key c with update
     * "1". Each child goes through the addView override, so it gets the click listener and the
     * current state.
     */
    public void addItemNames(List<NewsChannelInfo> ssnames, int fitst){
        TemplateChannel channel;
        HashMap<String,TemplateChannel> updateChannel = NewsChannelManager.getInstance().getUpdateChannel();
        for (int i = 0; i < ssnames.size(); i++) {
            NewsChannelEditItem child = new NewsChannelEditItem(mContext);
            child.initTheme(mTheme);
            if (i == fitst) {
                child.setCoundEdit(false);
            }
            child.setChannel(ssnames.get(i).mTemplateChannel);
            if (updateChannel.containsKey(ssnames.get(i).mTemplateChannel.c)) {
                channel = updateChannel.get(ssnames.get(i).mTemplateChannel.c);
                if ("1".equals(channel.update)) {
                    child.showRedDot(true);
                } else {
                    child.showRedDot(false);
                }
            } else {
                child.showRedDot(false);
            }
            addView(child);
        }
    }

    /**
     * click event
     *
     */
    public interface WichClickListener{
        void onWhichClick(int which, View v, ViewGroup parent);
    }

    /**
     * The change is dropped when editing is disabled or the state is unchanged, so listeners fire
     * only on a real transition.
     */
    public void setState(State state) {
        if (mCouldEdit && mState != state) {
            mState = state;
            handleStateChanged();
        }
    }

    public State getState() {
        return mState;
    }

    public void setConfig(WichClickListener listen, boolean couldEdit, NewsChannelEditViewHelper helper, StateChangeListener stateChangeListener) {
        mWhichClickListener = listen;
        mCouldEdit = couldEdit;
        mDragViewHelper = helper;
        mStateChangeListener = stateChangeListener;
    }

    /**
     * Set the item to present status
     *
     * @param position
     */
    public void setPresentChannel(int position) {
        // Out-of-range positions give null from getChildAt and fail the instanceof check, so
        // nothing happens.
        View v = getChildAt(position);
        if (v instanceof NewsChannelEditItem) {
            NewsChannelEditItem item = (NewsChannelEditItem)v;
            item.setIsPresent(true);
        }
    }

    public List<String> getStringList() {
        List<String> list = new ArrayList<String>();
        View v;
        for(int i = 0; i < getChildCount(); i++) {
            v = getChildAt(i);
            if (v instanceof NewsChannelEditItem) {
                NewsChannelEditItem item = (NewsChannelEditItem)v;
                list.add(item.getText());
            }
        }
        return list;
    }

    /**
     * 需要处理拖动，所以会截获所有触屏事件，
     * 统一在onTouchEvent中处理
     * @param ev
     * @return
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every gesture here instead of to the children, which is why clicks
        // are re-issued by calling performClick from onTouchEvent.
        return true;
    }

    /**
     *
     * CLICK 点击
     * LONGCLICK 长按
     * MOVE 移动距离超过touch slop
     * 排序逻辑就在此处
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 停止所有动画
                stopAllAnim(false);
                mX = event.getX();
                mY = event.getY();
                mAction = null;
                mHasPerformedLongPress = false;
                // Returning true only when a child was hit keeps the later MOVE and UP events
                // coming to this group; a down on empty space falls through to super.
                mFirstPosition = traverseChildren(event.getX(), event.getY());
                if (mFirstPosition != -1) {
                    checkForLongClick();             //检查是否长按
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // When the long press has already fired, the gesture never counts as a click, even
                // with no movement.
                if (!mHasPerformedLongPress) {
                    /**
                     * 移除待执行的长按回调。
                     */
                    removeLongClick();
                    /**
                     * 表示用户既没用执行长按事件，也没用移动
                     */
                    if (event.getAction() == MotionEvent.ACTION_UP && mAction == null) {
                        mAction = Action.CLICK;
                        // A normal click
                        getChildAt(mFirstPosition).performClick();
                        break;
                    }
                }
                // Reached after a long press or a move; in EDIT the helper drops the floating drag
                // view onto the child now at mFirstPosition.
                if (mState == State.EDIT && mDragViewHelper != null) {
                    View v = getChildAt(mFirstPosition);
                    mDragViewHelper.upDragView(this, v);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) (event.getX() - mX);
                int deltaY = (int) (event.getY() - mY);
                int touchSlop = ViewConfiguration.get(mContext)
                        .getScaledTouchSlop();
                // The squared distances are compared so no square root is needed. With a slop of 8
                // the limit is 64: a move of (5,6) gives 61 and is ignored, while (6,6) gives 72
                // and counts as a move.
                if (deltaX * deltaX + deltaY * deltaY > touchSlop
                        * touchSlop) {
                    // User has move the touch point
                    removeLongClick();

                    // Only the first move past the slop sets MOVE, so a gesture already marked
                    // LONGCLICK keeps that action. Because the drag view is shown here when in
                    // EDIT, a press in EDIT can start dragging straight away without waiting for
                    // the long press.
                    if (mAction == null) {
                        mAction = Action.MOVE;
                        if (mState == State.EDIT && mDragViewHelper != null) {
                            View v = getChildAt(mFirstPosition);
                            mDragViewHelper.showDragView(this, v, mX, mY);
                        }
                    }
                }
                if (mState == State.EDIT && (mAction == Action.MOVE || mAction == Action.LONGCLICK)) {
                    animMove(event);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 排序逻辑
     * mFirstPosition 记录正在拖动的子view位置
     * mSecordPosition 记录触点当前所在的子view位置
     * 当二者不等且目标可编辑时，交换二者
     *
     */

    private void animMove(MotionEvent event) {
        // When the dragged item is non-editable, the method returns early, so neither a reorder
        // nor a drag-view update takes place.
        View v = getChildAt(mFirstPosition);
        if (v instanceof NewsChannelEditItem) {
            NewsChannelEditItem childEditItem = (NewsChannelEditItem)v;
            if (!childEditItem.getCoundEdit()) {
                // 该子view是不可编辑的
                return;
            }
        }
        mSecordPosition = traverseChildren(event.getX(), event.getY());
        // 获取每个子view
        View view = getChildAt(mSecordPosition);
        // 开始排序
        if (mFirstPosition != -1 && mSecordPosition != -1 && view instanceof NewsChannelEditItem) {
            NewsChannelEditItem childEditItem = (NewsChannelEditItem)view;
            if (childEditItem.getCoundEdit() && mFirstPosition != mSecordPosition) {
                // 进行有效性判断
                View moved = getChildAt(mFirstPosition);
                // 移除子view mFirstPosition位置
                removeViewAt(mFirstPosition);
                // 添加子view mSecordPosition位置
                super.addView(moved,mSecordPosition);
                swap(mFirstPosition, mSecordPosition);
                // 将该子view的目标位置，设置为原始位置
                mFirstPosition = mSecordPosition;
            }
        }
        if (mDragViewHelper != null) {
            // The helper gets the offset from the previous point, and the stored point is advanced
            // afterwards so each move applies only the new delta.
            mDragViewHelper.moveDragView(this, event, mX, mY);
            mX = event.getX();
            mY = event.getY();
        }
    }



    /**
     * traverse the whole children
     *
     */
    private int traverseChildren(float x, float y) {
        for(int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // Edges are inclusive and the scan runs in child order, so a point on a shared border
            // resolves to the earlier child; -1 means no child contains the point.
            if (y >= v.getTop() && y <= v.getTop()+v.getHeight() && x >= v.getLeft() && x <= v.getLeft()+v.getWidth()) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Runs on the main-thread Handler 500 ms after a down on a child, unless a move past the slop
     * or an up removes it first.
     */
    class CheckForLongPress implements Runnable {
        public void run() {
            // setState may do nothing when editing is disabled, so the drag view is shown only if
            // the state really is EDIT.
            setState(State.EDIT);
            if (mState == State.EDIT && mDragViewHelper != null) {
                View v = getChildAt(mFirstPosition);
                mDragViewHelper.showDragView(NewsChannelEditGroup.this, v, mX, mY);
            }
            mHasPerformedLongPress = true;
            mAction = Action.LONGCLICK;
        }
    }

    private void checkForLongClick() {
        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress();
        }
        // The same runnable instance is reused, which lets removeCallbacks cancel it.
        mHandler.postDelayed(mPendingCheckForLongPress,sDelayTime);
    }

    private void removeLongClick(){
        if (mPendingCheckForLongPress != null) {
            mHandler.removeCallbacks(mPendingCheckForLongPress);
        }
    }

    private void handleStateChanged() {
        if (mStateChangeListener != null) {
            // The listener is told before the children are restyled.
            mStateChangeListener.stateIsChanged(mState);
        }
        View v;
        for(int i = 0; i < getChildCount(); i++) {
            v = getChildAt(i);
            if (v instanceof NewsChannelEditItem) {
                NewsChannelEditItem item = (NewsChannelEditItem)v;
                item.setItemState(mState);
            }
        }
    }

    /**
     * Listen the state's change
     */
    public interface StateChangeListener {
        void stateIsChanged(NewsChannelEditGroup.State state);
    }

}
