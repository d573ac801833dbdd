/*
 * Handles a click on an H5-hosted ad card by reading the first item of an app template or an Mv
 * template and choosing an action from the item's type fields and the click type. The possible
 * actions are download, pause, open, detail page or ad landing. The app and Mv paths mirror each
 * other: a handle method first corrects the item's status from an installed-package check, then
 * maps that status to a download (behind a confirmation popup when not on Wi-Fi), a pause or an
 * open. Reports are sent along the way, some of them only once, guarded by boolean flags stored on
 * the template itself. Deduplication therefore holds only while the same template object is passed
 * in for repeated clicks.
 */
package com.qihoo360.newssdk.apull.h5Ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.ApullConst;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertDialogPopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullCmdHandle;
import com.qihoo360.newssdk.apull.view.utils.ApullDownloadUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;
import com.qihoo360.newssdk.video.net.Logger;

import java.util.List;

/**
 * Holds only static methods and constants; all per-ad state lives on the template and item objects
 * passed in, and some of it is changed here.
 */
public class H5ApullClickUtil {

    private static final String TAG = "H5ApullClickUtil";

    /**
     * Click origin codes passed as clickType: a button click skips the banner_click routing, an
     * image click never pauses a running download, and a close click is ignored.
     */
    public static final int CLICK_TYPE_IMAGE = 1;
    public static final int CLICK_TYPE_BUTTON = 2;
    public static final int CLICK_TYPE_CLOSE = 3;

    /**
     * Only the first element of app_list or mv_list is used; a null model, a null or empty list,
     * or any other template subclass does nothing. For example, an app item with form_type 0 and
     * banner_click 2 goes to handleAppDetailClick when the image is clicked, but to handleAppClick
     * when the button is clicked.
     */
    public static void h5ApullClick(final Activity activity, final ApullTemplateBase model, final int clickType) {
        if (model == null) {
            return;
        }

        // can close directly
        if (clickType == CLICK_TYPE_CLOSE) {
            return;
        }

        if (model instanceof TemplateApullApp) {
            final TemplateApullApp templateApullApp = (TemplateApullApp) model;
            if (templateApullApp.app_list == null || templateApullApp.app_list.size() < 1) {
                return;
            }
            final ApullAppItem appItem = templateApullApp.app_list.get(0);
            // form_type 0 takes the status-driven app flow, form_type 1 goes to handleAdClick, and
            // any other value does nothing.
            if (appItem.form_type == 0) {
                if (clickType == CLICK_TYPE_BUTTON) {
                    handleAppClick(activity, templateApullApp, appItem, clickType);
                    return;
                }
                // Non-button clicks follow banner_click: 1 and 4 act like the button, 2 and 3 open
                // the detail page, and 0 or any unlisted value does nothing.
                if (appItem.banner_click == 0) {
                    // do nothing
                } else if (appItem.banner_click == 1) {
                    handleAppClick(activity, templateApullApp, appItem, clickType);
                } else if (appItem.banner_click == 2) {
                    handleAppDetailClick(activity, templateApullApp, appItem);
                } else if (appItem.banner_click == 3) {
                    handleAppDetailClick(activity, templateApullApp, appItem);
                } else if (appItem.banner_click == 4) {
                    handleAppClick(activity, templateApullApp, appItem, clickType);
                }
            } else if (appItem.form_type == 1) {
                handleAdClick(activity, templateApullApp, appItem);
            }
        } else if (model instanceof TemplateApullMv) {
            final TemplateApullMv templateApullMv = (TemplateApullMv) model;
            if (templateApullMv.mv_list == null || templateApullMv.mv_list.size() < 1) {
                return;
            }
            final ApullMvItem mvItem = templateApullMv.mv_list.get(0);
            // interaction_type 3 takes the Mv app flow and 2 the ad flow; the banner_click mapping
            // below matches the app branch value for value.
            if (mvItem.interaction_type == 3) {
                if (clickType == CLICK_TYPE_BUTTON) {
                    handleAppMvClick(activity, templateApullMv, mvItem, clickType);
                    return;
                }
                if (mvItem.banner_click == 0) {
                    // do nothing
                } else if (mvItem.banner_click == 1) {
                    handleAppMvClick(activity, templateApullMv, mvItem, clickType);
                } else if (mvItem.banner_click == 2) {
                    handleAppMvDetailClick(activity, templateApullMv, mvItem);
                } else if (mvItem.banner_click == 3) {
                    handleAppMvDetailClick(activity, templateApullMv, mvItem);
                } else if (mvItem.banner_click == 4) {
                    handleAppMvClick(activity, templateApullMv, mvItem, clickType);
                }
            } else if (mvItem.interaction_type == 2) {
                handleAdMvClick(activity, templateApullMv, mvItem);
            }
        }
    }

    /**
     * Image clicks during a running download return early, so only the button can pause. A status
     * outside the three groups below leads to no action.
     */
    private static void handleAppClick(final Activity activity, final TemplateApullApp templateApullApp, final ApullAppItem appItem, int clickType) {
        // This must run before the status dispatch so that an installed package is opened rather
        // than downloaded again. It needs filter_type 0, and the new status is written onto the
        // shared item, so it persists for later clicks.
        if (!TextUtils.isEmpty(appItem.pkgname)
                && PackageUtil.isPkgInstalled(NewsSDK.getContext(), appItem.pkgname)
                && appItem.filter_type == 0) {
            // rectify app status
            appItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
        }

        // Idle, interrupted, failed and finished-but-not-installed states all go through the
        // network-aware download path, which may still ask the user before starting.
        if (appItem.status == ApullConst.STATUS_TYPE_DOWNLOAD
                || appItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED
                || appItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED
                || appItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_DELETED
                || appItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FAILED
                || appItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED
                || appItem.status == ApullConst.STATUS_TYPE_INSTALL
                || appItem.status == ApullConst.STATUS_TYPE_INSTALL_FAILED) {
            startDownloadAppWithTips(activity, templateApullApp, appItem);
        } else if ((appItem.status == ApullConst.STATUS_TYPE_DOWNLOADING || appItem.status == ApullConst.STATUS_TYPE_UPDATE_PROGRESS)) {
            if (clickType == CLICK_TYPE_IMAGE) {
                return;
            }
            pauseDownloadApp(activity, templateApullApp, appItem);
        } else if (appItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED) {
            openApp(activity, templateApullApp, appItem);
        }
    }

    /**
     * Has no once-only flag, so the detail report is sent on every click before the jump.
     */
    private static void handleAppDetailClick(Activity activity, TemplateApullApp templateApullApp, ApullAppItem appItem) {
        Logger.d(TAG, "handleAppDetailClick");

        ApullReportManager.reportApullSspAppDetail(NewsSDK.getContext(), templateApullApp);

        ApullActionJump.actionJumpAppDetail(NewsSDK.getContext(), templateApullApp);
    }

    /**
     * The SSP and DJ click reports go out only on the first click for this template, guarded by
     * click_reported. The command in ad_extra_info is applied on every click.
     */
    private static void handleAdClick(Activity activity, TemplateApullApp templateApullApp, ApullAppItem appItem) {
        Logger.d(TAG, "handleAdClick");
        if (!templateApullApp.click_reported) {
            templateApullApp.click_reported = true;

            ApullReportManager.reportApullSspAppClick(NewsSDK.getContext(), templateApullApp);

            ApullReportManager.reportApullDjAppClick(NewsSDK.getContext(), templateApullApp);
        }
        ApullCmdHandle.applyCmd(NewsSDK.getContext(), appItem.ad_extra_info, templateApullApp, appItem);
    }

    /**
     * On Wi-Fi the download starts at once. On any other connected network it starts only from
     * onClickOk of the popup, and Cancel leaves everything unchanged. With no connection only a
     * toast is shown.
     */
    private static void startDownloadAppWithTips(final Activity activity, final TemplateApullApp templateApullApp, final ApullAppItem appItem) {
        if (NetUtil.isConnected(NewsSDK.getContext())) {
            if (NetUtil.isWifiConnected(NewsSDK.getContext())) {
                startDownloadApp(activity, templateApullApp, appItem);
            } else {
                final String tipsTitle = NewsSDK.getContext().getString(R.string.tips_title);
                final String tipsBody = NewsSDK.getContext().getString(R.string.tips_body_start_download);
                final ApullAlertDialogPopupWindow dialogPopupWindow = new ApullAlertDialogPopupWindow(NewsSDK.getContext(), tipsTitle, tipsBody, new ApullAlertDialogPopupWindow.AlertListener() {
                    @Override
                    public void onClickOk() {
                        startDownloadApp(activity, templateApullApp, appItem);
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });
                // Any failure to show the popup is swallowed; the download then never starts,
                // because only onClickOk can start it.
                try {
                    dialogPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                } catch (Exception e) {
                    // do nothing
                }
            }
        } else {
            Toast.makeText(activity, R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The pause report is sent once per template through paused_reported, while the pause itself
     * is issued on every call.
     */
    private static void pauseDownloadApp(Activity activity, TemplateApullApp templateApullApp, ApullAppItem appItem) {
        if (!templateApullApp.paused_reported) {
            templateApullApp.paused_reported = true;
            ApullReportManager.reportApullSspAppPaused(NewsSDK.getContext(), templateApullApp);
        }
        ApullDownloadUtil.pauseDownloadApp(NewsSDK.getContext(), templateApullApp, appItem);
        try {
            // This runs after the pause has been issued, so a failure while formatting the app
            // name into the message or showing the toast only loses the notice.
            String str = NewsSDK.getContext().getResources().getString(R.string.newssdk_app_pause_downloading, appItem.app_name);
            Toast.makeText(NewsSDK.getContext(), str, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Shares click_reported with handleAdClick, so a click already reported by either path is not
     * reported again by the other. The download is started on every call regardless.
     */
    static void startDownloadApp(Activity activity, TemplateApullApp templateApullApp, ApullAppItem appItem) {
        if (!templateApullApp.click_reported) {
            templateApullApp.click_reported = true;
            ApullReportManager.reportApullSspAppClick(NewsSDK.getContext(), templateApullApp);

            ApullReportManager.reportApullDjAppClick(NewsSDK.getContext(), templateApullApp);
        }
        ApullDownloadUtil.startDownloadApp(NewsSDK.getContext(), templateApullApp, appItem);

        try {
            String str = NewsSDK.getContext().getResources().getString(R.string.newssdk_app_start_downloading, appItem.app_name);
            Toast.makeText(NewsSDK.getContext(), str, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * The opened report is sent once per template. The command in ad_extra_info takes priority,
     * and only when applyCmd returns false does it fall back to the package's launch intent.
     * FLAG_ACTIVITY_NEW_TASK lets startActivity run on the SDK context, which need not be an
     * Activity.
     */
    protected static void openApp(Activity activity, TemplateApullApp templateApullApp, ApullAppItem appItem) {
        if (!templateApullApp.opened_reported) {
            templateApullApp.opened_reported = true;
            ApullReportManager.reportApullSspAppOpened(NewsSDK.getContext(), templateApullApp);
        }
        boolean applyResult = ApullCmdHandle.applyCmd(NewsSDK.getContext(), appItem.ad_extra_info, templateApullApp, appItem);
        Log.d("H5ApullClickUtil", "openApp applyResult:" + applyResult);
        if (!applyResult) {
            try {
                Intent intent = new Intent();
                // getLaunchIntentForPackage returns null for a package without a launcher entry;
                // setFlags then throws into the catch, so nothing opens.
                intent = NewsSDK.getContext().getPackageManager().getLaunchIntentForPackage(appItem.pkgname);
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                NewsSDK.getContext().startActivity(intent);
                Log.d("H5ApullClickUtil", "openApp pkgname:" + appItem.pkgname);
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * Both Mv click reports fire on every call, with no once-only flag. Navigation happens only
     * for interaction_type 2 with a non-empty url, and a non-empty deeplink is tried before the
     * url.
     */
    private static void handleAdMvClick(Activity activity, TemplateApullMv templateApullMv, ApullMvItem mvItem) {
        Logger.d(TAG, "onBtnClick");
        if (templateApullMv == null || templateApullMv.mv_list == null || templateApullMv.mv_list.size() <= 0) {
            return;
        }
        Logger.d(TAG, mvItem.toString());
        Logger.d(TAG, "" + mvItem.interaction_type);
        if (mvItem.interaction_object != null) {
            Logger.d(TAG, mvItem.interaction_object.toString());
            Logger.d(TAG, mvItem.interaction_object.url);
        }
        Logger.d(TAG, "" + mvItem.open_type);
        if (mvItem.interaction_object != null) {
            Logger.d(TAG, mvItem.interaction_object.url);
        }

        ApullReportManager.reportApullMvClick(NewsSDK.getContext(), templateApullMv);
        ApullReportManager.reportApullSspMvClick(NewsSDK.getContext(), templateApullMv);

        if (mvItem.interaction_type == 2) {
            if (mvItem.interaction_object != null && !TextUtils.isEmpty(mvItem.interaction_object.url)) {
                // prefer the deeplink when some activity can handle it
                if (!TextUtils.isEmpty(mvItem.interaction_object.deeplink)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(mvItem.interaction_object.deeplink));
                    final PackageManager packageManager = NewsSDK.getContext().getPackageManager();
                    // Checking for a matching activity first avoids starting an intent nobody can
                    // handle. With no match, control falls through to the open_type handling of
                    // the url.
                    final List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (infos != null && infos.size() > 0) {
                        NewsSDK.getContext().startActivity(intent);
                        return;
                    }
                }
                // open_type 0 and 1 both open the url in the SDK's ad webview together with the
                // template, and 2 hands it to an external viewer. Any other value navigates
                // nowhere, although the reports were already sent.
                switch (mvItem.open_type) {
                    case 0: {
                        ApullActionJump.actionJumpAdWebviewWithTemplate(NewsSDK.getContext(), mvItem.interaction_object.url, templateApullMv);
                        break;
                    }

                    case 1: {
                        ApullActionJump.actionJumpAdWebviewWithTemplate(NewsSDK.getContext(), mvItem.interaction_object.url, templateApullMv);
                        break;
                    }

                    case 2: {
                        // No installed app may accept the url, so a failed start is caught and the
                        // click ends silently.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse(mvItem.interaction_object.url));
                            NewsSDK.getContext().startActivity(intent);
                        } catch (Exception e) {
                            // do nothing
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Follows the same steps as handleAppClick for Mv items, reading package_name instead of
     * pkgname, with the same status groups and the same image-click rule.
     */
    private static void handleAppMvClick(final Activity activity, final TemplateApullMv templateApullMv, final ApullMvItem mvItem, int clickType) {
        Logger.d(TAG, "handleAppClick");
        if (!TextUtils.isEmpty(mvItem.package_name) && PackageUtil.isPkgInstalled(NewsSDK.getContext(), mvItem.package_name)
                && mvItem.filter_type == 0) {
            // rectify app status
            mvItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
        }

        if (mvItem.status == ApullConst.STATUS_TYPE_DOWNLOAD
                || mvItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED
                || mvItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED
                || mvItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_DELETED
                || mvItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FAILED
                || mvItem.status == ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED
                || mvItem.status == ApullConst.STATUS_TYPE_INSTALL
                || mvItem.status == ApullConst.STATUS_TYPE_INSTALL_FAILED) {
            startDownloadAppMvWithTips(activity, templateApullMv, mvItem);
        } else if ((mvItem.status == ApullConst.STATUS_TYPE_DOWNLOADING || mvItem.status == ApullConst.STATUS_TYPE_UPDATE_PROGRESS)) {
            if (clickType == CLICK_TYPE_IMAGE) {
                return;
            }
            pauseDownloadAppMv(activity, templateApullMv, mvItem);
        } else if (mvItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED) {
            openAppMv(activity, templateApullMv, mvItem);
        }
    }

    /**
     * Sends both the detail report and the general Mv click report on every call, before jumping
     * to the detail page.
     */
    private static void handleAppMvDetailClick(final Activity activity, final TemplateApullMv templateApullMv, final ApullMvItem mvItem) {
        Logger.d(TAG, "handleAppDetailClick");

        ApullReportManager.reportApullSspDetail(NewsSDK.getContext(), templateApullMv);
        ApullReportManager.reportApullMvClick(NewsSDK.getContext(), templateApullMv);

        ApullActionJump.actionJumpAppDetail(NewsSDK.getContext(), templateApullMv);
    }

    /**
     * Same Wi-Fi, confirmation and offline logic as startDownloadAppWithTips, except that the
     * popup is built from the Activity rather than the SDK context.
     */
    private static void startDownloadAppMvWithTips(final Activity activity, final TemplateApullMv templateApullMv, final ApullMvItem mvItem) {
        if (NetUtil.isConnected(NewsSDK.getContext())) {
            if (NetUtil.isWifiConnected(NewsSDK.getContext())) {
                startDownloadAppMv(activity, templateApullMv, mvItem);
            } else {
                final String tipsTitle = NewsSDK.getContext().getString(R.string.tips_title);
                final String tipsBody = NewsSDK.getContext().getString(R.string.tips_body_start_download);
                final ApullAlertDialogPopupWindow dialogPopupWindow = new ApullAlertDialogPopupWindow(activity, tipsTitle, tipsBody, new ApullAlertDialogPopupWindow.AlertListener() {
                    @Override
                    public void onClickOk() {
                        startDownloadAppMv(activity, templateApullMv, mvItem);
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });
                try {
                    dialogPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                } catch (Exception e) {
                    // do nothing
                }
            }
        } else {
            Toast.makeText(activity, R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * All three reports are sent on every call with no click_reported check, so confirming the
     * popup twice reports twice.
     */
    static void startDownloadAppMv(Activity activity, TemplateApullMv templateApullMv, ApullMvItem mvItem) {
        ApullReportManager.reportApullSspMvClick(NewsSDK.getContext(), templateApullMv);
        ApullReportManager.reportApullMvClick(NewsSDK.getContext(), templateApullMv);
        ApullReportManager.reportApullMvBeginDownload(NewsSDK.getContext(), templateApullMv);

        ApullDownloadUtil.startDownloadApp(NewsSDK.getContext(), templateApullMv, mvItem);
        try {
            String str = NewsSDK.getContext().getResources().getString(R.string.newssdk_app_start_downloading, mvItem.app_name);
            Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * The pause report is sent once per template through paused_reported; the pause and the toast
     * happen on every call.
     */
    private static void pauseDownloadAppMv(Activity activity, TemplateApullMv templateApullMv, ApullMvItem mvItem) {
        if (!templateApullMv.paused_reported) {
            templateApullMv.paused_reported = true;
            ApullReportManager.reportApullSspMvPaused(NewsSDK.getContext(), templateApullMv);
        }
        ApullDownloadUtil.pauseDownloadApp(NewsSDK.getContext(), templateApullMv, mvItem);
        try {
            String str = NewsSDK.getContext().getResources().getString(R.string.newssdk_app_pause_downloading, mvItem.app_name);
            Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Unlike openApp, the opened report is sent on every call; the command-first fallback to the
     * launch intent is the same, including the silent failure when no launch intent exists.
     */
    protected static void openAppMv(Activity activity, TemplateApullMv templateApullMv, ApullMvItem mvItem) {
        ApullReportManager.reportApullSspMvOpened(NewsSDK.getContext(), templateApullMv);
        boolean applyResult = ApullCmdHandle.applyCmd(NewsSDK.getContext(), mvItem.ad_extra_info, templateApullMv, mvItem);
        Logger.d(TAG, "openApp applyResult:" + applyResult);
        if (!applyResult) {
            try {
                Intent intent = new Intent();
                intent = NewsSDK.getContext().getPackageManager().getLaunchIntentForPackage(mvItem.package_name);
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                NewsSDK.getContext().startActivity(intent);
                Logger.d(TAG, "openApp package_name:" + mvItem.package_name);
            } catch (Exception e) {
                // do nothing
            }
        }
    }
}
