/*
 * Shows a list of image URLs in a swipeable full-screen pager and closes the page on a photo tap,
 * on a finished drag reported through the adapter, or on a rightward drag of the first image.
 * startPageSimpleType packs the URLs, optional thumbnails and start index into a Bundle, and
 * initData reads them back into a NewsImageInfo for the SliderAdapter. onCreate wraps the inflated
 * layout in a DragDownLayout before initView and initData run, because both look views up from it.
 * The first-image dismiss keeps mDownX and mVelocityTracker across touch events and moves the
 * whole window by scrolling its decor view; setViewPagerTransX is the animation target for that
 * scroll.
 */
package com.qihoo360.newssdk.apull.page;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.ui.photowall.DragDownLayout;
import com.qihoo360.newssdk.ui.photowall.DragUpDownLayout;
import com.qihoo360.newssdk.ui.photowall.NewsImageInfo;
import com.qihoo360.newssdk.ui.photowall.PhotoViewAttacher;
import com.qihoo360.newssdk.ui.photowall.SliderAdapter;
import com.qihoo360.newssdk.ui.photowall.SliderViewPager;
import com.qihoo360.newssdk.utils.DensityUtil;

import java.util.ArrayList;

public class ApullImagePage extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        DragUpDownLayout.OnLocationChangeListener, PhotoViewAttacher.OnPhotoTapListener {

    private static final String TAG = "ApullImagePage";

    private static final int MSG_RECOMMEND = 241;
    /**
     * Bundle keys written by startPageSimpleType and read by initData, so both sides must use the
     * same constants.
     */
    private static final String EXTRA_KEY_SIMPLETYPE = "extra_key_simpletype";


    private static final String EXTRA_SUBKEY_THUMB = "extra_key_subthumb";
    private static final String EXTRA_SUBKEY_POSITION = "extra_key_subposoiton";

    private SliderViewPager viewPager;
    private DragDownLayout mDragDownRoot;
    View guidView;


    private NewsImageInfo mImageWallData;
    /**
     * Raw screen X of the current gesture's down event; ACTION_UP resets it to 0, and a MOVE that
     * finds 0 takes its own position as the origin.
     */
    int mDownX;


    private View mAlphaBg;
    /**
     * Obtained lazily on the first touch and recycled in onDestroy.
     */
    VelocityTracker mVelocityTracker;
    int mMinimumVelocity;
    int mMaximumVelocity;

    /**
     * A null URL list becomes an empty list, so the main key is always present. Thumbnails are
     * stored only when non-empty, and the position only when above 0; initData reads a missing int
     * as 0, so 0 and negative positions both open the first image.
     */
    public static void startPageSimpleType(Context cxt, ArrayList<String> listThumb,
            ArrayList<String> list, int position) {
        Bundle bundle = new Bundle();
        if (list == null) {
            list = new ArrayList<String>();
        }
        bundle.putSerializable(EXTRA_KEY_SIMPLETYPE, list);
        if (listThumb != null && listThumb.size() > 0) {
            bundle.putSerializable(EXTRA_SUBKEY_THUMB, listThumb);
        }
        if (position > 0) {
            bundle.putInt(EXTRA_SUBKEY_POSITION, position);
        }
        ApullActionJump.actionJumpImagePage(cxt, bundle);
    }

    ViewGroup contentV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A translucent window lets whatever lies behind show when the background fades or the
        // decor view is scrolled aside; a failure here is ignored and the page still opens.
        try {
            getWindow().setFormat(PixelFormat.TRANSPARENT);
        } catch (Exception e) {
        }
        contentV = (ViewGroup) View.inflate(this, R.layout.newssdk_page_imagelist, null);

        mDragDownRoot = new DragDownLayout(this);
        mDragDownRoot.addView(contentV);

        setContentView(mDragDownRoot);

        initView();

        initData();
    }

    private int screenHeight;

    private void initView() {

        // Later used as the divisor in setAlpha, so it must be set before any drag callback
        // arrives.
        screenHeight = DensityUtil.getScreenHeight(this);
        ViewConfiguration configuration = ViewConfiguration.get(this);
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mDragDownRoot.setChangeListener(new DragUpDownLayout.OnLocationChangeListener() {

            @Override
            public void onFinishScroll(boolean isEnd) {
                if (isEnd) {
                    finish();
                }
            }

            @Override
            public void onLocationChange(int x, int y) {

            }
        });
        // With dragging off on the root, dismissal comes from the pager touch listener, photo taps
        // and the adapter's callbacks.
        mDragDownRoot.setDragEnable(false);

        mAlphaBg = findViewById(R.id.news_image_alphabg);
        viewPager = (SliderViewPager) findViewById(R.id.news_image_pager);
        // Keeps two pages on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(2);

        // On the first image, a rightward drag scrolls the whole window away and closes the page
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                // The first touch of any kind removes the guide overlay; nulling the field makes
                // later touches skip this.
                if (guidView != null) {
                    contentV.removeView(guidView);
                    guidView = null;
                }

                mVelocityTracker.addMovement(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = (int) event.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only the first image can be dragged away. Example: down at x=100, move
                        // to 250 gives dt=150 and setScrollX(-150), so the content follows the
                        // finger 150 px to the right. Returning true keeps that move from the
                        // pager.
                        if (viewPager.getCurrentItem() == 0) {
                            int rawX = (int) event.getRawX();
                            if (mDownX == 0) {
                                mDownX = rawX;
                            }

                            int dt = rawX - mDownX;

                            if (dt > 0) {

                                View decorView = getWindow().getDecorView();
                                if (decorView != null) {
                                    ((ViewGroup) decorView).setScrollX(-dt);
                                    return true;
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        View decorView = getWindow().getDecorView();
                        if (viewPager.getCurrentItem() == 0) {
                            if (mVelocityTracker != null && decorView != null) {
                                // Velocity in pixels per second, capped at the system maximum
                                // fling speed.
                                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

                                // A fast sideways fling with any net rightward movement counts
                                // as a dismiss fling.
                                int speedX = (int) mVelocityTracker.getXVelocity(0);
                                // On a dismiss fling the window slides to minus the screen width
                                // in 300 ms; returning true skips the threshold check below.
                                if (Math.abs(speedX) > mMinimumVelocity) {
                                    if (event.getRawX() - mDownX > 0) {
                                        ObjectAnimator.ofInt(
                                                ApullImagePage.this,
                                                "viewPagerTransX",
                                                new int[] {
                                                        ((ViewGroup) decorView).getScrollX(),
                                                        -DensityUtil
                                                                .getScreenWidth(ApullImagePage.this)
                                                }).setDuration(300).start();
                                        return true;
                                    }
                                }
                                ViewGroup vgp = (ViewGroup) decorView;
                                // Without a fling, a drag past one third of the screen width
                                // dismisses the page, otherwise it snaps back to 0. Example: width
                                // 1080 means more than 360 px closes it.
                                if (Math.abs(vgp.getScrollX()) > DensityUtil
                                        .getScreenWidth(ApullImagePage.this) / 3) {
                                    ObjectAnimator.ofInt(
                                            ApullImagePage.this,
                                            "viewPagerTransX",
                                            new int[] {
                                                    vgp.getScrollX(),
                                                    -DensityUtil
                                                            .getScreenWidth(ApullImagePage.this)
                                            }).setDuration(300).start();
                                } else {
                                    ObjectAnimator
                                            .ofInt(ApullImagePage.this, "viewPagerTransX",
                                                    new int[] {
                                                            vgp.getScrollX(), 0
                                                    }).setDuration(300).start();
                                }
                            }

                        }
                        mDownX = 0;
                        break;
                }
                // Every event not consumed above still reaches the pager, so normal paging and
                // zooming keep working.
                return viewPager.onTouchEvent(event);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        finish();
    }

    /**
     * Called through the adapter's change listener. On a finished drag the background is cleared
     * before closing; otherwise it returns to fully opaque, since x=0 gives alpha 1.
     */
    @Override
    public void onFinishScroll(boolean isEnd) {
        if (isEnd) {
            mAlphaBg.setAlpha(0f);
            finish();
        } else {
            setAlpha(mAlphaBg, 0, 0);
        }
    }

    /**
     * Alpha falls linearly with horizontal distance over screen height, and y is ignored. Example:
     * screenHeight 1920 and x=480 give 1 - 480/1920 = 0.75.
     */
    private void setAlpha(View child, int x, int y) {
        child.setAlpha(1.0f - Math.abs(x) * 1.0f / screenHeight);
    }

    @Override
    public void onLocationChange(int x, int y) {
        setAlpha(mAlphaBg, x, y);
    }

    /**
     * Thumbnails are matched to URLs by index, so a shorter thumbnail list leaves the later images
     * without thumbUrl. Any exception is swallowed, which can leave the pager without an adapter.
     */
    private void initData() {

        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            loadType = 4;
            if (bundle != null) {
                ArrayList<String> list = bundle.getStringArrayList(EXTRA_KEY_SIMPLETYPE);
                ArrayList<String> listThumb = bundle.getStringArrayList(EXTRA_SUBKEY_THUMB);
                if (list != null) {
                    mImageWallData = new NewsImageInfo();
                    mImageWallData.imageList = new ArrayList<NewsImageInfo.ImageSingleData>();
                    for (int i = 0; i < list.size(); i++) {
                        NewsImageInfo.ImageSingleData imageData = new NewsImageInfo.ImageSingleData();
                        imageData.url = list.get(i);

                        if (listThumb != null && i >= 0 && i < listThumb.size()) {
                            imageData.thumbUrl = listThumb.get(i);
                        }
                        mImageWallData.imageList.add(imageData);
                    }
                    mImageWallData.index = bundle.getInt(EXTRA_SUBKEY_POSITION);
                    adapter = new SliderAdapter(this, mImageWallData);
                    adapter.setOnItemTapListener(this);
                    adapter.setChangeListener(this);

                    viewPager.setAdapter(adapter);

                    // The start index is applied only when it lies strictly between 0 and the page
                    // count; anything else stays on the first image.
                    if (mImageWallData.index > 0 && mImageWallData.index < adapter.getCount()) {
                        viewPager.setCurrentItem(mImageWallData.index);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private SliderAdapter adapter;
    private float loadType;

    /**
     * Found by ObjectAnimator through the property name "viewPagerTransX", so renaming this method
     * silently stops the dismiss and snap-back animations. The page closes only when the value
     * equals exactly minus the screen width, which is the final value of a dismiss animation.
     */
    public void setViewPagerTransX(int scroolX) {
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            ((ViewGroup) decorView).setScrollX(scroolX);
        }
        if (scroolX == -DensityUtil.getScreenWidth(this)) {
            finish();
        }
    }
}
