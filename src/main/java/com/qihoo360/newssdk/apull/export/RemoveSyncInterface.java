/*
 * Declares the single host callback that receives the template to remove.
 */
package com.qihoo360.newssdk.apull.export;

import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;

/**
 * 广告被用户忽略后通知宿主把它从列表里移除（NewsSDK.setRemoveSyncInterface）。
 */
public interface RemoveSyncInterface {
    void doRemove(ApullTemplateBase template);
}
