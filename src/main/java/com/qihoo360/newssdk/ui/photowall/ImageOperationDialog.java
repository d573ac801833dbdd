/*
 * Bottom dialog shown on long-pressing an image, offering to save it or cancel. The image URL and
 * scene data are set through the setters before the user taps save. If the device is connected,
 * the save click reports the action and downloads the image on a new thread through BitmapUtil.
 * The result goes back to the handler as a message, and that callback shows a confirmation and
 * registers the file with the media store. show stretches the window to screen width at the
 * bottom, and onStart slides the content in.
 */
package com.qihoo360.newssdk.ui.photowall;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.video.net.Tools;
import com.qihoo360.newssdk.video.widget.WeakHandler;

import java.io.File;

/**
 * 图片长按操作弹窗，可保存该图
 */

public class ImageOperationDialog extends Dialog implements View.OnClickListener {

    private View container;
    private String imageUrl;
    private SceneCommData sceneCommData;
    WeakHandler handler;

    public ImageOperationDialog(Context context) {
        super(context, R.style.common_dialog);
    }

    public ImageOperationDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before initView because initView looks up views from it.
        setContentView(R.layout.newssdk_dialog_image_operation);
        initView();
        setCanceledOnTouchOutside(true);
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        container = findViewById(R.id.operation_container);
        findViewById(R.id.operation_saveimage).setOnClickListener(this);
        findViewById(R.id.operation_cancel).setOnClickListener(this);
        handler = new WeakHandler(new WeakHandler.IWeakHandleMsg() {
            @Override
            public void handleMsg(Message msg) {
                try {
                    // what 1 carries the saved File, what 0 marks a failed save; a failure shows
                    // nothing.
                    if (msg.what > 0) {
                        Toast.makeText(getContext(), "已保存至sd卡360/images文件夹下", Toast.LENGTH_SHORT).show();

                        if ((msg.obj != null) && (msg.obj instanceof File)) {
                            File file = (File) msg.obj;
                            Tools.notifyMediaStoreUpdate(getContext(), file.getAbsolutePath(), file.getName());
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnimationSet anim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_ani_bottom_in);
        // Fill before and after hold the container at the animation's start and end transforms
        // outside its 500 ms run.
        anim.setFillAfter(true);
        anim.setFillBefore(true);
        anim.setDuration(500);
        container.startAnimation(anim);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.operation_cancel) {
            dismiss();
        } else if (v.getId() == R.id.operation_saveimage) {
            if (NetUtil.isConnected(getContext())) {
                downloadImage();
                ReportManager.reportNewsNormalClickBySceneCo(getContext(), sceneCommData, "pic_save", "p_detail",
                        SdkConst.getNewsCommonRuntimeReportUrl(), imageUrl, "");
            } else {
                Toast.makeText(getContext(), getContext().getString(R.string.video_error_net), Toast.LENGTH_SHORT).show();
            }
            // Both save branches close the dialog at once; a started download continues on its
            // thread and reports through the handler.
            dismiss();
        }
    }

    private void downloadImage() {
        // With no URL set, nothing is downloaded, though the click is still reported.
        if (!TextUtils.isEmpty(imageUrl)) {
            final String url = imageUrl;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File relater = BitmapUtil.saveImage(url);
                    if ((relater != null) && relater.exists()) {
                        Message msg = handler.obtainMessage(1);
                        msg.obj = relater;
                        msg.sendToTarget();
                    } else {
                        handler.obtainMessage(0).sendToTarget();
                    }
                }
            }).start();
        }
    }

    public void setImageUrlToDown(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSceneCommData(SceneCommData sceneCommData) {
        this.sceneCommData = sceneCommData;
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Full screen width anchored to the bottom, matching the slide-in from below.
        params.width = DensityUtil.getScreenWidth(getContext());
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
    }
}
