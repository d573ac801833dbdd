package com.qihoo.gamesdk.report.social;

/**
 * The social platform that a PlatformData record belongs to.
 */
public enum Platform {
    DOUBAN,// douban，豆瓣
    RENREN, // renren，人人
    SINA_WEIBO,// sina weibo，新浪微博
    TENCENT_QQ,   // tencent qq,腾讯QQ
    TENCENT_QZONE, // qzone，QQ空间
    TENCENT_WEIBO, // tencent weibo，腾讯微博
    WEIXIN_CIRCLE,// wei xin friendcircle，微信朋友圈
    WEIXIN_FRIENDS// wei xin friend，微信朋友
}
