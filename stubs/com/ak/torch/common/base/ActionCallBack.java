// Stand-in for the Torch ad SDK's com.ak.torch.common.base.ActionCallBack (not served by any
// registry): what a click on a native ad resolved to.
package com.ak.torch.common.base;

import org.json.JSONObject;

/**
 * type：1 打开落地页/深度链接（object 里 "path" 是地址），2 下载应用（object 是应用信息：path 安装包地址、
 * app_pkg、app_name、app_md5、app_vc、app_size 安装包字节数），-1 出错。
 */
public interface ActionCallBack {
    void onAction(int type, JSONObject object);
}
