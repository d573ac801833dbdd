/*
 * Draws a badge bitmap, fetched from a URL through the shared ImageLoader, over the bottom corner
 * of the regular image. The fetch starts on setImageDrawable when a URL is set. IconLoadListener
 * then stores the result in this view and requests a redraw. onDraw sizes and places the badge
 * from the canvas clip bounds, and caches the rectangle until the icon or drawable is set again.
 */
package com.qihoo360.newssdk.apull.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qihoo360.newssdk.utils.DensityUtil;

public class CornerImageView extends ImageView {

    Bitmap mCornerBitmap;
    String mCornerIconUrl;

    private Rect mCornerRect;
    private int cornerSize = 22;
    private int cornerGravity = Gravity.RIGHT;

    private ImageLoadingListener mIconLoadListener = new IconLoadListener(this);

    public CornerImageView(Context context) {
        super(context);
    }

    public CornerImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only records the URL and drops the old badge; nothing is fetched until the next
     * setImageDrawable.
     */
    public void setCornerIcon(String url) {
        mCornerIconUrl = url;
        mCornerBitmap = null;
        mCornerRect = null;
    }

    public void setCornerSize(int dip) {
        cornerSize = dip;
    }

    public void setCornerGravity(int g) {
        this.cornerGravity = g;
    }


    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);

        checkInitCornerDrawable();
    }

    private void checkInitCornerDrawable() {
        mCornerBitmap = null;
        mCornerRect = null;

        if (!TextUtils.isEmpty(mCornerIconUrl)) {
            ImageLoader.getInstance().loadImage(mCornerIconUrl, mIconLoadListener);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mCornerBitmap != null && !mCornerBitmap.isRecycled()) {

            if (mCornerRect == null) {
                Rect iRect = canvas.getClipBounds();


                int cornderDrawW = DensityUtil.dip2px(getContext(), cornerSize);
                int bmpW = mCornerBitmap.getWidth();
                int bmpH = mCornerBitmap.getHeight();
                // Height keeps the bitmap's aspect ratio at the dip-derived width: a 60x30 bitmap
                // drawn 40 px wide gets 30 * 40 / 60 = 20 px.
                int cornderDrawH = (int) (bmpH * cornderDrawW * 1.0f / bmpW);
                // Integer division: a size of 22 dip gives an inset of 2 dip, and any size under
                // 10 gives no inset.
                int offX = DensityUtil.dip2px(getContext(), cornerSize / 10);

                int offDrawH = iRect.bottom - cornderDrawH;

                // Any gravity other than exactly Gravity.LEFT places the badge at the right edge.
                if (cornerGravity == Gravity.LEFT) {
                    mCornerRect = new Rect(iRect.left, offDrawH, iRect.left + cornderDrawW, iRect.bottom);
                    mCornerRect.offset(offX, -offX);
                } else {
                    mCornerRect = new Rect(iRect.right - cornderDrawW, offDrawH, iRect.right, iRect.bottom);
                    mCornerRect.offset(-offX, -offX);
                }

            }
            canvas.drawBitmap(mCornerBitmap, null, mCornerRect, null);
        }
    }
}
