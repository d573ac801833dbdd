/*
 * Builds a full-screen, dimmed popup that plays a follow guide. A hand icon animates in and the
 * channel text scrolls left. When scrolling stops, a copy of the hand flies to a location view,
 * and then an outline hand and a tips panel animate in. Control passes from init's one-second
 * delayed startScroll to the scroll listener, which calls setAnim; setAnim's end listener starts
 * the last two stages, the tips one second later. The animation fields let stopAnimation cancel
 * whichever stages exist, which the root click handler does before dismissing.
 */
package com.qihoo360.newssdk.ui.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;

/**
 * 功能描述: 关注运营引导
 */

public class FollowGuidePopupWindow extends PopupWindow {

    /**
     * Kept final so the anonymous listeners below can reach it through the outer instance.
     */
    final Context mContext;
    LinearLayout mRoot;
    private RelativeLayout mFollowGuideParent;
    AutoScrollTextView mAutoScrollTextView;
    LinearLayout mFollowGuideTips;
    private TextView mFollowGuideLocation;
    ImageView mFollowGuideLikeOut;
    ImageView mFollowGuideLike;
    private ImageView mFollowGuideAdd;

    private ImageView mFollowGuideCancel;
    /**
     * Overlay that setAnim creates on each call and adds to the popup's top view to host the
     * flying image.
     */
    private ViewGroup anim_mask_layout;
    ImageView followImg;
    private Animation likeAnim;
    Animation likeOutAnim, tipsAnim;
    private AnimationSet likeMovSet;

    public FollowGuidePopupWindow(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        init(mContext);
    }

    private void init(Context mContext) {
        mRoot = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.newssdk_layout_follow_guide, null);
        setContentView(mRoot);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#4d000000"));
        setBackgroundDrawable(dw);

        mFollowGuideParent = (RelativeLayout) mRoot.findViewById(R.id.newssdk_followguide_parent);
        mAutoScrollTextView = (AutoScrollTextView) mRoot.findViewById(R.id.newssdk_autoscrolltextview_followguide);

        mFollowGuideTips = (LinearLayout) mRoot.findViewById(R.id.newssdk_followguide_tips);

        mFollowGuideCancel = (ImageView) mRoot.findViewById(R.id.newssdk_followguide_cancel);
        mFollowGuideLike = (ImageView) mRoot.findViewById(R.id.newssdk_followguide_like);
        mFollowGuideLikeOut = (ImageView) mRoot.findViewById(R.id.newssdk_followguide_like_out);
        mFollowGuideAdd = (ImageView) mRoot.findViewById(R.id.newssdk_followguide_adimg);
        mFollowGuideLocation = (TextView) mRoot.findViewById(R.id.newssdk_followguide_location);
        // The colour span runs from index 47 to the end of this 52-character string, covering its
        // last word and the two spaces before it.
        SpannableString text = new SpannableString(
                "推荐    视频    热点    娱乐    科技    汽车    军事     财经    众媒号");
        text.setSpan(
                new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_font_color_5)),
                47, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAutoScrollTextView.setData(text);

        // 添加点赞小手动画
        likeAnim = AnimationUtils.loadAnimation(mRoot.getContext(),
                R.anim.newssdk_followguide_like_in);
        // Starts during construction, before the caller shows the popup.
        mFollowGuideLike.startAnimation(likeAnim);

        mAutoScrollTextView
                .setOnMoveStatusListener(new AutoScrollTextView.OnMoveStatusListener() {

                    @Override
                    public void onMoveEnded() {
                        // Puts in a shorter text whose span, 33 to 38, again ends at the string's
                        // end and covers its last word and two spaces. setText measures textWidth
                        // again, but scrolling has already stopped.
                        SpannableString text = new SpannableString(
                                "    娱乐    科技    汽车    军事     财经    众媒号");
                        text.setSpan(
                                new ForegroundColorSpan(FollowGuidePopupWindow.this.mContext.getResources().getColor(
                                        R.color.common_font_color_5)), 33, 38,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mAutoScrollTextView.setData(text);

                        // 这部分最重要,添加飞出去的图片
                        int[] location = new int[2];
                        // The flight's start point is read when scrolling ends, well after layout,
                        // so the hand icon has a real window position.
                        mFollowGuideLike.getLocationInWindow(location); // 获取点赞小手在当前窗口的位置
                        followImg = new ImageView(FollowGuidePopupWindow.this.mContext);
                        followImg.setImageResource(R.drawable.newssdk_followguide_like);
                        setAnim(followImg, location);
                    }
                });
        // A Handler made with no arguments binds to the calling thread's Looper, so the
        // constructor must run on a thread that has one, normally the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAutoScrollTextView.startScroll();
            }
        }, 1000);

        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAnimation();
                dismiss();
            }
        });

    }

    /**
     * The cancel button gets no handler from this class; whatever the caller passes here should
     * call stopAnimation before dismiss, as the root handler does.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        mFollowGuideCancel.setOnClickListener(onClickListener);
    }

    /**
     * mRoot has a View parent only after the popup has been shown; before that, this returns null.
     */
    public View getRootView() {
        if (mRoot.getParent() != null && mRoot.getParent() instanceof View) {
            return (View) mRoot.getParent();
        }
        return null;
    }

    /**
     * Flies view from start_location to mFollowGuideLocation's window position. The view is added
     * to a fresh overlay first, and addViewToAnimLayout only gives it margins equal to the start
     * point.
     */
    final void setAnim(final View view, int[] start_location) {
        anim_mask_layout = null;
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(view);// 把动画图片添加到动画层
        final View viewAnim = addViewToAnimLayout(anim_mask_layout, view, start_location);

        int[] end_location = new int[2];// 存储动画结束位置的x，y坐标
        mFollowGuideLocation.getLocationInWindow(end_location);
        // 计算位移
        int xOffset = end_location[0] - start_location[0]; // 动画移动的x坐标
        int yOffset = end_location[1] - start_location[1]; // 动画移动的y坐标

        TranslateAnimation translateAnimationX = new TranslateAnimation(0, xOffset, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, yOffset);
        translateAnimationY.setInterpolator(new LinearInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        // AnimationSet(false) keeps each translation's own linear interpolator. Both share the
        // set's 1000 ms and run at the same time, so the image moves in a straight line.
        likeMovSet = new AnimationSet(false);
        likeMovSet.setFillAfter(false);
        likeMovSet.addAnimation(translateAnimationY);
        likeMovSet.addAnimation(translateAnimationX);
        likeMovSet.setDuration(1000);
        viewAnim.startAnimation(likeMovSet);

        likeMovSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the flying copy, then starts the outline hand's animation and, one second
                // later, the tips panel's. Both fill after, so they hold their final state.
                view.setVisibility(View.GONE);

                mFollowGuideLikeOut.setVisibility(View.VISIBLE);
                likeOutAnim = AnimationUtils.loadAnimation(mRoot.getContext(),
                        R.anim.newssdk_followguide_like_out);
                likeOutAnim.setFillAfter(true);
                mFollowGuideLikeOut.startAnimation(likeOutAnim);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFollowGuideTips.setVisibility(View.VISIBLE);
                        tipsAnim = AnimationUtils.loadAnimation(mRoot.getContext(),
                                R.anim.newssdk_followguide_tips_in);
                        tipsAnim.setFillAfter(true);
                        mFollowGuideTips.startAnimation(tipsAnim);
                    }
                }, 1000);

            }
        });

    }

    // 创建一个动画层
    private ViewGroup createAnimLayout() {
        // The content view's top ancestor is the popup's own top view, so the overlay sits beside
        // mRoot rather than inside it. The cast requires that view to be a ViewGroup. Each call
        // adds one more overlay.
        ViewGroup rootView = (ViewGroup) this.getContentView().getRootView();
        LinearLayout animLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);// 透明色
        rootView.addView(animLayout);
        return animLayout;
    }

    // 将要做动画的View定位在起点位置
    private View addViewToAnimLayout(final ViewGroup parent, final View view,
                                     int[] location) {
        // Window coordinates become left and top margins inside a full-size LinearLayout. This
        // puts the view at the start point only when the overlay's origin is the window's origin.
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Fields stay null until their stage is created, so only stages that have begun are cancelled.
     */
    public void stopAnimation() {
        if (likeAnim != null) {
            likeAnim.cancel();
        }
        if (likeMovSet != null) {
            likeMovSet.cancel();
        }
        if (likeOutAnim != null) {
            likeOutAnim.cancel();
        }
        if (tipsAnim != null) {
            tipsAnim.cancel();
        }

    }
}
