/*
 * Landscape splash screen, inheriting all of its parent's behaviour.
 */
package com.qihoo.msadsdk.ads.insertscreen;

public class SplashAdLandscapeActivity extends SplashAdActivity {
}
