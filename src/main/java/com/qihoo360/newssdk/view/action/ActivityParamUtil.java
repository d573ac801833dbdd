/*
 * Reads back on the receiving page what ActionJumpUtil packed into the Intent: the initial URL,
 * the template, the scene data and the raw extras, using NewsExportArgsUtil's fetch helpers. Every
 * getter returns null for a null Intent or an Intent without extras. Scene data falls back to the
 * template's own when its dedicated entry is empty, and a news template may have its refer scene
 * replaced from the extras.
 */
package com.qihoo360.newssdk.view.action;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.newssdk.export.support.NewsExportArgsUtil;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;

public class ActivityParamUtil {

    public static String getUrlWithIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (null != extras) {
                return NewsExportArgsUtil.fetchInitialUrl(extras);
            }
        }
        return null;
    }

    public static TemplateBase getTemplateWithIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (null != extras) {
                String templateStr = NewsExportArgsUtil.fetchInitialTemplate(extras);
                if (!TextUtils.isEmpty(templateStr)) {
                    // The template is parsed from JSON on every call, and refer scene values are
                    // applied before it is returned.
                    TemplateBase tmpModel = TemplateBase.createFromJsonString(templateStr);
                    referFilter(tmpModel, extras);
                    return tmpModel;
                }
            }
        }
        return null;
    }

    private static void referFilter(TemplateBase template, Bundle bundle) {
        if (template instanceof TemplateNews) {
            int scene = NewsExportArgsUtil.fetchReferScene(bundle);
            int subscene = NewsExportArgsUtil.fetchReferSubscene(bundle);
            // Both refer values are copied only when at least one is nonzero, so 0 and 0 keep the
            // template's own values; scene 3 with subscene 0 sets both, giving subscene 0.
            if (scene != 0 || subscene != 0) {
                template.referScene = scene;
                template.referSubscene = subscene;
            }
        }
    }

    public static SceneCommData getSceneCommDataWithIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (null != extras) {
                String sceneData = NewsExportArgsUtil.fetchSceneCommData(extras);
                if (!TextUtils.isEmpty(sceneData)) {
                    return SceneCommData.createFromJsonString(sceneData);
                } else {
                    // When no scene-data string is present, the template is parsed again and its
                    // scene data is used, but only for news templates; any other template type
                    // gives null.
                    TemplateBase templateNews = getTemplateWithIntent(intent);
                    if (templateNews != null && templateNews instanceof TemplateNews) {
                        return templateNews.getSceneCommData();
                    }
                }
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
