/*
 * Loads the app's detail JSON from the url given to execute and drives the activity's loading,
 * retry and content states. Before the request it shows the loading view and sets
 * isLoadingAppInfo. Afterwards it clears that flag and sets isLoadFailure, which
 * AppDetailNetworkReceiver checks before reloading. On success it goes on to load recommendations,
 * set up the pager and tabs, and fetch the comment count.
 */
package com.qihoo360.newssdk.apull.page;

import android.os.AsyncTask;
import android.view.View;

import com.qihoo360.newssdk.apull.page.app.utils.HttpDataRequest;

import org.json.JSONObject;

class AppDetailInfoTask extends AsyncTask<String, Integer, JSONObject> {

    private final AppDetailActivity activity;

    AppDetailInfoTask(AppDetailActivity activity){
        this.activity=activity;
    }
    @Override
    protected JSONObject doInBackground(String... urls) {
        // Only the first url is used; calling execute with no arguments would throw here.
        return HttpDataRequest.getJSONObjectByGet(urls[0]);
    }

    @Override
    protected void onPreExecute() {
        activity.mLoadingView.setVisibility(View.VISIBLE);
        activity.  mRetryView.setVisibility(View.GONE);
        activity.  isLoadingAppInfo.set(true);
         super.onPreExecute();
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // A non-null response can still leave mApp null after parsing, so both cases end with the
        // retry view shown and isLoadFailure set.
        if (result != null) {
            activity. mLoadingView.setVisibility(View.GONE);
            activity. parseAppInfo(result);
            activity.  isLoadingAppInfo.set(false);
            activity.refreshDownloadView();
            if (activity.  mApp != null) {
                activity. mRetryView.setVisibility(View.GONE);
                activity. isLoadFailure.set(false);

                // 本应用详情下的推荐
                activity. loadRecommendApp(activity.mTemplateBase);

                // APP详情、评论、推荐
                activity.mViewPager.setAdapter(activity.mAdaptor);
                // The adapter is attached to the pager first, because the tab strip binds to that
                // pager.
                activity. mPagerSlidingTab.setViewPager(activity.mViewPager);
                activity. mPagerSlidingTab.setOnPageChangeListener(activity);
                activity. resetTab();

                // 评论总数（项总数）
                activity. loadCommentData();
            } else {
                activity.  mRetryView.setVisibility(View.VISIBLE);
                activity. isLoadFailure.set(true);
            }
        } else {
            // With no response, the loading flag must still be cleared, or the network receiver
            // would never retry.
            activity. mLoadingView.setVisibility(View.GONE);
            activity.  mRetryView.setVisibility(View.VISIBLE);
            activity.  isLoadingAppInfo.set(false);
            activity. isLoadFailure.set(true);
        }
        super.onPostExecute(result);
    }

}
