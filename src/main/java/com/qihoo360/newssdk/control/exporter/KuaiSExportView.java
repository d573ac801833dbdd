/*
 * View that offers to install the exported app once its APK is downloaded and not installed, and
 * that stays hidden for 24 hours after the user closes it. setVideoUrl must run before checkShow,
 * because an empty URL hides the view. Tapping the body reveals a progress bar that a WeakHandler
 * advances every 200 ms. At 100 it either installs the APK or, when installType is 2, posts
 * MSG_OPEN_KSP to open or install depending on rootInstallStatus. hasClosed remembers a hide so
 * that onActivityResume does not bring the view back.
 */
package com.qihoo360.newssdk.control.exporter;

import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.pref.impl.PrefWrapper;
import com.qihoo360.newssdk.video.widget.WeakHandler;

import java.util.Random;

public class KuaiSExportView extends FrameLayout implements View.OnClickListener, WeakHandler.IWeakHandleMsg {

    private WeakHandler handler;

    private final int MSG_PROGRESS = 241;
    private final int MSG_OPEN_KSP = 242;

    private ProgressBar mProgressBar;
    private ViewGroup iconContianer;

    private String videoInfoUrl;
    /**
     * True once the view has been hidden by checkShow, a close tap or the end of the progress run;
     * onActivityResume then keeps it gone.
     */
    private boolean hasClosed;
    /**
     * Set to 1 by a body tap; the value 2 routes finished progress to MSG_OPEN_KSP instead of a
     * direct install.
     */
    private int installType;
    /**
     * Read in handleMsg: 1 slows progress past 20, 2 opens the app at the video, and -1 installs
     * the APK.
     */
    private int rootInstallStatus;
    private Random random;

    public KuaiSExportView(@NonNull Context context) {
        super(context);
    }

    public KuaiSExportView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoUrl(String videoInfoUrl) {
        this.videoInfoUrl = videoInfoUrl;
    }

    /**
     * Decides visibility from the exporter's guide check, the 24-hour close window and a non-empty
     * video URL. It resets hasClosed to match, so a later resume repeats the check.
     */
    public boolean checkShow() {
        if (KuaiSExporter.shouldShowGuideView() && !checkIfClosedToday() && !TextUtils.isEmpty(videoInfoUrl)) {
            setVisibility(View.VISIBLE);
            hasClosed = false;
        } else {
            setVisibility(View.GONE);
            hasClosed = true;
        }
        return getVisibility() == VISIBLE;
    }

    public void onActivityResume() {
        if (hasClosed) {
            setVisibility(View.GONE);
        } else {
            checkShow();
        }
    }

    /**
     * Treats a close within the last 24 hours (86,400,000 ms) as active. Math.abs also counts a
     * stored time up to a day in the future, and the default 0 means never closed.
     */
    private boolean checkIfClosedToday() {
        long lastClosedTime = PrefWrapper.getLong(getContext(), PRE_EXPORT_GUIDECLOSE, 0, "chargescreen_prefwrapper_defalut");
        long now = System.currentTimeMillis();
        long d = Math.abs(now - lastClosedTime);
        return d < 24 * 3600 * 1000;
    }

    private final String PRE_EXPORT_GUIDECLOSE = "PRE_EXPORT_GUIDECLOSE";

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children can only be looked up after inflation; in edit mode the handler and Random are
        // not created.
        if (!isInEditMode()) {
            initView();
        }
    }

    private void initView() {
        setOnClickListener(this);
        mProgressBar = findViewById(R.id.export_progressbar);
        iconContianer = findViewById(R.id.export_icon_container);
        findViewById(R.id.export_close).setOnClickListener(this);

        handler = new WeakHandler(this);
        random = new Random();
    }

    @Override
    public void onClick(View v) {
        // Close stores the current time, which checkIfClosedToday reads to keep the view hidden
        // for a day.
        if (v.getId() == R.id.export_close) {
            setVisibility(GONE);
            hasClosed = true;
            PrefWrapper.setLong(getContext(), PRE_EXPORT_GUIDECLOSE, System.currentTimeMillis(), "chargescreen_prefwrapper_defalut");
        } else if (iconContianer.getVisibility() != VISIBLE) {
            findViewById(R.id.export_downloadTip).setVisibility(GONE);
            iconContianer.setVisibility(VISIBLE);
            mProgressBar.setVisibility(VISIBLE);
            mProgressBar.setMax(100);
            startProgressAni();
            installType = 1;
        }
    }

    private void startProgressAni() {
        // Clears every pending message so a restarted run never overlaps an older one.
        handler.removeCallbacksAndMessages(null);
        mProgressBar.setProgress(0);
        handler.sendEmptyMessageDelayed(MSG_PROGRESS, 200);
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_PROGRESS:
                int currProgess = mProgressBar.getProgress();
                int addition = 0;
                // Normal steps are 10 to 29 per 200 ms tick, so 100 is reached after 4 to 10 ticks
                // (0.8 to 2 s). The 2 to 4 step applies only to the slowed case past 20.
                if (installType == 2 && rootInstallStatus == 1 && currProgess >= 20) {
                    addition = random.nextInt(3) + 2;
                } else {
                    addition = random.nextInt(20) + 10;
                }
                if (currProgess + addition >= 100) {
                    mProgressBar.setProgress(100);
                    // A failing install still hides the view and marks it closed.
                    try {
                        if (installType == 2) {
                            handler.removeMessages(MSG_OPEN_KSP);
                            handler.sendEmptyMessage(MSG_OPEN_KSP);
                        } else {
                            KuaiSExporter.installExportApp();
                            setVisibility(GONE);
                            hasClosed = true;
                        }
                    } catch (Exception e) {
                        setVisibility(GONE);
                        hasClosed = true;
                    }
                } else {
                    mProgressBar.setProgress(currProgess + addition);
                    handler.sendEmptyMessageDelayed(MSG_PROGRESS, 200);
                }
                break;
            case MSG_OPEN_KSP:
                // Acts only at full progress; after that the view is hidden even when
                // rootInstallStatus matches neither 2 nor -1.
                if (mProgressBar.getProgress() >= mProgressBar.getMax()) {
                    if (rootInstallStatus == 2) {
                        openKSP();
                    } else if (rootInstallStatus == -1) {
                        KuaiSExporter.installExportApp();
                    }
                    setVisibility(GONE);
                    hasClosed = true;
                }
                break;
        }
    }

    private void openKSP() {
        if (NewsSDK.kuaispGuideEnable && KuaiSExporter.isExporterAppInstalled() && !TextUtils.isEmpty(videoInfoUrl)) {
            // Takes the 12 characters after "detail/" as the video id, e.g.
            // ".../detail/abcdefghijkl..." gives "abcdefghijkl", and opens it with type 1.
            int index = videoInfoUrl.indexOf("detail/");
            String videoId = videoInfoUrl.substring(index + 7, index + 19);
            if (!TextUtils.isEmpty(videoId)) {
                KuaiSExporter.actionJumpKuaiVideo(getContext(), videoId, 1);
            }
        }
    }

    private void installByRoot() {

    }
}
