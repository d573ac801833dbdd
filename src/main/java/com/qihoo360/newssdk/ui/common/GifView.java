/*
 * Plays an animated GIF decoded into an android.graphics.Movie, taken from a raw resource named in
 * XML attributes, a raw resource id, or a file path. onMeasure takes the view size from the
 * measure spec, and configBounds builds mDrawMatrix to scale and place the movie for the chosen
 * scaleType. onDraw sets the movie time and draws through that matrix. While not paused,
 * updateAnimationTime derives the frame time from uptime since mMovieStart, and each drawn frame
 * schedules the next while the view is visible, until repeatCount loops are done. Pausing freezes
 * mCurrentAnimationTime, and resuming moves mMovieStart back by it so playback continues from the
 * same frame.
 */
package com.qihoo360.newssdk.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import com.qihoo360.newssdk.R;

public class GifView extends View {
    // 默认的动画时长1000
    private final static int DEFAULT_MOVIEW_DURATION = 1000;

    // GIF图片结束监听事件
    public interface OnGifEndListener {
        public void onGifEnd();
    }

    /**
     * Called from onDraw once the repeat span has run out; when null, the end passes silently.
     */
    private OnGifEndListener endL;

    private boolean mEndNotified;

    // 电影对象，获取gif动画
    private Movie mMovie;

    // gif动画开始时间
    private long mMovieStart;

    // 当前动画记时
    private int mCurrentAnimationTime;

    // gif图片宽度
    private int mMeasuredMovieWidth;

    // gif图片高度
    private int mMeasuredMovieHeight;

    // gif绘制时使用的变换矩阵
    private final Matrix mDrawMatrix = new Matrix();

    /**
     * Only CENTER_INSIDE and FIT_CENTER have their own branches in configBounds; every other type,
     * including this default, takes the cropping branch. setScaleType does not request a layout,
     * so a change applies from the next measure.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    // 播放重复次数，<=0无限循环
    private int repeatCount = 1;

    // 暂停标志
    private volatile boolean mPaused;

    /**
     * Written by onLayout and onWindowVisibilityChanged; while false, invalidateView schedules no
     * further frames, so the animation loop stops.
     */
    private boolean mVisible = true;

    /**
     * Key of the last loaded source: either the file path or the resource id as a decimal string.
     * setMovieDrawable and setMovieFile skip decoding when it matches.
     */
    private String currentMovieRes;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.newssdk_gifViewStyle);
    }

    /**
     * All constructors end here; the two shorter ones fall back to the newssdk_gifViewStyle theme
     * attribute as the default style.
     */
    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setViewAttributes(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    private void setViewAttributes(Context context, AttributeSet attrs, int defStyle) {
        // 关闭硬件加速，使用软件绘制
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // 获取gif资源
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyle,
                R.style.Widget_GifView);
        final int movieResourceId = a.getResourceId(R.styleable.GifView_newssdk_gif, -1);
        mPaused = a.getBoolean(R.styleable.GifView_newssdk_paused, false);
        // The TypedArray is recycled only after both values are read; the movie is decoded
        // afterwards from the saved id, and -1 means no gif attribute was given.
        a.recycle();

        if (movieResourceId != -1) {
            mMovie = decodeRawMovie(movieResourceId);
        }
    }

    /**
     * The raw stream is closed in the finally block whether decoding returns or throws; a failure
     * while closing is swallowed.
     */
    private Movie decodeRawMovie(int resId) {
        InputStream is = getResources().openRawResource(resId);
        try {
            return Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Sets a new movie resource to be inflated for a GifView instance.
     *
     * @param resId
     *            the resource identifier of the movie
     */
    public void setMovieResource(int resId) {
        if (currentMovieRes == null || currentMovieRes.hashCode() != resId) {
            mMovie = decodeRawMovie(resId);
            currentMovieRes = String.valueOf(resId);
        }
        mMovie = decodeRawMovie(resId);
        // A new layout makes onMeasure run again, so the matrix is rebuilt for the new movie's
        // size.
        requestLayout();
    }

    /**
     * 设置Drawable--gif
     * @param resId
     */
    public void setMovieDrawable(int resId) {
        // Comparing the decimal string lets a repeated call with the same id reuse the decoded
        // movie. The paused state is left as it is.
        if (currentMovieRes == null || !currentMovieRes.equals(String.valueOf(resId))) {
            mMovie = decodeRawMovie(resId);
            currentMovieRes = String.valueOf(resId);
        }
        requestLayout();

    }

    /**
     * Sets a gif file to a GifView and starts playing it.
     *
     * @param movie
     *            the path of the gif file
     */
    public void setMovieFile(String movie) {
        if (currentMovieRes == null || !currentMovieRes.equals(movie)) {
            mMovie = Movie.decodeFile(movie);
            currentMovieRes = movie;
        }
        // Unpausing here also rebases mMovieStart from the current frame time, so a newly set file
        // starts playing at once.
        setPaused(false);
        requestLayout();
    }

    /**
     * Gets the view's movie.
     *
     * @return the view's movie, or null if none
     */
    public Movie getMovie() {
        return mMovie;
    }

    /**
     * 允许GifView设置ScaleType
     *
     * @param scaleType
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * 允许GifView设置循环播放次数
     *
     * @param repeatCount
     *            默认=1， >0有具体值，<=0无限次数播放
     */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    /**
     * Sets the movie time to the specified time and redraws the view.
     *
     * @param time
     *            the current time position in the movie
     */
    public void setMovieTime(int time) {
        // While paused, onDraw shows the frame at the given time. While running, a zero start
        // makes updateAnimationTime restart the clock on the next frame and replace the time with
        // 0.
        mMovieStart = 0;
        mCurrentAnimationTime = time;
        invalidate();
    }

    /**
     * Pauses or resumes the GifView movie depending on the parameter passed.
     *
     * @param paused
     *            true to pause the movie (stop), or false to resume (start)
     * @see #isPaused()
     */
    public void setPaused(boolean paused) {
        mPaused = paused;
        if (!paused) {
            // Backdating the start keeps the frame position. Example: paused at 400 ms and resumed
            // at uptime 10000, the start becomes 9600, so the next frame continues from 400 ms.
            mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
        }
        invalidate();
    }

    /**
     * Returns true when the GifView is paused.
     *
     * @return the current pause state
     * @see #setPaused(boolean)
     */
    public boolean isPaused() {
        return mPaused;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size is the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED; the
        // movie's own size only feeds the matrix. With no movie, the suggested minimums are used
        // and the matrix is left unchanged.
        if (mMovie != null) {
            // 获取GIF的尺寸大小
            mMeasuredMovieWidth = mMovie.width();
            mMeasuredMovieHeight = mMovie.height();
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int width = 0;
            if (widthMode != MeasureSpec.UNSPECIFIED) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int height = 0;
            if (heightMode != MeasureSpec.UNSPECIFIED) {
                height = MeasureSpec.getSize(heightMeasureSpec);
            }
            setMeasuredDimension(width, height);
            configBounds(mMeasuredMovieWidth, mMeasuredMovieHeight, width, height);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    /**
     * w and h are the movie size; vw and vh are the view size. Only the matrix is changed. Each
     * branch scales uniformly, then rounds its translation to whole pixels by adding 0.5 and
     * truncating.
     */
    private void configBounds(int w, int h, float vw, float vh) {
        if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            // 大于控件时等比缩小，并居中显示
            float scale = w <= vw && h <= vh ? 1.0F : Math.min(vw / w, vh / h);
            float dx = (int) ((vw - scale * w) * 0.5F + 0.5F);

            int dy = (int) ((vh - h * scale) * 0.5F + 0.5F);

            // 计算变换矩阵
            mDrawMatrix.setScale(scale, scale);
            mDrawMatrix.postTranslate(dx, dy);
        } else if (scaleType == ImageView.ScaleType.FIT_CENTER) {
            // Unlike CENTER_INSIDE, this branch also enlarges. Example: a 50x50 movie in a 100x200
            // view gives scale min(2, 4) = 2, dx = 0, dy = 50.
            float scale = Math.min(vw / (float) w, vh / (float) h);
            mDrawMatrix.setScale(scale, scale);
            int dx = (int) ((vw - scale * w) * 0.5F + 0.5F);
            int dy = (int) ((vh - scale * h) * 0.5F + 0.5F);
            mDrawMatrix.postTranslate(dx, dy);
        } else {
            // Generate the required transform.
            float scale;
            float dx = 0, dy = 0;

            // Cross-multiplying compares aspect ratios without dividing. A wider movie is scaled
            // to the view height and centred horizontally. Example: 200x100 in 100x100 gives scale
            // 1 and dx = -50, which becomes (int)(-49.5) = -49 after rounding; the overflow is
            // clipped.
            if (w * vh > vw * h) {
                scale = vh / (float) h;
                dx = (vw - scale * w) * 0.5f;
            } else {
                scale = vw / (float) w;
                dy = (vh - scale * h) * 0.5f;
            }
            // 计算变换矩阵
            mDrawMatrix.setScale(scale, scale);
            mDrawMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This reads the view's own visibility; window visibility is tracked separately in
        // onWindowVisibilityChanged.
        mVisible = getVisibility() == VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no movie, nothing is drawn and no further frames are scheduled.
        if (mMovie != null) {
            if (!mPaused) {
                if (updateAnimationTime()) {
                    // 未播放完，绘制当前帧并继续刷新
                    mEndNotified = false;
                    drawMovieFrame(canvas);
                    // Each running frame requests the next, which forms the animation loop. The
                    // loop ends when updateAnimationTime returns false or mVisible is false.
                    invalidateView();
                } else {
                    // 展示最后一帧
                    drawMovieFrame(canvas);
                    // The listener runs once after the end, and a flag records that it has fired
                    // until playback runs again.
                    if (endL != null && !mEndNotified) {
                        mEndNotified = true;
                        endL.onGifEnd();
                    }
                }
            } else {
                // 暂停，绘制当前帧作为静态图片显示
                drawMovieFrame(canvas);
            }
        }
    }

    /**
     * On API 16 and above, the redraw is posted for the next display frame; older versions
     * invalidate directly.
     */
    @SuppressLint("NewApi")
    private void invalidateView() {
        if (mVisible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    /**
     * Calculate current animation time
     */
    private boolean updateAnimationTime() {
        // Returns false once the repeat span has elapsed. In that case mCurrentAnimationTime keeps
        // its last value, so the final drawn frame stays on screen.
        long now = SystemClock.uptimeMillis();
        // 如果第一帧，记录起始时间
        if (mMovieStart == 0) {
            mMovieStart = now;
        }

        // 取出动画的时长
        int dur = mMovie.duration();

        // A zero duration falls back to 1000 ms, which also keeps the modulo below from dividing
        // by zero.
        if (dur == 0) {
            dur = DEFAULT_MOVIEW_DURATION;
        }
        // 已达到重复次数则结束播放
        if (repeatCount > 0 && (int) (now - mMovieStart) >= repeatCount * dur) {
            return false;
        }
        mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
        return true;
    }

    private void drawMovieFrame(Canvas canvas) {
        // 设置要显示的帧，绘制即可
        mMovie.setTime(mCurrentAnimationTime);

        // Saving and restoring around concat keeps mDrawMatrix from affecting anything drawn on
        // the canvas afterwards. The movie is drawn at the origin, and the matrix supplies the
        // placement.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);

        if (mDrawMatrix != null) {
            canvas.concat(mDrawMatrix);
        }
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // When the window becomes visible again, invalidateView restarts the frame loop.
        // mMovieStart is not adjusted, so time spent hidden counts toward elapsed playback.
        mVisible = visibility == VISIBLE;
        invalidateView();
    }

    /**
     * Replaces any earlier listener; passing null disables the end callback.
     */
    public void setOnGifListener(OnGifEndListener l) {
        endL = l;
    }
}
