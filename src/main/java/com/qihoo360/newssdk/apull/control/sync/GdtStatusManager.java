/*
 * Fans ad status changes and errors out to listeners held through weak references, so registering
 * does not keep a listener alive. Every method prunes collected entries under the list's lock
 * before acting. Notifications run synchronously on the caller's thread with that lock held.
 */
package com.qihoo360.newssdk.apull.control.sync;

import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.nativ.NativeADDataRef;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GdtStatusManager {
    private static final ArrayList<WeakReference<GdtStatusSyncInterface>> LISTENERS = new ArrayList<WeakReference<GdtStatusSyncInterface>>();

    public static final void notifyADStatusChanged(NativeADDataRef adItem) {
        synchronized (LISTENERS) {
            updateLocked();

            // The list is iterated in place rather than copied, so a callback must not register or
            // unregister on this thread, as that would change the list mid-loop.
            for (WeakReference<GdtStatusSyncInterface> wl : LISTENERS) {
                GdtStatusSyncInterface l = wl.get();
                if (l != null) {
                    l.onADStatusChanged(adItem);
                }
            }
        }

    }

    /**
     * Follows the same pattern as notifyADStatusChanged and passes the error code through
     * unchanged.
     */
    public static final void notifyADError(NativeADDataRef adItem, int errCode) {
        synchronized (LISTENERS) {
            updateLocked();

            for (WeakReference<GdtStatusSyncInterface> wl : LISTENERS) {
                GdtStatusSyncInterface l = wl.get();
                if (l != null) {
                    l.onADError(adItem, errCode);
                }
            }
        }

    }

    /**
     * The identity check keeps each listener at most once; unregister relies on that and removes
     * only the first match.
     */
    public static final void register(GdtStatusSyncInterface l) {
        synchronized (LISTENERS) {
            updateLocked();

            for (WeakReference<GdtStatusSyncInterface> wl : LISTENERS) {
                if (wl.get() == l) {
                    return;
                }
            }

            LISTENERS.add(new WeakReference<GdtStatusSyncInterface>(l));
        }
    }

    public static final void unregister(GdtStatusSyncInterface l) {
        synchronized (LISTENERS) {
            updateLocked();

            for (int i = LISTENERS.size() - 1; i >= 0; i--) {
                GdtStatusSyncInterface wl = LISTENERS.get(i).get();

                if (wl == l) {
                    LISTENERS.remove(i);
                    return;
                }
            }
        }
    }


    private static final void updateLocked() {
        for (int i = LISTENERS.size() - 1; i >= 0; i--) {
            GdtStatusSyncInterface l = LISTENERS.get(i).get();

            if (l == null) {
                LISTENERS.remove(i);
            }
        }
    }

}
