/*
 * Checks that ApullVideoPage.launchVideoPage starts ApullVideoPage, and that the page built from
 * that Intent puts its own ScreenVideoPlayer in a window with mScreenBtn gone.
 */
package com.qihoo360.newssdk.apull.page;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.video.widget.ScreenVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The ad video page: opened the way the ads open it, the page builds its own (apull) player
 * from its own layout and puts it on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ApullVideoPageTest {

    @Test
    public void adVideoPageOpensWithItsPlayer() {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        NewsSDK.init(app, new Bundle());

        // The test needs only the Intent that launchVideoPage hands on, which the shadow
        // application records and gives back below.
        ApullVideoPage.launchVideoPage(app, null, "http://material.apull.example/video/ad.mp4", "15", "Ad video");
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ApullVideoPage.class.getName(), intent.getComponent().getClassName());

        // setup() takes the activity through create, start, resume and visible, so its views are
        // attached to a window before the player is checked.
        ApullVideoPage page = Robolectric.buildActivity(ApullVideoPage.class, intent).setup().get();
        ScreenVideoPlayer player = page.mVideoPlayer;
        assertTrue(player.isAttachedToWindow());
        assertEquals(android.view.View.GONE, player.mScreenBtn.getVisibility());
    }
}
