/*
 * Models an ad-mixing policy as a tree that is parsed from and written back to org.json. A Policy,
 * keyed by scene, subscene, channel and action, holds AdPolicy slots; each slot holds weighted
 * Source entries, and each Source carries a ReqInfo and a TemplateMap. Parsing runs top-down
 * through the static create and createList methods, and serialization mirrors it through toJson
 * and ListToJson. While parsing, AdPolicy.create also derives cumulative ranges for bucket and
 * random slots, or orders sources by weight for priority slots. Builder methods assemble
 * single-source slots of weight 1 without any JSON.
 */
package com.qihoo360.newssdk.control.policy;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Policy {

    public int scene;
    public int subscene;
    public String channel;
    public int action;

    /**
     * One AdPolicy per slot, in JSON array order; PolicyConfig's defaults fill this with 10, 50 or
     * 100 entries.
     */
    public List<AdPolicy> mix_ad_policy;

    /**
     * Flattens the sources of every slot in slot order and keeps those whose type is identical to
     * type. A matching source in each of two slots is returned twice, and a policy with no slots
     * gives an empty list.
     */
    public List<Source> getSourceListByType(PolicyConst.SOURCETYPE type) {
        List<Source> list = new ArrayList<Source>();
        if (null != mix_ad_policy && mix_ad_policy.size() > 0) {
            for (AdPolicy policy : mix_ad_policy) {
                if (null != policy && null != policy.sources && policy.sources.size() > 0) {
                    for (Source source : policy.sources) {
                        if (null != source && source.source_type == type) {
                            list.add(source);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns an empty list for a null or empty array. A non-object element ends the loop through
     * the catch, and the policies parsed before it are kept.
     */
    public static List<Policy> createList(JSONArray jsonArray) {
        List<Policy> list = new ArrayList<Policy>();

        try {
            if(null != jsonArray && jsonArray.length() > 0) {
                for(int i = 0; i < jsonArray.length(); i++) {
                    Policy policy = Policy.create(jsonArray.getJSONObject(i));
                    if(null != policy) {
                        list.add(policy);
                    }
                }
            }
        } catch (Exception e) {
        }

        return list;
    }

    public static List<Policy> JsonStringToList(String jsonString) {
        List<Policy> list = new ArrayList<Policy>();

        try {
            // Reads a whole array string of the form ListToJsonString produces; malformed input
            // yields an empty list instead of an exception.
            JSONArray jArray = new JSONArray(jsonString);
            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    Policy policy = Policy.create(jArray.getJSONObject(i));
                    if (null != policy) {
                        list.add(policy);
                    }
                }
            }
        } catch (Exception e) {
        }

        return list;
    }

    public static String ListToJsonString(List<Policy> policys) {
        // An empty or null list serializes to null, not to an empty array string.
        if (null != policys && policys.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (Policy policy : policys) {
                JSONObject jsonObject = toJson(policy);
                if (null != jsonObject) {
                    jsonArray.put(jsonObject);
                }
            }
            return jsonArray.toString();
        }
        return null;
    }

    /**
     * Restores one policy per stored string. Unlike create(JSONObject), this returns null when the
     * string is not a JSON object, and callers skip that entry.
     */
    static Policy create(String jsonString){
        Policy policy;
        try {
            JSONObject jo = new JSONObject(jsonString);
            policy = Policy.create(jo);
        }catch (Exception e){
            policy = null;
        }
        return policy;
    }

    /**
     * Absent numeric fields default to 0 and an absent channel to an empty string. mix_ad_policy
     * is never null afterwards, because AdPolicy.createList always returns a list.
     */
    static Policy create(JSONObject jo) {
        Policy policy = new Policy();
        policy.scene =jo.optInt("scene");
        policy.subscene =jo.optInt("subscene");
        policy.channel =jo.optString("channel");
        policy.action =jo.optInt("action");

        policy.mix_ad_policy = AdPolicy.createList(jo.optJSONArray("mix_ad_policy"));
        return policy;
    }

    /**
     * Produces the single-object string that create(String) reads back; it is null only when
     * policy is null.
     */
    static String toJsonString(Policy policy){
        JSONObject jsonObject = toJson(policy);
        if(null != jsonObject){
            return jsonObject.toString();
        }
        return null;
    }


    public static JSONObject toJson(Policy policy) {
        if(null == policy) {
            return null;
        }

        JSONObject jo = new JSONObject();
        JsonHelper.putIntJo(jo, "scene", policy.scene);
        JsonHelper.putIntJo(jo, "subscene", policy.subscene);
        JsonHelper.putStringJo(jo, "channel", policy.channel);
        JsonHelper.putIntJo(jo, "action", policy.action);

        // AdPolicy.ListToJson returns null for an empty slot list, but re-parsing still yields an
        // empty list, because createList treats a missing array as empty.
        JsonHelper.putJsonArrayJo(jo, "mix_ad_policy", AdPolicy.ListToJson(policy.mix_ad_policy));

        return jo;
    }


    /**
     * One slot in the mixed feed. policy_type decides what create derives for its sources, and
     * areaTitle is read from and written to the area_title key.
     */
    public static class AdPolicy {
        public List<Source> sources;
        public int policy_type;
        public String areaTitle;


        /** 创建单来源ssp 广告规则 */
        public static AdPolicy buildSspPolicy() {
            AdPolicy adPolicy = new AdPolicy();
            adPolicy.policy_type = PolicyConst.POLICY_TYPE_FIXED;
            adPolicy.sources = new ArrayList<Source>();
            adPolicy.sources.add(Source.buildSspSource());
            return adPolicy;
        }

        /** 创建单来源news 广告规则 */
        public static AdPolicy buildNewsPolicy() {
            // Delegates with a null areaTitle, so no title is set.
            return buildNewsPolicy(null);
        }

        /** 创建单来源news 广告规则 */
        public static AdPolicy buildNewsPolicy(String areaTitle) {
            AdPolicy adPolicy = new AdPolicy();
            adPolicy.policy_type = PolicyConst.POLICY_TYPE_FIXED;
            adPolicy.sources = new ArrayList<Source>();
            adPolicy.sources.add(Source.buildNewsSource());
            adPolicy.areaTitle = areaTitle;
            return adPolicy;
        }



        /**
         * Same contract as the other list parsers: never null, empty for a null or empty array,
         * and slots before a non-object element are kept.
         */
        static List<AdPolicy> createList(JSONArray jsonArray) {
            List<AdPolicy> list = new ArrayList<AdPolicy>();

            try {

                if(null != jsonArray && jsonArray.length() > 0) {
                    for(int i = 0; i < jsonArray.length(); i++) {
                        AdPolicy policy = AdPolicy.create(jsonArray.getJSONObject(i));
                        if(null != policy) {
                            list.add(policy);
                        }
                    }
                }
            } catch (Exception e) {
            }

            return list;
        }

        /**
         * Returns null for a null or empty list. Null slots are skipped, so the array can be
         * shorter than the list.
         */
        static JSONArray ListToJson(List<AdPolicy> policys) {
            if(null != policys && policys.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for(AdPolicy policy : policys) {
                    JSONObject jsonObject = AdPolicy.toJson(policy);
                    if(null != jsonObject){
                        jsonArray.put(jsonObject);
                    }
                }
                return jsonArray;
            }
            return null;
        }

        /**
         * Sources are parsed first, because the type-specific steps below rewrite their ranges or
         * their order. A fixed-type slot keeps the JSON order and any ranges read from JSON.
         */
        static AdPolicy create(JSONObject jo){
            AdPolicy policy = new AdPolicy();
            policy.policy_type = jo.optInt("policy_type");
            policy.areaTitle = jo.optString("area_title");
            policy.sources = Source.createList(jo.optJSONArray("sources"));
            // For bucket and random slots, each source gets a cumulative range from the running
            // sum of weights. Weights 30, 50, 20 give begin/end 0/30, 30/80 and 80/100, so the
            // last end equals the total weight. Any policy_begin or policy_end read from JSON is
            // overwritten here.
            if(policy.policy_type ==  PolicyConst.POLICY_TYPE_BUCKET || policy.policy_type ==  PolicyConst.POLICY_TYPE_RANDOM){
                if(null != policy.sources && policy.sources.size() > 0) {
                    int sum = 0;
                    for(Source source : policy.sources) {
                        if(null != source) {
                            source.policy_begin = sum;
                            sum += source.policy;
                            source.policy_end = sum;
                        }
                    }
                }
            }else if(policy.policy_type ==  PolicyConst.POLICY_TYPE_PRIORITY) {
                Collections.sort(policy.sources, new Comparator<Source>() {
                    @Override
                    public int compare(final Source object1, final Source object2) {
                        // Subtracting the first from the second gives descending order. Equal
                        // weights keep their JSON order, because Collections.sort is stable.
                        return object2.policy - object1.policy;
                    }
                });
            }
        return policy;
        }

        /**
         * Ranges are written through Source.toJson as they stand; re-parsing a bucket or random
         * slot recomputes them anyway.
         */
        static JSONObject toJson(AdPolicy policy){
            if(null == policy) {
                return null;
            }
            JSONObject jo = new JSONObject();
            JsonHelper.putIntJo(jo, "policy_type", policy.policy_type);
            JsonHelper.putStringJo(jo, "area_title", policy.areaTitle);
            JsonHelper.putJsonArrayJo(jo, "sources", Source.ListToJson(policy.sources));
            return jo;
        }

    }

      /**
       * One candidate ad source. policy is its weight, and policy_begin and policy_end are its
       * cumulative range, which is recomputed only for bucket and random slots. source_type
       * selects the provider, req_info holds the request parameters, and template_map holds the
       * accepted templates.
       */
      public static class Source {
        public int policy;
        public int policy_begin;
        public int policy_end;
        public PolicyConst.SOURCETYPE source_type;

        public ReqInfo req_info;
        public TemplateMap template_map;

        /** 创建news广告源 */
        public static Source buildNewsSource() {
            // Weight 1 with an empty ReqInfo and TemplateMap, so all request strings and
            // supported_templates stay null. buildSspSource and buildTtSource differ from this
            // only in source_type.
            Source source = new Source();
            source.policy = 1;
            source.source_type = PolicyConst.SOURCETYPE.NEWS;

            ReqInfo req_info = new ReqInfo();
            source.req_info = req_info;

            TemplateMap template_map = new TemplateMap();
            source.template_map = template_map;

            return source;
        }

        /** 创建SSP广告源 */
        public static Source buildSspSource() {
            Source source = new Source();
            source.policy = 1;
            source.source_type = PolicyConst.SOURCETYPE.SSP;

            ReqInfo req_info = new ReqInfo();
            source.req_info = req_info;

            TemplateMap template_map = new TemplateMap();
            source.template_map = template_map;

            return source;
        }

        /** 创建MV广告源 */
        public static Source buildMvSource(String adspaceid, int[] supported_templates) {
            Source source = new Source();
            source.policy = 1;
            source.source_type = PolicyConst.SOURCETYPE.MV;

            ReqInfo req_info = new ReqInfo();
            req_info.adspaceid = adspaceid;
            source.req_info = req_info;

            TemplateMap template_map = new TemplateMap();
            // The caller's array is stored by reference, so later changes to it show through in
            // this source.
            template_map.supported_templates = supported_templates;
            source.template_map = template_map;

            return source;
        }

        /** 创建TT广告源 */
        public static Source buildTtSource() {
            Source source = new Source();
            source.policy = 1;
            source.source_type = PolicyConst.SOURCETYPE.TT;

            ReqInfo req_info = new ReqInfo();
            source.req_info = req_info;

            TemplateMap template_map = new TemplateMap();
            source.template_map = template_map;

            return source;
        }

        /** 创建GDT广告源 */
        public static Source buildGdtSource(String appid, String adid, int[] supported_templates) {
            Source source = new Source();
            source.policy = 1;
            source.source_type = PolicyConst.SOURCETYPE.GDT;

            ReqInfo req_info = new ReqInfo();
            req_info.appid = appid;
            req_info.adid = adid;
            source.req_info = req_info;

            TemplateMap template_map = new TemplateMap();
            template_map.supported_templates = supported_templates;
            source.template_map = template_map;

            return source;
        }

        /** 创建ADX广告源 */
        public static Source buildAdxSource(String app_key, String adspaceid, int channel,int[] supported_templates) {
            // This is the only builder that sets app_key and channel in ReqInfo.
            Source source = new Source();
            source.policy = 1;
            source.source_type = PolicyConst.SOURCETYPE.ADX;

            ReqInfo req_info = new ReqInfo();
            req_info.app_key = app_key;
            req_info.adspaceid = adspaceid;
            req_info.channel = channel;
            source.req_info = req_info;

            TemplateMap template_map = new TemplateMap();
            template_map.supported_templates = supported_templates;
            source.template_map = template_map;

            return source;
        }

        /**
         * Never returns null: it gives an empty list for missing input and keeps the sources read
         * before a non-object element.
         */
        static List<Source> createList(JSONArray jsonArray) {
            List<Source> list = new ArrayList<Source>();

            try {
                if(null != jsonArray && jsonArray.length() > 0) {
                    for(int i = 0; i < jsonArray.length(); i++) {
                        Source source = Source.create(jsonArray.getJSONObject(i));
                        if(null != source) {
                            list.add(source);
                        }
                    }
                }
            } catch (Exception e) {
            }

            return list;
        }

        /**
         * Returns null for a null or empty list and skips null sources.
         */
        static JSONArray ListToJson(List<Source> sources) {
            if(null != sources && sources.size() > 0) {
                JSONArray jsonarray = new JSONArray();
                for(Source source : sources) {
                    JSONObject jsonobject = Source.toJson(source);
                    if(null != jsonobject){
                        jsonarray.put(jsonobject);
                    }
                }
                return jsonarray;
            }
            return null;
        }
        /**
         * The result is never null. Weight and range fields default to 0 when absent.
         */
        static Source create(JSONObject jo) {
            Source response = new Source();
            response.policy = jo.optInt("policy");
            response.policy_begin = jo.optInt("policy_begin");
            response.policy_end = jo.optInt("policy_end");
            // An unknown or missing code leaves source_type null, because optInt gives 0 and no
            // SOURCETYPE has code 0. Such a source never matches getSourceListByType.
            response.source_type = PolicyConst.SOURCETYPE.valueParse(jo.optInt("source_type"));

            JSONObject jreq_info = jo.optJSONObject("req_info");

            // An absent req_info or template_map object is replaced by an empty one, so both
            // fields are always non-null after parsing.
            response.req_info = ReqInfo.create(null != jreq_info ? jreq_info : new JSONObject());

            JSONObject jtemplate_map = jo.optJSONObject("template_map");
            response.template_map = TemplateMap.create(null != jtemplate_map ? jtemplate_map : new JSONObject());
            return response;
        }


        static JSONObject toJson(Source source) {
            if(null == source) {
                return null;
            }
            JSONObject jo = new JSONObject();
            JsonHelper.putIntJo(jo, "policy", source.policy);
            JsonHelper.putIntJo(jo, "policy_begin", source.policy_begin);
            JsonHelper.putIntJo(jo, "policy_end", source.policy_end);
            // A null type is left out entirely; re-parsing then reads 0 and gets null again.
            if(null != source.source_type) {
                JsonHelper.putIntJo(jo, "source_type", source.source_type.getTypeCode());
            }
            JsonHelper.putJsonObjectJo(jo, "req_info", ReqInfo.toJson(source.req_info));
            JsonHelper.putJsonObjectJo(jo, "template_map", TemplateMap.toJson(source.template_map));
            return jo;
        }
    }

    /** 广告请求信息 */
    public static class ReqInfo {
        /**
         * Which fields are filled depends on the source type: the GDT builder sets appid and adid,
         * the ADX builder sets app_key, adspaceid and channel, and the MV builder sets adspaceid.
         */
        public String appid;
        public String adid;

        public String app_key;

        public String adspaceid;
        public int channel;

        /**
         * Missing string keys become empty strings and channel becomes 0. A parsed ReqInfo
         * therefore holds no null strings, unlike one made by the builder methods.
         */
        static ReqInfo create(JSONObject jo) {
            ReqInfo response = new ReqInfo();
            response.appid = jo.optString("appid");
            response.adid = jo.optString("adid");
            response.app_key = jo.optString("app_key");
            response.adspaceid = jo.optString("adspaceid");
            response.channel = jo.optInt("channel");
            return response;
        }

        /**
         * Returns null only for a null argument. Every field is written, including null strings
         * from builder-made instances.
         */
        static JSONObject toJson(ReqInfo reqInfo) {
            if(null == reqInfo) {
                return null;
            }
            JSONObject jo = new JSONObject();
            JsonHelper.putStringJo(jo, "appid", reqInfo.appid);
            JsonHelper.putStringJo(jo, "adid", reqInfo.adid);
            JsonHelper.putStringJo(jo, "app_key", reqInfo.app_key);
            JsonHelper.putStringJo(jo, "adspaceid", reqInfo.adspaceid);
            JsonHelper.putIntJo(jo, "channel", reqInfo.channel);
            return jo;
        }
    }


    /** 支持的模板 */
    public static class TemplateMap {
        /**
         * Null when no templates were given; an empty JSON array also parses to null rather than a
         * zero-length array.
         */
        public int[] supported_templates;

        static TemplateMap create(JSONObject jo) {
            TemplateMap response = new TemplateMap();
            JSONArray jsonArray = jo.optJSONArray("supported_templates");
            if(null != jsonArray && jsonArray.length() > 0){
                response.supported_templates = new int[jsonArray.length()];
                for(int i=0;i<jsonArray.length();i++){
                    // optInt stores 0 for an element that is not a number.
                    response.supported_templates[i] = jsonArray.optInt(i);
                }
            }
            return response;
        }

        static JSONObject toJson(TemplateMap templateMap) {
            if(null == templateMap) {
                return null;
            }
            JSONObject jo = new JSONObject();
            // A null or empty template array is still written as an empty JSON array, which create
            // turns back into null.
            JSONArray jsonArray = new JSONArray();
            if(null != templateMap.supported_templates && templateMap.supported_templates.length > 0){
                for(int templ: templateMap.supported_templates){
                    jsonArray.put(templ);
                }
            }
            JsonHelper.putJsonArrayJo(jo, "supported_templates", jsonArray);
            return jo;
        }
    }




}
