/*
 * Reads launch arguments from an Intent's extras. Each getter returns null when the Intent or its
 * extras are missing. The template and the scene data are parsed from JSON strings stored in the
 * extras.
 */
package com.qihoo360.newssdk.apull.view.action;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.export.support.NewsExportArgsUtil;
import com.qihoo360.newssdk.export.support.SceneCommData;

/**
 * 广告页面从启动 Intent 中取参数：初始 url、广告模版、场景数据。
 */
public class ApullActivityParamUtil {

    public static String getUrlWithIntent(Intent intent) {
        Bundle extras = getExtrasWithIntent(intent);
        if (extras != null) {
            return NewsExportArgsUtil.fetchInitialUrl(extras);
        }
        return null;
    }

    public static ApullTemplateBase getTemplateWithIntent(Intent intent) {
        Bundle extras = getExtrasWithIntent(intent);
        if (extras != null) {
            String templateStr = NewsExportArgsUtil.fetchInitialTemplate(extras);
            // An empty template string is treated like a missing one, so no parse is attempted.
            if (!TextUtils.isEmpty(templateStr)) {
                return ApullTemplateBase.createFromJsonString(templateStr);
            }
        }
        return null;
    }

    /**
     * Intent 中带了场景数据时用它；否则取广告模版自己的场景数据；都没有时为 null
     */
    public static SceneCommData getSceneCommDataWithIntent(Intent intent) {
        Bundle extras = getExtrasWithIntent(intent);
        if (extras != null) {
            String sceneData = NewsExportArgsUtil.fetchSceneCommData(extras);
            if (!TextUtils.isEmpty(sceneData)) {
                return SceneCommData.createFromJsonString(sceneData);
            }
            // The fallback parses the template again through getTemplateWithIntent, which reads
            // the extras a second time.
            ApullTemplateBase template = getTemplateWithIntent(intent);
            if (template != null) {
                return template.getSceneCommData();
            }
        }
        return null;
    }

    public static Bundle getExtrasWithIntent(Intent intent) {
        if (intent != null) {
            return intent.getExtras();
        }
        return null;
    }
}
