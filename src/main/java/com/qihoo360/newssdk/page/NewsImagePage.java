/*
 * Shows a swipeable gallery of images in a SliderViewPager and fills it from one of four launch
 * paths: a news template carried in the intent, a related-gallery template, a ready gallery JSON,
 * or plain lists of image URLs. The two template paths fetch the gallery detail on a background
 * AsyncTask and then build the adapter, description, comment bar and per-image page-view reports;
 * the other two paths build the adapter directly in initData. The float loadType chosen there
 * decides which bars are visible, what a tap does, and which reports are sent. A right swipe on
 * the first image slides the whole window away and finishes it. A LoopHandler posts repeating
 * timers that add viewing time while the page is resumed. Near the end of a template gallery, a
 * related-gallery request appends a recommendation page, which arrives through a WeakHandler.
 */
package com.qihoo360.newssdk.page;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.comment.InfoPageCommentBar;
import com.qihoo360.newssdk.comment.LikeData;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.TimeCalcManager;
import com.qihoo360.newssdk.control.TimeCalcSecMana;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.pref.DefaultPref;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.RequestManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateImage;
import com.qihoo360.newssdk.protocol.report.support.ReportData;
import com.qihoo360.newssdk.protocol.report.util.ReportMessageMaker;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;
import com.qihoo360.newssdk.support.share.ShareNewsData;
import com.qihoo360.newssdk.support.share.SharePopupWindow;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;
import com.qihoo360.newssdk.ui.common.NetErrorView;
import com.qihoo360.newssdk.ui.photowall.DragDownLayout;
import com.qihoo360.newssdk.ui.photowall.DragUpDownLayout;
import com.qihoo360.newssdk.ui.photowall.ImageOperationDialog;
import com.qihoo360.newssdk.ui.photowall.ImageWallItemView;
import com.qihoo360.newssdk.ui.photowall.NewsImageInfo;
import com.qihoo360.newssdk.ui.photowall.PhotoViewAttacher;
import com.qihoo360.newssdk.ui.photowall.SliderAdapter;
import com.qihoo360.newssdk.ui.photowall.SliderViewPager;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.video.net.CommentsHelper;
import com.qihoo360.newssdk.video.net.HttpUtil;
import com.qihoo360.newssdk.video.net.Tools;
import com.qihoo360.newssdk.video.widget.WeakHandler;
import com.qihoo360.newssdk.view.MultiListContainer;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.action.ActivityParamUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the pager, click, long-click, drag-location, photo-tap and weak-handler callbacks
 * itself, so the adapter, the drag layout and mHandler all call back into this one activity.
 */
public class NewsImagePage extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        View.OnLongClickListener, ThemeChangeInterface, DragUpDownLayout.OnLocationChangeListener,
        PhotoViewAttacher.OnPhotoTapListener, WeakHandler.IWeakHandleMsg {

    /**
     * Being static final, the debug flag is read once when the class loads and does not follow
     * later changes.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = NewsImagePage.class.getSimpleName();

    // 回调使用的msg码
    private static final int MSG_RECOMMEND = 241;

    // 传递使用的参数码
    private static final String EXTRA_KEY_IMAGEINFO = "extra_key_imagedetail";
    /**
     * Each EXTRA_KEY_* key selects a different branch in initData; a template found in the intent
     * takes priority over all of them.
     */
    private static final String EXTRA_KEY_RELATEIMAGE = "extra_key_relateimage";
    private static final String EXTRA_KEY_SIMPLETYPE = "extra_key_simpletype";

    /**
     * Read only on the simple-type path. The position is stored only when above zero, and
     * Bundle.getInt gives 0 for a missing key, so leaving it out means the first image.
     */
    private static final String EXTRA_SUBKEY_POSITION = "extra_key_subposoiton";
    private static final String EXTRA_SUBKEY_THUMB = "extra_key_subthumb";

    // 赋值类型码
    // 1.直接启动此页面2.通过其他入口启动 3.相关图集 4.启动简单图集
    float loadType;
    /**
     * Read from the intent in onCreate. When it is null, the lock-screen flags, TimeCalcManager
     * reports and read-time reports are all skipped.
     */
    SceneCommData sceneCommData;
    /**
     * Created in initData only for loadType 1 or 3 with a non-empty url; on every other path it
     * stays null and handleReadTimer does nothing.
     */
    private TimeCalcSecMana.TimeSecData timeData;

    /**
     * Set to 1 in onCreate, 2 in onPause, 3 in onResume and 4 in onDestroy; onStop leaves it
     * unchanged. Both timer handlers add time only while it is 3.
     */
    private int mActivityStatus = 0;

    /**
     * Passes the gallery JSON straight through the extras. initData parses it with
     * NewsImageInfo.create and shows it with no network request, as loadType 2 or 2.5.
     */
    public static void startPageWithImageDetail(Context context, String json, String sceneCommDataJson) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_KEY_IMAGEINFO, json);
        extras.putString(EXTRA_KEY_SUBSCENECOMM, sceneCommDataJson);
        ActionJump.actionJumpImagePage(context, extras);
    }

    /**
     * The data must be non-null, because toJsonString and getSceneCommData are called on it
     * directly. initData later rebuilds it with TemplateRelateImage.createFromJsonString and loads
     * it as loadType 3.
     */
    public static void startPageWithRelateImage(Context context, TemplateRelateImage data) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_KEY_RELATEIMAGE, data.toJsonString());
        extras.putString(EXTRA_KEY_SUBSCENECOMM, data.getSceneCommData().toJsonString());
        ActionJump.actionJumpImagePage(context, extras);
    }

    /**
     * A null largeUrls is stored as an empty list, so initData still takes the simple path and
     * builds an empty gallery. Thumbnails are stored only when the list is non-empty, and the
     * position only when it is above zero.
     */
    public static void startPageSimpleType(Context context, ArrayList<String> thumbUrls, ArrayList<String> largeUrls, int position) {
        Bundle extras = new Bundle();
        extras.putSerializable(EXTRA_KEY_SIMPLETYPE, largeUrls==null?new ArrayList<>():largeUrls);
        if(thumbUrls!=null&&thumbUrls.size()>0) {
            extras.putSerializable(EXTRA_SUBKEY_THUMB, thumbUrls);
        }
        if(position>0) {
            extras.putInt(EXTRA_SUBKEY_POSITION, position);
        }
        ActionJump.actionJumpImagePage(context, extras);
    }

    /**
     * Replaced each time a gallery is shown. onPageSelected and handleMsg always work on the
     * current instance.
     */
    SliderAdapter adapter;

    SliderViewPager viewPager;
    /**
     * Set in initData for loadType 2, 2.5 and 4, or in the detail task's onPostExecute for 1 and
     * 3. It is null until then, and most readers check for that.
     */
    NewsImageInfo mImageWallData;

    /**
     * Keeps loadRecommendImage to one call per page instance. It is set before the request goes
     * out, so a failed request is not retried.
     */
    private boolean hasRequestEmbed;
    /**
     * Recommended galleries delivered to handleMsg. onPageSelected reports a page view for each
     * item once, using the item's pv_reported flag.
     */
    private List<TemplateBase> mRecommend;

    /**
     * Starts as an empty TemplateNews, so doShare and the reports can read scene fields before a
     * real template is assigned in initData.
     */
    private TemplateBase mTemplate = new TemplateNews();

    private View mAlphaBg;
    private DragDownLayout mDragDownRoot;
    /**
     * Divisor for the background fade in setAlpha.
     */
    private int screenHeight;

    private CommonTitleBar mTitleBar;
    private TextView descriptionV;
    private TextView h5PageNumV;
    private View mBottomContainer;
    private View mH5TipContainer;
    InfoPageCommentBar mCommentBar;

    /**
     * Guide overlay added on the first visit to the recommendation page; any later touch on the
     * pager removes it.
     */
    View guidView;
    ViewGroup contentV;

    // 网络特殊处理
    NetErrorView mNetErrorView;

    /**
     * Both values are written by the background detail request and passed back to
     * loadImageDetalByUrl by the retry button. retryDetailApi holds the full request URL already
     * built, so a retry takes the detail-api branch and only replaces its "u" parameter.
     */
    String retryRawUrl;
    String retryDetailApi;

    // 相关图集回调
    Handler mHandler;

    // 加载评论数
    private AsyncTask<String, Integer, Integer> commentCountTask;
    // 加载图集详情
    private AsyncTask<String, Integer, NewsImageInfo> infoTask;
    // 下载文件
    private AsyncTask<String, Integer, File> imageDownTask;

    private static final String EXTRA_KEY_SUBSCENECOMM = "extra_key_scene_comm_data";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window flags below are OR-ed into the attributes object before setContentView runs.
        super.onCreate(savedInstanceState);
        mActivityStatus = 1;
        sceneCommData = ActivityParamUtil.getSceneCommDataWithIntent(getIntent());
        // When the scene forces the page on top, it is shown over the lock screen, the keyguard is
        // dismissed, and the page goes fullscreen.
        if (sceneCommData != null && GlobalControlManager.getForceShowOnTopStatus(sceneCommData.scene, sceneCommData.subscene)) {
            WindowManager.LayoutParams winParam = getWindow().getAttributes();
            winParam.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            winParam.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            winParam.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        if (sceneCommData != null && GlobalControlManager.getForceShowFullscreenStatus(sceneCommData.scene, sceneCommData.subscene)) {
            WindowManager.LayoutParams winParam = getWindow().getAttributes();
            winParam.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        // A transparent pixel format lets whatever lies beneath show through while the decor view
        // is scrolled or the alpha background fades; any exception here is swallowed.
        try {
            getWindow().setFormat(PixelFormat.TRANSPARENT);
        } catch (Exception e) {
        }
        // The inflated layout is wrapped in a DragDownLayout so the root can be dragged down;
        // initView keeps dragging off until the recommendation page is reached.
        contentV = (ViewGroup) View.inflate(this, R.layout.newssdk_page_news_imagelist, null);
        mDragDownRoot = new DragDownLayout(this);
        mDragDownRoot.addView(contentV);
        setContentView(mDragDownRoot);
        // Read before initView because the pager touch listener compares fling speeds against
        // these values on ACTION_UP.
        mMinimumVelocity = ViewConfiguration.get(this).getScaledMinimumFlingVelocity();
        mMaximumVelocity = ViewConfiguration.get(this).getScaledMaximumFlingVelocity();
        // initView must run first: initData writes to the views it looks up, and its loads use
        // mNetErrorView and mCommentBar.
        initView();
        initData();
        // Starts both repeating timers. The 10-second timer runs for the page's whole life; the
        // 120-second read timer is removed in onPause and onStop and posted again in onResume.
        mLoopHandler.sendEmptyMessageDelayed(LoopHandler.MSG_ON_TIMER, LoopHandler.LOOP_CHECK_TIME);
        mLoopHandler.sendEmptyMessageDelayed(LoopHandler.MSG_ON_READ_TIMER, LoopHandler.LOOP_CHECK_READ_TIME);
        // timeData is still null here unless initData took template path 1 or 3 with a non-empty
        // url.
        TimeCalcSecMana.addCalc(timeData);
    }

    @Override
    protected void onPause() {
        // Removing the pending read tick stops read time from being counted while the page is
        // paused; the 10-second timer keeps ticking, but handleTimer ignores it unless the status
        // is 3.
        mActivityStatus = 2;
        if (mLoopHandler != null) {
            if (mLoopHandler.hasMessages(LoopHandler.MSG_ON_READ_TIMER)) {
                mLoopHandler.removeMessages(LoopHandler.MSG_ON_READ_TIMER);
            }
        }
        TimeCalcSecMana.pauseCalc(sceneCommData, timeData);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Same removal as in onPause. The hasMessages check makes it do nothing when onPause has
        // already removed the tick.
        if (mLoopHandler != null) {
            if (mLoopHandler.hasMessages(LoopHandler.MSG_ON_READ_TIMER)) {
                mLoopHandler.removeMessages(LoopHandler.MSG_ON_READ_TIMER);
            }
        }
        TimeCalcSecMana.pauseCalc(sceneCommData, timeData);
        super.onStop();
    }

    @Override
    protected void onResume() {
        mActivityStatus = 3;
        // 更新评论的数目
        try {
            if (mCommentBar != null && mImageWallData != null) {
                // The persisted count can be higher after comments were posted from
                // CommentInfoPage. It is applied only when it raises the bar's count, never to
                // lower it.
                int stateValue = NewsStatusPersistence.getCommentNum(mImageWallData.wapurl);
                if (stateValue > mCommentBar.getCommentNum()) {
                    mCommentBar.setCommentNum(stateValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (DEBUG) {
            Log.d(TAG, "onResume");
        }
        if (mLoopHandler != null) {
            // On the first resume after onCreate, the read tick is already pending, so resumeCalc
            // is skipped. It runs only when a pause has removed the tick.
            if (!mLoopHandler.hasMessages(LoopHandler.MSG_ON_READ_TIMER)) {
                mLoopHandler.sendEmptyMessageDelayed(LoopHandler.MSG_ON_READ_TIMER, LoopHandler.LOOP_CHECK_READ_TIME);
                TimeCalcSecMana.resumeCalc(timeData);
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mActivityStatus = 4;
        // Hands all three background tasks to Tools.checkTaskAndCancle before the views go away.
        Tools.checkTaskAndCancle(true, infoTask, commentCountTask, imageDownTask);
        // Clears both self-reposting timers; without this they would keep queuing themselves on
        // the main looper.
        mLoopHandler.removeCallbacksAndMessages(null);
        if (sceneCommData != null) {
            // Closes the time tracking for this page, using the same type 2 that handleTimer adds
            // seconds under.
            TimeCalcManager.finish(sceneCommData, 2);
        }
        if (sceneCommData != null && timeData != null) {
            TimeCalcSecMana.finish(sceneCommData, timeData);
        }
        super.onDestroy();
    }

    private void initView() {
        screenHeight = DensityUtil.getScreenHeight(this);
        // This root listener only finishes the page when a drag completes. The bar-moving and
        // fading callbacks of this class are registered on the adapter through setChangeListener
        // instead.
        mDragDownRoot.setChangeListener(new DragUpDownLayout.OnLocationChangeListener() {

            @Override
            public void onLocationChange(int yOffset, int ySum) {
            }

            @Override
            public void onFinishScroll(boolean isFinish) {
                if (isFinish) {
                    finish();
                }
            }
        });
        // Drag-down starts disabled. onPageSelected enables it only on the appended recommendation
        // page and disables it again on real images.
        mDragDownRoot.setDragEnable(false);
        mAlphaBg = findViewById(R.id.news_image_alphabg);
        mTitleBar = (CommonTitleBar) findViewById(R.id.news_image_title_bar);
        mTitleBar.getRootView().setBackgroundColor(getResources().getColor(R.color.news_img_titlebg));
        mTitleBar.showRightButton(true);
        mTitleBar.setRightButton(getResources().getDrawable(R.drawable.newssdk_setting_button_image));
        mTitleBar.hideDividerView();
        mTitleBar.getCenterTextView().setTextSize(17);

        mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_ic_imginfo_back));
        mTitleBar.getLeftButtonView().setBackgroundDrawable(
                getResources().getDrawable(R.drawable.newssdk_appdetail_common_title_icon_bg));
        mTitleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShare("detail_top");
            }
        });

        descriptionV = (TextView) findViewById(R.id.news_image_description);
        h5PageNumV = (TextView) findViewById(R.id.news_image_h5pageNum);
        View h5Save = findViewById(R.id.news_image_h5save);
        h5Save.setOnClickListener(this);
        mBottomContainer = findViewById(R.id.news_image_containerbar);
        mH5TipContainer = findViewById(R.id.news_image_h5tipcontainer);
        initCommentBar();
        viewPager = (SliderViewPager) findViewById(R.id.news_image_pager);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        // Handles swipe-to-dismiss from the first image by scrolling the window's decor view, and
        // forwards everything else to the pager.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                // Obtained on the first touch and kept in a field, so later gestures add to the
                // same tracker.
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                // Any touch on the pager dismisses the one-time guide overlay.
                if (null != guidView) {
                    contentV.removeView(guidView);
                    guidView = null;
                }
                mVelocityTracker.addMovement(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // mDownX is reset to 0 on ACTION_UP, and MOVE treats 0 as "not recorded".
                        mDownX = (int) event.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only on the first image: a rightward finger offset scrolls the decor
                        // view by the negative offset, so the window follows the finger. For
                        // example, down at 100 and move to 250 gives offset 150 and
                        // setScrollX(-150). Returning true consumes the move so the pager does not
                        // also page.
                        if (viewPager.getCurrentItem() == 0) {
                            int currentX = (int) event.getRawX();
                            // When DOWN was not seen, the first MOVE position becomes the origin.
                            if (mDownX == 0) {
                                mDownX = currentX;
                            }
                            int offset = currentX - mDownX;
                            if (offset > 0) {
                                View view = getWindow().getDecorView();
                                if (view != null) {
                                    ((ViewGroup) view).setScrollX(-offset);
                                    return true;
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        View view = getWindow().getDecorView();
                        // On release at the first image, a rightward fling faster than the minimum
                        // velocity animates the window off screen; otherwise the one-third-width
                        // rule decides between leaving and snapping back.
                        if (viewPager.getCurrentItem() == 0 && mVelocityTracker != null && view != null) {
                            // Units of 1000 give pixels per second, capped at the maximum fling
                            // velocity.
                            mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                            int tempVelocity = (int) mVelocityTracker.getXVelocity(0);
                            if (Math.abs(tempVelocity) > mMinimumVelocity && event.getRawX() - mDownX > 0) {
                                // ObjectAnimator finds setViewPagerTransX by the property name
                                // "viewPagerTransX", so renaming that setter breaks these
                                // animations. Reaching -screenWidth finishes the page.
                                ObjectAnimator oa = ObjectAnimator.ofInt(NewsImagePage.this, "viewPagerTransX", new int[]{
                                        ((ViewGroup) view).getScrollX(), -DensityUtil.getScreenWidth(NewsImagePage.this)});
                                oa.setDuration(300).start();
                                return true;
                            } else {
                                // Example: on a 1080 px screen the threshold is 360. A scroll of
                                // -400 animates to -1080 and finishes; a scroll of -200 animates
                                // back to 0.
                                int offsetThreshold = DensityUtil.getScreenWidth(NewsImagePage.this) / 3;
                                if (Math.abs(((ViewGroup) view).getScrollX()) > offsetThreshold) {
                                    ObjectAnimator oa = ObjectAnimator.ofInt(NewsImagePage.this, "viewPagerTransX",
                                            new int[]{((ViewGroup) view).getScrollX(), -DensityUtil.getScreenWidth(NewsImagePage.this)});
                                    oa.setDuration(300).start();
                                } else {
                                    ObjectAnimator oa = ObjectAnimator.ofInt(NewsImagePage.this, "viewPagerTransX", new int[]{
                                            ((ViewGroup) view).getScrollX(), 0});
                                    oa.setDuration(300).start();
                                }
                            }
                        }
                        // Resets the origin so the next gesture starts fresh.
                        mDownX = 0;
                        break;
                    default:
                        break;
                }
                // Feeds the event to the pager directly and returns its result; when that is true,
                // the view does not run its own onTouchEvent a second time.
                return viewPager.onTouchEvent(event);
            }
        });
        hasRequestEmbed = false;

        // Delivers MSG_RECOMMEND back to handleMsg on this activity.
        mHandler = new WeakHandler(this);

        mNetErrorView = (NetErrorView) findViewById(R.id.news_image_neterror);
        mNetErrorView.setContentGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        mNetErrorView.setStyle(true);
        mNetErrorView.setOnRetryClick(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // When offline, only a toast is shown; otherwise the last saved URL pair is
                // retried. A null retryRawUrl makes loadImageDetalByUrl return at once.
                if (!NetUtil.isConnected(NewsImagePage.this)) {
                    Toast.makeText(NewsImagePage.this, getResources().getString(R.string.net_no_connect_tips),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                loadImageDetalByUrl(retryRawUrl, retryDetailApi);
            }
        });
    }

    // 当前viewpager的transx
    public void setViewPagerTransX(int x) {
        // Setter driven by the dismiss animations. Intermediate values only scroll the window;
        // finish runs only when the value lands exactly on -screenWidth, so the snap-back to 0
        // never finishes.
        View view = getWindow().getDecorView();
        if (view != null) {
            ((ViewGroup) view).setScrollX(x);
        }
        if (x == -DensityUtil.getScreenWidth(this)) {
            finish();
        }
    }

    private void initCommentBar() {
        // 评论栏
        mCommentBar = (InfoPageCommentBar) findViewById(R.id.news_image_commentbar);
        mCommentBar.setStyle(true);
        // Opens the comment list for the loaded gallery. The sixth argument is true when the bar
        // shows zero comments, while the input box below always passes true. Nothing happens
        // before the gallery is loaded.
        mCommentBar.setCommentBtnClickL(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mImageWallData) {
                    CommentInfoPage.launch(NewsImagePage.this, 1, null, mImageWallData.wapurl,
                            mImageWallData.rptid, mCommentBar.getCommentNum() == 0, sceneCommData);
                }
            }
        });
        mCommentBar.setInputOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mImageWallData) {
                    CommentInfoPage.launch(NewsImagePage.this, 1, null, mImageWallData.wapurl,
                            mImageWallData.rptid, true, sceneCommData);
                }
            }
        });
        mCommentBar.setOnShareClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShare("detail_bottom");
            }
        });
        // initData runs after this and sets the bar visible again for loadType 1 and 3, whatever
        // was decided here.
        if (!NewsSDK.isSupportLogin()) {
            mCommentBar.setVisibility(View.GONE);
        }
    }

    private void initData() {
        try {
            Intent intent = getIntent();
            Bundle data = intent.getExtras();
            // A template in the intent wins; only when it is null are the extras checked, in the
            // order related, gallery JSON, simple. If the extras themselves are null, containsKey
            // throws, and the outer catch ends setup with loadType still 0.
            TemplateNews templateData = (TemplateNews) ActivityParamUtil.getTemplateWithIntent(intent);
            String url = null;
            if (templateData != null) {
                loadType = 1;
                url = templateData.rawurl;
                String detailApi = templateData.detail_api;
                mTemplate = templateData;
                // The listener is attached before loading, so onPageSelected fires once the async
                // result sets the adapter.
                viewPager.setOnPageChangeListener(this);
                loadImageDetalByUrl(url, detailApi);
            } else if (data.containsKey(EXTRA_KEY_RELATEIMAGE)) {
                String json = data.getString(EXTRA_KEY_RELATEIMAGE);
                String detailApi = null;
                // If the JSON is empty or does not parse, url stays null, loadImageDetalByUrl
                // returns at once, and loadType stays 0, which matches no visibility branch below.
                if (!TextUtils.isEmpty(json)) {
                    TemplateRelateImage itemData = TemplateRelateImage.createFromJsonString(json);
                    mTemplate = itemData;
                    if (itemData != null) {
                        url = itemData.url;
                        detailApi = itemData.detail_api;
                        loadType = 3;
                    }
                }
                viewPager.setOnPageChangeListener(this);
                loadImageDetalByUrl(url, detailApi);
            } else if (data.containsKey(EXTRA_KEY_IMAGEINFO)) {
                try {
                    String json = data.getString(EXTRA_KEY_IMAGEINFO);
                    // Parse errors are swallowed; a null result returns before the bars are set
                    // up, leaving the layout's default visibility.
                    mImageWallData = NewsImageInfo.create(new JSONObject(json));
                    // descEnable selects loadType 2.5, which shows description text, instead of 2,
                    // which shows only the page counter.
                    if (mImageWallData.descEnable) {
                        loadType = 2.5f;
                    } else {
                        loadType = 2;
                    }
                } catch (Throwable e) {
                }
                if (mImageWallData == null) {
                    return;
                }
                adapter = new SliderAdapter(NewsImagePage.this, mImageWallData);
                adapter.setOnItemTapListener(NewsImagePage.this);
                // No long-click dialog on this path; saving goes through the news_image_h5save
                // button instead.
                adapter.setOnItemLongClickListener(null);
                adapter.setChangeListener(this);
                viewPager.setAdapter(adapter);
                viewPager.setOnPageChangeListener(this);
                // The start index is checked against the adapter count here, with 0 included. The
                // simple path below uses > 0 because page 0 is already the default.
                if (mImageWallData.index >= 0 && mImageWallData.index < adapter.getCount()) {
                    viewPager.setCurrentItem(mImageWallData.index);
                    setPageNum(mImageWallData.index);
                    if(loadType==2.5f) {
                        setDescrption(mImageWallData, mImageWallData.index);
                    }

                } else {
                    setPageNum(0);
                }
            } else if (data.containsKey(EXTRA_KEY_SIMPLETYPE)) {
                loadType = 4;
                // Reads back the lists that startPageSimpleType stored with putSerializable.
                ArrayList<String> urls = data.getStringArrayList(EXTRA_KEY_SIMPLETYPE);
                ArrayList<String> thumbs = data.getStringArrayList(EXTRA_SUBKEY_THUMB);
                if(urls!=null) {
                    mImageWallData = new NewsImageInfo();
                    mImageWallData.imageList = new ArrayList<NewsImageInfo.ImageSingleData>();
                    for (int z=0;z<urls.size();z++) {
                        NewsImageInfo.ImageSingleData item = new NewsImageInfo.ImageSingleData();
                        item.url = urls.get(z);
                        // Thumbnails are paired with URLs by position; URLs beyond the end of the
                        // thumb list get no thumbnail.
                        if(thumbs!=null&&z>=0&&z<thumbs.size()) {
                            item.thumbUrl = thumbs.get(z);
                        }
                        mImageWallData.imageList.add(item);
                    }
                    // getInt returns 0 when startPageSimpleType did not store a position.
                    mImageWallData.index = data.getInt(EXTRA_SUBKEY_POSITION);
                    adapter = new SliderAdapter(NewsImagePage.this, mImageWallData);
                    adapter.setOnItemTapListener(NewsImagePage.this);
                    adapter.setOnItemLongClickListener(NewsImagePage.this);
                    adapter.setChangeListener(this);
                    viewPager.setAdapter(adapter);
                    if(mImageWallData.index>0&&mImageWallData.index<adapter.getCount()) {
                        viewPager.setCurrentItem(mImageWallData.index);
                        setPageNum(mImageWallData.index);
                    } else {
                        setPageNum(0);
                    }

                }
            }
            // Applies the bar layout for each loadType; loadType 0, left by a failed related
            // parse, matches none of these branches.
            if (loadType == 2) {
                // h5图集，无描述
                mTitleBar.setVisibility(View.GONE);
                mBottomContainer.setVisibility(View.VISIBLE);
                descriptionV.setVisibility(View.GONE);
                mCommentBar.setVisibility(View.GONE);
                // The h5 tip container holds the save button and page counter used on the
                // JSON-launched paths.
                mH5TipContainer.setVisibility(View.VISIBLE);
            } else if (loadType == 2.5) {
                // h5图集，带描述
                mTitleBar.setVisibility(View.GONE);
                mBottomContainer.setVisibility(View.VISIBLE);
                descriptionV.setVisibility(View.VISIBLE);
                mCommentBar.setVisibility(View.GONE);
                mH5TipContainer.setVisibility(View.VISIBLE);
            } else if (loadType == 1 || loadType == 3) {
                mTitleBar.setVisibility(View.VISIBLE);
                mBottomContainer.setVisibility(View.VISIBLE);
                descriptionV.setVisibility(View.VISIBLE);
                mCommentBar.setVisibility(View.VISIBLE);
                mH5TipContainer.setVisibility(View.GONE);
            } else if(loadType == 4) {
                mTitleBar.setVisibility(View.GONE);
                mBottomContainer.setVisibility(View.GONE);
            }
            //埋点开始
            if(loadType==1||loadType==3) {
                if(!TextUtils.isEmpty(url)) {
                    timeData = new TimeCalcSecMana.TimeSecData(2, url, 0);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Appends one false flag per image; reportEachPv indexes this list by zero-based position.
     * Each successful load appends rather than clears, so earlier entries keep their state.
     */
    final void initPvReport() {
        if(mImageWallData!=null&&mImageWallData.imageList!=null) {
            for(int z=0;z<mImageWallData.imageList.size();z++) {
                isPvReported.add(false);
            }
        }
    }
    /**
     * A null url returns without showing the error view.
     */
    final void loadImageDetalByUrl(final String url, final String detailApi) {
        if (url == null) {
            return;
        }
        // Hands any running detail task to checkTaskAndCancle before replacing it.
        Tools.checkTaskAndCancle(true, infoTask);
        infoTask = new AsyncTask<String, Integer, NewsImageInfo>() {
            @Override
            protected NewsImageInfo doInBackground(String... params) {
                try {
                    String requestUrl = detailApi;
                    // Without a detail api, the request is built from the SDK image-detail
                    // endpoint with f=json, sign set to the app key, the URL-encoded raw url, and
                    // u set to the mid. With a detail api, only its "u" parameter is replaced with
                    // the mid.
                    if (TextUtils.isEmpty(detailApi)) {
                        requestUrl = SdkConst.getNewsImageDetailUrl() + "?f=json&sign=" + NewsSDK.getAppKey() +
                                "&url=" + URLEncoder.encode(url, "UTF-8") + "&u=" + NewsSDK.getMid();
                    } else {
                        requestUrl = HttpUtil.replaceParams(detailApi, "u", NewsSDK.getMid());
                    }
                    // Written on the background thread; the retry button reads them later on the
                    // main thread.
                    retryRawUrl = url;
                    retryDetailApi = requestUrl;
                    String content = HttpUtil.getContentByGet(requestUrl, false);
                    // Any network or JSON exception falls through to null, which shows the error
                    // view.
                    return NewsImageInfo.create(new JSONObject(content));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                // Hides a previous error before a new attempt.
                mNetErrorView.setVisibility(View.GONE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(NewsImageInfo result) {
                if (result != null) {
                    mNetErrorView.setVisibility(View.GONE);
                    mImageWallData = result;
                    adapter = new SliderAdapter(NewsImagePage.this, result);
                    adapter.setOnItemTapListener(NewsImagePage.this);
                    // This task is reached only with loadType 1 or 3, so the long-click save
                    // dialog is always attached here.
                    if(loadType != 2) {
                        adapter.setOnItemLongClickListener(NewsImagePage.this);
                    }
                    adapter.setChangeListener(NewsImagePage.this);
                    viewPager.setAdapter(adapter);
                    // setCurrentItem is not called on this path, so the pager opens on page 0 and
                    // the description matches it.
                    setDescrption(mImageWallData, 0);
                    LikeData likeData = new LikeData(mImageWallData.title, mImageWallData.wapurl);
                    // The comment bar is initialised before the count load, so the count task has
                    // a bar to update.
                    mCommentBar.startInitData(mImageWallData.wapurl, mImageWallData.rptid, likeData);
                    loadCommentNum(mImageWallData.wapurl, mImageWallData.rptid);
                    // The flag list must be filled before reportEachPv(1) reads it; the argument
                    // is one-based, so this reports the first image.
                    initPvReport();
                    reportEachPv(1);
                } else {
                    mNetErrorView.setVisibility(View.VISIBLE);
                }
                super.onPostExecute(result);
            }
        };

        infoTask.execute("");
    }

    final void setDescrption(NewsImageInfo data, int i) {
        try {
            if(data==null||data.imageList == null) {
                return;
            }
            SpannableString sps = new SpannableString("");
            // Outside 2.5, the text is a counter prefix plus the description, and the denominator
            // is drawn at 12 dp. For i=2 with 10 images the prefix is "3/10  ", others=2 and
            // endIndex=5, so the span covers "10 ".
            if(loadType != 2.5f) {
                String firstPre = (i + 1) + "/" + data.imageList.size() + "  ";
                int others = firstPre.indexOf("/") + 1;
                int endIndex = firstPre.length()-1;
                String content = firstPre + data.imageList.get(i).desc;
                sps = new SpannableString(content);
                int newFontSize = DensityUtil.dip2px(getApplicationContext(), 12);
                sps.setSpan(new AbsoluteSizeSpan(newFontSize), others, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // At 2.5 the counter lives in h5PageNumV (see setPageNum), so only the description
                // is shown here.
                String content = data.imageList.get(i).desc;
                sps = new SpannableString(content);
            }
            // Reset on each call so scrolling enabled for a long text does not carry over to a
            // short one.
            descriptionV.setMovementMethod(null);
            String content = sps.toString();
            Paint paint = descriptionV.getPaint();
            if (paint != null) {
                Rect rect = new Rect();
                // Estimates the wrapped height as total text width times line height divided by
                // the available width (screen minus 24 dp). For example, 5000 px of text, 50 px
                // lines and 1000 px width give 250 px; scrolling is turned on only when that
                // reaches 200 dp minus the paddings and one line.
                paint.getTextBounds(content, 0, content.length(), rect);
                if (!rect.isEmpty()) {
                    int width = DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(this, 24);
                    int lineHeight = descriptionV.getLineHeight();
                    int maxHeight = DensityUtil.dip2px(this, 200) - descriptionV.getPaddingTop()
                            - descriptionV.getPaddingBottom() - lineHeight;
                    if (rect.width() * lineHeight / width >= maxHeight) {
                        descriptionV.setMovementMethod(ScrollingMovementMethod.getInstance());
                    }
                }
            }
            descriptionV.setText(sps);
            // Each new page's text starts scrolled to the top.
            descriptionV.scrollTo(0, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void setPageNum(int index) {
        // Needs mImageWallData and its imageList to be set. For index 0 of 8, the text is "1/8"
        // and the 12 dp span covers "8".
        String firstPre = (index + 1) + "/" + mImageWallData.imageList.size();
        SpannableString sps = new SpannableString(firstPre);
        int others = firstPre.indexOf("/") + 1;
        int endIndex = firstPre.length();
        int newFontSize = DensityUtil.dip2px(getApplicationContext(), 12);
        sps.setSpan(new AbsoluteSizeSpan(newFontSize), others, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        h5PageNumV.setText(sps);
    }

    final void loadCommentNum(final String pageUrl, final String rptid) {
        Tools.checkTaskAndCancle(true, commentCountTask);
        commentCountTask = new AsyncTask<String, Integer, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                // Takes the larger of the server count and the locally persisted count, then
                // stores the result back, so a locally higher count is never lowered.
                int cnt1 = CommentsHelper.getCommentNum(NewsImagePage.this, pageUrl, rptid);
                int cnt2 = NewsStatusPersistence.getCommentNum(pageUrl);
                return Math.max(cnt1, cnt2);
            }

            @Override
            protected void onPostExecute(Integer result) {
                try {
                    mCommentBar.setCommentNum(result);
                    NewsStatusPersistence.setCommentNum(pageUrl, result);
                } catch (Exception e) {
                }
                super.onPostExecute(result);
            }
        };
        commentCountTask.execute("");
    }

    /**
     * Fades the bars out over 300 ms while setting them GONE at once. showingTitleBar records the
     * choice so onPageSelected can keep it across pages.
     */
    private void hideDescirption() {
        mBottomContainer.clearAnimation();
        AlphaAnimation disappearAlpha = new AlphaAnimation(1, 0);
        disappearAlpha.setDuration(300);
        mBottomContainer.startAnimation(disappearAlpha);
        mBottomContainer.setVisibility(View.GONE);
        mTitleBar.startAnimation(disappearAlpha);
        mTitleBar.setVisibility(View.GONE);
        showingTitleBar = false;
    }

    /**
     * Unlike hideDescirption, this also makes descriptionV visible, in case the recommendation
     * page hid it.
     */
    private void showDescirption() {
        mBottomContainer.clearAnimation();
        AlphaAnimation disappearAlpha = new AlphaAnimation(0, 1);
        disappearAlpha.setDuration(300);
        mBottomContainer.startAnimation(disappearAlpha);
        mBottomContainer.setVisibility(View.VISIBLE);
        descriptionV.setVisibility(View.VISIBLE);
        mTitleBar.startAnimation(disappearAlpha);
        mTitleBar.setVisibility(View.VISIBLE);
        showingTitleBar = true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        try {
        	// A null item view means the selected page is the appended recommendation page,
        	// handled in the else branch.
        	ImageWallItemView itemView = adapter.getItemView(position);
            if (itemView != null) {
                mDragDownRoot.setDragEnable(false);
                if (loadType == 1 || loadType == 3) {
                    setDescrption(itemView.getNewsItemData(), position);
                    mTitleBar.setSolidTextView("");
                    int visibles = 0;
                    visibles += mBottomContainer.getVisibility() == View.VISIBLE ? 1 : 0;
                    visibles += mTitleBar.getVisibility() == View.VISIBLE ? 1 : 0;
                    visibles += showingTitleBar ? 1 : 0;
                    if (visibles != 0 || visibles != 3) {
                        // Reapplies the shown or hidden state from the last tap, and restores the
                        // share button that the recommendation page hid.
                        if (showingTitleBar) {
                            mBottomContainer.setVisibility(View.VISIBLE);
                            descriptionV.setVisibility(View.VISIBLE);
                            mTitleBar.setVisibility(View.VISIBLE);
                            showingTitleBar = true;
                            mTitleBar.setSolidTextView("");
                            mTitleBar.showRightButton(true);
                            mTitleBar.setRightButton(getResources().getDrawable(R.drawable.newssdk_setting_button_image));
                        } else {
                            mBottomContainer.setVisibility(View.GONE);
                            mTitleBar.setVisibility(View.GONE);
                            showingTitleBar = false;
                        }
                    }
                    // Whenever end3 holds, position is also at least count-5, so (mid || realMid)
                    // is always true then; the request fires on the first selected page among the
                    // last four, except page 0. With 10 images that is pages 6 to 9.
                    boolean end3 = position >= adapter.getCount() - 4;
                    boolean mid = position < adapter.getCount() / 2;
                    boolean realMid = !mid && position >= adapter.getCount() - 5;
                    if (!hasRequestEmbed && end3 && (mid || realMid) && position > 0) {
                        hasRequestEmbed = true;
                        loadRecommendImage();
                    }
                    // reportEachPv takes a one-based index.
                    reportEachPv(position+1);
                } else if (loadType == 2.5) {
                    setPageNum(position);
                    setDescrption(itemView.getNewsItemData(), position);
                } else {
                    setPageNum(position);
                }
            } else {
                // On the recommendation page, drag-down is enabled so a pull can close the page;
                // the title shows a fixed label and the description and share button are hidden.
                mDragDownRoot.setDragEnable(true);
                mTitleBar.setVisibility(View.VISIBLE);
                mBottomContainer.setVisibility(View.VISIBLE);
                descriptionV.setVisibility(View.GONE);
                mTitleBar.setSolidTextView(getResources().getString(R.string.news_imagerecommend));
                mTitleBar.setTitleSolidTextViewColor(getResources().getColor(R.color.white));
                mTitleBar.showRightButton(false);
                // The guide is shown once per install, tracked by the "image_guided" preference,
                // which is set before the view is inflated.
                if (!DefaultPref.getBoolean(this, "image_guided", false)) {
                    DefaultPref.setBoolean(this, "image_guided", true);
                    guidView = View.inflate(this, R.layout.newssdk_tip_dragdown, null);
                    guidView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this,
                            190)));
                    contentV.addView(guidView);
                    AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.newssdk_imgguide_in);
                    guidView.startAnimation(animationSet);
                }
                // The page-level view is reported on every visit to the recommendation page; each
                // recommended item is reported only once, through its pv_reported flag.
                ReportManager.reportNewsPvUrlByTem(this, mTemplate, "relate", ReportMessageMaker.recommendPicsExtraPv());
                if(mRecommend!=null&&mRecommend.size()>0) {
                    for(final TemplateBase data:mRecommend) {
                        if(!data.pv_reported) {
                            // Each item is cast to TemplateRelateImage to read its url.
                            ReportManager.reportNewsPvUrlByTem(this, data, "relate", "",
                                    ((TemplateRelateImage)data).url, ReportMessageMaker.recommendPicsExtra());
                            data.pv_reported = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Starts true, matching the bars that initData shows for the template paths.
     */
    private boolean showingTitleBar = true;

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // On the non-template paths a tap closes the page; on paths 1 and 3 it toggles the bars,
        // keyed on the title bar's current visibility.
        if (loadType != 1 && loadType!=3) {
            finish();
        } else {
            if (mTitleBar.getVisibility() == View.VISIBLE) {
                hideDescirption();
            } else {
                showDescirption();
            }
        }
    }

    private void loadRecommendImage() {
        if (mImageWallData == null) {
            return;
        }
        // Nothing is requested when relateUrl is empty. The response is always forwarded as
        // MSG_RECOMMEND with the list as obj, whatever the errorCode.
        if (!TextUtils.isEmpty(mImageWallData.relateUrl)) {
            RequestManager.requestRelateImage(this, mImageWallData.relateUrl, new RequestManager.Listener() {
                @Override
                public void onResponse(RequestBase request, List<TemplateBase> data, int errorCode) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_RECOMMEND;
                    msg.obj = data;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    @Override
    public void handleMsg(Message msg) {
        try {
            switch (msg.what) {
                case MSG_RECOMMEND: {
                    List<TemplateBase> recommend = (List<TemplateBase>) msg.obj;
                    // A null or empty list appends nothing. Otherwise the grid is wrapped in a
                    // ScrollView padded by the title bar height on top and 46 dp at the bottom,
                    // and becomes the adapter's final page.
                    if (recommend != null && recommend.size() > 0) {
                        mRecommend = recommend;
                        MultiListContainer lay = new MultiListContainer(this, recommend, 2,
                                DensityUtil.dip2px(this, 4));
                        ScrollView sv = new ScrollView(this);
                        sv.addView(lay);
                        sv.setVerticalScrollBarEnabled(false);
                        sv.setPadding(0, mTitleBar.getHeight(), 0, DensityUtil.dip2px(this, 46));
                        adapter.setEndSubView(sv);
                    }
                }

                // MSG_RECOMMEND falls through to here, where it only breaks.
                default:
                    break;
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onClick(View v) {
        try {
            final int id = v.getId();
            // 1.保存图片
            if (id == R.id.news_image_h5save) {
                // Only the save button is handled here, and it needs a network connection.
                if (!NetUtil.isConnected(this)) {
                    Toast.makeText(this, getString(R.string.video_error_net), Toast.LENGTH_SHORT).show();
                    return;
                }
                int position = viewPager.getCurrentItem();
                if (mImageWallData != null) {
                    // Saves the image on the current pager page.
                    String url = mImageWallData.imageList.get(position).url;
                    if (!TextUtils.isEmpty(url)) {
                        downloadImage(url);
                        // Reports the save click with the image url.
                        ReportManager.reportNewsNormalClickBySceneCo(this, sceneCommData, "pic_save", "t_detail",
                                SdkConst.getNewsCommonRuntimeReportUrl(), url, "");
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void downloadImage(final String url) {
        // One download runs at a time; the previous task is handed to checkTaskAndCancle first.
        Tools.checkTaskAndCancle(true, imageDownTask);
        imageDownTask = new AsyncTask<String, Integer, File>() {

            @Override
            protected File doInBackground(String... params) {
                return BitmapUtil.saveImage(url);
            }

            @Override
            protected void onPostExecute(File result) {
                try {
                    // A toast and a media-store update follow only when the saved file exists; a
                    // failed save stays silent.
                    if (result != null && result.exists()) {
                        Toast.makeText(NewsImagePage.this, "已保存至sd卡360/images文件夹下", Toast.LENGTH_SHORT).show();
                        Tools.notifyMediaStoreUpdate(NewsImagePage.this, result.getAbsolutePath(), result.getName());
                    }
                } catch (Exception e) {
                }
                super.onPostExecute(result);
            }
        };
        imageDownTask.execute("");
    }

    final void doShare(final String place) {
        try {
            // Does nothing until a gallery is loaded.
            if (mImageWallData != null) {

                ShareNewsData param = new ShareNewsData();
                param.title = mImageWallData.title;
                param.share_url = mImageWallData.shareUrl;
                param.url = mImageWallData.shareUrl;
                param.type = "tuji";
                try {
                    // An empty image list throws here; the error is caught and the first-image and
                    // content fields stay unset.
                    param.first_image_url = mImageWallData.imageList.get(0).url;
                    param.content = mImageWallData.imageList.get(0).desc;
                } catch (Throwable e) {
                }
                param.reportData = new ReportData();
                // The report scene fields are copied from mTemplate; source is copied only when it
                // is a TemplateNews.
                param.reportData.scene = mTemplate.scene;
                param.reportData.subscene = mTemplate.subscene;
                param.reportData.referScene = mTemplate.referScene;
                param.reportData.referSubscene = mTemplate.referSubscene;
                param.reportData.rootScene = mTemplate.rootScene;
                param.reportData.rootSubscene = mTemplate.rootSubscene;
                param.reportData.stype = mTemplate.stype;
                if (mTemplate instanceof TemplateNews) {
                    param.reportData.source = ((TemplateNews) mTemplate).source;
                }
                param.reportData.handleUrl = param.url;
                param.sharePosition = place;
                // The share popup is anchored to the title bar.
                SharePopupWindow window = SharePopupWindow.create(this, mTitleBar, null, false);
                window.show(param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -1000 means "not captured yet". onLocationChange records the real top on the first drag
     * callback, and onFinishScroll resets it.
     */
    private int titleTop = -1000;
    private int bottombarTop = -1000;

    @Override
    public void onLocationChange(int yOffset, int ySum) {
        // During a drag, the title bar moves up by |yOffset| and the bottom bar moves down by the
        // same amount; for example, yOffset 200 moves a title bar at top 0 to -200.
        if (titleTop < 0) {
            titleTop = mTitleBar.getTop();
        }
        setDragFrame(mTitleBar, titleTop, yOffset, true);
        if (bottombarTop < 0) {
            bottombarTop = mBottomContainer.getTop();
        }
        setDragFrame(mBottomContainer, bottombarTop, yOffset, false);
        setAlpha(mAlphaBg, yOffset, ySum);
    }

    @Override
    public void onFinishScroll(boolean finish) {
        // Resets the saved tops so the next drag reads them again.
        bottombarTop = -1000;
        titleTop = -1000;
        if (finish) {
            mAlphaBg.setAlpha(0);
            finish();
        } else {
            // setDragFrame moved the bars with layout() alone, so a new layout pass puts them
            // back; setAlpha with offset 0 restores full opacity.
            mTitleBar.requestLayout();
            mBottomContainer.requestLayout();
            mH5TipContainer.requestLayout();
            setAlpha(mAlphaBg, 0, 0);
        }
    }

    @Override
    public void onThemeChanged(int newTheme, int curTheme) {
    }

    private void setDragFrame(View target, int startTop, int distance, boolean isOut) {
        // Moves the view by calling layout() directly, without touching its layout params, keeping
        // its height.
        int top = startTop + (isOut ? -Math.abs(distance) : Math.abs(distance));
        int bottom = target.getHeight() + top;
        target.layout(target.getLeft(), top, target.getRight(), bottom);
    }

    private void setAlpha(View target, int offset, int totalOffset) {
        // Example: with a 2000 px screen, an offset of 500 gives an alpha of 0.75.
        float alpha = 1.0f - Math.abs(offset) * 1.0f / screenHeight;
        target.setAlpha(alpha);
    }

    @Override
    public boolean onLongClick(View v) {
        String url = null;
        // The image URL is taken from the view's tag; with no tag, the dialog gets a null URL.
        // Returning true consumes the long click.
        Object tag = v.getTag();
        if (tag != null) {
            url = tag.toString();
        }
        ImageOperationDialog dlg = new ImageOperationDialog(this);
        dlg.setImageUrlToDown(url);
        dlg.setSceneCommData(sceneCommData);
        dlg.show();
        return true;
    }

    final void reportEachPv(int index) {
        // Only the template paths report per-image views, and only once wapurl is known.
        if (loadType != 1 && loadType != 3) {
            return;
        }
        if (mImageWallData == null || TextUtils.isEmpty(mImageWallData.wapurl)) {
            return;
        }
        // Converts the one-based page number to a zero-based flag slot, so index 1 reads slot 0.
        index = index-1;
        // Relies on initPvReport having filled the flag list, which onPostExecute does before its
        // first call.
        if (isPvReported.get(index)) {
            return;
        }
        if (mImageWallData.imageList == null) {
            return;
        }
        int sum = mImageWallData.imageList.size();
        if (sum <= 0) {
            return;
        }
        ReportManager.reportNewsNormalClickByTem(this, mTemplate, "p_count", "p_detail",
                SdkConst.getNewsCommonRuntimeReportUrl(), mImageWallData.wapurl,
                ReportMessageMaker.picReportExtra(index+1, sum));
        // Marked after reporting, so each image is reported only once.
        isPvReported.set(index, true);
    }


    private List<Boolean> isPvReported = new ArrayList<Boolean>();

    /**
     * Created with the activity, so it uses the looper of the thread that builds the activity.
     */
    private final LoopHandler mLoopHandler = new LoopHandler(this);
    /**
     * Holds the activity only through a WeakReference, so delayed messages in the queue keep no
     * strong reference to it.
     */
    static class LoopHandler extends Handler {
        public static final int MSG_ON_TIMER = 0;
        public static final int MSG_ON_READ_TIMER = 1;

        /**
         * Periods in milliseconds: 10 s for the running timer and 120 s for the read timer.
         */
        public static final int LOOP_CHECK_TIME = 10 * 1000;
        public static final int LOOP_CHECK_READ_TIME = 120 * 1000;

        private final WeakReference<NewsImagePage> outer;

        public LoopHandler(NewsImagePage outer) {
            this.outer = new WeakReference<NewsImagePage>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsImagePage outerActivity = outer.get();
            if (outerActivity == null) {
                return;
            }
            switch (msg.what) {
            case LoopHandler.MSG_ON_TIMER:
                // Each tick removes any duplicate before reposting itself, so at most one message
                // of each kind stays pending even when onCreate and onResume both post one.
                removeMessages(LoopHandler.MSG_ON_TIMER);
                outerActivity.handleTimer();
                sendEmptyMessageDelayed(LoopHandler.MSG_ON_TIMER, LOOP_CHECK_TIME);
                break;
            case MSG_ON_READ_TIMER:
                removeMessages(MSG_ON_READ_TIMER);
                outerActivity.handleReadTimer();
                sendEmptyMessageDelayed(MSG_ON_READ_TIMER, LOOP_CHECK_READ_TIME);
                break;

            default:
                break;
            }
        }
    }

    private void handleTimer() {
        if (sceneCommData != null && mActivityStatus == 3) {
            // Adds 10 seconds per tick, under type 2, only while the page is resumed.
            TimeCalcManager.addSecond(sceneCommData, 2, LoopHandler.LOOP_CHECK_TIME / 1000);
        }
    }

    private void handleReadTimer() {
        if (sceneCommData != null && timeData != null && mActivityStatus == 3) {
            // Each tick reports one full 120-second read interval through timeData.
            timeData.readTime = LoopHandler.LOOP_CHECK_READ_TIME / 1000;
            TimeCalcSecMana.addTime(sceneCommData,timeData);
        }
    }

    //-手势处理部分start
    int mDownX;

    /**
     * Fling thresholds in pixels per second, taken from ViewConfiguration in onCreate.
     */
    int mMinimumVelocity;

    int mMaximumVelocity;

    VelocityTracker mVelocityTracker;
}
