/*
 * Template for local (tongcheng) promotions. create parses tongcheng_list from one server element
 * and drops the element when the list is empty. It then fills the common fields and derives
 * uniqueid from the first item's unique_id and the scene. toJson and createFromJsonString
 * round-trip the item list together with the base-class fields.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.model.impl.tongcheng.ApullTcItem;
import com.qihoo360.newssdk.apull.protocol.model.ApullTemplateConst;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同城推广模板：一组同城素材。
 */
public class TemplateApullTongCheng extends ApullListTemplate {
    /**
     * Non-empty whenever the template came from create; after createFromJsonString it holds
     * whatever jsonToList returns.
     */
    public List<ApullTcItem> tongcheng_list;

    /**
     * 第一个素材，列表为空时为 null
     */
    public ApullTcItem getDefaultItem() {
        if (tongcheng_list != null && tongcheng_list.size() > 0) {
            return tongcheng_list.get(0);
        }
        return null;
    }

    public static List<ApullTemplateBase> createList(Context ctx, long requestTs, long responseTs, RequestApull r,
            JSONArray array, String uid) {
        return buildList(array, jo -> create(ctx, requestTs, responseTs, r, jo, uid));
    }

    static TemplateApullTongCheng create(Context ctx, long requestTs, long responseTs, RequestApull r, JSONObject jo, String uid) {
        if (jo == null) {
            return null;
        }
        TemplateApullTongCheng obj = new TemplateApullTongCheng();
        // The same context and request are passed to the item parser for each entry.
        obj.tongcheng_list = ApullTcItem.createList(ctx, r, jo.optJSONArray("tongcheng_list"));
        // No usable items means no template; buildList then skips this element.
        if (obj.tongcheng_list == null || obj.tongcheng_list.size() == 0) {
            return null;
        }
        // The type tag comes from TT_APULL_TC; the other fields come from the element and the
        // request.
        obj.fillCommon(ApullTemplateConst.TT_APULL_TC, requestTs, responseTs, r, jo, uid);
        // 第一个素材的 unique_id 加场景的 MD5
        obj.uniqueid = Md5Util.md5(obj.tongcheng_list.get(0).unique_id + r.sceneCommData.scene);
        return obj;
    }

    @Override
    public int getItemCount() {
        return tongcheng_list == null ? 0 : tongcheng_list.size();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        superToJson(jo);
        // The same key is used in create and createFromJsonString, so a saved template reads back
        // under it.
        JsonHelper.putJsonArrayJo(jo, "tongcheng_list", ApullTcItem.listToJson(tongcheng_list));
        return jo;
    }

    /**
     * 读回 toJson 写出的内容；任何异常返回 null
     */
    public static TemplateApullTongCheng createFromJsonString(String jsonString) {
        try {
            JSONObject jo = new JSONObject(jsonString);
            TemplateApullTongCheng obj = new TemplateApullTongCheng();
            // uniqueid comes back from the saved base fields rather than being recomputed.
            obj.superParseJson(jo);
            obj.tongcheng_list = ApullTcItem.jsonToList(jo.optJSONArray("tongcheng_list"));
            return obj;
        } catch (Exception e) {
            return null;
        }
    }
}
