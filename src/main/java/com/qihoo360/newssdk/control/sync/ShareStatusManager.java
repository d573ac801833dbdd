/*
 * Relays share success and failure broadcasts to in-process listeners, in the same way as
 * LoginStatusManager. A static receiver, registered by init and limited to senders with the
 * package's NEWS_SDK_BROADCAST permission, passes each intent to myNotifyAll. myNotifyAll then
 * calls onSuccess or onFail on every listener still alive. Listeners are weakly held, so callers
 * must keep their own strong references. Dead entries are pruned under the LISTENERS lock before
 * each register, unregister and notify.
 */
package com.qihoo360.newssdk.control.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo360.newssdk.NewsSDK;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ShareStatusManager {
    private static final ArrayList<WeakReference<ShareSyncInterface>> LISTENERS = new ArrayList<WeakReference<ShareSyncInterface>>();

    private static final BroadcastReceiver                            receiver  = new BroadcastReceiver() {
                                                                                    @Override
                                                                                    public void onReceive(Context context,
                                                                                            Intent intent) {
                                                                                        myNotifyAll(intent);
                                                                                    }
                                                                                };

    public static final void init(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(NewsActionConst.ACTION_QIHOO_NEWSDK_SHARE_FAIL);
            filter.addAction(NewsActionConst.ACTION_QIHOO_NEWSDK_SHARE_SUCCESS);
            // A null scheduler delivers onReceive, and so the listener callbacks, on the main
            // thread. Registration failures are swallowed.
            context.registerReceiver(receiver, filter, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST", null);
        } catch (Exception e) {
        }

    }

    public static final void uninit(Context context) {
        try {
            // Calling uninit without a matching init throws IllegalArgumentException inside, which
            // is ignored.
            context.unregisterReceiver(receiver);

        } catch (Exception e) {
        }
    }

    public static final void register(ShareSyncInterface ssi) {
        synchronized (LISTENERS) {
            updateLocked();
            for (WeakReference<ShareSyncInterface> listener : LISTENERS) {
                // Compared by identity, so a repeated register adds nothing.
                if (listener.get() == ssi) {
                    return;
                }
            }

            LISTENERS.add(new WeakReference<ShareSyncInterface>( ssi));
        }
    }


    static final void myNotifyAll(Intent intent) {
        final int mType;
        int errorCode = 0;
        // Success carries no data. Failure passes KEY_RESULT_ERROR_CODE, or 0 when that extra is
        // missing. Any other action sets type 0 and notifies no one.
        if (intent.getAction().equals(NewsActionConst.ACTION_QIHOO_NEWSDK_SHARE_SUCCESS)) {
            mType = 1;
        } else if (intent.getAction().equals(NewsActionConst.ACTION_QIHOO_NEWSDK_SHARE_FAIL)) {
            mType = 2;
            errorCode = intent.getIntExtra(NewsActionConst.KEY_RESULT_ERROR_CODE, 0);
        } else {
            mType = 0;
        }

        synchronized (LISTENERS) {
            updateLocked();
            for (WeakReference<ShareSyncInterface> listener : LISTENERS) {
                ShareSyncInterface ssi = listener.get();
                if (ssi != null) {
                    if (mType == 1) {
                        ssi.onSuccess();
                    } else if (mType == 2) {
                        ssi.onFail(errorCode);
                    }
                }
            }
        }

    }

    public static final void unregister(ShareSyncInterface ssi) {
        synchronized (LISTENERS) {
            updateLocked();
            // At most one entry can match, since register rejects duplicates, so the first hit
            // from the end is the only one.
            for (int i = LISTENERS.size() - 1; i >= 0; i--) {
                if (LISTENERS.get(i).get() == ssi) {
                    LISTENERS.remove(i);
                    return;
                }

            }
        }
    }

    private static final void updateLocked() {
        // Iterating backward lets entries be removed in place without skipping the entry that
        // slides into a freed index.
        for (int i = LISTENERS.size() - 1; i >= 0; i--) {
            WeakReference<ShareSyncInterface> ref = LISTENERS.get(i);
            if (ref.get() == null) {
                LISTENERS.remove(i);
                continue;
            }

        }

    }
}
