/*
 * Styled button, 30 dp high, with 14 dp side padding, 15 sp centred text, an 8 dp corner radius
 * and a fixed background drawable. The pixel sizes are computed from the first instance's context
 * and cached in statics for every later button.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.utils.DensityUtil;

public class CommonBtn5 extends CommonRippleButton {
	/**
	 * Zero means not yet computed; each value is filled in once and then shared by all instances.
	 */
	private static float sRoundRadius;
	protected static int sPaddingLR;
	private static int sHeight;
	private static float sFontSize;

	public CommonBtn5(Context context) {
		this(context, null);
	}

	public CommonBtn5(Context context, AttributeSet attrs) {
		super(context, attrs, -1);
		init();
	}

	private void init() {
		setFocusable(true);
		setClickable(true);
		// 17 is the value of Gravity.CENTER.
		setGravity(17);
		{
			setBackgroundResource(R.drawable.newssdk_common_btn_5);
		}
		if (sPaddingLR == 0) {
			sPaddingLR = DensityUtil.dip2px(getContext(), 14);
		}
		setPadding(sPaddingLR, 0, sPaddingLR, 0);
		if (sHeight == 0) {
			sHeight = DensityUtil.dip2px(getContext(), 30);
		}
		setHeight(sHeight);
		if (sFontSize == 0) {
			// The size is applied in sp, so 15 is scaled by screen density.
			sFontSize = 15;
		}
		setTextSize(TypedValue.COMPLEX_UNIT_SP, sFontSize);
		if (sRoundRadius == 0) {
			sRoundRadius = DensityUtil.dip2px(getContext(), 8);
		}
		setRoundRadius(sRoundRadius);
		setPadding(sPaddingLR, 0, sPaddingLR, 0);
	}

}
