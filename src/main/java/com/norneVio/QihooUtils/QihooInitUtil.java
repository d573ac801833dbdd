/*
 * Guards 360 ad SDK init with a static flag, so only the first initMiSdk call runs
 * QihooGameSDK.init, with debug mode off.
 */
package com.norneVio.QihooUtils;

import android.content.Context;

import com.qihoo.msadsdk.QihooGameSDK;

/**
 * 广告sdk初始化工具
 */
public class QihooInitUtil {
    private static boolean  isDebug=false;//是否是调试模式
    private static boolean canInitSDk=true;
    public static void initMiSdk(Context applicationContext) {
        if(canInitSDk) {
            canInitSDk=false;
            QihooGameSDK.init(applicationContext, isDebug);
        }
    }

}
