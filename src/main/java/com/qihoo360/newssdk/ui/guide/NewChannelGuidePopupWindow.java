/*
 * Shows a full-screen guide popup just below an anchor view and records through NewsSdkStatus that
 * it should not show again. creat inflates the layout and adds a dismiss listener that writes
 * false to that flag, so every way of closing writes it. showAsPopDown then adds a tap-to-close
 * handler. It shows the popup only when the anchor is fully on screen and no view drawn above it
 * overlaps it, and closes it itself after five seconds.
 */
package com.qihoo360.newssdk.ui.guide;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.pref.NewsSdkStatus;
import com.qihoo360.newssdk.utils.DensityUtil;

public class NewChannelGuidePopupWindow extends PopupWindow {

    private View mAnchor;

    private View mRoot;

    private Context mContext;

    /**
     * Does not call init; showAsPopDown does, so the root's click handler is added only when
     * showing is attempted.
     */
    public NewChannelGuidePopupWindow(final View contentView, Context context, final View anchor) {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        mContext = context;
        mAnchor = anchor;
        setContentView(contentView);
    }

    public static NewChannelGuidePopupWindow creat(Context context, final View anchor) {
        View root = LayoutInflater.from(context).inflate(R.layout.newssdk_new_channel_guide_tip, null);
        final NewChannelGuidePopupWindow window = new NewChannelGuidePopupWindow(root, context, anchor);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        // Runs on every dismissal, including taps outside the popup, which setOutsideTouchable
        // allows, so the flag is cleared however the popup closes.
        window.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                NewsSdkStatus.setShowAddNewChannelGuide(NewsSDK.getContext(), false);
                window.dismiss();
            }
        });
        return window;
    }


    public void showAsPopDown() {
        init();
        // A null or covered anchor skips showing entirely, and the five-second auto-close is
        // scheduled only when the popup is shown. The -6 dp y offset lifts the popup slightly over
        // the anchor's bottom edge.
        if (mAnchor != null && !isViewCovered(mAnchor)) {
            showAsDropDown(mAnchor, 0, DensityUtil.dip2px(mContext, -6));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NewsSdkStatus.setShowAddNewChannelGuide(NewsSDK.getContext(), false);
                    dismiss();
                }
            }, 5000);
        }
    }


    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // From API 24 on, the height is set to the space between the anchor's visible bottom and
        // the bottom of the screen, in place of MATCH_PARENT. Example: a 1920 px screen and an
        // anchor bottom at 300 give 1620 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }


    private void init() {
        mRoot = getContentView().findViewById(R.id.newssdk_new_channel_guide_root);
        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsSdkStatus.setShowAddNewChannelGuide(NewsSDK.getContext(), false);
                dismiss();
            }
        });

    }


    /**
     * 判断当前View是否被遮挡或未完全显示
     *
     * @param target 要检查的View
     * @return true:覆盖, false:没有覆盖
     */
    public boolean isViewCovered(View target) {
        // The whole measured size must show on screen first; a clipped or off-screen target counts
        // as covered.
        Rect currentViewRect = new Rect();
        boolean partVisible = target.getGlobalVisibleRect(currentViewRect);
        boolean fullHeightVisible = currentViewRect.bottom - currentViewRect.top >= target
                .getMeasuredHeight();
        boolean fullWidthVisible = currentViewRect.right - currentViewRect.left >= target
                .getMeasuredWidth();
        boolean fullyVisible = partVisible && fullHeightVisible && fullWidthVisible;
        if (!fullyVisible) {
            return true;
        }

        View currentView = target;

        // Walks up the ancestors. A hidden ancestor means covered. So does a later sibling of the
        // target or of an ancestor, which is drawn above it, if that sibling overlaps the target's
        // visible rect.
        while (currentView.getParent() instanceof ViewGroup) {
            ViewGroup currentParent = (ViewGroup) currentView.getParent();
            if (currentParent.getVisibility() != View.VISIBLE) {
                return true;
            }

            // indexOfViewInParent returns the child count when the view is not found, and then the
            // sibling loop checks nothing at that level.
            int start = indexOfViewInParent(currentView, currentParent);
            for (int i = start + 1; i < currentParent.getChildCount(); i++) {
                Rect viewRect = new Rect();
                target.getGlobalVisibleRect(viewRect);
                View otherView = currentParent.getChildAt(i);
                Rect otherViewRect = new Rect();
                otherView.getGlobalVisibleRect(otherViewRect);
                if (Rect.intersects(viewRect, otherViewRect)) {
                    return true;
                }
            }

            // Climbing stops at the first parent that is not a ViewGroup, such as the view root,
            // so the top view is the last level checked.
            currentView = currentParent;
        }
        return false;
    }

    /**
     * Searches children by identity and returns getChildCount() when view is not among them.
     */
    private int indexOfViewInParent(View view, ViewGroup parent) {
        int index;
        for (index = 0; index < parent.getChildCount(); index++) {
            if (parent.getChildAt(index) == view) {
                break;
            }
        }

        return index;
    }

}
