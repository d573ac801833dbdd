/*
 * Shows a full-screen popup with a dimmed backdrop and a centered dialog holding an image, a
 * message, and cancel and OK buttons. Every constructor goes through the three-argument one, which
 * builds the views in init. The image-taking constructors then fill the image view. Both buttons
 * dismiss the popup before calling the AlertListener. The back key is caught by the inner
 * PopupViewContainer, which dismisses without calling the listener.
 */
package com.qihoo360.newssdk.view.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.utils.DensityUtil;

public class KuaiSGuidePopupWindow extends PopupWindow {

    private TextView mMsg, mBtnOK, mBtnCancel;
    private View mDividerH, mDividerV;
    private LinearLayout mRoot;
    private Context mContext;
    private ImageView mImage;

    /**
     * Callbacks fire after the popup has already been dismissed; the listener passed in may be
     * null.
     */
    public interface AlertListener {
        void onClickOk();

        void onClickCancel();
    }

    public KuaiSGuidePopupWindow(Context context, String msg,final AlertListener listener) {
        super(context);
        mContext =context;
		// With a null context init is skipped, so every view field stays null; setImage checks
		// mImage for this.
		if (mContext == null) {
			return;
		}
        init(context, msg,listener);
    }

    public KuaiSGuidePopupWindow(Context context, String msg , String imageUrl, final int defaultImgResid, ImageLoadingListener imageListener, final AlertListener listener) {
        this(context, msg,listener);
        setImage(imageUrl, defaultImgResid, imageListener);
    }

    public KuaiSGuidePopupWindow(Context context, String msg , Bitmap bitmap , final AlertListener listener) {
        this(context, msg,listener);
        setImage(bitmap);
    }

    public KuaiSGuidePopupWindow(Context context, String msg , int defaultImgResid , final AlertListener listener) {
        this(context, msg,listener);
        mImage.setImageResource(defaultImgResid);
    }

    private void init(Context ctx, String msg,final AlertListener listener) {
        PopupViewContainer viewContainer = new PopupViewContainer(mContext);
        // #77000000 is black at alpha 0x77, about 47 percent opaque, dimming whatever lies behind
        // the popup.
        viewContainer.setBackgroundColor(Color.parseColor("#77000000"));

        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fp.gravity = Gravity.CENTER;
        fp.leftMargin = DensityUtil.dip2px(ctx,16);
        fp.rightMargin = DensityUtil.dip2px(ctx,16);
        // The dialog layout is inflated with no parent, so its size and position come from fp:
        // wrapped content, centered, 16 dp from each side.
        mRoot = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.newssdk_image_dialog, null);
        viewContainer.addView(mRoot, fp);

        setContentView(viewContainer);
        // Matching the parent makes the dimmed container cover the whole window; focus lets it
        // receive key events such as back.
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // With no background drawable, back-key dismissal relies on
        // PopupViewContainer.dispatchKeyEvent.
        setBackgroundDrawable(null);

        // findView
        mImage = (ImageView) mRoot.findViewById(R.id.image_dialog_image);
        mMsg = (TextView) mRoot.findViewById(R.id.image_dialog_text);
        mBtnOK = (TextView) mRoot.findViewById(R.id.image_dialog_button_right);
        mBtnCancel = (TextView) mRoot.findViewById(R.id.image_dialog_button_left);

        mDividerH = mRoot.findViewById(R.id.image_dialog_divider_above_button);
        mDividerV = mRoot.findViewById(R.id.image_dialog_divider_between_button);

        mBtnCancel.setText(R.string.common_cancel);
        mMsg.setText(msg);

        mBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClickCancel();
                }
            }
        });
        OnClickListener okListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClickOk();
                }
            }
        };

        mBtnOK.setOnClickListener(okListener);

        // A tap anywhere on this container runs the same OK handler as the right button.
        mRoot.findViewById(R.id.image_dialog_certain_container).setOnClickListener(okListener);
    }

    /**
     * Shows defaultImgResid first when it is zero or greater (pass -1 to skip it), then has the
     * shared ImageLoader fetch url into the image view, reporting to imageListener. Any error
     * thrown while starting the load is swallowed, leaving the placeholder in place.
     */
    public void setImage(String url , int defaultImgResid , ImageLoadingListener imageListener){
        if(url != null && mImage != null){
            try {
                if(defaultImgResid > -1){
                    mImage.setImageResource(defaultImgResid);
                }
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(url, mImage, ImageDownloaderConfig.getDefaultLargeIconOptions(mContext), imageListener);
            }catch (Throwable e){

            }
        }
    }

    public void setImage(Bitmap bitmap){
        if(bitmap != null && mImage != null){
            mImage.setImageBitmap(bitmap);
        }
    }

   /**
    * Full-screen frame that holds the dialog and turns a complete back press into dismissal.
    */
   private class PopupViewContainer extends FrameLayout {

        public PopupViewContainer(Context context) {
            super(context);

        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Back is consumed on its first down press and tracked; the matching up press, if
            // still tracked and not canceled, dismisses the popup. Repeated downs, untracked or
            // canceled ups and all other keys go to default handling.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                // Without a dispatcher state, such as when the view is detached, tracking is
                // impossible, so default handling applies.
                if (state == null) {
                    return super.dispatchKeyEvent(event);
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    state = getKeyDispatcherState();
                    if (state != null && state.isTracking(event)
                            && !event.isCanceled()) {
                        dismiss();
                        return true;
                    }
                }
                return super.dispatchKeyEvent(event);
            } else {
                return super.dispatchKeyEvent(event);
            }
        }

    }
}
