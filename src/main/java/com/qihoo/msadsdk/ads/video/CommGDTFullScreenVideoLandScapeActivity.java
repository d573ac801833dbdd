/*
 * Landscape variant of the GDT full-screen video activity with unchanged behaviour.
 */
package com.qihoo.msadsdk.ads.video;

public class CommGDTFullScreenVideoLandScapeActivity extends CommGDTFullScreenVideoActivity {

}
