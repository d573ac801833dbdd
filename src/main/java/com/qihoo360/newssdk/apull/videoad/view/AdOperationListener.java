/*
 * Callbacks for an ad's close, screen-switch and replay actions.
 */
package com.qihoo360.newssdk.apull.videoad.view;

public interface AdOperationListener {

    void onAdClose();

    void onSwitchScreen();

    void onReplay();
}
