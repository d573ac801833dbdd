/*
 * Static entry points that carry out a news card action and return whether it was carried out.
 * Page actions pack the template and scene data as JSON into a Bundle and go through startPage.
 * startPage first offers the launch to the host's StartActivityInterface, then falls back to an
 * explicit Intent. Like, dislike and favourite write the new status to NewsStatusPersistence
 * before the network or host call, so the UI can read it at once; only the favourite path rolls it
 * back on failure. Share hands a Bundle to the host's ShareInterface.
 */
package com.qihoo360.newssdk.control.action;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.FavouriteInterface;
import com.qihoo360.newssdk.export.ShareInterface;
import com.qihoo360.newssdk.export.StartActivityInterface;
import com.qihoo360.newssdk.protocol.ZanCaiManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;
import com.qihoo360.newssdk.utils.FavouriteUtil;
import com.qihoo360.newssdk.utils.LogX;

import java.util.Map;

/**
 * 新闻卡片上的动作：打开新闻、赞/踩、评论、收藏、分享。返回 true 表示动作已执行。
 * 页面按类名启动（与 view.action.ActionJumpUtil 相同：先交给宿主的 StartActivityInterface，宿主不处理时直接启动）。
 */
public class ActionBuilder {

    private static final String TAG = "ActionBuilder";

    /** 动作来源：头条样式的卡片 */
    public static final int ACTION_TYPE_FORM_TOUTIAO = 1;

    private static final String PAGE_NEWS_WEB = "com.qihoo360.newssdk.page.NewsWebViewPage";
    private static final String PAGE_NEWS_NATIVE_WEB = "com.qihoo360.newssdk.page.NewsNativeWebPage";
    private static final String PAGE_COMMENT = "com.qihoo360.newssdk.page.CommentInfoPage";

    /** 收藏失败时的提示框按钮 */
    public interface DialogListener {
        void onPositiveButton();

        void onNegativeButton();

        void onDismiss();
    }

    /**
     * 打开新闻：relatestyle 为 1、2 且支持原生页时进原生页，否则进网页
     */
    public static boolean runAction(Context context, TemplateBase template, int actionType) {
        // Only the headline card source with a TemplateNews is handled; anything else returns
        // false without starting a page.
        if (context == null || actionType != ACTION_TYPE_FORM_TOUTIAO || !(template instanceof TemplateNews)) {
            return false;
        }
        TemplateNews news = (TemplateNews) template;
        Bundle extras = new Bundle();
        // The destination page rebuilds the template and scene data from these JSON strings.
        extras.putString("extra_key_initial_template", news.toJsonString());
        extras.putString("extra_key_scene_comm_data", news.getSceneCommData().toJsonString());
        String page = PAGE_NEWS_WEB;
        // An empty u keeps the web page, since there is no query to read.
        if (NewsSDK.isSupportNativeWeb() && !TextUtils.isEmpty(news.u)) {
            // Example: a u ending in ?relatestyle=2 selects the native page, while relatestyle=3
            // or a missing parameter keeps the web page.
            String style = Uri.parse(news.u).getQueryParameter("relatestyle");
            if ("1".equals(style) || "2".equals(style)) {
                page = PAGE_NEWS_NATIVE_WEB;
            }
        }
        return startPage(context, page, extras);
    }

    /**
     * 赞：已赞时取消（DO_CANCEL_ZAN），否则赞（由踩转赞也是 DO_ZAN）；新状态先保存（1 已赞，0 无），结果交给 listener
     */
    public static boolean runActionZan(Context context, TemplateNews template, Bundle extras, ZanCaiManager.ResponseListener listener) {
        return runZanCai(context, template, 1, ZanCaiManager.DO_ZAN, ZanCaiManager.DO_CANCEL_ZAN, listener);
    }

    /**
     * 踩：已踩时取消（DO_CANCEL_CAI），否则踩；新状态先保存（2 已踩，0 无）
     */
    public static boolean runActionCai(Context context, TemplateNews template, Bundle extras, ZanCaiManager.ResponseListener listener) {
        return runZanCai(context, template, 2, ZanCaiManager.DO_CAI, ZanCaiManager.DO_CANCEL_CAI, listener);
    }

    private static boolean runZanCai(Context context, TemplateNews template, int status, int doAction, int cancelAction,
                                     ZanCaiManager.ResponseListener listener) {
        if (context == null || template == null || TextUtils.isEmpty(template.uniqueid)) {
            return false;
        }
        // Zan and cai share one stored value per uniqueid (0 none, 1 zan, 2 cai). Acting on a card
        // already in this status cancels it, and acting from the other status overwrites it.
        // Example: stored 2, then runActionZan: 2 != 1, so 1 is saved and DO_ZAN is sent.
        boolean cancel = NewsStatusPersistence.getZanCaiStatus(template.uniqueid) == status;
        // Saved before the request and not reverted here; the request's outcome only reaches the
        // listener.
        NewsStatusPersistence.setZanCaiStatus(template.uniqueid, cancel ? 0 : status);
        ZanCaiManager.addZanCai(context, template.rawurl, template.t, "list", cancel ? cancelAction : doAction, listener);
        return true;
    }

    /**
     * 打开新闻的全部评论页；extras 并入页面参数
     */
    public static boolean runActionComment(Context context, TemplateNews template, Bundle extras) {
        if (context == null || template == null) {
            return false;
        }
        // The fixed page options go in first, so keys with the same names in extras override them.
        Bundle b = new Bundle();
        b.putInt("comment_info_page_loadtype", 1);
        b.putString("comment_info_page_rawurl", template.rawurl);
        b.putBoolean("comment_info_page_input_outtype", false);
        b.putString("extra_key_scene_comm_data", template.getSceneCommData().toJsonString());
        if (extras != null) {
            b.putAll(extras);
        }
        return startPage(context, PAGE_COMMENT, b);
    }

    /**
     * 收藏或取消收藏（按 rawurl 下保存的收藏状态）。template.isFavorite 置为动作前的状态，调用方据此更新图标；
     * 宿主收藏失败时保存的状态退回，并弹框让用户重试（确定）或放弃（取消）
     */
    public static boolean runActionFavorite(final Context context, final TemplateNews template, final DialogListener listener) {
        final FavouriteInterface favouriteInterface = NewsSDK.getFavouriteInterface();
        if (context == null || template == null || favouriteInterface == null) {
            return false;
        }
        // Any stored value other than 1, including no stored value, makes this action an add.
        final boolean add = NewsStatusPersistence.getLikeStatus(template.rawurl) != 1;
        // isFavorite holds the state from before this action: false when adding, true when
        // removing.
        template.isFavorite = !add;
        // Optimistic update, rolled back below if the host reports failure.
        NewsStatusPersistence.setLikeStatus(template.rawurl, add ? 1 : 0);
        FavouriteInterface.FavouriteListener resultListener = new FavouriteInterface.FavouriteListener() {
            @Override
            public void onFavourite(Map<String, Object> args, boolean success) {
                // The default favourite and cancelfavourite in FavouriteInterface always report
                // success, so the rollback runs only for hosts that override them.
                if (success) {
                    return;
                }
                // Restores the stored state from before this action.
                NewsStatusPersistence.setLikeStatus(template.rawurl, add ? 0 : 1);
                // A failed removal only shows a toast; only a failed add offers the retry dialog.
                if (!add) {
                    Toast.makeText(context, "取消收藏失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                new AlertDialog.Builder(context).setMessage("收藏失败，是否重试？")
                        .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry runs the whole action again; because the stored state was
                                // restored, it again resolves to an add.
                                runActionFavorite(context, template, listener);
                                if (listener != null) {
                                    listener.onPositiveButton();
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onNegativeButton();
                                }
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (listener != null) {
                                    listener.onDismiss();
                                }
                            }
                        }).show();
            }
        };
        if (add) {
            favouriteInterface.favourite(FavouriteUtil.buildArgs(template), resultListener);
        } else {
            favouriteInterface.cancelfavourite(FavouriteUtil.buildArgs(template), resultListener);
        }
        return true;
    }

    /**
     * 交给宿主分享；share_source 作为分享来源
     */
    public static boolean runActionShare(Context context, TemplateNews template) {
        ShareInterface shareInterface = NewsSDK.getShareInterface();
        if (context == null || template == null || shareInterface == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString(ShareInterface.KEY_SHARE_TITLE, template.t);
        bundle.putString(ShareInterface.KEY_SHARE_URL, template.u);
        // Falls back to the title when there is no description, and to i when bimg is empty.
        bundle.putString(ShareInterface.KEY_SHARE_DESCRIPTION, TextUtils.isEmpty(template.description) ? template.t : template.description);
        bundle.putString(ShareInterface.KEY_SHARE_BIGIMAGEURL, TextUtils.isEmpty(template.bimg) ? template.i : template.bimg);
        bundle.putString(ShareInterface.KEY_SHARE_FROM, template.share_source);
        shareInterface.doShare(context, bundle);
        return true;
    }

    private static boolean startPage(Context context, String pageName, Bundle extras) {
        // If the host interface is missing or returns false, the code goes on to the direct launch
        // below.
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
            if (startActivityInterface != null
                    && startActivityInterface.startActivity(context, NewsSDK.getPkgName(), pageName, extras)) {
                return true;
            }
        }
        // Any exception from building or starting the Intent, such as no activity with that class
        // name, is logged and reported as false.
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(NewsSDK.getPkgName(), pageName));
            intent.putExtras(extras);
            // NEW_TASK is needed when the context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogX.logDebug(TAG, "start " + pageName + " failed: " + e);
            return false;
        }
    }
}
