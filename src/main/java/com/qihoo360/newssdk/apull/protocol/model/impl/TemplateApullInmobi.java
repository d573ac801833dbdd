/*
 * Wraps video ad entries from a server JSON array as templates, parsing each entry's inmobi_list
 * into items with a linear video ad, companion banners, and impression, click and event tracking
 * URLs. create copies scene, action and channel data from the request and hashes an id for the
 * template, while the raw entry object is kept in originalJo. toJson writes the report state, uid
 * and base fields back into that same object and returns it, and createFromJson rebuilds a
 * template from its string form. The stored object therefore carries both the original ad data and
 * the report progress.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.apull.protocol.model.ApullTemplateConst;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateApullInmobi extends ApullTemplateBase {
    public int seq_id;
    /**
     * Holds the entry as received; toJson mutates and returns this same object, so any holder of
     * the reference sees the added keys.
     */
    private JSONObject originalJo;
    public String source = "Inmobi";
    public List<InmobiItem> mInmobiList;
    /**
     * Persisted under the key isPvReported, not under the field name.
     */
    public boolean isImbPVReported;
    //视频上报进度
    public int videoReportStatus = 0;

    /**
     * Null when there is no first item or that item has no linear_ad.
     */
    public LinearAd getDefaultLinearAd() {
        LinearAd linearAd = null;
        InmobiItem item = getDefaultInmobiItem();
        if (item != null) {
            linearAd = item.linear_ad;
        }
        return linearAd;
    }

    /**
     * Only the first companion of the first item is considered; null when either list is absent or
     * empty.
     */
    public CompanionAd getDefaultCompanionAd() {
        CompanionAd companionAd = null;
        InmobiItem item = getDefaultInmobiItem();
        if (item != null) {
            if (item.companion_ad != null && item.companion_ad.size() > 0) {
                companionAd = item.companion_ad.get(0);
            }
        }
        return companionAd;
    }

    public InmobiItem getDefaultInmobiItem() {
        InmobiItem item = null;
        if (mInmobiList != null && mInmobiList.size() > 0) {
            item = mInmobiList.get(0);
        }
        return item;
    }

    /**
     * Zero when the entry had no inmobi_list array, since mInmobiList then stays null.
     */
    public int getItemCount() {
        if (this.mInmobiList != null) {
            return this.mInmobiList.size();
        }
        return 0;
    }

    @Override
    public String toJsonString() {
        JSONObject jo = toJson();
        if (jo != null) {
            return jo.toString();
        } else {
            return null;
        }
    }

    @Override
    public JSONObject toJson() {
        // A template made with new and never given originalJo returns null here, and toJsonString
        // then returns null too.
        if (originalJo != null) {
            try {
                // If a put throws, the remaining writes are skipped and the object is still
                // returned with whatever was written before.
                originalJo.put("isPvReported", isImbPVReported);
                originalJo.put("videoReportStatus", videoReportStatus);
                originalJo.put("uid", uid);
                superToJson(originalJo);
            } catch (Exception e) {
            }
        }
        return originalJo;
    }

    /**
     * A null array gives an immutable empty list. Non-object elements reach create as null and are
     * skipped, and an exception ends the loop while keeping the templates built so far. No filter
     * pass runs on this list.
     */
    public static List<ApullTemplateBase> createList(long requestTs, long responseTs, RequestApull request,
            JSONArray array, String uid) {
        if (array == null) {
            return Collections.emptyList();
        }
        List<ApullTemplateBase> list = new ArrayList<ApullTemplateBase>();
        try {
            for (int i = 0; i < array.length(); i++) {
                TemplateApullInmobi obj = TemplateApullInmobi
                        .create(requestTs, responseTs, request, array.optJSONObject(i), uid);
                if (obj != null) {
                    list.add(obj);
                }
            }
        } catch (Exception e) {
        }
        return list;
    }

    public static TemplateApullInmobi create(long requestTs, long responseTs, RequestApull r, JSONObject jo,
            String uid) {
        if (jo == null) {
            return null;
        }
        TemplateApullInmobi obj = new TemplateApullInmobi();
        // Kept before any parsing so toJson can later return the whole raw entry, including keys
        // this class never reads.
        obj.originalJo = jo;

        JSONArray arr = jo.optJSONArray("inmobi_list");

        // Without an inmobi_list array mInmobiList stays null; unlike the app template, an entry
        // with no usable items is still returned.
        if (arr != null) {
            obj.mInmobiList = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                InmobiItem item = InmobiItem.create(arr.optJSONObject(i));
                if (item != null) {
                    obj.mInmobiList.add(item);
                }
            }
        }
        // Reading these keys lets an entry that already went through toJson resume its report
        // state; an entry without them gets false and 0.
        obj.isImbPVReported = jo.optBoolean("isPvReported");
        obj.videoReportStatus = jo.optInt("videoReportStatus");
        obj.uid = uid;
        obj.apull_sdk_ver = ApullSdkConst.APULL_SDK_VER;
        obj.tt = ApullTemplateConst.TT_APULL_IMB;
        // Both index and seq_id come from the same seq_id key, 0 when missing.
        obj.index = jo.optInt("seq_id");
        obj.type = jo.optInt("type");
        obj.seq_id = jo.optInt("seq_id");
        obj.requestTs = requestTs;
        obj.responseTs = responseTs;
        obj.scene = r.sceneCommData.scene;
        obj.subscene = r.sceneCommData.subscene;
        obj.referScene = r.sceneCommData.referScene;
        obj.referSubscene = r.sceneCommData.referSubscene;
        obj.rootScene = r.sceneCommData.rootScene;
        obj.rootSubscene = r.sceneCommData.rootSubscene;
        obj.customViewWidth = r.sceneCommData.customViewWidth;
        obj.forceIgnorePadding = r.sceneCommData.forceIgnorePadding;
        obj.showBottomDivider = r.sceneCommData.showBottomDivider;
        obj.forceHideIgnoreButton = GlobalControlManager
                .getForceHideIgnoreButtonStatus(r.sceneCommData.scene, r.sceneCommData.subscene);
        obj.forceJumpVideoDetail = GlobalControlManager
                .getForceJumpVideoDetailStatus(r.sceneCommData.scene, r.sceneCommData.subscene);
        obj.forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(r.sceneCommData.scene,
                r.sceneCommData.subscene);
        obj.forceShowFullscreen = GlobalControlManager
                .getForceShowFullscreenStatus(r.sceneCommData.scene,
                        r.sceneCommData.subscene);

        obj.action = r.action;
        obj.apullAction = r.apullAction;
        obj.channel = r.channel;

        String id = null;
        if (obj.mInmobiList != null && obj.mInmobiList.size() > 0) {
            InmobiItem item = obj.mInmobiList.get(0);
            if (item != null) {
                id = item.unique_id;
            }
        }

        // optString yields an empty string for a missing unique_id, so this check covers both
        // missing and blank ids and falls back to uid plus requestTs; uid "u1" with requestTs 1000
        // hashes "u11000". Unlike the app template, the id is always hashed.
        if (TextUtils.isEmpty(id)) {
            id = uid + requestTs;
        }

        obj.uniqueid = Md5Util.md5(id);

        return obj;
    }

    /**
     * Reverses toJson: uid and report state come from the keys toJson wrote, items are reparsed
     * from inmobi_list, and base fields come from superParseJson. Any parse failure prints a stack
     * trace and returns null.
     */
    public static TemplateApullInmobi createFromJson(String jsonData) {
        try {
            JSONObject jo = new JSONObject(jsonData);

            TemplateApullInmobi obj = new TemplateApullInmobi();
            obj.originalJo = jo;
            obj.uid = jo.optString("uid");
            JSONArray arr = jo.optJSONArray("inmobi_list");
            if (arr != null) {
                obj.mInmobiList = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    InmobiItem item = InmobiItem.create(arr.optJSONObject(i));
                    if (item != null) {
                        obj.mInmobiList.add(item);
                    }
                }
            }
            obj.isImbPVReported = jo.optBoolean("isPvReported");
            obj.videoReportStatus = jo.optInt("videoReportStatus");
            obj.superParseJson(jo);
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * One ad entry; ids and types are read from the entry itself, while title, error URL,
     * impressions and creatives come from its nested video_ad object.
     */
    public static class InmobiItem {
        public int ad_type;
        public String r_id;
        public int p_type;
        public int seq_id;
        public String unique_id;
        public String title;
        public boolean isBold;
        public int text_style;
        public String err_url;
        public List<String> impressions;
        public LinearAd linear_ad;
        public List<CompanionAd> companion_ad;

        public static InmobiItem create(JSONObject jo) {
            if (jo == null) {
                return null;
            }
            JSONObject videoAd = jo.optJSONObject("video_ad");
            // An entry without a video_ad object is rejected, so callers leave it out of the item
            // list.
            if (videoAd == null) {
                return null;
            }

            InmobiItem item = new InmobiItem();
            item.ad_type = jo.optInt("ad_type");
            item.r_id = jo.optString("r_id");
            item.p_type = jo.optInt("p_type");
            item.seq_id = jo.optInt("seq_id");
            item.unique_id = jo.optString("unique_id");
            item.title = videoAd.optString("title");
            item.err_url = videoAd.optString("err_url");
            // Non-object elements of impressions are skipped; an object without imp_url still adds
            // an empty string.
            JSONArray impressionArray = videoAd.optJSONArray("impressions");
            if (impressionArray != null) {
                item.impressions = new ArrayList<>();
                JSONObject impressionObj;
                for (int idx = 0; idx < impressionArray.length(); idx++) {
                    impressionObj = impressionArray.optJSONObject(idx);
                    if (impressionObj != null) {
                        item.impressions.add(impressionObj.optString("imp_url"));
                    }
                }
            }

            // linear_ad and companion_ad stay null when creative_ad is missing; linear_ad is also
            // null when creative_ad has no linear_ad object.
            JSONObject creativeAd = videoAd.optJSONObject("creative_ad");
            if (creativeAd != null) {
                item.linear_ad = LinearAd.create(creativeAd.optJSONObject("linear_ad"));

                JSONArray companionAdArray = creativeAd.optJSONArray("companion_ad");
                if (companionAdArray != null) {
                    item.companion_ad = new ArrayList<>();
                    CompanionAd companion;
                    for (int idx = 0; idx < companionAdArray.length(); idx++) {
                        companion = CompanionAd.create(companionAdArray.optJSONObject(idx));
                        if (companion != null) {
                            item.companion_ad.add(companion);
                        }
                    }
                }
            }
            return item;
        }
    }

    public static class LinearAd {
        public String duration;
        public String click_through_url;
        public List<String> click_tracking;
        public HashMap<String, List<String>> tracking_events;
        public List<MediaFile> media_files;

        /**
         * Picks the media file whose height is closest to the screen width, scanning from index 1
         * and replacing only on a strictly smaller gap, so ties keep the earlier file. With screen
         * width 1080 and heights 720, 1280, 1080 the gaps are 360, 200, 0 and index 2 is returned.
         * Without a context the first file is returned; a null or empty list gives null.
         */
        public MediaFile getMediaFileByDensity(Context context) {
            if (media_files == null || media_files.size() == 0) {
                return null;
            }
            if (context == null) {
                return media_files.get(0);
            }
            int screenWidth = DensityUtil.getScreenWidth(context);
            //获取差距最小的media_file
            int diff = Math.abs(media_files.get(0).height - screenWidth);
            int returnIdx = 0;
            int newDiff;
            for (int i = 1; i < media_files.size(); i++) {
                newDiff = Math.abs(media_files.get(i).height - screenWidth);
                if (newDiff < diff) {
                    diff = newDiff;
                    returnIdx = i;
                }
            }
            return media_files.get(returnIdx);
        }

        public static LinearAd create(JSONObject jo) {
            if (jo == null) {
                return null;
            }
            LinearAd linearAd = new LinearAd();
            linearAd.duration = jo.optString("duration");
            linearAd.media_files = MediaFile.createList(jo.optJSONArray("media_files"));

            JSONObject videoClicks = jo.optJSONObject("video_clicks");
            if (videoClicks != null) {
                linearAd.click_through_url = videoClicks.optString("click_through_url");
                JSONArray clickTrackingArray = videoClicks.optJSONArray("click_tracking");
                if (clickTrackingArray != null) {
                    linearAd.click_tracking = new ArrayList<>();
                    JSONObject clickTrackingObj;
                    for (int i = 0; i < clickTrackingArray.length(); i++) {
                        clickTrackingObj = clickTrackingArray.optJSONObject(i);
                        if (clickTrackingObj != null) {
                            linearAd.click_tracking.add(clickTrackingObj.optString("click_url"));
                        }
                    }
                }
            }

            // Event entries are grouped by event name, each name mapping to its track URLs in
            // array order, so two entries with the same event give a two-element list.
            JSONArray trackingEventArray = jo.optJSONArray("tracking_events");
            if (trackingEventArray != null) {
                linearAd.tracking_events = new HashMap<>();
                JSONObject trackingEventObj;
                String event;
                for (int k = 0; k < trackingEventArray.length(); k++) {
                    trackingEventObj = trackingEventArray.optJSONObject(k);
                    if (trackingEventObj != null) {
                        event = trackingEventObj.optString("event");
                        String trackUrl = trackingEventObj.optString("track_url");
                        List<String> trackUrls = linearAd.tracking_events.get(event);
                        if (trackUrls == null) {
                            trackUrls = new ArrayList<>();
                            linearAd.tracking_events.put(event, trackUrls);
                        }
                        trackUrls.add(trackUrl);
                    }
                }
            }
            return linearAd;
        }
    }

    public static class MediaFile {
        public String delivery;
        public String type;
        public int width;
        public int height;
        public boolean scalable;
        public String video_url;

        public static MediaFile create(JSONObject jo) {
            if (jo == null) {
                return null;
            }
            MediaFile mediaFile = new MediaFile();
            mediaFile.delivery = jo.optString("delivery");
            mediaFile.type = jo.optString("type");
            mediaFile.width = jo.optInt("width");
            // height is the value getMediaFileByDensity compares against the screen width.
            mediaFile.height = jo.optInt("height");
            mediaFile.scalable = jo.optBoolean("scalable");
            mediaFile.video_url = jo.optString("video_url");

            return mediaFile;
        }

        /**
         * A null array gives null, an empty array gives an empty list, and non-object elements are
         * skipped because create returns null for them.
         */
        public static List<MediaFile> createList(JSONArray arr) {
            if (arr == null) {
                return null;
            }
            List<MediaFile> list = new ArrayList<>();
            MediaFile mediaFile;
            for (int i = 0; i < arr.length(); i++) {
                mediaFile = MediaFile.create(arr.optJSONObject(i));
                if (mediaFile != null) {
                    list.add(mediaFile);
                }
            }
            return list;
        }
    }

    public static class CompanionAd {
        public int width;
        public int height;
        public String resource_url;
        public HashMap<String, String> cmp_tracking_events;
        public String click_through_url;
        public List<String> click_tracking;

        public static CompanionAd create(JSONObject jo) {
            if (jo == null) {
                return null;
            }

            CompanionAd companionAd = new CompanionAd();
            companionAd.width = jo.optInt("width");
            companionAd.height = jo.optInt("height");
            JSONObject staticResource = jo.optJSONObject("static_resource");
            if (staticResource != null) {
                companionAd.resource_url = staticResource.optString("resource_url");
            }

            JSONArray trackingEventArray = jo.optJSONArray("cmp_tracking_events");
            // This map is always created, even without the array, so readers get an empty map
            // rather than null. Unlike LinearAd, one URL is kept per event, and a later entry with
            // the same event overwrites the earlier one.
            companionAd.cmp_tracking_events = new HashMap<>();
            JSONObject trackingEventObj;
            String event;
            if (trackingEventArray != null) {
                for (int i = 0; i < trackingEventArray.length(); i++) {
                    trackingEventObj = trackingEventArray.optJSONObject(i);
                    if (trackingEventObj != null) {
                        event = trackingEventObj.optString("event");
                        String trackUrl = trackingEventObj.optString("track_url");
                        companionAd.cmp_tracking_events.put(event, trackUrl);
                    }
                }
            }

            JSONObject cmpClicks = jo.optJSONObject("cmp_clicks");
            if (cmpClicks != null) {
                companionAd.click_through_url = cmpClicks.optString("click_through_url");
                JSONArray clickTrackingArray = cmpClicks.optJSONArray("click_tracking");
                if (clickTrackingArray != null) {
                    // click_tracking stays null unless cmp_clicks has a click_tracking array; each
                    // object element adds its click_url.
                    companionAd.click_tracking = new ArrayList<>();
                    JSONObject clickTrackingObj;
                    for (int j = 0; j < clickTrackingArray.length(); j++) {
                        clickTrackingObj = clickTrackingArray.optJSONObject(j);
                        if (clickTrackingObj != null) {
                            companionAd.click_tracking.add(clickTrackingObj.optString("click_url"));
                        }
                    }
                }
            }
            return companionAd;
        }
    }
}
