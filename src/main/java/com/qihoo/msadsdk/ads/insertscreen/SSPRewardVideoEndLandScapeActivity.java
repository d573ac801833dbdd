/*
 * Landscape reward end screen, inheriting all of its parent's behaviour.
 */
package com.qihoo.msadsdk.ads.insertscreen;

public class SSPRewardVideoEndLandScapeActivity extends SSPRewardVideoEndActivity {
}
