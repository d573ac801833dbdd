/*
 * Fetches comment data in the background and passes only its total count back to the detail
 * activity. The count is stored on the activity, handed to the pager adapter, and the tab strip is
 * redrawn.
 */
package com.qihoo360.newssdk.apull.page;

import android.os.AsyncTask;

import com.qihoo360.newssdk.apull.page.app.comment.AppCommentJsonParser;
import com.qihoo360.newssdk.apull.page.app.utils.AppUrlUtils;
import com.qihoo360.newssdk.apull.page.app.utils.HttpDataRequest;

import org.json.JSONObject;

class AppDetailCommentTask extends AsyncTask<String, Integer, JSONObject> {

    private final AppDetailActivity activity;
    private final String url;
    AppDetailCommentTask(AppDetailActivity activity, String url){
        this.activity= activity;
        this.url = url;
    }
    @Override
    protected JSONObject doInBackground(String... params) {
        // The url comes from the constructor and goes through AppUrlUtils.appendAllSegment; any
        // arguments passed to execute are ignored.
        return   HttpDataRequest.getJSONObjectByGet(AppUrlUtils.appendAllSegment(url));
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // This runs on the main thread, so touching views is allowed. The adapter gets the count
        // before notifyDataSetChanged redraws the tabs.
        activity.  mTotalCommentCount = AppCommentJsonParser.parseCommTotalSize(result);
        activity.  mAdaptor.setCommentCount(activity. mTotalCommentCount);
        activity. mPagerSlidingTab.notifyDataSetChanged();
        super.onPostExecute(result);
    }

}
