package com.qihoo.msadsdk.report;

import java.util.Map;

/**
 * Sink for the three report shapes: a bare value, an id with an int, and an id with a parameter
 * map.
 */
public interface ReportListener {
    /**
     * 上报 value
     *
     * @param value
     */
    void countReport(String value);

    /**
     * 上报 ID + Value
     *
     * @param id
     * @param value
     */
    void statusReport(String id, int value);

    /**
     * 上报 ID + param
     *
     * @param id
     * @param param
     */
    void dataReport(String id, Map param);
}
