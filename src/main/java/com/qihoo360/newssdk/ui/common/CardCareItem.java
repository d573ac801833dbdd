/*
 * Shows one followable media account as a vertical stack of round avatar, single-line name and
 * text button. setMedia fills the name and starts the avatar download. setItemState switches the
 * button between follow and followed, and setTheme changes the name colour. Both of these end in
 * applyState, which repaints from the stored state and colour. The caller supplies the button's
 * click listener and can read the stored media back through getMedia.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.protocol.model.impl.TemplateMedia;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * 关注卡片中的一个自媒体：头像、名称，以及下方的关注按钮。
 * 按钮位于本 View 的第二层（本 View -> 按钮容器 -> 按钮），点击处理者据此找到所在的 item。
 * ITEMNORMAL：未关注，按钮为“关注”；UNITEMNORMAL：已关注，按钮为“已关注”。
 */
public class CardCareItem extends LinearLayout {

    public enum ItemState {
        ITEMNORMAL,
        UNITEMNORMAL
    }

    private final AvatarIconView mAvatar;
    private final TextView mName;
    private final TextView mButton;
    private TemplateMedia mMedia;
    private ItemState mState = ItemState.ITEMNORMAL;
    private int mFontColor = 0xff333333;

    public CardCareItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The avatar is a fixed 44dp square. The name is capped at 80dp and ellipsized at the end.
        int avatar = DensityUtil.dip2px(context, 44);

        mAvatar = new AvatarIconView(context);
        mAvatar.setBorderSize(DensityUtil.dip2px(context, 0.5f));
        addView(mAvatar, new LayoutParams(avatar, avatar));

        mName = new TextView(context);
        mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mName.setSingleLine(true);
        mName.setEllipsize(TextUtils.TruncateAt.END);
        mName.setMaxWidth(DensityUtil.dip2px(context, 80));
        LayoutParams nameLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameLp.topMargin = DensityUtil.dip2px(context, 6);
        addView(mName, nameLp);

        LinearLayout btnContainer = new LinearLayout(context);
        btnContainer.setGravity(Gravity.CENTER);
        mButton = new TextView(context);
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mButton.setGravity(Gravity.CENTER);
        int padLR = DensityUtil.dip2px(context, 10);
        int padTB = DensityUtil.dip2px(context, 3);
        mButton.setPadding(padLR, padTB, padLR, padTB);
        btnContainer.addView(mButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LayoutParams btnLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btnLp.topMargin = DensityUtil.dip2px(context, 6);
        addView(btnContainer, btnLp);
        // Runs once here so the button has its unfollowed text and colours before any state is
        // set.
        applyState();
    }

    public void setMedia(TemplateMedia media) {
        mMedia = media;
        // A null media clears the stored item but leaves the old name and avatar on screen.
        if (media == null) {
            return;
        }
        mName.setText(media.name);
        // Drops the avatar's cached shader so the previous account's picture is not reused. With
        // an empty pic URL no load starts, and the current drawable stays.
        mAvatar.clearCache();
        if (!TextUtils.isEmpty(media.pic)) {
            ImageLoaderWrapper.getInstance().displayImage(media.pic, mAvatar, ImageDownloaderConfig.getDefaultAvatarIconOptions(getContext()));
        }
    }

    public TemplateMedia getMedia() {
        return mMedia;
    }

    public void setBtnClickListener(OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }

    public ItemState getState() {
        return mState;
    }

    public void setItemState(ItemState state) {
        mState = state;
        applyState();
    }

    public void setTheme(int theme) {
        TypedArray a = null;
        // A bad resource id is caught. The colour then stays as it was, and only the state is
        // reapplied.
        try {
            a = getResources().obtainTypedArray(theme);
        } catch (Exception e) {
            a = null;
        }
        if (a != null) {
            // Falls back to dark grey when the theme lacks a common font colour.
            mFontColor = a.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color, 0xff333333);
            a.recycle();
        }
        applyState();
    }

    private void applyState() {
        mName.setTextColor(mFontColor);
        // Only the name follows the theme. The button's text colours are fixed per state.
        if (mState == ItemState.UNITEMNORMAL) {
            mButton.setText("已关注");
            mButton.setTextColor(Color.parseColor("#999999"));
        } else {
            mButton.setText("+ 关注");
            mButton.setTextColor(Color.parseColor("#29a600"));
        }
    }
}
