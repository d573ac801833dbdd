/*
 * Turns raw server responses into lists of templates, with one static builder for each response
 * kind. Each builder parses the string as JSON and continues only when errno is 0 or missing. It
 * then takes the payload the matching template class expects and casts the request to that class's
 * request type. Any exception, including a bad parse or a request of the wrong type, is logged and
 * the builder returns null, so callers must treat null as failure. The media builder also sorts
 * and filters its list and stores an update time.
 */
package com.qihoo360.newssdk.protocol.model;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.pref.MediaUpdateCount;
import com.qihoo360.newssdk.protocol.model.impl.TemplateMedia;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateImage;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateVideo;
import com.qihoo360.newssdk.protocol.model.impl.TemplateWeather;
import com.qihoo360.newssdk.protocol.model.support.MediaListFilter;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.impl.RequestMediaAll;
import com.qihoo360.newssdk.protocol.request.impl.RequestNews;
import com.qihoo360.newssdk.protocol.request.impl.RequestRelateNews;
import com.qihoo360.newssdk.protocol.request.impl.RequestRelateVideo;
import com.qihoo360.newssdk.protocol.request.impl.RequestSimple;
import com.qihoo360.newssdk.protocol.request.impl.RequestWether;
import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateFactory {

    public static List<TemplateBase> buildWeatherTemplate(final Context context,
                                                          long requestTs, long responseTs,
                                                          final RequestBase request, String responseString) {
        try {
            JSONObject json = new JSONObject(responseString);
            int errno = json.optInt("errno");
            if (errno == 0) {
                // 将单个data对象包装成数组
                JSONObject jsonObject = json.optJSONObject("data");
                JSONObject obj = new JSONObject();
                // The array is built by serializing and reparsing the object; a missing data
                // object makes toString throw, which ends in the catch below and a null result.
                JsonHelper.putJsonArrayJo(obj, "data", new JSONArray("[" + jsonObject.toString() + "]"));
                JSONArray ar = obj.optJSONArray("data");
                return TemplateWeather.createList(context, requestTs, responseTs, (RequestWether) request, ar, json.optString("sid"));
            }
        } catch (Exception e) {
            Log.e("TemplateFactory", "" + e);
        }
        return null;
    }

    public static List<TemplateBase> buildNewsTemplate(final Context context, long requestTs, long responseTs,
                                                       final RequestBase request, String responseString) {
        try {
            // A new random sign for each response, passed to TemplateNews.createList together with
            // this response's items.
            String newsSign = UUID.randomUUID().toString();
            JSONObject json = new JSONObject(responseString);
            int errno = json.optInt("errno");
            if (errno == 0) {
                JSONObject data = json.optJSONObject("data");
                // News items sit under data.res; a missing data object throws here and the builder
                // returns null through the catch.
                return TemplateNews.createList(context, requestTs, responseTs, (RequestNews) request, data.optJSONArray("res"), json.optString("sid"), newsSign);
            }
        } catch (Exception e) {
            Log.e("TemplateFactory", "" + e);
        }
        return null;
    }

    public static List<TemplateBase> buildRelateImageTemplate(final Context context, long requestTs, long responseTs,
                                                              final RequestBase request, String responseString) {
        try {
            JSONObject json = new JSONObject(responseString);
            int errno = json.optInt("errno");
            if (errno == 0) {
                JSONArray ar = json.optJSONArray("data");
                if (ar != null) {
                    List<TemplateBase> list = new ArrayList<>();
                    // Reads only the first ten positions. Positions past the end of the array, or
                    // entries that are not objects, give null items that are still passed to
                    // create. Only non-null templates are added, so items after the tenth are
                    // dropped and a short array gives a shorter list.
                    for (int i = 0; i < 10; i++) {
                        JSONObject itemObj = ar.optJSONObject(i);
                        TemplateRelateImage template = TemplateRelateImage.create(context, i, requestTs, responseTs, (RequestSimple) request, itemObj);
                        if (template != null) {
                            list.add(template);
                        }
                    }
                    // Returned even when empty; a missing data array falls through and the builder
                    // returns null instead.
                    return list;
                }
            }
        } catch (Exception e) {
            Log.e("TemplateFactory", "" + e);
        }
        return null;
    }

    public static List<TemplateBase> buildRelateNewsTemplate(final Context context, long requestTs, long responseTs,
                                                             final RequestBase request, String responseString) {
        try {
            JSONObject json = new JSONObject(responseString);
            int errno = json.optInt("errno");
            if (errno == 0) {
                JSONArray ar = json.optJSONArray("data");
                // The data array may be null here, and it is passed on unchanged.
                return TemplateRelateNews.createList(context, requestTs, responseTs, (RequestRelateNews) request, ar);
            }
        } catch (Exception e) {
            Log.e("TemplateFactory", "" + e);
        }
        return null;
    }

    public static List<TemplateBase> buildRelateVideoTemplate(final Context context, long requestTs, long responseTs,
                                                              final RequestBase request, String responseString) {
        try {
            JSONObject json = new JSONObject(responseString);
            int errno = json.optInt("errno");
            if (errno == 0) {
                // Unlike the other builders, this one passes the whole response object, and
                // createList reads its own fields from it.
                return TemplateRelateVideo.createList(context, requestTs, responseTs, (RequestRelateVideo) request, json);
            }
        } catch (Exception e) {
            Log.e("TemplateFactory", "" + e);
        }
        return null;
    }

    public static List<TemplateBase> buildMediaTemplate(final Context context, long requestTs, long responseTs,
                                                        final RequestBase request, String responseString) {
        try {
            JSONObject json = new JSONObject(responseString);
            int errno = json.optInt("errno");
            if (errno == 0) {
                JSONArray ar = json.optJSONArray("data");
                // The result is used without a null check, so a null list throws below and the
                // builder returns null through the catch.
                List<TemplateBase> list = TemplateMedia.createList(context, requestTs, responseTs, (RequestMediaAll) request, ar);

                // 按pdate降序排列
                int i, j;
                // Exchange sort on pdate, largest first: whenever the item at i has a smaller
                // pdate than the one at j, the two swap places. Trace with [A(5), B(9)], i=0, j=1:
                // remove(0) leaves [B], add(1, A) gives [B, A], remove(0) takes B, and add(0, B)
                // gives [B, A]. Items that are not TemplateMedia are never compared and keep their
                // positions.
                for (i = 0; i < list.size() - 1; i++) {
                    for (j = i + 1; j < list.size(); j++) {
                        if (list.get(i) instanceof TemplateMedia && list.get(j) instanceof TemplateMedia) {
                            TemplateMedia TemplateMediaA = ( TemplateMedia ) list.get(i);
                            TemplateMedia TemplateMediaB = ( TemplateMedia ) list.get(j);
                            // A pdate that is null or not a whole number makes parseLong throw,
                            // which ends the whole build with a null result.
                            if (Long.parseLong(TemplateMediaA.pdate) < Long.parseLong(TemplateMediaB.pdate)) {
                                TemplateBase TemplateMediaTmp = list.remove(i);
                                list.add(j, TemplateMediaTmp);
                                TemplateBase temp = list.remove(j - 1);
                                list.add(i, temp);
                            }
                        }
                    }
                }

                // Filtering receives the already sorted list and the response's moreurl.
                MediaListFilter.listFilter(list, requestTs, responseTs, (RequestMediaAll) request, json.optString("moreurl"));

                // Stores the response's update_time, or an empty string if it is missing, before
                // the list is returned.
                MediaUpdateCount.putRequestHtm(context, json.optString("update_time"));
                return list;
            }
        } catch (Exception e) {
            Log.e("TemplateFactory", "" + e);
        }
        return null;
    }

}
