/*
 * Builds a single report request for a displayed content template. buildHeader asks buildBody for
 * a JSON body, stamps a protobuf RequestMessage with device and SDK identity fields, and attaches
 * the body as Base64 text. buildBody finds which of seven item lists the template carries, writes
 * one JSON object per item with the template's page, action and position fields, and wraps the
 * arrays in a header of device, network and SDK details. getPluginInfos adds the plugin
 * name/version pairs. The static request counter is the only state kept between calls.
 */
package com.qihoo360.newssdk.apull.protocol.support;

import android.util.Base64;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullInmobi;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullTongCheng;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdt;
import com.qihoo360.newssdk.apull.protocol.model.impl.activity.ApullActivityItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.gdt.ApullGdtItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.tongcheng.ApullTcItem;
import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.video.net.Logger;

import java.util.List;
import java.util.Map;

import net.jarlehansen.protobuf.javame.ByteString;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static-only helper: callers go through buildHeader, and the two private methods exist only to
 * feed it.
 */
public class ApullReportHelper {

    /**
     * Request id source shared by every call in the process; it is never reset, so ids keep rising
     * for the life of the class.
     */
    private static int sCount = 0;
    /**
     * Appended to the SDK combo value, so a combo of "x" is sent as "x_dot", both in the request
     * and in the log line below.
     */
    private static final String COMBO_SUFFIX = "_dot";

    /**
     * Returns null only when buildBody does (a null template); otherwise the result always carries
     * a fresh req_id, the identity fields read from NewsSDK at call time, and the encoded body.
     */
    public static RequestMessage buildHeader(String net, ApullTemplateBase apullTemplateBase, String dotType, JSONObject exts) {
        JSONObject body = buildBody(net, apullTemplateBase, dotType, exts);
        // A null body means no template was given; returning early keeps the counter from
        // advancing for a request that is never built.
        if (body == null) {
            return null;
        }

        // The full JSON body is logged only in debug builds.
        if (NewsSDK.isDebug()) {
            Log.d("NEWS_SDK_APULL_REPORT", "apullreport:" + body.toString());
        }

        RequestMessage.Builder builder = RequestMessage.newBuilder();
        // Pre-increment means the first request built gets id 1, the second 2, and so on.
        builder.setReq_id(++sCount);
        builder.setMid(NewsSDK.getMid());
        builder.setImei(NewsSDK.getImei());
        builder.setImsi(NewsSDK.getImsi());
        // sim_id and uv are fixed at 0 and 1 for every request, whatever the device.
        builder.setSim_id(0);
        builder.setProduct(NewsSDK.getProduct());
        builder.setCombo(NewsSDK.getCombo() + COMBO_SUFFIX);
        builder.setUv(1);
        builder.setClient_version(NewsSDK.getVersion());


        // These identity lines go through Logger without the isDebug check above, so whether they
        // print depends only on Logger.
        Logger.d("NEWS_SDK_APULL_REPORT", "sMid:" + NewsSDK.getMid());
        Logger.d("NEWS_SDK_APULL_REPORT", "sImei:" + NewsSDK.getImei());
        Logger.d("NEWS_SDK_APULL_REPORT", "sImsi:" + NewsSDK.getImsi());
        Logger.d("NEWS_SDK_APULL_REPORT", "sProduct:" + NewsSDK.getProduct());
        Logger.d("NEWS_SDK_APULL_REPORT", "sCombo:" + NewsSDK.getCombo() + COMBO_SUFFIX);
        Logger.d("NEWS_SDK_APULL_REPORT", "sClientVersion:" + NewsSDK.getVersion());

        // The body JSON is turned into bytes, Base64-encoded with NO_WRAP so no line breaks are
        // inserted, and that ASCII text is stored as a UTF-8 ByteString; for example an empty body
        // "{}" would travel as "e30=".
        builder.setCommercial_dot_query(ByteString.copyFromUtf8(String.valueOf(Base64.encodeToString(body.toString().getBytes(), Base64.NO_WRAP))));
        return builder.build();
    }

    /**
     * The dotType argument is written as dot_type, not page_id. page_id comes from the template's
     * scene.
     */
    private static JSONObject buildBody(String net, ApullTemplateBase apullTemplateBase, String dotType, JSONObject exts) {
        // Without a template there is no uid, scene or item list to report, so the caller receives
        // null.
        if (apullTemplateBase == null) {
            return null;
        }

        // At most one list is filled: the instanceof chain stops at the first matching template
        // type. A template of any other type leaves uid and every list null, and the body still
        // goes out with all seven arrays empty.
        String uid = null;
        List<ApullAppItem> appList = null;
        List<ApullNewsItem> newsList = null;
        List<ApullMvItem> mvList = null;
        List<ApullActivityItem> activityList = null;
        List<ApullTcItem> tongchengList = null;
        List<TemplateApullInmobi.InmobiItem> inmobiList = null;
        List<ApullGdtItem> gdtItemList = null;
        if (apullTemplateBase instanceof TemplateApullApp) {
            TemplateApullApp app = (TemplateApullApp) apullTemplateBase;
            uid = app.uid;
            appList = app.app_list;
        } else if (apullTemplateBase instanceof TemplateApullNews) {
            TemplateApullNews news = (TemplateApullNews) apullTemplateBase;
            uid = news.uid;
            newsList = news.news_list;
        } else if (apullTemplateBase instanceof TemplateApullMv) {
            TemplateApullMv mv = (TemplateApullMv) apullTemplateBase;
            uid = mv.uid;
            mvList = mv.mv_list;
        } else if (apullTemplateBase instanceof TemplateApullActivity) {
            TemplateApullActivity apullActivity = (TemplateApullActivity) apullTemplateBase;
            uid = apullActivity.uid;
            activityList = apullActivity.activity_list;
        } else if (apullTemplateBase instanceof TemplateApullTongCheng) {
            TemplateApullTongCheng tongcheng = (TemplateApullTongCheng) apullTemplateBase;
            uid = tongcheng.uid;
            tongchengList = tongcheng.tongcheng_list;
        } else if (apullTemplateBase instanceof TemplateApullInmobi) {
            TemplateApullInmobi inmobi = (TemplateApullInmobi) apullTemplateBase;
            uid = inmobi.uid;
            inmobiList = inmobi.mInmobiList;
        } else if (apullTemplateBase instanceof TemplateGdt) {
            TemplateGdt gdt = (TemplateGdt) apullTemplateBase;
            uid = apullTemplateBase.uid;
            gdtItemList = gdt.gdtItemList;
        }

        // All arrays are created up front, so every list key appears in the body even when its
        // list is null or empty.
        JSONArray jaApps = new JSONArray();
        JSONArray jaNews = new JSONArray();
        JSONArray jaMvs = new JSONArray();
        JSONArray jaActivities = new JSONArray();
        JSONArray jaTongcheng = new JSONArray();
        JSONArray jaInmobi = new JSONArray();
        JSONArray jaGdt = new JSONArray();
        // Each item copies the template-wide refer/page/sub-page ids, action and type, so all
        // items in one body share them and differ only in position and item fields.
        if (appList != null && appList.size() > 0) {
            for (int i = 0; i < appList.size(); i++) {
                ApullAppItem item = appList.get(i);
                JSONObject apiJo = new JSONObject();
                JsonHelper.putIntJo(apiJo, "refer_page_id", apullTemplateBase.referScene);
                JsonHelper.putIntJo(apiJo, "refer_sub_page_id", apullTemplateBase.referSubscene);
                JsonHelper.putIntJo(apiJo, "page_id", apullTemplateBase.scene);
                JsonHelper.putIntJo(apiJo, "sub_page_id", apullTemplateBase.subscene);
                JsonHelper.putIntJo(apiJo, "action", apullTemplateBase.apullAction);
                // location_x keeps the item's own value unless it is -1, in which case the list
                // index is used: a third item with -1 reports 2, one with 5 reports 5. location_y
                // is the template's index, giving each item a column and row.
                JsonHelper.putIntJo(apiJo, "location_x", item.location_x != -1 ? item.location_x : i);
                JsonHelper.putIntJo(apiJo, "location_y", apullTemplateBase.index);
                JsonHelper.putIntJo(apiJo, "type", apullTemplateBase.type);
                JsonHelper.putStringJo(apiJo, "unique_id", item.unique_id);
                JsonHelper.putStringJo(apiJo, "freq_id", item.freq_id);
                JsonHelper.putIntJo(apiJo, "r_id", item.r_id);
                JsonHelper.putStringJo(apiJo, "gray_marks", item.gray_marks);
                JsonHelper.putStringJo(apiJo, "app_id", item.app_id);
                JsonHelper.putStringJo(apiJo, "label", item.app_name);
                JsonHelper.putStringJo(apiJo, "pkgName", item.pkgname);
                JsonHelper.putStringJo(apiJo, "version", item.version);
                // The timestamp is read per item, so items in the same body can differ by a few
                // milliseconds.
                JsonHelper.putLongJo(apiJo, "ts", System.currentTimeMillis());
                JsonHelper.putIntJo(apiJo, "form_type", item.form_type);
                JsonHelper.putIntJo(apiJo, "i_type", item.iType);
                JsonHelper.putJsonObjectJa(jaApps, apiJo);
            }
        }

        if (newsList != null && newsList.size() > 0) {
            for (int i = 0; i < newsList.size(); i++) {
                ApullNewsItem item = newsList.get(i);
                JSONObject apiJo = new JSONObject();
                JsonHelper.putIntJo(apiJo, "refer_page_id", apullTemplateBase.referScene);
                JsonHelper.putIntJo(apiJo, "refer_sub_page_id", apullTemplateBase.referSubscene);
                JsonHelper.putIntJo(apiJo, "page_id", apullTemplateBase.scene);
                JsonHelper.putIntJo(apiJo, "sub_page_id", apullTemplateBase.subscene);
                JsonHelper.putIntJo(apiJo, "action", apullTemplateBase.apullAction);
                // Unlike the app and video-style lists, news items always report their list index
                // as location_x.
                JsonHelper.putIntJo(apiJo, "location_x", i);
                JsonHelper.putIntJo(apiJo, "location_y", apullTemplateBase.index);
                JsonHelper.putIntJo(apiJo, "type", apullTemplateBase.type);
                JsonHelper.putStringJo(apiJo, "unique_id", item.unique_id);
                JsonHelper.putIntJo(apiJo, "r_id", item.r_id);
                JsonHelper.putStringJo(apiJo, "gray_marks", item.gray_marks);
                JsonHelper.putStringJo(apiJo, "news_id", item.news_id);
                JsonHelper.putLongJo(apiJo, "ts", System.currentTimeMillis());
                JsonHelper.putStringJo(apiJo, "c", item.c);
                JsonHelper.putStringJo(apiJo, "a", item.a);
                JsonHelper.putStringJo(apiJo, "channel", apullTemplateBase.channel);
                JsonHelper.putJsonObjectJa(jaNews, apiJo);
            }
        }

        // Same shared fields as the app list; label and pkgName come from app_name and
        // package_name on this item type.
        if (mvList != null && mvList.size() > 0) {
            for (int i = 0; i < mvList.size(); i++) {
                ApullMvItem item = mvList.get(i);
                JSONObject apiJo = new JSONObject();
                JsonHelper.putIntJo(apiJo, "refer_page_id", apullTemplateBase.referScene);
                JsonHelper.putIntJo(apiJo, "refer_sub_page_id", apullTemplateBase.referSubscene);
                JsonHelper.putIntJo(apiJo, "page_id", apullTemplateBase.scene);
                JsonHelper.putIntJo(apiJo, "sub_page_id", apullTemplateBase.subscene);
                JsonHelper.putIntJo(apiJo, "action", apullTemplateBase.apullAction);
                JsonHelper.putIntJo(apiJo, "location_x", item.location_x != -1 ? item.location_x : i);
                JsonHelper.putIntJo(apiJo, "location_y", apullTemplateBase.index);
                JsonHelper.putIntJo(apiJo, "type", apullTemplateBase.type);
                JsonHelper.putStringJo(apiJo, "unique_id", item.unique_id);
                JsonHelper.putStringJo(apiJo, "freq_id", item.freq_id);
                JsonHelper.putIntJo(apiJo, "r_id", item.r_id);
                JsonHelper.putStringJo(apiJo, "gray_marks", item.gray_marks);
                JsonHelper.putStringJo(apiJo, "banner_id", item.banner_id);
                JsonHelper.putStringJo(apiJo, "adspace_id", item.adspace_id);
                JsonHelper.putStringJo(apiJo, "label", item.app_name);
                JsonHelper.putStringJo(apiJo, "pkgName", item.package_name);
                // No version is known for these items, so an empty string is sent in place of one.
                JsonHelper.putStringJo(apiJo, "version", "");
                // form_type is derived rather than copied: interaction_type 3 gives 0 and any
                // other value gives 1.
                if (item.interaction_type == 3) {
                    JsonHelper.putIntJo(apiJo, "form_type", 0);
                } else {
                    JsonHelper.putIntJo(apiJo, "form_type", 1);
                }
                JsonHelper.putIntJo(apiJo, "i_type", item.iType);
                JsonHelper.putJsonObjectJa(jaMvs, apiJo);
            }
        }

        if (activityList != null && activityList.size() > 0) {
            for (int i = 0; i < activityList.size(); i++) {
                ApullActivityItem item = activityList.get(i);
                JSONObject apiJo = new JSONObject();
                JsonHelper.putIntJo(apiJo, "refer_page_id", apullTemplateBase.referScene);
                JsonHelper.putIntJo(apiJo, "refer_sub_page_id", apullTemplateBase.referSubscene);
                JsonHelper.putIntJo(apiJo, "page_id", apullTemplateBase.scene);
                JsonHelper.putIntJo(apiJo, "sub_page_id", apullTemplateBase.subscene);
                JsonHelper.putIntJo(apiJo, "action", apullTemplateBase.apullAction);
                JsonHelper.putIntJo(apiJo, "location_x", i);
                JsonHelper.putIntJo(apiJo, "location_y", apullTemplateBase.index);
                JsonHelper.putIntJo(apiJo, "type", apullTemplateBase.type);
                JsonHelper.putStringJo(apiJo, "unique_id", item.unique_id);
                JsonHelper.putStringJo(apiJo, "freq_id", item.freq_id);
                JsonHelper.putIntJo(apiJo, "r_id", item.r_id);
                JsonHelper.putStringJo(apiJo, "gray_marks", item.gray_marks);
                JsonHelper.putStringJo(apiJo, "activity_id", item.activity_id);
                JsonHelper.putIntJo(apiJo, "index_id", item.index);
                // from_cache is written as 1 for every activity item, regardless of where the item
                // came from.
                JsonHelper.putIntJo(apiJo, "from_cache", 1);
                JsonHelper.putJsonObjectJa(jaActivities, apiJo);
            }
        }

        if (tongchengList != null && tongchengList.size() > 0) {
            for (int i = 0; i < tongchengList.size(); i++) {
                ApullTcItem item = tongchengList.get(i);
                JSONObject apiJo = new JSONObject();
                JsonHelper.putIntJo(apiJo, "refer_page_id", apullTemplateBase.referScene);
                JsonHelper.putIntJo(apiJo, "refer_sub_page_id", apullTemplateBase.referSubscene);
                JsonHelper.putIntJo(apiJo, "page_id", apullTemplateBase.scene);
                JsonHelper.putIntJo(apiJo, "sub_page_id", apullTemplateBase.subscene);
                JsonHelper.putIntJo(apiJo, "action", apullTemplateBase.apullAction);
                JsonHelper.putIntJo(apiJo, "location_x", i);
                JsonHelper.putIntJo(apiJo, "location_y", apullTemplateBase.index);
                JsonHelper.putIntJo(apiJo, "type", apullTemplateBase.type);
                JsonHelper.putStringJo(apiJo, "unique_id", item.unique_id);
                JsonHelper.putIntJo(apiJo, "r_id", item.r_id);
                JsonHelper.putStringJo(apiJo, "gray_marks", item.gray_marks);
                JsonHelper.putStringJo(apiJo, "title", item.title);
                JsonHelper.putStringJo(apiJo, "pic_url", item.pic_url);
                JsonHelper.putStringJo(apiJo, "city", item.city);
                // Coordinates are copied as the item's strings, not converted to numbers.
                JsonHelper.putStringJo(apiJo, "lat", item.lat);
                JsonHelper.putStringJo(apiJo, "lon", item.lon);
                JsonHelper.putStringJo(apiJo, "address", item.address);
                JsonHelper.putJsonObjectJa(jaTongcheng, apiJo);
            }
        }

        if (inmobiList != null && inmobiList.size() > 0) {
            for (int i = 0; i < inmobiList.size(); i++) {
                TemplateApullInmobi.InmobiItem item = inmobiList.get(i);
                JSONObject apiJo = new JSONObject();
                JsonHelper.putIntJo(apiJo, "refer_page_id", apullTemplateBase.referScene);
                JsonHelper.putIntJo(apiJo, "refer_sub_page_id", apullTemplateBase.referSubscene);
                JsonHelper.putIntJo(apiJo, "page_id", apullTemplateBase.scene);
                JsonHelper.putIntJo(apiJo, "sub_page_id", apullTemplateBase.subscene);
                JsonHelper.putIntJo(apiJo, "action", apullTemplateBase.apullAction);
                JsonHelper.putIntJo(apiJo, "location_x", i);
                JsonHelper.putIntJo(apiJo, "location_y", apullTemplateBase.index);
                JsonHelper.putIntJo(apiJo, "type", apullTemplateBase.type);
                JsonHelper.putStringJo(apiJo, "unique_id", item.unique_id);
                // r_id is written as a string here, while the other lists write it as an int.
                JsonHelper.putStringJo(apiJo, "r_id", item.r_id);

                // This cast holds because this list is filled only when the template matched
                // TemplateApullInmobi above.
                TemplateApullInmobi templateApullInmobi = (TemplateApullInmobi) apullTemplateBase;
                if (item != null) {
                    JsonHelper.putStringJo(apiJo, "title", item.title);
                }

                // The companion and linear ads are taken from the template, not the item, so every
                // item in this list carries the same contentimg and video_url.
                TemplateApullInmobi.CompanionAd companionAd = templateApullInmobi.getDefaultCompanionAd();
                if (companionAd != null) {
                    JsonHelper.putStringJo(apiJo, "contentimg", companionAd.resource_url);
                }
                TemplateApullInmobi.LinearAd linearAd = templateApullInmobi.getDefaultLinearAd();
                if (linearAd != null) {
                    // The media file is chosen by screen density through the SDK context; if none
                    // is returned, video_url is left out.
                    TemplateApullInmobi.MediaFile mediaFile = linearAd.getMediaFileByDensity(NewsSDK.getContext());
                    if (mediaFile != null) {
                        JsonHelper.putStringJo(apiJo, "video_url", mediaFile.video_url);
                    }
                }
                JsonHelper.putJsonObjectJa(jaInmobi, apiJo);
            }
        }

        // Items of this type report title, description and two image URLs: iconUrl comes from
        // img2_url and imgUrl from img_url.
        if (gdtItemList != null && gdtItemList.size() > 0) {
            for (int i = 0; i < gdtItemList.size(); i++) {
                ApullGdtItem item = gdtItemList.get(i);
                JSONObject apiJo = new JSONObject();
                JsonHelper.putIntJo(apiJo, "refer_page_id", apullTemplateBase.referScene);
                JsonHelper.putIntJo(apiJo, "refer_sub_page_id", apullTemplateBase.referSubscene);
                JsonHelper.putIntJo(apiJo, "page_id", apullTemplateBase.scene);
                JsonHelper.putIntJo(apiJo, "sub_page_id", apullTemplateBase.subscene);
                JsonHelper.putIntJo(apiJo, "action", apullTemplateBase.apullAction);
                JsonHelper.putIntJo(apiJo, "location_x", i);
                JsonHelper.putIntJo(apiJo, "location_y", apullTemplateBase.index);
                JsonHelper.putIntJo(apiJo, "type", apullTemplateBase.type);

                JsonHelper.putStringJo(apiJo, "unique_id", item.unique_id);
                JsonHelper.putStringJo(apiJo, "freq_id", item.freq_id);
                JsonHelper.putIntJo(apiJo, "r_id", item.r_id);
                JsonHelper.putStringJo(apiJo, "title", item.title);
                JsonHelper.putStringJo(apiJo, "desc", item.desc);
                JsonHelper.putStringJo(apiJo, "iconUrl", item.img2_url);
                JsonHelper.putStringJo(apiJo, "imgUrl", item.img_url);
                JsonHelper.putStringJo(apiJo, "pkgName", item.pkgname);
                // interact_type is copied as-is; unlike the video-style list, no form_type is
                // derived from it.
                JsonHelper.putIntJo(apiJo, "interact_type", item.interact_type);
                JsonHelper.putJsonObjectJa(jaGdt, apiJo);
            }
        }

        // This object is the whole body returned to buildHeader; device fields come first, then
        // uid and dot_type, then the item arrays.
        JSONObject header = new JSONObject();

        JsonHelper.putStringJo(header, "channel", NewsSDK.getMarket());
        JsonHelper.putStringJo(header, "maker", NewsSDK.getMaker());
        JsonHelper.putStringJo(header, "model", NewsSDK.getModel());
        JsonHelper.putStringJo(header, "os", NewsSDK.getOs());
        JsonHelper.putStringJo(header, "osv", NewsSDK.getOsv());
        // Concatenating with an empty string turns whatever getCarrier returns into text before it
        // is stored.
        JsonHelper.putStringJo(header, "carrier", NewsSDK.getCarrier() + "");
        JsonHelper.putStringJo(header, "net", net);
        // Parses the literal "1", so plugin_ver is always the int 1.
        JsonHelper.putIntJo(header, "plugin_ver", Integer.valueOf("1"));
        // A fixed version string is sent alongside the version reported by NewsSDK, so both values
        // appear in every body.
        JsonHelper.putStringJo(header, "news_sdk_version", "1.2.2");
        JsonHelper.putStringJo(header, "news_sdk_version_real", NewsSDK.getNewsSdkVersion());

        // uid stays null when the template type matched none of the branches above.
        JsonHelper.putStringJo(header, "uid", uid);
        // dot_type is the caller's argument, while page_id in each item comes from the template's
        // scene.
        JsonHelper.putStringJo(header, "dot_type", dotType);

        // All seven arrays are written on every call; at most one of them has entries, since only
        // one list can be filled per template.
        JsonHelper.putJsonArrayJo(header, "app_list", jaApps);

        JsonHelper.putJsonArrayJo(header, "news_list", jaNews);

        JsonHelper.putJsonArrayJo(header, "mv_list", jaMvs);

        JsonHelper.putJsonArrayJo(header, "gdt_list", jaGdt);

        JsonHelper.putJsonArrayJo(header, "activity_list", jaActivities);

        JsonHelper.putJsonArrayJo(header, "tongcheng_list", jaTongcheng);

        JsonHelper.putJsonArrayJo(header, "inmobi_list", jaInmobi);

        // 附加拓展字段
        if (exts != null) {
            // Extension fields are added only when the caller supplies them; a null exts simply
            // leaves the key out.
            JsonHelper.putJsonObjectJo(header, "exts", exts);
        }

        // 插件的信息
        JsonHelper.putJsonArrayJo(header, "plugin-info", getPluginInfos());
        return header;
    }

    /**
     * Turns the SDK's plugin map into an array of name/version objects; an empty map yields an
     * empty array, and entry order follows the map's iteration order.
     */
    private static JSONArray getPluginInfos() {
        JSONArray jaPlugins = new JSONArray();
        Map<String, Integer> pluginInfos = NewsSDK.getPluginInfos();
        // Each map entry becomes one object holding plugin_name from the key and plugin_version
        // from the value.
        for (Map.Entry<String, Integer> entry : pluginInfos.entrySet()) {
            JSONObject pluginJo = new JSONObject();
            JsonHelper.putStringJo(pluginJo, "plugin_name", entry.getKey());
            JsonHelper.putIntJo(pluginJo, "plugin_version", entry.getValue());
            JsonHelper.putJsonObjectJa(jaPlugins, pluginJo);
        }
        return jaPlugins;
    }
}
