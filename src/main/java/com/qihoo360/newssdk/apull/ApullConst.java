package com.qihoo360.newssdk.apull;

/**
 * @Description: 常量定义
 */
public class ApullConst {

    /*ads ssp type*/
    public static final int SOURCE_ACTIVITY = 301;  //应用活动填充

    //痛点 关联模板类型 100+
    public static final int SOURCE_NEWS = 101;
    public static final int SOURCE_HOT_BUSINESS = 102;
    public static final int SOURCE_HOT_SEARCH = 103;
    public static final int SOURCE_YOU_LIKE = 104;

    public static final int SOURCE_MV = 201; //壁纸视频

    //默认策略填充
    public static final int SOURCE_DEFAULT_APP = 501; //默认应用
    public static final int SOURCE_DEFAULT_MV = 502; //默认mv

    public static final int SOURCE_BACKUP = 9; //备用渠道
    public static final int SOURCE_CPM = 10; //CPM

    public static final int SOURCE_DJ_WIFI = 11; //WIFI助手

    //锁屏 的对象类型
    public static final int SOURCE_DJ = 2; //点金接口广告
    public static final int SOURCE_DJ_REWARD = 4; //点金锤子广告
    public static final int SOURCE_GAME = 1; //助手游戏广告
    public static final int SOURCE_GAME_CUSTOM = 3; //助手游戏自定义广告
    public static final int SOURCE_FUNCTON = 5;  //助手功能广告
    public static final int SOURCE_NEWSSDK_MV = 403; //锁屏动态壁纸;
    public static final int SOURCE_NEWSSDK_NEWS = 404; //锁屏咨询;
    public static final int SOURCE_NEWSSDK_IMB = 405;
    public static final int SOURCE_NEWSSDK_GDT = 406; //父gdt
    public static final int SOURCE_NEWSSDK_ADX = 407; //360的 adx
    public static final int SOURCE_NEWSSDK_GDT_SPLASH = 408; //子gdt splash
    public static final int SOURCE_NEWSSDK_ADX_SPLASH = 409; //子adx splash

    public static final int STATUS_TYPE_NO_AD_RECEIVED = 501; //没有收到广告

    public static final int STATUS_TYPE_DOWNLOAD = 1; //开始下载
    public static final int STATUS_TYPE_DOWNLOADING = 2; //下载中
    public static final int STATUS_TYPE_UPDATE_PROGRESS = 3; //更新进度
    public static final int STATUS_TYPE_DOWNLOAD_PAUSED = 4; //下载暂停
    public static final int STATUS_TYPE_DOWNLOAD_CANCELED = 5; //取消下载
    public static final int STATUS_TYPE_DOWNLOAD_DELETED = 6; //删除下载
    public static final int STATUS_TYPE_DOWNLOAD_FAILED = 7; //下载失败
    public static final int STATUS_TYPE_DOWNLOAD_FINISHED = 8; //下载完成
    public static final int STATUS_TYPE_INSTALL = 9; //开始安装
    public static final int STATUS_TYPE_INSTALLING = 10; //安装中
    public static final int STATUS_TYPE_INSTALL_FAILED = 11; //安装失败
    public static final int STATUS_TYPE_INSTALL_FINISHED = 12; //安装完成
    public static final int STATUS_TYPE_APK_OPENED = 13; //应用已经打开
}
