// Stand-in for the GDT ad SDK's com.qq.e.ads.cfg.DownAPPConfirmPolicy (not served by any
// registry): whether an app ad asks before it downloads.
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    /** 默认策略：点击即下载（本替身不弹确认框）。 */
    Default
}
