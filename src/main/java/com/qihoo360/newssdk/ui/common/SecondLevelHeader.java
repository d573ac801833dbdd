/*
 * Builds a 48dp horizontal row of text tabs, one for each SubChannel whose status is "show", all
 * coloured from the theme's second-level text colour. Tapping a tab copies the scene data, marks
 * the copy as not a portal, and passes both the channel and the scene to the sub-channel page as
 * JSON strings in a Bundle. It then reports the click. The single-argument constructor skips init,
 * so it adds no tabs, and onThemeChanged recolours the existing tabs.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.impl.channel.SubChannel;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.view.action.ActionJump;

import java.util.List;

public class SecondLevelHeader extends LinearLayout {
    
    private List<SubChannel> mSubChannelList;
    /**
     * Read as a typed array resource whose entries are indexed by the NewsSDKTheme styleable
     * positions.
     */
    private int mTheme;
    SceneCommData mSceneCommData;
    
    public SecondLevelHeader(Context context) {
        super(context);
    }
    
    public SecondLevelHeader(Context context, List<SubChannel> list, SceneCommData sceneCommData, int theme) {
        super(context);
        this.mSubChannelList = list;
        this.mSceneCommData = sceneCommData;
        this.mTheme = theme;
        init();
    }
    
    private void init() {
        this.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 48));
        setPadding(DensityUtil.dip2px(getContext(), 15), 0, 0, 0);
        this.setLayoutParams(layoutParams);
        this.setGravity(Gravity.CENTER_VERTICAL);
        
        TypedArray array = getResources().obtainTypedArray(mTheme);
        // Falls back to 0xfff5f5f5 when the theme array has no colour at that index.
        final int secondLevelTextColor = array.getColor(R.styleable.NewsSDKTheme_newssdk_title_second_level_text_color, 0xfff5f5f5);
        array.recycle();
        
        // A null or empty list leaves the row with no children.
        if (mSubChannelList != null && mSubChannelList.size() > 0) {
            for (final SubChannel sc : mSubChannelList) {
                // Comparing from the literal also skips entries whose status is null.
                if ("show".equals(sc.status)) {
                    TextView tv =
                            (TextView) LayoutInflater.from(
                                    getContext()).inflate(R.layout.newssdk_second_level_channel_text, this, false);
                    tv.setText(sc.name);
                    // The tag carries the SubChannel so other code can read it back from the view.
                    tv.setTag(sc);
                    tv.setTextColor(secondLevelTextColor);
                    tv.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // If no copy can be made the tap does nothing, with no jump and no
                            // report.
                            SceneCommData newSceneCommData = SceneCommData.getNewSceneData(mSceneCommData);
                            if (newSceneCommData != null) {
                                newSceneCommData.isPortal = false;
                                Bundle bundle = new Bundle();
                                // These two keys are what the sub-channel page receives in its
                                // extras.
                                bundle.putString("channel_info", sc.toJsonString());
                                bundle.putString("extra_key_scene_comm_data", newSceneCommData.toJsonString());
                                ActionJump.actionJumpSubChannelPage(getContext(), bundle);
                                // The extra parameter string is appended to the report as
                                // "&channel=" followed by the channel's c field.
                                ReportManager.reportNewsNormalClickBySceneCo(getContext(), newSceneCommData, "sec_tab", "&channel=" + sc.c);
                            }
                        }
                    });
                    
                    this.addView(tv);
                }
            }
        }
    }
    
    public void onThemeChanged(int theme) {
        TypedArray array = getResources().obtainTypedArray(theme);
        final int secondLevelTextColor = array.getColor(R.styleable.NewsSDKTheme_newssdk_title_second_level_text_color, 0xfff5f5f5);
        array.recycle();
        for (int i = 0; i < this.getChildCount(); i++) {
            // The cast assumes every child is a TextView, as init adds only TextViews.
            TextView tv = (TextView) this.getChildAt(i);
            tv.setTextColor(secondLevelTextColor);
        }
    }
}
