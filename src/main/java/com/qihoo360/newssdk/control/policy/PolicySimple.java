/*
 * Turns the JSON body of the unified policy endpoint into Policy objects. createList checks errno
 * and passes each element of the data array to create. create copies scene, subscene, action and
 * channel, then expands the templates array into one fixed AdPolicy per template code, pairing
 * template i with the i-th entry of the matching info array. The nested info classes carry the
 * per-source parameters that the MV, GDT and ADX builders take.
 */
package com.qihoo360.newssdk.control.policy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolicySimple {

    /**
     * Never returns null: an errno other than 0, a missing or empty data array, or any parse
     * exception all yield an empty list, and entries already added before an exception stay in it.
     */
    public static List<Policy> createList(String response) {
        List<Policy> datas = new ArrayList<Policy>();

        try {
            JSONObject joAll = new JSONObject(response);
            if (joAll.optInt("errno") == 0) {
                JSONArray ja = joAll.optJSONArray("data");
                if (ja != null) {
                    if (ja.length() > 0) {
                        for (int i = 0; i < ja.length(); ++i) {
                            // getJSONObject throws when an element is not an object, and the catch
                            // then ends the loop, so later elements are lost too.
                            JSONObject jo = ja.getJSONObject(i);
                            Policy data = create(jo);
                            if (data != null) {
                                datas.add(data);
                            }
                        }
                    }
                }

            }

        } catch (Exception e) {
        }

        return datas;
    }

    /**
     * Missing keys become 0 through optInt or the empty string through optString, so an entry is
     * never rejected for lacking fields.
     */
    static Policy create(JSONObject jo) {
        int scene = jo.optInt("scene");
        int subscene = jo.optInt("subscene");
        int action = jo.optInt("action");
        String channel = jo.optString("channel");
        // template 类型
        List<Integer> templateList = new ArrayList<Integer>();
        List<MvAdInfo> mvAdInfoList = new ArrayList<MvAdInfo>();
        List<GdtInfo> gdtInfoList = new ArrayList<GdtInfo>();
        List<AdxInfo> adxInfoList = new ArrayList<AdxInfo>();
        JSONArray templateJa = jo.optJSONArray("templates");
        if (templateJa != null && templateJa.length() > 0) {
            for (int j = 0; j < templateJa.length(); j++) {
                // A template element that is not an integer is stored as 0 by optInt.
                templateList.add(templateJa.optInt(j));
            }
        }
        JSONArray mvAdInfoJa = jo.optJSONArray("mvadinfos");
        if (mvAdInfoJa != null && mvAdInfoJa.length() > 0) {
            for (int j = 0; j < mvAdInfoJa.length(); j++) {
                // The info lists are filled by position so that index j lines up with
                // templates[j]; optJSONObject yields null for an element that is not an object.
                mvAdInfoList.add(MvAdInfo.create(mvAdInfoJa.optJSONObject(j)));
            }
        }
        JSONArray gdtInfoJa = jo.optJSONArray("gdtinfos");
        if (gdtInfoJa != null && gdtInfoJa.length() > 0) {
            for (int j = 0; j < gdtInfoJa.length(); j++) {
                gdtInfoList.add(GdtInfo.create(gdtInfoJa.optJSONObject(j)));
            }
        }
        JSONArray adxInfoJa = jo.optJSONArray("adxinfos");
        if (adxInfoJa != null && adxInfoJa.length() > 0) {
            for (int j = 0; j < adxInfoJa.length(); j++) {
                adxInfoList.add(AdxInfo.create(adxInfoJa.optJSONObject(j)));
            }
        }

        // 拆解
        Policy data = new Policy();
        data.scene = scene;
        data.subscene = subscene;
        data.channel = channel;
        data.action = action;
        data.mix_ad_policy = new ArrayList<Policy.AdPolicy>();
        // Each template code produces one POLICY_TYPE_FIXED AdPolicy, in template order; for
        // example, templates [NEWS code, SSP code] give two AdPolicies, one holding a news source
        // and one an SSP source. A code that matches no SOURCETYPE still adds an AdPolicy, with an
        // empty source list.
        if (templateList != null && templateList.size() > 0) {
            for (int i = 0; i < templateList.size(); i++) {
                Policy.AdPolicy adPolicy = new Policy.AdPolicy();
                adPolicy.policy_type = PolicyConst.POLICY_TYPE_FIXED;
                adPolicy.sources = new ArrayList<Policy.Source>();
                if (templateList.get(i) == PolicyConst.SOURCETYPE.NEWS.getTypeCode()) {
                    adPolicy.sources.add(Policy.Source.buildNewsSource());
                } else if (templateList.get(i) == PolicyConst.SOURCETYPE.SSP.getTypeCode()) {
                    adPolicy.sources.add(Policy.Source.buildSspSource());
                } else if (templateList.get(i) == PolicyConst.SOURCETYPE.MV.getTypeCode()) {
                    // MV, GDT and ADX templates read their info at the same index i, so the
                    // matching array needs at least i+1 entries or get throws; a null info leaves
                    // that AdPolicy without a source.
                    if (mvAdInfoList.get(i) != null) {
                        adPolicy.sources.add(Policy.Source.buildMvSource(mvAdInfoList.get(i).adspaceid, mvAdInfoList.get(i).supported_templates));
                    }
                } else if (templateList.get(i) == PolicyConst.SOURCETYPE.TT.getTypeCode()) {
                    adPolicy.sources.add(Policy.Source.buildTtSource());
                } else if (templateList.get(i) == PolicyConst.SOURCETYPE.GDT.getTypeCode()) {
                    if (gdtInfoList.get(i) != null) {
                        adPolicy.sources.add(Policy.Source.buildGdtSource(gdtInfoList.get(i).appid, gdtInfoList.get(i).adid, gdtInfoList.get(i).supported_templates));
                    }
                } else if (templateList.get(i) == PolicyConst.SOURCETYPE.ADX.getTypeCode()) {
                    if (adxInfoList.get(i) != null) {
                        adPolicy.sources.add(Policy.Source.buildAdxSource(adxInfoList.get(i).app_key, adxInfoList.get(i).adspaceid, adxInfoList.get(i).channel, adxInfoList.get(i).supported_templates));
                    }
                }
                data.mix_ad_policy.add(adPolicy);
            }
        }
        return data;
    }

    /**
     * Ad space id and supported template codes passed to Policy.Source.buildMvSource.
     */
    static class MvAdInfo {

        String adspaceid;
        int[] supported_templates;

        static MvAdInfo create(JSONObject jo) {
            return null;
        }
    }

    /**
     * App id, ad id and supported template codes passed to Policy.Source.buildGdtSource.
     */
    static class GdtInfo {

        String appid;
        String adid;
        int[] supported_templates;

        static GdtInfo create(JSONObject jo) {
            return null;
        }
    }

    /**
     * App key, ad space id, channel and supported template codes passed to
     * Policy.Source.buildAdxSource.
     */
    static class AdxInfo {

        public int channel;
        String app_key;
        String adspaceid;
        int[] supported_templates;

        static AdxInfo create(JSONObject jo) {
            return null;
        }
    }
}
