package com.qihoo360.newssdk.apull.page.sync;

/**
 * 宿主页面把生命周期、返回键、焦点和定时刷新转给 apull 卡片。
 */
public interface ViewControlInterface {
    void onDestroy();

    /**
     * @return true 表示卡片已处理返回键
     */
    boolean onBackPressed();

    void onResume();

    void onPause();

    void onFocus(boolean focus);

    void onTimer();
}
