/*
 * Declares five callbacks, each passing one boolean switch to an implementer; the interface holds
 * no state and fixes no call order.
 */
package com.qihoo360.newssdk.apull.control;

public interface GlobalControlInterface {
    /*
     * 是否强制气泡显示在顶部
     */
    public void forceShowOnTopNotify(boolean showOnTop);

    /*
     * 是否强制无右上角不感兴趣按钮
     */
    public void forceHideIgnoreButtonNotify(boolean hide);

    /*
     * 是否强制容器全屏显示
     */
    public void forceShowFullscreenNotify(boolean fullscreen);
    
    /*
     * 是否强制视频落地页 主动跳转 详情页
     */
    public void forceJumpVideoDetailNotify(boolean jump);
    
    /*
     * 是否开启无图模式
     */
    public void enableNoImageModeNotify(boolean no);

}
