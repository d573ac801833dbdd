/*
 * Measures elapsed wall-clock milliseconds from construction or the last Start. The reading
 * freezes at the first Stop and stays there until Start runs again.
 */
package com.qihoo.pdown.uitls;

/**
 * 计时器：创建或 Start 时开始计时，GetTick 返回经过的毫秒数；Stop 后 GetTick 停在停止时的值。
 */
public class CTickCounter {
    private long m_lStart;
    private long m_lStop;
    private boolean m_bStopped;

    public CTickCounter() {
        Start();
    }

    public void Start() {
        m_lStart = System.currentTimeMillis();
        m_bStopped = false;
    }

    public void Stop() {
        // A second Stop keeps the first stop time, so repeated calls don't move the frozen
        // reading.
        if (!m_bStopped) {
            m_lStop = System.currentTimeMillis();
            m_bStopped = true;
        }
    }

    public boolean IsStopped() {
        return m_bStopped;
    }

    /** 重新从 0 开始计时 */
    public void Reset() {
        Start();
    }

    public long GetTick() {
        long end = m_bStopped ? m_lStop : System.currentTimeMillis();
        long tick = end - m_lStart;
        // Clamped to 0 for the case where the system clock was set back past the start time.
        return tick < 0 ? 0 : tick;
    }
}
