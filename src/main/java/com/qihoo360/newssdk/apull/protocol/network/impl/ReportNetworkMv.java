/*
 * Fires tracking GET requests for the items of a ReportApullMv, choosing the URLs by the dot type
 * passed at construction. fetch queues fetchImpl on the base class's executor. fetchImpl hands
 * each item to one of four collectors: event tracks by type, dislike tracks, video track lists, or
 * timed show tracks. Every collector ends in report(String), which sends one GET and only logs the
 * status. The play time and the ignore-reason list are shared by these paths, and the list must be
 * set before fetch runs.
 */
package com.qihoo360.newssdk.apull.protocol.network.impl;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.support.OKHttpHelper;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.EventTrack;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.VideoTrack;
import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkReportBase;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;
import com.qihoo360.newssdk.apull.protocol.report.impl.ReportApullMv;
import com.qihoo360.newssdk.video.net.HttpUtil;
import com.qihoo360.newssdk.video.net.Logger;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportNetworkMv extends ApullNetworkReportBase {
    private final ApullReportBase mReport;
    private final String mDotType;
    /**
     * When positive, this replaces __VIDEO_DURATION__ in event-track URLs, and for "tshow_track"
     * it must equal a track's t; the three-argument constructor passes 0.
     */
    private final int mPlayTime;
    /**
     * Read only for the "ignore" dot type, on the executor thread, so setIgnoreReasonList has to
     * be called before fetch.
     */
    private List<String> ignoreReasonList;

    public ReportNetworkMv(Context context, ApullReportBase report, String dotType) {
        this(context, report, dotType, 0);
    }

    public ReportNetworkMv(Context context, ApullReportBase report, String dotType, int playTime) {
        mReport = report;
        mDotType = dotType;
        mPlayTime = playTime;
    }

    public void setIgnoreReasonList(List<String> reasonList){
        ignoreReasonList = reasonList;
    }

    @Override
    public void fetch() {
        Logger.d("NEWS_SDK_APULL_REPORT", "fetch ReportNetworkMv，mDotType==" + mDotType);
        // The Future goes into the inherited mTask, so the network work never runs on the caller's
        // thread.
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                fetchImpl();
            }
        });
    }

    final void fetchImpl() {

        // mReport must really be a ReportApullMv or the cast throws here; a null or empty list
        // sends nothing.
        List<ApullMvItem> items = ((ReportApullMv) mReport).getMvItems();
        if (items != null && items.size() > 0) {
            for (ApullMvItem item : items) {
                // "pv" through "opened" map to event types 1 to 7, and the *_tracks types send the
                // matching video_track list. Any dot type not handled below sends nothing.
                if (mDotType.equals("pv")) {
                    report(item, 1);
                }
                else if(mDotType.equals("click")){
                    report(item, 2);
                }
                else if (mDotType.equals("open")) {
                    report(item, 3);
                } else if (mDotType.equals("begin_download")) {
                    report(item, 4);
                } else if (mDotType.equals("downloaded")) {
                    report(item, 5);
                } else if (mDotType.equals("installed")) {
                    report(item, 6);
                } else if (mDotType.equals("opened")) {
                    report(item, 7);
                } else if("ignore".equals(mDotType)) {
                    reportIgnore(item,ignoreReasonList);
                }
                else if (mDotType.equals("start_tracks")) {
                    if(null!= item.video_track){
                        reportVedio(item.video_track.start_tracks);
                    }
                }
                else if (mDotType.equals("pause_tracks")) {
                    if(null!= item.video_track){
                        reportVedio(item.video_track.pause_tracks);
                    }
                }
                else if (mDotType.equals("conti_tracks")) {
                    if(null!= item.video_track){
                        reportVedio(item.video_track.conti_tracks);
                    }
                }
                else if (mDotType.equals("exit_tracks")) {
                    if(null!= item.video_track){
                        reportVedio(item.video_track.exit_tracks);
                    }
                }
                else if (mDotType.equals("comp_tracks")) {
                    if(null!= item.video_track){
                        reportVedio(item.video_track.comp_tracks);
                    }
                }

                else if (mDotType.equals("tshow_track")) {
                    reportTShowTrack(item, mPlayTime);
                }
            }
        }
    }


    private void reportVedio(List<String> vedioReport) {
        if (vedioReport != null && vedioReport.size() > 0) {
            for (String url : vedioReport) {
                if (!TextUtils.isEmpty(url)) {
                    report(url);
                }
            }
        }
    }

    /**
     * Every matching track contributes all its URLs. For example, with mPlayTime 30,
     * "d=__VIDEO_DURATION__" is sent as "d=30", while with 0 the placeholder goes out unchanged.
     */
    private void report(ApullMvItem item, int eventType) {
        if (item != null && item.event_track != null && item.event_track.size() > 0) {
            for (EventTrack track : item.event_track) {
                if (track != null && track.eventType == eventType && track.notifyUrls != null && track.notifyUrls.size() > 0) {
                    for (String url : track.notifyUrls) {
                        if(mPlayTime>0){
                            url = url.replace("__VIDEO_DURATION__",""+mPlayTime);
                        }
                        report(url);
                    }
                }
            }
        }
    }


    /**
     * Matches t exactly: playingTime 5 fires a track with t 5 but not one with t 10. The item also
     * needs a non-null adm.
     */
    private void reportTShowTrack(ApullMvItem item, int playingTime) {
        if (item != null && item.adm != null &&item.video_track!=null && item.video_track.tshowtrack.size() > 0) {
            for (VideoTrack.TShowTrack track : item.video_track.tshowtrack) {
                if (track != null && track.url != null && track.url.size() > 0 && track.t==playingTime) {
                    for (String url : track.url) {
                        report(url);
                    }
                }
            }
        }
    }

    private void reportIgnore(ApullMvItem item, List<String> ignoreReasonList){
        if (item != null && item.event_track != null && item.event_track.size() > 0) {
            EventTrack ignoreTrack = null;
            for (EventTrack track : item.event_track) {
                if (track != null && track.eventType == 8 && track.notifyUrls != null && track.notifyUrls.size() > 0) {
                    // Each later match overwrites the earlier one, so only the last eventType 8
                    // track with URLs is used.
                    ignoreTrack = track;
                }
            }

            if(ignoreTrack != null){
                for (String url : ignoreTrack.notifyUrls) {
                    // With reasons present, each URL is sent once per reason, so 2 URLs and 3
                    // reasons make 6 requests; without reasons it is sent once, unchanged.
                    if(ignoreReasonList !=null && ignoreReasonList.size()>0){
                        // one report per reason, each built from the untouched template url
                        for (String reason : ignoreReasonList) {
                            try {
                                String reasonUrl = new String(url);
                                int ignoreLevel = getIgnoreLevel(reason);
                                // A reason of level 0 leaves __DISLIKE_RULE_ID__ in the URL;
                                // "source", for example, puts in "2".
                                if(ignoreLevel>0){
                                    reasonUrl = reasonUrl.replace("__DISLIKE_RULE_ID__",ignoreLevel+"");
                                }
                                // UTF-8 encoding keeps spaces and non-ASCII reasons valid, and
                                // since the catch sits inside the loop, a failure skips only this
                                // reason.
                                reasonUrl = reasonUrl.replace("__DISLIKE_TAG__",URLEncoder.encode(reason,"UTF-8"));
                                report(reasonUrl);
                            }catch (Exception e){

                            }

                        }
                    }else{
                        report(url);
                    }
                }
            }
        }
    }

    /**
     * Three of the listed strings and "appName" give 1; one string and "source" give 2; one more
     * string gives 3. Null, empty or any other reason gives 0.
     */
    private int getIgnoreLevel(String reason){
        int ignoreLevel = 0;
        if(!TextUtils.isEmpty(reason)){
            if("不感兴趣".equals(reason)||"低俗内容".equals(reason) ||"重复推荐".equals(reason) || reason.equals("appName")){
                ignoreLevel = 1;
            }else if("讨厌此类".equals(reason) || reason.equals("source")){
                ignoreLevel = 2;
            }else if("讨厌下载".equals(reason)){
                ignoreLevel = 3;
            }
        }
        return ignoreLevel;
    }

    /**
     * The User-Agent header is added only when the http.agent property is set. Exceptions are
     * swallowed so that one failed URL does not stop the rest of the loop.
     */
    private void report(String reportUrl) {
        if(TextUtils.isEmpty(reportUrl)){
            return;
        }
        Logger.d("NEWS_SDK_APULL_REPORT","ReportNetworkMv reporttype = "+mDotType+" and url = "+reportUrl);
        try {
            String ua = System.getProperty("http.agent");
            Logger.d("NEWS_SDK_APULL_REPORT","ReportNetworkMv ua = "+ua);

            Map<String, String> headers = new HashMap<String, String>();
            if(!TextUtils.isEmpty(ua)){
                headers.put("User-Agent", HttpUtil.safeEncode(ua));
            }
            Logger.d("NEWS_SDK_APULL_REPORT","ReportNetworkMv statusCode:"+OKHttpHelper.doGet(reportUrl, headers).code());
        } catch (Exception e) {

        }
    }
}
