/*
 * Base for ad types that hold an app id and an ad position id. Each subclass decides whether its
 * position is valid.
 */
package com.qihoo.msadsdk.ads;

public abstract class MSAd {

    protected String appId = null;
    public String adPosId = null;

    public abstract boolean isAdPosValid();
}
