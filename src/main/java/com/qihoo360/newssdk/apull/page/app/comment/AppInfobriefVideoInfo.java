/*
 * Plain holder of a brief video's play address, cover image and flag image; HorizontalImageView
 * adds a video cell only when source_url is non-empty, and it overlays flag_img only when that is
 * non-empty.
 */
package com.qihoo360.newssdk.apull.page.app.comment;

/**
 * 应用详情里的简介视频（brief_video）：封面、角标和播放地址。
 */
public class AppInfobriefVideoInfo {
    private String source_url;
    private String cover_img;
    private String flag_img;

    public void setBrief_type(String brief_type) {
    }

    public String getSource_url() {
        return source_url;
    }

    public void setSource_url(String source_url) {
        this.source_url = source_url;
    }

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public String getFlag_img() {
        return flag_img;
    }

    public void setFlag_img(String flag_img) {
        this.flag_img = flag_img;
    }

    public void setPlay_style(String play_style) {
    }

    public void setSid(String sid) {
    }
}
