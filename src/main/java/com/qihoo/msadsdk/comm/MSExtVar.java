/*
 * Keeps a single process-wide ad interval in a static field with a static getter and setter.
 */
package com.qihoo.msadsdk.comm;

public class MSExtVar {
    private static int adInterval;

    public static int getAdInterval() {
        return adInterval;
    }

    public static void setAdInterval(int adInterval) {
        MSExtVar.adInterval = adInterval;
    }
}
