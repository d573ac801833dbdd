/*
 * Methods an implementer provides so callers can drive it after creation: refresh the refer scene,
 * start it from a Bundle, push content to the top by key or Bundle, or into a named channel, and
 * switch display options at runtime.
 */
package com.qihoo360.newssdk.export.support;

import android.os.Bundle;

import java.util.List;

public interface StartInterface {
    void refreshRefer(int refer_scene, int refer_subscene);
    
    void manualStart(Bundle bundle);
    
    void addOnTop(String key);
    
    void addOnTop(Bundle bundle);

	void addOnChannelTop(String results, String channelName);
	
	void addOnChannelTop(String results, Bundle bundle);
    
    void changeStype(String results);

	void changeSceneTitlePos(int pos);

	void changeSceneTheme(int theme);

    void enableNoImageMode(boolean is_open);

    void forceHideIgnoreButton(boolean isHide);

    void forceShowOnTop(boolean isShow);

    void forceShowFullscreen(boolean isShow);

    void forceJumpVideoDetail(boolean isJump);

    /**
     * 获取当前view列表排序
     */
    List<String> getViewDatas();
}
