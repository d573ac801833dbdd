/*
 * Relays download and install broadcasts to in-process listeners. init registers one static
 * receiver for twelve download actions, and each broadcast goes through myNotifyAll. myNotifyAll
 * reads the download id and any extras, maps the action to a type code from 1 to 12, and hands
 * that code to commCallBack for every listener. Listeners sit in two static lists, one held
 * through weak references that drop collected listeners and one held strongly until unRegisterDef,
 * each guarded by its own monitor. init must run before any callback can fire.
 */
package com.qihoo360.newssdk.apull.control.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.utils.LogX;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DownloadSatusManager {
    /**
     * Weakly held listeners, always accessed under this list's own lock; updateLocked prunes
     * cleared entries on every register, unregister and dispatch.
     */
    private static final ArrayList<WeakReference<DownloadSyncInterface>> LISTENERS = new ArrayList<WeakReference<DownloadSyncInterface>>();
    /**
     * Strongly held listeners; an entry stays alive until unRegisterDef removes it, so an owner
     * that never unregisters stays in memory for the life of the process.
     */
    private static final ArrayList<DownloadSyncInterface> LISTENERSDEF = new ArrayList<DownloadSyncInterface>();
    private final static String TAG = "DownloadSatusManager";

    /**
     * Any failure during registration is swallowed, so a failed init leaves no receiver registered
     * and no listener will ever be called, with nothing reported.
     */
    public static final void init(Context ctx) {
        try {
            IntentFilter newdltFilter = new IntentFilter();
            newdltFilter.addAction(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOAD);
            newdltFilter.addAction(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONPROGRESSUPDATE);
            newdltFilter.addAction(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFINISHED);
            newdltFilter.addAction(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFAILED);
            newdltFilter.addAction(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADPAUSEED);
            newdltFilter.addAction(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADRESUMEED);
            newdltFilter.addAction(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADCANCELED);
            newdltFilter.addAction(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONSTARTINSTALLAPK);
            newdltFilter.addAction(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONINSTALLINGAPK);
            newdltFilter.addAction(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONAPKINSTALLED);
            newdltFilter.addAction(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONAPKINSTALLFAILED);
            newdltFilter.addAction(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADDELETE);

            // Registered without a Handler, so onReceive, and with it every listener callback,
            // runs on the main thread.
            ctx.registerReceiver(receiver, newdltFilter);
        } catch (Exception e) {
        }
    }

    /**
     * Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered; the empty catch turns that case, such as uninit without init or uninit called
     * twice, into a no-op.
     */
    public static final void uninit(Context ctx) {
        try {
            ctx.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * Pruning first means no live entry can hide behind a collected one, and the identity scan
     * keeps each listener at most once, so repeated calls add nothing. The caller must keep its
     * own strong reference, or the listener may be collected before the next broadcast.
     */
    public static final void register(DownloadSyncInterface l) {
        synchronized (LISTENERS) {
            updateLocked();

            for (WeakReference<DownloadSyncInterface> wl : LISTENERS) {
                if (wl.get() == l) {
                    return;
                }
            }

            LISTENERS.add(new WeakReference<DownloadSyncInterface>(l));
        }
    }

    /**
     * Uses the same identity check as register, but the list holds the listener itself, so it
     * receives callbacks until unRegisterDef even if nothing else references it.
     */
    public static final void registerDef(DownloadSyncInterface l) {
        synchronized (LISTENERSDEF) {
            updateLockedDef();

            for (DownloadSyncInterface wl : LISTENERSDEF) {
                if (wl == l) {
                    return;
                }
            }

            LISTENERSDEF.add(l);
        }
    }

    public static final void unregister(DownloadSyncInterface l) {
        synchronized (LISTENERS) {
            updateLocked();

            // Scanning from the end lets remove(i) run without shifting unvisited indexes; since
            // register never stores duplicates, the first match is the only one and the method
            // returns.
            for (int i = LISTENERS.size() - 1; i >= 0; i--) {
                DownloadSyncInterface wl = LISTENERS.get(i).get();

                if (wl == l) {
                    LISTENERS.remove(i);
                    return;
                }
            }
        }
    }

    public static final void unRegisterDef(DownloadSyncInterface l) {
        synchronized (LISTENERSDEF) {
            updateLockedDef();

            for (int i = LISTENERSDEF.size() - 1; i >= 0; i--) {
                DownloadSyncInterface wl = LISTENERSDEF.get(i);

                if (wl == l) {
                    if (NewsSDK.isDebug()) {
                        LogX.logDebug(TAG, "LISTENERS.remove(i) l=" + wl);
                    }

                    LISTENERSDEF.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Called by the receiver for each broadcast. Values the action does not carry keep their
     * defaults of null or 0, and an action outside the twelve leaves the type at 0, which
     * commCallBack ignores.
     */
    static final void myNotifyAll(Intent it) {
        Bundle b = it.getExtras();
        String newsdlkDownloadId = null;
        int newssdkProgress = 0;
        String newssdkFilePath = null;
        int newssdkErrorCode = 0;
        int newssdkNotifType = 0;
        int newssdkInstallType = 0;

        if (it.getAction().equals(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOAD)) {
            newsdlkDownloadId = b.getString(ApullActionConst.KEY_RESULT_DOWNLOAD_ID);
            newssdkNotifType = 1;
        } else if (it.getAction().equals(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONPROGRESSUPDATE)) {
            newsdlkDownloadId = b.getString(ApullActionConst.KEY_RESULT_DOWNLOAD_ID);
            newssdkProgress = b.getInt(ApullActionConst.KEY_RESULT_PROGRESS, 0);
            newssdkFilePath = b.getString(ApullActionConst.KEY_RESULT_FILE_PATH);
            newssdkNotifType = 2;
        } else if (it.getAction().equals(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFINISHED)) {
            newsdlkDownloadId = b.getString(ApullActionConst.KEY_RESULT_DOWNLOAD_ID);
            newssdkFilePath = b.getString(ApullActionConst.KEY_RESULT_FILE_PATH);
            newssdkNotifType = 3;
        } else if (it.getAction().equals(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFAILED)) {
            newsdlkDownloadId = b.getString(ApullActionConst.KEY_RESULT_DOWNLOAD_ID);
            newssdkErrorCode = b.getInt(ApullActionConst.KEY_RESULT_ERROR_CODE, 0);
            newssdkNotifType = 4;
        } else if (it.getAction().equals(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADPAUSEED)) {
            newsdlkDownloadId = b.getString(ApullActionConst.KEY_RESULT_DOWNLOAD_ID);
            newssdkNotifType = 5;
        } else if (it.getAction().equals(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADRESUMEED)) {
            newsdlkDownloadId = b.getString(ApullActionConst.KEY_RESULT_DOWNLOAD_ID);
            newssdkNotifType = 6;
        } else if (it.getAction().equals(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADCANCELED)) {
            newsdlkDownloadId = b.getString(ApullActionConst.KEY_RESULT_DOWNLOAD_ID);
            newssdkNotifType = 7;
        } else if (it.getAction().equals(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONSTARTINSTALLAPK)) {
            newsdlkDownloadId = b.getString(ApullActionConst.KEY_RESULT_DOWNLOAD_ID);
            newssdkNotifType = 8;
        } else if (it.getAction().equals(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONINSTALLINGAPK)) {
            newsdlkDownloadId = b.getString(ApullActionConst.KEY_RESULT_DOWNLOAD_ID);
            newssdkNotifType = 9;
        } else if (it.getAction().equals(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONAPKINSTALLED)) {
            newsdlkDownloadId = b.getString(ApullActionConst.KEY_RESULT_DOWNLOAD_ID);
            // getInt here returns 0 when the install-type extra is absent, the same default the
            // other getInt calls use.
            newssdkInstallType = b.getInt(ApullActionConst.KEY_RESULT_INSTALL_TYPE);
            newssdkNotifType = 10;
        } else if (it.getAction().equals(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONAPKINSTALLFAILED)) {
            newsdlkDownloadId = b.getString(ApullActionConst.KEY_RESULT_DOWNLOAD_ID);
            newssdkNotifType = 11;
        } else if (it.getAction().equals(ApullActionConst.ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADDELETE)) {
            newsdlkDownloadId = b.getString(ApullActionConst.KEY_RESULT_DOWNLOAD_ID);
            // Type 12 comes from a delete broadcast, but commCallBack reports it through
            // onDownloadCanceled, so listeners cannot tell a delete from a cancel.
            newssdkNotifType = 12;
        }

        // Weak listeners are notified before strong ones, and each batch runs while holding its
        // list's lock, so a slow callback blocks registration from other threads.
        synchronized (LISTENERS) {
            updateLocked();

            // Iterating a copy lets a callback register or unregister on this thread, where the
            // lock is reentrant, without changing the list mid-loop. wl.get() may still be null if
            // the listener was collected after pruning, and commCallBack skips it.
            for (WeakReference<DownloadSyncInterface> wl : new ArrayList<WeakReference<DownloadSyncInterface>>(LISTENERS)) {
                commCallBack(newssdkNotifType, newsdlkDownloadId, newssdkFilePath, newssdkErrorCode, newssdkProgress, newssdkInstallType, wl.get());
            }
        }
        synchronized (LISTENERSDEF) {
            updateLockedDef();
            for (DownloadSyncInterface wl : new ArrayList<DownloadSyncInterface>(LISTENERSDEF)) {
                commCallBack(newssdkNotifType, newsdlkDownloadId, newssdkFilePath, newssdkErrorCode, newssdkProgress, newssdkInstallType, wl);
            }
        }

    }

    /**
     * Turns the numeric type back into one interface call, passing only the values that call
     * takes; a null listener or a type outside 1 to 12 does nothing.
     */
    private static void commCallBack(int newssdkNotifType, String newsdlkDownloadId, String newssdkFilePath, int newssdkErrorCode, int newssdkProgress, int newssdkInstallType, DownloadSyncInterface wl) {
         /*  newssdkNotifType
	    	1:DL_ONDOWNLOAD;
	    	2:DL_ONPROGRESSUPDATE;
	    	3:DL_ONDOWNLOADFINISHED;
	    	4:DL_ONDOWNLOADFAILED;
	    	5:DL_ONDOWNLOADPAUSEED;
	    	6:DL_ONDOWNLOADRESUMEED;
	    	7:DL_ONDOWNLOADCANCELED;
	    	8:DL_ONSTARTINSTALLAPK;
	    	9:DL_ONINSTALLINGAPK;
	    	10:DL_ONAPKINSTALLED;
	    	11:DL_ONAPKINSTALLFAILED;
	    	12:DL_ONDOWNLOADDELETE*/
        if (wl != null) {
            if (newssdkNotifType == 1) {
                wl.onDownload(newsdlkDownloadId);
            } else if (newssdkNotifType == 2) {
                wl.onProgressUpdate(newsdlkDownloadId, newssdkProgress, newssdkFilePath);
            } else if (newssdkNotifType == 3) {
                wl.onDownloadFinished(newsdlkDownloadId, newssdkFilePath);
            } else if (newssdkNotifType == 4) {
                wl.onDownloadFailed(newsdlkDownloadId, newssdkErrorCode);
            } else if (newssdkNotifType == 5) {
                wl.onDownloadPaused(newsdlkDownloadId);
            } else if (newssdkNotifType == 6) {
                wl.onDownloadResumed(newsdlkDownloadId);
            } else if (newssdkNotifType == 7) {
                wl.onDownloadCanceled(newsdlkDownloadId);
            } else if (newssdkNotifType == 8) {
                wl.onStartInstallApk(newsdlkDownloadId);
            } else if (newssdkNotifType == 9) {
                wl.onInstallingApk(newsdlkDownloadId);
            } else if (newssdkNotifType == 10) {
                wl.onApkInstalled(newsdlkDownloadId, newssdkInstallType);
            } else if (newssdkNotifType == 11) {
                wl.onApkInstallFailed(newsdlkDownloadId);
            } else if (newssdkNotifType == 12) {
                wl.onDownloadCanceled(newsdlkDownloadId);
            }
        }
    }

    /**
     * A single static instance, so init and uninit always refer to the same receiver whatever
     * context they are given.
     */
    private static final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            myNotifyAll(intent);
            return;
        }

    };

    /**
     * Removes entries whose referent has been collected; callers must hold the LISTENERS lock.
     * Walking backwards keeps indexes valid after each removal: with entries [live, cleared,
     * cleared] it removes index 2, then index 1, leaving [live].
     */
    private static final void updateLocked() {
        for (int i = LISTENERS.size() - 1; i >= 0; i--) {
            DownloadSyncInterface l = LISTENERS.get(i).get();

            if (l == null) {
                LISTENERS.remove(i);
            }
        }


    }

    /**
     * Only a null passed to registerDef can make an entry null here, since the list holds strong
     * references.
     */
    private static final void updateLockedDef() {
        for (int i = LISTENERSDEF.size() - 1; i >= 0; i--) {
            DownloadSyncInterface l = LISTENERSDEF.get(i);
            if (l == null) {
                LISTENERSDEF.remove(i);
            }
        }
    }

}
