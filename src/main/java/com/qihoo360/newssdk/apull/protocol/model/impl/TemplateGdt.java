/*
 * Template for GDT ads. create parses gdt_list from one server element and drops the element when
 * the list is empty. It fills the common fields and derives a uniqueid that is reused as
 * downloadid. getDefaultItem gives the first item, which NativeAdInterceptManager uses to resolve
 * the real download link. toJson and createFromJsonString round-trip the list under the "gdt_list"
 * key, plus downloadid.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.model.impl.gdt.ApullGdtItem;
import com.qihoo360.newssdk.apull.protocol.model.ApullTemplateConst;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广点通广告模板：一组服务端下发的广点通素材。
 */
public class TemplateGdt extends ApullListTemplate {
    public List<ApullGdtItem> gdtItemList;
    /**
     * Equal to uniqueid when built by create; restored from JSON by createFromJsonString.
     */
    public String downloadid;

    /**
     * 第一个素材，列表为空时为 null
     */
    public ApullGdtItem getDefaultItem() {
        if (gdtItemList != null && gdtItemList.size() > 0) {
            return gdtItemList.get(0);
        }
        return null;
    }

    public static List<ApullTemplateBase> createList(Context ctx, long requestTs, long responseTs, RequestApull r,
            JSONArray array, String uid) {
        return buildList(array, jo -> create(ctx, requestTs, responseTs, r, jo, uid));
    }

    static TemplateGdt create(Context ctx, long requestTs, long responseTs, RequestApull r, JSONObject jo, String uid) {
        if (jo == null) {
            return null;
        }
        TemplateGdt obj = new TemplateGdt();
        // The server key is "gdt_list" even though the field is gdtItemList; toJson writes the
        // same key back.
        obj.gdtItemList = ApullGdtItem.createList(ctx, r, jo.optJSONArray("gdt_list"));
        // An empty or unparseable list drops the whole element.
        if (obj.gdtItemList == null || obj.gdtItemList.size() == 0) {
            return null;
        }
        obj.fillCommon(ApullTemplateConst.TT_GDT, requestTs, responseTs, r, jo, uid);
        // 第一个素材的 ad_id、unique_id 加场景的 MD5
        obj.uniqueid = Md5Util.md5(obj.gdtItemList.get(0).ad_id + obj.gdtItemList.get(0).unique_id + r.sceneCommData.scene);
        // For example, downloadid and uniqueid hold the same MD5 string right after create.
        obj.downloadid = obj.uniqueid;
        return obj;
    }

    @Override
    public int getItemCount() {
        return gdtItemList == null ? 0 : gdtItemList.size();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        superToJson(jo);
        JsonHelper.putJsonArrayJo(jo, "gdt_list", ApullGdtItem.listToJson(gdtItemList));
        JsonHelper.putStringJo(jo, "downloadid", downloadid);
        return jo;
    }

    /**
     * 读回 toJson 写出的内容；任何异常返回 null
     */
    public static TemplateGdt createFromJsonString(String jsonString) {
        try {
            JSONObject jo = new JSONObject(jsonString);
            TemplateGdt obj = new TemplateGdt();
            // Base fields are read first; uniqueid is taken as saved, not recomputed.
            obj.superParseJson(jo);
            obj.gdtItemList = ApullGdtItem.jsonToList(jo.optJSONArray("gdt_list"));
            obj.downloadid = jo.optString("downloadid");
            return obj;
        } catch (Exception e) {
            // Any exception, including a null or malformed string, gives null.
            return null;
        }
    }
}
