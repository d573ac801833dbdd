// Stand-in for the GDT ad SDK's com.qq.e.ads.cfg.BrowserType (not served by any registry):
// where a web ad's landing page opens. The constant names are the ones the news SDK looks up.
package com.qq.e.ads.cfg;

public enum BrowserType {
    /** SDK 自己的落地页（清单里声明的 ADActivity 子类）。 */
    Inner,
    /** 默认：有 ADActivity 子类就用它，否则用系统浏览器。 */
    Default,
    /** 系统浏览器。 */
    Sys
}
