/*
 * Checks that the login and share results the host broadcasts after SDK start-up reach the
 * listeners registered with LoginStatusManager and ShareStatusManager, each through its matching
 * callback with its extras. Both anonymous listeners append a line to one shared list. The test
 * registers them, sends four broadcasts under the app's permission, idles the main looper so the
 * receivers run, then compares the list with the send order and unregisters both.
 */
package com.qihoo360.newssdk.control.sync;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.qihoo360.newssdk.NewsTestSupport;
import com.qihoo360.newssdk.export.LoginInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Login and share hooks: after NewsSDK.init, the login and share results that the host
 * broadcasts reach the pages registered for them (as the news web page registers when it asks the
 * host to log in or to share), each with its kind and data.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginStatusManagerTest {

    @Test
    public void hostLoginAndShareResultsReachTheRegisteredPage() {
        Application app = NewsTestSupport.initSdk();
        // Every broadcast below is sent with this permission, so only receivers registered for it
        // get them; on a mismatch no callback runs and the list stays empty.
        String permission = app.getPackageName() + ".permission.NEWS_SDK_BROADCAST";
        // One list for both listeners, so its order shows the order of delivery across login and
        // share events.
        final List<String> seen = new ArrayList<String>();
        LoginSyncInterface loginPage = new LoginSyncInterface() {
            @Override
            public void onSuccess(Bundle data) {
                // The qid extra put on the first intent comes back here in the Bundle, so "10086"
                // in the list proves the extras pass through.
                seen.add("login " + data.getString(LoginInterface.KEY_LOGININFO_QID));
            }

            @Override
            public void onFail(int errno, Bundle data) {
                // errno is read from KEY_RESULT_ERROR_CODE on the failure intent, so the 7 sent
                // there shows up as "login failed 7".
                seen.add("login failed " + errno);
            }

            @Override
            public void onLogout(Bundle data) {
                seen.add("logout");
            }
        };
        ShareSyncInterface sharePage = new ShareSyncInterface() {
            @Override
            public void onSuccess() {
                seen.add("shared");
            }

            @Override
            public void onFail(int errorCode) {
                // No share failure is sent, so this line would only appear if a broadcast reached
                // the wrong callback, and the final assertion would then fail.
                seen.add("share failed " + errorCode);
            }
        };
        // Registration has to come before the broadcasts; anything sent earlier has no listener to
        // reach.
        LoginStatusManager.register(loginPage);
        ShareStatusManager.register(sharePage);

        app.sendBroadcast(new Intent(NewsActionConst.ACTION_QIHOO_NEWSDK_LOGIN_SUCCESS)
                .putExtra(LoginInterface.KEY_LOGININFO_QID, "10086"), permission);
        app.sendBroadcast(new Intent(NewsActionConst.ACTION_QIHOO_NEWSDK_LOGIN_FAIL)
                .putExtra(NewsActionConst.KEY_RESULT_ERROR_CODE, 7), permission);
        app.sendBroadcast(new Intent(NewsActionConst.ACTION_QIHOO_NEWSDK_SHARE_SUCCESS), permission);
        app.sendBroadcast(new Intent(NewsActionConst.ACTION_QIHOO_NEWSDK_LOGIN_LOGOUT), permission);
        // Robolectric delivers these broadcasts on the main looper, so without this idle none of
        // the callbacks has run and the list is empty.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[login 10086, login failed 7, shared, logout]", seen.toString());
        // Unregisters both listeners so later tests that send the same broadcasts do not also
        // write into this test's list.
        LoginStatusManager.unregister(loginPage);
        ShareStatusManager.unregister(sharePage);
    }
}
