/*
 * Static entry points that other SDK code calls to open a page or act on a feed item. Most methods
 * pack the item's JSON and scene data into a Bundle and hand it to ActionJumpUtil, which picks a
 * host-provided launcher or an explicit Intent. Template-based methods add the template's
 * SceneCommData under "extra_key_scene_comm_data", while Bundle-based methods pass the caller's
 * Bundle through unchanged. Channel jumps and ignore actions start no activity and go through
 * NewsChannelManager, SceneStatusSync and RemoveSync instead. Video jumps first try KuaiSExporter
 * with an id cut from the video URL, and fall back to NewsVideoPage when that fails.
 */
package com.qihoo360.newssdk.view.action;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.page.AppDetailActivity;
import com.qihoo360.newssdk.apull.page.AppDetialExitActivity;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.display.CloudDisplayControl;
import com.qihoo360.newssdk.control.exporter.KuaiSExporter;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.ChannelEditorPage;
import com.qihoo360.newssdk.page.CityListActivity;
import com.qihoo360.newssdk.page.CommentInfoPage;
import com.qihoo360.newssdk.page.NewsImagePage;
import com.qihoo360.newssdk.page.NewsVideoPage;
import com.qihoo360.newssdk.page.SubChannelActivity;
import com.qihoo360.newssdk.page.sync.RemoveSync;
import com.qihoo360.newssdk.page.sync.SceneStatusSync;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateNews;
import com.qihoo360.newssdk.ui.common.NewsWebView;
import com.qihoo360.newssdk.utils.PackageUtil;

/**
 * 提供外部跳转接口
 */
public class ActionJump {

    /**
     * Sets the ignored flag before calling RemoveSync.doRemove, so the flag is already true while
     * removal runs; a null template does nothing.
     */
    public static void actionIngore(final TemplateBase template) {
        if (template != null) {
            template.isIgnored = true;
            RemoveSync.doRemove(template);
        }
    }

    /**
     * 跳转至指定新闻频道
     *
     * @param newsType 频道类型
     * @return true成功，false失败
     */
    public static boolean actionJumpChannel(int scene, int subscene, String newsType) {
        // Returns false with no side effects when NewsChannelManager refuses the channel, so
        // callers can react; otherwise the jump goes to SceneStatusSync and true is returned.
        if (!NewsChannelManager.getInstance().canJump2Channel(newsType)) {
            //不允许跳转
            return false;
        }

        SceneStatusSync.jumpToChannel(scene, subscene, newsType);
        return true;
    }

    /**
     * 通用网页跳转
     *
     * @return true成功，false失败
     */
    public static boolean actionJumpUrl(Context context, String url, Bundle extras) {
        // ActionJumpUtil.startWebView as shown always returns true, so this path never returns
        // false; exceptions from starting the activity propagate to the caller.
        return ActionJumpUtil.startWebView(context, url, extras);
    }

    /**
     * The template must be non-null because its scene data is read here; ActionJumpUtil then adds
     * the template JSON to the same Bundle and may rewrite template.u in place.
     */
    public static void actionJumpUrlByTemplate(Context context, TemplateNews template) {
        Bundle extras = new Bundle();
        extras.putString("extra_key_scene_comm_data", template.getSceneCommData().toJsonString());
        ActionJumpUtil.startWebView(context, template, extras);
    }

    /**
     * 相关新闻网页展示
     */
    public static void actionJumpWebByRelateNews(Context context, TemplateRelateNews model) {
        // A null model returns silently; otherwise the scene data goes under the shared scene-data
        // key and ActionJumpUtil adds the model JSON under "key_relateNews".
        if (model == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("extra_key_scene_comm_data", model.getSceneCommData().toJsonString());
        ActionJumpUtil.startWebView(context, model, extras);
    }

    /**
     * 网页跳转
     */
    public static void actionJumpWebByWebInfo(Context context, NewsWebView.WebInfoData model) {
        // No extras are built here, unlike the template variants: ActionJumpUtil takes scene data
        // from model.sceneData when it is present.
        if (model == null) {
            return;
        }
        ActionJumpUtil.startWebView(context, model);
    }

    /**
     * Builds the search page parameters with fixed sdkv "3" and latitude and longtitude "0", plus
     * SDK version, app key, market and scene values; extra must be non-null here, unlike in
     * actionJumpSearchResult.
     */
    public static void actionJumpSearch(Context context, SceneCommData extra) {
        Bundle bundle = new Bundle();
        bundle.putString("sdkv", "3");
        bundle.putString("version", NewsSDK.getVersion());
        bundle.putString("sign", NewsSDK.getAppKey());
        bundle.putString("latitude", "0");
        bundle.putString("longtitude", "0");
        bundle.putInt("scene", extra.scene);
        bundle.putInt("subscene", extra.subscene);
        bundle.putString("market", NewsSDK.getMarket());
        bundle.putString("news_sdk_version", NewsSDK.getNewsSdkVersion());
        //是否使用新闻sdk自己的cloud控制的搜索框内容
        if (CloudDisplayControl.userCustomSerarchContent && !TextUtils.isEmpty(CloudDisplayControl.searchContent)) {
            bundle.putString("search_hint", CloudDisplayControl.searchContent);
        } else {
            bundle.putString("search_hint", "搜你想搜的");
        }
        // An empty referer is sent here, while the search result jump passes the caller's referer.
        bundle.putString("referer", "");
        ActionJumpUtil.startSearchActivity(context, bundle);
    }

    public static void actionJumpSearchResult(Context context, SceneCommData extra, String query, String referer) {
        Bundle bundle = new Bundle();
        bundle.putString("sdkv", "3");
        bundle.putString("version", NewsSDK.getVersion());
        bundle.putString("sign", NewsSDK.getAppKey());
        bundle.putString("latitude", "0");
        bundle.putString("longtitude", "0");
        // A null extra sends scene and subscene 0 instead of failing.
        if (extra == null) {
            bundle.putInt("scene", 0);
            bundle.putInt("subscene", 0);
        } else {
            bundle.putInt("scene", extra.scene);
            bundle.putInt("subscene", extra.subscene);
        }
        bundle.putString("market", NewsSDK.getMarket());
        bundle.putString("news_sdk_version", NewsSDK.getNewsSdkVersion());
        // Query and referer are stored exactly as given, including null.
        bundle.putString("query", query);
        bundle.putString("referer", referer);
        //是否使用新闻sdk自己的cloud控制的搜索框内容
        if (CloudDisplayControl.userCustomSerarchContent && !TextUtils.isEmpty(CloudDisplayControl.searchContent)) {
            bundle.putString("search_hint", CloudDisplayControl.searchContent);
        } else {
            bundle.putString("search_hint", "搜你想搜的");
        }
        // search_type 2 is sent only to the result page, not to the plain search page.
        bundle.putInt("search_type", 2);
        ActionJumpUtil.startSearchResultActivity(context, bundle);
    }

    /**
     * 广告网页展示
     */
    public static void actionJumpAdWebviewWithTemplate(Context context, String url, TemplateBase template, Bundle extras) {
        // A missing Bundle is replaced so the scene data can always be added; when extras is
        // supplied, the caller's own Bundle gains the scene-data entry.
        if (extras == null) {
            extras = new Bundle();
        }

        // The template is optional for ad pages: with null, only the URL and the extras are sent.
        if (template != null) {
            extras.putString("extra_key_scene_comm_data", template.getSceneCommData().toJsonString());
        }
        ActionJumpUtil.startAdWebView(context, url, template, extras);
    }

    /**
     * 应用详细页
     */
    public static void actionJumpAppDetail(Context context, TemplateBase template) {
        Bundle extras = new Bundle();
        extras.putString("extra_key_scene_comm_data", template.getSceneCommData().toJsonString());

        // Uses AppDetailActivity in the app's main process and AppDetialExitActivity in any other
        // process; both get the same template and scene data.
        if (PackageUtil.isMainProcess(context)) {
            ActionJumpUtil.startActivityByTemplate(context, AppDetailActivity.class.getName(), template, extras);
        } else {
            ActionJumpUtil.startActivityByTemplate(context, AppDetialExitActivity.class.getName(), template, extras);
        }
    }

    /**
     * 视频详细页
     */
    public static void actionJumpVideoPageByTemplate(Context context, TemplateBase template, int position) {
        if (template == null) {
            return;
        }
        Bundle extras = new Bundle();
        // Only a positive position is stored, so 0 or a negative value leaves "key_start_position"
        // absent.
        if (position > 0) {
            extras.putInt("key_start_position", position);
        }
        extras.putString("extra_key_scene_comm_data", template.getSceneCommData().toJsonString());
        try {
            // For news templates, tries KuaiSExporter first with an id taken from videoUrl; any
            // exception here, including from the substring below, is swallowed and the
            // NewsVideoPage launch runs.
            if (template instanceof TemplateNews) {
                String videoId = null;
                String videoUrl = ((TemplateNews) template).videoUrl;
                if (!TextUtils.isEmpty(videoUrl)) {
                    String DETAIL_KW = "detail/";
                    int detailIndex = videoUrl.indexOf(DETAIL_KW);
                    if (detailIndex >= 0) {
                        // Takes the 12 characters right after "detail/", e.g.
                        // ".../detail/abcdefghijkl?x" gives "abcdefghijkl"; fewer than 12
                        // remaining characters throw and lead to NewsVideoPage.
                        videoId = videoUrl.substring(detailIndex + DETAIL_KW.length(), detailIndex + DETAIL_KW.length() + 12);
                    }
                }

                // Returns only when an id was found and KuaiSExporter reports success; otherwise
                // the built-in video page opens.
                if (!TextUtils.isEmpty(videoId) && KuaiSExporter.actionJumpKuaiVideo(context, videoId, 0)) {
                    return;
                }
            }
        } catch (Exception e) {
            //do-nothing
        }
        ActionJumpUtil.startActivityByTemplate(context, NewsVideoPage.class.getName(), template, extras);
    }

    /**
     * The caller's Bundle is passed on as the page extras, with no template or scene data added.
     */
    public static void actionJumpVideoPage(Context context, Bundle extras) {
        ActionJumpUtil.startActivityByParams(context, NewsVideoPage.class.getName(), extras);
    }

    /**
     * 图集详细页
     */
    public static void actionJumpImagePageByTemplate(Context context, TemplateBase template) {
        // The template must be non-null; its JSON and its scene data both travel to NewsImagePage.
        Bundle extras = new Bundle();
        extras.putString("extra_key_scene_comm_data", template.getSceneCommData().toJsonString());
        ActionJumpUtil.startActivityByTemplate(context, NewsImagePage.class.getName(), template, extras);
    }

    /**
     * 图集详细页
     */
    public static void actionJumpImagePage(Context context, Bundle extras) {
        ActionJumpUtil.startActivityByParams(context, NewsImagePage.class.getName(), extras);
    }

    /**
     * ActionJumpUtil tries the host's plugin launcher and, if that is unavailable or declines,
     * opens the template as a web page with these same extras.
     */
    public static void actionJumpPlugin(Context context, String pluginName, TemplateNews template) {
        Bundle extras = new Bundle();
        extras.putString("extra_key_scene_comm_data", template.getSceneCommData().toJsonString());
        ActionJumpUtil.startPlugin(context, pluginName, template, extras);
    }

    /**
     * 频道编辑界面
     */
    public static void actionJumpChannelEditorPage(Context context, Bundle extras) {
        ActionJumpUtil.startActivityByParams(context, ChannelEditorPage.class.getName(), extras);
    }

    /**
     * 进入评论详情页面
     */
    public static void actionJumpCommentInfoPage(Context context, Bundle extras) {
        ActionJumpUtil.startActivityByParams(context, CommentInfoPage.class.getName(), extras);
    }

    /**
     * 进入子频道编辑界面
     */
    public static void actionJumpSubChannelPage(Context activity, Bundle extras) {
        // The parameter is typed Context despite its name; any Context works because
        // ActionJumpUtil adds FLAG_ACTIVITY_NEW_TASK on the Intent route.
        ActionJumpUtil.startActivityByParams(activity, SubChannelActivity.class.getName(), extras);
    }

    /**
     * 进入切换城市界面
     */
    public static void actionJumpCityListPage(Context context, Bundle extras) {
        ActionJumpUtil.startActivityByParams(context, CityListActivity.class.getName(), extras);
    }
}
