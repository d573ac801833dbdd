package com.qihoo360.newssdk.ui.photowall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 只接受向下拖拽的 {@link DragUpDownLayout}：手指向上滑时不拦截，交给子 View（如图片的缩放、列表的滚动）。
 */
public class DragDownLayout extends DragUpDownLayout {

    private float mDownY;

    public DragDownLayout(Context context) {
        super(context);
    }

    public DragDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down event still falls through to the parent class's interception check.
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Upward means the current y is above the down point. Moves with more than one
                // finger are not filtered here.
                if (ev.getPointerCount() == 1 && ev.getY() < mDownY) {
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
