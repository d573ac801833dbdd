/*
 * Builds query fragments for report URLs. Each fragment is a fixed key plus a value that is either
 * a number or text passed through enc, and callers append fragments one after another to a report
 * address.
 */
package com.qihoo360.newssdk.protocol.report.util;

import com.qihoo360.newssdk.control.channel.NewsChannelInfo;

import java.net.URLEncoder;
import java.util.List;

/**
 * 上报的附加参数片段，每个以 "&" 开头，直接接在上报地址后。
 */
public class ReportMessageMaker {

    /**
     * Null becomes an empty string, and an encoding failure also gives an empty value instead of
     * an exception, so a fragment like "&ch_add=" is still produced.
     */
    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** 多个来源合成一个，以 | 分隔 */
    public static String reportCombine(List<String> from) {
        // Joins the strings as given, without encoding and without a leading '&'; a null list
        // gives "", and ["a", "b"] gives "a|b".
        StringBuilder sb = new StringBuilder();
        if (from != null) {
            for (String s : from) {
                if (sb.length() > 0) {
                    sb.append('|');
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    public static String getListExtra() {
        return "&where=list";
    }

    public static String getPositionExtra(int position) {
        return "&position=" + position;
    }

    public static String addChannel(String channel) {
        return "&ch_add=" + enc(channel);
    }

    public static String removeChannel(String channel) {
        return "&ch_del=" + enc(channel);
    }

    /** 频道编辑后的频道列表，按顺序以 | 分隔 */
    public static String getChannels(List<NewsChannelInfo> channels) {
        // Entries that are null or have no template channel are skipped. The joined codes are
        // encoded as one value, so channels a and b give "&channels=a%7Cb", and an empty list
        // gives "&channels=".
        StringBuilder sb = new StringBuilder();
        if (channels != null) {
            for (NewsChannelInfo info : channels) {
                if (info == null || info.mTemplateChannel == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('|');
                }
                sb.append(info.mTemplateChannel.c);
            }
        }
        return "&channels=" + enc(sb.toString());
    }

    public static String getChoose(String text) {
        return "&choose=" + enc(text);
    }

    public static String getCancel(String text) {
        return "&cancel=" + enc(text);
    }

    public static String picReportExtra(int index, int sum) {
        // Index and total are numbers, so no encoding is needed: image 2 of 5 gives "&pic=2_5".
        return "&pic=" + index + "_" + sum;
    }

    public static String recommendPicsExtra() {
        return "&where=relate_pics";
    }

    public static String recommendPicsExtraPv() {
        return "&where=relate_pics_pv";
    }
}
