/*
 * Positions and shows the ignore popups next to a tapped anchor view, and slides the item out once
 * a choice is made. showPopupWindow builds the reason list from the template and decides whether
 * the popup sits below or above the anchor. It adds a pointer arrow on the matching edge, shows
 * the window, then moves its content by setting a bottom margin on the root params.
 * showSmallPopupWindow does the same for a compact popup centred on the anchor. Both click
 * handlers dismiss the popup and hand the item view to startAnim, which hides it and notifies
 * IgnoreListener.
 */
package com.qihoo360.newssdk.view.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.ui.common.IgnorePopupWindow;
import com.qihoo360.newssdk.ui.common.IgnorePopupWindowSmall;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.view.ContainerBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AlertIgnorePopupWindow {

	public interface IgnoreListener{
		public void onIgnoreClick(List<String> clkString);
	}

	public static void showPopupWindow(final Context context, final View root, final View anchor, final TemplateBase t,final IgnoreListener listener){

		ReasonData data = cheakPopupWindowReason(context,t);

		int width = DensityUtil.getScreenWidth(context);
		int height = DensityUtil.getScreenHeight(context);
		int[] anchorLocation = new int[2];
		anchor.getLocationInWindow(anchorLocation);
		int style = ThemeManager.getThemeRStyleWithScene(t.scene,t.subscene);
		final IgnorePopupWindow window = new IgnorePopupWindow(context,data,style);
		int offsetY = 0;
		// The popup flips above the anchor when, measured from the anchor's top, the popup, the
		// anchor and a 50dp reserve would reach the screen bottom. offsetY then becomes minus the
		// popup plus anchor height. For the below case it stays 0.
		if(anchorLocation[1]+ window.getHeight()+ anchor.getHeight()+DensityUtil.dip2px(context,50) >= height) {
			offsetY -= window.getHeight()+anchor.getHeight(); // 在一个点击点的上面

		} else {
			offsetY = 0;
		}
		// This lines the arrow up with the anchor's right edge. Example at 3x density, with a
		// 1080px screen, an anchor at x=1000 that is 40px wide, and mPadding 10:
		// 1080-1000-30-40+15 = 25. That is under 10dp (30px), so the margin drops to 0.
		int marginRight =( width - anchorLocation[0]) - DensityUtil.dip2px(context,window.mPadding)- anchor.getWidth() + DensityUtil.dip2px(context,5);
		if(marginRight<DensityUtil.dip2px(context,10)){
			marginRight = 0;
		}

		ImageView arrow = new ImageView(context);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(context,36),DensityUtil.dip2px(context,8));
		params.gravity = Gravity.RIGHT;
		params.rightMargin = marginRight ;

		// Below the anchor, the top arrow goes first (index 0). Above it, the bottom arrow goes
		// last (index -1), and offsetY moves up another 8dp, the arrow's height. A theme drawable
		// replaces the bundled one when present.
		if(offsetY==0) {
			offsetY += DensityUtil.dip2px(context,0);
			Drawable themeBottom = ThemeColorUtil.getThemeIgnoreTop(context,style);
			arrow.setBackgroundDrawable(themeBottom !=null ? themeBottom :context.getResources().getDrawable(R.drawable.newssdk_icon_ignore_top));
			window.addView(arrow,0,params);
		}else{
			offsetY += -DensityUtil.dip2px(context,8)-DensityUtil.dip2px(context,0);
			Drawable themeBottom = ThemeColorUtil.getThemeIgnoreBottom(context,style);
			arrow.setBackgroundDrawable(themeBottom !=null ? themeBottom :context.getResources().getDrawable(R.drawable.newssdk_icon_ignore_bottom));
			window.addView(arrow,-1,params);
		}
		try {
			// The window is shown at 0,0, and the content is then placed through its root params
			// with gravity BOTTOM. The bottom margin is screen height minus (anchor top + anchor
			// height + offsetY + popup height + 8dp). Below the anchor, this puts the content's
			// bottom edge one popup-plus-arrow height under the anchor's bottom. Above it, the
			// bottom edge lands on the anchor's top.
			window.showAtLocation(anchor,0,0,0);
			FrameLayout.LayoutParams lp = window.getRootViewParams();
			if(lp!=null) {
				int containerOffsetY = offsetY + (window.getHeight()+DensityUtil.dip2px(context,8));
				lp.gravity = Gravity.BOTTOM;

				lp.bottomMargin = height - (anchorLocation[1] +anchor.getHeight()+containerOffsetY);
			}
		} catch (Throwable e) {

		}

		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				// The chosen reasons are read after dismiss and carried through the slide-out, so
				// the listener receives them only when the animation ends.
				List<String> listClk = window.getClickedReasons();
				startAnim(root,  listener,listClk);
			}
		});
	}

	/**
	 * Parallel arrays: mItems holds the texts shown, and mReportItems holds the value reported for
	 * the same index.
	 */
	public static class ReasonData {
		public String[] mItems;
		public String[] mReportItems;
	}

	/**
	 * For a TemplateNews, the arrays hold the resource reasons, then the '|'-separated t.filter
	 * entries, then valid t.scat entries at the end. A reason containing "source" has that word
	 * replaced by t.f, or becomes an empty string when t.f is empty. Any other template yields
	 * empty arrays.
	 */
	private static ReasonData cheakPopupWindowReason(Context context,TemplateBase base) {
		ReasonData data = new ReasonData();

		String[] itemNames = new String[0];
		String[] itemReport = new String[0];
		boolean isNews = base instanceof TemplateNews;
		if (isNews) {
			TemplateNews t = (TemplateNews) base;
			String[] newsStandardReasons = context.getResources().getStringArray(R.array.ignore_news_array);
			for (int i = 0; i < newsStandardReasons.length; i++) {
				if (newsStandardReasons[i].contains("source")) {
					if (!TextUtils.isEmpty(t.f)) {
						newsStandardReasons[i] = newsStandardReasons[i].replace("source", t.f);
					} else {
						newsStandardReasons[i] = "";
					}
				}
			}

			List<String> filterList = null;
			if (!TextUtils.isEmpty(t.filter)) {
				filterList = StringUtils.dividerString(t.filter, "|");
			}

			List<String> scatServerReasonList = new ArrayList<String>();
			List<String> scatServerReportList = new ArrayList<String>();
			if (t.scat != null) {
				int len = t.scat.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						JSONObject jsonObject = null;
						// An element that cannot be read as a JSONObject is skipped. An entry is
						// kept only if both dis and clk are non-empty; it shows dis and reports
						// "scat:" plus clk.
						try {
							jsonObject = t.scat.getJSONObject(i);
						} catch (Exception ignored) {
						}
						if (jsonObject != null) {
							String tmpDis = jsonObject.optString("dis");
							String tmpClk = jsonObject.optString("clk");
							if (!TextUtils.isEmpty(tmpDis) && !TextUtils.isEmpty(tmpClk)) {
								scatServerReasonList.add(tmpDis);
								scatServerReportList.add("scat:" + tmpClk);
							}
						}
					}
				}
			}
			int nameLen = newsStandardReasons.length;
			if (filterList != null) {
				nameLen += filterList.size();
			}
			if (scatServerReasonList.size() > 0) {
				nameLen += scatServerReasonList.size();
			}
			// Example: 4 resource reasons, 2 filters and 1 scat entry give length 7, with the
			// filters at 4 and 5 and the scat entry at 7-1+0 = 6. Only the scat entries differ
			// between the two arrays.
			itemNames = new String[nameLen];
			itemReport = new String[nameLen];
			for (int i = 0; i < newsStandardReasons.length; i++) {
				itemNames[i] = newsStandardReasons[i];
				itemReport[i] = newsStandardReasons[i];
			}
			if (filterList != null) {
				for (int i = 0; i < filterList.size(); i++) {
					itemNames[newsStandardReasons.length + i] = filterList.get(i);
					itemReport[newsStandardReasons.length + i] = filterList.get(i);
				}
			}
			if (scatServerReasonList.size() > 0) {
				for (int i = 0; i < scatServerReasonList.size(); i++) {
					itemNames[nameLen - scatServerReasonList.size() + i] = scatServerReasonList.get(i);
					itemReport[nameLen - scatServerReasonList.size() + i] = scatServerReportList.get(i);
				}
			}

		}

		if (!isNews) {
			if ((!NetUtil.isConnected(context) || NetUtil.isWifiConnected(context)) && itemNames.length > 0) {
				itemNames[itemNames.length - 1] = "";
			}
		}

		if (itemReport.length == 0) itemReport = itemNames;
		data.mItems = itemNames;
		data.mReportItems = itemReport;
		return data;
	}

	/**
	 * Right padding is the distance from the anchor's left edge to the screen's right edge, plus
	 * 5dp. The bottom margin works out to screen height minus (anchor centre + half the popup
	 * height), which centres the popup vertically on the anchor. A click slides out the whole
	 * container and reports a null list.
	 */
	public static void showSmallPopupWindow(Context context,final ContainerBase base,View anchor,final IgnoreListener listener){
		int width = DensityUtil.getScreenWidth(context);
		int height = DensityUtil.getScreenHeight(context);
		int[] anchorLocation = new int[2];
		anchor.getLocationInWindow(anchorLocation);

		final IgnorePopupWindowSmall window = new IgnorePopupWindowSmall(context, base.getSceneTheme());
		int marginRight =( width - anchorLocation[0]) + DensityUtil.dip2px(context,5);
		window.setPaddingRightPx(marginRight);

		try {
			window.showAtLocation(anchor,0,0,0);
			FrameLayout.LayoutParams lp = window.getRootViewParams();
			if(lp!=null) {
				int containerOffsetY = -window.getHeight()/2-anchor.getHeight()/2 + window.getHeight();
				lp.gravity = Gravity.BOTTOM;

				lp.bottomMargin = height - (anchorLocation[1] +anchor.getHeight()+containerOffsetY);
			}
		} catch (Throwable ignored) {

		}

		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				startAnim(base,  listener,null);
			}
		});
	}

	/**
	 * Slides root left by its own width over 200 ms, then sets it GONE and calls the listener, if
	 * any, with listClk.
	 */
	static void startAnim(final View root, final IgnoreListener listener,List<String> listClk){
		final List<String> clkString = listClk;
		TranslateAnimation ani = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, -0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		ani.setDuration(200);

		/** 动画效果*/
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				root.setVisibility(View.GONE);
				if(listener!=null) listener.onIgnoreClick(clkString);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		root.startAnimation(ani);
	}



}
