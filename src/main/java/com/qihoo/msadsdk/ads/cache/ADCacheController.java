/*
 * Routes every cache read and write for ad style and source pairs through one process-wide
 * controller, backed by a MemoryCache keyed by style_source strings. Reads consume items from the
 * pool. When the pool is empty or short and the device is on WiFi, a read queues a refill task
 * from CacheTaskFactory on a single worker thread. Writes store the supplied items and may queue
 * another refill, throttled per key by shouldRequestAgain. init must run to set the ADCacheConfig
 * whitelist and register a WiFi receiver; until then every read misses and every write is dropped.
 * When WiFi connects, a delayed main-thread task runs initCache to prefill each configured pair.
 */
package com.qihoo.msadsdk.ads.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.ads.cache.interfaces.CacheListener;
import com.qihoo.msadsdk.ads.cache.interfaces.ICacheItem;
import com.qihoo.msadsdk.ads.cache.items.CacheItemArray;
import com.qihoo.msadsdk.ads.cache.tasks.CacheTaskFactory;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo.msadsdk.utils.NetworkUtils;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 所有缓存相关的操作都在这里进行
 */

public class ADCacheController {
    //单例
    private static volatile ADCacheController sSingleton;
    //广告缓存配置
    private ADCacheConfig mADConfig;
    //api 请求队列
    private ExecutorService mService;
    //缓存池
    private MemoryCache mMemoryCache;
    //不同位置的调用频率控制
    private HashMap<String, RequestRecord> mRequestRecordMap;

    //此常量,当上一次请求的请求次数大于此值时，根据调用时间判断当前是否需要重置此次请求次数。
    private static final int MAX_REQUEST_COUNT = 3;

    private ADCacheController() {
        mMemoryCache = new MemoryCache();
        // A single worker thread, so refill tasks run one at a time in the order they are queued.
        mService = Executors.newFixedThreadPool(1);
        // Maps a cache key to its refill throttle record; it is touched only inside the
        // synchronized block of shouldRequestAgain.
        mRequestRecordMap = new HashMap<>();
    }

    /**
     * Double-checked lazy creation: the volatile field lets other threads see the finished
     * instance once they skip the lock.
     */
    public static ADCacheController getInstance() {
        if (sSingleton == null) {
            synchronized (ADCacheController.class) {
                if (sSingleton == null) {
                    sSingleton = new ADCacheController();
                }
            }
        }
        return sSingleton;
    }

    /**
     * 初始化配置信息
     */
    public void init(ADCacheConfig config) {
        // Writes to the singleton rather than to this, and each call registers a further WiFi
        // receiver.
        if (sSingleton != null) {
            sSingleton.mADConfig = config;
            sSingleton.registerReceiver();
        }
    }

    /**
     * 读缓存
     *
     * @param style       广告类型
     * @param source      广告来源
     * @param expectCount 期望的广告条数
     * @param listener    缓存命中回调
     */
    public void read(ADStyle style, MSSource source, int expectCount, CacheListener listener) {
        try {
            //step1. 校验参数
            if (listener == null) {
                Log.e("MS_AD_PLUGIN", "The listener cannot be null !");
                return;
            }
            // With the cache switched off globally or no config set, the caller gets a miss
            // straight away.
            if (!MSAdPlugin.sIsCacheEnable || mADConfig == null) {
                LogUtils.LogD( "The cache config is null or cache is not enable");
                listener.onCacheMiss();
                return;
            }
            // A null style or source yields an empty key, which counts as bad input just like a
            // count of zero or less.
            String key = generateKey(style, source);
            if (TextUtils.isEmpty(key) || expectCount <= 0) {
                LogUtils.LogD( "Please check the params");
                listener.onCacheMiss();
                return;
            }
            if (!verifyCacheAccess(style, source)) {
                LogUtils.LogD( "Sorry, not in cache config list. style = " + style + ", source = " + source);
                listener.onCacheMiss();
                return;
            }
            //step2. 从缓存池里取数据
            CacheItemArray items = mMemoryCache.get(key, expectCount);
            LogUtils.LogD( "ADCacheController: read style = " + style.toString() + ", source = " + source.toString() + ", number = " + expectCount);
            // get removes the returned items from the pool, so a hit consumes them. It returns
            // null for a key that was never written, and an empty array when only expired items
            // were left.
            if (items == null || items.getDataList().size() == 0) {
                listener.onCacheMiss();
                // Refills are queued only on WiFi, and unlike in write they skip the
                // shouldRequestAgain throttle.
                if (NetworkUtils.isNetworkInWiFI(MSAdPlugin.sAppContext)) {
                    //缓存没有了，重新去请求
                    mService.execute(CacheTaskFactory.generateTask(style, source));
                    LogUtils.LogD( "get not cache, refuel the cache");
                    ReportHelper.countReport(("mssdk_cache_" + style.toString() + "_" + source.toString() + "_request").toLowerCase());
                }
            } else {
                //cache不为空，不管多少条都要处理一下
                listener.onCacheHit(items);
                // A partial hit, for example 2 items for an expectCount of 4, is still delivered,
                // and one refill is queued on WiFi with no further callback.
                if (items.getDataList().size() < expectCount && NetworkUtils.isNetworkInWiFI(MSAdPlugin.sAppContext)) {
                    //数量不足的情况下,也要出发一下缓存,但不进行回调
                    mService.execute(CacheTaskFactory.generateTask(style, source));
                    LogUtils.LogD( "The the is not match, refuel the cache");
                    ReportHelper.countReport(("mssdk_cache_" + style.toString() + "_" + source.toString() + "_request").toLowerCase());
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed; if one is thrown before onCacheMiss or onCacheHit, the
            // listener gets no callback.
            e.printStackTrace();
        }
    }


    /**
     * 提供给各个api进行缓存的写操作
     */
    public void write(ADStyle style, MSSource source, CacheItemArray itemArray) {
        // The whitelist is checked first, so a pair outside the config is rejected with an error
        // log and nothing is stored.
        if(!verifyCacheAccess(style, source)){
            Log.e("MS_AD_PLUGIN", "cannot read cache for use not cache policy");
            return;
        }
        try {
            String key = generateKey(style, source);
            // Null or empty input returns before the refill check.
            if (TextUtils.isEmpty(key) || itemArray == null || itemArray.getDataList().size() == 0) {
                return;
            }
            //针对多图广告进行一个APP过滤
            if ((style == ADStyle.STYLE_GRID || style == ADStyle.STYLE_ICON) && source == MSSource.GDT_NATIVE) {
                //广点通多图数据特殊处理
                CacheItemArray filterItems = new CacheItemArray();
                // For grid and icon styles from GDT_NATIVE, only items whose NativeADDataRef
                // reports isAPP are kept. Every item's data must be a NativeADDataRef here, or the
                // cast throws into the catch below.
                for (ICacheItem item : itemArray.getDataList()) {
                    if (((NativeADDataRef) item.getData()).isAPP()) {
                        filterItems.add(item);
                    }
                }
                // If no item passes the filter, nothing is stored, but the refill check below
                // still runs.
                if (filterItems.getDataList().size() > 0) {
                    mMemoryCache.set(key, filterItems);
                }
                LogUtils.LogD( "ADCacheController: write: style = " + style + ", source = " + source + ", number = " + filterItems.getDataList().size());
            } else {
                if (itemArray.getDataList().size() == 0) {
                    return;
                }
                mMemoryCache.set(key, itemArray);
                LogUtils.LogD( "ADCacheController: write: style = " + style + ", source = " + source + ", number = " + itemArray.getDataList().size());
            }
            //缓存数量小于MINI_ENTRY_COUNT，重新去请求新的
            if (mMemoryCache.size(key) < MemoryCache.MINI_ENTRY_COUNT &&
                    NetworkUtils.isNetworkInWiFI(MSAdPlugin.sAppContext) &&
                    shouldRequestAgain(key)) {
                // Refills when the key holds fewer than MINI_ENTRY_COUNT (6) items, the device is
                // on WiFi and the per-key throttle allows it. shouldRequestAgain is evaluated
                // last, so its record changes only when the first two conditions hold.
                mService.execute(CacheTaskFactory.generateTask(style, source));
                ReportHelper.countReport(("mssdk_cache_" + style.toString() + "_" + source.toString() + "_request").toLowerCase());
                LogUtils.LogD( "Do request again. style = " + style + ", source = " + source  + ", current size is " + mMemoryCache.size(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用于生成缓存的key
     */
    private String generateKey(ADStyle style, MSSource source) {
        // An empty string stands for a missing style or source, and every caller treats an empty
        // key as invalid.
        if (style == null || source == null) {
            return "";
        }
        return style.toString() + "_" + source.toString();
    }


    /**
     * 所有缓存队列的初始化
     */
    final void initCache() {
        //在wifi的情况下，才进行缓存刷新
        if (NetworkUtils.isNetworkInWiFI(MSAdPlugin.sAppContext)) {
            LogUtils.LogD( "ADCacheController: initCache");
            // Prefills each configured pair unless it already holds more than MINI_ENTRY_COUNT
            // items. A key with exactly 6 is still refilled here, while write stops refilling at
            // 6. This runs on the main thread through mInitCacheTask and needs mADConfig to be
            // set.
            for (ADCacheConfig.StyleAndSource source : mADConfig.getStyleSourceList()) {
                String key = generateKey(source.mStyle, source.mSource);
                int cachedSize = mMemoryCache.size(key);
                //只要cachedSize大于MINI_ENTRY_COUNT，就不进行处理
                if (cachedSize > MemoryCache.MINI_ENTRY_COUNT) {
                    LogUtils.LogD( "should not do init");
                    continue;
                }
                //添加到队列里，进行缓存
                Runnable task = CacheTaskFactory.generateTask(source.mStyle, source.mSource);
                mService.execute(task);
                ReportHelper.countReport(("mssdk_cache_" + source.mStyle.toString() + "_" + source.mSource.toString() + "_request").toLowerCase());
            }
        }
    }

    /**
     * 监听wifi状态变化，连接后延迟进行缓存初始化
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // The WiFi network state broadcast, whose extra carries the NetworkInfo read below.
        filter.addAction("android.net.wifi.STATE_CHANGE");
        MSAdPlugin.sAppContext.registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Parcelable parcelableExtra = intent
                                .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        NetworkInfo networkInfo = null;
                        if (parcelableExtra != null) {
                            networkInfo = (NetworkInfo) parcelableExtra;
                        }
                        // Only a change to CONNECTED schedules work. Removing the pending task
                        // first collapses a burst of broadcasts into one initCache run, 3 seconds
                        // after the last broadcast.
                        if (networkInfo != null && NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                            LogUtils.LogD( "wifi state change");
                            mHandler.removeCallbacks(mInitCacheTask);
                            mHandler.postDelayed(mInitCacheTask, 3000);
                        }
                    }
                }, filter);
    }

    /**
     * 检查当前广告类型+来源，是否配置了缓存此广告
     */
    private boolean verifyCacheAccess(ADStyle style, MSSource source) {
        if (mADConfig == null) {
            return false;
        }
        // Linear scan of the configured pairs; a pair matches only when both enum values are
        // identical.
        for (ADCacheConfig.StyleAndSource pair : mADConfig.getStyleSourceList()) {
            if (pair.mSource == source && style == pair.mStyle) {
                return true;
            }
        }
        return false;
    }

    /**
     * 校验是否应该重新调用
     * 场景：条数小于MINI_ENTRY_COUNT，调用次数超过MAX_REQUEST_COUNT后，需距上次调用两分钟以上才重置次数并再次调用
     */
    private boolean shouldRequestAgain(String key) {
        // Serializes access to the record map and to the counters inside each record.
        synchronized (this) {
            RequestRecord record = mRequestRecordMap.get(key);
            long currentTimeInMills = System.currentTimeMillis();
            // Trace for one key: the first call creates count 1, the next three raise it to 2, 3
            // and 4 and return true, and the fifth returns false. Once more than two minutes have
            // passed since the last allowed call, the count resets to 0 and that call returns
            // true, after which four more calls are allowed. Refused calls do not update
            // lastRequestTime.
            if (record == null) {
                //首次调用
                record = new RequestRecord(currentTimeInMills, 1);
                mRequestRecordMap.put(key, record);
                LogUtils.LogD( "first time request. return true");
                return true;
            } else if (record.requestCount <= MAX_REQUEST_COUNT) {
                //次数未超过上限,直接返回
                LogUtils.LogD( "current request count = " + record.requestCount);
                record.requestCount ++;
                record.lastRequestTime = currentTimeInMills;
                return true;
            } else if (record.requestCount > MAX_REQUEST_COUNT &&
                    Math.abs(currentTimeInMills - record.lastRequestTime) > 1000 * 60 * 2) {
                LogUtils.LogD( "current request count = " + record.requestCount + ", request interval = "
                        + Math.abs(currentTimeInMills - record.lastRequestTime));
                record.requestCount = 0;
                record.lastRequestTime = currentTimeInMills;
                return true;
            }
            LogUtils.LogD( "request false");
            return false;
        }
    }

    /**
     * 供缓存项用来进行一些回调处理
     */
    static void onRemoveItem(ICacheItem item){
        // MemoryCache calls this for each item that leaves the pool, whether consumed or trimmed.
        // Items without a position id are ignored; for the rest, false is passed to
        // MSAdConfig.markShowAD for that id.
        if (item == null || TextUtils.isEmpty(item.getPosID())) {
            return;
        }
        MSAdConfig.markShowAD(item.getPosID(), false);
    }

    /**
     * Bound to the main looper, so initCache runs on the main thread. The initializer runs when
     * the singleton is built, so MSAdPlugin.sAppContext must already be set by then.
     */
    Handler mHandler = new Handler(MSAdPlugin.sAppContext.getMainLooper());
    Runnable mInitCacheTask = new Runnable() {
        @Override
        public void run() {
            initCache();
        }
    };

    /**
     * Per-key throttle state: the time of the last allowed refill and how many refills were
     * allowed since the last reset.
     */
    private class RequestRecord {
        long lastRequestTime;
        int requestCount;
        RequestRecord(long time, int count) {
            this.lastRequestTime = time;
            this.requestCount = count;
        }
    }
}
