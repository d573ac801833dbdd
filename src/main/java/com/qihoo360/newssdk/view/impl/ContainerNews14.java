/*
 * A list card that shows one news text item, taking its body from the "text" field of the item's
 * extra JSON, with like, bury, comment, favourite and share actions. updateView binds a
 * TemplateNews once per new instance: it wires the click listeners, draws icons, counts and colors
 * from persisted status and the scene theme, and then asks ZanCaiManager for fresh counts. Like
 * and bury clicks send add requests and record the action in mDoType. Replies and count queries
 * return through the wrapper listeners and are posted to NewsHandler, which passes them to
 * addZanCaiOnResponse or updateZanCaiStatues. Like and bury state is read from
 * NewsStatusPersistence by uniqueid and favourite state by rawurl; onResume and the favourite
 * callbacks redraw from that store.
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
import com.qihoo360.newssdk.utils.ConventUtil;
import com.qihoo360.newssdk.utils.FavouriteUtil;
import com.qihoo360.newssdk.utils.LogX;
import com.qihoo360.newssdk.utils.SettingsUtils;
import com.qihoo360.newssdk.view.ContainerBase;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ContainerNews14 extends ContainerBase {

    private static final String TAG = "ContainerNews14";

    private static final boolean DEBUG = NewsSDK.isDebug();

    private long mClickInterval = 500; //点击间隔,避免点赞等快速操作
    /**
     * Uptime of the last accepted click. The card and every action button share it, so a second
     * tap on any of them within mClickInterval is dropped.
     */
    private long mLastClick;


    ImageView mFavorite;

    /**
     * The item currently bound. Callbacks compare it by reference to tell whether the card still
     * shows the item they were started for.
     */
    TemplateNews mNewsTemplate;

    private ViewGroup mRoot;
    private TextView mTitle;
    private TextView mContent;
    private ImageView mActionRepost;
    ViewGroup mActionRepostLayout;
    private ViewGroup mFavoriteLayout;
    private RelativeLayout mActionLikes;
    ImageView mActionLikesImage;
    TextView mActionLikesNum;
    private RelativeLayout mActionBury;
    ImageView mActionBuryImage;
    TextView mActionBuryNum;
    private RelativeLayout mActionComment;
    private ImageView mActionCommentImage;
    private TextView mActionCommentNum;
    TextView mLikesAddOne;
    TextView mBuryAddOne;

    /**
     * This field holds the last like/bury action taken on this card.
     * addZanCaiOnResponse reads it to choose which count to update. The values are: 1 = like from
     * neutral, 3 = like switched from bury, 2 = bury from neutral, 4 = bury switched from like.
     */
    int mDoType; // 1、3:赞  2、4:踩

    /**
     * Passed as the type argument of every add request sent from this card.
     */
    private static final String ADD_ZAN_CAI_TYPE = "list";//LIST
    /**
     * Message codes for NewsHandler: one for a reply to an add request, one for the result of a
     * count query.
     */
    private static final int ADD_ZAN_CAI_ONRESPONSE = 0;
    private static final int ZAN_CAI_STATUS = 1;



    protected Animation animation;

    // 上次弹出提示的时间,用于限制提示频率
    private long lastTime = 0;


    /**
     * These instances are handed to ZanCaiManager with each request; they only repost results to
     * mHandler.
     */
    protected WrapperStatusListener mWrapperStatusListener = new WrapperStatusListener();
    protected WrapperResponseListener mWrapperResponseListener = new WrapperResponseListener();
    /**
     * Built with the no-argument Handler constructor while the view is being constructed, so
     * messages run on the looper of the thread that constructs this view.
     */
    private NewsHandler mHandler = new NewsHandler(this);

    class WrapperResponseListener implements ZanCaiManager.ResponseListener {

        private WrapperResponseListener() {
        }

        @Override
        public void onResponse(RequestBase request, ZanCaiManager.ZanCaiResponse response) {
            // Only replies to add requests are forwarded; replies to any other request type are
            // ignored. The request's url goes along, so the handler can drop a reply for an item
            // bound earlier.
            if (!(request instanceof RequestZanCaiAdd)) {
                return;
            }

            // Views are changed only later in handleMessage on mHandler's looper, not in this
            // callback.
            Message message = new Message();
            message.what = ADD_ZAN_CAI_ONRESPONSE;
            message.obj = response;
            message.getData().putString("url", ((RequestZanCaiAdd) request).url);
            mHandler.sendMessage(message);
        }
    }

    class WrapperStatusListener implements ZanCaiManager.StatusListener {

        private WrapperStatusListener() {
        }

        @Override
        public void onStatus(RequestBase requestQuery, List<ZanCaiManager.ZanCaiStatus> statusList) {

            // The whole list is forwarded unfiltered; updateZanCaiStatues decides whether it
            // belongs to the bound item.
            Message message = new Message();
            message.what = ZAN_CAI_STATUS;
            message.obj = statusList;
            mHandler.sendMessage(message);
        }
    }

    /**
     * The template constructor hands the item to ContainerBase; the AttributeSet constructors
     * serve inflation from layout XML.
     */
    public ContainerNews14(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerNews14(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews14(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Destroy, timer, focus and image-mode changes need no work here; state is redrawn in onResume
     * instead.
     */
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
    public void onImageEnableChange(boolean imageEnable) {
    }

    /**
     * Returns false, so this card never consumes a back press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void initView(TemplateBase template) {

        // Inflates into this container itself, so every findViewById below searches the card's own
        // layout.
        inflate(getContext(), R.layout.newssdk_container_news_14, this);

        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_14);
        mContent = (TextView) findViewById(R.id.jokes_content_14);
        mActionLikes = (RelativeLayout) findViewById(R.id.action_likes_container_14);
        mActionLikesImage = (ImageView) findViewById(R.id.action_likes_image_14);
        mActionLikesNum = (TextView) findViewById(R.id.likes_num_14);

        mActionBury = (RelativeLayout) findViewById(R.id.action_bury_container_14);
        mActionBuryImage = (ImageView) findViewById(R.id.action_bury_image_14);
        mActionBuryNum = (TextView) findViewById(R.id.bury_num_14);
        mActionComment = (RelativeLayout) findViewById(R.id.action_comment_container_14);
        mActionCommentImage = (ImageView) findViewById(R.id.action_comment_image_14);
        mActionCommentNum = (TextView) findViewById(R.id.comment_num_14);
        mFavorite = (ImageView) findViewById(R.id.action_favorite_14);
        mActionRepost = (ImageView) findViewById(R.id.action_repost_14);
        mFavoriteLayout = (ViewGroup) findViewById(R.id.action_favoritelayout_14);
        mActionRepostLayout = (ViewGroup) findViewById(R.id.action_repostlayout_14);


        // Share stays visible only when a share version is supported and a share interface is set.
        // For example, V2 supported with no interface gives false, which hides both the icon and
        // its layout.
        boolean supportShare = NewsSDK.isSupportShareV1() || NewsSDK.isSupportShareV2();
        supportShare = supportShare && NewsSDK.getShareInterface() == null ? false : supportShare;
        if (!supportShare) {
            mActionRepost.setVisibility(GONE);
            mActionRepostLayout.setVisibility(GONE);
        }


        // Favourite is shown only when it is supported and an interface is set; otherwise its
        // visibility is left as the layout defines it.
        boolean support = NewsSDK.isSupportFavourite();

        support = support && NewsSDK.getFavouriteInterface() == null ? false : support;

        if (support) {
            mFavorite.setVisibility(VISIBLE);
            mFavoriteLayout.setVisibility(VISIBLE);
        }

        mLikesAddOne = (TextView) findViewById(R.id.likes_addone_14);
        mBuryAddOne = (TextView) findViewById(R.id.bury_addone_14);

        animation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_add_score_anim);

    }

    /**
     * Returns null until the first successful updateView.
     */
    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

    @Override
    public void updateView(final TemplateBase template) {
        // A null template or one that is not news is ignored, and the previous binding stays.
        if (template == null || !(template instanceof TemplateNews)) {
            return;
        }
        // Rebinds only for a different instance. Passing the same object again does nothing,
        // including no new count query.
        if (mNewsTemplate != template) {
            mNewsTemplate = (TemplateNews) template;

            ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, this);

            // Off the main thread this throws after the item is stored and registered but before
            // any view is changed.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new RuntimeException("must called in Main thread");
            }

            // Reset to visible first, because a reused card may have hidden it for an earlier
            // item. For example, a count of "12" keeps it shown, while "" or "0" hides it.
            mActionComment.setVisibility(VISIBLE);
            if (TextUtils.isEmpty(mNewsTemplate.cmt_num) || mNewsTemplate.cmt_num.equals("0")) {
                mActionComment.setVisibility(GONE);
            }
            FavouriteInterface favouriteInterface = NewsSDK.getFavouriteInterface();

            if (favouriteInterface != null) {
                // The callback can run after this method returns. It stores 1 or 0 under the checked
                // item's rawurl; refresh() redraws the icon only if the card still shows that item.
                final TemplateNews checkTemplate = mNewsTemplate;
                favouriteInterface.check(FavouriteUtil.buildArgs(checkTemplate), new FavouriteInterface.Callback() {
                    @Override
                    public void onCheck(boolean checked) {
                        int status = checked ? 1 : 0;
                        NewsStatusPersistence.updateLikeStatus(checkTemplate.rawurl, status);
                        if (checkTemplate == mNewsTemplate) {
                            refresh(mNewsTemplate);
                        }
                    }
                });
            }

            // Each draw step below reads mNewsTemplate, which is now the new item. updateZanCaiNum
            // also sends a server count query.
            initClick();
            updateImage();
            updateText();
            updateZanCaiNum();
            updateTextColor(sceneTheme);
            onThemeChanged();
        }

    }


    /**
     * Each listener reads mNewsTemplate at click time, so after a rebind the same behaviour acts
     * on the new item. Calling this on every bind replaces the earlier listeners.
     */
    private void initClick() {
        if (mRoot != null) {
            mRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isClickTooFast()) {
                        return;
                    }

                    onClickInternal();
                }
            });
        }
        if (mActionLikes != null) {
            mActionLikes.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isClickTooFast()) {
                        return;
                    }

                    // Status by uniqueid: 1 is liked, 2 is buried, anything else is neutral.
                    // Liking again only shows a toast. A like from bury records 3 and a like from
                    // neutral records 1, so the reply handler knows whether to add one when the
                    // request fails.
                    if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                        showToast(getResources().getString(R.string.newssdk_had_like));
                        return;
                    } else if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                        ZanCaiManager.addZanCai(getContext(), mNewsTemplate.rawurl, SettingsUtils.CMD_SET_STATUS_LIKES, ADD_ZAN_CAI_TYPE, mWrapperResponseListener);
                        // The reply reaches addZanCaiOnResponse through a message on mHandler.
                        // When both use the same looper, it is handled after this click handler
                        // returns and so sees this value.
                        mDoType = 3;
                    } else {
                        ZanCaiManager.addZanCai(getContext(), mNewsTemplate.rawurl, SettingsUtils.CMD_SET_STATUS_LIKES, ADD_ZAN_CAI_TYPE, mWrapperResponseListener);
                        mDoType = 1;

                    }

                }
            });
        }

        if (mActionBury != null) {
            mActionBury.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isClickTooFast()) {
                        return;
                    }

                    // Mirrors the like button: burying again only shows a toast, a bury from liked
                    // records 4, and a bury from neutral records 2.
                    if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                        showToast(getResources().getString(R.string.newssdk_had_bury));
                        return;
                    } else if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                        ZanCaiManager.addZanCai(getContext(), mNewsTemplate.rawurl, SettingsUtils.CMD_SET_STATUS_BURY, ADD_ZAN_CAI_TYPE, mWrapperResponseListener);
                        mDoType = 4;
                    } else {
                        ZanCaiManager.addZanCai(getContext(), mNewsTemplate.rawurl, SettingsUtils.CMD_SET_STATUS_BURY, ADD_ZAN_CAI_TYPE, mWrapperResponseListener);
                        mDoType = 2;
                    }


                }
            });
        }
        // Comment, favourite and share taps go through the same shared click throttle as the like
        // and bury buttons.
        if (mActionComment != null) {
            mActionComment.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        return;
                    }


                    onCommentButtonClick();
                }
            });
        }

        if (mFavoriteLayout != null) {
            mFavoriteLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        return;
                    }


                    onFavouriteButtonClick();

                }
            });
        }
        if (mActionRepostLayout != null) {
            mActionRepostLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        return;
                    }


                    onShareButtonClick();
                }
            });
        }
    }


    /**
     * 点击卡片：打开新闻；详情页由宿主支持时不上报点击
     */
    private void onClickInternal() {
        UiUtils.openITemplate(getContext(), mRoot, mNewsTemplate);
        // The item is always opened first; this check only decides whether a click is reported.
        if (NewsSDK.isSupportDetailV1() || NewsSDK.isSupportDetailV2()) {
            return;
        }
        CardClickHelper.onClickCard(mNewsTemplate, mRoot);
    }

    private void onCommentButtonClick() {
        // The comment page always opens; the action-bar report is sent only when neither detail
        // version is supported.
        UiUtils.openComment(getContext(), mNewsTemplate);
        if (NewsSDK.isSupportDetailV1() || NewsSDK.isSupportDetailV2()) {
            return;
        }
        CardClickHelper.onClickActionBar(mNewsTemplate, UiUtils.TYPE_OPEN_COMMENT, mActionComment);
    }

    /**
     * 收藏或取消收藏（按 rawurl 下保存的收藏状态切换），经宿主的收藏接口成功后保存新状态并刷新图标
     */
    private void onFavouriteButtonClick() {
        FavouriteInterface favouriteInterface = NewsSDK.getFavouriteInterface();
        if (mNewsTemplate == null || favouriteInterface == null) {
            return;
        }
        final TemplateNews template = mNewsTemplate;
        // Decided at click time. A stored status of 1 means cancel, and any other value, including
        // 0 or nothing stored, means add. For example, status 1 calls cancelfavourite, and on
        // success 0 is stored.
        final boolean favourite = NewsStatusPersistence.getLikeStatus(template.rawurl) != 1;
        // The listener keeps the clicked template, so the result is saved under that item's rawurl
        // even if the card is rebound before it arrives. The icon is redrawn only if that item is
        // still bound. On failure a toast is shown and nothing is stored.
        FavouriteInterface.FavouriteListener listener = new FavouriteInterface.FavouriteListener() {
            @Override
            public void onFavourite(Map<String, Object> args, boolean success) {
                if (!success) {
                    showToast(favourite ? "收藏失败" : "取消收藏失败");
                    return;
                }
                NewsStatusPersistence.setLikeStatus(template.rawurl, favourite ? 1 : 0);
                if (template == mNewsTemplate) {
                    updateImage();
                }
            }
        };
        if (favourite) {
            favouriteInterface.favourite(FavouriteUtil.buildArgs(template), listener);
            // Only adding a favourite is reported as a card action.
            CardClickHelper.onFavouriacCard(template, mFavoriteLayout);
        } else {
            favouriteInterface.cancelfavourite(FavouriteUtil.buildArgs(template), listener);
        }
    }

    private void onShareButtonClick() {
        UiUtils.openShareActivity(getContext(), mNewsTemplate);
        if (NewsSDK.isSupportDetailV1() || NewsSDK.isSupportDetailV2()) {
            return;
        }
        CardClickHelper.onClickActionBar(mNewsTemplate, UiUtils.TYPE_OPEN_SHARE, mActionRepost);
    }

    /**
     * Redraws everything from persisted state: the hand icons by uniqueid status, the favourite
     * icon by rawurl status, then text, colors and counts. updateZanCaiNum here sends a new count
     * query each time. A favourite status other than 1 or 0 leaves that icon untouched.
     */
    private void refresh(final TemplateNews templateNews) {
        mNewsTemplate = templateNews;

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
     * Worked example with the 500 ms interval: a click accepted at 1000, a tap at 1300 differs by
     * 300 and is dropped without moving mLastClick, and a tap at 1600 differs by 600 and is
     * accepted. Uptime does not jump with wall-clock changes.
     */
    final boolean isClickTooFast() {

        long curTime = SystemClock.uptimeMillis();

        if (Math.abs(curTime - mLastClick) < mClickInterval) {
            return true;
        }

        mLastClick = curTime;
        return false;
    }

    /**
     * Drops any toast that comes within 2000 ms of the last one shown, measured in wall-clock
     * time; dropped calls leave lastTime unchanged. For example, calls at T, T+1500 and T+2100
     * show the first and third.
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

        TextView toastText = (TextView) layout.findViewById(R.id.news_toast_text);
        toastText.setText(text);
        Toast mToast = new Toast(getContext());
        mToast.setGravity(Gravity.CENTER | Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setView(layout);
        mToast.show();
    }


    /**
     * Same icon rules as refresh: the selected hand icon for status 1 or 2, the plain one
     * otherwise. The favourite icon changes only for a stored status of 1 or 0.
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
    }

    /**
     * Counts are stored as strings and parsed with Long.valueOf, so a non-numeric cmt_num throws
     * NumberFormatException. An empty one leaves the previous label.
     */
    final void updateText() {

        if (mActionCommentNum != null && !TextUtils.isEmpty(mNewsTemplate.cmt_num)) {
            mActionCommentNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.cmt_num)));
        }

        if (mTitle != null) {
            if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.t)) {
                mTitle.setText(mNewsTemplate.t);
            } else {
                mTitle.setVisibility(GONE);
            }
        }


        // Invalid extra-data JSON throws inside the try. The throwable is swallowed and the
        // previous body text stays.
        if (mContent != null && mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.getExData())) {
            try {
                JSONObject object = new JSONObject(mNewsTemplate.getExData());
                String contentStr = object.optString("text");
                if (!TextUtils.isEmpty("textStr")) {
                    mContent.setText(contentStr);
                }
            } catch (Throwable e) {
            }
        }


    }


    /**
     * Shows the template's counts right away and then asks the server. The answer returns through
     * mWrapperStatusListener, and updateZanCaiStatues may replace these numbers. Empty counts
     * leave the old labels.
     */
    protected void updateZanCaiNum() {
        // 更新text
        if (mActionLikesNum != null && !TextUtils.isEmpty(mNewsTemplate.zan_num)) {
            mActionLikesNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.zan_num)));
        }

        if (mActionBuryNum != null && !TextUtils.isEmpty(mNewsTemplate.cai_num)) {
            mActionBuryNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.cai_num)));
        }

        ZanCaiManager.queryZanCai(getContext(), mNewsTemplate.rawurl, mWrapperStatusListener);

    }

    /**
     * Count colors follow persisted status. The active side gets the highlight color. The other
     * side gets the normal color, replaced by the theme's second-level color whenever that lookup
     * returns a non-zero value.
     */
    protected void updateTextColor(int theme) {

        if (mActionLikesNum != null) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                mActionLikesNum.setTextColor(getResources().getColor(R.color.likes_bury_num));
            } else {
                mActionLikesNum.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                int color = getThemeSecordLevelColor(getContext(), theme);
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
                int color = getThemeSecordLevelColor(getContext(), theme);
                if (color != 0) {
                    mActionBuryNum.setTextColor(color);
                }
            }
        }

        // Style 0 uses the unread color and style 1 the read color. Each starts from a fixed color
        // and is replaced by the theme color when that lookup is non-zero. Other style values
        // change nothing. Title and content are colored only when their data is non-empty.
        switch (mNewsTemplate.native_text_style) {
            case 0:
                if (mTitle != null && !TextUtils.isEmpty(mNewsTemplate.t)) {
                    mTitle.setTextColor(Color.parseColor("#2c2c2c"));
                    int color = ContainerNews14.getThemeColor(getContext(), theme);
                    if (color != 0) {
                        mTitle.setTextColor(color);
                    }
                }
                if (mContent != null && !TextUtils.isEmpty(mNewsTemplate.getExData())) {
                    mContent.setTextColor(Color.parseColor("#2c2c2c"));
                    int color = ContainerNews14.getThemeColor(getContext(), theme);
                    if (color != 0) {
                        mContent.setTextColor(color);
                    }
                }
                break;
            case 1:
                if (mTitle != null && !TextUtils.isEmpty(mNewsTemplate.t)) {
                    mTitle.setTextColor(Color.parseColor("#878787"));
                    int color = ContainerNews14.getThemeReadedColor(getContext(), theme);
                    if (color != 0) {
                        mTitle.setTextColor(color);
                    }
                }
                if (mContent != null && !TextUtils.isEmpty(mNewsTemplate.getExData())) {
                    mContent.setTextColor(Color.parseColor("#878787"));
                    int color = ContainerNews14.getThemeReadedColor(getContext(), theme);
                    if (color != 0) {
                        mContent.setTextColor(color);
                    }
                }
            default:
                break;
        }

    }


    @Override
    public void onResume() {

        if (DEBUG) {
            LogX.logDebug(TAG, "onResume " + (mNewsTemplate != null ? mNewsTemplate.t : " unknown"));
        }

        // refresh re-reads persisted like, bury and favourite state and re-queries counts each
        // time the card resumes.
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

    /**
     * theme is an array resource id, and the styleable index picks an entry from it. If the array
     * can't be obtained this returns 0, which callers read as "keep the fixed color". A missing
     * entry yields the 0xff2c2c2c default. The array is recycled after the single read.
     */
    private static int getThemeColor(Context context, int theme) {
        TypedArray a = null;
        try {
            a = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
        }
        if (a == null) {
            return 0;
        }

        int color = a.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color, 0xff2c2c2c);
        a.recycle();
        return color;
    }

    /**
     * Same lookup as getThemeColor, but for the color of text already read, with the same default.
     */
    private static int getThemeReadedColor(Context context, int theme) {
        TypedArray a = null;
        try {
            a = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
        }
        if (a == null) {
            return 0;
        }

        int color = a.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_hasread, 0xff2c2c2c);
        a.recycle();
        return color;
    }

    /**
     * Same lookup for the second-level color, with default 0xff979797. Here it colors the like and
     * bury counts when they are not active.
     */
    public static int getThemeSecordLevelColor(Context context, int theme) {
        TypedArray a = null;
        try {
            a = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
        }
        if (a == null) {
            return 0;
        }

        int color = a.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, 0xff979797);
        a.recycle();
        return color;
    }

    /**
     * Re-applies text and colors, then swaps the icons for the theme's plain drawables. The
     * selected like, bury and favourited icons keep their fixed selected drawables, so the chosen
     * state stays visible across themes. If the theme array can't be read, the icons stay as they
     * are.
     */
    @Override
    public void onThemeChanged() {

        updateText();
        updateTextColor(sceneTheme);

        TypedArray a = null;
        try {
            a = getContext().getResources().obtainTypedArray(sceneTheme);
        } catch (Exception e) {
        }
        if (a == null) {
            return;
        }
        Drawable mActionLikesImg = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_likes_normal_white);
        Drawable mActionBuryImg = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_bury_normal_white);
        Drawable mActionCommentImg = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_comment_white);
        Drawable mActionRepostImg = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_share_normal_white);
        Drawable mFavoriteImg = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_favorite_normal_white);
        // Color for the comment count; the like and bury counts are colored in updateTextColor
        // instead.
        int numColor = a.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, 0xff979797);

        // Every drawable and the color are read before recycle, because a TypedArray must not be
        // used after it is recycled.
        a.recycle();


        if (mActionLikesImage != null) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
            } else {
                mActionLikesImage.setImageDrawable(mActionLikesImg);
            }
        }

        if (mActionBuryImage != null) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
            } else {
                mActionBuryImage.setImageDrawable(mActionBuryImg);
            }
        }

        if (mFavorite != null && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 1) {
            mFavorite.setImageResource(R.drawable.newssdk_favorite_pressed);
        } else if (mFavorite != null && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 0) {
            mFavorite.setImageDrawable(mFavoriteImg);
        }


        if (mActionCommentNum != null) {
            mActionCommentNum.setTextColor(numColor);
        }
        if (mActionCommentImage != null) {
            mActionCommentImage.setImageDrawable(mActionCommentImg);
        }
        if (mActionRepost != null) {
            mActionRepost.setImageDrawable(mActionRepostImg);
        }
    }


    /**
     * Holds the container only weakly; once the container has been collected, pending messages are
     * dropped.
     */
    private static class NewsHandler extends Handler {
        WeakReference<ContainerNews14> mContainerNews14;

        public NewsHandler(ContainerNews14 containerNews14) {
            this.mContainerNews14 = new WeakReference<ContainerNews14>(containerNews14);
        }

        @Override
        public void handleMessage(Message msg) {
            ContainerNews14 newsContainer = mContainerNews14.get();

            if (newsContainer == null) {
                return;
            }
            switch (msg.what) {
                case ADD_ZAN_CAI_ONRESPONSE:
                    ZanCaiManager.ZanCaiResponse response = (ZanCaiManager.ZanCaiResponse) msg.obj;
                    if (TextUtils.equals(msg.getData().getString("url"), newsContainer.mNewsTemplate.rawurl)) {
                        newsContainer.addZanCaiOnResponse(response);
                    }
                    break;
                case ZAN_CAI_STATUS:
                    // Only WrapperStatusListener sends this code, so obj is always the status list
                    // it received.
                    List<ZanCaiManager.ZanCaiStatus> statusList = (List<ZanCaiManager.ZanCaiStatus>) msg.obj;
                    newsContainer.updateZanCaiStatues(statusList);
                    break;
            }
        }
    }

    /**
     * A successful reply (errno 0) to a like shows the server's new count from response.data and
     * stores it in the template and the cache. On a null reply or non-zero errno only the label
     * changes: a like from neutral shows zan_num + 1 (for example "41" shows 42), while a switch
     * from bury shows zan_num unchanged. The template itself is not updated in that case.
     */
    private void addZanCaiOnResponse(ZanCaiManager.ZanCaiResponse response) {

        if (response != null && response.errno == 0 && (mDoType == 1 || mDoType == 3)) {
            mActionLikesNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(response.data)));
            mNewsTemplate.zan_num = response.data;

            TemplateCacheUtil.refresh(mNewsTemplate);

        } else if (response == null || response.errno != 0) {
            if (mDoType == 1) {
                mActionLikesNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.zan_num) + 1));
            } else if (mDoType == 3) {
                mActionLikesNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.zan_num)));
            }
        }

        // Independent of the block above and follows the same rules with cai_num. A successful
        // like reply skips both bury branches, because mDoType is then 1 or 3.
        if (response != null && response.errno == 0 && (mDoType == 2 || mDoType == 4)) {
            mActionBuryNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(response.data)));
            mNewsTemplate.cai_num = response.data;

            TemplateCacheUtil.refresh(mNewsTemplate);

        } else if (response == null || response.errno != 0) {
            if (mDoType == 2) {
                mActionBuryNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.cai_num) + 1));
            } else if (mDoType == 4) {
                mActionBuryNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.cai_num)));
            }
        }

        // Colors are recomputed from persisted status; this method does not change that status.
        updateTextColor(sceneTheme);
    }

    private void updateZanCaiStatues(List<ZanCaiManager.ZanCaiStatus> statusList) {

        // Only a single-entry list for the bound item's url is applied; an empty or longer list,
        // or the answer for an item bound earlier, changes nothing. Zan and cai both "0" are
        // treated as no server data, so the template's own counts are shown and nothing is cached.
        // Any other pair overwrites the template counts and refreshes the cache. All values must
        // parse as longs.
        if (statusList.size() == 1 && TextUtils.equals(statusList.get(0).url, mNewsTemplate.rawurl)) {
            if (statusList.get(0).zan.equals("0") && statusList.get(0).cai.equals("0")) {
                if (!TextUtils.isEmpty(mNewsTemplate.zan_num)) {
                    mActionLikesNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.zan_num)));
                }
                if (!TextUtils.isEmpty(mNewsTemplate.cai_num)) {
                    mActionBuryNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.cai_num)));
                }
            } else {
                mActionLikesNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(statusList.get(0).zan)));
                mActionBuryNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(statusList.get(0).cai)));
                mNewsTemplate.zan_num = statusList.get(0).zan;
                mNewsTemplate.cai_num = statusList.get(0).cai;

                TemplateCacheUtil.refresh(mNewsTemplate);
            }
            // Colors are refreshed only when the list matched the bound item.
            updateTextColor(sceneTheme);
        }

    }
}
