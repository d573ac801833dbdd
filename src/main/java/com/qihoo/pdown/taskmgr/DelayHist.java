/*
 * Takes one-way delay samples through add_sample, which keeps a baseline and a small ring of the
 * latest delays above that baseline. clear must run before use so the minute clock starts. shift
 * moves the baseline after a clock offset; the ring holds differences and needs no shift. Ordering
 * comparisons go through Base.wrapping_compare_less rather than a plain less-than.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Base;

/**
 * 单向延迟历史：delay_base 为最近约两分钟的最小延迟（按分钟分桶），
 * get_value 为最近几个样本中超出 delay_base 的最小值。
 */
public class DelayHist {
    private static final int CUR_DELAY_SIZE = 3;
    /**
     * Thirteen buckets, each covering one minute of samples.
     */
    private static final int DELAY_BASE_HISTORY = 13;

    public int delay_base;

    private final int[] cur_delay_hist = new int[CUR_DELAY_SIZE];
    private int cur_delay_idx;
    private final int[] delay_base_hist = new int[DELAY_BASE_HISTORY];
    private int delay_base_idx;
    private long delay_base_time;
    private boolean delay_base_initialized;

    public void clear() {
        delay_base_initialized = false;
        delay_base = 0;
        cur_delay_idx = 0;
        delay_base_idx = 0;
        delay_base_time = Base.GetTickCount();
        for (int i = 0; i < CUR_DELAY_SIZE; i++) {
            cur_delay_hist[i] = 0;
        }
        for (int i = 0; i < DELAY_BASE_HISTORY; i++) {
            delay_base_hist[i] = 0;
        }
    }

    /** 时钟偏移修正：基准与历史一起移动 */
    public void shift(int offset) {
        for (int i = 0; i < DELAY_BASE_HISTORY; i++) {
            delay_base_hist[i] += offset;
        }
        delay_base += offset;
    }

    public void add_sample(int sample) {
        if (!delay_base_initialized) {
            // The first sample fills every bucket, so the baseline does not start at 0.
            for (int i = 0; i < DELAY_BASE_HISTORY; i++) {
                delay_base_hist[i] = sample;
            }
            delay_base = sample;
            delay_base_initialized = true;
        }

        // 当前桶保留较小者
        if (!Base.wrapping_compare_less(delay_base_hist[delay_base_idx], sample)) {
            delay_base_hist[delay_base_idx] = sample;
        }
        if (!Base.wrapping_compare_less(delay_base, sample)) {
            delay_base = sample;
        }

        // Stores the delay above the baseline; for example, a sample of 150 with a baseline of 100
        // stores 50.
        int delay = sample - delay_base;
        cur_delay_hist[cur_delay_idx] = delay;
        cur_delay_idx = (cur_delay_idx + 1) % CUR_DELAY_SIZE;

        long now = Base.GetTickCount();
        // Each minute a new bucket starts with the current sample, overwriting the oldest, and the
        // baseline becomes the minimum over all buckets, so an old minimum expires after about 13
        // minutes.
        if (now - delay_base_time > 60 * 1000) {
            delay_base_time = now;
            delay_base_idx = (delay_base_idx + 1) % DELAY_BASE_HISTORY;
            delay_base_hist[delay_base_idx] = sample;
            delay_base = delay_base_hist[0];
            for (int i = 0; i < DELAY_BASE_HISTORY; i++) {
                if (Base.wrapping_compare_less(delay_base_hist[i], delay_base)) {
                    delay_base = delay_base_hist[i];
                }
            }
        }
    }

    public int get_value() {
        // Minimum of the last three delays; for example, 40, 25 and 60 give 25. Slots not written
        // since clear hold 0.
        int value = Integer.MAX_VALUE;
        for (int i = 0; i < CUR_DELAY_SIZE; i++) {
            value = Math.min(cur_delay_hist[i], value);
        }
        return value;
    }
}
