/*
 * Renders one news item as a card with a title, one large image and a bar of like, dislike,
 * comment, favourite and share actions, and keeps the vote counts in step with the server.
 * updateView binds a TemplateNews, wires the click listeners and then fills the image, text,
 * counts and theme colours; onResume and onThemeChanged redraw from the stored template the same
 * way. Vote status is read from NewsStatusPersistence by uniqueid, and favourite status by rawurl.
 * Server answers reach the view through small listener objects that post Messages to a
 * NewsHandler, which holds the view weakly and calls the update methods back. The static mDoType
 * records the last vote action, so the response handler knows which count to change.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.export.FavouriteInterface;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.protocol.ZanCaiManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.impl.RequestZanCaiAdd;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.utils.ConventUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.FavouriteUtil;
import com.qihoo360.newssdk.utils.LogX;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.view.ContainerBase;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class ContainerNews15 extends ContainerBase {

    private static final String TAG = "ContainerNews15";

    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Message codes for NewsHandler: 0 carries a vote-add response and 1 carries the result of a
     * status query.
     */
    private static final int ADD_ZAN_CAI_ONRESPONSE = 0;
    private static final int ZAN_CAI_STATUS = 1;
    private static final String ADD_ZAN_CAI_TYPE = "list";

    private ViewGroup mRoot;
    private TextView mTitle;
    private ImageView mImageA,mGifPlayBtn;
    private RelativeLayout mActionLikes,mActionComment,mActionBury;
    ImageView mActionLikesImage, mActionBuryImage;
    private ImageView mActionCommentImage;
    TextView mActionLikesNum, mActionBuryNum;
    private TextView mActionCommentNum;
    /**
     * Minimum gap in milliseconds between two accepted taps on the card, checked by
     * isClickTooFast.
     */
    private long mClickInterval = 500;
    /**
     * Uptime of the last accepted tap; rejected taps leave it unchanged.
     */
    private long mLastClick;
    private  ImageView mActionRepost;
    ImageView mFavorite;
    ViewGroup mActionRepostLayout;
    private ViewGroup mFavoriteLayout;
    /**
     * Created with the field initialisers, so it uses the looper of the thread that constructs the
     * view; it holds this view only through a weak reference.
     */
    private NewsHandler mHandler = new NewsHandler(this);

    /**
     * Template currently shown; updateView returns early when asked to bind this same instance
     * again.
     */
    TemplateNews mNewsTemplate;
    /**
     * Static, so one value is shared by every ContainerNews15; the like button sets 1, or 3 when
     * the stored status is already 1, and the dislike button sets 2, or 4 when it is already 2.
     * The last tap in any card decides how the next response is read.
     */
    static int mDoType;
    protected  Animation animation;
    TextView mLikesAddOne, mBuryAddOne;

    public ContainerNews15(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews15(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContainerNews15(Context context, TemplateBase template) {
        super(context, template);
    }

    @Override
    public void initView(TemplateBase template) {
        inflate(getContext(), R.layout.newssdk_container_news_15, this);

        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_15);
        mTitle = (TextView) findViewById(R.id.funimages_title_15);
        mImageA = (ImageView) findViewById(R.id.funimages_image_15A);
        // The image keeps the parent's width and takes the screen width in pixels as its height,
        // so a 1080-pixel-wide screen gives a 1080-pixel-tall image, which is square on a
        // full-width card.
        int width = DensityUtil.getScreenWidth(getContext());
        int height = width;

        ViewGroup.LayoutParams imageALayoutParams = mImageA.getLayoutParams();
        imageALayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        imageALayoutParams.height = height;

        mGifPlayBtn = (ImageView) findViewById(R.id.gif_playbtn);
        mActionLikes = (RelativeLayout) findViewById(R.id.action_likes_container_15);
        mActionLikesImage = (ImageView) findViewById(R.id.action_likes_image_15);
        mActionLikesNum = (TextView) findViewById(R.id.likes_num_15);
        mActionBury = (RelativeLayout) findViewById(R.id.action_bury_container_15);
        mActionBuryImage = (ImageView) findViewById(R.id.action_bury_image_15);
        mActionBuryNum = (TextView) findViewById(R.id.bury_num_15);
        mActionComment = (RelativeLayout) findViewById(R.id.action_comment_container_15);
        mActionCommentImage = (ImageView) findViewById(R.id.action_comment_image_15);
        mActionCommentNum = (TextView) findViewById(R.id.comment_num_15);

        mFavorite = (ImageView) findViewById(R.id.action_favorite_15);
        mActionRepost = (ImageView) findViewById(R.id.action_repost_15);
        mFavoriteLayout = (ViewGroup) findViewById(R.id.action_favoritelayout_15);
        mActionRepostLayout = (ViewGroup) findViewById(R.id.action_repostlayout_15);

        // Share is shown only when a share mode is enabled and a share interface is registered;
        // otherwise both the icon and its container are set GONE.
        boolean enable = NewsSDK.isSupportShareV1() || NewsSDK.isSupportShareV2();
        if (enable) {
            if (NewsSDK.getShareInterface() == null) {
                enable = false;
            }
        }
        if (!enable) {
            mActionRepost.setVisibility(GONE);
            mActionRepostLayout.setVisibility(GONE);
        }

        // Favourite is only ever switched to VISIBLE here, when it is supported and an interface
        // exists; in every other case it keeps the visibility given by the layout.
        enable = NewsSDK.isSupportFavourite();
        if (enable) {
            if (NewsSDK.getFavouriteInterface() == null) {
                enable = false;
            }
        }
        if (enable) {
            mFavorite.setVisibility(VISIBLE);
            mFavoriteLayout.setVisibility(VISIBLE);
        }

        mLikesAddOne = (TextView) findViewById(R.id.likes_addone_15);
        mBuryAddOne = (TextView) findViewById(R.id.bury_addone_15);
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_add_score_anim);

    }

    @Override
    public void updateView(TemplateBase template) {
        // Non-news templates are ignored, and rebinding the same instance returns before
        // listeners, image loading and the server query are redone.
        if (!(template instanceof TemplateNews)) {
            return;
        }

        if (mNewsTemplate == template) {
            return;
        }
        mNewsTemplate = (TemplateNews) template;

        //ViewStatusSync
        ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, this);

        // The thread check runs after the template is stored and the view registered, so a call
        // off the main thread has done both of those before it throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }

        // comments
        mActionComment.setVisibility(View.VISIBLE);
        // The comment action is made visible first because a recycled view may have hidden it for
        // an earlier item; it is hidden again when the count is empty or exactly "0".
        if ((TextUtils.isEmpty(mNewsTemplate.cmt_num) || mNewsTemplate.cmt_num.equals("0"))) {
            mActionComment.setVisibility(View.GONE);
        }

        FavouriteInterface favouriteInterface = NewsSDK.getFavouriteInterface();
        if (favouriteInterface != null) {
            favouriteInterface.check(FavouriteUtil.buildArgs(mNewsTemplate), new FavouriteInterface.CheckListener() {

                @Override
                public void onCheck(Map<String, Object> args, final boolean collected) {
                    final TemplateBase template = (TemplateBase) args.get("template");
                    // An answer for a template other than the one bound now is discarded,
                    // comparing by rawurl.
                    if (template == null || !TextUtils.equals(template.rawurl, getTemplate().rawurl)) {
                        return;
                    }
                }

            });
        }

        // Listeners are set again on every bind and read mNewsTemplate only when tapped, so they
        // always act on the item bound at that moment.
        initClick();

        updateImage();
        updateText();
        // Starts the server status query, whose answer later returns through the handler to
        // updateZanCaiStatues.
        updateZanCaiNum();
        updateTextColor(sceneTheme);
        // onThemeChanged repeats updateText and updateTextColor and then swaps the unselected
        // icons for theme drawables, replacing the plain icons updateImage has just set.
        onThemeChanged();
    }

    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

    private void initClick() {

        if (mRoot != null) {
            // A tap within mClickInterval of the previous accepted one is dropped; otherwise the
            // item opens, and the click is reported only when neither detail mode is enabled.
            mRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 快速点击不处理
                    if (isClickTooFast()) {
                        return;
                    }
                    UiUtils.openITemplate(getContext(),v, mNewsTemplate);

                    if (NewsSDK.isSupportDetailV1() || NewsSDK.isSupportDetailV2()) {//内页不显示，不上报
                        return;
                    }
                    CardClickHelper.onClickCard(mNewsTemplate, v);

                }
            });
        }

        if (mActionLikes != null) {
            mActionLikes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNewsTemplate == null) {
                        return;
                    }
                    // With a stored status of 1 the like tap sends type 3, otherwise type 1; for
                    // example status 0 or 2 sends 1. The counts and colours are redrawn at once
                    // from the template and the stored status, and updateZanCaiNum also starts a
                    // fresh status query.
                    int status = NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid);
                    mDoType = status == 1 ? 3 : 1;
                    ZanCaiManager.doZanCai(getContext(), mNewsTemplate.rawurl, mDoType, null, ZanCaiManager.REQ_SOURCE_INSTANTZAN);
                    updateZanCaiNum();
                    updateTextColor(sceneTheme);
                }
            });
        }
        if (mActionBury != null) {
            mActionBury.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNewsTemplate == null) {
                        return;
                    }
                    int status = NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid);
                    // Same scheme for dislike: a stored status of 2 sends type 4, any other status
                    // sends type 2.
                    mDoType = status == 2 ? 4 : 2;
                    ZanCaiManager.doZanCai(getContext(), mNewsTemplate.rawurl, mDoType, null, ZanCaiManager.REQ_SOURCE_INSTANTZAN);
                    updateZanCaiNum();
                    updateTextColor(sceneTheme);
                }
            });
        }

        if (mActionComment != null) {
            mActionComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.openComment(getContext(), mNewsTemplate);
                    if (NewsSDK.isSupportDetailV1() || NewsSDK.isSupportDetailV2()) {//内页不显示，不上报
                        return;
                    }
                    CardClickHelper.onClickActionBar(mNewsTemplate, UiUtils.TYPE_OPEN_COMMENT, mActionComment);
                }
            });
        }

        if (mFavoriteLayout != null) {
            mFavoriteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNewsTemplate != null) {
                        FavouriteInterface instance = NewsSDK.getFavouriteInterface();
                        // Favourite toggles on the stored like status for the rawurl: any value
                        // other than 1 adds, 1 removes. The icon changes immediately, while the
                        // persisted status is written only in the success callback; a failure
                        // shows a toast.
                        if (NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) != 1) {
                            if (instance != null) {
                                instance.favourite(FavouriteUtil.buildArgs(mNewsTemplate), new FavouriteInterface.FavouriteListener() {
                                    @Override
                                    public void onFavourite(Map<String, Object> args, boolean success) {
                                        final TemplateBase template = (TemplateBase) args.get("template");
                                        // Callbacks for an item that is no longer bound are
                                        // ignored, comparing by rawurl.
                                        if (template == null || !TextUtils.equals(template.rawurl, getTemplate().rawurl)) {
                                            return;
                                        }
                                        if (success) {
                                            NewsStatusPersistence.setLikeStatus(mNewsTemplate.rawurl, 1);
                                        }else{
                                            showToast("收藏失败");
                                        }

                                    }
                                });

                            }
                            mFavorite.setImageResource(R.drawable.newssdk_favorite_pressed);

                            // 收藏按钮上报
                            CardClickHelper.onFavouriacCard(mNewsTemplate, v);

                        } else {
                            if (instance != null) {
                                instance.cancelfavourite(FavouriteUtil.buildArgs(mNewsTemplate), new FavouriteInterface.FavouriteListener() {
                                    @Override
                                    public void onFavourite(Map<String, Object> args, boolean success) {
                                        final TemplateBase template = (TemplateBase) args.get("template");
                                        if (template == null || !TextUtils.equals(template.rawurl, getTemplate().rawurl)) {
                                            return;
                                        }
                                        if (success) {
                                            NewsStatusPersistence.setLikeStatus(mNewsTemplate.rawurl, 0);
                                        }else{
                                            showToast("取消收藏失败");
                                        }

                                    }
                                });

                            }
                            mFavorite.setImageResource(R.drawable.newssdk_favorite_normal);
                        }

                    }
                }
            });
        }

        if (mActionRepostLayout != null) {
            mActionRepostLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNewsTemplate != null) {
                        // Sharing needs a bound template; the click report uses the share icon as
                        // its view rather than the tapped container.
                        UiUtils.openShareActivity(v.getContext(), mNewsTemplate);
                        if (NewsSDK.isSupportDetailV1() || NewsSDK.isSupportDetailV2()) {//内页不显示，不上报
                            return;
                        }
                        CardClickHelper.onClickActionBar(mNewsTemplate, UiUtils.TYPE_OPEN_SHARE, mActionRepost);
                    }
                }
            });
        }
    }

    /**
     * Stores the template and re-reads the persisted vote and favourite state, then redraws icons,
     * text, colours and counts; onResume uses it so status persisted since the last draw is shown.
     * A favourite status other than 0 or 1 leaves that icon unchanged.
     */
    private void refresh(TemplateNews template) {
        mNewsTemplate = template;
        if (mActionLikesImage != null) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
            } else {
                mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up);
            }
        }
        if (mActionBuryImage != null) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
            } else {
                mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down);
            }
        }
        if (mFavorite != null && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 1) {
            mFavorite.setImageResource(R.drawable.newssdk_favorite_pressed);
        } else if (mFavorite != null && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 0) {
            mFavorite.setImageResource(R.drawable.newssdk_favorite_normal);
        }

        updateText();
        updateTextColor(sceneTheme);
        onThemeChanged();
        updateZanCaiNum();
    }

    /**
     * Time in milliseconds of the last toast this view showed, used by showToast to throttle.
     */
    private long lastTime = 0;

    /**
     * A toast within 2000 ms of the previous one from this view is dropped; failures at 0 ms and
     * 1500 ms show one toast, and one at 2500 ms shows a second. Math.abs makes a wall clock moved
     * back by less than 2 s also suppress it.
     */
    final void showToast(String text) {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastTime) < 2000) {
            return;
        }
        lastTime = now;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(R.layout.newssdk_toast_layout,
                (ViewGroup) findViewById(R.id.news_toast_layout));
        TextView v = (TextView) layout.findViewById(R.id.news_toast_text);
        v.setText(text);
        Toast toast = new Toast(getContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }


    /**
     * Reads mNewsTemplate before its null check for the image, so it must be called only after a
     * template is bound, as updateView does.
     */
    private void updateImage() {
        if (mActionLikesImage != null) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
            } else {
                mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up);
            }
        }
        if (mActionBuryImage != null) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
            } else {
                mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down);
            }
        }
        // The favourite icon is set only for status 1 or 0; any other value keeps the current
        // image.
        if (mFavorite != null && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 1) {
            mFavorite.setImageResource(R.drawable.newssdk_favorite_pressed);
        } else if (mFavorite != null && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 0) {
            mFavorite.setImageResource(R.drawable.newssdk_favorite_normal);
        }
        if (mImageA != null && mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.i)) {
            // The image field may hold several URLs joined by "|", and only the first is loaded;
            // "a.jpg|b.jpg" loads a.jpg.
            List<String> images = StringUtils.dividerString(mNewsTemplate.i, "|");
            if (images.size() >= 1) {
                ImageLoaderWrapper.getInstance().displayImage(images.get(0), mImageA,
                        ImageDownloaderConfig.getNewsDefaultLargeIconOptions(getContext(), mNewsTemplate.type), getTemplate().scene, getTemplate().subscene);
            }
        }

    }

    /**
     * Both counts and titles come from the bound template; an empty comment count leaves the
     * previous text in place, and an empty title hides the title view.
     */
    final void updateText() {


        if (mActionCommentNum != null) {
            if (!TextUtils.isEmpty(mNewsTemplate.cmt_num)) {
                // cmt_num is parsed with Long.valueOf, so it must be a decimal integer string; any
                // other non-empty text throws NumberFormatException.
                mActionCommentNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.cmt_num).longValue()));
            }
        }

        if (mTitle != null) {
            if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.t)) {
                mTitle.setText(mNewsTemplate.t);
            }else{
                mTitle.setVisibility(GONE);
            }
        }
    }

    /**
     * Shows the template's counts at once, leaving the old text when a count is empty, then asks
     * the server for current figures; the answer arrives through mWrapperStatusListener, the
     * handler and updateZanCaiStatues.
     */
    protected void updateZanCaiNum() {
        if (mActionLikesNum != null) {
            if (!TextUtils.isEmpty(mNewsTemplate.zan_num)) {
                mActionLikesNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.zan_num).longValue()));
            }
        }

        if (mActionBuryNum != null) {
            if (!TextUtils.isEmpty(mNewsTemplate.cai_num)) {
                mActionBuryNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.cai_num).longValue()));
            }
        }

        //开始获取赞踩状态
        ZanCaiManager.queryZanCai(getContext(), mNewsTemplate.rawurl, mWrapperStatusListener);
    }

    /**
     * A count is highlighted when the stored status matches its button, 1 for like and 2 for
     * dislike; otherwise it gets the normal colour, which is replaced by the theme's second-level
     * colour whenever the theme yields a non-zero one.
     */
    protected void updateTextColor(int sceneTheme) {
        if (mActionLikesNum != null) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                mActionLikesNum.setTextColor(getResources().getColor(R.color.likes_bury_num));
            } else {
                mActionLikesNum.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));

                //设置主题文字颜色
                int color = getThemeSecordLevelColor(getContext(), sceneTheme);
                if (color != 0) {
                    mActionLikesNum.setTextColor(color);
                }
            }
        }

        if (mActionBuryNum != null) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                mActionBuryNum.setTextColor(getResources().getColor(R.color.likes_bury_num));
            } else {
                mActionBuryNum.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));

                //设置主题文字颜色
                int color = getThemeSecordLevelColor(getContext(), sceneTheme);
                if (color != 0) {
                    mActionBuryNum.setTextColor(color);
                }
            }
        }

        // native_text_style 0 gives the title a dark default and the theme's font colour, 1 gives
        // grey and the theme's has-read colour; any other value leaves the title colour as it was.
        switch (mNewsTemplate.native_text_style) {
            case 0: //非灰白样式
                if (mTitle != null) {
                    if (!TextUtils.isEmpty(mNewsTemplate.t)) {
                        mTitle.setTextColor(Color.parseColor("#2c2c2c"));
                        //设置主题文字颜色
                        int color = getThemeColor(getContext(), sceneTheme);
                        if (color != 0) {
                            mTitle.setTextColor(color);
                        }
                    }
                }
                break;

            case 1: //灰白样式
                if (mTitle != null) {
                    if (!TextUtils.isEmpty(mNewsTemplate.t)) {
                        mTitle.setTextColor(Color.parseColor("#878787"));
                        //设置主题文字颜色
                        int color = getThemeReadedColor(getContext(), sceneTheme);
                        if (color != 0) {
                            mTitle.setTextColor(color);
                        }
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * The theme id is read as a typed-array resource; if that throws or yields null the result is
     * 0, which callers treat as no theme colour, so a fully transparent theme colour can never be
     * applied. A missing attribute gives the default 0xff2c2c2c.
     */
    private static int getThemeColor(Context context, int themeId) {
        TypedArray typedArray = null;
        try {
            typedArray = context.getResources().obtainTypedArray(themeId);
        } catch (Exception e) {
        }
        if (typedArray == null) {
            return 0;
        }
        int color = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color, 0xff2c2c2c);
        typedArray.recycle();
        return color;
    }

    /**
     * Same lookup for the has-read title colour, with 0 when the theme cannot be read and
     * 0xff2c2c2c when the attribute is missing.
     */
    private static int getThemeReadedColor(Context context, int themeId) {
        TypedArray typedArray = null;
        try {
            typedArray = context.getResources().obtainTypedArray(themeId);
        } catch (Exception e) {
        }
        if (typedArray == null) {
            return 0;
        }
        int color = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_hasread, 0xff2c2c2c);
        typedArray.recycle();
        return color;
    }

    /**
     * Same lookup for the second-level text colour used by the counts, with 0 when the theme
     * cannot be read and 0xff979797 when the attribute is missing.
     */
    public static int getThemeSecordLevelColor(Context context, int themeId) {
        TypedArray typedArray = null;
        try {
            typedArray = context.getResources().obtainTypedArray(themeId);
        } catch (Exception e) {
        }
        if (typedArray == null) {
            return 0;
        }
        int color = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, 0xff979797);
        typedArray.recycle();
        return color;
    }


    /**
     * Branches are tried in order against the static mDoType as it stands when the message is
     * handled. On success with 1 or 3 the server like count is shown, stored in the template and
     * written to the cache. On failure with 1 the template count plus one is shown without
     * changing the template, so zan_num "41" displays the formatted 42; on failure with 3 the
     * template count is shown as is. Types 2 and 4 do the same for dislikes.
     */
    private void addZanCaiOnResponse(ZanCaiManager.ZanCaiResponse response) {
        if (response.errno == 0 && (mDoType == 1 || mDoType == 3)) {
            mActionLikesNum.setText(ConventUtil.getNumber(getContext(),
                    Long.valueOf(response.data).longValue()));
            mNewsTemplate.zan_num = response.data;
            TemplateCacheUtil.refresh(mNewsTemplate);
        } else if ((response == null || response.errno != 0) && mDoType == 1) {
            mActionLikesNum.setText(ConventUtil.getNumber(getContext(),
                    Long.valueOf(mNewsTemplate.zan_num).longValue() + 1));
        } else if (response.errno == 0 && (mDoType == 2 || mDoType == 4)) {
            mActionBuryNum.setText(ConventUtil.getNumber(getContext(),
                    Long.valueOf(response.data).longValue()));
            mNewsTemplate.cai_num = response.data;
            TemplateCacheUtil.refresh(mNewsTemplate);
        } else if ((response == null || response.errno != 0) && mDoType == 2) {
            mActionBuryNum.setText(ConventUtil.getNumber(getContext(),
                    Long.valueOf(mNewsTemplate.cai_num).longValue() + 1));
        } else if ((response == null || response.errno != 0) && mDoType == 3) {
            mActionLikesNum.setText(ConventUtil.getNumber(getContext(),
                    Long.valueOf(mNewsTemplate.zan_num).longValue()));
        } else if ((response == null || response.errno != 0) && mDoType == 4) {
            mActionBuryNum.setText(ConventUtil.getNumber(getContext(),
                    Long.valueOf(mNewsTemplate.cai_num).longValue()));
        }

        updateTextColor(sceneTheme);
    }

    /**
     * Acts only when exactly one status comes back, for the bound item's url; the answer for an
     * item bound earlier is dropped. If both counts are "0", the template's own counts are kept.
     * Otherwise the server counts replace them and the template is written back to the cache.
     */
    private void updateZanCaiStatues(List<ZanCaiManager.ZanCaiStatus> zanCaiStatuses) {
        if (zanCaiStatuses.size() == 1 && TextUtils.equals(zanCaiStatuses.get(0).url, mNewsTemplate.rawurl)) {
            if (zanCaiStatuses.get(0).zan.equals("0") && zanCaiStatuses.get(0).cai.equals("0")) {
                if (!TextUtils.isEmpty(mNewsTemplate.zan_num)) {
                    mActionLikesNum.setText(ConventUtil.getNumber(getContext(),
                            Long.valueOf(mNewsTemplate.zan_num).longValue()));
                }
                if (!TextUtils.isEmpty(mNewsTemplate.cai_num)) {
                    mActionBuryNum.setText(ConventUtil.getNumber(getContext(),
                            Long.valueOf(mNewsTemplate.cai_num).longValue()));
                }
            } else {
                // Server strings are parsed as long only for display and are stored in the
                // template as received.
                mActionLikesNum.setText(ConventUtil.getNumber(getContext(),
                        Long.valueOf(zanCaiStatuses.get(0).zan).longValue()));
                mActionBuryNum.setText(ConventUtil.getNumber(getContext(),
                        Long.valueOf(zanCaiStatuses.get(0).cai).longValue()));
                mNewsTemplate.zan_num = zanCaiStatuses.get(0).zan;
                mNewsTemplate.cai_num = zanCaiStatuses.get(0).cai;
                TemplateCacheUtil.refresh(mNewsTemplate);
            }
            // Colours are refreshed only when the status was accepted for the bound item.
            updateTextColor(sceneTheme);
        }
    }


    /**
     * One pair of listeners per view; the status listener is the one passed to queryZanCai in
     * updateZanCaiNum.
     */
    protected WrapperStatusListener mWrapperStatusListener = new WrapperStatusListener();
    protected WrapperResponseListener mWrapperResponseListener = new WrapperResponseListener();

    /**
     * Forwarding through mHandler makes updateZanCaiStatues run on the handler's looper thread,
     * whatever thread calls onStatus.
     */
    class WrapperStatusListener implements ZanCaiManager.StatusListener {
        private WrapperStatusListener() {
        }

        @Override
        public void onStatus(RequestBase request, List<ZanCaiManager.ZanCaiStatus> status) {
            Message message = new Message();
            message.what = ZAN_CAI_STATUS;
            message.obj = status;
            mHandler.sendMessage(message);
        }
    }

    class WrapperResponseListener implements ZanCaiManager.ResponseListener {
        private WrapperResponseListener() {
        }

        @Override
        public void onResponse(RequestBase request, ZanCaiManager.ZanCaiResponse response) {
            // Only answers to RequestZanCaiAdd are forwarded; responses to any other request are
            // dropped.
            if (!(request instanceof RequestZanCaiAdd)) {
                return;
            }
            Message message = new Message();
            message.what = ADD_ZAN_CAI_ONRESPONSE;
            message.obj = response;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Static and holding the view weakly, so queued messages do not keep a discarded view alive;
     * once the view is collected, messages are ignored.
     */
    private static class NewsHandler extends Handler {
        WeakReference<ContainerNews15> mContainerNews15;

        public NewsHandler(ContainerNews15 contacts) {
            mContainerNews15 = new WeakReference<>(contacts);
        }

        @Override
        public void handleMessage(Message msg) {
            final ContainerNews15 containerNews15 = mContainerNews15.get();
            if (containerNews15 == null) {
                return;
            }
            switch (msg.what) {
                case ADD_ZAN_CAI_ONRESPONSE:
                    containerNews15.addZanCaiOnResponse((ZanCaiManager.ZanCaiResponse) msg.obj);
                    break;
                case ZAN_CAI_STATUS:
                    // msg.obj is the status list put there by WrapperStatusListener, hence the
                    // unchecked cast.
                    containerNews15.updateZanCaiStatues((List<ZanCaiManager.ZanCaiStatus>) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFocus(boolean visible) {
    }

    @Override
    public void onTimer() {
    }



    @Override
    public void onResume() {
        if (DEBUG) {
            LogX.logDebug(TAG, "onResume " + (mNewsTemplate != null ? mNewsTemplate.t : " unknown"));
        }

        // Redraws from persisted state only when a template has been bound.
        if (mNewsTemplate != null) {
            refresh(mNewsTemplate);
        }

    }

    @Override
    public void onPause() {
        if (DEBUG) {
            LogX.logDebug(TAG, "onPause " + (mNewsTemplate != null ? mNewsTemplate.t : " unknown"));
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onThemeChanged() {
        // sceneTheme is read as a typed-array resource id; if it cannot be read the text and
        // colours are still updated but the icons keep their current images.
        int currentId = sceneTheme;
        updateText();
        updateTextColor(currentId);
        TypedArray typedArray = null;
        try {
            typedArray = getResources().obtainTypedArray(currentId);
        } catch (Exception e) {
        }
        if (typedArray == null) {
            return;
        }
        Drawable likeNormal = typedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_likes_normal_white);
        Drawable buryNormal = typedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_bury_normal_white);
        Drawable iconComment = typedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_comment_white);
        Drawable iconShare= typedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_share_normal_white);
        Drawable iconFavorite= typedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_favorite_normal_white);

        // The second-level font colour from the theme is applied to the comment count text.
        int commentBg = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, 0xff979797);

        typedArray.recycle();
        if (mActionLikesImage != null) {
            // Selected vote states always use fixed drawables, whatever the theme; only the
            // unselected icons take the theme's drawables.
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
            } else {
                mActionLikesImage.setImageDrawable(likeNormal);
            }
        }
        if (mActionBuryImage != null) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
            } else {
                mActionBuryImage.setImageDrawable(buryNormal);
            }
        }
        // The favourite icon takes the theme drawable only for status 0; status 1 uses the fixed
        // pressed drawable and other values leave it unchanged.
        if (mFavorite != null && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 1) {
            mFavorite.setImageResource(R.drawable.newssdk_favorite_pressed);
        } else if (mFavorite != null && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 0) {
            mFavorite.setImageDrawable(iconFavorite);
        }
        if (mActionCommentNum != null) {
            mActionCommentNum.setTextColor(commentBg);
        }
        if( mActionCommentImage !=null){
            mActionCommentImage.setImageDrawable(iconComment);
        }
        if(mActionRepost!=null){
            mActionRepost.setImageDrawable(iconShare);
        }
    }

    @Override
    public void onImageEnableChange(boolean isImageEnable) {
        // The isImageEnable flag is not read here; the first image is reloaded for any value once
        // a template with an image is bound.
        if (mImageA != null && mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.i)) {
            List<String> images = StringUtils.dividerString(mNewsTemplate.i, "|");
            if (images.size() >= 1) {
                ImageLoaderWrapper.getInstance().displayImage(images.get(0), mImageA,
                        ImageDownloaderConfig.getNewsDefaultLargeIconOptions(getContext(), mNewsTemplate.type), mNewsTemplate.scene, mNewsTemplate.subscene);
            }
        }
    }

    /**
     * Uses uptime, so wall-clock changes do not matter. With the 500 ms interval and the last
     * accepted tap at 1000, a tap at 1300 is rejected and 1600 is accepted; taps every 400 ms from
     * 1000 are accepted at 1000 and 1800 only, because rejected taps do not move mLastClick.
     */
    final boolean isClickTooFast() {
        long currentClick = SystemClock.uptimeMillis();

        if (Math.abs(currentClick - mLastClick) < mClickInterval) {
            return true;
        }

        mLastClick = currentClick;
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
