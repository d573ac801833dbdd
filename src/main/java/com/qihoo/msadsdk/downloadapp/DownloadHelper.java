/*
 * Coordinates ad app downloads as a singleton. It keeps task records in memory and in
 * DownloadAppInfoDb under the key appId + "|" + appkey, drives the DownloadUtils engine to start,
 * pause and cancel, and reports each state change as a DOWNLOAD_NOTIFY_ACTION broadcast that
 * carries the record's JSON. download and createAdDownload register a task. The update* callbacks
 * then find the record (cache first, then Db), set its state and starttime, save it and broadcast.
 * Failed tasks (state 7) are retried through retryDownload, immediately after a first failure and
 * otherwise from the app-start and network-change entry points, using a retry count and Wi-Fi rule
 * stored in each record.
 */
package com.qihoo.msadsdk.downloadapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.ak.torch.shell.download.DownloadUtils;
import com.qihoo.msadsdk.ads.nativeads.nativesplash.TorchDownloadListener;
import com.qihoo.msadsdk.report.ReportHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadHelper {
    public static String TAG = "AD_TEST_DownloadHelper";

    private DownloadHelper() {
    }

    /**
     * volatile so that the unlocked null check in getIns sees a fully published instance.
     */
    public static volatile DownloadHelper ins = null;
    /**
     * Set from the first getIns call only. Most methods use it for lookups, saves and broadcasts
     * even when they also receive a Context parameter.
     */
    public Context context;
    public boolean isCreateApp = false;

    public static final String DOWNLOAD_NOTIFY_ACTION = "ad_download_notify_action";
    public static final String EXTRA_DOWNLOAD_NOTIFY = "ad_download_notify_extra";
    public static final String INSTALL_STATUS_TAG = "ad_install_status_tag";
    /**
     * Cache keyed by progressKey, and not synchronized. Only createAdDownload adds to it, and only
     * cancelDownload and delete remove from it, so records loaded from the Db on a cache miss are
     * not cached. The update methods change cached objects in place before saving them.
     */
    public Map<String, DownloadAppInfo> downloadAppInfoHashMap = new HashMap<>();

    /**
     * Double-checked locking: once ins is set, no lock is taken, and the second check inside the
     * lock stops two racing callers from creating two instances. Context arguments after the first
     * call are ignored.
     */
    public static DownloadHelper getIns(Context ctx) {
        if (ins == null) {
            synchronized (DownloadHelper.class) {
                if (ins == null) {
                    DownloadHelper helper = new DownloadHelper();
                    helper.context = ctx;
                    ins = helper;
                }
            }
        }
        return ins;
    }

    /**
     * Progress callback. It falls back to the Db when the key is not cached and returns silently
     * if neither has it. It then sets state 2 and refreshes starttime, which keeps
     * getAllTasksForNetChange from treating the task as stale for 30 seconds, then saves and
     * broadcasts.
     */
    public void updateProgress(String progressKey, int progress) {
        try {
            DownloadAppInfo info = downloadAppInfoHashMap.get(progressKey);
            if (info == null) {
                info = DownloadAppInfoDb.getTask(context, progressKey);
            }
            if (info == null) {
                return;
            }
            info.state = 2;
            info.starttime = System.currentTimeMillis();
            info.progress = progress;
            DownloadAppInfoDb.saveTask(context, progressKey, info);

            Intent intent = new Intent();
            intent.setAction(DOWNLOAD_NOTIFY_ACTION);
            intent.putExtra(EXTRA_DOWNLOAD_NOTIFY, info.toJsonString());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes every stored task whose app_pkg equals appInfo's, which removes it from the cache
     * and Db and cancels it in the engine. A stored task under appInfo's own key is removed too,
     * before createAdDownload saves the new record.
     */
    public void cancelSameApp(DownloadAppInfo appInfo) {
        try {
            List<DownloadAppInfo> allTasksInfo = DownloadAppInfoDb.getAllTasksInfo(context);
            if (allTasksInfo != null && allTasksInfo.size() > 0) {
                for (DownloadAppInfo tempAppInfo : allTasksInfo) {
                    //如果 包名相同 则取消以前的下载
                    if (tempAppInfo.app_pkg.equals(appInfo.app_pkg)) {
                        delete(context, tempAppInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns early for an already-installed package. Otherwise it clears tasks for the same
     * package, stamps starttime and saves under progressKey. An existing cache entry for the key
     * is kept, but the Db entry is always overwritten.
     */
    public void createAdDownload(String progressKey, DownloadAppInfo appInfo) {

        try {
            if (appInfo == null) {
                return;
            }

            //如果应用已安装则不再下载
            if (checkIfInstall(appInfo.app_pkg)) {
                return;
            }

            //如果apk有新的下载，则取消重复的apk
            cancelSameApp(appInfo);

            appInfo.starttime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(progressKey) && appInfo != null && downloadAppInfoHashMap.get(progressKey) == null) {
                downloadAppInfoHashMap.put(progressKey, appInfo);
            }
            DownloadAppInfoDb.saveTask(context, progressKey, appInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //通过包信息检查应用是否已安装
    public boolean checkIfInstall(String appPkg) {
        // getApplicationInfo throws NameNotFoundException for an unknown package, and the catch
        // turns that into false. GET_UNINSTALLED_PACKAGES also matches packages that were
        // uninstalled but kept their data.
        try {
            if (context.getPackageManager().getApplicationInfo(appPkg, PackageManager.GET_UNINSTALLED_PACKAGES) != null) {
                //已经安装了
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Uses info's appId|appkey as the cache and Db key, then cancels the task in the engine; the
     * steps match delete.
     */
    public void cancelDownload(Context context, String progressKey, DownloadAppInfo info) {
        try {
            downloadAppInfoHashMap.remove(info.appId + "|" + info.appkey);
            DownloadAppInfoDb.removeTask(context, info.appId + "|" + info.appkey);
            DownloadUtils.cancelDownload(context, info.appId, info.appkey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //icon暂停
    public void pauseDownloadFromTornch(Context context, String progressKey) {
        try {
            DownloadAppInfo info = downloadAppInfoHashMap.get(progressKey);
            if (info == null) {
                info = DownloadAppInfoDb.getTask(this.context, progressKey);
            }
            if (info == null) {
                ReportHelper.countReport("torch_icon_sp_download_paused_for_no_key");
                return;
            }

            info.state = 3;
            info.starttime = System.currentTimeMillis();
            DownloadAppInfoDb.saveTask(this.context, progressKey, info);
            if (info.retrytime == 0) {
                ReportHelper.countReport("torch_icon_sp_download_paused_for_first");
            } else {
                ReportHelper.countReport("torch_icon_sp_download_paused_for_retry");
            }


            Intent intent = new Intent();
            intent.setAction(DOWNLOAD_NOTIFY_ACTION);
            intent.putExtra(EXTRA_DOWNLOAD_NOTIFY, info.toJsonString());
            this.context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * User-driven pause. It saves state 3 and broadcasts before asking the engine to pause, so
     * listeners already see the paused state if the engine call throws and the catch swallows it.
     * Lookups use this.context, while the engine call uses the context parameter.
     */
    public void pauseDownload(Context context, String progressKey) {
        try {
            DownloadAppInfo info = downloadAppInfoHashMap.get(progressKey);
            if (info == null) {
                info = DownloadAppInfoDb.getTask(this.context, progressKey);
            }
            if (info == null) {
                return;
            }

            info.state = 3;
            info.starttime = System.currentTimeMillis();
            DownloadAppInfoDb.saveTask(this.context, progressKey, info);

            Intent intent = new Intent();
            intent.setAction(DOWNLOAD_NOTIFY_ACTION);
            intent.putExtra(EXTRA_DOWNLOAD_NOTIFY, info.toJsonString());
            this.context.sendBroadcast(intent);

            // 暂停下载
            DownloadUtils.pauseDownload(context, info.appId, info.appkey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries while retrytime <= 10, so at most 11 retries counting from 0. With isappretry set
     * Wi-Fi is required; otherwise any connection will do. retrytime is incremented and saved
     * before startDownload, so the count survives a start that fails. Returns true only when a
     * retry was started.
     */
    public boolean retryDownload(String progressKey, DownloadAppInfo info) {
        try {
            // State is not changed here, so the broadcast carries the state the caller set, which
            // is 7 in every caller in this class.
            if (info.retrytime <= 10) {
                if (info.isappretry) {
                    if (isConnected(context) && isWifiConnected(context)) {

                        TorchDownloadListener.invoke(context, info.appId);
                        info.retrytime++;
                        DownloadAppInfoDb.saveTask(context, progressKey, info);
                        DownloadUtils.startDownload(context, info.appId, info.appkey);

                        Intent intent = new Intent();
                        intent.setAction(DOWNLOAD_NOTIFY_ACTION);
                        intent.putExtra(EXTRA_DOWNLOAD_NOTIFY, info.toJsonString());
                        context.sendBroadcast(intent);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (isConnected(context)) {

                        TorchDownloadListener.invoke(context, info.appId);
                        info.retrytime++;
                        DownloadAppInfoDb.saveTask(context, progressKey, info);
                        DownloadUtils.startDownload(context, info.appId, info.appkey);

                        Intent intent = new Intent();
                        intent.setAction(DOWNLOAD_NOTIFY_ACTION);
                        intent.putExtra(EXTRA_DOWNLOAD_NOTIFY, info.toJsonString());
                        context.sendBroadcast(intent);
                        return true;
                    } else {
                        return false;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * User resume. It resets retrytime to 0 and isappretry to false, so the retry budget starts
     * over and retries may use any network. It then saves state 2, broadcasts, and starts the
     * engine last.
     */
    public void contitueDownload(Context context, String progressKey) {
        try {
            DownloadAppInfo info = downloadAppInfoHashMap.get(progressKey);
            if (info == null) {
                info = DownloadAppInfoDb.getTask(this.context, progressKey);
            }
            if (info == null) {
                return;
            }
            info.state = 2;
            info.starttime = System.currentTimeMillis();
            info.isappretry = false;
            info.retrytime = 0;//点击继续默认是运营商 并且次数为0
            DownloadAppInfoDb.saveTask(this.context, progressKey, info);

            // 开始下载
            TorchDownloadListener.invoke(this.context, info.appId);
            Intent intent = new Intent();
            intent.setAction(DOWNLOAD_NOTIFY_ACTION);
            intent.putExtra(EXTRA_DOWNLOAD_NOTIFY, info.toJsonString());
            this.context.sendBroadcast(intent);
            DownloadUtils.startDownload(context, info.appId, info.appkey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cancelSameApp calls this for each stored task with a matching package. An exception from the
     * engine is caught and printed after the cache and Db entries are already gone.
     */
    public void delete(Context context, DownloadAppInfo info) {
        try {
            //appId + appkey 组成唯一键
            downloadAppInfoHashMap.remove(info.appId + "|" + info.appkey);
            DownloadAppInfoDb.removeTask(context, info.appId + "|" + info.appkey);
            DownloadUtils.cancelDownload(context, info.appId, info.appkey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fresh start; it needs both appkey and appId and otherwise does nothing. It resets the retry
     * state, registers the task through createAdDownload, and then starts the engine even when
     * createAdDownload returned early for an installed app.
     */
    public void download(Context context, DownloadAppInfo info) {

        if (info == null) {
            return;
        }
        try {
            if (!TextUtils.isEmpty(info.appkey) && !TextUtils.isEmpty(info.appId)) {
                //开始下载
                TorchDownloadListener.invoke(this.context, info.appId);
                info.isappretry = false;
                info.retrytime = 0;
                info.starttime = System.currentTimeMillis();
                // getIns returns this same instance once it exists, so the passed context is not
                // stored.
                DownloadHelper.getIns(context).createAdDownload(info.appId + "|" + info.appkey, info);
                //调用控件启动下载
                DownloadUtils.startDownload(context, info.appId, info.appkey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invokes the listener and asks the engine to start the task. The record is not changed, saved
     * or broadcast here.
     */
    public void install(Context context, DownloadAppInfo info) {
        try {
            TorchDownloadListener.invoke(this.context, info.appId);
            DownloadUtils.startDownload(context, info.appId, info.appkey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //网络变化时重试失败的下载
    public void appStartRedownloadAllAppForNetChange() {
        // Reads tasks with stale in-progress ones treated as failed (not saved). On Wi-Fi, it
        // retries only the newest failed task with retrytime <= 10. Without Wi-Fi nothing is
        // retried, even for tasks whose isappretry is false.
        try {
            List<DownloadAppInfo> downloadAppInfoList = DownloadAppInfoDb.getAllTasksForNetChange(context);
            if (downloadAppInfoList != null && downloadAppInfoList.size() > 0) {//先判断网络是否连接
                if (isConnected(context)) {
                    if (isWifiConnected(context)) {
                        //wifi 下只重试第一个状态是7且重试次数未超限的任务
                        for (DownloadAppInfo downloadAppInfo : downloadAppInfoList) {
                            // The loop stops at the first match even if retryDownload returns
                            // false, so one call starts at most one retry.
                            if (downloadAppInfo.state == 7 && downloadAppInfo.retrytime <= 10) {
                                retryDownload(downloadAppInfo.appId + "|" + downloadAppInfo.appkey, downloadAppInfo);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the network-change path, but getAllTasksForRedownload saves every state 0, 1 or
     * 2 task as 7 regardless of age before the newest failed one is picked.
     */
    public void appStartRedownloadAllAppNow() {
        try {
            List<DownloadAppInfo> downloadAppInfoList = DownloadAppInfoDb.getAllTasksForRedownload(context);
            if (downloadAppInfoList != null && downloadAppInfoList.size() > 0) {//先判断网络是否连接
                if (isConnected(context)) {
                    if (isWifiConnected(context)) {
                        //wifi 下只重试第一个状态是7且重试次数未超限的任务
                        for (DownloadAppInfo downloadAppInfo : downloadAppInfoList) {
                            if (downloadAppInfo.state == 7 && downloadAppInfo.retrytime <= 10) {
                                retryDownload(downloadAppInfo.appId + "|" + downloadAppInfo.appkey, downloadAppInfo);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start callback. It sets state 1 with a fresh starttime, saves, reports first or retry by
     * retrytime, then broadcasts.
     */
    public void updateStart(String progressKey) {
        try {
            DownloadAppInfo info = downloadAppInfoHashMap.get(progressKey);
            if (info == null) {
                info = DownloadAppInfoDb.getTask(context, progressKey);
            }
            if (info == null) {
                ReportHelper.countReport("torch_icon_sp_download_start_for_no_key");
                return;
            }

            info.state = 1;
            info.starttime = System.currentTimeMillis();
            DownloadAppInfoDb.saveTask(context, progressKey, info);
            if (info.retrytime == 0) {
                ReportHelper.countReport("torch_icon_sp_download_start_for_first");
            } else {
                ReportHelper.countReport("torch_icon_sp_download_start_for_retry");
            }


            Intent intent = new Intent();
            intent.setAction(DOWNLOAD_NOTIFY_ACTION);
            intent.putExtra(EXTRA_DOWNLOAD_NOTIFY, info.toJsonString());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //下载失败
    public void updateDownloadError(String progressKey) {
        // Saves state 7 with a fresh starttime before reporting, so a later app-start or
        // network-change scan finds the failure.
        try {
            DownloadAppInfo info = downloadAppInfoHashMap.get(progressKey);
            if (info == null) {
                info = DownloadAppInfoDb.getTask(context, progressKey);
            }
            if (info == null) {
                ReportHelper.countReport("torch_icon_sp_download_failed_for_no_key");
                return;
            }

            info.state = 7;
            info.starttime = System.currentTimeMillis();
            DownloadAppInfoDb.saveTask(context, progressKey, info);

            if (info.retrytime == 0) {
                ReportHelper.countReport("torch_icon_sp_download_failed_for_first");
            } else {
                ReportHelper.countReport("torch_icon_sp_download_failed_for_retry");
            }
            // At exactly retrytime 2 the engine task is cancelled. The record stays in the cache
            // and Db with state 7 and remains a retry candidate for the scans.
            if (info.retrytime == 2) {
                DownloadUtils.cancelDownload(context, info.appId, info.appkey);
            }
            // Only a first failure (retrytime 0) retries at once. When connected, retryDownload
            // raises the count to 1, so later failures wait for a network change or app start. The
            // failure is broadcast unless retryDownload started a retry.
            if (info.retrytime != 0 || !retryDownload(progressKey, info)) {
                Intent intent = new Intent();
                intent.setAction(DOWNLOAD_NOTIFY_ACTION);
                intent.putExtra(EXTRA_DOWNLOAD_NOTIFY, info.toJsonString());
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //下载完成
    public void updateDownloadEnd(String progressKey) {
        // Sets state 4; getPauseedAppNum counts this state together with paused tasks.
        try {
            DownloadAppInfo info = downloadAppInfoHashMap.get(progressKey);
            if (info == null) {
                info = DownloadAppInfoDb.getTask(context, progressKey);
            }
            if (info == null) {
                ReportHelper.countReport("torch_icon_sp_download_successful_for_no_key");
                return;
            }

            info.state = 4;
            info.starttime = System.currentTimeMillis();
            DownloadAppInfoDb.saveTask(context, progressKey, info);

            if (info.retrytime == 0) {
                ReportHelper.countReport("torch_icon_sp_download_successful_for_first");
            } else {
                ReportHelper.countReport("torch_icon_sp_download_successful_for_retry");
            }
            Intent intent = new Intent();
            intent.setAction(DOWNLOAD_NOTIFY_ACTION);
            intent.putExtra(EXTRA_DOWNLOAD_NOTIFY, info.toJsonString());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //安装完成
    public void updateInstallEnd(String progressKey) {
        // When no record is found, the broadcast extra is the plain string "installend" rather
        // than JSON, so receivers get a non-JSON extra in that case.
        try {
            DownloadAppInfo info = downloadAppInfoHashMap.get(progressKey);
            if (info == null) {
                info = DownloadAppInfoDb.getTask(context, progressKey);
            }
            if (info == null) {
                Intent intent = new Intent();
                intent.setAction(DOWNLOAD_NOTIFY_ACTION);
                intent.putExtra(EXTRA_DOWNLOAD_NOTIFY, "installend");
                context.sendBroadcast(intent);
                ReportHelper.countReport("torch_icon_sp_download_installed_for_no_key");
                return;

            }

            // State 6 marks the install as finished; no method in this class retries or counts
            // that state.
            info.state = 6;
            info.starttime = System.currentTimeMillis();
            DownloadAppInfoDb.saveTask(context, progressKey, info);

            if (info.retrytime == 0) {
                ReportHelper.countReport("torch_icon_sp_download_installed_for_first");
            } else {
                ReportHelper.countReport("torch_icon_sp_download_installed_for_retry");
            }
            Intent intent = new Intent();
            intent.setAction(DOWNLOAD_NOTIFY_ACTION);
            intent.putExtra(EXTRA_DOWNLOAD_NOTIFY, info.toJsonString());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True if any network listed by getAllNetworkInfo is connected, whatever its type. False when
     * the service or the list is unavailable.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        if (info == null) {
            return false;
        }

        for (int i = 0; i < info.length; i++) {
            if (info[i].isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks only for the TYPE_WIFI network, so it returns false when Wi-Fi is down even if mobile
     * data is connected. Lookup errors are caught and give false.
     */
    public static boolean isWifiConnected(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = null;
        try {
            wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (wifiNetworkInfo != null) {
            return wifiNetworkInfo.isConnected();
        }
        return false;
    }


}
