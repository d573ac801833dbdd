/*
 * Keeps a 60-slot ring of per-second downloaded byte counts, each slot tagged with the second it
 * holds, plus a running total and a since-last-read counter. Callers pass the current time in
 * milliseconds both to record and to query. Every read or write of this state happens inside a
 * synchronized method.
 */
package com.qihoo.pdown.uitls;

/**
 * 流量统计：按秒记录最近 60 秒的下行字节数，GetDownloadRate(n, now) 给出最近 n 秒的平均下载速度（字节/秒）。
 */
public class Traffic {
    private static final int SLOTS = 60;

    private final long[] m_down = new long[SLOTS];
    private final long[] m_second = new long[SLOTS];
    private long m_lTotalDown;
    private long m_lCurDown;
    private long m_lFirstTick;

    public synchronized void UpdateTraffic(int len, boolean bDownload, long now) {
        // 0 means nothing has been recorded yet; the first call's time becomes the start for the
        // overall average.
        if (m_lFirstTick == 0) {
            m_lFirstTick = now;
        }
        long sec = now / 1000;
        int idx = (int) (sec % SLOTS);
        // Example: now = 125400 ms is second 125, slot 5. At second 185 the same slot's tag
        // differs, so its old count is cleared before adding.
        if (m_second[idx] != sec) {
            m_second[idx] = sec;
            m_down[idx] = 0;
        }
        // Upload calls still refresh the slot tag, but their bytes are not counted anywhere.
        if (bDownload) {
            m_down[idx] += len;
            m_lTotalDown += len;
            m_lCurDown += len;
        }
    }

    public void UpdateDownloadTraffic(int len, long now) {
        UpdateTraffic(len, true, now);
    }

    public void UpdateUploadTraffic(int len, long now) {
        UpdateTraffic(len, false, now);
    }

    /** 最近 nSeconds 秒（不含当前这一秒）的平均下载速度 */
    public synchronized int GetDownloadRate(int nSeconds, long now) {
        // Divides by the same clamped count that sum uses, 1 to 59. Five earlier seconds of 1000
        // bytes each at nSeconds = 5 give 5000 / 5 = 1000. Seconds with no record count as zero.
        return (int) (sum(m_down, nSeconds, now) / Math.max(1, Math.min(nSeconds, SLOTS - 1)));
    }

    /** 从第一次记录到现在的平均下载速度 */
    public synchronized int GetDownloadRate() {
        if (m_lFirstTick == 0) {
            return 0;
        }
        long elapsed = System.currentTimeMillis() - m_lFirstTick;
        // Elapsed time is floored at one second. Example: 50000 bytes over 10 s gives 5000.
        return (int) (m_lTotalDown * 1000 / Math.max(1000, elapsed));
    }

    private long sum(long[] slots, int nSeconds, long now) {
        int n = Math.max(1, Math.min(nSeconds, SLOTS - 1));
        long sec = now / 1000;
        long total = 0;
        for (int i = 1; i <= n; i++) {
            long s = sec - i;
            // The double modulo keeps the index in 0..59 even when s is negative, which happens
            // for times in the first seconds after 0.
            int idx = (int) (((s % SLOTS) + SLOTS) % SLOTS);
            // A tag mismatch means the slot now holds a different second, so its count is left
            // out.
            if (m_second[idx] == s) {
                total += slots[idx];
            }
        }
        return total;
    }

    /** 上次调用以来新下载的字节数 */
    public synchronized long GeCurtDownloadTraffic() {
        long cur = m_lCurDown;
        m_lCurDown = 0;
        return cur;
    }
}
