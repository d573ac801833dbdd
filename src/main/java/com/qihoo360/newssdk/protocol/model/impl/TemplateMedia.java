/*
 * Turns a JSON array of media entries from a media request into TemplateMedia items, and saves and
 * restores those items as JSON text. createList walks the array and hands each object to create.
 * create copies the entry's own fields and stamps each item with the request's scene data, action,
 * channel and htm. It also reads display flags from GlobalControlManager at build time. toJson
 * writes every field under its own key, and createFromJsonString reads the same keys back, so the
 * two must change together.
 */
package com.qihoo360.newssdk.protocol.model.impl;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.apull.protocol.model.ApullTemplateConst;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.network.NetworkRequestBase;
import com.qihoo360.newssdk.protocol.request.impl.RequestMediaAll;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateMedia extends TemplateBase {
    public String id;
    public String name;
    public String pic;
    public String ptitle;
    public String pdate;
    public String update;
    public String url;

    public String native_htm;

    // 关联详情，暂无数据
    public String native_relative_media;

    /**
     * Returns an empty list that cannot be modified when the array is null, so callers must not
     * add to that result. An entry whose get throws JSONException is skipped without logging.
     * Entries for which create returns null are also dropped. The loop index is still passed as
     * the position, so a dropped entry leaves a gap; for example, if entry 1 of 3 fails, the kept
     * items have index 0 and 2.
     */
    public static List<TemplateBase> createList(Context ctx, long cts, long sts, RequestMediaAll request,
                                                     JSONArray fjsonM) {
        if (fjsonM == null) {
            return Collections.emptyList();
        }
        List<TemplateBase> arr = new ArrayList<TemplateBase>();
        for (int j = 0; j < fjsonM.length(); j++) {
            try {
                TemplateMedia o = create(ctx, j, cts, sts, request, (JSONObject) fjsonM.get(j));
                if (o == null) {
                    continue;
                }
                if (NetworkRequestBase.DEBUG) {
                    Log.d("NEWS_SDK_NETWORK", "template type:" + o.type);
                    Log.d("NEWS_SDK_NETWORK", "template uniqueid:" + o.uniqueid);
                }
                arr.add(o);
            } catch (JSONException e) {
            }
        }
        return arr;
    }

    /**
     * Requires a non-null request with non-null sceneCommData, because its fields are read without
     * checks. Keys missing from jsonO become empty strings through optString.
     */
    public static TemplateMedia create(Context ctx, int pos, long cts, long sts, RequestMediaAll
            request, JSONObject jsonO) {
        if (jsonO == null) {
            return null;
        }
        TemplateMedia t = new TemplateMedia();
        t.id = jsonO.optString("id");
        t.name = jsonO.optString("name");
        t.pic = jsonO.optString("pic");
        t.ptitle = jsonO.optString("ptitle");
        t.pdate = jsonO.optString("pdate");
        t.update = jsonO.optString("update");
        t.url = jsonO.optString("url");
        // Item kind and type are fixed here instead of read from the entry, so every item built by
        // this method reports the same tt and type.
        t.tt = ApullTemplateConst.TT_MEDIA;
        t.index = pos;
        t.requestTs = cts;
        t.responseTs = sts;
        t.scene = request.sceneCommData.scene;
        t.subscene = request.sceneCommData.subscene;
        t.referScene = request.sceneCommData.referScene;
        t.referSubscene = request.sceneCommData.referSubscene;
        t.rootScene = request.sceneCommData.rootScene;
        t.rootSubscene = request.sceneCommData.rootSubscene;
        t.customViewWidth = request.sceneCommData.customViewWidth;
        t.forceIgnorePadding = request.sceneCommData.forceIgnorePadding;
        t.showBottomDivider = request.sceneCommData.showBottomDivider;

        t.stype = request.sceneCommData.stype;
        // These four flags are looked up from GlobalControlManager once, by scene and subscene.
        // Later changes to the global settings do not reach items already built, and a restored
        // item keeps the values that were saved.
        t.forceHideIgnoreButton = GlobalControlManager.getForceHideIgnoreButtonStatus(request.sceneCommData.scene,
                request.sceneCommData.subscene);
        t.forceJumpVideoDetail = GlobalControlManager.getForceJumpVideoDetailStatus(request.sceneCommData.scene,
                request.sceneCommData.subscene);
        t.forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(request.sceneCommData.scene,
                request.sceneCommData.subscene);
        t.forceShowFullscreen = GlobalControlManager.getForceShowFullscreenStatus(request.sceneCommData.scene,
                request.sceneCommData.subscene);

        t.action = request.action;
        t.channel = request.channel;

        t.type = 1218;
        // The identity comes only from the url. Two entries with the same url get equal uniqueid
        // values, and so do all entries that lack a url.
        t.uniqueid = Md5Util.md5(t.url);

        // Every item from one request carries that request's htm value.
        t.native_htm = request.htm;

        return t;
    }

    /**
     * Builds the JSON object through toJson, so its output always matches toJson.
     */
    @Override
    public String toJsonString() {
        JSONObject jsonO = toJson();
        if (jsonO != null) {
            return jsonO.toString();
        }
        return null;
    }

    /**
     * Writes each saved field under a key equal to its field name. createFromJsonString depends on
     * these exact key strings, so renaming or adding a key here needs the same change there, or
     * the value is lost on restore.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonO = new JSONObject();
        JsonHelper.putStringJo(jsonO, "id", id);
        JsonHelper.putStringJo(jsonO, "name", name);
        JsonHelper.putStringJo(jsonO, "pic", pic);
        JsonHelper.putStringJo(jsonO, "ptitle", ptitle);
        JsonHelper.putStringJo(jsonO, "pdate", pdate);
        JsonHelper.putStringJo(jsonO, "update", update);
        JsonHelper.putStringJo(jsonO, "url", url);
        JsonHelper.putIntJo(jsonO, "tt", tt);
        JsonHelper.putIntJo(jsonO, "index", index);
        JsonHelper.putLongJo(jsonO, "requestTs", requestTs);
        JsonHelper.putLongJo(jsonO, "responseTs", responseTs);
        JsonHelper.putIntJo(jsonO, "scene", scene);
        JsonHelper.putIntJo(jsonO, "subscene", subscene);
        JsonHelper.putIntJo(jsonO, "referScene", referScene);
        JsonHelper.putIntJo(jsonO, "referSubscene", referSubscene);
        JsonHelper.putIntJo(jsonO, "rootScene", rootScene);
        JsonHelper.putIntJo(jsonO, "rootSubscene", rootSubscene);
        JsonHelper.putIntJo(jsonO, "customViewWidth", customViewWidth);
        JsonHelper.putBooleanJo(jsonO, "forceIgnorePadding", forceIgnorePadding);
        JsonHelper.putBooleanJo(jsonO, "showBottomDivider", showBottomDivider);
        JsonHelper.putStringJo(jsonO, "stype", stype);
        JsonHelper.putBooleanJo(jsonO, "forceHideIgnoreButton", forceHideIgnoreButton);
        JsonHelper.putBooleanJo(jsonO, "forceJumpVideoDetail", forceJumpVideoDetail);
        JsonHelper.putBooleanJo(jsonO, "forceShowOnTop", forceShowOnTop);
        JsonHelper.putBooleanJo(jsonO, "forceShowFullscreen", forceShowFullscreen);
        JsonHelper.putIntJo(jsonO, "action", action);
        JsonHelper.putStringJo(jsonO, "channel", channel);
        JsonHelper.putIntJo(jsonO, "type", type);
        JsonHelper.putStringJo(jsonO, "uniqueid", uniqueid);
        JsonHelper.putStringJo(jsonO, "native_htm", native_htm);
        JsonHelper.putStringJo(jsonO, "native_relative_media", native_relative_media);
        return jsonO;
    }

    /**
     * Any failure, such as text that is not a JSON object, is caught and gives null, so callers
     * must check for null. Keys that are absent come back as the opt defaults: an empty string, 0
     * or false. A missing requestTs therefore reads as 0, not as an error. type and uniqueid are
     * taken as stored and are not recomputed from url, so a saved item keeps its identity even if
     * its url field was edited.
     */
    public static TemplateMedia createFromJsonString(String jsonStr) {
        try {
            JSONObject jsonO = new JSONObject(jsonStr);
            TemplateMedia t = new TemplateMedia();
            t.id = jsonO.optString("id");
            t.name = jsonO.optString("name");
            t.pic = jsonO.optString("pic");
            t.ptitle = jsonO.optString("ptitle");
            t.pdate = jsonO.optString("pdate");
            t.update = jsonO.optString("update");
            t.url = jsonO.optString("url");
            t.tt = jsonO.optInt("tt");
            t.index = jsonO.optInt("index");
            t.requestTs = jsonO.optLong("requestTs");
            t.responseTs = jsonO.optLong("responseTs");
            t.scene = jsonO.optInt("scene");
            t.subscene = jsonO.optInt("subscene");
            t.referScene = jsonO.optInt("referScene");
            t.referSubscene = jsonO.optInt("referSubscene");
            t.rootScene = jsonO.optInt("rootScene");
            t.rootSubscene = jsonO.optInt("rootSubscene");
            t.customViewWidth = jsonO.optInt("customViewWidth");
            t.forceIgnorePadding = jsonO.optBoolean("forceIgnorePadding");
            t.showBottomDivider = jsonO.optBoolean("showBottomDivider");
            t.stype = jsonO.optString("stype");
            t.forceHideIgnoreButton = jsonO.optBoolean("forceHideIgnoreButton");
            t.forceJumpVideoDetail = jsonO.optBoolean("forceJumpVideoDetail");
            t.forceShowOnTop = jsonO.optBoolean("forceShowOnTop");
            t.forceShowFullscreen = jsonO.optBoolean("forceShowFullscreen");
            t.action = jsonO.optInt("action");
            t.channel = jsonO.optString("channel");
            t.type = jsonO.optInt("type");
            t.uniqueid = jsonO.optString("uniqueid");
            t.native_htm = jsonO.optString("native_htm");
            t.native_relative_media = jsonO.optString("native_relative_media");
            return t;
        } catch (Throwable e) {
        }
        return null;
    }
}
