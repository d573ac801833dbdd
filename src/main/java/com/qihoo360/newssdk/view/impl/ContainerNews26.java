/*
 * Shows a news item whose large image is sized from pixel dimensions carried in its image URL,
 * together with a title, a source icon and name, a comment count and a picture-count badge.
 * updateView parses width and height from the first URL in the template's i field and derives the
 * image view height from the screen width. It caps that height at 60 percent of the screen height
 * and then loads the image. When the cap applies, the flag isExceedEightyPercent tells the load
 * callback to crop the bitmap to the capped ratio. Click and ignore handling is handed to
 * ContainerNewsUtil.initClick on the root layout.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;

import java.util.List;

public class ContainerNews26 extends ContainerBase{

    ImageView mLargeImage;
    private TextView mTitle;
    private LinearLayout mDisplay;
    private TextView mImagesNum;
    private ImageView mFromIcon;
    private TextView mFrom;
    private TextView mComment;
    private View mIngoreBtn;
    private TemplateNews mNewsTemplate;
    private ViewGroup mRoot;
    private boolean mFromIconShow;
    private boolean mFromShow;
    private boolean mCommentShow;
    private View tipView;
    /**
     * Pixel size parsed from the first image URL. A value of 0 means the size is unknown and makes
     * the image view wrap its content.
     */
    private int mLargeImageWidth = 0;
    private int mLargeImageHeight = 0;
    /**
     * Height the image would take at full width, kept for the crop ratio in the load callback of
     * updateImage.
     */
    int mLargeImageHeightLast = 0;
    int screenHeight;
    /**
     * True when the computed height exceeded 60 percent of screenHeight and was capped.
     */
    boolean isExceedEightyPercent = false;


    public ContainerNews26(Context context, TemplateBase data) {
        super(context, data);
    }

    public ContainerNews26(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews26(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(TemplateBase data) {
        inflate(getContext(), R.layout.newssdk_container_news_26, this);

        mRoot = (ViewGroup) this.findViewById(R.id.news_root_layout_26);
        mTitle = (TextView) this.findViewById(R.id.news_title_26);
        mLargeImage = (ImageView) this.findViewById(R.id.news_image_26A);
        mDisplay = (LinearLayout) this.findViewById(R.id.news_display_26);

        mImagesNum = (TextView) this.findViewById(R.id.news_imagenum_26);
        mFromIcon = (ImageView) this.findViewById(R.id.news_fromicon_26);
        mFrom = (TextView) this.findViewById(R.id.news_source_26);
        mComment = (TextView) this.findViewById(R.id.news_comment_26);
        mIngoreBtn = this.findViewById(R.id.news_ignore_26);

    }

    @Override
    public void updateView(TemplateBase template) {
        // Binding the same instance again returns early; a template that is not a TemplateNews
        // leaves the previous content in place.
        if (template == null || !(template instanceof TemplateNews) || mNewsTemplate == template) {
            return;
        }
        setVisibility(View.VISIBLE);
        mNewsTemplate = (TemplateNews) template;
        // These are reset before parsing so a template without size info in its URL does not
        // inherit the previous template's dimensions or crop flag.
        mLargeImageWidth = 0;
        mLargeImageHeight = 0;
        isExceedEightyPercent = false;
        if(mNewsTemplate!= null && !TextUtils.isEmpty(mNewsTemplate.i)) {
            List<String> imageList = StringUtils.dividerString(mNewsTemplate.i, "|");
            if (imageList.size() >= 1) {
                getImageWidthHeight(imageList.get(0));
            }
        }
        //动态改变大图的宽高
        int screenWidth = DensityUtil.getScreenWidth(getContext());
        screenHeight = DensityUtil.getScreenHeight(getContext());
        ViewGroup.LayoutParams layoutParams = mLargeImage.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        if(mLargeImageWidth == 0 || mLargeImageHeight == 0){
            //不知道原图的情况下
            layoutParams.height = LayoutParams.WRAP_CONTENT;
        }else{
            // Screen width minus 15 dp on each side, scaled by the image aspect ratio with integer
            // arithmetic. Example: a 1080 px screen with 15 dp = 45 px and a 640x1280 image gives
            // 990*1280/640 = 1980. With screenHeight 1920 the cap 0.6*1920 = 1152 applies and the
            // flag is set. A 640x360 image gives 990*360/640 = 556, which is below the cap.
            mLargeImageHeightLast = (screenWidth - 2*DensityUtil.dip2px(getContext(),15)) * mLargeImageHeight/mLargeImageWidth;
            if(mLargeImageHeightLast > 0.6 *screenHeight){
                layoutParams.height = (int) (0.6*screenHeight);
                isExceedEightyPercent = true;
            }else{
                layoutParams.height = mLargeImageHeightLast;
                isExceedEightyPercent = false;
            }
        }
        mLargeImage.setLayoutParams(layoutParams);
        // Without display data the source icon and the name are both shown; with it, each is shown
        // only when its key holds "1".
        if (mNewsTemplate.display != null) {
            String fromIcon = mNewsTemplate.display.optString("fromicon");
            if (!TextUtils.isEmpty(fromIcon) && fromIcon.equals("1")) {
                mFromIconShow = true;
            } else {
                mFromIconShow = false;
            }

            String from = mNewsTemplate.display.optString("from");
            if (!TextUtils.isEmpty(from) && from.equals("1")) {
                mFromShow = true;
            } else {
                mFromShow = false;
            }
        }else{
            mFromIconShow = true;
            mFromShow = true;
        }
        // Comments are always requested here; the comment view is hidden afterwards when cmt_num
        // is empty or "0".
        mCommentShow = true;
        updateImage();
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, this.getContext(), mDisplay, mFromIcon, mFrom, null, mComment, null,
                mFromIconShow,mFromShow, false, mCommentShow,tipView, sceneTheme);
        ContainerNewsUtil.updateTitle(mNewsTemplate, this.getContext(), mTitle,
                ContainerNewsUtil.getFillWidth(this.getContext(), this.getTemplate(), null), sceneTheme);
        ContainerNewsUtil.checkDisplayWidth(this.getContext(), this.getTemplate(), mDisplay, mFrom, mIngoreBtn);
        ContainerNewsUtil.createImageJumpString(mNewsTemplate,getContext());
        ContainerNewsUtil.initClick(mNewsTemplate, this.getContext(), mRoot, mIngoreBtn, null, null, null, null, null,
                ContainerNews26.this);

        if (mImagesNum != null ) {
            if(mNewsTemplate!=null&&!TextUtils.isEmpty(mNewsTemplate.pnum)&&!mNewsTemplate.pnum.equals("0")){
                String pnum = mNewsTemplate.pnum;
                // Counts of three or more digits are shown as 99, so "120" displays as 99 while
                // "15" is shown unchanged.
                if(pnum.length()>=3){
                    pnum="99";
                }
                mImagesNum.setText(getContext().getString(R.string.news_imagenum, pnum));
                mImagesNum.setVisibility(View.VISIBLE);
            }else{
                mImagesNum.setVisibility(View.GONE);
            }
        }
        // Set to VISIBLE first so a hidden state left by the previous template is cleared.
        mComment.setVisibility(View.VISIBLE);
        if(TextUtils.isEmpty(mNewsTemplate.cmt_num)||mNewsTemplate.cmt_num.equals("0")){
            mComment.setVisibility(View.GONE);
        }
    }


    /**
     * Loads the first entry of the |-separated list in i. Any exception is swallowed and the view
     * is left as it was.
     */
    private void updateImage(){
        try {
            if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.i)) {
                List<String> imageList = StringUtils.dividerString(mNewsTemplate.i, "|");
                if (mLargeImage != null && imageList.size() >= 1) {
                    ImageLoaderWrapper.getInstance().displayImage(imageList.get(0), mLargeImage, ImageDownloaderConfig.getDefaultBannerOptions(getContext()), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // The crop ratio is the capped height over the uncropped height, e.g.
                            // 1152/1980, about 0.58, in the example above. If cropping returns
                            // null, the full bitmap is shown.
                            if(loadedImage!=null&&isExceedEightyPercent) {
                                Bitmap bitmap = BitmapUtil.interceptionRatioBitmap(loadedImage, (float) (0.6 * screenHeight)/mLargeImageHeightLast);
                                if (bitmap != null) {
                                    mLargeImage.setImageBitmap(bitmap);
                                } else {
                                    mLargeImage.setImageBitmap(loadedImage);
                                }
                            }else {
                                mLargeImage.setImageBitmap(loadedImage);
                            }
                        }
                    }, mNewsTemplate.scene, mNewsTemplate.subscene);
                }

            }
        }catch (Throwable t){

        }
    }

    @Override
    public void onThemeChanged() {
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null),
                sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mFrom, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mComment, sceneTheme);
    }

    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

    @Override
    public void onTimer() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onFocus(boolean isFocused) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


    @Override
    public void onImageEnableChange(boolean enable) {
        updateImage();
    }

    private void getImageWidthHeight(String imageurl){
        try {
            String width = null;
            String height = null;
            if(imageurl!=null) {
                String[] array = imageurl.split("x");
                height = array[1];
                String arrayNext = array[0];
                array = arrayNext.split("size=");
                width = array[1];
            }
            if(height!=null&&width!=null){
                mLargeImageHeight = Integer.valueOf(height);
                mLargeImageWidth  = Integer.valueOf(width);
            }
        } catch (Exception e) {
        }
    }
}
