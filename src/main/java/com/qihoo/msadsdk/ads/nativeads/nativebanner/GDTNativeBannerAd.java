/*
 * Builds a native banner ad view in code and fills it from one ad item. Construction lays out a
 * full-size picture with a badge image over it, a dark strip holding an icon, title, description
 * and install button, and a close image at the top right. loadAD either reads one cached item from
 * ADCacheController or asks NativeAD to load one, and both paths end in onADLoaded. onADLoaded
 * stores the first item and calls showAD, which binds images and text through AQuery, reports
 * exposure, wires clicks and sizes the view. Empty results and errors reach the AdListener as
 * onNoAd, and closing or onNoAD clears the host container.
 */
package com.qihoo.msadsdk.ads.nativeads.nativebanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.ads.banner.MSAdSize;
import com.qihoo.msadsdk.ads.cache.ADCacheController;
import com.qihoo.msadsdk.ads.cache.interfaces.CacheListener;
import com.qihoo.msadsdk.ads.cache.interfaces.ICacheItem;
import com.qihoo.msadsdk.ads.cache.items.CacheItemArray;
import com.qihoo.msadsdk.comm.i.MSBVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.CommonUtils;
import com.qihoo.msadsdk.utils.IWeakHander;
import com.qihoo.msadsdk.utils.ImageUtils;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the ad view and the NativeAD callback target, so load results from the SDK and from
 * the cache arrive at the same onADLoaded.
 */
public class GDTNativeBannerAd extends FrameLayout implements MSBVI,IWeakHander,NativeAD.NativeAdListener {
    private static final String TAG = "MS_AD_PLUGIN";
    static final boolean DEBUG = MSAdPlugin.sDEBUG;

    /**
     * Base for child view ids; children use ID_BEGIN+1 to ID_BEGIN+6. RelativeLayout rules and
     * AQuery lookups in showAD find views by these ids, so each must stay distinct within this
     * view.
     */
    private static final int ID_BEGIN = 2000000000;

    /**
     * Host ViewGroup from the caller. Exposure is reported against it, and destroy removes all of
     * its children; nothing in this class adds this view to it.
     */
    private ViewGroup mContainer;
    private Context mContext;

    private AdListener mListener;

    private NativeAD mNativeAD;
    /**
     * Ad item currently shown, set in onADLoaded and read by showAD and by the shared click
     * listener.
     */
    NativeADDataRef mAdItem;
    private int mDelay;
    /**
     * False after init and set to true once onADLoaded gets a non-empty list; nothing here sets it
     * back to false, not even destroy.
     */
    private boolean mIsLoaded;

    private ImageView mAdLogoIV;
    private ImageView mCloseAdIV;
    private ImageView mBigIV;
    private ImageView mIconIV;
    private TextView mTitleTV;
    private TextView mDesTV;
    private Button mInstallButton;

    private String mAppID;
    private String mNativePosID;
    private MSAdSize mAdSize;
    /**
     * Empty body, so any message delivered through IWeakHander is ignored.
     */
    @Override
    public void handleMessage2(Message msg) {
    }

    /**
     * With a null container, only an error is logged: init is skipped, so the ids, listener and
     * all child views stay unset.
     */
    public GDTNativeBannerAd(Context context, ViewGroup container,String appID, String posID, AdListener listener, int delay) {
        super(context);
        if (container != null) {
            mAppID = appID;
            mNativePosID = posID;
            init(context, container, listener, delay);
        } else {
            Log.e(TAG, "please check the params context|container|skipView");
        }
    }

    /**
     * Takes an MSAdSize that add2Container uses for the height and passes a null listener, so
     * callbacks need a later setAdListener call.
     */
    public GDTNativeBannerAd(Context context, ViewGroup container, String appID, String gdtNativeBannerPosId, int refreshTime, MSAdSize adSize) {
        super(context);
        if (container != null) {
            mAppID = appID;
            mNativePosID = gdtNativeBannerPosId;
            mAdSize = adSize;
            init(context, container, null, refreshTime);
        } else {
            Log.e(TAG, "please check the params context|container|skipView");
        }
    }

    /**
     * Fields are assigned before the view builders run because every builder reads mContext. The
     * close layer is built after the root so it is added last and drawn above the other children.
     * AQuery is bound only after all children exist.
     */
    private void init(Context context, ViewGroup container, AdListener listener, int delay) {
        mContext = context;
        mContainer = container;
        mListener = listener;
        mDelay = delay;
        mIsLoaded = false;
        intRootView();
        initCloseView();
        $ = new AQuery(this);
        if (MSAdPlugin.sDEBUG) Log.d(TAG, "GDTNativeBannerAd: init");
    }

    /**
     * The picture layer goes into rootView, but initFrontView adds its column to this view
     * directly, so the drawing order is picture layer, then detail column, then close layer.
     */
    private void intRootView() {
        FrameLayout rootView = new FrameLayout(mContext);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(rootView);
        initBackgroundViewAndLogoView(rootView);
        initFrontView();
    }

    /**
     * The inner layout is inset 6dp on every side. The big image fills it and is stretched with
     * FIT_XY, ignoring aspect ratio. The badge has wrap-content size and no placement rules, so
     * RelativeLayout puts it at the top-left, above the picture.
     */
    private void initBackgroundViewAndLogoView(FrameLayout container) {
        RelativeLayout innerContainer = new RelativeLayout(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        int margin = CommonUtils.dip2px(mContext, 6);
        params.setMargins(margin, margin, margin, margin);
        innerContainer.setLayoutParams(params);
        container.addView(innerContainer);

        mBigIV = new ImageView(mContext);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mBigIV.setLayoutParams(param);
        mBigIV.setId(ID_BEGIN + 1);
        mBigIV.setScaleType(ImageView.ScaleType.FIT_XY);
        innerContainer.addView(mBigIV);

        mAdLogoIV = new ImageView(mContext);
        RelativeLayout.LayoutParams paramsa = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mAdLogoIV.setLayoutParams(paramsa);
        // A decode failure is caught and printed; the badge stays empty and the rest of the layout
        // is still built.
        try {
            Bitmap bit = ImageUtils.stringToBitmap("iVBORw0KGgoAAAANSUhEUgAAAFgAAABYCAYAAABxlTA0AAAABHNCSVQICAgIfAhkiAAADDRJREFU\neJztnEtT2+Yaxx+9ulm2LpZljG1s4wA2hJQEaJthpmdOSzpMb3M6XXa66LaLfoVu+i26yZdgMu2W\nmWSS0OQkJA0BQwgHMCUQ45t8k2xJZ2GcEMd2wNhYTv2bYYYRti4/v5b+7yM9YADwH+jRajQAeAkA\naaLTe/IeogJAHgAyACD3BLeeLAAcAsABAKR6gluHCgA5KMt9CWXRpZ7g1qECQAzKI/ewsrAn+OwU\nAUAGgDgAvIDyKH5FT3DzGABQgrLQOJRHb/Jo+St6gpvHgNcj9+Dod6P6RaYTzHEcGhsbs3AchxRF\n0aPRaHFra6vY6f2qohLFKiNXPlr2FqYT7PV6yS+//FJyuVx0Op1WFxcXkyYUfDyKJQFAr/dC0wkO\nh8Ps3NzcZF9fnyObzSYQQqvz8/PpTu/XEQqUR+7xKKY1eoPpBAeDQT4cDs84nc5ALpeL7u7uZgBg\nrdP7dUQBakSxRphOsElRoTz1rVzQsid9Y09wYwwonwKOX9AS0OCcW01PcGMMAEjD65GbgVPIBegJ\nbkQRyhe1yshNHy07FT3B9clA+UL2AspyG6aFetQVLEkSfvXqVdvFixf5wcFBuyiKHMuyNoqiSBzH\ncVVVi/l8vpBOp7PLy8v7f/zxx97BwYGeTCZrfoUGBweJcDhsmZ2dHfD5fBLHcTYcxwkAgEwmI8di\nsdTi4uILh8NBIISwZg6mRZw6ijWirmCv10teu3ZN+vjjj4PBYDAkCIKPYRgvQRAsQojWNE1WVTWe\nyWT2hoeH729vb8cBQKkneGRkhJ6dnbV/9913H3o8nksMw3hwHGcAAHK5XDSZTG6IonhXlmUVx3HU\n7AG1gFNHsUbUFezz+Zjp6enQ0NBQiGVZN4ZhKJ/P/61pmoEQAoIgGBzHKY7jfOPj4+iXX35xzM/P\nL/3666/rVeshxsfH6Z9++uny1NTUlCRJgwRBsKqqxkqlUkHTNAUAcJvN5pqZmblqGAbGMIzjrAfW\nBE1HsUbUFcyyLCmKosQwjGgYBp7NZlPpdPpAUZSspmklu93u4nneKwjCoNPp5HmeH9je3o67XK7n\nqVRKVxTFAAAIh8OWzz//XLp8+fIlv9//bwDQVVWNJxKJHVmWY9lsNudwOFyCIHgkSbpA0zRH0zRv\nGMZ5TY/PHMUaUVfwxsZG5u7du48ikcjG4eFhUZZlJZlMFhRFKZVKJUMURctHH30UmJmZ+ZcgCD6a\npiWfzyd9++234s2bN+VIJKIAAExPT0uzs7OXRVH0IYRQKpWK7OzsRG7fvv302bNnyUKhUBIEweLx\nePjPPvvsSiAQuGgYRtPnvCbQ4IxRrBF1BW9tbSk3btzYLpVKxp07d/KyLL+10Z9//lkJhUJBlmUl\nmqb7eZ5nw+EwG4lE8hXBfr9f8Pl8Y1ar1WUYhra3t7dx69atR9evX9988ODBq+K0z+ejBgYGWEmS\nRJqmnQRBkK06yAZUV8WaimKNqCs4mUxqi4uLeQAwcrlczU80nU6ryWQy5na701arFRBCBMuyJE3T\nry5SdrudZVnWTxAEWywWC0+ePPnf9evXN9fX1wvH15XJZLSHDx9uud1ulmXZIEEQYsuOsj7Hz7lp\nKBfQW0pdwZqmweHhoWa1WjGv14sPDAxQXq+XFkWR5nmeIggCHxsbk3ieZ3EcJwEAEEIYQRAIIYTR\nNI1JkoR4nreQJMkDABSLxdTff/+dPj5yK+Tzef3PP/+Mj4yMvBgbGytU/73FKFBOC5WRm4EWj9wK\n75xo2O12NDIyQl29elUYHx93eDweURAEgSAIymazCQ6Hw1sReByWZbFQKEQKgkARBEFpmpZTVTWe\ny+VqFqYVRTEWFhYyExMTqS+++KLlI6mKPLyOYi27oNWiruDx8XHm+++/9125csXr9/s9LMtyDMNY\nCYKgEEKErusKQoi0WCwiQRCW6vc7nU5ycnKS53mexTAMAYBhGIZuGMZbt1UqKIpiKIqiQ41bLy2i\nCOX4VZGbhTbKBagj2OfzUdeuXXN+9dVXk8PDw5dYlh0CAFQqlRRd15VisVhQFCVxJAvHMOytmRfP\n87jf72dtNhsDAJ2cmQG8jmI5aOEk4iTUFPzjjz/6vv766w+CweCExWKx53K56MuXLzdXV1fXEomE\nmkqllFwup/r9fn5ycnLU5/ONcxz3xuQgm81q+/v72UKhkIf2jciTUh3F5PPacE3Bly5dcg0NDY1w\nHOfTNC2/v7+//uDBg8e//fbb8vPnz4s7OzsaAMAPP/zgCgQCdrfbHaxeRyKR0NbW1nKyLCsAYCCE\ncIQQRRBE3Wkwx3EYy7Ko1jfiDLQ9ijWipmBRFHmr1erEcZySZXn37t27D3///fetR48eqfl8/tU5\ni6IoRJIkiRDCq9cRj8e1O3fu5OLxeEHXdTiSy1IUVXObOI7D4OAg0d/fT+I43krBbY9ijag5mkiS\nJHAcpzEMQ5qmqTs7O4mVlZVsMpnUFUUBHMehv78fDQwMMIIgOEmS5KrXoSiKcXBwoKVSqWyhUIjp\nul4iSZILBALCp59+ytrt9jc+FKvVij755BNxdHTURZIk3YJjUwAgBW9HsXM9XTVVtaJpGgsGg+TQ\n0BDrcDi8FEXVLc4kEolsJpPZLpVKeYqiuKGhIdfc3Jzk9XrfGMkMw6Dp6Wn38PDwIEVRTDP7VUUe\nyuXGygVNacE6T03Nr2sqlcoUCoU4TdNOhmEcc3NzU263237v3r09mqZxSZKYqakp3/Dw8AWSJG2N\nolc0Gk1Go9GIxWLhLBaLy+/3f/DNN9/gLpdr9dmzZ/FkMqn29/db/X6/fWZm5oO+vr4wQojRdb3Z\neoQKbz630PYo1oiagmOxWCqdTh/YbDY/wzD2cDj8oSiKXF9fH8UwDCUIAh8IBC5ZrVY3AGiaphVI\nsnbpYG1tLbm0tBTp6+vz8Tw/JoriKE3TAsMwxNjY2F4qlco4nU5JkiS30+kMWa1WD4ZhuK7rp00f\nxtHP8WL5uUSxRtQUfP/+/T2/379is9n6BEEIWCwWj8fj4URRHEYIIQAATdPyiUTi2cHBQdTr9Y4O\nDAy4a63ryZMneQB4IUnSIwzDDEmSRkiS5Lxe75TL5RrXdb0IABhCSE8kEpv7+/sRl8s1TFGUTdf1\n0wguwZvPirWknntWcAAYrV4oy7LKMEzR6/UyBEHgR9A0TQsAQGuaph0eHu5ubm6uLywsrNhsNkwU\nRSkaja4+fvx4e3l5Obuzs1MEKMe1SCSi8Dyv0DQtW61WCsdxkiAIC0mSVpIkrbquG7lcLrOysvL4\nr7/+WmdZFiuVSmo+n88sLy9vzs/P777jOIrw+uHnSj3XFI9b1RzBu7u7pRs3bhzu7+/fDoVCT/x+\nv62/v59zOBzC5ubm4erqaiIWi2X39vay6+vr2adPn/53YmJiZ2Nj43BpaSm5tbX1Vr1hYWEhFY1G\nlVAodBgMBrkLFy6wDMOQAADRaDT7/PlzORKJxGOxmHrv3r0Ux3EUAMDS0lLiBMdRuUFZmUR07Jxb\nDQbv6DKy2+0oEAgQo6Oj1pGREfbmzZvJW7duZc6yUZfLhU9MTFgEQUAAAJFIRFleXq5ZBHoHlapY\nJS3UfcqxU7xTMEB5EkDTNEZRFJbP543K7aCzQNP0q8lEqVQyNK2p0JCE17WFOHR+Sv4WJxJsQmpF\nsXbXkJui2x48MWUUa0S3CTZlFGtEtwiu13Bynnefm6KbBFc3nJgmijWiGwSfuOHEjHSD4BM3nJgR\nMwuu1ftr+nNuNWYXfK43KNuBGQU37P3tNswk+ES9v92G2QS/s/e32zCL4K6OYo0wi+CujmKN6LTg\nljacmJFOC25pw4kZ6ZTgtjScmJHzFtzWhhMz0gnBbWs4MSPnKbglvb/dxnkKbknvb7dxHoLf+yjW\niPMQ/N5HsUa0U/A/Joo1oh2C/3FRrBHtENzW3t9uo9WCO9pwYkZaLbijDSdmpFWCz633t9toleBz\n6/3tNs4q+Nx7f7uNZgV3rPe322hWcMd6f7uNZgT3otgpaEZwL4qdgtMI7kWxJjiN4F4Ua4KTCDZV\n72+30Uhw1zWcmJFGgruu4cSM1BNc6f3tqoYTM1JPsGl7f7uNasGVKHZc7nvxlGOnqBZ8PIqZsve3\n26gIrhXFenJbAAGvb1D2olgbIKAsNQO9KNYWCCgXbGQo/4+xXuGmxfwf0DR/40F343sAAAAASUVO\nRK5CYII=\n");
            mAdLogoIV.setImageBitmap(bit);
        } catch (Exception e) {
            e.printStackTrace();
        }
       innerContainer.addView(mAdLogoIV);
    }


    /**
     * Vertical column with the same 6dp inset as the picture layer, so the detail strip lines up
     * with the picture's bottom edge.
     */
    private void initFrontView() {
        LinearLayout container = new LinearLayout(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        int margin = CommonUtils.dip2px(mContext, 6);
        params.setMargins(margin, margin, margin, margin);
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);

        // Zero height with weight 7, against weight 3 for the detail strip, splits the column 7:3.
        // At the default height of 200dp minus 12dp of margins, that is 188dp: about 131.6dp of
        // clear space and 56.4dp of strip.
        View emptyView = new View(mContext);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                CommonUtils.dip2px(mContext, 0),
                7));
        container.addView(emptyView);
        initDetailView(container);
    }

    /**
     * The strip's background, 0x80 alpha over black, dims the picture behind it to about half.
     * Icon and button are built first because the title and description rules call mIconIV.getId()
     * and mInstallButton.getId(), and the title comes before the description for the same reason.
     */
    private void initDetailView(LinearLayout container) {
        RelativeLayout child = new RelativeLayout(mContext);
        child.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                CommonUtils.dip2px(mContext, 0),
                3));
        child.setBackgroundColor(Color.parseColor("#80000000"));
        container.addView(child);
        initIcon(child);
        initInstallButton(child);
        initTitleTextView(child);
        initDesTextView(child);
    }

    /**
     * 45dp square icon pinned to the left edge with a 9dp inset and centred vertically in the
     * strip.
     */
    private void initIcon(RelativeLayout container) {
        mIconIV = new ImageView(mContext);
        mIconIV.setId(ID_BEGIN + 2);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                CommonUtils.dip2px(mContext, 45),
                CommonUtils.dip2px(mContext, 45));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(CommonUtils.dip2px(mContext, 9),0,0,0);
        mIconIV.setLayoutParams(layoutParams);
        container.addView(mIconIV);
    }

    /**
     * Fixed-size 56x36dp button with a fixed label, pinned right with an 11dp inset. Long text is
     * cut with an ellipsis, and the background is a purple rounded rectangle with a 3dp radius.
     */
    private void initInstallButton(RelativeLayout container) {
        mInstallButton = new Button(mContext);
        mInstallButton.setEllipsize(TextUtils.TruncateAt.END);
        mInstallButton.setTextColor(Color.parseColor("#FFFFFF"));
        mInstallButton.setTextSize(11);
        mInstallButton.setText("安装体验");
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#5C3FC6"));
        gradientDrawable.setCornerRadius(CommonUtils.dip2px(mContext, 3));
        mInstallButton.setBackgroundDrawable(gradientDrawable);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                CommonUtils.dip2px(mContext, 56),
                CommonUtils.dip2px(mContext, 36));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(0, 0, CommonUtils.dip2px(mContext, 11), 0);
        mInstallButton.setLayoutParams(layoutParams);
        mInstallButton.setId(ID_BEGIN + 3);
        container.addView(mInstallButton);
    }

    /**
     * Single-line title placed between the icon and the button, with 10dp gaps on each side. Its
     * top is aligned to the icon's top.
     */
    private void initTitleTextView(RelativeLayout container) {
        mTitleTV = new TextView(mContext);
        mTitleTV.setEllipsize(TextUtils.TruncateAt.END);
        mTitleTV.setMaxLines(1);
        mTitleTV.setTextColor(Color.parseColor("#FFFFFF"));
        mTitleTV.setTextSize(16);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, mIconIV.getId());
        layoutParams.setMargins(CommonUtils.dip2px(mContext,10),
                0,
                CommonUtils.dip2px(mContext,10),
                0);
        // Replaces the zero top margin set just above, pushing the title 6dp below the icon's top
        // edge.
        layoutParams.topMargin = CommonUtils.dip2px(mContext,6);
        layoutParams.addRule(RelativeLayout.LEFT_OF, mInstallButton.getId());
        layoutParams.addRule(RelativeLayout.RIGHT_OF, mIconIV.getId());
        mTitleTV.setLayoutParams(layoutParams);
        mTitleTV.setId(ID_BEGIN + 4);
        container.addView(mTitleTV);
    }

    /**
     * Single-line description placed 2dp below the title, with the same horizontal bounds between
     * icon and button.
     */
    private void initDesTextView(RelativeLayout container) {
        mDesTV = new TextView(mContext);
        mDesTV.setEllipsize(TextUtils.TruncateAt.END);
        mDesTV.setMaxLines(1);
        mDesTV.setTextColor(Color.parseColor("#FFFFFF"));
        mDesTV.setTextSize(10);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, mTitleTV.getId());
        layoutParams.setMargins(CommonUtils.dip2px(mContext,10),
                0,
                CommonUtils.dip2px(mContext,10),
                0);
        // Replaces the zero top margin from setMargins with a 2dp gap.
        layoutParams.topMargin = CommonUtils.dip2px(mContext,2);
        layoutParams.addRule(RelativeLayout.LEFT_OF, mInstallButton.getId());
        layoutParams.addRule(RelativeLayout.RIGHT_OF, mIconIV.getId());
        mDesTV.setLayoutParams(layoutParams);
        mDesTV.setId(ID_BEGIN + 5);
        container.addView(mDesTV);
    }

    /**
     * Full-width, wrap-height layer inset 6dp, holding only the close image at its top-right
     * corner. Added to this view last, so it sits above the picture and strip.
     */
    private void initCloseView() {
        RelativeLayout RootLayout = new RelativeLayout(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int margin = CommonUtils.dip2px(mContext, 6);
        params.setMargins(margin, margin, margin, margin);
        RootLayout.setLayoutParams(params);
        addView(RootLayout);

        mCloseAdIV = new ImageView(mContext);
        RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        pm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mCloseAdIV.setLayoutParams(pm);
        // As with the badge, a failed decode is only printed and leaves the close image blank
        // while it stays clickable.
        try {
            Bitmap bit = ImageUtils.stringToBitmap("iVBORw0KGgoAAAANSUhEUgAAACUAAAAlCAYAAADFniADAAAABHNCSVQICAgIfAhkiAAABClJREFU\nWIXtl81LK1cYxp9kZjRWHRPNTCZpEpKSxK9WSz+oLbUUqgU3F5G7EIMFV+7cCroSd27EUjCKOzeS\nP8CrIN0kWBBjnRpcGKxeY3JRm4pzk4xx8tHFJDVXrU7Eel34wOGcQM7Lj+e85z3vqAB8jicm9fsG\nuEnPUEr1DKVUz1BK9SShCACmUje53e66jo6OOpfLpQmFQklJkq79h6IodHZ20mNjYy2JRCJ+cHCQ\nymaziuKTAHL5tUopVHt7+4ctLS0ukiSpsrKyX1dWVv7e399/h2xoaMjS1dX1icvl+jQajZ4Fg0Ex\nEolcp78FSjEQANA0XWEymZw1NTV2t9v9lqbp371e79Hh4WEaAPr6+vQ9PT1fOp3ObwmCqNDr9dVa\nrZZQCkUAMOShFIP5/f4jh8MRNxqN+oaGhhcMw5yJoniyvr4ep2laPTs7+9LhcHyXyWQuPB7Pz/Pz\n83/yPH+uND4BQA854RUnfSKRyMbj8UR1dXWMZdlyvV7vamxs1LW1talHR0c7LRbLZ4IgvPb5fK+m\np6dDoVDoQpKk3N2RL6F0+ZlQugkA9vb2UuFwWGAYRrBYLJxWqzXbbLaPGIb5WBCE14FA4LeJiYlN\nnufPSwECZHcuAGRK2VTQxsZGcnBwcGN3d3eToqgKjuN+0Gg0xmAwuObxePhAICDeJ64awDkAZXf1\niiiKUplMJoplWTNFUXQ2mxVJkqRZluWam5vp+8QELo+tAkB5KRtpmlb39/cbJicnX3Ic1ywIwv72\n9vZyLpeLsSzb5HA4KnU63anf7z+7D1QWQCUADRTewLq6OmJ4eNjR29v7vc1m++r09DS0urrqn5mZ\nCUiSFLVarYxOpzM7nU5DbW1tLBaLnZ+cnKRLhSo4RSrZNDAwYOzu7v7abrd/k0wmj5aXl1+Nj49v\nra2tJZeWlv6qr69/a7VaOYZhGi0WS3kymXwTDAbjqVRKUcIXbhwJoAyyW3dqamrqR7vd/oUkSfGR\nkZFf5ubmDiKRyL9OLC4uHnMcFzObzZVNTU0/SZK0tbOzcxQOhxUXT0Cu6iSAqvzvW4+xqqpKiEaj\nOzzPb3q93jfHx8fpq+9aLBYTRVGMSpL0x8LCwpbP5xOUOqUqmmsAGCG7dWshNRgMpEajUWcymWzh\nablJNE0Tra2tFTzPi4IgKC47xY5oANRCrvAkSnwPH1LFVTwDIA2AxhOCKlYZAOoxQYp1FSoH2S0S\nMpSiEvHQusmpQkKqITtWUlvzEPqv40tBhisc46OC3dauZCDDUfnxaB8Zt0EV8isNGYjAI+XYXY1d\nDrJbhXJdgAP+x+NU2m2mcAlXDhmuGOpBAUtpgbOQu9R4fk3gspa9NyjkYdIAJLzrngrX3Xs0qILS\nkNvo8/w6UzRnIIPe9JGrCPohbScBfJAf5flRKCcqlFDr/gE1b4K8uCswpwAAAABJRU5ErkJggg==");
            mCloseAdIV.setImageBitmap(bit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCloseAdIV.setId(ID_BEGIN + 6);
        RootLayout.addView(mCloseAdIV);

        //点击关闭
        mCloseAdIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DEBUG) Log.d(TAG, "user click close");
                if(MSAdPlugin.sListener != null) MSAdPlugin.sListener.statusReport("gdt_native_banner_close",1);
                destroy();
            }
        });
    }


    /**
     * With caching on, a query counter is reported and one cached banner item is requested. A
     * usable hit goes through onADLoaded exactly like a network result, while a miss reports a
     * miss counter and falls back to requestAdDirectly. The load status is reported after starting
     * either path, whatever its outcome.
     */
    public void loadAD() {
        if(MSAdPlugin.sDEBUG) Log.d(TAG, "loadAD: mContainer = " + mContainer);
        if(MSAdPlugin.sIsCacheEnable) {
            final String cacheKeyQuery = ("mssdk_cache_" + ADStyle.STYLE_BANNER.toString() + MSSource.GDT_NATIVE.toString() + "_query").toLowerCase();
            ReportHelper.countReport(cacheKeyQuery);
            ADCacheController.getInstance().read(ADStyle.STYLE_BANNER, MSSource.GDT_NATIVE, 1, new CacheListener() {
                @Override
                public void onCacheHit(CacheItemArray cacheItemArray) {
                    // A null or empty hit is handled as a miss by calling onCacheMiss directly,
                    // which counts the miss and requests from the network.
                    if (cacheItemArray != null && cacheItemArray.getDataList().size() != 0) {
                        ArrayList<NativeADDataRef> array = new ArrayList<NativeADDataRef>();
                        // Each cached item's data is cast to NativeADDataRef. An exception while
                        // casting or showing is caught and printed, after which no network request
                        // follows and the hit counter is not reported.
                        try {
                            for (ICacheItem item : cacheItemArray.getDataList()) {
                                NativeADDataRef nd = (NativeADDataRef) item.getData();
                                array.add(nd);
                                LogUtils.LogD("title = " + nd.getTitle() + ", des = " + nd.getDesc());
                            }
                            // Runs before the hit counter is reported, so the counter is only sent
                            // if showing the cached ad completed without an exception.
                            onADLoaded(array);
                            String cacheKeyHit = ("mssdk_cache_" + ADStyle.STYLE_BANNER.toString() + "_" +  MSSource.GDT_NATIVE.toString() + "_hit").toLowerCase();
                            ReportHelper.countReport(cacheKeyHit);
                            LogUtils.LogD(cacheKeyHit);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        onCacheMiss();
                    }
                }

                @Override
                public void onCacheMiss() {
                    String cacheKeyMiss = ("mssdk_cache_" + ADStyle.STYLE_BANNER.toString() + "_" +  MSSource.GDT_NATIVE.toString() + "_miss").toLowerCase();
                    ReportHelper.countReport(cacheKeyMiss);
                    LogUtils.LogD("GDTNativeBannerAd: onCacheMiss " + cacheKeyMiss);
                    requestAdDirectly();
                }
            });
        } else {
            requestAdDirectly();
        }
        if(MSAdPlugin.sListener != null) MSAdPlugin.sListener.statusReport("gdt_native_banner_load_ad",1);
    }
    /**
     * The NativeAD instance is created on first use and reused on later calls, with this object as
     * its listener. loadAD(1) asks for a single ad, and results come back through onADLoaded,
     * onNoAD or onADError.
     */
    final void requestAdDirectly() {
        if (mNativeAD == null) {
            mNativeAD = new NativeAD(mContext, mAppID, mNativePosID, this);
        }
        mNativeAD.loadAD(1);
        mNativeAD.setBrowserType(BrowserType.Default);
        mNativeAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
    }

    /**
     * Needs a loaded mAdItem and the views built by init. The image calls turn off AQuery's memory
     * cache and keep its file cache, and the text calls set the title and description. Exposure is
     * reported, clicks are wired, the view is sized, and only then is the listener told the ad was
     * received.
     */
    public void showAD() {
        if(MSAdPlugin.sDEBUG) Log.d(TAG, "showAD: mAdItem.getImgUrl() = " + mAdItem.getImgUrl());
        if(MSAdPlugin.sDEBUG) Log.d(TAG, "mBigIV.getId() = " + mBigIV.getId());
        // One shared listener forwards the tapped view to the ad item's onClicked.
        OnClickListener onClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdItem.onClicked(v);
            }
        };
        $.id(mBigIV.getId()).image(mAdItem.getImgUrl(), false, true);
        $.id(mIconIV.getId()).image(mAdItem.getIconUrl(), false, true);
        $.id(mTitleTV.getId()).text(mAdItem.getTitle());
        $.id(mDesTV.getId()).text(mAdItem.getDesc());
        if(DEBUG) {
            Log.d(TAG, "title = " + mAdItem.getTitle() + ", mDes = " + mAdItem.getDesc());
        }
        // Exposure is reported against the host container rather than this view.
        mAdItem.onExposured(mContainer);
        // Taps on the image, icon, title, description and install button are forwarded to the ad
        // item.
        $.id(mBigIV.getId()).clicked(onClick);
        $.id(mIconIV.getId()).clicked(onClick);
        $.id(mTitleTV.getId()).clicked(onClick);
        $.id(mDesTV.getId()).clicked(onClick);
        $.id(mInstallButton.getId()).clicked(onClick);
        add2Container();
        if (mListener != null) {
            mListener.onAdReceived();
        }
        if(MSAdPlugin.sListener != null) MSAdPlugin.sListener.statusReport("gdt_native_banner_show_ad",1);
    }

    /**
     * Height comes from MSAdSize.getDip(), or 200dp when no size was given, converted to pixels;
     * the width fills the parent. Left-to-right layout is forced only on API 17 and later, where
     * setLayoutDirection exists. The background is translucent white with 0x3C alpha, about 24%,
     * with 5dp corners and a 1dp border at 0x1A alpha.
     */
    private void add2Container() {
        int height = mAdSize != null ? mAdSize.getDip() : 200;
        LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, CommonUtils.dip2px(mContext, height));
        if (Build.VERSION.SDK_INT >= 17) {
            params.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        setLayoutParams(params);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#3CFFFFFF"));
        gd.setCornerRadius(CommonUtils.dip2px(mContext, 5));
        gd.setStroke(CommonUtils.dip2px(mContext, 1), Color.parseColor("#1aFFFFFF"));
        setBackgroundDrawable(gd);
    }

    /**
     * Only the first item of the list is kept and shown; any others are ignored.
     */
    @Override
    public void onADLoaded(List<NativeADDataRef> list) {
        if(DEBUG) Log.d(TAG, "onADLoaded:");
        // A null or empty list leaves mIsLoaded unchanged and reaches the listener as onNoAd(-1).
        if(list != null && list.size() > 0) {
            mAdItem = list.get(0);
            mIsLoaded = true;
            showAD();
        } else if(mListener != null) {
            mListener.onNoAd(-1);
        }
    }

    /**
     * Only app-type items are reported, under a lowercased key built from the source and style,
     * with the item's current app status as the value.
     */
    @Override
    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
        if(DEBUG) Log.d(TAG, "onADStatusChanged:");
        if (nativeADDataRef.isAPP()) {
            ReportHelper.statusReport((MSSource.GDT_NATIVE.toString() + "_" + ADStyle.STYLE_BANNER.toString() + "_status").toLowerCase(),
                    nativeADDataRef.getAPPStatus());
        }
    }

    /**
     * Forwards the SDK error code to the listener and reports the error globally. Unlike onNoAD,
     * this leaves the host container as it is.
     */
    @Override
    public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
        Log.e(TAG, "onADError: error code = " + adError.getErrorCode());
        if(mListener != null) mListener.onNoAd(adError.getErrorCode());
        if(MSAdPlugin.sListener != null) MSAdPlugin.sListener.statusReport("gdt_native_banner_onADError",1);
    }

    /**
     * Reflects only whether an item arrived; it stays true after destroy.
     */
    @Override
    public boolean isAdLoaded() {
        if(DEBUG) Log.d(TAG, "isAdLoaded: mIsLoaded = " + mIsLoaded);
        return mIsLoaded;
    }

    /**
     * Does nothing besides logging; loading starts only through loadAD.
     */
    @Override
    public void fetchAd() {
        if(DEBUG) Log.d(TAG, "fetchAd:");
    }

    @Override
    public void setAdListener(AdListener listener) {
        if(DEBUG) Log.d(TAG, "setAdListener:");
        mListener = listener;
    }

    @Override
    public View getView() {
        if(DEBUG) Log.d(TAG, "getView:");
        return this;
    }

    /**
     * The delay is ignored, so no refresh is scheduled by this class.
     */
    @Override
    public void setRefresh(int delay) {
        if(DEBUG) Log.d(TAG, "setRefresh:");
    }

    /**
     * Removes every child of the host container, including this view if it was placed there.
     * Fields and the NativeAD instance are left as they are.
     */
    @Override
    public void destroy() {
        if(DEBUG) Log.d(TAG, "destroy:");
        mContainer.removeAllViews();
    }

    /**
     * Passes the SDK error code to the listener, then clears the host container through destroy.
     */
    @Override
    public void onNoAD(AdError adError) {
        if(DEBUG) Log.d(TAG, "onNoAD: i = " + adError.getErrorCode());
        if(mListener != null) mListener.onNoAd(adError.getErrorCode());
        destroy();
    }

    /**
     * AQuery bound to this view in init. In showAD, its id() calls look up children by their
     * ID_BEGIN-based ids before setting images, text or click listeners.
     */
    private AQuery $;
}
