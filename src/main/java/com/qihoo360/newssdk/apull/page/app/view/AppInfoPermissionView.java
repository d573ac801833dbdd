/*
 * Permission list view that reuses AppInfoTagView's layout logic with no inner padding, no item
 * background colour and no horizontal margin, and inflates the permission child layout.
 */
package com.qihoo360.newssdk.apull.page.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo360.newssdk.R;

public class AppInfoPermissionView extends AppInfoTagView {
    public AppInfoPermissionView(Context context) {
        super(context);
    }

    public AppInfoPermissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected int getInnerPadding() {
        return 0;
    }

    @Override
    protected int getItemBgColor() {
        return 0;
    }

    @Override
    protected int getHorizontalMargin() {
        return 0;
    }

    @Override
    protected int getChildLayout() {
        return R.layout.newssdk_appdetail_permission_child;
    }

}
