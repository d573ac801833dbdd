/*
 * Binds a news video template to a list card with a large image, title, duration, play count and a
 * source and comment row, and on tap either plays the video inline or opens a detail page. Inline
 * playback uses one player held in the static ContainerNews9.VIDEOPLAYER, shared by all cards. A
 * card reuses that player only when its unique id matches the card's template; otherwise the
 * player is destroyed and recreated inside this card's video container. Play data comes from
 * VideoPlayCache, or on a miss from an AsyncTask that fetches the video info and then the play
 * link, caches the result and starts playback. Lifecycle, focus, tab and back callbacks are
 * forwarded to the shared player, and most of them destroy it.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.page.sync.TabControlInterface;
import com.qihoo360.newssdk.page.sync.TabStatusSync;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.report.support.ReportData;
import com.qihoo360.newssdk.support.share.ShareNewsData;
import com.qihoo360.newssdk.support.share.ShareNewsUtil;
import com.qihoo360.newssdk.support.share.SharePopupWindow;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.TimeUtils;
import com.qihoo360.newssdk.utils.WID;
import com.qihoo360.newssdk.video.model.VideoInfoData;
import com.qihoo360.newssdk.video.model.VideoPlayCache;
import com.qihoo360.newssdk.video.net.HttpUtil;
import com.qihoo360.newssdk.video.net.Logger;
import com.qihoo360.newssdk.video.net.Tools;
import com.qihoo360.newssdk.video.net.VideoRelateHelper;
import com.qihoo360.newssdk.video.widget.ScreenVideoPlayer;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Handles clicks for its own views and is passed as the share callback and the registered listener
 * to the player and the status sync classes in initScreenPlayer, so clicks and tab changes for
 * this card come back here.
 */
public class ContainerNews21 extends ContainerBase implements View.OnClickListener, TabControlInterface {

    private static final String TAG = "ContainerNews21";

    /**
     * Read once when the class loads, so a later change to the SDK debug setting does not affect
     * this class.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    // 排除连续点击事件。
    private long mClickInterval = 500;
    /**
     * Uptime in milliseconds of the last click that isClickTooFast let through; it starts at 0, so
     * the first click after boot is accepted.
     */
    private long mLastClick;

    private RelativeLayout mVideoContainer;
    private TextView mTitle;
    private ImageView mLargeImage;
    protected TextView mVideoDuration;
    protected TextView mTimesWatched;
    protected ImageView mPlaybtn;

    /**
     * These four flags are set in updateView from the template's display object and reused by
     * onImageEnableChange, so both calls lay out the row the same way.
     */
    private boolean mFromShow;
    private boolean mTimeShow;
    private boolean mCommentShow;
    private boolean mFromIconShow;
    private LinearLayout mDisplay;
    private ImageView mFromIcon;
    private TextView mFrom;
    private TextView mComment;
    protected ImageView mCommentBtn;

    // =========分享icon================
    protected ImageView mShareImageBtn;
    protected LinearLayout mShare;

    protected TextView mReplay;
    protected TextView mScreenSwitch;
    protected SeekBar mProgressbar;

    /**
     * Set only by updateView and returned by getTemplate; it is null until the first successful
     * update, and the click, share and report paths read it without a null check.
     */
    TemplateNews mNewsTemplate;
    // 播放信息相关
    VideoInfoData mVideoInfo;
    /**
     * At most one load runs per card: loadVideoInfo cancels the previous task before starting a
     * new one.
     */
    private AsyncTask<String, Integer, VideoInfoData> loadRelateVideoInfoTask;

    /**
     * The view returned by ContainerNewsUtil.updateDisplay is kept and passed back on the next
     * call, so the helper receives the view it created last time.
     */
    private View tipView;

    public ContainerNews21(Context context, TemplateBase tem) {
        super(context, tem);
    }

    public ContainerNews21(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews21(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the layout into this container and caches the child views. Click listeners are
     * attached only to the video container, the play button, the display row and the share area.
     */
    @Override
    public void initView(TemplateBase tem) {
        inflate(getContext(), R.layout.newssdk_container_news_21, this);

        mTitle = (TextView) findViewById(R.id.news_title_21);
        // 210 out of 255 leaves the title background about 82% opaque, so the image behind it
        // shows through slightly.
        mTitle.getBackground().setAlpha(210);

        mLargeImage = (ImageView) findViewById(R.id.news_image_21A);
        mVideoDuration = (TextView) findViewById(R.id.news_video_duration_21);
        mPlaybtn = (ImageView) findViewById(R.id.news_video_playbtn_21);
        mReplay = (TextView) findViewById(R.id.news_video_replay_21);
        mScreenSwitch = (TextView) findViewById(R.id.news_video_screenswitch_21);
        mProgressbar = (SeekBar) findViewById(R.id.news_video_progressbar_21);

        mDisplay = (LinearLayout) findViewById(R.id.news_display_21);
        mFromIcon = (ImageView) findViewById(R.id.news_fromicon_21);
        mFrom = (TextView) findViewById(R.id.news_source_21);
        mTimesWatched = (TextView) findViewById(R.id.news_times_watched_21);
        mComment = (TextView) findViewById(R.id.news_commentNum_21);
        mCommentBtn = (ImageView) findViewById(R.id.news_commentBtn_21);

        // 分享icon
        mShareImageBtn = (ImageView) findViewById(R.id.newssdk_shareImageBtn_21);
        mShare = (LinearLayout) findViewById(R.id.newssdk_share_21);
        // ====================

        mVideoContainer = (RelativeLayout) findViewById(R.id.news_videocontainer_21);

        mVideoContainer.setOnClickListener(this);
        mPlaybtn.setOnClickListener(this);
        mDisplay.setOnClickListener(this);
        mShare.setOnClickListener(this);
    }

    @Override
    public void updateView(TemplateBase tem) {
        // Rebinding the same template object is a no-op, so repeated updates while scrolling keep
        // the player and views untouched. Non-news templates are ignored and leave the card as it
        // was.
        if (tem == null || !(tem instanceof TemplateNews) || mNewsTemplate == tem) {
            return;
        }

        try {
            // 列表不停更换视频url 播放中的panel会移动、闪动
            if (mNewsTemplate != null
                    && !TextUtils.equals(mNewsTemplate.uniqueid, tem.uniqueid)
                    && ContainerNews9.VIDEOPLAYER != null
                    && (TextUtils.isEmpty(ContainerNews9.VIDEOPLAYER.getUniqueId()) || ContainerNews9.VIDEOPLAYER
                            .checkUniqueIdEqual(mNewsTemplate.uniqueid))) {
                // When the card moves to a different template and the shared player belongs to the
                // old one, or has no id yet, the player is destroyed. This stops a playing panel
                // from staying attached to a recycled card.
                ContainerNews9.VIDEOPLAYER.destory();
            }

            // Everything below is inside one try block. Any exception is printed only in debug
            // builds, and the card keeps whatever was set before the failure.
            setVisibility(View.VISIBLE);
            mNewsTemplate = (TemplateNews) tem;

            // A flag is true only when its key holds exactly "1". optString returns an empty
            // string for a missing key, so a missing key hides that item, while a missing display
            // object shows all four.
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
                String time = mNewsTemplate.display.optString("time");
                if (!TextUtils.isEmpty(time) && time.equals("1")) {
                    mTimeShow = true;
                } else {
                    mTimeShow = false;
                }
                String cmt = mNewsTemplate.display.optString("cmt");
                if (!TextUtils.isEmpty(cmt) && cmt.equals("1")) {
                    mCommentShow = true;
                } else {
                    mCommentShow = false;
                }
            } else {
                mFromIconShow = true;
                mFromShow = true;
                mTimeShow = true;
                mCommentShow = true;
            }

            // updateImage and updateDisplay are used both here and in onImageEnableChange. The
            // theme icons are applied between them, so the comment and share buttons match
            // sceneTheme before the row is laid out.
            ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mLargeImage);
            updateThemeImage(sceneTheme);
            tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, null, mComment,
                   null,
                    mFromIconShow, mFromShow, mTimeShow, mCommentShow, tipView, sceneTheme);

            // An empty value leaves the previous card's text in place, because the text is not
            // cleared.
            if (mTitle != null && !TextUtils.isEmpty(mNewsTemplate.t)) {
                mTitle.setText(mNewsTemplate.t);
            }

            if (mVideoDuration != null) {
                // The duration comes from the totalTimeStr key in the extra JSON data. The label
                // is hidden when that data or key is empty; a parse error is swallowed and leaves
                // the label's previous state.
                if (mNewsTemplate == null || TextUtils.isEmpty(mNewsTemplate.getExData())) {
                    mVideoDuration.setVisibility(View.GONE);
                } else {
                    try {
                        String timeStr = new JSONObject(mNewsTemplate.getExData()).optString("totalTimeStr");
                        if (!TextUtils.isEmpty(timeStr)) {
                            mVideoDuration.setText(timeStr);
                            mVideoDuration.setVisibility(View.VISIBLE);
                        } else {
                            mVideoDuration.setVisibility(View.GONE);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }

            if (mTimesWatched != null) {
                if (mNewsTemplate == null || TextUtils.isEmpty(mNewsTemplate.getExData())) {
                    mTimesWatched.setVisibility(View.GONE);
                } else {
                    try {
                        // playCnt is read as a string of digits and reformatted by string slicing,
                        // not by number parsing.
                        String playCnt = new JSONObject(mNewsTemplate.getExData()).optString("playCnt");
                        if (!TextUtils.isEmpty(playCnt)) {
                            // 播放次数超过四位时以"万"为单位显示
                            String playCntStr =  playCnt;
                            // Counts longer than four digits are shown in units of ten thousand,
                            // with one decimal digit taken without rounding. For example, "123456"
                            // gives the digit '3' at index 2 and becomes "12.3" plus the news_wan
                            // string.
                            if (playCnt.length() > 4) {
                                char charCnt = playCnt.charAt(playCnt.length() - 4);
                                if (charCnt != '0') {
                                    playCntStr = playCnt.substring(0, playCnt.length() - 4) + "."
                                                 + charCnt;
                                } else {
                                    // When that decimal digit is '0' the decimal part is dropped.
                                    // For example, "120000" becomes "12" plus the news_wan string,
                                    // and "120999" also becomes "12" because the later digits are
                                    // discarded.
                                    playCntStr = playCnt.substring(0, playCnt.length() - 4);
                                }
                                playCntStr = playCntStr + getContext().
                                        getString(R.string.news_wan);
                            }
                            // Counts of four digits or fewer, such as "9876", are passed unchanged
                            // into the video_timeswatched format string.
                            mTimesWatched.setText(getContext().getString(R.string.video_timeswatched, playCntStr));
                            mTimesWatched.setVisibility(View.VISIBLE);
                        } else {
                            mTimesWatched.setVisibility(View.GONE);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }

            // Reapplied on every bind because the visibility and text of the times-watched label
            // may have just changed.
            ContainerNewsUtil.updateDisplayTextColor(getContext(), mTimesWatched, sceneTheme);
        } catch (Throwable e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
    }

    // 把播放器放置到当前坑上，该做的都做。
    private boolean initScreenPlayer() {
        // A player bound to another card is destroyed and the static field is cleared, so the next
        // check only sees a player that belongs to this card.
        if (ContainerNews9.VIDEOPLAYER != null && !ContainerNews9.VIDEOPLAYER.checkUniqueIdEqual(getTemplate().uniqueid)) {
            ContainerNews9.VIDEOPLAYER.destory();
            ContainerNews9.VIDEOPLAYER = null;
        }

        if (ContainerNews9.VIDEOPLAYER != null) {
            // Reuse path: this card already owns the player, so it is only moved back over the
            // container and none of the setup below runs again.
            ContainerNews9.VIDEOPLAYER.refreshPosition();
            return true;
        } else {
            // The new player is created with this card's video container. If creation returns null
            // the method returns false and playAtlist skips playback and goes straight to the
            // click report.
            ContainerNews9.VIDEOPLAYER = ScreenVideoPlayer.createAutoScroll(getContext(), mVideoContainer, true);
        }

        if (ContainerNews9.VIDEOPLAYER == null) {
            return false;
        } else {
            // The place string "v_list" matches the where=v_list value used in this card's click
            // reports.
            ContainerNews9.VIDEOPLAYER.setPlayerPlace("v_list");
            boolean autoOrientation = NewsSDK.isSupportAutoOrientation();
            ContainerNews9.VIDEOPLAYER.setAutoOrientationEnable(autoOrientation);
            ContainerNews9.VIDEOPLAYER.setShowTitleEnable(true);
            ContainerNews9.VIDEOPLAYER.setSupportChangeFeture(true);
            ContainerNews9.VIDEOPLAYER.setUniqueId(getTemplate().uniqueid);
            ContainerNews9.VIDEOPLAYER.setOnShareClick(this);
            // Registers this card for view status and tab status sync, keyed by the template's
            // scene and subscene, so tab changes reach onTabSelected. This runs only when a new
            // player is created, not on the reuse path.
            ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, ScreenVideoPlayer.class.getSimpleName(), this);
            TabStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, this);
            ContainerNews9.VIDEOPLAYER.initTheme(sceneTheme);

            return true;
        }
    }

    /**
     * The caller must have succeeded in initScreenPlayer first, because onPreExecute and the
     * success path call the shared player without a null check.
     */
    private void loadVideoInfo(final String videoUrl) {
        // Cancels any earlier load for this card so an older response cannot start a different
        // video after a newer tap.
        Tools.checkTaskAndCancle(true, loadRelateVideoInfoTask);
        loadRelateVideoInfoTask = new AsyncTask<String, Integer, VideoInfoData>() {

            @Override
            protected VideoInfoData doInBackground(String... params) {
                VideoInfoData result = null;
                try {
                    // This is a two-step fetch: first the video info, then the JSON behind its
                    // play link, whose data.url becomes playUri.
                    result = VideoRelateHelper.loadVideoInfo(videoUrl);
                    if (result != null && result.errno == 0) {
                        // mVideoInfo and result point to the same object from here on, so the
                        // errno and errmsg written on failure below are also what onPostExecute
                        // sees in result.
                        mVideoInfo = result;

                        try {
                            // Each "|" is percent-encoded as %7C before the GET. The rest of the
                            // link is sent as it is.
                            String playLink = result.playLink.replace("|", "%7C");
                            String content = HttpUtil.getContentByGet(playLink, false);
                            JSONObject json = new JSONObject(content);
                            int errno = json.optInt("errno");
                            // Only a fully resolved result is cached under the template's unique
                            // id. A later tap on the same card then takes the cache-hit path in
                            // playAtlist and skips both requests.
                            if (errno == 0) {
                                JSONObject data = json.optJSONObject("data");
                                result.playUri = Uri.parse(data.optString("url"));
                                // 更新缓存视频信息
                                VideoPlayCache.getInstance().putInfoCache(getTemplate().uniqueid, result);
                            } else {
                                // A nonzero errno from the play-link response replaces the info
                                // errno, so onPostExecute shows the server's errmsg as the toast.
                                mVideoInfo.errno = errno;
                                mVideoInfo.errmsg = json.optString("errmsg");
                            }
                        } catch (Exception e) {
                            if (Logger.DEBUG) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                // Shows the loading state on the UI thread before the background requests start.
                ContainerNews9.VIDEOPLAYER.setLoadingStatus();
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(VideoInfoData result) {
                try {
                    if (result != null && result.errno == 0) {
                        mVideoInfo = result;
                        // When errno is 0 but no playUri was resolved, for example because the
                        // play-link request threw, nothing is played and no error toast is shown.
                        if (mVideoInfo.playUri != null) {// 播放地址正常
                            ScreenVideoPlayer.VideoPlayData data = new ScreenVideoPlayer.VideoPlayData();
                            data.uri = mVideoInfo.playUri;
                            // Duration is given in seconds and multiplied by 1000 before
                            // formatting. Unlike the cache-hit path in playAtlist, this path sets
                            // no wapUrl and no startPosition.
                            data.duration = TimeUtils.transforSecond(mVideoInfo.duration * 1000);
                            data.title = mVideoInfo.title;
                            data.template = mNewsTemplate;
                            ContainerNews9.VIDEOPLAYER.setVideoPlayData(data);
                            ContainerNews9.VIDEOPLAYER.setTempleteInfoData(mVideoInfo);
                            ContainerNews9.VIDEOPLAYER.playWithNetCheck();
                        }
                    } else {
                        // On failure the shared player is destroyed and a toast is shown. The
                        // toast uses the server errmsg, or the video_error_parse string when there
                        // is no result or the message is empty.
                        if (ContainerNews9.VIDEOPLAYER != null) {
                            ContainerNews9.VIDEOPLAYER.destory();
                        }
                        String msg = result != null ? result.errmsg : null;
                        if (TextUtils.isEmpty(msg)) {
                            msg = getResources().getString(R.string.video_error_parse);
                        }
                        // 错误
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ignored) {
                }

                super.onPostExecute(result);
            }

        };
        // The empty argument is not read, because doInBackground uses the captured videoUrl.
        loadRelateVideoInfoTask.execute("");
    }

    @Override
    public void onClick(View v) {
        // 双击的判断
        if (isClickTooFast()) {
            // Clicks within 500 ms of the last accepted click are dropped before any dispatch.
            return;
        }
        if (v.getId() == R.id.news_video_playbtn_21 || v.getId() == R.id.news_videocontainer_21) {
            // A playType of 1 sends play taps to the detail page. Any other value tries inline
            // playback first, and playAtlist can still fall back to the detail page.
            if (((TemplateNews) getTemplate()).playType == 1) { // 接口控制：1 跳转落地页，否则列表播放
                playAtInfo();
            } else {
                playAtlist(v);
            }
        } else if (v.getId() == R.id.news_title_21) {
            playAtInfo();
        } else if (v.getId() == R.id.news_display_21) {
            playAtInfo();
        } else if (v.getId() == R.id.news_commentBtn_21) {
            playAtInfo();
        } else if (v.getId() == R.id.newssdk_share_21) {
            // The two share points differ only in the sharePosition string recorded in the share
            // data.
            doShare(v, "list_more_video");
        } else if (v.getId() == R.id.vp_reshare) {
            doShare(v, "list_finishplayer_video");
        }
    }

    /**
     * If this card owns the shared player, its current position is passed on so the detail page
     * can resume from there, and the list player is destroyed before the jump. Unlike
     * checkRecReport, this reports the click on every call.
     */
    private void playAtInfo() {
        int startPosition = 0;
        // 播放器初始化完成
        if (ContainerNews9.VIDEOPLAYER != null && ContainerNews9.VIDEOPLAYER.checkUniqueIdEqual(getTemplate().uniqueid)) {
            startPosition = ContainerNews9.VIDEOPLAYER.getCurrentPosition();
            ContainerNews9.VIDEOPLAYER.destory();
        }

        ActionJump.actionJumpVideoPageByTemplate(getContext(), mNewsTemplate, startPosition);

        // 上报位置用 v_list 表示视频从列表页点击进入正文
        ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "", SdkConst.getNewsClickReportUrl(), "&where=v_list");
    }

    /**
     * Inline playback needs all of these: forceJumpVideoDetail off, SDK focus support, channel
     * "video", and a container that ScreenVideoPlayer accepts. Otherwise the tap opens the detail
     * page.
     */
    private void playAtlist(View v) {
        try {
            TemplateBase tem = getTemplate();
            // 判断是否是视频，is支持
            if (!mNewsTemplate.forceJumpVideoDetail && NewsSDK.isSupportFocus() && "video".equals(tem.channel)
                    && ScreenVideoPlayer.isSupportScreenPlay(mVideoContainer)) {
                // 播放器初始化完成
                boolean canPlay = initScreenPlayer();

                if (canPlay) {
                    // 从缓存中找视频信息
                    mVideoInfo = VideoPlayCache.getInstance().getInfoData(tem.uniqueid);
                    if (mVideoInfo == null || mVideoInfo.playUri == null) {
                        loadVideoInfo(((TemplateNews) tem).videoUrl);
                    } else {// 缓存命中,直接播放
                        ScreenVideoPlayer.VideoPlayData data = new ScreenVideoPlayer.VideoPlayData();
                        data.uri = mVideoInfo.playUri;
                        data.duration = TimeUtils.transforSecond(mVideoInfo.duration * 1000);
                        data.wapUrl = mNewsTemplate.u;
                        data.startPosition = mVideoInfo.playPosition;
                        data.title = mVideoInfo.title;
                        data.template = mNewsTemplate;
                        ContainerNews9.VIDEOPLAYER.setVideoPlayData(data);
                        ContainerNews9.VIDEOPLAYER.setTempleteInfoData(mVideoInfo);
                        // A tap on the container goes to onVideoClick. A tap on the play button
                        // toggles through onVideoClick while playing and starts through
                        // onStartBtnClick otherwise.
                        if (v.getId() == R.id.news_videocontainer_21) {
                            ContainerNews9.VIDEOPLAYER.onVideoClick();
                        } else {
                            if (ContainerNews9.VIDEOPLAYER.isPlaying()) {
                                ContainerNews9.VIDEOPLAYER.onVideoClick();
                            } else {
                                ContainerNews9.VIDEOPLAYER.onStartBtnClick();
                            }
                        }
                    }
                }

                // Both branches report through checkRecReport, which sends the report only once
                // per template.
                checkRecReport();
            } else {
                int startPosition = 0;
                if (ContainerNews9.VIDEOPLAYER != null && ContainerNews9.VIDEOPLAYER.checkUniqueIdEqual(getTemplate().uniqueid)) {
                    // A completed video keeps startPosition at 0, so the detail page starts from
                    // the beginning instead of the end.
                    if (!ContainerNews9.VIDEOPLAYER.isCompleteed()) {
                        startPosition = ContainerNews9.VIDEOPLAYER.getCurrentPosition();
                    }

                    ContainerNews9.VIDEOPLAYER.destory();
                }

                ActionJump.actionJumpVideoPageByTemplate(getContext(), mNewsTemplate, startPosition);

                checkRecReport();
            }
        } catch (Exception e) {
            // This catch prints in all builds, unlike the DEBUG-gated catch in updateView.
            e.printStackTrace();
        }

    }

    /**
     * onPause, onResume and onDestroy forward to whichever player is shared at the moment, even
     * when another card owns it.
     */
    @Override
    public void onPause() {
        Logger.d(TAG, "onPause()");
        if (ContainerNews9.VIDEOPLAYER != null) {
            ContainerNews9.VIDEOPLAYER.onPagePause();
        }
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume()");

        if (ContainerNews9.VIDEOPLAYER != null) {
            ContainerNews9.VIDEOPLAYER.onPageResume();
        }
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy()");
        if (ContainerNews9.VIDEOPLAYER != null) {
            ContainerNews9.VIDEOPLAYER.destory();
        }

        // Resets the static flag on ScreenVideoPlayer when this card is destroyed.
        ScreenVideoPlayer.hasTipNotWifi = false;
    }

    @Override
    public void onTimer() {

    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when a shared player exists and reports that it handled the back press
        // itself.
        return ContainerNews9.VIDEOPLAYER != null && ContainerNews9.VIDEOPLAYER.onBackPressed();
    }

    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

    @Override
    public void onFocus(boolean foucus) {
        Logger.d(TAG, "onFocus() isFocused===" + foucus);
        if (!foucus) {
            if (ContainerNews9.VIDEOPLAYER != null) {
                ContainerNews9.VIDEOPLAYER.destory();
            }
        }
    }

    /**
     * Any tab selection destroys the shared player, whatever the position or tag.
     */
    @Override
    public void onTabSelected(int position, String tagId) {
        Logger.d(TAG, "onTabSelected() position===" + position);
        if (ContainerNews9.VIDEOPLAYER != null) {
            ContainerNews9.VIDEOPLAYER.destory();
        }
    }

    @Override
    public void onThemeChanged() {
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mFrom, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mComment, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mTimesWatched, sceneTheme);
        updateThemeImage(sceneTheme);

        ScreenVideoPlayer videoPlayer = ContainerNews9.VIDEOPLAYER;
    }

    /**
     * sceneTheme is used as the resource id of a typed array read with the NewsSDKTheme styleable
     * indices. If obtaining it fails, the method returns and the current icons stay as they are.
     */
    private void updateThemeImage(int sceneTheme) {
        TypedArray typedArray = null;
        try {
            typedArray = getContext().getResources().obtainTypedArray(sceneTheme);
        } catch (Exception e) {
        }
        if (typedArray == null) {
            return;
        }
        Drawable newssdk_icon_comment_white = typedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_comment_white);
        Drawable newssdk_icon_videoshare_white = typedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_videoshare_white);
        int newssdk_common_font_color_second_level = typedArray.getColor(
                R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, 0xff979797);
        // Recycled once the values are read. The drawables and color were already copied out, so
        // they stay usable after this.
        typedArray.recycle();

        mCommentBtn.setImageDrawable(newssdk_icon_comment_white);
        mShareImageBtn.setImageDrawable(newssdk_icon_videoshare_white);
        mComment.setTextColor(newssdk_common_font_color_second_level);
    }

    /**
     * Rebuilds the image and the display row with the flags saved by the last updateView, so
     * toggling images does not change which items are shown.
     */
    @Override
    public void onImageEnableChange(boolean isEnable) {
        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mLargeImage);
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, null, mComment, null,
                mFromIconShow, mFromShow, mTimeShow, mCommentShow, tipView, sceneTheme);
    }

    private void doShare(View view, String sharePoint) {
        // 参数签名，这些都是需要参加签名的
        String signParam = (mNewsTemplate.u.contains("?") ? "&" : "?") + "sign=" + NewsSDK.getAppKey() + "&sid="
                + NewsSDK.getPkgName() + "&wid=" + WID.getWid(getContext()) + "&version=" + NewsSDK.getVersion()
                + "&news_sdk_version=" + NewsSDK.getNewsSdkVersion() + "&market=" + NewsSDK.getMarket();

        ShareNewsData shareData = new ShareNewsData();
        shareData.share_url = mNewsTemplate.u + signParam;

        if (!TextUtils.isEmpty(mNewsTemplate.f)) {
            // When mNewsTemplate.f is not empty it is prefixed to mNewsTemplate.t inside 【】
            // brackets; otherwise the title is mNewsTemplate.t alone.
            shareData.title = "【" + mNewsTemplate.f + "】" + mNewsTemplate.t;
        } else {
            shareData.title = mNewsTemplate.t;
        }

        // Empty content falls back to the template description.
        if (!TextUtils.isEmpty(mNewsTemplate.content)) {
            shareData.content = mNewsTemplate.content;
        } else {
            shareData.content = mNewsTemplate.description;
        }

        // share_url and url hold the same string, the signed URL built above.
        shareData.type = "v_sj";
        shareData.first_image_url = ShareNewsUtil.getFirstImage(mNewsTemplate.i);
        shareData.url = shareData.share_url;

        // 举报地址
        StringBuilder builder = new StringBuilder();
        builder.append("http://v.example/report/detail");
        // videoUrl is encoded, so its own query does not break the report url's parameters.
        builder.append("?url=").append(URLEncoder.encode(mNewsTemplate.videoUrl));
        builder.append("&sign=").append(NewsSDK.getAppKey());
        builder.append("&uid=").append(WID.getWid(getContext()));
        builder.append("&device=0");
        builder.append("&net=").append(NetUtil.getNetTypeInt(getContext()));
        builder.append("&version=").append(NewsSDK.getVersion());

        shareData.claim_url = builder.toString();
        shareData.reportData = ReportData.createFromTem(mNewsTemplate);

        try {
            // If encoding throws, handleUrl keeps whatever ReportData.createFromTem set.
            shareData.reportData.handleUrl = URLEncoder.encode(mNewsTemplate.videoUrl);
        } catch (Throwable ignored) {
        }

        shareData.reportData.source = mNewsTemplate.source;
        shareData.sharePosition = sharePoint;
        // The popup is anchored to the clicked view, which may be the list share area or the view
        // passed with the vp_reshare id.
        SharePopupWindow.create(getContext(), view, null, true).show(shareData);
    }

    // 重要上报
    private void checkRecReport() {
        if (DEBUG) {
            Log.d(TAG, "checkRecReport");
        }

        // The flag is stored on the template, not on this view, so a recycled card bound to the
        // same template object will not report again.
        if (!mNewsTemplate.native_report_recommend) {
            // 上报位置用v_list表示
            ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "", SdkConst.getNewsClickReportUrl(), "&where=v_list");

            mNewsTemplate.native_report_recommend = true; // 仅上报一次
        }
    }

    /**
     * Rejected clicks do not update mLastClick, so the 500 ms window counts from the last accepted
     * click. With mLastClick 1000, a click at 1300 is dropped and one at 1600 is accepted.
     * uptimeMillis does not jump when the wall clock changes.
     */
    private boolean isClickTooFast() {
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - mLastClick) < mClickInterval) {
            return true;
        }
        mLastClick = now;
        return false;
    }
}
