package com.qihoo360.newssdk.export.splash;

import android.app.Application;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.cache.SplashCache;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A splash / insert / exit / banner ad that the containers have shown counts against its daily
 * limit, so a cached splash video ad is not offered again the same day.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashUtilTest {

    @Test
    public void shownAdCountsAgainstTheDailyLimit() {
        Application app = RuntimeEnvironment.getApplication();
        NewsSDK.init(app, new Bundle());
        TemplateApullMv template = new TemplateApullMv();
        template.scene = 1;
        template.subscene = 7;
        template.uniqueid = "splash_mv_1";
        template.mv_list = new ArrayList<ApullMvItem>();
        template.mv_list.add(new ApullMvItem());

        assertTrue(SplashCache.isFrequencyValid(template));
        SplashUtil.adjustRelated(app, template);
        assertFalse(SplashCache.isFrequencyValid(template));
    }
}
