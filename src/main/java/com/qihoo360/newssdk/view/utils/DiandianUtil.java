/*
 * Cuts a TextView title to a fixed number of lines. It keeps the text up to one character before
 * the end of the last allowed line and appends "...". One overload measures the view at a given
 * width and keeps 2 lines; the other uses a supplied Layout and keeps 3.
 */
package com.qihoo360.newssdk.view.utils;

import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;

public class DiandianUtil {
	private static final String TAG = "DiandianUtil";
	public static void addTitleDiandian(TextView title,int maxWidth) {
		measureView(title,maxWidth) ;
		Layout titleLayout = title.getLayout() ;
		if(titleLayout.getLineCount()>2) {
			// Example: if line index 1 ends at offset 40, the title becomes its first 39
			// characters plus "...".
			int end = titleLayout.getLineEnd(1) ;
			if(NewsSDK.isDebug())
			Log.d(TAG,"title = " + title.getText().toString() + " layout.getLineEnd(1) = " + end) ;
			title.setText(title.getText().toString().substring(0,end-1) + "...") ;
		}
	}

	public static void addTitleDiandian(TextView title,Layout titleLayout) {
		if(titleLayout.getLineCount()>3) {
			int end = titleLayout.getLineEnd(2) ;
			if(NewsSDK.isDebug())
			Log.d(TAG,"title = " + title.getText().toString() + " layout.getLineEnd(1) = " + end) ;
			title.setText(title.getText().toString().substring(0,end-1) + "...") ;
		}
	}

	/**
	 * getChildMeasureSpec gives an exact spec for MATCH_PARENT or fixed widths and keeps AT_MOST
	 * for WRAP_CONTENT. An unset height is measured UNSPECIFIED, so the layout holds every line
	 * and getLineCount reflects the full text.
	 */
	private static int measureView(View view,int with) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(with,
				View.MeasureSpec.AT_MOST), 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec, childHeightSpec);
		return view.getMeasuredHeight();
	}
}
