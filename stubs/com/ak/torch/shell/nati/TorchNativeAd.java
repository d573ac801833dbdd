// Stand-in for the Torch ad SDK's com.ak.torch.shell.nati.TorchNativeAd (not served by any
// registry): one native ad - its content, exposure, click and app status.
package com.ak.torch.shell.nati;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.common.base.TorchSupport;
import com.ak.torch.shell.download.DownloadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容（getContent）按广告位 id 和序号生成：title、desc、logo、contentimg、w、h。序号为偶数的是下载类广告
 * （getActionType() == 2，点击回 onAction(2, 应用信息)），奇数的是落地页广告（1，回 onAction(1, {"path": 落地页})）。
 * 不带 ActionCallBack 的 onAdClick 由 SDK 自己处理：打开落地页，或用 initSdk 的 key 开始下载。
 */
public class TorchNativeAd {

    private static final String TAG = "TORCH_AD";
    public static final int ACTION_LANDING = 1;
    public static final int ACTION_DOWNLOAD = 2;

    private final String mAdSpaceId;
    private final String mKey;
    private final int mActionType;
    private final JSONObject mContent = new JSONObject();
    private final String mLandingUrl;
    private final JSONObject mAppInfo;
    private boolean mShowed;

    TorchNativeAd(String adSpaceId, int index, long loadSeq, int width, int height) {
        mAdSpaceId = adSpaceId;
        mKey = adSpaceId + "_" + loadSeq + "_" + index;
        mActionType = index % 2 == 0 ? ACTION_DOWNLOAD : ACTION_LANDING;
        String title = (mActionType == ACTION_DOWNLOAD ? "应用推荐 " : "精选推荐 ") + adSpaceId + "-" + (index + 1);
        mLandingUrl = TorchSupport.landingUrl(adSpaceId, index);
        try {
            mContent.put("title", title);
            mContent.put("desc", "广告位 " + adSpaceId + " 的第 " + (index + 1) + " 条广告");
            mContent.put("logo", TorchSupport.logoUrl(adSpaceId, index));
            mContent.put("contentimg", TorchSupport.imageUrl(adSpaceId, index, width, height));
            mContent.put("w", String.valueOf(width));
            mContent.put("h", String.valueOf(height));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mAppInfo = mActionType == ACTION_DOWNLOAD ? TorchSupport.registerApp(mKey, adSpaceId, index, title) : null;
    }

    public JSONObject getContent() {
        return mContent;
    }

    public String getKey() {
        return mKey;
    }

    public String getAdSpaceId() {
        return mAdSpaceId;
    }

    public int getActionType() {
        return mActionType;
    }

    /** 下载类广告的应用信息；落地页广告为 null。 */
    public JSONObject getAPPInfo() {
        return mAppInfo;
    }

    /** 0 未下载，1 下载中，2 已下载，3 已安装；落地页广告总是 0。 */
    public int getAPPStatus() {
        return mAppInfo == null ? TorchSupport.STATUS_IDLE : TorchSupport.getStatus(mKey, mAppInfo.optString("app_pkg"));
    }

    /** 曝光：每条广告只记一次。 */
    public void onAdShowed(View view) {
        if (!mShowed) {
            mShowed = true;
            Log.d(TAG, "showed " + mKey);
        }
    }

    public void onAdClick(Activity activity, View view, Point down, Point up) {
        onAdClick(activity, view, 0, null, down, up);
    }

    public void onAdClick(Activity activity, View view, int clickType, ActionCallBack callBack) {
        onAdClick(activity, view, clickType, callBack, null, null);
    }

    public void onAdClick(Activity activity, View view, int clickType, ActionCallBack callBack, Point down, Point up) {
        Log.d(TAG, "click " + mKey + " type=" + clickType + " down=" + down + " up=" + up);
        Context context = activity != null ? activity : view != null ? view.getContext() : null;
        if (callBack != null) {
            if (mActionType == ACTION_DOWNLOAD) {
                callBack.onAction(ACTION_DOWNLOAD, copy(mAppInfo));
            } else {
                JSONObject landing = new JSONObject();
                try {
                    landing.put("path", mLandingUrl);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callBack.onAction(ACTION_LANDING, landing);
            }
            return;
        }
        if (context == null) {
            return;
        }
        if (mActionType == ACTION_DOWNLOAD) {
            DownloadUtils.startDownload(context, TorchSupport.sAppKey, mKey);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLandingUrl));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (RuntimeException e) {
                Log.w(TAG, "cannot open " + mLandingUrl + ": " + e);
            }
        }
    }

    private static JSONObject copy(JSONObject source) {
        try {
            return new JSONObject(source.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
