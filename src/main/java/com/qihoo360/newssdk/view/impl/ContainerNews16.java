package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.action.ActionBuilder;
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
import com.qihoo360.newssdk.view.INewsContentContainer;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * sceneTheme, getListener, getSelfPosition and the container life-cycle callbacks are not declared
 * here; they come from ContainerBase or its supertypes and are used throughout the class.
 */
public class ContainerNews16 extends ContainerBase {
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "ContainerNews16";
    /**
     * Message codes for NewsHandler. An ADD_ZAN_CAI_ONRESPONSE message carries a
     * ZanCaiManager.ZanCaiResponse in obj, and a ZAN_CAI_STATUS message carries a List of
     * ZanCaiManager.ZanCaiStatus, so each code fixes the cast done in handleMessage.
     */
    private static final int ADD_ZAN_CAI_ONRESPONSE = 0;
    private static final int ZAN_CAI_STATUS = 1;

    private static final String ADD_ZAN_CAI_TYPE = "list";
    /**
     * addZanCaiOnResponse reads this value to choose which count a submit response touches: 1 and
     * 3 go to the like count, 2 and 4 to the dislike count. Because the field is static, every
     * instance of this class shares it.
     */
    static int mDoType;
    /**
     * Minimum gap in milliseconds between two accepted clicks, enforced by isClickTooFast.
     */
    private long mClickInterval = 500;
    /**
     * Uptime of the last accepted click. All six action buttons share this one value, so a click
     * on any of them also blocks the others for the interval.
     */
    private long mLastClick;
    private ViewGroup mFavoriteLayout;
    ViewGroup mActionRepostLayout;
    ImageView mFavorite;
    TextView mBuryAddOne;
    TextView mLikesAddOne;
    /**
     * The handler keeps only a weak reference back to this container, so a pending count message
     * does not keep a discarded card alive. It is built in the field initializer and therefore
     * bound to the looper of the thread that constructs the view.
     */
    private NewsHandler mHandler = new NewsHandler(this);
    private TextView mTitle;
    ImageView mImageBeauty;
    View mLoadingView;
    /**
     * The bound item. updateView compares against it by identity to skip rebinding the same
     * object, and nearly every draw method dereferences it without a check, so they run only after
     * a successful bind.
     */
    TemplateNews mNewsTemplate;
    private RelativeLayout mActionLikes;
    TextView mActionLikesNum;
    ImageView mActionLikesImage;
    private RelativeLayout mActionBury;
    private RelativeLayout mActionComment;
    TextView mActionBuryNum;
    ImageView mActionBuryImage;
    private TextView mActionCommentNum;
    private ImageView mActionCommentImage;
    private ImageView mActionRepost;

    /**
     * Wall-clock time of the last toast shown, used by showToast to drop toasts that come within
     * two seconds of each other.
     */
    private long lastTime = 0;
    /**
     * Picture size parsed from the image url by getImageWidthHeight. A value of 0 in either field
     * means the size is unknown, and the picture then wraps its content.
     */
    int mImageBeautyWidth = 0;

    int mImageBeautyHeight = 0;
    /**
     * Height the picture would have at full card width before the cap in updateView is applied.
     */
    int mImageBeautyHeightLast = 0;

    int screenHeight;
    /**
     * Set by updateView when the picture height was capped at 0.6 of the screen height, and
     * cleared when the computed height fitted.
     */
    boolean isExceedEightyPercent = false;

    //点赞/踩
    protected WrapperStatusListener mWrapperStatusListener = new WrapperStatusListener();
    /**
     * Both wrappers forward ZanCaiManager callbacks to mHandler rather than touching views
     * directly, because the callbacks may arrive off the handler's thread.
     */
    protected WrapperResponseListener mWrapperResponseListener = new WrapperResponseListener();
    /**
     * Loaded once in initView from the add-score animation resource.
     */
    protected Animation animation;
    private ViewGroup mRoot;

    public ContainerNews16(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerNews16(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews16(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(TemplateBase template) {
        // The layout is inflated into this container itself, so every findViewById below looks
        // inside the inflated card.
        inflate(getContext(), R.layout.newssdk_container_news_16, this);
        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_16);
        mTitle = (TextView) findViewById(R.id.beauty_title_16);
        mImageBeauty = (ImageView) findViewById(R.id.beauty_image_16A);
        mLoadingView = findViewById(R.id.newssdk_imag_loading_16);

        mActionLikes = (RelativeLayout) findViewById(R.id.action_likes_container_16);
        mActionLikesImage = (ImageView) findViewById(R.id.action_likes_image_16);
        mActionLikesNum = (TextView) findViewById(R.id.likes_num_16);

        mActionBury = (RelativeLayout) findViewById(R.id.action_bury_container_16);
        mActionBuryImage = (ImageView) findViewById(R.id.action_bury_image_16);
        mActionBuryNum = (TextView) findViewById(R.id.bury_num_16);

        mActionComment = (RelativeLayout) findViewById(R.id.action_comment_container_16);
        mActionCommentImage = (ImageView) findViewById(R.id.action_comment_image_16);
        mActionCommentNum = (TextView) findViewById(R.id.comment_num_16);
        mFavorite = (ImageView) findViewById(R.id.action_favorite_16);
        mActionRepost = (ImageView) findViewById(R.id.action_repost_16);
        mFavoriteLayout = (ViewGroup) findViewById(R.id.action_favoritelayout_16);
        mActionRepostLayout = (ViewGroup) findViewById(R.id.action_repostlayout_16);

        // Share is shown only when at least one share version is supported and a share interface
        // is registered; in any other case both the share icon and its container are hidden.
        boolean isCanShowShare = NewsSDK.isSupportShareV1() || NewsSDK.isSupportShareV2();
        if (isCanShowShare && NewsSDK.getShareInterface() == null) {
            isCanShowShare = false;
        }
        if (!isCanShowShare) {
            mActionRepost.setVisibility(View.GONE);
            mActionRepostLayout.setVisibility(View.GONE);
        }
        // Favorite follows the same rule, but it is only ever made visible here. When it is
        // unsupported, or no favourite interface is registered, its visibility is left as the
        // layout declares it.
        boolean isCanShowFavorite = NewsSDK.isSupportFavourite();
        if (isCanShowFavorite && NewsSDK.getFavouriteInterface() == null) {
            isCanShowFavorite = false;
        }
        if (isCanShowFavorite) {
            mFavorite.setVisibility(VISIBLE);
            mFavoriteLayout.setVisibility(VISIBLE);
        }

        mLikesAddOne = (TextView) findViewById(R.id.likes_addone_16);
        mBuryAddOne = (TextView) findViewById(R.id.bury_addone_16);
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_add_score_anim);
    }

    @Override
    public void updateView(TemplateBase template) {
        // A null template or one of another type leaves the card showing whatever it had before.
        if (template == null || !(template instanceof TemplateNews)) {
            return;
        }
        // Rebinding the very same template object is skipped entirely, so no new size parse,
        // favourite check or count query happens for it.
        if (mNewsTemplate == template) {
            return;
        }

        mNewsTemplate = (TemplateNews) template;


        // The size comes from bimg when present, otherwise from i. updateImage and
        // onImageEnableChange use the same priority, so the reserved height matches the picture
        // shown. A size from the previously bound item is cleared first.
        mImageBeautyWidth = 0;
        mImageBeautyHeight = 0;
        if (!TextUtils.isEmpty(mNewsTemplate.bimg)) {
            getImageWidthHeight(mNewsTemplate.bimg);
        } else if (!TextUtils.isEmpty(mNewsTemplate.i)) {
            getImageWidthHeight(mNewsTemplate.i);
        }
        // Screen height is stored on the instance, while width is needed only for the height
        // calculation below.
        int screenWidth = DensityUtil.getScreenWidth(getContext());
        screenHeight = DensityUtil.getScreenHeight(getContext());
        {
            ViewGroup.LayoutParams params = mImageBeauty.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (mImageBeautyWidth == 0 || mImageBeautyHeight == 0) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                // The picture fills the card width less 15dp on each side and keeps the aspect
                // ratio of the url size. For example, a 1080px screen at density 3 leaves 1080 -
                // 45*2 = 990px; a 600x400 picture then gets 990*400/600 = 660px. The
                // multiplication happens before the integer division so that the ratio is not
                // truncated to zero.
                mImageBeautyHeightLast =
                        (screenWidth - DensityUtil.dip2px(getContext(), 15f) * 2) * mImageBeautyHeight
                                / mImageBeautyWidth;
                // The height is capped at 60% of the screen. On a 1920px-high screen the cap is
                // 1152px, so the 660px example above is kept unchanged, while a 600x1200 picture
                // (990*1200/600 = 1980px) is cut to 1152px and sets the flag.
                if (mImageBeautyHeightLast > (int) (0.6 * (double) screenHeight)) {
                    params.height = (int) (0.6 * (double) screenHeight);
                    isExceedEightyPercent = true;
                } else {
                    params.height = mImageBeautyHeightLast;
                    isExceedEightyPercent = false;
                }
            }
            // The params are set again even though they were changed in place, so that the view
            // requests a new layout with the new size.
            mImageBeauty.setLayoutParams(params);
        }
        // The card is registered under the item's scene, subscene and uniqueid so that
        // ViewStatusSync can reach it for that item.
        ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, this);
        //必须在主线程更新UI
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Calling updateView off the main thread ends here with a RuntimeException, after the
            // picture size has already been applied but before any click handlers or text are set.
            throw new RuntimeException("must called in Main thread");
        }
        mActionComment.setVisibility(View.VISIBLE);
        // The comment action is made visible first and then hidden when the count is empty or
        // exactly "0", so a card reused from an item that had comments does not keep a stale
        // state.
        if (TextUtils.isEmpty(mNewsTemplate.cmt_num) || mNewsTemplate.cmt_num.equals("0")) {
            mActionComment.setVisibility(View.GONE);
        }


        // The favourite state is asked of the host app asynchronously. When no interface is
        // registered, the card relies only on the status already persisted for the rawurl.
        FavouriteInterface fi = NewsSDK.getFavouriteInterface();
        if (fi != null) {
            // The template is captured at request time, so a result that arrives after the card
            // was rebound is stored under the url it was asked for and not under the newly bound
            // item.
            final TemplateNews checkTemplate = mNewsTemplate;
            fi.check(FavouriteUtil.buildArgs(mNewsTemplate), new FavouriteInterface.Listener() {
                @Override
                public void onResult(final Bundle result) {
                    // The host may answer on any thread, so the result is posted back to the
                    // view's thread before anything is persisted or drawn.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null && checkTemplate != null) {
                                int favorite = result.getInt(FavouriteInterface.KEY_FAVOURITE);
                                // A favourite value of 1 is stored as 1, and any other value,
                                // including a missing key, is stored as 0.
                                NewsStatusPersistence.setLikeStatus(checkTemplate.rawurl, System.currentTimeMillis(),
                                        favorite == 1 ? 1 : 0);
                            }
                            // updateImage redraws the like, dislike and favorite icons from
                            // persisted status for whatever item is bound now. It also starts the
                            // picture load again.
                            updateImage();
                        }
                    });

                }
            });
        }

        // Order matters: handlers are wired before drawing, and updateZanCaiNum first shows the
        // template counts and then starts the network query whose answer later overwrites them.
        initClick();
        updateImage();
        updateText();
        updateZanCaiNum();
        updateTextColor(sceneTheme);
        onThemeChanged();
    }


    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

    /**
     * Each handler runs the same gate first: it records clickName, drops clicks that were not
     * dispatched by the view system while the card is shown, and drops clicks that come within the
     * click interval. Only after that does it run the action.
     */
    private void initClick() {

        if (mRoot != null) {
            mRoot.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The name is set before isClick so that the debug log for an ignored click
                    // says which button it was.
                    clickName="container_click";
                    boolean isChild = isClick(mRoot, new Throwable().getStackTrace());
                    if (!isChild){
                        return;
                    }
                    if (isClickTooFast()) {
                        return;
                    }
                    // The listener is told about the click and the item is marked as clicked only
                    // when runAction reports that it handled the item, and only if a listener is
                    // set.
                    boolean isProcess = NewsSDK.runAction(getContext(), mNewsTemplate,
                            ActionBuilder.ACTION_TYPE_FORM_TOUTIAO);
                    if (isProcess) {
                        if (getListener() != null) {
                            mNewsTemplate.isClick = true;
                            updateTextColor(sceneTheme);
                            getListener()
                                    .onClick(mRoot, INewsContentContainer.CONTENT_ACTION_CLICK, 0, mNewsTemplate, false);
                        }
                    }
                }
            });
        }
        if (mActionLikes != null) {
            mActionLikes.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickName="container_zan";

                    boolean isChild = isClick(mRoot, new Throwable().getStackTrace());
                    if (!isChild){
                        return;
                    }
                    if (isClickTooFast()) {
                        return;
                    }
                    // The response listener receives the submit result, which reaches
                    // addZanCaiOnResponse through the handler.
                    boolean isProcess =
                            ActionBuilder.runActionZan(getContext(), mNewsTemplate, null, mWrapperResponseListener);
                    if (isProcess) {
                        if (getListener() != null) {
                            mNewsTemplate.isClick = true;
                            updateTextColor(sceneTheme);
                            // After the action, the persisted status tells which way the toggle
                            // went: 1 means the like was added and 0 means it was removed. Any
                            // other value reports nothing to the listener.
                            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                                getListener().onClick(mRoot, INewsContentContainer.CONTENT_ACTION_ADDZAN,
                                        getSelfPosition(), mNewsTemplate, false);
                            } else if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 0) {
                                getListener().onClick(mRoot, INewsContentContainer.CONTENT_ACTION_REMOVEZAN,
                                        getSelfPosition(), mNewsTemplate, false);
                            }
                        }
                    }
                }
            });
        }
        if (mActionBury != null) {
            mActionBury.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickName="container_cai";

                    boolean isChild = isClick(mRoot, new Throwable().getStackTrace());
                    if (!isChild){
                        return;
                    }
                    if (isClickTooFast()) {
                        return;
                    }
                    boolean isProcess =
                            ActionBuilder.runActionCai(getContext(), mNewsTemplate, null, mWrapperResponseListener);
                    if (isProcess) {
                        if (getListener() != null) {
                            mNewsTemplate.isClick = true;
                            updateTextColor(sceneTheme);
                            // For dislike, status 2 means added and 0 means removed, mirroring the
                            // like handler.
                            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                                getListener().onClick(mRoot, INewsContentContainer.CONTENT_ACTION_ADDCAI,
                                        getSelfPosition(), mNewsTemplate, false);
                            } else if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 0) {
                                getListener().onClick(mRoot, INewsContentContainer.CONTENT_ACTION_REMOVECAI,
                                        getSelfPosition(), mNewsTemplate, false);
                            }
                        }
                    }
                }
            });
        }

        if (mActionComment != null) {
            mActionComment.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    clickName="container_comment";
                    boolean isChild = isClick(mRoot, new Throwable().getStackTrace());
                    if (!isChild){
                        return;
                    }
                    if (isClickTooFast()) {
                        return;
                    }
                    // Comment opens through ActionBuilder with no response listener, and its event
                    // carries position 0, unlike the like, dislike and favorite events.
                    boolean isProcess = ActionBuilder.runActionComment(getContext(), mNewsTemplate, null);
                    if (isProcess) {
                        if (getListener() != null) {
                            mNewsTemplate.isClick = true;
                            updateTextColor(sceneTheme);
                            getListener()
                                    .onClick(mRoot, INewsContentContainer.CONTENT_ACTION_COMMENT, 0, mNewsTemplate,
                                            false);
                        }
                    }
                }
            });
        }
        if (mFavoriteLayout != null) {
            mFavoriteLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickName="container_favorite";
                    boolean isChild = isClick(mRoot, new Throwable().getStackTrace());
                    if (!isChild){
                        return;
                    }
                    if (isClickTooFast()) {
                        return;
                    }
                    // When runActionFavorite shows a dialog, a positive answer sets the pressed
                    // icon. Negative and dismiss leave the icon as it is.
                    boolean isProcess = ActionBuilder.runActionFavorite(getContext(),
                            mNewsTemplate, new ActionBuilder.DialogListener() {
                                @Override
                                public void onPositiveButton() {
                                    mFavorite.setImageResource(R.drawable.newssdk_favorite_pressed);

                                }

                                @Override
                                public void onNegativeButton() {

                                }

                                @Override
                                public void onDismiss() {

                                }
                            }
                    );
                    if (isProcess) {
                        if (getListener() != null) {
                            // The direction comes from the template's isFavorite flag as it stands
                            // when the click is handled. The icon, the persisted status for rawurl
                            // and the reported event change together.
                            if (!mNewsTemplate.isFavorite) {//收藏
                                mFavorite.setImageResource(R.drawable.newssdk_favorite_pressed);
                                NewsStatusPersistence.setLikeStatus(mNewsTemplate.rawurl, System.currentTimeMillis(), 1);
                                getListener().onClick(mRoot, INewsContentContainer.CONTENT_ACTION_FAVOUR,
                                        getSelfPosition(), mNewsTemplate, false);
                            } else {
                                //取消收藏
                                NewsStatusPersistence.setLikeStatus(mNewsTemplate.rawurl, System.currentTimeMillis(), 0);
                                mFavorite.setImageResource(R.drawable.newssdk_favorite_normal);
                                getListener().onClick(mRoot, INewsContentContainer.CONTENT_ACTION_CANCEL_FAVOUR,
                                        getSelfPosition(), mNewsTemplate, false);
                            }
                        }
                    }

                }
            });

        }

        if (mActionRepostLayout != null) {
            mActionRepostLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickName="container_repost";
                    boolean isChild = isClick(mRoot, new Throwable().getStackTrace());
                    if (!isChild){
                        return;
                    }
                    if (isClickTooFast()) {
                        return;
                    }

                    // The repost event is sent to the listener before the share is attempted, and
                    // it is sent whether or not the share later succeeds. SHARE is sent only when
                    // runActionShare returns true.
                    if (getListener() != null) {
                        mNewsTemplate.isClick = true;
                        updateTextColor(sceneTheme);
                        getListener().onClick(mRoot, INewsContentContainer.CONTENT_ACTION_REPOST, 0, mNewsTemplate,
                                false);
                    }
                    // share_source is written on the template itself before the share runs, so the
                    // value stays on the bound item afterwards.
                    mNewsTemplate.share_source = "2";
                    boolean isProcess = ActionBuilder.runActionShare(getContext(),
                            mNewsTemplate);
                    if (isProcess) {
                        if (getListener() != null) {
                            mNewsTemplate.isClick = true;
                            updateTextColor(sceneTheme);
                            getListener().onClick(mRoot, INewsContentContainer.CONTENT_ACTION_SHARE, 0, mNewsTemplate,
                                    false);

                        }
                    }

                }
            });
        }
    }

    /**
     * Adopts the given template without the identity check of updateView and redraws everything
     * except the picture and the click handlers. It also starts a new count query through
     * updateZanCaiNum.
     */
    private void refresh(TemplateNews temp) {
        this.mNewsTemplate = temp;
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
     * Drops any toast requested within 2000 ms of the last one shown; Math.abs also drops it when
     * the clock has moved back by less than that. The toast uses a custom centered layout with the
     * message text.
     */
    final void showToast(final String msg) {
        long curr = System.currentTimeMillis();
        if (Math.abs(curr - lastTime) < 2000) {
            return;
        } else {
            lastTime = curr;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The inflate root is looked up inside this card; inflate attaches the toast layout to it
        // when the lookup finds a view.
        View layout = inflater.inflate(R.layout.newssdk_toast_layout,
                (ViewGroup) findViewById(R.id.news_toast_layout));

        TextView view = (TextView) layout.findViewById(R.id.news_toast_text);
        view.setText(msg);

        Toast toast = new Toast(getContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Sets the like and dislike icons from persisted status (1 is like, 2 is dislike) and the
     * favorite icon from the rawurl status; favorite values other than 0 and 1 leave the icon
     * unchanged. It then loads the picture.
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
        if (mFavorite != null && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 1) {
            mFavorite.setImageResource(R.drawable.newssdk_favorite_pressed);
        } else if (mFavorite != null && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 0) {
            mFavorite.setImageResource(R.drawable.newssdk_favorite_normal);
        }

        if (mImageBeauty != null) {
            // bimg takes priority over i, matching the size parse in updateView, so the reserved
            // height belongs to the picture actually loaded.
            if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.bimg)) {
                ImageLoaderWrapper.getInstance()
                        .displayImage(mNewsTemplate.bimg, mImageBeauty, ImageDownloaderConfig.getQutuBeautyOptions
                                (getContext()), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // The loading indicator shows when a load starts and hides on
                                // failure, completion or cancel, so it never stays up after the
                                // load ends.
                                if (mLoadingView != null) {
                                    mLoadingView.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                if (mLoadingView != null) {
                                    mLoadingView.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (mLoadingView != null) {
                                    mLoadingView.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                if (mLoadingView != null) {
                                    mLoadingView.setVisibility(View.GONE);
                                }
                            }
                        }, getTemplate().scene, getTemplate().subscene);
            } else if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.i)) {
                // i may hold several "|"-separated urls; only the first is shown. An empty split
                // result loads nothing.
                List<String> sources = StringUtils.dividerString(mNewsTemplate.i, "|");
                if (sources.size() >= 1) {
                    ImageLoaderWrapper.getInstance()
                            .displayImage(sources.get(0), mImageBeauty, ImageDownloaderConfig
                                    .getQutuBeautyOptions(getContext()), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    if (mLoadingView != null) {
                                        mLoadingView.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    if (mLoadingView != null) {
                                        mLoadingView.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    if (mLoadingView != null) {
                                        mLoadingView.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    if (mLoadingView != null) {
                                        mLoadingView.setVisibility(View.GONE);
                                    }
                                }
                            }, getTemplate().scene, getTemplate().subscene);
                }
            }
        }
    }

    /**
     * Formats the comment count with ConventUtil.getNumber. Long.valueOf throws
     * NumberFormatException for non-numeric text, and nothing here catches it.
     */
    final void updateText() {
        if (mActionCommentNum != null && !TextUtils.isEmpty(mNewsTemplate.cmt_num)) {
            mActionCommentNum.setText(
                    ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.cmt_num)));
        }
        if (mTitle != null) {
            if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.t)) {
                mTitle.setText(mNewsTemplate.t);
            } else {
                // The title is hidden when the template has none; nothing in this method makes it
                // visible again.
                mTitle.setVisibility(GONE);
            }
        }
    }

    /**
     * 访问网络更新（点赞、踩）数量
     */
    protected void updateZanCaiNum() {
        // The template counts are shown at once, then queryZanCai asks for fresh counts. The
        // answer comes back through mWrapperStatusListener and NewsHandler to updateZanCaiStatues.
        if (mActionLikesNum != null && !TextUtils.isEmpty(mNewsTemplate.zan_num)) {
            mActionLikesNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.zan_num)));
        }
        if (mActionBuryNum != null && !TextUtils.isEmpty(mNewsTemplate.cai_num)) {
            mActionBuryNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.cai_num)));
        }
        ZanCaiManager.queryZanCai(getContext(), mNewsTemplate.rawurl, mWrapperStatusListener);
    }

    /**
     * 更新（点赞、踩）颜色
     */
    protected void updateTextColor(int scenesTheme) {
        // A selected count (status 1 for likes, 2 for dislikes) gets the fixed highlight color.
        // Otherwise it gets the normal color, replaced by the theme's second-level color whenever
        // one can be read.
        if (mActionLikesNum != null) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                mActionLikesNum.setTextColor(getResources().getColor(R.color.likes_bury_num));
            } else {

                mActionLikesNum.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                int color = getThemeSecordLevelColor(getContext(), scenesTheme);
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
                int color = getThemeSecordLevelColor(getContext(), scenesTheme);
                if (color != 0) {
                    mActionBuryNum.setTextColor(color);
                }
            }
        }

        // native_text_style 0 uses the normal title color and 1 the read color; each begins with a
        // fixed color and is replaced by the theme's color when one resolves. Any other style
        // leaves the title color untouched.
        switch (mNewsTemplate.native_text_style) {
            case 0: {
                if (mTitle != null && !TextUtils.isEmpty(mNewsTemplate.t)) {
                    mTitle.setTextColor(Color.parseColor("#2c2c2c"));
                    int color = getThemeColor(getContext(), scenesTheme);
                    if (color != 0) {
                        mTitle.setTextColor(color);
                    }

                }
            }
            break;
            case 1: {
                if (mTitle != null && !TextUtils.isEmpty(mNewsTemplate.t)) {
                    mTitle.setTextColor(Color.parseColor("#878787"));
                    int color = getThemeReadedColor(getContext(), scenesTheme);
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
     * Returns the theme's main font color, or 0 when the theme resource cannot be read as a typed
     * array. Callers treat 0 as no theme color and keep their fixed color.
     */
    private static int getThemeColor(Context context, int theme) {
        TypedArray array = null;
        try {
            // Any exception from the lookup is swallowed; array stays null and the method returns
            // 0.
            array = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
        }
        if (array == null) {
            return 0;
        }
        // The fallback applies when the theme lacks the attribute, and the array is recycled
        // before the method returns.
        int color = array.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color, 0xff2c2c2c);
        array.recycle();
        return color;
    }

    /**
     * Same lookup as getThemeColor, but for the font color used for items already read.
     */
    private static int getThemeReadedColor(Context context, int theme) {
        TypedArray array = null;
        try {
            array = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
        }
        if (array == null) {
            return 0;
        }
        int color = array.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_hasread, 0xff2c2c2c);
        array.recycle();
        return color;
    }

    /**
     * Public so that other containers can reuse it. It returns the theme's second-level font
     * color, used for counts, or 0 when the theme cannot be read.
     */
    public static int getThemeSecordLevelColor(Context context, int theme) {
        TypedArray array = null;
        try {
            array = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
        }
        if (array == null) {
            return 0;
        }
        int color = array.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, 0xff979797);
        array.recycle();
        return color;
    }

    /**
     * Delivers count results on the looper thread this handler was built on, where the views may
     * be touched.
     */
    private static class NewsHandler extends Handler {
        WeakReference<ContainerNews16> mContainerNews16;

        public NewsHandler(ContainerNews16 mContainerNews16) {
            this.mContainerNews16 = new WeakReference<ContainerNews16>(mContainerNews16);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the container has been collected, the message is dropped.
            ContainerNews16 containerNews16 = mContainerNews16.get();
            if (containerNews16 == null) {
                return;
            }
            switch (msg.what) {
                case ADD_ZAN_CAI_ONRESPONSE:
                    ZanCaiManager.ZanCaiResponse resultData = (ZanCaiManager.ZanCaiResponse) msg.obj;
                    containerNews16.addZanCaiOnResponse(resultData);
                    break;
                case ZAN_CAI_STATUS:
                    List<ZanCaiManager.ZanCaiStatus> queryResponse = (List<ZanCaiManager.ZanCaiStatus>) msg.obj;
                    containerNews16.updateZanCaiStatues(queryResponse);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Applies the result of a like or dislike submit according to mDoType. && binds tighter than
     * ||, so each else-if reads as (success) or (mDoType is not 1 or 2 respectively).
     */
    private void addZanCaiOnResponse(ZanCaiManager.ZanCaiResponse resultData) {
        {
            // On success with mDoType 1 or 3, the server's number replaces the like count on
            // screen and in the template, and the cached template is refreshed. For example, data
            // "42" shows 42 and sets zan_num to "42".
            if (resultData != null && resultData.errno == 0 && (mDoType == 1 || mDoType == 3)) {
                mActionLikesNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(resultData.data)));
                mNewsTemplate.zan_num = resultData.data;
                TemplateCacheUtil.refresh(mNewsTemplate);
            } else if (resultData != null && resultData.errno == 0 || mDoType != 1) {
                if ((resultData == null || resultData.errno != 0) && mDoType == 3) {
                    mActionLikesNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.zan_num)));
                }
            } else {
                // Reached only when mDoType is 1 and the response is null or has a non-zero errno:
                // the screen shows the stored count plus one (for example "41" becomes 42) while
                // zan_num itself stays unchanged.
                mActionLikesNum
                        .setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.zan_num) + 1));
            }
            // The dislike count follows the same three cases with types 2 and 4 in place of 1 and
            // 3. A like response (type 1 or 3) therefore never changes the dislike count.
            if (resultData != null && resultData.errno == 0 && (mDoType == 2 || mDoType == 4)) {
                mActionBuryNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(resultData.data)));
                mNewsTemplate.cai_num = resultData.data;
                TemplateCacheUtil.refresh(mNewsTemplate);
            } else if (resultData != null && resultData.errno == 0 || mDoType != 2) {
                if ((resultData == null || resultData.errno != 0) && mDoType == 4) {
                    mActionBuryNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.cai_num)));
                }
            } else {
                mActionBuryNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.cai_num) + 1));
            }

        }
        updateTextColor(sceneTheme);
    }

    /**
     * Only a single-entry response for the bound item's url is applied, so the answer for an item
     * bound earlier is dropped. "0" for both counts is taken as no data, and the template's own
     * counts are shown. Anything else replaces the template counts and refreshes the cache.
     */
    private void updateZanCaiStatues(List<ZanCaiManager.ZanCaiStatus> queryResponse) {
        if (queryResponse.size() == 1 && TextUtils.equals(queryResponse.get(0).url, mNewsTemplate.rawurl)) {

            if (queryResponse.get(0).zan.equals("0") && queryResponse.get(0).cai.equals("0")) {
                if (!TextUtils.isEmpty(mNewsTemplate.zan_num)) {
                    mActionLikesNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.zan_num)));
                }
                if (!TextUtils.isEmpty(mNewsTemplate.cai_num)) {
                    mActionBuryNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.cai_num)));
                }
            } else {
                mActionLikesNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(queryResponse.get(0).zan)));
                mActionBuryNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(queryResponse.get(0).cai)));
                mNewsTemplate.zan_num = queryResponse.get(0).zan;
                mNewsTemplate.cai_num = queryResponse.get(0).cai;
                TemplateCacheUtil.refresh(mNewsTemplate);
            }
            // Colors are redrawn only when the response matched, since a dropped response changes
            // no text.
            updateTextColor(sceneTheme);
        }
    }

    @Override
    public void onResume() {
        if (DEBUG) {
            LogX.logDebug(TAG, "onResume " + (mNewsTemplate == null ? " unknown" : mNewsTemplate.t));
        }
        if (mNewsTemplate != null) {
            refresh(mNewsTemplate);
        }
    }

    @Override
    public void onPause() {
        if (DEBUG) {
            LogX.logDebug(TAG, "onPause " + (mNewsTemplate == null ? " unknown" : mNewsTemplate.t));
        }
    }


    @Override
    public void onDestroy() {

    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onFocus(boolean focus) {

    }

    @Override
    public void onThemeChanged() {
        updateText();
        updateTextColor(sceneTheme);
        TypedArray array = null;
        try {
            array = getResources().obtainTypedArray(sceneTheme);
        } catch (Exception e) {
        }
        if (array == null) {
            return;
        }
        Drawable drawLikes = array.getDrawable(R.styleable.NewsSDKTheme_newssdk_likes_normal_white);
        Drawable drawBury = array.getDrawable(R.styleable.NewsSDKTheme_newssdk_bury_normal_white);
        Drawable drawComment = array.getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_comment_white);
        Drawable drawShare = array.getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_share_normal_white);
        Drawable drawFavor = array.getDrawable(R.styleable.NewsSDKTheme_newssdk_favorite_normal_white);
        int colorCount = array.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, 0xff979797);
        // All values are read before recycle, since the array may not be used after it is
        // recycled.
        array.recycle();
        if (mActionLikesImage != null) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
            } else {
                mActionLikesImage.setImageDrawable(drawLikes);
            }
        }
        if (mActionBuryImage != null) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
            } else {
                mActionBuryImage.setImageDrawable(drawBury);
            }
        }
        if (mFavorite != null && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 1) {
            mFavorite.setImageResource(R.drawable.newssdk_favorite_pressed);
        } else if (mFavorite != null && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 0) {
            // A favorite status other than 0 or 1 leaves the favorite icon as it was.
            mFavorite.setImageDrawable(drawFavor);
        }
        if (mActionCommentNum != null) {
            mActionCommentNum.setTextColor(colorCount);
        }
        if (mActionCommentImage != null) {
            mActionCommentImage.setImageDrawable(drawComment);
        }
        if (mActionRepost != null) {
            mActionRepost.setImageDrawable(drawShare);
        }

    }

    @Override
    public void onImageEnableChange(boolean changed) {
        if (mImageBeauty != null) {
            if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.bimg)) {
                ImageLoaderWrapper.getInstance()
                        .displayImage(mNewsTemplate.bimg, mImageBeauty, ImageDownloaderConfig.getQutuBeautyOptions
                                (getContext()), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                if (mLoadingView != null) {
                                    mLoadingView.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                if (mLoadingView != null) {
                                    mLoadingView.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (mLoadingView != null) {
                                    mLoadingView.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                if (mLoadingView != null) {
                                    mLoadingView.setVisibility(View.GONE);
                                }
                            }
                        }, getTemplate().scene, getTemplate().subscene);
            } else if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.i)) {
                List<String> sources = StringUtils.dividerString(mNewsTemplate.i, "|");
                if (sources.size() >= 1) {
                    ImageLoaderWrapper.getInstance()
                            .displayImage(sources.get(0), mImageBeauty, ImageDownloaderConfig
                                    .getQutuBeautyOptions(getContext()), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    if (mLoadingView != null) {
                                        mLoadingView.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    if (mLoadingView != null) {
                                        mLoadingView.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    if (mLoadingView != null) {
                                        mLoadingView.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    if (mLoadingView != null) {
                                        mLoadingView.setVisibility(View.GONE);
                                    }
                                }
                            }, getTemplate().scene, getTemplate().subscene);
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Accepts a click only when at least mClickInterval ms of uptime have passed since the last
     * accepted one. With 500 ms, clicks at 1000, 1300 and 1600 give accept, reject (gap 300) and
     * accept (gap 600). A rejected click does not move mLastClick.
     */
    final boolean isClickTooFast() {
        long curr = SystemClock.uptimeMillis();
        //保证2次按钮操作有一个时间间隔；
        if (Math.abs(curr - mLastClick) < mClickInterval) {
            return true;
        } else {
            mLastClick = curr;
            return false;
        }
    }

    // 当前处理的点击（container_click、container_zan ...），用于日志
    String clickName;

    /**
     * 点击是否由界面分发而来：卡片正显示，且调用栈中有 View.performClick（程序直接调用 onClick 的不算）
     */
    boolean isClick(ViewGroup root, StackTraceElement[] stack) {
        if (root != null && root.isShown() && stack != null) {
            // Any frame of the stack matching View.performClick is enough; a hidden card or a null
            // root rejects the click before the stack is scanned.
            for (StackTraceElement element : stack) {
                if (View.class.getName().equals(element.getClassName()) && "performClick".equals(element.getMethodName())) {
                    return true;
                }
            }
        }
        if (DEBUG) {
            LogX.logDebug(TAG, "ignore click " + clickName);
        }
        return false;
    }

    // Parses "size=<width>x<height>" out of the image url.
    private void getImageWidthHeight(String str) {
        // For a url ending in "size=640x480", the first piece split on "x" ends in "size=640",
        // which gives width 640, and the second piece gives height 480. A missing "x" or "size=",
        // or non-numeric text, throws inside the try and is swallowed. If only the height parses,
        // width stays 0 and the picture still wraps its content.
        try {
            String width = null;
            String height = null;
            if (str != null) {
                height = str.split("x")[1];
                width = str.split("x")[0].split("size=")[1];
                if (height != null && width != null) {
                    mImageBeautyHeight = Integer.valueOf(height);
                    mImageBeautyWidth = Integer.valueOf(width);
                }

            }
        } catch (Exception ex) {

        }
    }

    /**
     * Only responses to a RequestZanCaiAdd are forwarded; other request types are ignored, so
     * addZanCaiOnResponse sees only submit results.
     */
    class WrapperResponseListener implements ZanCaiManager.ResponseListener {
        @Override
        public void onResponse(RequestBase request, ZanCaiManager.ZanCaiResponse resultData) {
            if (!(request instanceof RequestZanCaiAdd)) {
                return;
            }
            Message msg = new Message();
            msg.what = ADD_ZAN_CAI_ONRESPONSE;
            msg.obj = resultData;
            // The response travels as msg.obj, and NewsHandler casts it back according to
            // msg.what.
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Every status result is forwarded unfiltered; updateZanCaiStatues checks whether it belongs
     * to the bound item.
     */
    class WrapperStatusListener implements ZanCaiManager.StatusListener {
        @Override
        public void onStatus(RequestBase request, List<ZanCaiManager.ZanCaiStatus> queryResponse) {
            Message msg = new Message();
            msg.what = ZAN_CAI_STATUS;
            msg.obj = queryResponse;
            mHandler.sendMessage(msg);
        }

    }
}
