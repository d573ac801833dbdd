/*
 * Feeds hand-written JSON answers straight to ApullTemplateFactory.buildApullTemplate, with no
 * network, and checks the templates that come back. setUp builds one RequestApull with scene 4,
 * sub scene 2 and channel youlike that every test passes in, so the scene and channel on each
 * template come from the request. The app helper writes one app style entry, and the last test
 * serialises an mv template with toJsonString and rebuilds it with createFromJsonString.
 */
package com.qihoo360.newssdk.apull.protocol.model;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.VideoTrack;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.export.support.SceneCommData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the apull answer is parsed by: broken and empty answers, dropped and filtered
 * templates, the seq_id order, and the JSON round trip that the splash cache relies on.
 */
@RunWith(RobolectricTestRunner.class)
public class ApullTemplateFactoryTest {

    private Application app;
    private RequestApull request;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        NewsSDK.init(app, new Bundle());
        request = new RequestApull();
        request.sceneCommData = new SceneCommData();
        request.sceneCommData.scene = 4;
        request.sceneCommData.subscene = 2;
        request.channel = "youlike";
    }

    @Test
    public void brokenOrEmptyAnswers() {
        // Non-JSON text and an empty string both give null, while valid JSON with no style list
        // gives an empty list, so callers must handle both null and empty.
        assertNull(ApullTemplateFactory.buildApullTemplate(app, 1, 2, request, "<html>busy</html>"));
        assertNull(ApullTemplateFactory.buildApullTemplate(app, 1, 2, request, ""));
        List<ApullTemplateBase> none = ApullTemplateFactory.buildApullTemplate(app, 1, 2, request, "{}");
        assertNotNull(none);
        assertEquals(0, none.size());
        // a style whose app list is empty or missing is no template
        List<ApullTemplateBase> empty = ApullTemplateFactory.buildApullTemplate(app, 1, 2, request,
                "{\"style\":[{\"type\":1,\"seq_id\":1,\"app_list\":[]},{\"type\":1,\"seq_id\":2}]}");
        assertEquals(0, empty.size());
    }

    @Test
    public void templatesAreSortedBySeqIdAndFiltered() {
        // Registering the package with the shadow package manager makes com.example.installed
        // count as installed when the answer is parsed.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // Expected result, traced: seq 3 and seq 4 are the same app b, so one survives; seq 1 is
        // installed with filter_type 1 and is dropped; seq 2 stays; the mv entry has seq 0. Sorted
        // by seq_id that gives mv, kept, b, three templates.
        String answer = "{\"style\":["
                + app("b", "com.example.b", 0, 3) + ","
                // the same app again: one template per unique id
                + app("b", "com.example.b", 0, 4) + ","
                // installed and marked to be filtered: dropped
                + app("gone", "com.example.installed", 1, 1) + ","
                // installed, filter_type 0: kept and shown as installed
                + app("kept", "com.example.installed", 0, 2)
                + "],\"mv_style\":[{\"type\":517,\"seq_id\":0,\"mv_list\":[{\"unique_id\":\"v\",\"adm_type\":3}]}]}";
        // The 1 and 2 are the start and end times; they take no part in the checks.
        List<ApullTemplateBase> list = ApullTemplateFactory.buildApullTemplate(app, 1, 2, request, answer);

        assertEquals(3, list.size());
        assertTrue(list.get(0) instanceof TemplateApullMv);
        TemplateApullApp kept = (TemplateApullApp) list.get(1);
        assertEquals("kept", kept.getDefaultAppItem().unique_id);
        // Status 12 is tied to the package being installed, so a change in how installed apps are
        // marked fails here.
        assertEquals(12, kept.getDefaultAppItem().status);
        assertEquals("b", ((TemplateApullApp) list.get(2)).getDefaultAppItem().unique_id);
        // every template of one answer shares its request id and the request's scene
        assertEquals(list.get(0).uid, list.get(2).uid);
        // Scene 4 and channel youlike come from the request in setUp; the answer carries neither.
        assertEquals(4, list.get(2).scene);
        assertEquals("youlike", list.get(2).channel);
    }

    @Test
    public void mvTemplateSurvivesTheJsonRoundTrip() {
        // One mv item with every nested part the round trip has to keep: package, landing URL,
        // native title and image, an event track, and video tracks including a tshowtrack keyed by
        // "7".
        String answer = "{\"mv_style\":[{\"type\":517,\"seq_id\":1,\"mv_list\":[{\"unique_id\":\"v1\",\"adm_type\":3,"
                + "\"pkgname\":\"com.example.v\",\"interaction_type\":2,\"interaction_object\":{\"url\":\"http://landing.example/v1\"},"
                + "\"adm\":{\"native\":{\"title\":{\"text\":\"T\"},\"img\":{\"url\":\"http://img.example/v1.png\"}}},"
                + "\"event_track\":[{\"event_type\":1,\"notify_url\":[\"http://t.example/pv\"]}],"
                + "\"video_track\":{\"tshowtrack\":[{\"7\":[\"http://t.example/7s\"]}],\"start_tracks\":[\"http://t.example/start\"]}}]}]}";
        TemplateApullMv mv = (TemplateApullMv) ApullTemplateFactory.buildApullTemplate(app, 1, 2, request, answer).get(0);

        // The copy is rebuilt only from the JSON string, so each assertion below checks that one
        // field was both written and read back.
        TemplateApullMv back = (TemplateApullMv) ApullTemplateBase.createFromJsonString(mv.toJsonString());
        assertEquals(mv.uniqueid, back.uniqueid);
        assertEquals(4, back.scene);
        ApullMvItem item = back.getDefaultItem();
        assertEquals("com.example.v", item.package_name);
        assertEquals("http://landing.example/v1", item.interaction_object.url);
        assertEquals("T", item.getAppNameOrTitle());
        assertEquals("http://img.example/v1.png", item.getImageUrl());
        assertEquals("http://t.example/pv", item.event_track.get(0).notifyUrls.get(0));
        // The object {"7": [...]} becomes a TShowTrack whose t is the key as the int 7 and whose
        // url list holds the array.
        VideoTrack.TShowTrack seven = item.getTShowtrack().get(0);
        assertEquals(7, seven.t);
        assertEquals("http://t.example/7s", seven.url.get(0));
        assertEquals("http://t.example/start", item.video_track.start_tracks.get(0));
    }

    /**
     * Builds one style of type 1 holding a single app; id fills both unique_id and app_id, r_id is
     * fixed at 5, and seq sets the entry's sort position.
     */
    private static String app(String id, String pkg, int filterType, int seq) {
        return "{\"type\":1,\"seq_id\":" + seq + ",\"app_list\":[{\"unique_id\":\"" + id + "\",\"app_id\":\"" + id
                + "\",\"r_id\":5,\"pkgname\":\"" + pkg + "\",\"filter_type\":" + filterType + "}]}";
    }
}
