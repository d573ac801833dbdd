/*
 * The static pool of three threads is shared by every subclass instance, so at most three requests
 * run at once; DEBUG is read once when the class loads.
 */
package com.qihoo360.newssdk.apull.protocol.network;

import com.qihoo360.newssdk.NewsSDK;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * apull 请求的网络基类：所有请求在共享线程池里执行，mTask 留给 cancel 用。
 */
public abstract class ApullNetworkRequestBase {
    public static final boolean DEBUG = NewsSDK.isDebug();

    protected static final ExecutorService sExecutors = Executors.newFixedThreadPool(3);

    protected Future<?> mTask;
}
