/*
 * Image view that hands its gestures to a PhotoViewAttacher created in the constructor. It routes
 * tap and long-click listeners to the attacher and refits the image whenever a new drawable is
 * set.
 */
package com.qihoo360.newssdk.ui.photowall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的图片视图，手势由 {@link PhotoViewAttacher} 处理。
 */
public class PhotoView extends ImageView {

    private PhotoViewAttacher mAttacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mAttacher.setOnPhotoTapListener(listener);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // Long presses are detected by the attacher's gesture detector, because its touch listener
        // consumes the events while a drawable is present.
        mAttacher.setOnLongClickListener(l);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // 父类构造时 mAttacher 尚未创建
        if (mAttacher != null) {
            mAttacher.update();
        }
    }
}
