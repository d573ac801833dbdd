/*
 * Full-screen focusable popup where the user picks reasons for ignoring an item. A translucent
 * container covers the screen and closes the popup on an outside tap or a tracked Back press. It
 * holds the inflated panel: a title, a confirm button and an IgnoreReasonGroup filled from
 * optional ReasonData. The group reports how many reasons are checked through
 * mReasonChangeListener, which rewrites the title and button text in the theme's colour. Callers
 * attach their own handler to the button, read the checked reasons back, and use getHeight to
 * place the panel.
 */
package com.qihoo360.newssdk.apull.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertIgnorePopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullThemeColorUtil;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.ui.common.CommonBtn5;
import com.qihoo360.newssdk.ui.common.IgnoreReasonGroup;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;

import android.text.Html;

import java.util.List;

public class ApullIgnorePopupWindow extends PopupWindow {

    /**
     * Container that consumes the Back key. It starts tracking a fresh down press and dismisses on
     * the matching uncanceled up. Repeats and untracked ups, and every key when there is no
     * dispatcher state, go through normal dispatch.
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

                // Consuming the down press is what lets the dispatcher report the later up as
                // tracked.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    return true;
                }
                else if (event.getAction() == KeyEvent.ACTION_UP) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null && state.isTracking(event) && !event.isCanceled()) {
                        dismiss();
                        return true;
                    }
                }
                return super.dispatchKeyEvent(event);
            } else {
                return super.dispatchKeyEvent(event);
            }
        }

    }

    private LinearLayout mRoot;
    private LinearLayout mIgnoreParent;
    TextView mIgnoreTitle;
    CommonBtn5 mIgnoreTitleButton;
    int mThemeRStyle;

    /**
     * Panel padding in dp. init applies it once and getHeight reads it again, so changing it after
     * construction only changes the computed height.
     */
    public int mPadding = 12;

    final Context mContext;
    private IgnoreReasonGroup mReasonGroup;


    public ApullIgnorePopupWindow(Context context, int themeR) {
        super(context);
        mContext = context;
        init(context, null, themeR);
    }

    public ApullIgnorePopupWindow(Context context, ApullAlertIgnorePopupWindow.ReasonData datas, int themeR) {
        super(context);
        mContext = context;
        init(context, datas, themeR);
    }

    /**
     * themeR is passed to ApullThemeColorUtil and also opened as a typed-array resource for theme
     * attributes. The container and panel are built and the popup sized before any child view is
     * looked up.
     */
    private void init(Context context, final ApullAlertIgnorePopupWindow.ReasonData data, int themeR) {
        mThemeRStyle = themeR;
        PopupViewContainer layout = new PopupViewContainer(mContext);
        layout.setBackgroundColor(Color.parseColor("#4d000000"));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mRoot = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.newssdk_layout_ignore, null);
        layout.addView(mRoot, layoutParams);

        setContentView(layout);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // With no popup background, Back and outside taps are handled by the container built
        // above.
        setBackgroundDrawable(null);

        mIgnoreParent = (LinearLayout) mRoot.findViewById(R.id.ignore_linear_parent);
        mIgnoreTitle = (TextView) mRoot.findViewById(R.id.ignore_text_title);
        mIgnoreTitleButton = (CommonBtn5) mRoot.findViewById(R.id.ignore_text_titlebutton);
        mReasonGroup = (IgnoreReasonGroup) mRoot.findViewById(R.id.ignore_average_reason); // CHECKSTYLE IGNORE
        int pad = DensityUtil.dip2px(mContext, mPadding);
        mIgnoreParent.setPadding(pad, pad, pad, pad);
        int themeBgColor = ApullThemeColorUtil.getThemeIgnoreBgColor(context, themeR);
        // Zero is treated as "no theme colour" and replaced with white, so a fully transparent
        // panel can't be selected this way.
        if (themeBgColor == 0) {
            themeBgColor = Color.parseColor("#ffffff");
        }
        mIgnoreParent.setBackgroundDrawable(BitmapUtil.createSolidDrawable(mContext,
                DensityUtil.dip2px(mContext, 6), 0, themeBgColor, false));
        mIgnoreTitle.setText(mContext.getResources().getString(R.string.ignore_reason_title));
        mIgnoreTitleButton.setText(mContext.getResources().getString(R.string.ignore_dont_care));
        mIgnoreTitleButton.setTextSize(15);
        mIgnoreTitleButton.setTextColor(mContext.getResources().getColor(R.color.white));
        mIgnoreTitleButton.setBackgroundDrawable(BitmapUtil.createSolidDrawable(mContext,
                DensityUtil.dip2px(mContext, 15), 0, mContext.getResources().getColor(R.color.common_bg_green), false));
        // When the theme array loads, it replaces the green background set just above; a missing
        // attribute falls back to 0xFF29A600.
        TypedArray a = mContext.getResources().obtainTypedArray(mThemeRStyle);
        if (a != null) {
            int color = a.getColor(R.styleable.NewsSDKTheme_newssdk_news_ignore_pop, 0xFF29A600);
            mIgnoreTitleButton.setBackgroundDrawable(BitmapUtil.createSolidDrawable(
                    mContext, DensityUtil.dip2px(mContext, 15), 0, color, false));
            a.recycle();
        }

        mIgnoreTitleButton.setRoundRadius(DensityUtil.dip2px(mContext, 15));

        mReasonGroup.initTheme(mThemeRStyle);

        // The constructor without reason data passes null
        if (data != null) {
            mReasonGroup.setItems(data.mReasonItems, data.mReportItems);
        }
        // The listener is a field initializer, which runs before the constructor body calls init,
        // so it is already non-null here.
        mReasonGroup.setItemClickNumChange(mReasonChangeListener);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * num is the number of checked reasons. Zero restores the default title and button text.
     * Otherwise the count is wrapped in a font tag coloured for the theme, for example 2 under the
     * blue theme becomes "<font color='#1D83E5'>2</font>". That tag is formatted into the
     * selection title and parsed with Html.fromHtml, and the button switches to confirm text.
     * Unlisted themes keep the green tag.
     */
    private IgnoreReasonGroup.ItemClickNumChangeListener mReasonChangeListener = new IgnoreReasonGroup.ItemClickNumChangeListener() {
        @Override
        public void itemClickNumChange(int num) {
            if (num == 0) {
                mIgnoreTitle.setText(mContext.getResources().getString(R.string.ignore_reason_title));
                mIgnoreTitleButton.setText(mContext.getResources().getString(R.string.ignore_dont_care));
            } else {
                String numStr = "<font color='#29a600'>" + num + "</font>";
                if (mThemeRStyle == ThemeManager.THEME_R_STYLE_BLUE) {
                    numStr = "<font color='#1D83E5'>" + num + "</font>";
                } else if (mThemeRStyle == ThemeManager.THEME_R_STYLE_NIGHT) {
                    numStr = "<font color='#c0c0c0'>" + num + "</font>";
                } else if (mThemeRStyle == ThemeManager.THEME_R_STYLE_RED) {
                    numStr = "<font color='#ff0b14'>" + num + "</font>";
                } else if (mThemeRStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE) {
                    numStr = "<font color='#1D83E5'>" + num + "</font>";
                } else if (mThemeRStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT) {
                    numStr = "<font color='#29a600'>" + num + "</font>";
                }

                mIgnoreTitle.setText(Html.fromHtml(String.format(mContext.getResources().getString(R.string.ignore_reason_title_select), numStr)));
                mIgnoreTitleButton.setText(mContext.getResources().getString(R.string.ignore_makesure));
            }
        }
    };

    @Override
    public int getHeight() {

        int ignorePanelReasonsHeight = mReasonGroup.getCalculateHeight();

        int ignorePanelReasonsTopMargin = ((ViewGroup.MarginLayoutParams) mReasonGroup.getLayoutParams()).topMargin;

        return +DensityUtil.dip2px(mContext, mPadding * 2) + ignorePanelReasonsTopMargin +
                mIgnoreTitleButton.getLayoutParams().height + ignorePanelReasonsHeight;
    }

    /**
     * Sets the handler on the confirm button, not the popup. A tap outside the panel still only
     * dismisses.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mIgnoreTitleButton.setOnClickListener(listener);
    }

    public List<String> getClickedReasons() {
        return mReasonGroup.getClickedItems();
    }

    /**
     * Inserts into the inflated panel, not into the full-screen container.
     */
    public void addView(View view, int index, LinearLayout.LayoutParams params) {
        mRoot.addView(view, index, params);
    }

    /**
     * mRoot was added to the FrameLayout container with FrameLayout params, so this normally
     * returns those params for callers to adjust; otherwise it returns null.
     */
    public FrameLayout.LayoutParams getRootViewParams() {
        ViewGroup.LayoutParams layoutParams = mRoot.getLayoutParams();
        if(layoutParams instanceof FrameLayout.LayoutParams){
           return (FrameLayout.LayoutParams) layoutParams;
        }
        return null;
    }
}
