/*
 * Full-screen activity that shows the 360 splash ad and then hands over to the main activity
 * through SplashManager. The ADParam comes from the "adparam" intent extra and may be null, in
 * which case ad events go unreported but navigation still happens. Close and error leave at once.
 * A click sets isClick, so the next onResume leaves. goIntoMainActivity checks isEntered so that
 * these paths enter the main activity only once.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.QihooUtils.QihooInitUtil;
import com.norneVio.SplashManager;
import com.qihoo.msadsdk.QihooGameSDK;

public class Ad360SplashActivity extends Activity {
    ADParam adParam;
    boolean isClick=false;
    boolean isEntered=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // QihooInitUtil runs SDK init only on its first call, so calling it here and in
        // Ad360MAgent.loadAdSource initializes the SDK once.
        QihooInitUtil.initMiSdk(this);
        adParam= (ADParam) getIntent().getSerializableExtra("adparam");
        QihooGameSDK.showSplash(this, new QihooGameSDK.ISplashAdCallback() {
            @Override
            public void onClose() {
                if(adParam!=null)
                    adParam.setStatusClosed();
                goIntoMainActivity();

            }

            @Override
            public void onShow() {
                if(adParam!=null) {
                    adParam.openSuccess();
                    ADManager.getInstance().onADTJ(adParam, 0, 1);
                    ADManager.getInstance().onADTJ(adParam, 1, 1);
                }
            }

            @Override
            public void onClick() {
                if(adParam!=null) {
                    adParam.onClicked();
                    ADManager.getInstance().onADTJ(adParam, 2, 1);
                }
                isClick=true;
            }

            @Override
            public void onErr(String s) {
                if(adParam!=null) {
                    adParam.openFail();
                    ADManager.getInstance().onADTJ(adParam, 0, 0);
                }
                goIntoMainActivity();
            }
        }, 2000);
	}
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first start, when isClick is still false, so only a resume after a
        // click leaves the splash.
        if(isClick)
        {
            goIntoMainActivity();
        }

    }
    /**
     * Can be reached from several callbacks; only the first call enters the main activity.
     */
    final void goIntoMainActivity()
    {
        if(isEntered)
            return;
        isEntered=true;

        SplashManager.getInstance().onEnterMainActivity(Ad360SplashActivity.this);
        finish();
    }
}
