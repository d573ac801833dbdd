/*
 * Displays a seek overlay made of child views that are found by id after inflation: a direction
 * icon, the current time text, a progress bar and the total duration. setStatus sets the duration
 * label and the bar scale, and then setProgress updates the direction, bar position and time text
 * as the user seeks. Both rely on onFinishInflate having run outside the layout editor.
 */
package com.qihoo360.newssdk.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.newssdk.R;

public class VideoSeekProgressView extends LinearLayout {
    private ImageView mDirectionV;
    private TextView mPositionV;
    private ProgressBar mProgressBarV;
    private TextView mDurationV;

    public VideoSeekProgressView(Context context) {
        super(context);
    }

    public VideoSeekProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoSeekProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        if (!isInEditMode())
            initView();
        super.onFinishInflate();
    }

    private void initView() {
        mDirectionV = (ImageView) findViewById(R.id.vsp_directionlogov);
        mPositionV = (TextView) findViewById(R.id.vsp_currenttimev);
        mProgressBarV = (ProgressBar) findViewById(R.id.vsp_progressbar);
        mDurationV = (TextView) findViewById(R.id.vsp_durationv);
        // Starts unselected, the same state that setProgress uses for a backward seek.
        mDirectionV.setSelected(false);
    }

    public void setStatus(String duration, int maxProgress) {
        // The duration follows the current time with a separator, so "03:20" is shown as " /
        // 03:20".
        mDurationV.setText(" / " + duration);
        mProgressBarV.setMax(maxProgress);
    }

    public void setProgress(boolean isForward, int position, String currenttime) {
        // The selected state marks a forward seek and the unselected state a backward one.
        if (isForward) {
            mDirectionV.setSelected(true);
        } else {
            mDirectionV.setSelected(false);
        }
        mProgressBarV.setProgress(position);
        mPositionV.setText(currenttime);
    }

    public int getProgress() {
        return mProgressBarV.getProgress();
    }

    public void initTheme(int resourceId) {
        TypedArray typedArray = getResources().obtainTypedArray(resourceId);
        if (typedArray != null) {
            if (typedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_videoplayer_progress_drawable) != null) {
                // 主题中的进度条样式目前不做处理
            }
            // The array is recycled after the lookup so it is returned for reuse.
            typedArray.recycle();
        }
    }
}
