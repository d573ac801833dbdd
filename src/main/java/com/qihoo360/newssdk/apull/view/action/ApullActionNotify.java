/*
 * Sends ad template events as local broadcasts and passes click events back to listeners in the
 * same process. notify packs the action code, uniqueid and template JSON into an intent with
 * action APULL_SDK_ACTION_NOTIFY. When the class first loads, the static initializer registers one
 * ActionReceiver for that action through NewsSDK.getContext(), so the SDK context must be
 * available before first use. The receiver forwards only ACTION_CLICK and
 * ACTION_START_DOWNLOAD_CLICK_BTN, and only to listeners kept in a static list of weak references.
 */
package com.qihoo360.newssdk.apull.view.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.video.net.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ApullActionNotify {

    public static final String TAG = "ApullActionNotify";

    public static final String APULL_SDK_ACTION_NOTIFY = "apull_sdk_action_notify";
    public static final String EXTRA_KEY_ACTION_TYPE = "extra_key_action_type";
    public static final String EXTRA_KEY_TEMPLATE = "extra_key_template";
    public static final String EXTRA_KEY_UNIQUEID = "extra_key_uniqueid";

    /**
     * These codes travel in EXTRA_KEY_ACTION_TYPE; only 21 and 27 reach listeners, and the other
     * codes are broadcast but ignored by ActionReceiver.
     */
    public static final int ACTION_CLICK = 21;
    public static final int ACTION_CANCEL = 22;
    public static final int ACTION_START_DOWNLOAD = 23;
    public static final int ACTION_DOWNLOADED = 24;
    public static final int ACTION_INSTALLED = 25;
    public static final int ACTION_OPENED = 26;
    public static final int ACTION_START_DOWNLOAD_CLICK_BTN = 27;

    // 注册点击回调
    public static void registerActionClick(TemplateClickInterface receiver) {
        if (receiver != null) {
            // A weak reference does not keep the listener alive. Cleared references stay in the
            // list and are skipped at dispatch. Registering the same listener twice delivers each
            // event to it twice.
            actionClickReceivers.add(new WeakReference<TemplateClickInterface>(receiver));
        }
    }

    private static List<WeakReference<TemplateClickInterface>> actionClickReceivers = new ArrayList<>();

    /**
     * template must be non-null. A null template or a missing SDK context throws inside the try
     * and is swallowed, so nothing is sent.
     */
    public static void notify(int action, ApullTemplateBase template) {
        try {
            Intent intent = new Intent(APULL_SDK_ACTION_NOTIFY);
            intent.putExtra(EXTRA_KEY_ACTION_TYPE, action);
            intent.putExtra(EXTRA_KEY_UNIQUEID, template.uniqueid);
            intent.putExtra(EXTRA_KEY_TEMPLATE, template.toJsonString());
            // LocalBroadcastManager delivers later on the main thread, not inside this call, and
            // only within this app process.
            LocalBroadcastManager.getInstance(NewsSDK.getContext()).sendBroadcast(intent);
            Logger.d(TAG, "send broadcast" + template.uniqueid);
        } catch (Exception e) {

        }
    }

    public interface TemplateClickInterface {
        void onReceive(int action, String uniqueid, String json);
    }


    static class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (APULL_SDK_ACTION_NOTIFY.equals(intent.getAction())) {
                    // A missing or unreadable extra leaves 0, which matches no case, so nothing is
                    // forwarded.
                    int action = 0;
                    try {
                        action = intent.getIntExtra(EXTRA_KEY_ACTION_TYPE, 0);
                    } catch (Throwable e) {

                    }
                    switch (action) {
                        // Both handled cases forward the same uniqueid and template JSON and
                        // differ only in the action code passed on.
                        case ACTION_START_DOWNLOAD_CLICK_BTN:
                            for (WeakReference<TemplateClickInterface> receiver :
                                    actionClickReceivers) {
                                TemplateClickInterface cinterface = receiver.get();
                                if (cinterface != null) {
                                    cinterface.onReceive(ACTION_START_DOWNLOAD_CLICK_BTN, intent.getStringExtra(EXTRA_KEY_UNIQUEID), intent.getStringExtra(EXTRA_KEY_TEMPLATE));
                                    Logger.d(TAG, "receive btn click:" + intent.getStringExtra(EXTRA_KEY_UNIQUEID));
                                }
                            }
                            break;
                        case ACTION_CLICK:
                            for (WeakReference<TemplateClickInterface> receiver :
                                    actionClickReceivers) {
                                TemplateClickInterface cinterface = receiver.get();
                                if (cinterface != null) {
                                    cinterface.onReceive(ACTION_CLICK, intent.getStringExtra(EXTRA_KEY_UNIQUEID), intent.getStringExtra(EXTRA_KEY_TEMPLATE));
                                    Logger.d(TAG, "receive click:" + intent.getStringExtra(EXTRA_KEY_UNIQUEID));
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    static {
        // Runs once, at class load. If registration throws, the error is swallowed and it is not
        // retried, so listeners would receive nothing for the life of the process.
        try {
            IntentFilter intenFilter = new IntentFilter();
            intenFilter.addAction(APULL_SDK_ACTION_NOTIFY);
            ActionReceiver actionReceiver = new ActionReceiver();
            LocalBroadcastManager.getInstance(NewsSDK.getContext()).registerReceiver(actionReceiver, intenFilter);
        } catch (Exception e) {

        }
    }


}
