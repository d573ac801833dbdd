/*
 * Restores the last saved location and city into the in-memory SDK state, then refreshes both from
 * the network at most once per interval. init reads the JSON strings kept by NewsSdkStatus, and
 * queryNetwork writes them back after a successful response, so the next init starts from the
 * latest known values. queryNetwork fires two independent requests: one for the device location,
 * which also yields the current city, and one for the city list kept in LocalPrefHelper. init and
 * handleScreenOn share one 12-hour throttle through the stored last-check time.
 */
package com.qihoo360.newssdk.control.local;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.LocalPrefHelper;
import com.qihoo360.newssdk.pref.NewsSdkStatus;
import com.qihoo360.newssdk.protocol.LocationRequestManager;
import com.qihoo360.newssdk.protocol.model.local.CityModel;
import com.qihoo360.newssdk.protocol.model.local.Location;
import com.qihoo360.newssdk.protocol.request.RequestBase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationManager {

    public static void init(Context context) {
        // Location and city are restored in separate try blocks, so unparseable saved location
        // JSON does not stop the city from being restored.
        try {
            String currentLocation = NewsSdkStatus.getCurrentLocation(context);
            if (!TextUtils.isEmpty(currentLocation)) {
                Location location = Location.create(new JSONObject(currentLocation));
                if (location != null) {
                    NewsSDK.setLocation(location);
                }
            }
        } catch (Exception e) {
        }
        try {
            String currentCity = NewsSdkStatus.getCurrentCity(context);
            if (!TextUtils.isEmpty(currentCity)) {
                CityModel cityModel = CityModel.create(new JSONObject(currentCity));
                if (cityModel != null) {
                    NewsSDK.setCityModel(cityModel);
                }
            }
        } catch (Exception e) {
        }
        // 43200000 ms is 12 hours; the refresh is skipped when the last check was more recent than
        // that.
        queryNetwork(43200000L);
    }

    public static void handleScreenOn() {
        queryNetwork(43200000L);
    }

    public static void queryNetwork(long updateDuration) {
        // Math.abs keeps the throttle working if the clock moved backwards: a last-check time in
        // the future still gives a positive gap to compare.
        long now = System.currentTimeMillis();
        //距上次检查的时间必须超过给定的更新间隔
        if (Math.abs(now - NewsSdkStatus.getLastCheckLocationTime(NewsSDK.getContext())) > updateDuration) {
            // The check time is stored before the requests are sent, so a failed or empty response
            // is not retried until the interval passes again.
            NewsSdkStatus.setLastCheckLocationTime(NewsSDK.getContext(), now);
            LocationRequestManager.requestLocation(NewsSDK.getContext(), new LocationRequestManager.Listener() {
                @Override
                public void onResponse(RequestBase request, String response) {
                    try {
                        // The city model is derived from the same location, so in this callback
                        // location and city are saved and set together.
                        if (!TextUtils.isEmpty(response)) {
                            Location location = Location.create(new JSONObject(response));
                            if (location != null) {
                                NewsSdkStatus.setCurrentLocation(NewsSDK.getContext(), location.toJsonString());
                                NewsSDK.setLocation(location);
                                CityModel cityModel = Location.conventLocationToCityModel(location);
                                NewsSdkStatus.setCurrentCity(NewsSDK.getContext(), cityModel.toJsonString());
                                NewsSDK.setCityModel(cityModel);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
            LocationRequestManager.requestCityList(NewsSDK.getContext(), new LocationRequestManager.Listener() {
                @Override
                public void onResponse(RequestBase request, String response) {
                    try {
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject json = new JSONObject(response);
                            // optInt returns 0 when errno is absent, so a response without it is
                            // treated as success; a missing data object ends in the catch with
                            // nothing stored.
                            if (json.optInt("errno") == 0) {
                                JSONObject data = json.optJSONObject("data");
                                JSONArray array = data.optJSONArray("city");
                                List<CityModel> list = CityModel.createList(array);
                                LocalPrefHelper.setCityList(NewsSDK.getContext(), CityModel.listToJsonString(list));
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });

        }
    }

    public static void uninit(Context context) {
    }
}
