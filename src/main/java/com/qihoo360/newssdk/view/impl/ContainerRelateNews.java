/*
 * Shows one related news item. updateView copies the title t and source f into text views, hides
 * the image when i is empty and otherwise loads it, and sends taps on the root and the image to
 * ActionJump.actionJumpWebByRelateNews. The bound template is kept in mRelateNews, which onClick
 * and onImageEnableChange read; the remaining lifecycle hooks do nothing.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateNews;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;

/**
 * 文章页的相关新闻（模版类型 27，{@link TemplateRelateNews}）：标题、来源和一张图片，点击进入该新闻。
 */
public class ContainerRelateNews extends ContainerBase implements View.OnClickListener {

    private TemplateRelateNews mRelateNews;

    private ViewGroup mRoot;

    private TextView mTitle;

    private TextView mFrom;

    private ImageView mImage;

    public ContainerRelateNews(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerRelateNews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerRelateNews(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(TemplateBase template) {
        inflate(getContext(), R.layout.newssdk_container_relate_news, this);
        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_relate);
        mTitle = (TextView) findViewById(R.id.news_title_relate);
        mFrom = (TextView) findViewById(R.id.news_source_relate);
        mImage = (ImageView) findViewById(R.id.news_image_relate);
    }

    @Override
    public void updateView(TemplateBase template) {
        // Any other template type, null included, and a rebind of the same object leave the card
        // as it is.
        if (!(template instanceof TemplateRelateNews) || template == mRelateNews) {
            return;
        }
        setVisibility(VISIBLE);
        mRelateNews = (TemplateRelateNews) template;
        mTitle.setText(mRelateNews.t);
        mFrom.setText(mRelateNews.f);
        mImage.setVisibility(TextUtils.isEmpty(mRelateNews.i) ? GONE : VISIBLE);
        // Goes through the image-loading path to fetch the picture now; that method does not read
        // its argument.
        onImageEnableChange(true);
        // The listeners read mRelateNews when tapped, so they always open the item bound at that
        // moment.
        mRoot.setOnClickListener(this);
        mImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ActionJump.actionJumpWebByRelateNews(getContext(), mRelateNews);
    }

    @Override
    public TemplateBase getTemplate() {
        return mRelateNews;
    }

    @Override
    public void onThemeChanged() {

    }

    @Override
    public void onImageEnableChange(boolean enable) {
        if (mRelateNews != null && !TextUtils.isEmpty(mRelateNews.i)) {
            // Loads only the first entry of the list StringUtils.dividerString returns for i and
            // "|". It passes the large-icon options and the template's scene and subscene to the
            // loader. A null mRelateNews or an empty i loads nothing.
            ImageLoaderWrapper.getInstance().displayImage(StringUtils.dividerString(mRelateNews.i, "|").get(0), mImage,
                    ImageDownloaderConfig.getDefaultLargeIconOptions(getContext()), mRelateNews.scene, mRelateNews.subscene);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onFocus(boolean isFocused) {

    }
}
