/*
 * Shows a full-window popup holding a panel of ignore reasons. init inflates newssdk_layout_ignore
 * into a PopupViewContainer that fills the window, styles the panel, title and button for the
 * theme array rStyle, and fills IgnoreReasonGroup with the optional reason data. As reasons are
 * selected, the group reports the count to mReasonChangeListener, which switches the title and
 * button text between the no-selection and count-selected strings. A click reaching the container
 * or a Back press dismisses the popup. Callers attach their handler to the button through
 * setOnClickListener and read the selection with getClickedReasons.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.view.utils.AlertIgnorePopupWindow;
import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

import java.util.List;

public class IgnorePopupWindow extends PopupWindow {
    private LinearLayout mRoot;
    /**
     * In dp units. init converts it once for the panel padding, while getHeight converts it on
     * each call, so a later change affects only getHeight.
     */
    public int mPadding = 12;
    private LinearLayout mIgnoreParent;
    TextView mIgnoreTitle;
    /**
     * Resource id of a theme typed array. It picks the count highlight colour in the listener and
     * the button colour in init.
     */
    int mThemeRStyle;
    CommonBtn5 mIgnoreTitleButton;
    private IgnoreReasonGroup mReasonGroup;
    final Context mContext;

    public IgnorePopupWindow(Context context, int rStyle) {
        super(context);
        mContext = context;
        init(context, null, rStyle);
    }

    public IgnorePopupWindow(Context context, AlertIgnorePopupWindow.ReasonData reasonData, int rStyle) {
        super(context);
        mContext = context;
        init(context, reasonData,rStyle);
    }

    /**
     * A count of 0 restores the initial title and button text. Otherwise the number is wrapped in
     * a font tag coloured by theme, for example "<font color='...'>3</font>" for three reasons,
     * then formatted into ignore_reason_title_select and rendered with Html.fromHtml. Themes not
     * listed keep the first colour.
     */
    private IgnoreReasonGroup.ItemClickNumChangeListener mReasonChangeListener = new IgnoreReasonGroup.ItemClickNumChangeListener() {
        @Override
        public void itemClickNumChange(int num) {
            if (num == 0) {
                mIgnoreTitle.setText(mContext.getResources().getString(R.string.ignore_reason_title));
                mIgnoreTitleButton.setText(mContext.getResources().getString(R.string.ignore_dont_care));
            } else {
                String color = "<font color='#29a600'>" + num + "</font>";
                if (mThemeRStyle == ThemeManager.THEME_R_STYLE_BLUE) {
                    color = "<font color='#1D83E5'>" + num + "</font>";
                } else if (mThemeRStyle == ThemeManager.THEME_R_STYLE_NIGHT) {
                    color = "<font color='#c0c0c0'>" + num + "</font>";
                } else if (mThemeRStyle == ThemeManager.THEME_R_STYLE_RED) {
                    color = "<font color='#ff0b14'>" + num + "</font>";
                } else if (mThemeRStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE) {
                    color = "<font color='#1D83E5'>" + num + "</font>";
                } else if (mThemeRStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT) {
                    color = "<font color='#29a600'>" + num + "</font>";
                }
                mIgnoreTitle.setText(Html.fromHtml((String.format(mContext.getResources().getString(R.string.ignore_reason_title_select), color))));
                mIgnoreTitleButton.setText(mContext.getResources().getString(R.string.ignore_makesure));

            }

        }
    };
    /**
     * The container fills the window and takes the dim background, while mRoot is added at full
     * width and wrapped height. All views are looked up before any of them is styled.
     */
    private void init(final Context context, AlertIgnorePopupWindow.ReasonData reasonData, final int rStyle) {
        mThemeRStyle = rStyle;
        PopupViewContainer viewContainer = new PopupViewContainer(context);
        viewContainer.setBackgroundColor(Color.parseColor("#4d000000"));
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mRoot = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.newssdk_layout_ignore, null);
        viewContainer.addView(mRoot, rootParams);

        setContentView(viewContainer);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(null);
        mIgnoreParent = (LinearLayout) mRoot.findViewById(R.id.ignore_linear_parent);
        mIgnoreTitle = (TextView) mRoot.findViewById(R.id.ignore_text_title);
        mIgnoreTitleButton = (CommonBtn5) mRoot.findViewById(R.id.ignore_text_titlebutton);
        mReasonGroup = (IgnoreReasonGroup) mRoot.findViewById(R.id.ignore_average_reason);
        int padding = DensityUtil.dip2px(context, mPadding);
        mIgnoreParent.setPadding(padding, padding, padding, padding);
        int mIgnoreBgColor = ThemeColorUtil.getThemeIgnoreBgColor(context, rStyle);
        // A result of 0 from ThemeColorUtil is treated as no theme colour, and the panel falls
        // back to a fixed colour.
        if (mIgnoreBgColor == 0) {
            mIgnoreBgColor = Color.parseColor("#ffffff");
        }
        mIgnoreParent.setBackgroundDrawable(BitmapUtil.createSolidDrawable(context, DensityUtil.dip2px(context, 6F), 0, mIgnoreBgColor, false));
        mIgnoreTitle.setText(context.getResources().getString(R.string.ignore_reason_title));
        mIgnoreTitleButton.setText(context.getResources().getString(R.string.ignore_dont_care));
        mIgnoreTitleButton.setTextSize(15);
        mIgnoreTitleButton.setTextColor(context.getResources().getColor(R.color.white));
        // This green background is the fallback. When the theme array can be obtained, the button
        // background is replaced below with the theme's colour.
        mIgnoreTitleButton.setBackgroundDrawable(BitmapUtil.createSolidDrawable(context, DensityUtil.dip2px(context, 15F), 0, context.getResources().getColor(R.color.common_bg_green), false));

        // The theme array is indexed with the styleable index for the button colour, with a fixed
        // default, and then recycled.
        TypedArray typedArray = context.getResources().obtainTypedArray(mThemeRStyle);
        if (typedArray != null) {
            int buttonColor = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_ignore_pop, 0xff29a600);
            mIgnoreTitleButton.setBackgroundDrawable(BitmapUtil.createSolidDrawable(context, DensityUtil.dip2px(context, 15F), 0, buttonColor, false));
            typedArray.recycle();
        }
        mIgnoreTitleButton.setRoundRadius(DensityUtil.dip2px(context, 15F));
        mReasonGroup.initTheme(mThemeRStyle);
        // The constructor without reason data passes null, which leaves the group without items.
        if (reasonData != null) {
            mReasonGroup.setItems(reasonData.mItems, reasonData.mReportItems);
        }
        // The listener is set after the items, so filling the group does not go through it.
        mReasonGroup.setItemClickNumChange(mReasonChangeListener);
        viewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


    }

    /**
     * Estimates the panel height from its parts rather than from the window size. The sum is both
     * paddings in px, plus the group's top margin, plus the button's layout height, plus the
     * group's calculated height. Example: at density 2, mPadding 12 gives 48 px. The sum requires
     * MarginLayoutParams on the group and a fixed pixel height on the button.
     */
    @Override
    public int getHeight(){
        return DensityUtil.dip2px(mContext,mPadding*2)
                + ((ViewGroup.MarginLayoutParams)mReasonGroup.getLayoutParams()).topMargin
                + mIgnoreTitleButton.getLayoutParams().height
                + mReasonGroup.getCalculateHeight();
    }
    /**
     * Only the button gets this listener; clicks on the container keep dismissing the popup.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        mIgnoreTitleButton.setOnClickListener(clickListener);
    }

    public List<String> getClickedReasons() {
        return mReasonGroup.getClickedItems();
    }


    /**
     * Inserts the view into the panel itself, not into the full-window container.
     */
    public void addView(View view, int index, LinearLayout.LayoutParams params) {
        mRoot.addView(view, index, params);
    }

    /**
     * mRoot was added to the container with FrameLayout params, so these are normally returned.
     * Any other type yields null.
     */
    public FrameLayout.LayoutParams getRootViewParams() {
        ViewGroup.LayoutParams layoutParams = mRoot.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            return (FrameLayout.LayoutParams) layoutParams;
        }
        return null;
    }

    /**
     * Consumes Back itself: a first key-down starts tracking, and the matching key-up that was not
     * cancelled dismisses the popup. Without a dispatcher state, the key goes to default handling.
     */
    private class PopupViewContainer extends FrameLayout {
        public PopupViewContainer(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (getKeyDispatcherState() == null) {
                    return super.dispatchKeyEvent(event);
                }

                // Only the first down event, with repeat count 0, is tracked, so holding the key
                // does not restart tracking. Returning true consumes the event.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null && state.isTracking(event) && !event.isCanceled()) {
                        IgnorePopupWindow.this.dismiss();
                        return true;
                    }
                }
                return super.dispatchKeyEvent(event);
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
    }
}
