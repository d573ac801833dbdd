/*
 * Relays login success, failure and logout broadcasts to in-process listeners. init registers one
 * static receiver that accepts only senders holding the package's NEWS_SDK_BROADCAST permission.
 * Each received intent goes to myNotifyAll, which maps its action to onSuccess, onFail or onLogout
 * on every live listener. Listeners are held by weak reference, so a caller must keep its own
 * strong reference or it stops being notified once collected. Dead entries are pruned at the start
 * of every register, unregister and notify, all under the LISTENERS lock.
 */
package com.qihoo360.newssdk.control.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoginStatusManager {
    private static final ArrayList<WeakReference<LoginSyncInterface>> LISTENERS = new ArrayList<WeakReference<LoginSyncInterface>>();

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
            filter.addAction(NewsActionConst.ACTION_QIHOO_NEWSDK_LOGIN_SUCCESS);
            filter.addAction(NewsActionConst.ACTION_QIHOO_NEWSDK_LOGIN_FAIL);
            filter.addAction(NewsActionConst.ACTION_QIHOO_NEWSDK_LOGIN_LOGOUT);
            // With a null scheduler, onReceive and so every listener callback run on the main
            // thread. A failure to register is swallowed, and listeners then simply receive
            // nothing.
            context.registerReceiver(receiver, filter, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST", null);
        } catch (Exception e) {
        }

    }

    public static final void uninit(Context context) {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is swallowed here.
            context.unregisterReceiver(receiver);

        } catch (Exception e) {
        }
    }

    public static final void register(LoginSyncInterface lsi) {
        synchronized (LISTENERS) {
            updateLocked();
            // Comparison is by identity, so registering the same object twice keeps one entry. A
            // null listener is added but removed by the next updateLocked.
            for (WeakReference<LoginSyncInterface> listener : LISTENERS) {
                if (listener.get() == lsi) {
                    return;
                }
            }

            LISTENERS.add(new WeakReference<LoginSyncInterface>(lsi));
        }
    }


    static final void myNotifyAll(Intent intent) {
        final int mType;
        // errorCode stays 0 unless a failure intent carries KEY_RESULT_ERROR_CODE. data stays null
        // only for an unrecognized action, and such an action reaches no listener.
        int errorCode = 0;
        Bundle data = null;
        if (intent.getAction().equals(NewsActionConst.ACTION_QIHOO_NEWSDK_LOGIN_SUCCESS)) {
            mType = 1;
            data = intent.getExtras();
        } else if (intent.getAction().equals(NewsActionConst.ACTION_QIHOO_NEWSDK_LOGIN_FAIL)) {
            mType = 2;
            errorCode = intent.getIntExtra(NewsActionConst.KEY_RESULT_ERROR_CODE, 0);
            data = intent.getExtras();
        } else if (intent.getAction()
                .equals(NewsActionConst.ACTION_QIHOO_NEWSDK_LOGIN_LOGOUT)) {
            mType = 3;
            data = intent.getExtras();
        } else {
            mType = 0;
        }

        synchronized (LISTENERS) {
            updateLocked();
            for (WeakReference<LoginSyncInterface> listener : LISTENERS) {
                LoginSyncInterface lsi = listener.get();
                if (lsi != null) {
                    if (mType == 1) {
                        lsi.onSuccess(data);
                    } else if (mType == 2) {
                        lsi.onFail(errorCode, data);
                    } else if (mType == 3) {
                        lsi.onLogout(data);
                    }
                }
            }
        }

    }

    public static final void unregister(LoginSyncInterface lsi) {
        synchronized (LISTENERS) {
            updateLocked();
            // Removes the first match found from the end. register keeps entries unique, so there
            // is at most one match.
            for (int i = LISTENERS.size() - 1; i >= 0; i--) {
                if (LISTENERS.get(i).get() == lsi) {
                    LISTENERS.remove(i);
                    return;
                }

            }
        }
    }

    private static final void updateLocked() {
        // Walking from the end means a removal only shifts entries already visited. With three
        // entries where indexes 2 and 0 are dead, index 2 is removed first, index 1 stays, then
        // index 0 is removed, leaving one entry.
        for (int i = LISTENERS.size() - 1; i >= 0; i--) {
            WeakReference<LoginSyncInterface> ref = LISTENERS.get(i);
            if (ref.get() == null) {
                LISTENERS.remove(i);
                continue;
            }

        }

    }
}
