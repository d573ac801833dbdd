/*
 * Calls the click report url of apullGdtItem off the main thread. On the main thread it fills in
 * the item's download link and click id, starts the download and shows a toast. Any failure in the
 * request or in JSON parsing ends as a null result, which leads to the failure toast instead.
 */
package com.qihoo360.newssdk.apull.page;

import android.widget.Toast;

import com.qihoo360.mobilesafe.mt.SafeAsyncTask;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.view.utils.ApullDownloadUtil;
import com.qihoo360.newssdk.video.net.HttpUtil;

import org.json.JSONObject;

class AppDetailGdtTask extends SafeAsyncTask<String, Object, Object> {
    private final AppDetailActivity activity;
    AppDetailGdtTask(AppDetailActivity activity){
        this.activity= activity;
    }
    @Override
    protected Object doInBackground(String... params) {
        try {
            String ret = HttpUtil.getContentByGet(
                    activity.apullGdtItem.getReportUrl4Click(null), false);
            return new JSONObject(ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {

        // A null result, or one without a "data" object, falls through to the failure toast below.
        if (result != null && result instanceof JSONObject) {
            JSONObject data = ((JSONObject) result).optJSONObject("data");
            if (data != null) {
                // Both fields are set before startDownloadApp, which receives this same item.
                activity.apullGdtItem.downloadUrl = data.optString("dstlink");
                activity.apullGdtItem.clickid = data.optString("clickid");
                ApullDownloadUtil.startDownloadApp(activity, activity.templateApullGdt,activity. apullGdtItem, true);
                // Formatting the toast is guarded so that a resource error cannot disturb a
                // download that has already started.
                try {
                    String tx = activity.getResources().getString(
                            R.string.newssdk_app_start_downloading, activity.apullGdtItem.title);
                    Toast.makeText(activity, tx, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                // Returning here skips both the failure toast and the super call.
                return;
            }
        }
        Toast.makeText(activity, "下载失败,请检查网络是否通畅", Toast.LENGTH_SHORT).show();

        super.onPostExecute(result);
    }

}
