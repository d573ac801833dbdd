/*
 * Plays one video URL full screen in landscape with a ScreenVideoPlayer. launchVideoPage puts the
 * URL, duration, title and optional scene data into a Bundle, and initData reads them back from
 * the intent before any view is built. onCreate then forces landscape, may add lock-screen window
 * flags for the scene, and puts the player into a plain FrameLayout. Playback starts after the
 * player's first layout pass, and hasSizeInited keeps onResume from resuming the player before
 * then. The player's back button and exit callback close the page.
 */
package com.qihoo360.newssdk.apull.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qihoo360.newssdk.apull.video.widget.ScreenVideoPlayer;
import com.qihoo360.newssdk.apull.view.action.ApullActionJumpUtil;
import com.qihoo360.newssdk.apull.view.action.ApullActivityParamUtil;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.export.support.SceneCommData;

public class ApullVideoPage extends Activity {

    public static final String KEY_VIDEO_url = "key_video_url";
    public static final String KEY_VIDEO_duration = "key_video_duration";
    public static final String KEY_VIDEO_title = "key_video_title";

    private FrameLayout mRootContainer;
    private SceneCommData sceneCommData;

    public static void launchVideoPage(Context cxt, SceneCommData commData, String videoUrl,
            String duration, String title) {
        Bundle bundle = new Bundle();
        if (commData != null) {
            // Scene data travels as a JSON string under this literal key; initData reads it back
            // through ApullActivityParamUtil.
            bundle.putString("extra_key_scene_comm_data", commData.toJsonString());
        }
        bundle.putString(KEY_VIDEO_url, videoUrl);
        bundle.putString(KEY_VIDEO_duration, duration);
        bundle.putString(KEY_VIDEO_title, title);
        ApullActionJumpUtil.startActivityByParams(cxt,
                ApullVideoPage.class.getName(), bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();

        setWholeScreen();

        // Only when scene data came with the intent and GlobalControlManager enables forced
        // display for that scene and subscene does the window get flags to show over the lock
        // screen, dismiss the keyguard and hide the status bar.
        if (sceneCommData != null
                && GlobalControlManager.getForceShowOnTopStatus(sceneCommData.scene,
                        sceneCommData.subscene)) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= (WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            params.flags |= (WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            params.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        mRootContainer = new FrameLayout(this);
        setContentView(mRootContainer);

        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        sceneCommData = ApullActivityParamUtil.getSceneCommDataWithIntent(intent);
        mVideoData = new ScreenVideoPlayer.VideoPlayData();
        mVideoData.uri = Uri.parse(intent.getStringExtra(KEY_VIDEO_url));
        mVideoData.duration = intent.getStringExtra(KEY_VIDEO_duration);
        mVideoData.title = intent.getStringExtra(KEY_VIDEO_title);
    }

    ScreenVideoPlayer mVideoPlayer;
    private ScreenVideoPlayer.VideoPlayData mVideoData;

    private void initView() {

        // The player is set up for a fixed full-screen page: no automatic rotation, no title, and
        // no automatic pause when scrolled aside.
        mVideoPlayer = ScreenVideoPlayer.createSimple(this, null);
        mVideoPlayer.setAutoOrientationEnable(false);
        mVideoPlayer.setSupportChangeFeture(false);
        mVideoPlayer.setShowTitleEnable(false);
        mVideoPlayer.setAutoPauseOnSide(false);
        mVideoPlayer.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mVideoPlayer.setVideoPlayListener(new ScreenVideoPlayer.VideoPlayListener() {
            @Override
            public void onExit(boolean isMiniScreen) {
                finish();
            }

            @Override
            public void onPlayProgressChange(int playFrom, int duration) {
            }

            @Override
            public void onPlayStart() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onContinue() {

            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mVideoPlayer.onScreenChange(false);
        mVideoPlayer.setLayoutParams(params);
        mRootContainer.addView(mVideoPlayer);
        // The screen-switch button is hidden because this page is always full screen.
        mVideoPlayer.mScreenBtn.setVisibility(View.GONE);
        mVideoPlayer.setVideoPlayData(mVideoData);

        hasSizeInited = false;

        // Start playback once the player has been laid out
        mVideoPlayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from Jelly Bean on; older devices use the
                // deprecated name. Removing the listener makes playback start only once, even if
                // layout runs again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mVideoPlayer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mVideoPlayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                mVideoPlayer.playWithNetCheck();
                hasSizeInited = true;
            }
        });
    }

    /**
     * Set after the first layout pass has started playback; onResume checks it so the player is
     * not resumed before it has played.
     */
    boolean hasSizeInited;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The player handles the back key first, and the event still goes on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mVideoPlayer != null) {
                mVideoPlayer.onBackPressed();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasSizeInited && mVideoPlayer != null) {
            mVideoPlayer.onPageResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any error while pausing the player is ignored so the activity's pause is not
        // interrupted.
        try {

            if (mVideoPlayer != null) {
                mVideoPlayer.onPagePause();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoPlayer != null) {
            mVideoPlayer.destory();
        }
    }

    private void setWholeScreen() {
        // Landscape is requested only when the current configuration is portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
