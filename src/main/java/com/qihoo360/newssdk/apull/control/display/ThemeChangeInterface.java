/*
 * Callback that receives a newly applied theme id together with its style resource.
 */
package com.qihoo360.newssdk.apull.control.display;

public interface ThemeChangeInterface {
    void onThemeChanged(int themeId, int themeStyle);
}
