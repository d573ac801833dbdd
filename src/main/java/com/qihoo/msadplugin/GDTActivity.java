/*
 * Runs the GDT ad SDK's ad activity unchanged, only logging its creation when the news SDK is in
 * debug mode.
 */
package com.qihoo.msadplugin;

import android.os.Bundle;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qq.e.ads.ADActivity;

public class GDTActivity extends ADActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (NewsSDK.isDebug()) {
            Log.i("msadplugin", "GDTActivity");
        }
    }

}
