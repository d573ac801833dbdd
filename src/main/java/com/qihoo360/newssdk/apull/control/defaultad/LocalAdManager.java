/*
 * Caches server-sent fallback ad configs per full scene id in a static map and mirrors them in
 * LocalAdPref. init and handleScreenOn call queryNetwork, which fetches at most once per six
 * hours, decodes the reply and lets refreshLocalAd replace the map and the stored prefs together.
 * getLocalAds restores the map from prefs on its first call, then picks ad items by weight or by
 * priority and turns them into App or Mv templates. It also stamps each template with the caller's
 * scene fields, sets the install status of each item, drops filtered items and wraps each
 * non-empty template in a TemplateApullProxy.
 */
package com.qihoo360.newssdk.apull.control.defaultad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.ApullConst;
import com.qihoo360.newssdk.apull.control.defaultad.model.LocalAd;
import com.qihoo360.newssdk.apull.control.defaultad.network.RequestLocalAd;
import com.qihoo360.newssdk.apull.control.defaultad.network.RequestLocalAdNetwork;
import com.qihoo360.newssdk.apull.control.defaultad.support.LocalAdPref;
import com.qihoo360.newssdk.apull.control.defaultad.support.LocalAdStatus;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.protocol.model.TemplateApullProxy;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.network.NetworkPerformance;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;
import com.qihoo360.newssdk.utils.PackageUtil;
import com.qihoo360.newssdk.video.net.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class LocalAdManager {
    private static final String TAG = "LocalAdManager";
    private static Map<String, LocalAd> sLocalAds = new ConcurrentHashMap<String, LocalAd>();
    /**
     * Set after the first restore, so prefs are read only once; later updates arrive through
     * refreshLocalAd.
     */
    private static boolean bLocalAdRestore = false;

    public static void init(Context context) {
        Logger.d(TAG, "init");
        // 6 hours
        queryNetwork(21600000L);
    }

    public static void handleScreenOn() {
        queryNetwork(21600000L);
    }
    
    public static List<TemplateBase> getLocalAds(int scene, int subscene, int action, String channel, int count) {
        List<TemplateBase> results = new ArrayList<>();
        // The restore clears the map first, so it must come before any lookup.
        if(!bLocalAdRestore) {
            initLocalAd();
            bLocalAdRestore = true;
        }
        List<ApullTemplateBase> apullTemplates = null;
        String key = SceneKeyUtil.getFullId(scene, subscene, action, channel);
        // An empty key or a count of 0 or less returns an empty list. So does an unknown
        // policy_type.
        if(!TextUtils.isEmpty(key) && count > 0) {
            LocalAd localAd = sLocalAds.get(key);
            if(localAd != null && localAd.ads != null && localAd.ads.size() > 0) {
                // A copy is made because weight picking removes chosen items; the cached
                // localAd.ads stays intact for later calls.
                List<LocalAd.AdItem> adItems = new ArrayList<LocalAd.AdItem>();
                for(int i=0; i < localAd.ads.size(); i++) {
                    adItems.add(localAd.ads.get(i));
                }
                // 1: pick by weight, 2: pick by priority
                if(localAd.policy_type == LocalAd.POLICY_TYPE_WIGHT) {
                    apullTemplates =  getWeightLocalAds(adItems, count);
                } else if(localAd.policy_type == LocalAd.POLICY_TYPE_PRIORITY) {
                    apullTemplates =  getPriorityLocalAds(adItems, count);
                }
            }
        }
        if(apullTemplates != null && apullTemplates.size()>0) {
            for(ApullTemplateBase template: apullTemplates) {
                if(template != null) {
                    template.scene = scene;
                    template.subscene = subscene;
                    template.action = action;
                    template.channel = channel;
                    // downloadid takes the template's uniqueid, so download tracking follows the
                    // template.
                    if(template instanceof TemplateApullApp) {
                        TemplateApullApp templateApullApp = (TemplateApullApp) template;
                        templateApullApp.downloadid = template.uniqueid;
                        if(templateApullApp.app_list != null && templateApullApp.app_list.size()>0) {
                            for(Iterator<ApullAppItem> it=templateApullApp.app_list.iterator(); it.hasNext();) {
                                ApullAppItem item = it.next();
                                if(item != null) {
                                    // Each item starts as DOWNLOAD. Only an installed package with
                                    // filter_type 0 or an unknown type becomes INSTALL_FINISHED.
                                    // Type 1 drops the item and type 2 keeps DOWNLOAD.
                                    item.status = ApullConst.STATUS_TYPE_DOWNLOAD;
                                    if(!TextUtils.isEmpty(item.pkgname)) {
                                        if(PackageUtil.isPkgInstalled(NewsSDK.getContext(), item.pkgname)) {
                                            if(item.filter_type == 0) {
                                                item.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
                                            } else if(item.filter_type == 1) {
                                                item = null;
                                            } else if(item.filter_type == 2) {
                                                //do not set status
                                            } else {//for future compatible
                                                item.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
                                            }
                                        } else {
                                            //do not set status
                                        }
                                    } else {
                                        //do not set status
                                    }
                                    if(item == null) {
                                        it.remove();
                                    }
                                }
                            }
                        }
                        // A template whose items were all filtered out is left out of the results.
                        if(templateApullApp.app_list != null && templateApullApp.app_list.size()>0) {
                            if(NewsSDK.isDebug()) {
                                Log.d(TAG, "TemplateApullApp:" + template.toJsonString());
                            }
                            results.add(new TemplateApullProxy(template));
                        }
                    } else if(template instanceof TemplateApullMv) {
                        TemplateApullMv templateApullMv = (TemplateApullMv) template;
                        templateApullMv.downloadid = template.uniqueid;
                        if(templateApullMv.mv_list != null && templateApullMv.mv_list.size()>0) {
                            for(Iterator<ApullMvItem> it=templateApullMv.mv_list.iterator(); it.hasNext();) {
                                ApullMvItem item = it.next();
                                if(item != null) {
                                    item.status = ApullConst.STATUS_TYPE_DOWNLOAD;
                                    if(!TextUtils.isEmpty(item.package_name)) {
                                        if(PackageUtil.isPkgInstalled(NewsSDK.getContext(), item.package_name)) {
                                            if(item.filter_type == 0) {
                                                item.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
                                            } else if(item.filter_type == 1) {
                                                item = null;
                                            } else if(item.filter_type == 2) {
                                                //do not set status
                                            } else {//for future compatible
                                                item.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
                                            }
                                        } else {
                                            //do not set status
                                        }
                                    } else {
                                        //do not set status
                                    }
                                    if(item == null) {
                                        it.remove();
                                    }
                                }
                            }
                        }
                        if(templateApullMv.mv_list != null && templateApullMv.mv_list.size()>0) {
                            if(NewsSDK.isDebug()) {
                                Log.d(TAG, "TemplateApullMv:" + template.toJsonString());
                            }
                            results.add(new TemplateApullProxy(template));
                        }
                    }
                }
            }
        }
        return results;
    }

    private static List<ApullTemplateBase> getWeightLocalAds(List<LocalAd.AdItem> adItems, int count) {
        List<ApullTemplateBase> results = new ArrayList<ApullTemplateBase>();
        // Each hit is removed from adItems, so no item repeats. A null pick adds nothing, so with
        // count 3 and two items at most 2 are returned.
        for(int i=0; i<count; i++) {
            ApullTemplateBase adItem = getLocalAdByWeight(adItems);
            if(adItem != null) {
                results.add(adItem);
            }
        }
        Logger.d(TAG, "getWeightLocalAds size:" + results.size());
        return results;
    }

    private static List<ApullTemplateBase> getPriorityLocalAds(List<LocalAd.AdItem> adItems, int count) {
        List<ApullTemplateBase> results = new ArrayList<ApullTemplateBase>();
        // Items are taken in stored order. Ones that do not parse to App or Mv are skipped and do
        // not count. For example, with count 2, [App, other, Mv, App] gives App, Mv.
        if(adItems != null && adItems.size()>0) {
            for(LocalAd.AdItem adItem : adItems) {
                ApullTemplateBase apullTemplateBase = ApullTemplateBase.createFromJsonString(adItem.adItem.toString());
                if(apullTemplateBase != null && (apullTemplateBase instanceof TemplateApullApp || apullTemplateBase instanceof TemplateApullMv)) {
                    results.add(apullTemplateBase);
                }
                if(results.size()>= count) {
                    break;
                }
            }
        }
        Logger.d(TAG, "getPriorityLocalAds size:" + results.size());
        return results;
    }

    /**
     * Ranges are rebuilt on each call because earlier picks remove items. Example: policies 3, 1,
     * 6 give [0,3), [3,4), [4,10), so nextInt(10) = 5 picks the third. If all policies sum to 0,
     * null is returned. A hit that is not App or Mv returns null and the item stays in the list.
     */
    private static ApullTemplateBase getLocalAdByWeight(List<LocalAd.AdItem> adItems) {
        ApullTemplateBase resultTemplate = null;
        if(adItems != null && adItems.size()>0) {
            int current = 0;
            for(LocalAd.AdItem adItem: adItems) {
                adItem.range_begin = current;
                adItem.range_end = adItem.range_begin + adItem.policy;
                current = adItem.range_end;
            }
            if(current <= 0) {
                return resultTemplate;
            }
            int random = new Random().nextInt(current);
            Logger.d(TAG, "getLocalAdByWeight itemCount:" + adItems.size() + " current:" + current + " random:" + random);
            for(Iterator<LocalAd.AdItem> it=adItems.iterator(); it.hasNext();) {
                LocalAd.AdItem adItem = it.next();
                if(adItem != null && random >= adItem.range_begin && random < adItem.range_end) {
                    ApullTemplateBase apullTemplateBase = ApullTemplateBase.createFromJsonString(adItem.adItem.toString());
                    if(apullTemplateBase != null && (apullTemplateBase instanceof TemplateApullApp || apullTemplateBase instanceof TemplateApullMv)) {
                        resultTemplate = apullTemplateBase;
                        it.remove();
                        break;
                    }
                }
            }
        }
        return resultTemplate;
    }

    private static void initLocalAd() {
        sLocalAds.clear();
        List<String> jsons = LocalAdPref.getAllLocalAds(NewsSDK.getContext());
        // Entries sharing a full id overwrite each other, and the last one read wins.
        if(jsons != null && jsons.size()>0) {
            for(String json: jsons) {
                LocalAd localAd = LocalAd.create(json);
                if(localAd != null) {
                    String id = SceneKeyUtil.getFullId(localAd.scene, localAd.subscene, localAd.action, localAd.channel);
                    sLocalAds.put(id, localAd);
                }
            }
        }
    }

    //remove the last data, refresh all and save all together
    static void refreshLocalAd(List<LocalAd> localAds) {
        // The map and the prefs are cleared even for a null or empty list, so such a response
        // drops every ad, in memory and stored.
        sLocalAds.clear();
        LocalAdPref.clearLocalAds(NewsSDK.getContext());
        // The map and the prefs use the same full id, so a restore by initLocalAd rebuilds the
        // same keys.
        if(localAds != null && localAds.size()>0) {
            for(LocalAd localAd: localAds) {
                if(localAd != null) {
                    String id = SceneKeyUtil.getFullId(localAd.scene, localAd.subscene, localAd.action, localAd.channel);
                    sLocalAds.put(id, localAd);
                    LocalAdPref.setLocalAd(NewsSDK.getContext(), id, LocalAd.toJsonString(localAd));
                }
            }
        }
    }

    public static void queryNetwork(long spaceTime) {
        // Math.abs makes a clock moved backwards also count as elapsed. With spaceTime of 6h, a
        // last query 7h ago triggers a fetch, and one 2h ago does nothing.
        long currTime = System.currentTimeMillis();
        long lastQueryTime = LocalAdStatus.getLastQueryTime(NewsSDK.getContext());
        if (Math.abs(currTime - lastQueryTime) > spaceTime) {
            // The time is stored before the request, so a failed or unparsable response still
            // delays the next attempt by spaceTime.
            LocalAdStatus.setLastQueryTime(NewsSDK.getContext(), currTime);
            LocalAdManager.requestLocalAd(NewsSDK.getContext(), new LocalAdManager.Listener() {
                @Override
                public void onResponse(List<LocalAd> localAds, int statuscode) {
                    // Only HTTP_SUCCESS replaces the cache. Any other code leaves the current ads
                    // in place.
                    if (statuscode == NetworkPerformance.NetworkPerf.HTTP_SUCCESS) {
                        refreshLocalAd(localAds);
                    }
                }
            });
        }
    }

    private static void requestLocalAd(Context context, final Listener listener) {
        RequestLocalAd requestLocalAd = new RequestLocalAd();
        new RequestLocalAdNetwork(context, requestLocalAd, new RequestLocalAdNetwork.Listener() {
            @Override
            public void onResponse(Context context, long from, long to, RequestLocalAd localAd, String result, int code) {
                try {
                    // A missing error_code reads as 0 through optInt. Any parse failure is
                    // swallowed and the listener is never called.
                    JSONObject json = new JSONObject(result);
                    int ret = json.optInt("error_code");
                    if (ret == 0) {
                        String client_strategy_result = json.optString("client_strategy_result");
                        // client_strategy_result is Base64 text holding JSON. Its "data" field is
                        // itself a JSON string, so it is parsed a second time.
                        String client_strategy_result_jsonstr = new String(Base64.decode(client_strategy_result, Base64.NO_WRAP));
                        JSONObject json_str = new JSONObject(client_strategy_result_jsonstr);
                        String data = json_str.optString("data");
                        JSONObject json_data = new JSONObject(data);
                        List<LocalAd> localAds = LocalAd.createList(json_data.optJSONArray("local_ad"));
                        if (listener != null) {
                            // The network code is passed on, and the caller's HTTP_SUCCESS check
                            // decides whether the list is stored.
                            listener.onResponse(localAds, code);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).fetch();
    }

    /**
     * Callback given the parsed ads and the network status code.
     */
    public interface Listener {
        void onResponse(List<LocalAd> localAds, int code);
    }

}
