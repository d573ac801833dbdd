/*
 * A GridView subclass that adds no behaviour; each constructor only passes its arguments on to
 * GridView.
 */
package com.qihoo.msadsdk.ads.nativeadstyles.nativelist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NativeGirdAdView extends GridView {

    public NativeGirdAdView(Context context) {
        super(context);
    }

    public NativeGirdAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeGirdAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
