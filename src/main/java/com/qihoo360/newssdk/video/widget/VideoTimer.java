/*
 * Measures how long a video has actually played by adding up wall-clock segments between a start
 * or resume and a pause or end. startTime is -1 while no segment is open. computePlayLength closes
 * any open segment before returning the total in whole seconds.
 */
package com.qihoo360.newssdk.video.widget;

import com.qihoo360.newssdk.video.net.Logger;

public class VideoTimer {
    private long startTime = -1;
    //累计播放时长，毫秒
    private long playLength;


    public VideoTimer() {
        reset();
    }

    /**
     * 开始播放
     */
    public void onVideoStart() {
        reset();
        startTime = System.currentTimeMillis();
    }

    public void onVideoPause() {
        // A segment is closed only when one is open, so repeated pauses do not count the same time
        // twice.
        if (startTime > 0) {
            long curTime = System.currentTimeMillis();
            playLength += (curTime - startTime);
            startTime = -1;
        }
    }

    public void onVideoResume() {
        // Opens a new segment without touching the accumulated total.
        startTime = System.currentTimeMillis();
    }

    public void onVideoEnd() {
        if (startTime > 0) {
            long curTime = System.currentTimeMillis();
            playLength += (curTime - startTime);
            startTime = -1;
        }
    }

    public void onVideoReplay() {
        reset();
        startTime = System.currentTimeMillis();
    }

    public void reset() {
        playLength = 0;
        startTime = -1;
    }

    /**
     * 计算播放时长，按秒"四舍五入"
     *
     * @return 播放时长，秒
     */
    public long computePlayLength() {
        if (startTime > 0) {
            long curTime = System.currentTimeMillis();
            // Closing the open segment here means time after this call is not counted until the
            // next resume.
            playLength += (curTime - startTime);
            startTime = -1;
        }
        //四舍五入
        double lenth = playLength / 1000.0;
        // Adding 0.5 before truncating rounds to the nearest second: 2500 ms gives 3 and 2499 ms
        // gives 2.
        double dev = lenth + 0.5;
        long finalLen = (long) dev;
        Logger.d("computePlayLength ===" + finalLen);
        return finalLen;
    }
}
