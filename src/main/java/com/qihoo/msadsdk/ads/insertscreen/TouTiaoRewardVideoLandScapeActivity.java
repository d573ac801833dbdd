/*
 * Landscape launch target that inherits all reward video behaviour unchanged.
 */
package com.qihoo.msadsdk.ads.insertscreen;

public class TouTiaoRewardVideoLandScapeActivity extends TouTiaoRewardVideoActivity {

}
