/*
 * Shows a full-screen splash ad built from one icon ad item, then dismisses it through the
 * listener. The constructor builds the child views, asks the shared request object for an ad and
 * starts a timeout. A load result is handed to the main thread, which fills the views, puts this
 * layout into the container and starts a once-a-second countdown. The shared mDismissed flag stops
 * a second dismissal and a late result from being shown. A low-priority HandlerThread sends one
 * data report for the shown item and is quit after it, or when the load fails or times out.
 */
package com.qihoo.msadsdk.ads.nativeads.nativesplash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;
import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.comm.i.MSEXTI;
import com.qihoo.msadsdk.comm.i.MSSPVI;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.CommonUtils;
import com.qihoo.msadsdk.utils.IWeakHander;
import com.qihoo.msadsdk.utils.ImageUtils;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo.msadsdk.utils.NetworkUtils;
import com.qihoo.msadsdk.utils.ViewUtils;
import com.qihoo.msadsdk.utils.WeakHandler;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 图标开屏广告
 */
public class DottingIconSplashAd extends RelativeLayout implements MSEXTI.ExtAdResponse, MSSPVI, IWeakHander {
	
	private static final String TAG = "MS_AD_PLUGIN";
	static final boolean DEBUG = MSAdPlugin.sDEBUG;
	
	/**
	 * Full-size gradient background laid out first, so the icon, text and mark draw on top of it.
	 * It is the view that takes touches and clicks.
	 */
	private FrameLayout mParentView;
	private RoundedImageView mAdIcon;
	private TextView mAdTitle;
	private TextView mAdDesc;
	private View  mSkipView;
	private ImageView mAdMark;
	
	Context mContext;
	MSSPVI.AdListener mListener;
	private ViewGroup mContainer;
	
	private HandlerThread mHandlerThread;
	private Handler mUIHandler;
	private Handler mThreadHandler;
	/**
	 * Set only when a load result arrives before any dismissal.
	 */
	private boolean mIsLoaded;
	
	MSEXTI.ExtAdItem mExtAdItem;
	/**
	 * Bound to this layout and used to find the children by their generated ids.
	 */
	private AQuery $;
	Point mDownPoint;
	Point mUpPoint;
	/**
	 * Set by click, skip, countdown end, no network, load failure and timeout. onExtAdLoadSuccess
	 * drops any result that arrives once it is set.
	 */
	AtomicBoolean mDismissed = new AtomicBoolean(false);

	/**
	 * 请求超时处理
	 */
	private Runnable mDismissRunnable = new Runnable() {
		// Posted from init with the request timeout and removed when a result arrives.
		@Override
		public void run() {
			// Click, skip and the finished countdown set mDismissed, so a late timeout does not
			// dismiss a second time. The timeout sets it too, so a later load result is not shown.
			if (mDismissed.compareAndSet(false, true)) {
				if (DEBUG) Log.d(TAG, "request timeout, try to dismiss");
				if (mListener != null) {
					mListener.onAdDismissed();
				}
			}
			quitReportThread();
		}
	};
	
	/**
	 * 记录点击位置
	 */
	private OnTouchListener mTouchListener = new OnTouchListener() {
		// Returns false so the touch is not consumed and the click listener still fires.
		@Override
        public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				if (mDownPoint == null) {
					mDownPoint = new Point((int) event.getX(), (int) event.getY());
				} else {
					mDownPoint.set((int) event.getX(), (int) event.getY());
				}
	        } else if(event.getAction() == MotionEvent.ACTION_UP) {
	        	if (mUpPoint == null) {
	        		mUpPoint = new Point((int) event.getX(), (int) event.getY());
	        	} else {
	        		mUpPoint.set((int) event.getX(), (int) event.getY());
	        	}
	        }
			return false;
        };
	};

	private OnClickListener mClickListener= new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Set first so a pending timeout cannot also report a dismissal.
			mDismissed.set(true);
			// A direct click needs a connected Wi-Fi network. On any other network, or with none,
			// the user confirms in a dialog first.
			if (NetworkUtils.isNetworkConnected(mContext) && NetworkUtils.isNetworkInWiFI(mContext) && MSAdPlugin.sRequest != null) {
				MSAdPlugin.sRequest.onExtAdClicked(MSSource.DOTTING_ICON, mExtAdItem);
			}else{
				showAlert();
			}
			ReportHelper.countReport("dotting_icon_sp_click");
		}
	};

	/**
	 * 广告显示倒计时(s)
	 */
	int mAdShowTime = 4;
	/**
	 * Main-looper handler that runs both the timeout and the countdown.
	 */
	WeakHandler.WeakHandlerInner<DottingIconSplashAd> mHandler = new WeakHandler.WeakHandlerInner<DottingIconSplashAd>(this, Looper.getMainLooper());

	/**
	 * 倒计时,由上层通过onAdTick()刷新界面
	 */
	Runnable mTimeTickTask = new Runnable() {

		@Override
		public void run() {
			// With 4 to start, ticks report 4000, 3000, 2000, 1000 and 0 ms one second apart. The
			// sixth run, at 5 s, dismisses.
			if (mAdShowTime >= 0) {
				if (mListener != null) {
					mListener.onAdTick(mAdShowTime*1000);
				}
				mAdShowTime--;
				// Each tick schedules the next, and skip removes it.
				mHandler.postDelayed(mTimeTickTask, 1000);
			} else {
				if (mListener != null) {
					mDismissed.set(true);
					mListener.onAdDismissed();
				}
			}
		}
	};

	/**
	 * 创建开屏广告并开始加载
	 * 
	 * @param context
	 */
	public DottingIconSplashAd(Context context, ViewGroup container, View skipView,String width,String height,MSSPVI.AdListener listener,int timeout) {
		// On bad arguments the constructor returns with no listener call, so no ad, timeout or
		// report thread exists.
		super(context);
		if (context == null || container == null || skipView == null) {
			Log.e(TAG, "please check the params context|container|skipView");
			return;
		}
		try {
			// Both sizes are parsed before init runs. A non-numeric width or height skips all
			// setup and reports onNoAd(0).
			init(context, container, skipView,listener,timeout,Integer.parseInt(width),Integer.parseInt(height));
			// Created after init, so loadAD and the timeout are already under way when the report
			// thread starts.
			mHandlerThread = new HandlerThread("Report_Thread", Process.THREAD_PRIORITY_LOWEST);
			mHandlerThread.start();
			mThreadHandler = new Handler(mHandlerThread.getLooper());
			mUIHandler = new Handler(Looper.getMainLooper());
		} catch (NumberFormatException ex) {
			if (DEBUG) Log.e(TAG, "DottingIconSplashAd: " , ex);
			if (listener != null) listener.onNoAd(0);
		}
	}

	/**
	 * 初始化
	 * @param context
	 * @param container
	 * @param skipView
	 * @param listener
	 * @param timeout
	 */
	private void init(Context context, ViewGroup container, View skipView,MSSPVI.AdListener listener,int timeout,int width,int height) {
		this.mContext = context;
		this.mContainer = container;
		this.mSkipView = skipView;
		this.mListener = listener;
		this.mIsLoaded = false;
		// Without a request object the failure is reported at once, and the views and timeout are
		// still set up.
		if (MSAdPlugin.sRequest == null) {
			onExtAdLoadFailed();
		}
		// Views must exist before loading, because showAD and the AQuery lookups use their ids.
		initView();
		if (DEBUG) Log.d(TAG, "init:");
		$ = new AQuery(this);
		loadAD(width,height);
		// A timeout of 0 means the default of 4000 ms.
		if (timeout == 0) {
			timeout = 4000;
		}
		// If no result arrives in time, mDismissRunnable dismisses and quits the report thread.
		mHandler.postDelayed(mDismissRunnable, timeout);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		initParentView();
		initIconView();
		initTitleView();
		initDescView();
		initAdsMarkView();
	}
	
	/**
	 * 父视图
	 */
	private void initParentView() {
		mParentView = new FrameLayout(mContext);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mParentView.setLayoutParams(params);
		//设置背景
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] {0xffaa77fb,0xff6841f4,0xff6841f4});
		// Gradient runs from top-left to bottom-right over three stops.
		mParentView.setBackgroundDrawable(drawable);
		addView(mParentView);
	}

	/**
	 * 圆角图标
	 */
	private void initIconView() {
		mAdIcon = new RoundedImageView(mContext);
		LayoutParams params = new LayoutParams(
				CommonUtils.dip2px(mContext, 50), CommonUtils.dip2px(mContext, 50));
		mAdIcon.setLayoutParams(params);
		// The icon sits 164 dp from the top, centred. The title and description chain below it
		// through BELOW rules.
		params.setMargins(0, CommonUtils.dip2px(mContext, 164), 0, 0);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Ids are required for the BELOW rules and the AQuery lookups. View.generateViewId exists
        // only from API 17, so older versions use the helper.
        if (Build.VERSION.SDK_INT < 17) {
            mAdIcon.setId(ViewUtils.generateViewId());
        } else {
            mAdIcon.setId(View.generateViewId());
        }
		// Radius in pixels, passed as is.
		mAdIcon.setCornerRadius(18);
		mAdIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mAdIcon);
	}

	/**
	 * 标题
	 */
	private void initTitleView() {
		mAdTitle = new TextView(mContext);
		// White with alpha 0x99, so the title is dimmer than the description.
		mAdTitle.setTextColor(Color.parseColor("#99FFFFFF"));
		mAdTitle.setTextSize(12);
		mAdTitle.setMaxLines(1);
		mAdTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        if (Build.VERSION.SDK_INT < 17) {
            mAdTitle.setId(ViewUtils.generateViewId());
        } else {
            mAdTitle.setId(View.generateViewId());
        }
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Needs the icon id, so initIconView must run first.
		params.addRule(RelativeLayout.BELOW, mAdIcon.getId());
		params.setMargins(CommonUtils.dip2px(mContext, 16), CommonUtils.dip2px(mContext, 8), CommonUtils.dip2px(mContext, 16), 0);
		mAdTitle.setLayoutParams(params);
		addView(mAdTitle);
	}

	/**
	 * 描述
	 */
	private void initDescView() {
		mAdDesc = new TextView(mContext);
		mAdDesc.setTextColor(Color.parseColor("#FFFFFF"));
		mAdDesc.setTextSize(17);
		mAdDesc.setGravity(Gravity.CENTER_HORIZONTAL);
        if (Build.VERSION.SDK_INT < 17) {
            mAdDesc.setId(ViewUtils.generateViewId());
        } else {
            mAdDesc.setId(View.generateViewId());
        }
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, mAdTitle.getId());
		params.setMargins(CommonUtils.dip2px(mContext, 32), CommonUtils.dip2px(mContext, 26), CommonUtils.dip2px(mContext, 32), 0);
		mAdDesc.setLayoutParams(params);
		addView(mAdDesc);
	}

	/**
	 * Small ad mark pinned to the bottom-right corner.
	 */
	private void initAdsMarkView() {
		mAdMark = new ImageView(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mAdMark.setLayoutParams(params);
		try {
			String markStr = "iVBORw0KGgoAAAANSUhEUgAAAGgAAAAqCAMAAABoUu70AAAATlBMVEUAAAAAAADn5+ePj4/X19e9\nvb3Ly8tkZGREREQAAAAAAAAAAADj4+OsrKzg4OAAAADb29uenp4AAAB9fX0AAAAAAADFxcW1tbUA\nAADR0dFKzzxJAAAAGnRSTlNAALNclnmHTkc0CwSra6QinWQ7Vi0SgHIaj5L/wxMAAAGgSURBVFjD\nvZfbkoIwEER7OxcuAQQR1P//0S11lZJkSKw1nBflJYdkegbATxw3HU7VEf8jLqoPiyOjqD5hIZ/I\nHYA9RHWFXUT1EV9kLw8invwit1mfwg7wKcv7j2H7gWg7by07+NiHQXNMF9XYpGyosEaxu2+pI9JF\nsT61tFjTc7jfBHtBlL4h8+LK/vn3WZCZ1Dd6NvqJJ0qrUMkQf6sN9OliIheOtmKvfArcGF9Vm6mS\nj25CkDOtmI6OZzzQLARRcrZnniGgl3sgkSw6SaspCIzm1cvU6SJhKjQsEUSZBctuuWgjonAWCjbi\nwQnoiAhBBmrp4JRAsS1yQrvSfHl6u/QspPPBACIh03CNiYsmoURXLPhB0W94413oV+FpI6KWhhXm\nQ3K/lvS7yA+KfM7JWTC0kLFUq6PUcdElXAQWkOlX2x04x0VVeKUZG6yHhvHmb2LmLLsSMiM9VFRU\nBT3NiA0GdvoNPzlpFbrK0Q6/yvmvY4lTQWGT1hTv0TFtROQqZGIvD/bywPvwyoWUt3yiydtODpG7\n5NIsIldPhxOy8wvdtg+915PQTwAAAABJRU5ErkJggg==";
			// If decoding gives null or throws, the view is still added with no image.
			Bitmap bitmap = ImageUtils.stringToBitmap(markStr);
			if (bitmap != null) {
				mAdMark.setImageBitmap(bitmap);
			}
		} catch (Exception ex) {
            ex.printStackTrace();
        }
		addView(mAdMark);
	}

	/**
	 * 加载广告
	 */
	private void loadAD(int width,int height) {
		if (DEBUG) Log.d(TAG, "loadAD: ");
		// With no network, onNoAd(902) is sent and the flag is set, so the later timeout only
		// quits the report thread.
		if (NetworkUtils.isNetworkConnected(mContext)) {
			if (MSAdPlugin.sRequest != null) MSAdPlugin.sRequest.loadExtAd(MSSource.DOTTING_ICON,width,height,this);
		}else if (mListener != null) {
			mDismissed.set(true);
			mListener.onNoAd(902);
		}
	}

	public void showAD(MSEXTI.ExtAdItem item) {
		//填充UI
		$.id(mAdTitle.getId()).text(item.getAppName());
		$.id(mAdDesc.getId()).text(item.getLongDesc());
		$.id(mAdIcon.getId()).image(item.getImgUrl(), false, true);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The container's existing children are replaced by this layout.
		mContainer.removeAllViews();
		mContainer.addView(DottingIconSplashAd.this);
		//设置点击事件
		mParentView.setOnTouchListener(mTouchListener);
		mParentView.setOnClickListener(mClickListener);
		// The caller's skip view is shown and wired here. It stops the countdown and reports a
		// skip count.
		mSkipView.setVisibility(View.VISIBLE);
		mSkipView.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) {
				if (mListener != null) {
					mHandler.removeCallbacks(mTimeTickTask);
					mListener.onAdDismissed();
					mDismissed.set(true);
					ReportHelper.countReport("dotting_icon_sp_skip");
				}
			}
		});
		// The listener is told first, then the request object records the show.
		if (mListener != null)mListener.onAdPresent(MSSource.DOTTING_ICON);
		if (MSAdPlugin.sRequest != null) MSAdPlugin.sRequest.onExtAdShow(MSSource.DOTTING_ICON, item);
		//倒计时
		mHandler.postDelayed(mTimeTickTask, 0);
	}

	@Override
	public boolean isAdLoaded() {
		// Stays false after a timeout or failure.
		return mIsLoaded;
	}

	private void quitReportThread() {
		// Quitting drops any report task not yet run.
		if (mHandlerThread != null) mHandlerThread.quit();
	}
	
	@Override
	public void handleMessage2(Message msg) {
		
	}
	
	final void reportAdData(final MSEXTI.ExtAdItem item) {
		// Skipped when the constructor never created the thread or the item is null.
		if (mThreadHandler == null || mHandlerThread == null || item == null) {
			return;
		}
		// Runs off the main thread, so building and sending the report does not block the UI.
		mThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (MSAdPlugin.sListener == null){
						return;
					}
					HashMap<String,String> map = new HashMap<String, String>();
					String title = item.getAppName();
					if (null != title){
						// Title is cut to 14 characters, so a 20-character name sends its first
						// 14. Descriptions are cut to 30.
						if (title.length() > 14){
							title = title.substring(0,14);
						}
						map.put("title",title);
					}
					String desc = item.getLongDesc();
					if (null != desc){
						if (desc.length() > 30){
							desc = desc.substring(0,30);
						}
						map.put("des",desc);
					}
					String imgUrl = item.getImgUrl();
					// imgUrl is sent with a description, and only up to 128 characters.
					if (null != imgUrl && null != desc && imgUrl.length() <= 128){
						map.put("imgUrl",imgUrl);
					}
					// Sent under the key dotting_icon_sp_data with only the fields that passed the
					// checks.
					MSAdPlugin.sListener.dataReport("dotting_icon_sp_data",map);
					LogUtils.LogD("adData:" + map);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// The thread is for one report only, so it quits whether sending works, throws
					// or returns early.
					quitReportThread();
				}
			}
		});
	}

	@Override
	public void onExtAdLoadSuccess(final MSEXTI.ExtAdItem mExtAdItem) {
		if (DEBUG) Log.d(TAG, "onExtAdLoadSuccess: " + mExtAdItem);
		// A result after any dismissal is ignored, so a late ad is never shown.
		if (mDismissed.get()) return;
		// Cancels the timeout, which stops it from dismissing the ad while it is on screen.
		if (mHandler != null) mHandler.removeCallbacks(mDismissRunnable);
		this.mExtAdItem = mExtAdItem;
		mIsLoaded = true;
		// May be called on any thread, so showing is moved to the main looper.
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					showAD(mExtAdItem);
					// Reported only after showAD returns. If showing throws, no report is sent.
					reportAdData(mExtAdItem);
				} catch (Exception ex) {
					if (DEBUG) Log.e(TAG, "onExtAdLoadSuccess: ", ex);
				}
			}
		});
	}

	@Override
	public void onExtAdLoadFailed() {
		if (DEBUG) Log.d(TAG, "onExtAdLoadFailed: ");
		if (mListener != null) {
			mListener.onNoAd(0);
		}
		// Set so the still-pending timeout, if not removed, does not call onAdDismissed after
		// onNoAd.
		mDismissed.set(true);
		if (mHandler != null) mHandler.removeCallbacks(mDismissRunnable);
		quitReportThread();
		ReportHelper.countReport("dotting_icon_sp_request_failed");
	}

	/**
	 * Asks for confirmation before the click is forwarded. Cancel only closes the dialog.
	 */
	final void showAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("温馨提示");
		builder.setMessage("开始安装应用");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Forwards the same item, with the same call as a direct click on Wi-Fi.
				if (MSAdPlugin.sRequest != null) MSAdPlugin.sRequest.onExtAdClicked(MSSource.DOTTING_ICON, mExtAdItem);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Back or an outside tap closes the dialog without forwarding the click.
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		// A dialog from a non-Activity context has no window token, so it is shown as a system
		// alert window (an overlay from API 26), which needs the overlay permission. From API 26
		// without it, the page that grants it opens instead and no dialog is shown.
		if (!(mContext instanceof Activity)) {
			if (dialog.getWindow() != null) {
				if (Build.VERSION.SDK_INT >= 26 && !Settings.canDrawOverlays(mContext)) {
					Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					return;
				}
				dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
		}
		// Reached for an Activity context, or after the window type is set for any other context.
		dialog.show();
	}
}
