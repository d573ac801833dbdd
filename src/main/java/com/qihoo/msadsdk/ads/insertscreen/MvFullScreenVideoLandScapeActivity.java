/*
 * Landscape variant of the full-screen video ad page with identical behaviour.
 */
package com.qihoo.msadsdk.ads.insertscreen;

public class MvFullScreenVideoLandScapeActivity extends MvFullScreenVideoActivity {

}
