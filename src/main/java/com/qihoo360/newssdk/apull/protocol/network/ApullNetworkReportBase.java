/*
 * Subclasses implement fetch and keep the submitted task in mTask. The static executor is shared
 * by every instance of every subclass.
 */
package com.qihoo360.newssdk.apull.protocol.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * apull 上报的网络基类：上报在共享的单线程池里依次发出，不读返回内容。
 */
public abstract class ApullNetworkReportBase {
    protected static final ExecutorService sExecutors = Executors.newSingleThreadExecutor();

    protected Future<?> mTask;

    public abstract void fetch();
}
