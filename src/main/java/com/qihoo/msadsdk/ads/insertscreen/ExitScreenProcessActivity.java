/*
 * Exit-screen variant that finishes itself as soon as it stops. Its launcher fills the shared
 * static view and the key the same way as the parent's launcher, but picks the process portrait or
 * landscape class.
 */
package com.qihoo.msadsdk.ads.insertscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.qihoo.msadsdk.MSAdPlugin;

/**
 *  退屏 进程分离界面展示
 */

public class ExitScreenProcessActivity extends ExitScreenActivity {

    public static void jumpToExitScreenProcessActivity(Context context, final View adView) {
        if (context == null) {
            return;
        }

        ExitScreenProcessActivity.adView = adView;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        setAdKey(intent, adView.getTag());
        if (MSAdPlugin.isLandScape) {
            intent.setComponent(new ComponentName(context.getPackageName(), ExitScreenProcessLandScapeActivity.class.getName()));
        } else {
            intent.setComponent(new ComponentName(context.getPackageName(), ExitScreenProcessActivity.class.getName()));
        }
        context.startActivity(intent);
    }


    @Override
    protected void onStop() {
        // Finishing in onStop means leaving the screen, by the home key or by another activity on
        // top, ends it instead of keeping it in the back stack.
        super.onStop();
        //on stop的时候将activity销毁
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
