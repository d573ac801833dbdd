/*
 * Landscape variant that inherits every loading, showing and finishing step unchanged.
 */
package com.qihoo.msadsdk.ads.video;

public class CommToutiaoFullScreenVideoLandScapeActivity extends CommToutiaoFullScreenVideoActivity {


}
