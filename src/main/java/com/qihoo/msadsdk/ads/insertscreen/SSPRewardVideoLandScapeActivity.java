/*
 * Landscape subclass of SSPRewardVideoActivity, with no members of its own.
 */
package com.qihoo.msadsdk.ads.insertscreen;

public class SSPRewardVideoLandScapeActivity extends SSPRewardVideoActivity {
}
