/*
 * Collapses and expands the header above a sub-channel page by changing this layout's own top
 * padding, which always stays between 0 (collapsed) and mPaddingOffset (expanded). When attached,
 * the layout measures the top part and subtracts a 50dp title height to get that offset. It then
 * pulls itself up by that amount with a negative top margin and pads back down by the same amount.
 * Touch interception claims vertical drags past the slop, onTouchEvent follows the finger, and on
 * release a fling or a snap animates the padding. Every padding change is reported to the hosting
 * SubChannelActivity, which the context must be, through headerPadding.
 */
package com.qihoo360.newssdk.ui.common;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.page.SubChannelActivity;
import com.qihoo360.newssdk.utils.DensityUtil;

public class ScrollViewContainer extends LinearLayout {

	/**
	 * Raw screen Y of the last ACTION_DOWN; onInterceptTouchEvent measures drag direction from it.
	 */
	private int mDownY;
	private int mNowY;
	/**
	 * Previous raw Y, so onTouchEvent can compute each move as a delta from the last event.
	 */
	private int mLastY;
	private int mTitleHeight;
	/**
	 * Fully expanded padding, set in onAttachedToWindow; addTopPart must run before attach, or the
	 * header measures 0 and this becomes minus the title height.
	 */
	private int mPaddingOffset;
	private int mTouchSlop;

	private ViewGroup mTopPart;
	private ViewGroup mBottomPart;
	private VelocityTracker mVelocityTracker;
	private float mMinimumVelocity;
	private float mMaximumVelocity;
	GestureDetector mDetector;

	private SubChannelActivity mActivity;

	public ScrollViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScrollViewContainer(Context context) {
		super(context);
		init();
	}

	private void init() {
		mTitleHeight = DensityUtil.dip2px(getContext(), 50);
		// The cast throws ClassCastException unless the view is inflated by a SubChannelActivity.
		mActivity = (SubChannelActivity) getContext();
		setOrientation(VERTICAL);
		// The static getTouchSlop is not scaled to screen density, unlike the two fling velocities
		// below.
		mTouchSlop = ViewConfiguration.getTouchSlop();
        mMinimumVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        mMaximumVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = (int) ev.getRawY();
			mDownY = mLastY;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			mNowY = (int) ev.getRawY();
			mLastY = mDownY;
			// With a slop of 8, a finger moving from 500 to 490 (delta -10) while fully expanded
			// is intercepted; mLastY is reset so the first delta in onTouchEvent starts here.
			if ((mNowY - mDownY) < -mTouchSlop && getPaddingTop() == mPaddingOffset) {
				mLastY = mNowY;
				return true;
			} else if ((mNowY - mDownY) > mTouchSlop && getPaddingTop() == 0 && mActivity.isEnableIntercept()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

		mNowY = (int) ev.getRawY();
		// The padding moves half as far as the finger, so a 40px drag changes it by 20px; integer
		// division truncates toward zero.
		int dis = (mNowY - mLastY) / 2;
		mLastY = mNowY;
		// Snapshot before this event's change; ACTION_UP uses it as the animation's start value.
		int paddingTop=getPaddingTop();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (dis >= 0) {
				// Clamps the result to the range 0 to mPaddingOffset.
				if ((getPaddingTop() + dis >= mPaddingOffset)) {
					setPadding(0, mPaddingOffset, 0, 0);
				} else {
					setPadding(0, paddingTop + dis, 0, 0);
				}
			} else {
				if (getPaddingTop() + dis <= 0) {
					setPadding(0, 0, 0, 0);
				} else {
					setPadding(0, paddingTop + dis, 0, 0);
				}
			}
			mActivity.headerPadding(getPaddingTop());
			break;

		case MotionEvent.ACTION_UP:
	          final VelocityTracker velocityTracker = mVelocityTracker;
	          velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

	          // Velocity of pointer id 0, in pixels per second and capped at the maximum fling
	          // velocity.
	          int initialVelocity = (int) velocityTracker.getYVelocity(0);
	            // A fling down expands and a fling up collapses. Duration scales with the distance
	            // left to travel: with an offset of 200 and padding 100, it runs 150ms.
	            if (initialVelocity > 0&&Math.abs(initialVelocity) > mMinimumVelocity) {
			            animHeaderPadding(paddingTop,mPaddingOffset,(int)(300*(mPaddingOffset-paddingTop)/(float)mPaddingOffset));

	            		return false;
	        		} else if(initialVelocity<0&&Math.abs(initialVelocity) > mMinimumVelocity){
			            animHeaderPadding(paddingTop,0,(int)(300*paddingTop/(float)mPaddingOffset));
	            		return false;
	        		}

	            // A slow release snaps any partly collapsed header back to fully expanded, while a
	            // fully collapsed one stays put.
	            if(paddingTop!=0){
	            		animHeaderPadding(paddingTop,mPaddingOffset,(int)(300*(mPaddingOffset-paddingTop)/(float)mPaddingOffset));
	            }
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
		
	}
	private void animHeaderPadding( int startHeight, int endHeight, int duration) {

		// The property name makes ObjectAnimator call setHeaderPaddingTop by reflection, so
		// renaming that method breaks the animation.
		ObjectAnimator ani = ObjectAnimator.ofInt(this, "headerPaddingTop", startHeight, endHeight).setDuration(duration) ;
		ani.setInterpolator(new DecelerateInterpolator());
		ani.start();
	}

	/**
	 * The animator's setter, which also forwards the new padding to the activity on every frame.
	 */
	public void setHeaderPaddingTop(int topPadding) {
		setPadding(0, topPadding, 0, 0);
		mActivity.headerPadding(getPaddingTop());
	}

	public void addTopPart(ViewGroup topPart) {
		mTopPart = topPart;
	}

	public void addBottomPart(ViewGroup bottomPart) {
		mBottomPart = bottomPart;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Example: a 300px top part and a 50dp title at density 2 (100px) give an offset of 200, a
		// top margin of -200 and a top padding of 200.
		mPaddingOffset = measureView(mTopPart) - mTitleHeight;
		setMarginTop(-mPaddingOffset);
		setPadding(0, mPaddingOffset, 0, 0);
	}

	/**
	 * Measures a child before layout: the width spec comes from an unspecified parent spec, and
	 * the height is exact when the params give a positive height, otherwise unspecified so the
	 * child reports its natural height; null gives 0.
	 */
	private int measureView(View child) {
		if (child == null)
			return 0;
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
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

	public void setMarginTop(int top) {
		// Assumes the parent's layout params extend MarginLayoutParams; when none exist yet,
		// full-size params are created.
		MarginLayoutParams mlp = (MarginLayoutParams) getLayoutParams();
		if (mlp == null) {
			mlp = new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT);
			mlp.topMargin = top;
			setLayoutParams(mlp);
		} else {
			mlp.topMargin = top;
		}
		requestLayout();
	}
}
