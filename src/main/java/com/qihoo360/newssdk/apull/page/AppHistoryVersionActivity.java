/*
 * Shows a list of earlier versions of the app passed in the launching intent. onCreate reads that
 * app info, wraps the inflated layout in a drag layout that closes the page when dragged to its
 * end, fills the header and current-version footer, then starts an AsyncTask that fetches the
 * history JSON. Parsed entries go into the shared list, and a WeakHandler message then refreshes
 * the footer and the adapter. Two atomic flags record loading and failure, so the connectivity
 * receiver (registered in onResume, removed in onPause) and the retry view reload after a failed
 * load.
 */
package com.qihoo360.newssdk.apull.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.control.GlobalControlInterface;
import com.qihoo360.newssdk.apull.page.app.utils.ApkDetailResInfo;
import com.qihoo360.newssdk.apull.page.app.utils.ApkHistoryVersionResInfo;
import com.qihoo360.newssdk.apull.page.app.utils.AppUrlUtils;
import com.qihoo360.newssdk.apull.page.app.utils.HttpDataRequest;
import com.qihoo360.newssdk.apull.page.app.view.AppInfoScoreView;
import com.qihoo360.newssdk.apull.view.action.ApullActionJumpUtil;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;
import com.qihoo360.newssdk.ui.photowall.DragRightDownLayout;
import com.qihoo360.newssdk.video.widget.WeakHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IWeakHandleMsg so that messages sent through mHandler arrive in handleMsg.
 */
public class AppHistoryVersionActivity extends FragmentActivity implements View.OnClickListener, GlobalControlInterface, WeakHandler.IWeakHandleMsg {

    /**
     * Intent extra key for the Parcelable ApkHistoryVersionResInfo; if the extra is absent,
     * initData fails and onCreate finishes at once.
     */
    public static final String                      APK_RES_INFO            = "apk_res_info";
    /**
     * Holds the two text views of one list row and is stored as that row's tag, so recycled rows
     * skip findViewById.
     */
    class ViewHolder {
        TextView           app_version;
        TextView           app_info_desc;
    }

    private final boolean                           DEBUG                   = NewsSDK.isDebug();
    private final String                            TAG                     = "HistoryVersionActivity";

    /**
     * Server errno meaning the package has no info; parseAppInfoForHistory then shows a toast and
     * closes the page.
     */
    private static final String                     APPINFO_NO_PKG_INFO     = "1002";
    private static final int                        MSG_REQUEST_HISTORY_DATA = 1;
    /**
     * Minimum gap in uptime milliseconds between two accepted clicks, checked by isClickTooFast.
     */
    private static final int                        mClickInterval          = 500;
    ApkHistoryVersionResInfo                        mAppInfo;
    private Handler                                 mHandler;
    private CommonTitleBar                          mTitleView;
    private View                                    mHeadView;
    private View                                    mNameAndIcon;
    private ImageView                               bgView;
    private ImageView                               mIconView;
    private TextView                                mNameView;
    private TextView                                mSizeView;
    private TextView                                mDownloadCountView;
    private ImageView                               mScoreView;
    View                                            mLoadingView;
    View                                            mRetryView;
    /**
     * True from onPreExecute until onPostExecute, so the network receiver does not start a second
     * request while one is running.
     */
    AtomicBoolean                                   isLoadingAppInfo        = new AtomicBoolean(false);
    /**
     * Set when the last response was null or produced an empty list; the network receiver reloads
     * only while this is true.
     */
    AtomicBoolean                                   isLoadFailure           = new AtomicBoolean(false);
    private AsyncTask<String, Integer, JSONObject> loadTask;
    private Handler                                 uiHandler               = new Handler();
    private long                                    mLastClick              = 0;
    private ListView                                app_history_list;
    AppinfoHistoryAdapter                           mAdapter;
    /**
     * Entries appended by parseHistoryData and read directly by the adapter, so the list needs
     * notifyDataSetChanged after it changes.
     */
    List<ApkDetailResInfo>                          lists                   = new ArrayList<ApkDetailResInfo>();


    /**
     * The extras should carry APK_RES_INFO, or the page closes straight away.
     */
    public static void launchAppHistoryPage(Context ctx, Bundle extras) {
        ApullActionJumpUtil.startActivityByParams(ctx, AppHistoryVersionActivity.class.getName(), extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any view setup, because initBottomView and setBasicInfoView read
        // mAppInfo.
        if (!initData()) {
            finish();
            return;
        }

        View v = View.inflate(this, R.layout.newssdk_activity_historyversion_page, null);
        DragRightDownLayout mDragLayout = new DragRightDownLayout(this);
        mDragLayout.addView(v);
        mDragLayout.setDragEnable(true, false);

        // A drag that reaches the last page finishes the activity.
        mDragLayout.setChangeListener(new DragRightDownLayout.OnDragListener() {
            @Override
            public void onScrollFinish(boolean lastPage) {
                if (lastPage) {
                    finish();
                }
            }

        });
        setContentView(mDragLayout);
        // initView must come before loadHistoryInfo: the task's onPreExecute touches mLoadingView
        // and mRetryView, and parsing sends through mHandler.
        initView();
        loadHistoryInfo();
    }

    private void initListView() {
        mAdapter = new AppinfoHistoryAdapter();
        app_history_list = (ListView) findViewById(R.id.app_history_list);
        app_history_list.setAdapter(mAdapter);
    }

    private void initBottomView() {
        TextView cur_version_tx = (TextView) findViewById(R.id.cur_app_version);
        // Fills the footer template with the current-version label plus this app's version name
        // and version code.
        cur_version_tx.setText(String.format(getString(R.string.app_history_version_seting), getString(R.string.cur_version_string), mAppInfo.getVersionName(), mAppInfo.getVersionCode()));

    }

    private boolean initData() {
        mAppInfo = getIntent().getParcelableExtra(APK_RES_INFO);
        if (mAppInfo == null || mAppInfo.equals("")) {
            return false;
        }
        return true;
    }

    private BroadcastReceiver netObserver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }
            // A broadcast without the extra defaults to false and is treated as connected.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (!noConnectivity) {
                // Reloads only after a failed load with no request in flight, which avoids
                // parallel requests for the same data.
                if (AppHistoryVersionActivity.this.isLoadFailure.get() && !AppHistoryVersionActivity.this.isLoadingAppInfo.get()) {
                    loadHistoryInfo();
                }
            }
        }
    };
    /**
     * Converts a server time in "yyyy-MM-dd HH:mm:ss" form to "yyyy/MM/dd"; text that cannot be
     * parsed returns null, and getView then leaves the date out.
     */
    private String formatTime(String serverTime) {
        try {
            SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date parse = oldFormat.parse(serverTime);
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            return format.format(parse);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is active only between onResume and onPause, so network changes are ignored
        // while the page is in the background.
        addCallBacks();
    }

    @Override
    protected void onPause() {
        super.onPause();
        removeCallBacks();
    }

    private void addCallBacks() {
        try {
            IntentFilter netFilter = new IntentFilter();
            netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(netObserver, netFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeCallBacks() {
        if (netObserver != null) {
            unregisterReceiver(netObserver);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Clears pending uiHandler work and cancels an unfinished task, so onPostExecute does
            // not run against a destroyed activity.
            uiHandler.removeCallbacksAndMessages(null);
            if (loadTask != null) {
                if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                    loadTask.cancel(true);
                }
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    private void initView() {
        initTitleView();
        initBasicInfoView();
        initBottomView();
        initListView();
        initLoadingAndRetryView();
        // Created last in initView, but before loadHistoryInfo starts, so parseHistoryData always
        // has a handler to send to.
        mHandler = new WeakHandler(this);
    }

    private void initLoadingAndRetryView() {
        mLoadingView = findViewById(R.id.loading);
        mRetryView = findViewById(R.id.common_retry_layout);
        // The retry view stays hidden until a load fails.
        mRetryView.setVisibility(View.GONE);

        mLoadingView.setOnClickListener(this);
        mRetryView.setOnClickListener(this);
    }

    private void initTitleView() {
        mTitleView = (CommonTitleBar) findViewById(R.id.title_bar);
        mTitleView.setLeftButtonOnClickListener(this);
        mTitleView.hideDividerView();
        mTitleView.showRightButton(false);
        mTitleView.getLeftButtonView().setBackgroundDrawable(getResources().getDrawable(R.drawable.newssdk_appdetail_common_title_icon_bg));
        mTitleView.setLeftButton(getResources().getDrawable(R.drawable.newssdk_news_titlebar_back_light));
        mTitleView.showLeftTextView(true);
        mTitleView.getLeftTextView().setText(getText(R.string.newssdk_history_title));

    }

    private void initBasicInfoView() {
        mHeadView = findViewById(R.id.head_view);
        mNameAndIcon = findViewById(R.id.icon_and_name_container);
        bgView = (ImageView) findViewById(R.id.bg_img_container);
        mIconView = (ImageView) findViewById(R.id.app_icon);
        mNameView = (TextView) findViewById(R.id.app_title);
        mSizeView = (TextView) findViewById(R.id.app_size);
        mDownloadCountView = (TextView) findViewById(R.id.download_count);
        mScoreView = (ImageView) findViewById(R.id.app_score);
        setBasicInfoView();
    }
    final void loadHistoryInfo() {
        // The request URL is built from the current app's server id and version code.
        String urlString = AppUrlUtils.getAppHistoryVersionDataUrl(mAppInfo.getServerId(), mAppInfo.getVersionCode());

        // Each call builds a new task and overwrites loadTask, so onDestroy cancels only the most
        // recent one.
        loadTask = new AsyncTask<String, Integer, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... urls) {
                // Runs off the UI thread; a null result is treated as a failure in onPostExecute.
                return HttpDataRequest.getJSONObjectByGet(urls[0]);

            }

            @Override
            protected void onPreExecute() {
                mLoadingView.setVisibility(View.VISIBLE);
                mRetryView.setVisibility(View.GONE);
                isLoadingAppInfo.set(true);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                mLoadingView.setVisibility(View.GONE);
                if (result != null) {
                    parseAppInfoForHistory(result);
                    isLoadingAppInfo.set(false);
                    // A response that parsed but added no entries (a bad errno or empty data)
                    // still shows retry and marks the load as failed.
                    if (lists.size() != 0) {
                        mRetryView.setVisibility(View.GONE);
                        isLoadFailure.set(false);
                    } else {
                        mRetryView.setVisibility(View.VISIBLE);
                        isLoadFailure.set(true);
                    }
                } else {
                    mRetryView.setVisibility(View.VISIBLE);
                    isLoadingAppInfo.set(false);
                    isLoadFailure.set(true);
                }
                super.onPostExecute(result);
            }
        };
        loadTask.execute(urlString);
    }
    final void parseAppInfoForHistory(JSONObject jsonObject) {
        String errno = jsonObject.optString("errno");
        JSONArray json_arr = jsonObject.optJSONArray("data");
        // Only errno "0" with a non-empty data array is parsed. APPINFO_NO_PKG_INFO closes the
        // page, and any other errno leaves the list unchanged, so onPostExecute shows retry.
        if ("0".equals(errno) && json_arr != null && json_arr.length() > 0) {
            parseHistoryData(json_arr);
        } else if (TextUtils.equals(APPINFO_NO_PKG_INFO, errno)) {
            Toast.makeText(this, R.string.text_no_app_info, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void parseHistoryData(JSONArray json_arr) {
        for (int i = 0; i < json_arr.length(); i++) {

            // Each array element becomes one entry, appended in server order after any existing
            // entries.
            JSONObject item = json_arr.optJSONObject(i);
            ApkDetailResInfo info = new ApkDetailResInfo();
            info.parse(item);
            lists.add(info);
        }
        if (lists.size() > 0) {
            // The message reaches handleMsg, which reruns initBottomView and notifies the adapter.
            mHandler.sendEmptyMessage(MSG_REQUEST_HISTORY_DATA);
        }

    }

    private void setBasicInfoView() {
        // Uses the 160 logo URL when it is present and falls back to the plain logo URL when it is
        // empty.
        if (!TextUtils.isEmpty(mAppInfo.getLogoUrl_160())) {
            ImageLoaderWrapper.getInstance().displayImage(mAppInfo.getLogoUrl_160(), mIconView, null);
        } else {
            ImageLoaderWrapper.getInstance().displayImage(mAppInfo.getLogoUrl(), mIconView, null);
        }
        mNameView.setText(mAppInfo.getResName());
        mSizeView.setText(mAppInfo.getFormatResSize());

        AppInfoScoreView.setRatingImage(mScoreView, mAppInfo.getRating());
        // A download count containing the character 在 is shown unchanged. Any other value, null
        // included, is put into the ten-thousand-times template.
        if (mAppInfo.getFromatDownloadCount() != null && mAppInfo.getFromatDownloadCount().contains("在")) {
            mDownloadCountView.setText(mAppInfo.getFromatDownloadCount());

        } else {
            mDownloadCountView.setText(String.format(getString(R.string.ten_thousand_times_download), mAppInfo.getFromatDownloadCount()));
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The debounce applies to every click, including retry, so rapid taps cannot queue
            // several loads.
            if (isClickTooFast()) {
                return;
            }
            int id = v.getId();
            // Id of the title bar's back image, which got this listener in initTitleView.
            if (id == R.id.common_titlebar_left_backimg) {
                finish();
            } else if (id == R.id.common_retry_layout) {
                loadHistoryInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void handleMsg(Message msg) {
        // Exceptions while refreshing the views are swallowed, so a failed refresh leaves the old
        // display in place.
        try {
            switch (msg.what) {
            case MSG_REQUEST_HISTORY_DATA:
                initBottomView();
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        } catch (Exception e) {
        }

    }

    private class AppinfoHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View retView;
            // Inflates a new row only when there is no recycled view; otherwise it reuses the
            // holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                retView = LayoutInflater.from(AppHistoryVersionActivity.this).inflate(R.layout.newssdk_historyversion_list_item, null);
                holder.app_version = (TextView) retView.findViewById(R.id.app_version);
                holder.app_info_desc = (TextView) retView.findViewById(R.id.app_info_desc);
                retView.setTag(holder);
            } else {
                retView = convertView;
                holder = (ViewHolder) retView.getTag();
            }
            // The empty first argument adds nothing, so versionName 2.1.0 with versionCode 210
            // shows as "2.1.0 (210)".
            holder.app_version.setText(String.format("%1$s%2$s (%3$s)", "", lists.get(position).versionName, lists.get(position).versionCode));
            StringBuilder strBuilder1 =new StringBuilder();
            // The description joins with spaces the date (when parseable), the authority text, the
            // formatted size and the ad text.
            String time = formatTime(lists.get(position).createTime);
            if (!TextUtils.isEmpty(time)) {
                strBuilder1.append(time);
                strBuilder1.append(" ");
            }
            strBuilder1.append(getApplicationContext().getString(lists.get(position).isAuthority ? R.string.app_is_authority : R.string.app_not_authority));
            strBuilder1.append(" ");
            strBuilder1.append(lists.get(position).formatResSize);
            strBuilder1.append(" ");
            // Shows the "has ads" text when any of isAd, isPushAd or isOfferWall is true.
            strBuilder1.append(getApplicationContext().getString((lists.get(position).isAd || lists.get(position).isPushAd || lists.get(position).isOfferWall) ? R.string.safe_info_ad_have : R.string.safe_info_ad_no));
            holder.app_info_desc.setText(strBuilder1.toString());
            return retView;
        }

    }

    private boolean isClickTooFast() {
        long current = SystemClock.uptimeMillis();
        // A rejected click does not update mLastClick. With a last accepted click at 1000, clicks
        // at 1300 and 1499 are rejected and one at 1500 is accepted. The first click passes
        // whenever uptime is at least 500.
        if (Math.abs(current - mLastClick) < mClickInterval) {
            return true;
        }
        mLastClick = current;
        return false;
    }

    /**
     * No-op, as are the other empty GlobalControlInterface callbacks below.
     */
    @Override
    public void forceShowOnTopNotify(boolean isShow) {

    }

    @Override
    public void forceHideIgnoreButtonNotify(boolean isHide) {

    }

    @Override
    public void forceJumpVideoDetailNotify(boolean isForce) {

    }

    @Override
    public void forceShowFullscreenNotify(boolean isFullscreen) {
        // Fullscreen sets FLAG_FULLSCREEN in the window attributes and adds FLAG_LAYOUT_NO_LIMITS;
        // leaving fullscreen clears both flags.
        if (isFullscreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void enableNoImageModeNotify(boolean enable) {

    }
}
