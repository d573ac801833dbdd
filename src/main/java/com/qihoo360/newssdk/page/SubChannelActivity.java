package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.helper.NewsPortalSingleView;
import com.qihoo360.newssdk.protocol.model.impl.channel.SubChannel;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.ScrollViewContainer;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.view.action.ActivityParamUtil;

/**
 * 二级频道页：上部是频道头（返回、频道图标和名称），下部是该子频道的新闻列表。
 * 列表在顶部时继续下拉展开频道头，上滑收起（由 {@link ScrollViewContainer} 处理），收起时频道头渐隐。
 * 启动参数：channel_info（SubChannel 的 json）、场景数据。
 */
public class SubChannelActivity extends Activity {

    private SceneCommData mSceneCommData;
    private SubChannel mSubChannel;
    private NewsPortalSingleView mListView;
    private View mHeaderInfo;
    private int mHeaderMaxPadding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSceneCommData = ActivityParamUtil.getSceneCommDataWithIntent(getIntent());
        Bundle extras = ActivityParamUtil.getExtrasWithIntent(getIntent());
        String channelInfo = extras != null ? extras.getString("channel_info") : null;
        if (!TextUtils.isEmpty(channelInfo)) {
            mSubChannel = SubChannel.createFromJsonString(channelInfo);
        }
        if (mSceneCommData == null || mSubChannel == null || TextUtils.isEmpty(mSubChannel.c)) {
            finish();
            return;
        }

        ScrollViewContainer container = new ScrollViewContainer(this);
        container.setBackgroundColor(Color.WHITE);
        LinearLayout header = createHeader();
        container.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addTopPart(header);

        TemplateChannel channel = new TemplateChannel();
        channel.c = mSubChannel.c;
        channel.name = mSubChannel.name;
        channel.status = mSubChannel.status;
        mListView = new NewsPortalSingleView(this, mSceneCommData, channel);
        mListView.start();
        container.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        container.addBottomPart(mListView);
        setContentView(container);
        // 子频道页只有这一个列表：直接加载（门户页由选中 tab 触发）
        mListView.show();
    }

    private LinearLayout createHeader() {
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleRow = new LinearLayout(this);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        int titleHeight = DensityUtil.dip2px(this, 50);
        ImageView back = new ImageView(this);
        int pad = DensityUtil.dip2px(this, 12);
        back.setPadding(pad, pad, pad, pad);
        back.setImageResource(R.drawable.newssdk_news_titlebar_back_detail);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleRow.addView(back, new LinearLayout.LayoutParams(titleHeight, titleHeight));
        TextView title = new TextView(this);
        title.setText(mSubChannel.name);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        title.setTextColor(Color.parseColor("#333333"));
        titleRow.addView(title);
        header.addView(titleRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight));

        LinearLayout info = new LinearLayout(this);
        info.setOrientation(LinearLayout.VERTICAL);
        info.setGravity(Gravity.CENTER_HORIZONTAL);
        int logoSize = DensityUtil.dip2px(this, 56);
        ImageView logo = new ImageView(this);
        if (!TextUtils.isEmpty(mSubChannel.logo)) {
            ImageLoaderWrapper.getInstance().displayImage(mSubChannel.logo, logo, ImageDownloaderConfig.getDefaultIconOptions(this));
        }
        info.addView(logo, new LinearLayout.LayoutParams(logoSize, logoSize));
        TextView name = new TextView(this);
        name.setText(mSubChannel.name);
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        name.setTextColor(Color.parseColor("#333333"));
        info.addView(name);
        info.setPadding(0, 0, 0, DensityUtil.dip2px(this, 12));
        header.addView(info);
        mHeaderInfo = info;
        mHeaderMaxPadding = -1;
        return header;
    }

    /**
     * 列表在顶部时，下拉由容器处理（展开频道头）
     */
    public boolean isEnableIntercept() {
        return mListView != null && mListView.enableIntentcept();
    }

    /**
     * 容器的上边距变化（0 为收起）：频道头信息按展开比例渐显
     */
    public void headerPadding(int padding) {
        if (mHeaderInfo == null) {
            return;
        }
        if (padding > mHeaderMaxPadding) {
            mHeaderMaxPadding = padding;
        }
        mHeaderInfo.setAlpha(mHeaderMaxPadding <= 0 ? 1f : (float) padding / mHeaderMaxPadding);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mListView != null) {
            mListView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mListView != null) {
            mListView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mListView != null) {
            mListView.onDestroy();
        }
    }
}
