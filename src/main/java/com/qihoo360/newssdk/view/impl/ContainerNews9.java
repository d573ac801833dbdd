/*
 * Adds one public static field on top of ContainerNews21. Being static, VIDEOPLAYER is a single
 * slot for the whole process, shared by every instance and by any code that reads it. Nothing here
 * sets or clears it, and the three constructors only forward to ContainerNews21.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.video.widget.ScreenVideoPlayer;

/**
 * 视频卡片（模版类型 9）：大图视频，列表内播放或进入视频详情页，与 {@link ContainerNews21} 相同。
 * 列表里所有视频卡片共用一个播放器 {@link #VIDEOPLAYER}：同一时刻只播放一个视频，
 * 换卡片、翻页、进入详情前由使用者销毁（播放器销毁时自己清空此引用）。
 */
public class ContainerNews9 extends ContainerNews21 {

    /** 列表中共用的视频播放器，没有在播放时为 null */
    public static ScreenVideoPlayer VIDEOPLAYER;

    public ContainerNews9(Context context, TemplateBase tem) {
        super(context, tem);
    }

    public ContainerNews9(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews9(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
