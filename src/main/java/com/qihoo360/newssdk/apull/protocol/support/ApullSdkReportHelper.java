/*
 * Builds one report message for an apull template shown by the SDK. buildHeader calls buildBody to
 * turn the template into a JSON body. The body holds per-item records, device and SDK fields, and
 * the plugin list from getPluginInfos. buildHeader then wraps the body, Base64-encoded, in a
 * RequestMessage together with device identifiers. The only state shared between calls is the
 * static request counter, and a null template yields no message at all.
 */
package com.qihoo360.newssdk.apull.protocol.support;

import android.util.Base64;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.ApullConst;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdt;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.gdt.ApullGdtItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.video.net.Logger;

import java.util.List;
import java.util.Map;

import net.jarlehansen.protobuf.javame.ByteString;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.qihoo360.newssdk.utils.JsonHelper.putBooleanJo;
import static com.qihoo360.newssdk.utils.JsonHelper.putIntJo;
import static com.qihoo360.newssdk.utils.JsonHelper.putJsonArrayJo;
import static com.qihoo360.newssdk.utils.JsonHelper.putJsonObjectJa;
import static com.qihoo360.newssdk.utils.JsonHelper.putJsonObjectJo;
import static com.qihoo360.newssdk.utils.JsonHelper.putLongJo;
import static com.qihoo360.newssdk.utils.JsonHelper.putStringJo;

/**
 * apull 的数据上报 ，sdk调用的apull模板的时候 时候再统一上报
 */
public class ApullSdkReportHelper {

    /**
     * Appended to the SDK combo value in the header, so a combo of "abc" is sent as "abc_dot".
     */
    private static final String COMBO_SUFFIX = "_dot";
    /**
     * Static counter behind req_id. It is shared by every call in the process and starts at 0.
     */
    private static int sCount = 0;

    /**
     * Returns null when buildBody returns null, which happens only for a null template. The net,
     * dot type and optional ext values are passed through to the body unchanged.
     */
    public static RequestMessage buildHeader(String net, ApullTemplateBase template, String _dot_type, JSONObject ext) {

        JSONObject bodyJo = buildBody(net, template, _dot_type, ext);
        if (bodyJo == null) {
            return null;
        }
        if (NewsSDK.isDebug()) {
            Log.d("NEWS_SDK_APULL_REPORT", "apullreport:" + bodyJo.toString());
        }
        RequestMessage.Builder builder = RequestMessage.newBuilder();
        // The pre-increment makes the first message carry req_id 1 and each later message the next
        // integer.
        builder.setReq_id(++sCount);//用来区分每一次请求
        builder.setMid(NewsSDK.getMid());
        builder.setImei(NewsSDK.getImei());
        builder.setImsi(NewsSDK.getImsi());
        builder.setSim_id(0);
        builder.setProduct(NewsSDK.getProduct());
        builder.setCombo(NewsSDK.getCombo() + COMBO_SUFFIX);
        builder.setUv(1);
        builder.setClient_version(NewsSDK.getVersion());

        Logger.d("NEWS_SDK_APULL_REPORT", "sMid:" + NewsSDK.getMid());
        Logger.d("NEWS_SDK_APULL_REPORT", "sImei:" + NewsSDK.getImei());
        Logger.d("NEWS_SDK_APULL_REPORT", "sImsi:" + NewsSDK.getImsi());
        Logger.d("NEWS_SDK_APULL_REPORT", "sProduct:" + NewsSDK.getProduct());
        Logger.d("NEWS_SDK_APULL_REPORT", "sCombo:" + NewsSDK.getCombo() + COMBO_SUFFIX);
        Logger.d("NEWS_SDK_APULL_REPORT", "sClientVersion:" + NewsSDK.getVersion());
        // The body JSON is turned into bytes with the platform default charset and Base64-encoded
        // with NO_WRAP, so no line breaks appear. The resulting ASCII text is stored as UTF-8
        // bytes in the query field.
        builder.setCommercial_doting_sdk_query(ByteString.copyFromUtf8(String.valueOf(Base64.encodeToString(bodyJo.toString().getBytes(), Base64.NO_WRAP))));

        return builder.build();
    }

    /**
     * Only three template kinds produce items: gdt, app and mv. Any other non-null template still
     * yields a full body, with a null uid and every list empty.
     */
    private static JSONObject buildBody(String net, ApullTemplateBase template, String _dot_type, JSONObject ext) {
        if (template == null) {
            return null;
        }
        List<ApullAppItem> app_list = null;
        List<ApullMvItem> mv_list = null;
        String uid = null;

        // All eleven arrays are always written into the body so every key is present. Only the
        // gdt, app and mv arrays are ever filled here.
        JSONArray app_list_ja = new JSONArray();
        JSONArray news_list_ja = new JSONArray();
        JSONArray mv_list_ja = new JSONArray();
        JSONArray activity_list_ja = new JSONArray();
        JSONArray tongcheng_list_ja = new JSONArray();
        JSONArray newssdk_news_list_ja = new JSONArray();
        JSONArray newssdk_mv_list_ja = new JSONArray();
        JSONArray newssdk_gdt_list_ja = new JSONArray();
        JSONArray newssdk_adx_list_ja = new JSONArray();
        JSONArray newssdk_gdt_splash_list_ja = new JSONArray();
        JSONArray newssdk_adx_splash_list_ja = new JSONArray();
        // The branches are checked in order and at most one runs. The app and mv branches only
        // capture uid and the item list, which the loops below expand.
        if (template instanceof TemplateGdt) {
            TemplateGdt gdt = (TemplateGdt) template;
            uid = gdt.uid;
            ApullGdtItem item = gdt.getDefaultItem();
            JSONObject gdtDot = new JSONObject();
            putIntJo(gdtDot, "refer_page_id", gdt.referScene);
            putIntJo(gdtDot, "refer_sub_page_id", gdt.referSubscene);
            putIntJo(gdtDot, "page_id", gdt.scene);
            putIntJo(gdtDot, "sub_page_id", gdt.subscene);
            putIntJo(gdtDot, "action", gdt.apullAction);
            // A gdt template reports a single record. Its horizontal position is fixed at 0 and
            // its vertical position is the template's index.
            putIntJo(gdtDot, "location_x", 0);
            putIntJo(gdtDot, "location_y", gdt.index);
            putIntJo(gdtDot, "type", gdt.type);
            putStringJo(gdtDot, "unique_id", gdt.uniqueid);
            putIntJo(gdtDot, "r_id", ApullConst.SOURCE_NEWSSDK_GDT);
            putStringJo(gdtDot, "gray_marks", null);
            // Without a default item, the gdt record keeps only the page, action and id fields,
            // with no title, description or image URLs.
            if (null != item) {
                putBooleanJo(gdtDot, "isApp", item.isApp());
                putStringJo(gdtDot, "title", item.title);
                putStringJo(gdtDot, "desc", item.desc);
                putStringJo(gdtDot, "iconUrl", item.img2_url);
                putStringJo(gdtDot, "imgUrl", item.img_url);
            }
            putJsonObjectJa(newssdk_gdt_list_ja, gdtDot);
        } else if (template instanceof TemplateApullApp) {
            TemplateApullApp app = (TemplateApullApp) template;
            uid = app.uid;
            app_list = app.app_list;
        } else if (template instanceof TemplateApullMv) {
            TemplateApullMv mv = (TemplateApullMv) template;
            uid = mv.uid;
            mv_list = mv.mv_list;
        }

        // Emits one record per app item. Page, action, location_y and type come from the template,
        // while ids and app details come from the item.
        if (app_list != null && app_list.size() > 0) {
            for (int i = 0; i < app_list.size(); i++) {
                ApullAppItem item = app_list.get(i);
                JSONObject app_item_jo = new JSONObject();
                putIntJo(app_item_jo, "refer_page_id", template.referScene);
                putIntJo(app_item_jo, "refer_sub_page_id", template.referSubscene);
                putIntJo(app_item_jo, "page_id", template.scene);
                putIntJo(app_item_jo, "sub_page_id", template.subscene);
                putIntJo(app_item_jo, "action", template.apullAction);
                // An item location_x of -1 falls back to the item's position in the list. For
                // example, the third item with -1 reports 2, and an item with 5 reports 5 whatever
                // its position.
                putIntJo(app_item_jo, "location_x", item.location_x != -1 ? item.location_x : i);
                putIntJo(app_item_jo, "location_y", template.index);
                putIntJo(app_item_jo, "type", template.type);
                putStringJo(app_item_jo, "unique_id", item.unique_id);
                putStringJo(app_item_jo, "freq_id", item.freq_id);
                putIntJo(app_item_jo, "r_id", item.r_id);
                putStringJo(app_item_jo, "gray_marks", item.gray_marks);

                putStringJo(app_item_jo, "app_id", item.app_id);
                putStringJo(app_item_jo, "label", item.app_name);
                putStringJo(app_item_jo, "pkgName", item.pkgname);
                putStringJo(app_item_jo, "version", item.version);
                // The timestamp is taken while the record is built, so items in one body can
                // differ by a few milliseconds.
                putLongJo(app_item_jo, "ts", System.currentTimeMillis());
                putIntJo(app_item_jo, "form_type", item.form_type);
                putIntJo(app_item_jo, "i_type", item.iType);
                putJsonObjectJa(app_list_ja, app_item_jo);
            }
        }

        // The mv loop mirrors the app loop for the shared fields. It adds banner and adspace ids,
        // and takes the package name from package_name with an empty version.
        if (mv_list != null && mv_list.size() > 0) {
            for (int i = 0; i < mv_list.size(); i++) {
                ApullMvItem item = mv_list.get(i);
                JSONObject mv_item_jo = new JSONObject();
                putIntJo(mv_item_jo, "refer_page_id", template.referScene);
                putIntJo(mv_item_jo, "refer_sub_page_id", template.referSubscene);
                putIntJo(mv_item_jo, "page_id", template.scene);
                putIntJo(mv_item_jo, "sub_page_id", template.subscene);
                putIntJo(mv_item_jo, "action", template.apullAction);
                putIntJo(mv_item_jo, "location_x", item.location_x != -1 ? item.location_x : i);
                putIntJo(mv_item_jo, "location_y", template.index);
                putIntJo(mv_item_jo, "type", template.type);
                putStringJo(mv_item_jo, "unique_id", item.unique_id);
                putStringJo(mv_item_jo, "freq_id", item.freq_id);
                putIntJo(mv_item_jo, "r_id", item.r_id);
                putStringJo(mv_item_jo, "gray_marks", item.gray_marks);

                putStringJo(mv_item_jo, "banner_id", item.banner_id);
                putStringJo(mv_item_jo, "adspace_id", item.adspace_id);

                putStringJo(mv_item_jo, "label", item.app_name);
                putStringJo(mv_item_jo, "pkgName", item.package_name);
                putStringJo(mv_item_jo, "version", "");
                // An interaction_type of 3 maps to form_type 0, and every other value, including
                // 0, maps to 1.
                if (item.interaction_type == 3) {
                    putIntJo(mv_item_jo, "form_type", 0);
                } else {
                    putIntJo(mv_item_jo, "form_type", 1);
                }
                putIntJo(mv_item_jo, "i_type", item.iType);
                putJsonObjectJa(mv_list_ja, mv_item_jo);
            }
        }


        // The top-level object combines device and SDK fields, the request's net and dot type, the
        // template uid, and the item arrays built above.
        JSONObject jo = new JSONObject();
        //公共参数
        putStringJo(jo, "channel", NewsSDK.getMarket());
        putStringJo(jo, "maker", NewsSDK.getMaker());
        putStringJo(jo, "model", NewsSDK.getModel());
        putStringJo(jo, "os", NewsSDK.getOs());
        putStringJo(jo, "osv", NewsSDK.getOsv());
        // The empty-string concatenation turns whatever getCarrier returns into its string form
        // before it is stored.
        putStringJo(jo, "carrier", ""+NewsSDK.getCarrier());
        putStringJo(jo, "net", net);
        putIntJo(jo, "plugin_ver", 1);
        // The declared SDK version is a fixed literal. The value reported by the SDK at run time
        // goes separately under news_sdk_version_real.
        putStringJo(jo, "news_sdk_version", "1.2.2");
        putStringJo(jo, "news_sdk_version_real", NewsSDK.getNewsSdkVersion());
        putStringJo(jo, "uid", uid);
        putStringJo(jo, "dot_type", _dot_type);

        putJsonArrayJo(jo, "app_list", app_list_ja);
        putJsonArrayJo(jo, "news_list", news_list_ja);
        putJsonArrayJo(jo, "mv_list", mv_list_ja);
        putJsonArrayJo(jo, "activity_list", activity_list_ja);
        putJsonArrayJo(jo, "tongcheng_list", tongcheng_list_ja);
        putJsonArrayJo(jo, "newssdk_news_list", newssdk_news_list_ja);
        putJsonArrayJo(jo, "newssdk_mv_list", newssdk_mv_list_ja);
        putJsonArrayJo(jo, "newssdk_gdt_list", newssdk_gdt_list_ja);
        putJsonArrayJo(jo, "newssdk_adx_list", newssdk_adx_list_ja);
        putJsonArrayJo(jo, "newssdk_gdt_splash_list", newssdk_gdt_splash_list_ja);
        putJsonArrayJo(jo, "newssdk_adx_splash_list", newssdk_adx_splash_list_ja);

        // The exts key is present only when a non-null ext object is passed.
        if (ext != null) {
            putJsonObjectJo(jo, "exts", ext);
        }
        // The plugin list is read fresh for every body, so it reflects the plugins registered at
        // the time of the report.
        putJsonArrayJo(jo, "plugin-info", getPluginInfos());
        return jo;
    }

    /**
     * Emits one object per entry of the SDK's plugin map, with name and version, in the map's
     * iteration order. An empty map gives an empty array.
     */
    private static JSONArray getPluginInfos() {
        JSONArray ja = new JSONArray();
        for (Map.Entry<String, Integer> entry : NewsSDK.getPluginInfos().entrySet()) {
            JSONObject jo = new JSONObject();
            putStringJo(jo, "plugin_name", entry.getKey());
            putIntJo(jo, "plugin_version", entry.getValue());
            putJsonObjectJa(ja, jo);
        }
        return ja;
    }
}
