/*
 * Turns a JSON push payload into a PushNewsPopupWindow and reports the user's choice as a
 * broadcast. Each button sends its own action with the task id under KEY_NEWS_ID. The broadcast
 * reaches only receivers that hold the package's NEWS_SDK_BROADCAST permission.
 */
package com.qihoo360.newssdk.control.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.sync.NewsActionConst;

import org.json.JSONObject;

public class PushNewsUtil {

    /**
     * Shows the push popup using "title" and "body" from the JSON in jsonStr, centered over atView.
     * Returns false if jsonStr does not parse or the popup cannot be shown. A missing key does not
     * cause a failure.
     */
    public static boolean showNews(Context context, View atView, final long taskId, String jsonStr) {
        try{
            JSONObject jobj = new JSONObject(jsonStr);

            // optString returns an empty string for a missing key, so the popup then shows blank
            // text instead of failing.
            PushNewsPopupWindow window = new PushNewsPopupWindow(context, jobj.optString("title"), jobj.optString("body"), new PushNewsPopupWindow.AlertListener() {
                @Override
                public void onClickOk() {
                    Intent intent = new Intent( NewsActionConst.ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_OK);
                    Bundle extras = new Bundle();
                    extras.putLong(NewsActionConst.KEY_NEWS_ID, taskId);
                    intent.putExtras(extras);

                    // Broadcasts go through the SDK-wide context rather than the caller's. When
                    // that context is null, the choice is dropped with no broadcast, though the
                    // popup has already been dismissed.
                    Context mcontext = NewsSDK.getContext();
                    if (mcontext != null) {
                        mcontext.sendBroadcast(intent, NewsSDK.getPkgName()+".permission.NEWS_SDK_BROADCAST");
                    }
                }

                @Override
                public void onClickCancel() {
                    Intent intent = new Intent( NewsActionConst.ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_CANCEL);
                    Bundle extras = new Bundle();
                    extras.putLong(NewsActionConst.KEY_NEWS_ID, taskId);
                    intent.putExtras(extras);

                    Context mcontext = NewsSDK.getContext();
                    if (mcontext != null) {
                        mcontext.sendBroadcast(intent, NewsSDK.getPkgName()+".permission.NEWS_SDK_BROADCAST");
                    }
                }
            });

            // An exception thrown while attaching the popup to atView's window lands in the catch
            // and yields false.
            window.showAtLocation(atView, Gravity.CENTER, 0, 0);

            return true;


        }catch (Exception e){
            return false;
        }

    }



}
