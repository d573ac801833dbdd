/*
 * Holds one social-platform account record for reporting. The constructor sets the platform and
 * user id and stamps the creation time in epoch milliseconds. The other fields start null and are
 * filled through setters, and every field, including the time, stays mutable.
 */
package com.qihoo.gamesdk.report.social;

public class PlatformData {
    private Platform platform;

    private String userId;
    private String weiboId;
    private String name;
    private GENDER gender;
    /**
     * Comes from System.currentTimeMillis, a wall clock rather than a monotonic one, so it follows
     * any change to the device clock.
     */
    private long time;

    public PlatformData(Platform platform, String id) {
        this.userId = id;
        this.platform = platform;
        this.time = System.currentTimeMillis();
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWeiboId() {
        return weiboId;
    }

    public void setWeiboId(String weiboId) {
        this.weiboId = weiboId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GENDER getGender() {
        return gender;
    }

    public void setGender(GENDER gender) {
        this.gender = gender;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
