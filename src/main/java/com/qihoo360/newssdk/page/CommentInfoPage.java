/*
 * Shows a comment list in one of two modes chosen by an intent extra: mode 1 lists an article's
 * hot and latest comments, and mode 0 shows one parent comment as a list header with its replies
 * below it. initData reads the extras and sets up the chosen mode. It then calls loadNext, whose
 * AsyncTask fetches pages of comments and feeds them into CommentAdapter, a mixed list of comment
 * objects and marker strings. Tapping the bottom bar, an empty placeholder or a reply opens a
 * shared CommentInputDialog, and sendComment posts the text and inserts the result at the top of
 * the latest section. Comments sent here are merged with a per-key disk cache, which onDestroy
 * writes back when it has changed.
 */
package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.comment.CommentInputDialog;
import com.qihoo360.newssdk.comment.CommentListView;
import com.qihoo360.newssdk.comment.CommentOperationDialog;
import com.qihoo360.newssdk.comment.CommentUtils;
import com.qihoo360.newssdk.comment.InfoCommentItemView;
import com.qihoo360.newssdk.comment.model.CommentListReturn;
import com.qihoo360.newssdk.comment.model.CommentSendReturn;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.display.BackgroundManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;
import com.qihoo360.newssdk.ui.common.EmptyCommentView;
import com.qihoo360.newssdk.ui.common.NetErrorView;
import com.qihoo360.newssdk.ui.photowall.DragRightDownLayout;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.video.net.CommentsHelper;
import com.qihoo360.newssdk.video.widget.SimpleBaseAdapter;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.action.ActivityParamUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One activity acts as the click, item, scroll, paging and theme listener for its own views, so
 * every callback below runs on the main thread against the same fields.
 */
public class CommentInfoPage extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        CommentListView.OnInterceptScrollListener, CommentListView.OnLoadNextPageListener,
        CommentListView.OnRefreshListener,
        ThemeChangeInterface {

    /**
     * Bundle keys shared by launch, which writes them, and initData, which reads them back.
     */
    private static final String EXTRA_KEY_COMMENT_INFO_LOADTYPE = "comment_info_page_loadtype";
    private static final String EXTRA_KEY_COMMENT_INFO_RAWURL = "comment_info_page_rawurl";
    private static final String EXTRA_KEY_COMMENT_INFO_RPTID = "comment_info_page_rptid";
    private static final String EXTRA_KEY_COMMENT_INFO_COMMENT_DATA = "comment_info_page_comment_data";
    private static final String EXTRA_KEY_COMMENT_INFO_INPUTTYPE = "comment_info_page_input_outtype";

    private CommonTitleBar mTitleBar;
    CommentListView mListView;
    CommentAdapter mAdapter;
    CommentInputDialog mInputDailog;
    TextView mZanBtn;
    private TextView mHintText;

    /**
     * 0 means the replies of mInfoCommentData are listed with that comment as a header; 1 means
     * the whole article's comments are listed. Missing extras leave it at 0.
     */
    int loadType;
    String rawUrl;
    String rptid;
    /**
     * Parsed from the JSON string that launch stores. Loading in mode 0 reads its id on the
     * background thread, so if it is null the request throws, the task returns null and the empty
     * placeholder is shown.
     */
    InfoCommentData mInfoCommentData;
    /**
     * Header view for the parent comment, created only in mode 0 when comment data was passed. A
     * successful send raises its reply count, and the zan button forwards likes to it.
     */
    InfoCommentItemView parentView;
    /**
     * Set when a reply is tapped in mode 0 so the next send answers that reply. The dialog's
     * dismiss listener clears it, so a later open posts to the parent again.
     */
    InfoCommentData childCommentToReply;

    /**
     * Disk cache key: rawUrl in mode 1 or the parent comment id in mode 0, assigned on every
     * background load.
     */
    String cacheId;
    List<InfoCommentData> cacheList;
    /**
     * Makes sure the disk cache is read and merged only once, on the first load that returns a
     * non-null result.
     */
    boolean hasCheckCache;
    /**
     * Set when the cached list differs from disk, either after the merge changed it or after a
     * sent comment was prepended. onDestroy writes the cache only when this is set.
     */
    boolean needSaveCache;

    /**
     * 1-based page requested by the next load. It advances only after a page returns at least one
     * comment, so a failed page is requested again on retry.
     */
    int pageNum = 1;
    /**
     * Page size sent to the server, and also the threshold below which load-more is switched off.
     */
    private final int num = 5;
    /**
     * Section header strings are stored as rows in the adapter, and the adapter finds them by
     * equality with these fields. A header row therefore only works if its text matches the
     * field's current value.
     */
    String tipRefresh = "最新评论";
    String tipHot = "热门评论";
    private final String tipNoNet = "网络不给力";

    private final String tipNoComments = "暂无评论";

    private View mRootView;
    private DragRightDownLayout rootContainer;
    private int mTheme;
    private SceneCommData sceneCommData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sceneCommData may be null. In that case the force-on-top and fullscreen checks are
        // skipped and the theme for scene 0, subscene 0 is used.
        sceneCommData = ActivityParamUtil.getSceneCommDataWithIntent(getIntent());
        // A scene marked force-on-top gets flags that let the page show over the lock screen,
        // dismiss the keyguard and run fullscreen. The flags are set on the attributes object
        // returned by the window.
        if (sceneCommData != null && GlobalControlManager.getForceShowOnTopStatus(sceneCommData.scene, sceneCommData.subscene)) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            attrs.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

        }

        if (sceneCommData != null && GlobalControlManager.getForceShowFullscreenStatus(sceneCommData.scene, sceneCommData.subscene)) {
            getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        if (sceneCommData != null) {
            mTheme = ThemeManager.getThemeRStyleWithScene(sceneCommData.scene, sceneCommData.subscene);
        } else {
            mTheme = ThemeManager.getThemeRStyleWithScene(0, 0);
        }

        // Keeps the keyboard hidden and the layout unresized when the page opens. Failures here
        // are ignored, so the rest of the setup still runs.
        try {
            getWindow().setFormat(PixelFormat.TRANSPARENT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } catch (Exception e) {

        }

        mRootView = View.inflate(this, R.layout.newssdk_activity_commentlist, null);
        // The inflated layout is wrapped in a drag container. A drag that completes with mark true
        // closes the page, which gives a swipe-to-dismiss gesture.
        rootContainer = new DragRightDownLayout(this);
        rootContainer.addView(mRootView);
        rootContainer.setDragEnable(true, false);
        rootContainer.setChangeListener(new DragRightDownLayout.OnDragListener() {
            @Override
            public void onScrollFinish(boolean mark) {
                if (mark) {
                    finish();
                }
            }
        });
        setContentView(rootContainer);
        // Views must exist before initData, which reads mZanBtn, mListView, mTypeTipV and
        // mTitleBar and starts the first load.
        initView();
        initData();

        // Slide-in entrance played on the container. The fill flags keep the animation's start and
        // end transforms in place outside its running time.
        AnimationSet rightIn = (AnimationSet) AnimationUtils
                .loadAnimation(this,
                        R.anim.newssdk_activity_right_in);
        rightIn.setFillAfter(true);
        rightIn.setFillBefore(true);
        rootContainer.startAnimation(rightIn);

        updateTheme(mTheme);
    }

    @Override
    protected void onResume() {
        // Rebinds the visible rows each time the page comes back to the foreground, so item views
        // redraw from the current comment objects.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Flushes the merged or appended cacheList to disk under cacheId. This happens only if a
        // merge changed it or a comment was sent here.
        if (needSaveCache) {
            CommentUtils.writeCachetoDisk(this, cacheId, cacheList);
        }
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        mTitleBar = (CommonTitleBar) findViewById(R.id.commentlist_title_bar);
        mTitleBar.getRootView().setBackgroundColor(Color.WHITE);
        mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_back_button_image_detail));
        mTitleBar.setLeftButtonOnClickListener(this);
        mTitleBar.getSolidTextView().setTextColor(
                getResources().getColor(R.color.common_titlebar_solidtext));
        mTitleBar.getSolidTextView().setTextSize(17);
        mTitleBar.setSolidTextView(getResources().getString(
                R.string.comment_info));
        mTitleBar.showRightButton(false);
        mTitleBar.hideDividerView();

        initCommentBar();

        mListView = (CommentListView) findViewById(R.id.commentlist_refreshlist);
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadNextPageListener(this);
        mListView.setFooterDividersEnabled(false);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setOnInterceptScrollListener(this);
        mTypeTipV = (TextView) findViewById(R.id.commentlist_typetip);

    }

    private void initCommentBar() {
        mHintText = (TextView) findViewById(R.id.commentlist_inputhinttext);
        mHintText.setHintTextColor(getResources().getColor(R.color.news_comment_inputhint));
        mHintText.setOnClickListener(this);
        mZanBtn = (TextView) findViewById(R.id.commentlist_zanbtn);
        mZanBtn.setOnClickListener(this);
        // Without login support the whole bottom bar, with its input hint and zan button, is
        // hidden, so commenting is only reachable through the empty placeholder. That placeholder
        // also checks login support.
        if (!NewsSDK.isSupportLogin()) {
            findViewById(R.id.commentlist_bottombar).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the extras, sets up the mode, then starts the first load. Any exception returns before
     * loadNext, which leaves the list empty with no loading indicator.
     */
    private void initData() {
        try {
            Bundle extras = ActivityParamUtil.getExtrasWithIntent(getIntent());
            if (extras != null) {
                loadType = extras.getInt(EXTRA_KEY_COMMENT_INFO_LOADTYPE, 0);//0单个父评论 1评论
                rawUrl = extras.getString(EXTRA_KEY_COMMENT_INFO_RAWURL);
                rptid = extras.getString(EXTRA_KEY_COMMENT_INFO_RPTID);
                String iefString = extras.getString(EXTRA_KEY_COMMENT_INFO_COMMENT_DATA);
                if (!TextUtils.isEmpty(iefString)) {
                    mInfoCommentData = InfoCommentData.create(new JSONObject(iefString));
                }
            }
            // Theme attributes come from the current theme style. If none are returned, the color
            // resources read just before are kept.
            TypedArray typedArray = getResources().obtainTypedArray(mTheme);
            // Mode 0 adds the parent comment as a list header and turns off pull-to-refresh, so
            // onRefresh cannot fire. tipRefresh is replaced before any row is added, so the header
            // later added by loadNext matches what getItemViewType compares against.
            if (loadType == 0) {
                showParentComment(mInfoCommentData);
                mListView.setPullRefreshEnable(false);
                mZanBtn.setVisibility(View.VISIBLE);
                int bg = getResources().getColor(R.color.news_comment_bg_gray);
                if (typedArray != null) {
                    bg = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_comment_info_bg, 0xf3f4f5);
                }
                mListView.setBackgroundColor(bg);
                mTypeTipV.setBackgroundColor(bg);
                tipRefresh = "全部评论";
                mTitleBar.setSolidTextView(getResources().getString(
                        R.string.comment_info));
            } else {
                mZanBtn.setVisibility(View.GONE);
                mListView.setPullRefreshEnable(true);
                mTitleBar.setSolidTextView("");
                int bg = getResources().getColor(R.color.news_comment_bg);
                if (typedArray != null) {
                    bg = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_comment_info_adapter_bg, 0xffffff);
                }
                mListView.setBackgroundColor(bg);
                mTypeTipV.setBackgroundColor(bg);
                tipRefresh = "最新评论";
            }
            // When the caller asked for input at once, the dialog opens 100 ms later through a
            // post on mHintText rather than inside onCreate.
            if (getIntent().getExtras().getBoolean(EXTRA_KEY_COMMENT_INFO_INPUTTYPE)) {
                mHintText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInputDialog();
                    }
                }, 100);
            }
        } catch (Exception e) {
            return;
        }
        loadNext();

    }

    /**
     * Creates the input dialog once and reuses it on later calls. Creation is skipped if the page
     * is finishing or, on API 17 and above, already destroyed. The day or night style is applied
     * on every show, after show() is called.
     */
    final void showInputDialog() {
        if (mInputDailog == null) {
            // This page is an Activity, so the first check in getActivity returns it directly. The
            // walk up the list's parents only runs for other contexts.
            Activity activity = getActivity(this);
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 17) {
                if (activity.isDestroyed()) {
                    return;
                }
            }

            mInputDailog = new CommentInputDialog(activity);
            mInputDailog
                    .setOnCommentListener(new CommentInputDialog.OnCommentSendListener() {
                        @Override
                        public void onSendClick(String say) {
                            // Sends only after CommentsHelper.isLogin passes with this page and
                            // true. With childCommentToReply set, the text is posted as a reply to
                            // that child; otherwise it goes to the parent or the article.
                            if (CommentsHelper.isLogin(CommentInfoPage.this,
                                    true)) {
                                if (childCommentToReply != null) {
                                    sendComment(childCommentToReply, say);
                                } else {
                                    sendComment(null, say);
                                }
                            }
                        }
                    });
            mInputDailog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            childCommentToReply = null;
                        }
                    });
        }
        mInputDailog.show();
        if (mTheme == ThemeManager.THEME_R_STYLE_NIGHT) {
            mInputDailog.setStyle(true);
        } else {
            mInputDailog.setStyle(false);
        }
    }

    /**
     * Returns the context itself when it is an Activity. Otherwise it climbs from mListView
     * through each parent View and returns the first whose context is an Activity, or null once a
     * parent is not a View.
     */
    private Activity getActivity(Context context) {
        if (context instanceof Activity)
            return (Activity) context;
        View containerView = mListView;
        while (containerView != null) {
            ViewParent parent = containerView.getParent();
            if (parent != null && parent instanceof View) {
                containerView = (View) parent;
                Context contentIns = containerView.getContext();
                if (contentIns != null && contentIns instanceof Activity) {
                    return (Activity) contentIns;
                }
            } else
                containerView = null;
        }
        return null;
    }

    /**
     * Does nothing when no parent data was passed; mAdapter then stays null until setEmptyShow or
     * onPostExecute creates it. The header is added before setAdapter, and list positions reported
     * to click handlers later include it.
     */
    private void showParentComment(InfoCommentData mInfoCommentData) {
        if (mInfoCommentData != null) {
            LinearLayout layout = new LinearLayout(this);
            layout.setBackgroundResource(R.color.white);
            layout.setOrientation(LinearLayout.VERTICAL);

            parentView = InfoCommentItemView.create(this);
            // The parent comment shows up to 200 lines, while list rows in mode 1 show only 8.
            parentView.setContentMaxline(200);
            parentView.setVisibility(View.VISIBLE);
            parentView.setIsParentMode(true);
            parentView.setCommentItemData(rawUrl, rptid, mInfoCommentData, mTheme, sceneCommData);
            // A like made on the header view also marks the bottom zan button. The button's
            // starting state is copied from the header, so both show the same state.
            parentView.setZanListener(new InfoCommentItemView.OnZanListener() {
                @Override
                public void onZanAdd() {
                    mZanBtn.setSelected(true);
                }
            });
            mZanBtn.setSelected(parentView.isZaned());

            layout.addView(parentView);

            View v = new View(this);
            v.setBackgroundColor(Color.parseColor("#e7e7e7"));
            v.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
            layout.addView(v);

            // Night theme overrides the white background and the 1-pixel divider line set just
            // above.
            if (mTheme == ThemeManager.THEME_R_STYLE_NIGHT) {
                layout.setBackgroundColor(Color.parseColor("#252525"));
                parentView.setBackgroundColor(Color.parseColor("#252525"));
                v.setBackgroundColor(Color.parseColor("#19ffffff"));
            }

            mListView.addHeaderView(layout);
            mAdapter = new CommentAdapter();
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * Only one load runs at a time: loadNext returns at once while this task is pending or
     * running.
     */
    private AsyncTask<String, CommentListReturn, Object> loadCommentTask;

    /**
     * Fetches the next page and appends it. Calls made while a load is in flight are dropped
     * rather than queued.
     */
    private void loadNext() {
        if (loadCommentTask != null
                && loadCommentTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        loadCommentTask = new AsyncTask<String, CommentListReturn, Object>() {

            @Override
            protected Object doInBackground(String... params) {
                CommentListReturn result = null;
                try {
                    // In mode 1 the hot list is requested only with the first page and is handed
                    // to onProgressUpdate on the main thread before the latest comments. The
                    // latest list is requested with list type 1 and no parent id.
                    if (loadType == 1) {
                        if (pageNum == 1) {
                            publishProgress(CommentsHelper.getHotCommentList(CommentInfoPage.this, rawUrl, rptid));
                        }
                        result = CommentsHelper.getCommentList(CommentInfoPage.this, 1, null, rawUrl, rptid, pageNum, num);
                        cacheId = rawUrl;
                    } else {
                        // Mode 0 requests the replies of the parent comment with list type 2 and
                        // the parent's id, and uses that id as the cache key.
                        result = CommentsHelper.getCommentList(CommentInfoPage.this, 2, mInfoCommentData.id, rawUrl, rptid, pageNum, num);
                        cacheId = mInfoCommentData.id;
                    }
                    // On the first non-null result the cached list for cacheId is loaded and
                    // merged into the server list. For example, a cache of 3 that is still 3 after
                    // combineComments is left as is, but if the merge changes its size,
                    // needSaveCache marks it to be rewritten.
                    if (!hasCheckCache && result != null) {
                        hasCheckCache = true;
                        cacheList = CommentUtils.getCacheData(CommentInfoPage.this, cacheId);
                        int befor = cacheList != null && cacheList.size() > 0 ? cacheList.size() : 0;
                        if (befor > 0) {
                            result.commentListData = CommentUtils.combineComments(result.commentListData, cacheList);
                            int now = cacheList.size();
                            if (befor != now) {
                                needSaveCache = true;
                            }
                        }

                    }
                } catch (Exception e) {
                }
                // Network or parsing errors are caught here and yield null, which onPostExecute
                // treats as a failed page.
                return result;
            }

            @Override
            protected void onPreExecute() {
                // setEmptyShow(false) removes any empty placeholder and, in mode 1, creates the
                // adapter that onProgressUpdate then fills. The full-screen loading view appears
                // only for the first page.
                setEmptyShow(false);
                if (pageNum == 1) {
                    showInitLoading();
                }
                super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(CommentListReturn... values) {
                try {
                    if (values != null && values.length > 0) {
                        CommentListReturn tmp = values[0];
                        if (tmp != null && tmp.commentListData != null
                                && tmp.commentListData.size() > 0) {
                            // The hot section is a tipHot header row followed by at most 5 hot
                            // comments. setHotCommentNum(getCount()) then points the first latest
                            // comment past it. For example, 8 hot comments give 6 rows and
                            // position 7, which leaves row 6 for the tipRefresh header.
                            mAdapter.addData(tipHot);
                            if (tmp.commentListData.size() > 5) {
                                mAdapter.addAll(tmp.commentListData.subList(0, 5));
                            } else {
                                mAdapter.addAll(tmp.commentListData);
                            }
                            mAdapter.setHotCommentNum(mAdapter.getCount());
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                }
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Object result) {
                try {
                    // The loading view is hidden first so it goes away on success and on failure.
                    closeInitLoading();
                    if (result != null) {
                        CommentListReturn realResult = (CommentListReturn) result;
                        if (realResult.commentListData != null
                                && realResult.commentListData.size() > 0) {
                            setEmptyShow(false);
                            // In mode 0 without parent data no adapter was created in
                            // showParentComment, so one is made here.
                            if (mAdapter == null) {
                                mAdapter = new CommentAdapter();
                                mListView.setAdapter(mAdapter);
                            }
                            // The tipRefresh header is added only with the first page, so later
                            // pages append directly under the earlier comments.
                            if (pageNum == 1) {
                                mAdapter.addData(tipRefresh);
                            }
                            mAdapter.addAll(realResult.commentListData);
                            mAdapter.notifyDataSetChanged();
                            pageNum++;
                            // Load-more stays on only while the server total is above the rows
                            // already shown. The row count includes the latest header but not the
                            // hot block. For example, a total of 12 against 1 header plus 5
                            // comments (6 rows) keeps it on. A total below num (5) switches it off
                            // at once.
                            if (realResult.total >= num) {
                                // firstCommentPosition of 7 after a hot header plus five hot
                                // comments gives hotRows 6. While it is still -1, the max clamps
                                // hotRows to 0.
                                int hotRows = Math.max(0, mAdapter.getFirstNewsCommentPosition() - 1);
                                if (realResult.total > mAdapter.getCount() - hotRows) {
                                    mListView.setPullLoadEnable(true);
                                } else {
                                    mListView.setPullLoadEnable(false);
                                }
                            } else {
                                mListView.setPullLoadEnable(false);
                            }
                            // The stored comment count for the article takes the larger of the
                            // server total and the previous value, so loading never lowers it.
                            if (loadType == 1) {
                                int oldNum = NewsStatusPersistence
                                        .getCommentNum(rawUrl);
                                int loadNum = realResult.total;
                                loadNum = Math.max(loadNum, oldNum);
                                NewsStatusPersistence.setCommentNum(rawUrl,
                                        loadNum);
                            }
                            // Tells the list that paging succeeded so its footer can reset for the
                            // next load.
                            mListView.loadFinish(CommentListView.LOAD_SUCCESS);
                        } else {
                            // An empty or null page disables load-more. On the first page it shows
                            // the empty placeholder. On later pages it appends a row whose text
                            // equals tipNoNet, and that row renders as a NetErrorView whose retry
                            // reloads the same pageNum.
                            mListView.setPullLoadEnable(false);
                            mListView.loadFinish(CommentListView.LOAD_FAIL);
                            if (pageNum == 1) {
                                setEmptyShow(true);
                            } else {
                                mAdapter.addData("网络不给力");
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        mListView.setPullLoadEnable(false);
                        mListView.loadFinish(CommentListView.LOAD_FAIL);
                        if (pageNum == 1) {
                            setEmptyShow(true);
                        } else {
                            mAdapter.addData("网络不给力");
                            mAdapter.notifyDataSetChanged();
                        }

                    }
                } catch (Exception e) {
                }

                super.onPostExecute(result);

            }

        };
        loadCommentTask.execute("");
    }

    /**
     * Adds or removes the single tipNoComments row. It also creates and attaches the adapter if
     * needed, so callers may use mAdapter right after it.
     */
    final void setEmptyShow(boolean mark) {
        if (mAdapter == null) {
            mAdapter = new CommentAdapter();
            mListView.setAdapter(mAdapter);
        }
        if (mark) {
            mAdapter.addData(tipNoComments);
        } else {
            mAdapter.removeData(tipNoComments);
        }
        mAdapter.notifyDataSetChanged();
    }

    final void showInitLoading() {
        findViewById(R.id.commentlist_loading).setVisibility(View.VISIBLE);
    }

    final void closeInitLoading() {
        findViewById(R.id.commentlist_loading).setVisibility(View.GONE);
    }

    private AsyncTask<String, String, Object> sendTask;
    private TextView mTypeTipV;

    /**
     * Checks run in order: connectivity, non-empty text, then length against
     * CommentsHelper.MAX_LENGTH. Each failure shows a toast and sends nothing. A send already in
     * flight makes this call return silently, and the typed text stays in the dialog.
     */
    final void sendComment(final InfoCommentData childToReplyData,
                           final String message) {
        if (!NetUtil.isConnected(this)) {
            Toast.makeText(this,
                    getResources().getString(R.string.tip_comment_nonet), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(this,
                    getResources().getString(R.string.tip_inputnone), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (message.length() > CommentsHelper.MAX_LENGTH) {
            Toast.makeText(this,
                    getResources().getString(R.string.tip_comment_maxlength), Toast.LENGTH_SHORT).show();
            return;
        }

        if (sendTask != null && sendTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        sendTask = new AsyncTask<String, String, Object>() {

            @Override
            protected Object doInBackground(String... params) {
                CommentSendReturn result = null;
                try {
                    // In mode 0 the comment is posted under the parent's id, with replyId set only
                    // when a specific reply is being answered. In mode 1 it is posted to the
                    // article with no parent.
                    if (loadType == 0) {
                        String replyId = null;
                        if (childToReplyData != null) {
                            replyId = childToReplyData.id;
                        }
                        result = CommentsHelper.sendComment(CommentInfoPage.this,
                                mInfoCommentData.id, rawUrl, rptid, replyId,
                                message);
                    } else {
                        result = CommentsHelper.sendComment(CommentInfoPage.this, null, rawUrl, rptid, null, message);
                    }
                    // On errno 0 the stored comment count for rawUrl is raised by one, in the
                    // background thread before the UI is updated.
                    if (result != null) {
                        if (result.errno == 0) {
                            int oldNum = NewsStatusPersistence.getCommentNum(rawUrl);
                            NewsStatusPersistence.setCommentNum(rawUrl, oldNum + 1);
                        }
                    }
                } catch (Exception e) {
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                // The dialog shows a progress state while the send runs, and onPostExecute clears
                // it before handling the result.
                if (mInputDailog != null) {
                    mInputDailog.showProgress();
                }
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Object result) {
                try {
                    if (mInputDailog != null) {
                        mInputDailog.hideProgress();
                    }

                    if (result != null) {
                        CommentSendReturn rresult = (CommentSendReturn) result;
                        if (rresult.errno == 0) {
                            if (mAdapter == null) {
                                mAdapter = new CommentAdapter();
                                mListView.setAdapter(mAdapter);
                            }
                            // A successful send after a failed page removes the error row and
                            // turns load-more back on.
                            if (mAdapter.removeData("网络不给力")) {
                                mListView.setPullLoadEnable(true);
                            }
                            // If the list was empty, the tipRefresh header is added first so the
                            // new comment has a section to go under.
                            if (mAdapter.getCount() == 0) {
                                mAdapter.addData(tipRefresh);
                            }
                            // The new comment is inserted at getFirstNewsCommentPosition, the row
                            // right after the tipRefresh header, so it appears at the top of the
                            // latest section and below any hot block.
                            mAdapter.addData(rresult.commentData,
                                    mAdapter.getFirstNewsCommentPosition());
                            mAdapter.notifyDataSetChanged();
                            // The sent comment is prepended to the cache so it survives a reload
                            // before the server lists it. The empty placeholder is then removed,
                            // since the list now has a comment.
                            saveToCache(rresult.commentData);
                            setEmptyShow(false);

                            // In mode 0 the header's reply count grows by one to reflect the new
                            // reply.
                            if (parentView != null) {
                                parentView.addReply(1);
                            }
                            if (rresult.errno == 0) {
                                Toast.makeText(
                                        CommentInfoPage.this,
                                        getResources().getString(R.string.tip_comment_success),
                                        Toast.LENGTH_SHORT).show();
                                if (mInputDailog != null) {
                                    mInputDailog.onSendDone();
                                }
                            }
                        } else {
                            // Server-side failures show the server's message, or the generic
                            // failure text when the message is empty.
                            String errMsg = rresult.message;
                            if (TextUtils.isEmpty(errMsg)) {
                                errMsg = getResources().getString(R.string.tip_comment_fail);
                            }
                            Toast.makeText(CommentInfoPage.this, errMsg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(
                                CommentInfoPage.this,
                                getResources().getString(R.string.tip_comment_fail), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                }

                super.onPostExecute(result);

            }

        };
        sendTask.execute("");
    }

    /**
     * Prepends to cacheList, creating it if no cache was loaded, and marks it for writing in
     * onDestroy. Null data is ignored.
     */
    final void saveToCache(InfoCommentData data) {
        if (data != null) {
            if (cacheList == null) {
                cacheList = new ArrayList<>();
            }
            cacheList.add(0, data);
            needSaveCache = true;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh is only enabled in mode 1, and it does not reload; it plays the
        // bottom-out animation and finishes the page when the animation ends.
        AnimationSet rightIn = (AnimationSet) AnimationUtils
                .loadAnimation(this,
                        R.anim.newssdk_activity_bottom_out);
        rightIn.setFillAfter(true);
        rightIn.setFillBefore(true);
        rightIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }
        });
        rootContainer.startAnimation(rightIn);
    }

    @Override
    public void onLoadNextPage() {
        loadNext();
    }

    @Override
    public void onClick(View v) {
        try {
            // The back image in the title bar closes the page.
            if (v.getId() == R.id.common_titlebar_left_backimg) {
                finish();
            } else if (v.getId() == R.id.commentlist_zanbtn) {
                // The zan button likes the parent only once per view state. If it is already
                // selected, a toast is shown and nothing is sent; otherwise it is selected before
                // the header view's like is triggered.
                boolean hasLike = mZanBtn.isSelected();
                if (hasLike) {
                    Toast.makeText(
                            CommentInfoPage.this,
                            getResources().getString(R.string.comment_zanguo), Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else {
                    mZanBtn.setSelected(true);
                }
                if (parentView != null) {
                    parentView.doAddLike();
                }

            } else if (v.getId() == R.id.commentlist_inputhinttext) {
                // Opens the input for a comment on the parent or article with the default hint.
                // childCommentToReply is not set here, so the text is not sent as a reply.
                showInputDialog();
                mInputDailog.setInputHint("写评论...");
            }

        } catch (Exception e) {
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            // List positions include header views, so the header count is subtracted to get the
            // adapter index. A tap on the parent header gives a negative index, which getItem
            // cannot resolve, and the resulting exception is caught.
            position = position - mListView.getHeaderViewsCount();
            Object obj = mAdapter.getItem(position);
            // In mode 0 tapping a reply targets it and opens the input with a hint naming its
            // author. Marker rows such as section headers do nothing.
            if (loadType == 0) {
                if (obj != null && obj instanceof InfoCommentData) {
                    childCommentToReply = (InfoCommentData) obj;
                    showInputDialog();
                    if (childCommentToReply.userInfo != null) {
                        mInputDailog.setInputHint("回复 "
                                + childCommentToReply.userInfo.getName() + ":");
                    }
                    return;
                }


            } else if (obj != null && obj instanceof InfoCommentData) {
                InfoCommentData sub = (InfoCommentData) obj;
                // In mode 1 tapping a comment opens a new mode-0 page for it. The input opens at
                // once only when the comment has no replies yet.
                if (sub.sub_num == 0) {
                    CommentInfoPage.launch(this, 0, sub, rawUrl, rptid, true, sceneCommData);
                } else {
                    CommentInfoPage.launch(this, 0, sub, rawUrl, rptid, false, sceneCommData);
                }
            }

        } catch (Exception e) {
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        try {
            // A long press on a comment row opens the operation dialog for that comment. Returning
            // true consumes the event, so the item click handler does not also run for the same
            // press.
            position = position - mListView.getHeaderViewsCount();
            Object obj = mAdapter.getItem(position);
            if (obj != null && obj instanceof InfoCommentData) {
                InfoCommentData infoCommentData = (InfoCommentData) obj;
                CommentOperationDialog commentOperationDialog = new CommentOperationDialog(this);
                commentOperationDialog.setOperationData(infoCommentData);
                commentOperationDialog.show();
            }

        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Adapter index of the section header last shown in the sticky label mTypeTipV.
     */
    private int typeTipPosition;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Drives the sticky section label. It stays hidden while the parent header is at the top.
        // It takes the text of any section header row that reaches the top, and it is hidden when
        // the list scrolls back to or above the recorded header.
        if (mAdapter == null)
            return;
        firstVisibleItem = firstVisibleItem - mListView.getHeaderViewsCount();
        if (firstVisibleItem < 0) {
            mTypeTipV.setVisibility(View.GONE);
            return;
        }

        // A header row at the top first hides the label and then shows it again with its own text
        // below. A hot-to-latest switch therefore updates the text in one pass.
        if (firstVisibleItem <= typeTipPosition) {
            mTypeTipV.setVisibility(View.GONE);
        }
        if (mAdapter.getItemViewType(firstVisibleItem) == 1) {
            Object obj = mAdapter.getItem(firstVisibleItem);
            if (obj != null) {
                mTypeTipV.setVisibility(View.VISIBLE);
                mTypeTipV.setText(obj.toString());
                typeTipPosition = firstVisibleItem;

            }
        }

    }

    /**
     * Packs the launch arguments into a bundle and starts the page through ActionJump. The comment
     * is sent as its original JSON and rebuilt in initData. The scene data goes under a literal
     * key, not one of this class's constants.
     */
    public static void launch(Activity from, int type, InfoCommentData data, String rawUrl, String rptid, boolean inputoutType, SceneCommData sceneCommData) {
        Bundle b = new Bundle();
        b.putInt(EXTRA_KEY_COMMENT_INFO_LOADTYPE, type);
        b.putString(EXTRA_KEY_COMMENT_INFO_RAWURL, rawUrl);
        b.putString(EXTRA_KEY_COMMENT_INFO_RPTID, rptid);
        if (data != null) {
            b.putString(EXTRA_KEY_COMMENT_INFO_COMMENT_DATA, data.getOrgJson().toString());
        }
        b.putBoolean(EXTRA_KEY_COMMENT_INFO_INPUTTYPE, inputoutType);
        b.putString("extra_key_scene_comm_data", sceneCommData.toJsonString());
        ActionJump.actionJumpCommentInfoPage(from, b);
    }

    @Override
    public void onThemeChanged(int oldTheme, int newTheme) {
        updateTheme(newTheme);
    }


    /**
     * Sets the root background from the theme's web view background color. Transparent themes with
     * a scene background configured then override it with a color or an image file.
     */
    private void updateTheme(int themeRStyle) {
        TypedArray typedArray = getResources().obtainTypedArray(themeRStyle);
        if (typedArray == null) {
            mRootView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        int webViewRootColor = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_webview_root_bg, 0xffffff);
        typedArray.recycle();
        mRootView.setBackgroundColor(webViewRootColor);

        BackgroundManager.BackgroundItem backgroundItem = sceneCommData != null
                ? BackgroundManager.getBackground(sceneCommData.scene, sceneCommData.subscene) : null;
        // backgroundType 0 parses background as a color string; backgroundType 1 treats it as a
        // file path and decodes it only if the file exists.
        if (((themeRStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT) || (themeRStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE)) && backgroundItem != null && !TextUtils.isEmpty(backgroundItem.background)) {
            // 0: color value, 1: image file path
            if (backgroundItem.backgroundType == 0) {
                mRootView.setBackgroundColor(Color.parseColor(backgroundItem.background));
            }

            // Throwable is caught so that a failed decode, including running out of memory, falls
            // back to a white background instead of crashing.
            if (backgroundItem.backgroundType == 1) {
                try {
                    if (new File(backgroundItem.background).exists()) {
                        Bitmap bmp = BitmapFactory.decodeFile(backgroundItem.background);
                        BitmapDrawable bd = new BitmapDrawable(bmp);
                        mRootView.setBackgroundDrawable(bd);
                    }

                } catch (Throwable e) {
                    mRootView.setBackgroundColor(Color.WHITE);
                }

            }
        }

        // Night and day themes recolor both dividers, the bottom bar box and the input hint
        // background.
        if (themeRStyle == ThemeManager.THEME_R_STYLE_NIGHT) {
            findViewById(R.id.commentlist_divider).setBackgroundColor(Color.parseColor("#19ffffff"));
            findViewById(R.id.commentlist_divider1).setBackgroundColor(Color.parseColor("#19ffffff"));
            findViewById(R.id.commentlist_box).setBackgroundColor(getResources().getColor(R.color.commentbar_bg_black));
            mHintText.setBackgroundResource(R.drawable.newssdk_hint_bg_black);
        } else {
            findViewById(R.id.commentlist_divider).setBackgroundColor(Color.parseColor("#c8c8c8"));
            findViewById(R.id.commentlist_divider1).setBackgroundColor(Color.parseColor("#e7e7e7"));
            findViewById(R.id.commentlist_box).setBackgroundColor(getResources().getColor(R.color.news_comment_bg));
            mHintText.setBackgroundResource(R.drawable.newssdk_hint_whitebg);
        }

        if (mTitleBar != null) {
            mTitleBar.initTheme(themeRStyle);
        }
    }

    /**
     * Holds a mixed list of rows: InfoCommentData items are comments (type 0), tipRefresh and
     * tipHot strings are section headers (type 1), the tipNoNet text is an error row (type 2) and
     * tipNoComments is the empty placeholder (type 3). ListView hands back a recycled view only
     * for the same type, so each case can cast its convertView.
     */
    class CommentAdapter extends SimpleBaseAdapter<Object> {
        private boolean refreshEnable = true;
        /**
         * Index of the first latest comment, or -1 until setHotCommentNum runs or getItemViewType
         * meets the tipRefresh row.
         */
        private int firstCommentPosition = -1;

        @Override
        public int getItemViewType(int position) {
            Object object = getItem(position);
            if (object instanceof InfoCommentData) {
                return 0;
            }

            // Finding the tipRefresh row also records the next index as the first latest comment.
            // This is why the value is only valid once that row's type has been asked for, or once
            // setHotCommentNum has set it.
            if (tipRefresh.equals(object)) {
                firstCommentPosition = position + 1;
                return 1;
            }
            if (tipHot.equals(object)) {
                return 1;
            }
            if (tipNoNet.equals(object)) {
                return 2;
            }
            if (tipNoComments.equals(object)) {
                return 3;
            }

            return super.getItemViewType(position);
        }

        public int getFirstNewsCommentPosition() {
            return firstCommentPosition;
        }

        /**
         * Takes the row count of the hot block. For example, a header plus 5 comments gives 6, and
         * the first latest comment is then at index 7.
         */
        public void setHotCommentNum(int num) {
            firstCommentPosition = num + 1;
        }

        public void setRefreshEnable(boolean mark) {
            this.refreshEnable = mark;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // When refreshEnable is false the recycled view is returned unbound.
                if (!refreshEnable) {
                    return convertView;
                }
                int type = getItemViewType(position);
                InfoCommentItemView infoItem;
                TypedArray typedArray = getResources().obtainTypedArray(mTheme);
                switch (type) {
                    case 0:
                        if (convertView == null) {
                            infoItem = InfoCommentItemView.create(CommentInfoPage.this);
                            infoItem.setBackgroundColor(getResources()
                                    .getColor(R.color.transparent));
                            // Reply rows in mode 0 show up to 200 lines; comment rows in mode 1
                            // are cut to 8.
                            if (loadType == 0) {
                                infoItem.setContentMaxline(200);
                            } else {
                                infoItem.setContentMaxline(8);
                            }
                            convertView = infoItem;
                        } else {
                            infoItem = (InfoCommentItemView) convertView;
                        }
                        infoItem.setCommentItemData(rawUrl, rptid, (InfoCommentData) getItem(position), mTheme, sceneCommData);
                        if (typedArray != null) {
                            int adapterBg = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_comment_info_adapter_bg, 0xffffff);
                            convertView.setBackgroundColor(adapterBg);
                        }

                        break;
                    case 1:
                        TextView tipV;
                        if (convertView == null) {
                            tipV = new TextView(CommentInfoPage.this);
                            tipV.setGravity(Gravity.CENTER_VERTICAL);
                            // Header rows are indented 15 dp on the left and 5 dp at the top.
                            // Their background follows the same mode-based colors as the list
                            // itself.
                            tipV.setPadding(DensityUtil.dip2px(CommentInfoPage.this, 15), DensityUtil.dip2px(CommentInfoPage.this, 5), 0, 0);
                            if (loadType == 0) {
                                int bg = getResources().getColor(R.color.news_comment_bg_gray);
                                if (typedArray != null) {
                                    bg = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_comment_info_bg, 0xf3f4f5);
                                }
                                tipV.setBackgroundColor(bg);
                            } else {
                                int bg = getResources().getColor(R.color.news_comment_bg);
                                if (typedArray != null) {
                                    bg = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_comment_info_adapter_bg, 0xffffff);
                                }
                                tipV.setBackgroundColor(bg);
                            }

                            tipV.setTextColor(getResources().getColor(
                                    R.color.comment_commontext));
                            tipV.setTextSize(16);
                            convertView = tipV;
                        } else {
                            tipV = (TextView) convertView;
                        }
                        tipV.setText(getItem(position).toString());
                        break;
                    case 2:
                        if (convertView == null) {
                            NetErrorView errView = new NetErrorView(CommentInfoPage.this);
                            errView.setContentGravity(Gravity.CENTER);
                            errView.setOnRetryClick(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (!NetUtil.isConnected(CommentInfoPage.this)) {
                                        Toast.makeText(CommentInfoPage.this, getResources().getString(R.string.net_no_connect_tips), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // Retry works only when a network is connected. It re-enables
                                    // load-more, removes the error row and asks the list to load
                                    // the next page, which fetches the same pageNum that failed.
                                    mListView.setPullLoadEnable(true);
                                    mAdapter.removeData("网络不给力");
                                    mAdapter.notifyDataSetChanged();
                                    mListView.manualLoadNext();
                                }
                            });
                            convertView = errView;
                        }
                        if (typedArray != null) {
                            int bg = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_comment_info_bg, 0xf3f4f5);
                            convertView.setBackgroundColor(bg);
                        }

                        break;

                    case 3:
                        if (convertView == null) {
                            EmptyCommentView emptyNetView = new EmptyCommentView(CommentInfoPage.this);
                            emptyNetView.setContentGravity(Gravity.CENTER);
                            // Tapping the empty placeholder opens the input dialog, but only when
                            // login is supported, which matches the hidden bottom bar.
                            emptyNetView.setOnRetryClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (NewsSDK.isSupportLogin()) {
                                            showInputDialog();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            // The placeholder's minimum height is half the list height at the
                            // moment the view is first created.
                            emptyNetView.setMinimumHeight(mListView.getHeight() / 2);
                            convertView = emptyNetView;
                        }
                        if (typedArray != null) {
                            int bg = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_comment_info_bg, 0xf3f4f5);
                            convertView.setBackgroundColor(bg);
                        }
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
            }
            return convertView;

        }

        @Override
        public int getViewTypeCount() {
            // Covers the four row types returned above plus whatever the base class returns for
            // other rows.
            return 5;
        }

    }
}
