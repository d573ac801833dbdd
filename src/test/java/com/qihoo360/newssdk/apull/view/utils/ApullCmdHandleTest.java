/*
 * Checks ApullCmdHandle.applyCmd against Robolectric's package manager. A launcher command for an
 * installed package starts that package's launcher activity and returns true. Empty text, text
 * that is not JSON, an unknown type and a package that is not installed each return false and
 * start nothing.
 */
package com.qihoo360.newssdk.apull.view.utils;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The open command an ad carries (ad_extra_info / auto_extra_info_ui) opens the installed app; the
 * cards fall back to their own launch only when it returns false.
 */
@RunWith(RobolectricTestRunner.class)
public class ApullCmdHandleTest {

    @Test
    public void launcherCommandOpensTheInstalledAppAndAnythingElseIsLeftToTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow package manager needs both the activity and a MAIN/LAUNCHER filter on it;
        // without the filter the package has no launchable entry.
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName("com.example.adapp", "com.example.adapp.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);

        TemplateApullApp template = new TemplateApullApp();
        ApullAppItem item = new ApullAppItem();
        item.pkgname = "com.example.adapp";

        assertTrue(ApullCmdHandle.applyCmd(app, "{\"type\": \"default-launcher-no-args\"}", template, item));
        // getNextStartedActivity takes the recorded intent off the queue, so each later check sees
        // only the starts made after it.
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(main, opened.getComponent());

        // The entries of the args object reach the launch intent as string extras; here from=ad.
        assertTrue(ApullCmdHandle.applyCmd(app, "{\"type\":\"default-launcher\",\"args\":{\"from\":\"ad\"}}", template, item));
        assertEquals("ad", Shadows.shadowOf(app).getNextStartedActivity().getStringExtra("from"));

        assertFalse(ApullCmdHandle.applyCmd(app, "", template, item));
        assertFalse(ApullCmdHandle.applyCmd(app, "not json", template, item));
        assertFalse(ApullCmdHandle.applyCmd(app, "{\"type\":\"unknown\"}", template, item));
        item.pkgname = "com.example.notinstalled";
        assertFalse(ApullCmdHandle.applyCmd(app, "{\"type\":\"default-launcher-no-args\"}", template, item));
        // The two reads above emptied the queue, so a null here shows that none of the four false
        // cases started an activity.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }
}
