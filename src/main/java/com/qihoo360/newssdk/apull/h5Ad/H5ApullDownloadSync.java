/*
 * Turns download and install events, keyed by download id, into JSON button updates for an H5 ad
 * page, and separately reports finished downloads and installs once per ad. Templates are kept in
 * a static map by download id. Each status callback looks up the template, writes a new status
 * onto the first app or mv item, and passes it to a per-type method that picks a button label and
 * style or a progress value. Those methods build a JSON payload and hand it, with the template's
 * download id, to the DownloadSyncListener. A single static DownloadSync, registered with
 * DownloadSatusManager on every constructor call, posts finish and install events to a lazily
 * created LoopHandler after a random delay under five seconds, where the report is sent at most
 * once per template through flags on it.
 */
package com.qihoo360.newssdk.apull.h5Ad;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.ApullConst;
import com.qihoo360.newssdk.apull.control.sync.DownloadSatusManager;
import com.qihoo360.newssdk.apull.control.sync.DownloadSyncInterface;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.view.utils.ApullCmdHandle;
import com.qihoo360.newssdk.apull.view.utils.ApullTextPatchUtil;
import com.qihoo360.newssdk.video.net.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Instances differ only in their listener. The template map, the handler and the reporting sync
 * are static and shared by all instances, so a template added through one instance is visible to
 * every other.
 */
public class H5ApullDownloadSync implements DownloadSyncInterface {

    private static final String TAG = "H5ApullDownloadSync";

    //key 为downloadid
    public static Map<String, ApullTemplateBase> mTemplates = new HashMap<>();

    /**
     * One shared reporting listener. Because it is static, every constructor registers this same
     * object rather than a new one per instance.
     */
    private static final DownloadSync downloadSync = new DownloadSync();

    /**
     * Created on first use inside DownloadSync's finish or install callbacks. The no-argument
     * Handler constructor binds it to the Looper of whichever thread makes that first call, and
     * every later delayed report runs on that thread.
     */
    private static LoopHandler mHandler;

    /**
     * Receives every JSON payload built by this instance. The update methods check it for null, so
     * it may be null, and the updates are then built but dropped.
     */
    public DownloadSyncListener mDownListener;

    /**
     * Registration happens on each construction, before the listener is stored. Only the static
     * reporting sync is passed to DownloadSatusManager here, not this instance.
     */
    public H5ApullDownloadSync(DownloadSyncListener downloadSyncListener) {
        DownloadSatusManager.register(downloadSync);
        this.mDownListener = downloadSyncListener;
    }

    /**
     * The text callback receives the payload built by updateH5ApullAppText or updateH5ApullMvText,
     * and the progress callback the one built by the progress methods. In both, the first argument
     * is the template's downloadid field.
     */
    public interface DownloadSyncListener {
        void h5UpdateApullText(String url, String text);

        void h5UpdateApullProgress(String url, String text);
    }

    /**
     * Empty ids and null templates are ignored. A second template under the same id replaces the
     * first, and this class never removes entries.
     */
    public void addTemplate(String downloadid, ApullTemplateBase apullTemplateBase) {
        if (!TextUtils.isEmpty(downloadid) && apullTemplateBase != null) {
            mTemplates.put(downloadid, apullTemplateBase);
        }
    }

    /**
     * Returns null for an unknown id. A null id goes straight to HashMap, which accepts null keys.
     */
    public ApullTemplateBase getTemplate(String downloadid) {
        return mTemplates.get(downloadid);
    }

    /**
     * 开始下载回调
     */
    @Override
    public void onDownload(final String downloadId) {
        // All status callbacks share one shape: ignore an empty id, find the template, change only
        // the first item of its app_list or mv_list, then let updateApullAppText or
        // updateApullMvText turn the new status into a button update. Ids with no registered
        // template, and templates of any other type, only reach the log line.
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        ApullTemplateBase itemBase = mTemplates.get(downloadId);
        if (itemBase != null) {
            if (itemBase instanceof TemplateApullApp) {
                TemplateApullApp app = (TemplateApullApp) itemBase;
                // get(0) needs a non-empty list. A null first entry skips the update.
                ApullAppItem item = app.app_list.get(0);
                if (item != null) {
                    // Status 1 is the started state.
                    item.status = ApullConst.STATUS_TYPE_DOWNLOAD;
                    updateApullAppText(app, item);
                }
            } else if (itemBase instanceof TemplateApullMv) {
                TemplateApullMv app = (TemplateApullMv) itemBase;
                ApullMvItem item = app.mv_list.get(0);
                if (item != null) {
                    item.status = ApullConst.STATUS_TYPE_DOWNLOAD;
                    updateApullMvText(app, item);
                }
            }
        }

        Logger.d(TAG, "onDownload");
    }

    /**
     * 下载进度更新回调
     */
    @Override
    public void onProgressUpdate(final String downloadId, final int progress, final String filePath) {
        // The raw progress value is stored on the item before the update, because the
        // UPDATE_PROGRESS branch reads item.progress rather than this argument. For example,
        // progress 42 ends up sent as {"adId":<downloadid>,"progress":42}.
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        ApullTemplateBase itemBase = mTemplates.get(downloadId);
        if (itemBase != null) {
            if (itemBase instanceof TemplateApullApp) {
                TemplateApullApp app = (TemplateApullApp) itemBase;
                ApullAppItem item = app.app_list.get(0);
                if (item != null) {
                    item.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
                    item.progress = progress;
                    updateApullAppText(app, item);
                }
            } else if (itemBase instanceof TemplateApullMv) {
                TemplateApullMv app = (TemplateApullMv) itemBase;
                ApullMvItem item = app.mv_list.get(0);
                if (item != null) {
                    item.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
                    item.progress = progress;
                    updateApullMvText(app, item);
                }
            }
        }

        Logger.d(TAG, "onProgressUpdate");
    }

    /**
     * 下载结束回调
     */
    @Override
    public void onDownloadFinished(String downloadId, String filePath) {
        // Only the button state changes here. The once-only downloaded report is sent by
        // DownloadSync's own onDownloadFinished through LoopHandler, not by this method.
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        ApullTemplateBase itemBase = mTemplates.get(downloadId);
        if (itemBase != null) {
            if (itemBase instanceof TemplateApullApp) {
                TemplateApullApp app = (TemplateApullApp) itemBase;
                ApullAppItem item = app.app_list.get(0);
                if (item != null) {
                    item.status = ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED;
                    updateApullAppText(app, item);
                }
            } else if (itemBase instanceof TemplateApullMv) {
                TemplateApullMv app = (TemplateApullMv) itemBase;
                ApullMvItem item = app.mv_list.get(0);
                if (item != null) {
                    item.status = ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED;
                    updateApullMvText(app, item);
                }
            }
        }

        Logger.d(TAG, "onDownloadFinished");
    }

    /**
     * 下载失败回调
     */
    @Override
    public void onDownloadFailed(String downloadId, int errorCode) {
        // The error code is not stored. Every failure leads to the same download label as a fresh
        // item.
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        ApullTemplateBase itemBase = mTemplates.get(downloadId);
        if (itemBase != null) {
            if (itemBase instanceof TemplateApullApp) {
                TemplateApullApp app = (TemplateApullApp) itemBase;
                ApullAppItem item = app.app_list.get(0);
                if (item != null) {
                    item.status = ApullConst.STATUS_TYPE_DOWNLOAD_FAILED;
                    updateApullAppText(app, item);
                }
            } else if (itemBase instanceof TemplateApullMv) {
                TemplateApullMv app = (TemplateApullMv) itemBase;
                ApullMvItem item = app.mv_list.get(0);
                if (item != null) {
                    item.status = ApullConst.STATUS_TYPE_DOWNLOAD_FAILED;
                    updateApullMvText(app, item);
                }
            }
        }

        Logger.d(TAG, "onDownloadFailed");
    }

    /**
     * 下载暂停回调
     */
    @Override
    public void onDownloadPaused(String downloadId) {
        // A paused item is shown with the resume label and button style 0.
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        ApullTemplateBase itemBase = mTemplates.get(downloadId);
        if (itemBase != null) {
            if (itemBase instanceof TemplateApullApp) {
                TemplateApullApp app = (TemplateApullApp) itemBase;
                ApullAppItem item = app.app_list.get(0);
                if (item != null) {
                    item.status = ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED;
                    updateApullAppText(app, item);
                }
            } else if (itemBase instanceof TemplateApullMv) {
                TemplateApullMv app = (TemplateApullMv) itemBase;
                ApullMvItem item = app.mv_list.get(0);
                if (item != null) {
                    item.status = ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED;
                    updateApullMvText(app, item);
                }
            }
        }

        Logger.d(TAG, "onDownloadFailed");
    }

    /**
     * 下载恢复回调
     */
    @Override
    public void onDownloadResumed(String downloadId) {
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        ApullTemplateBase itemBase = mTemplates.get(downloadId);
        if (itemBase != null) {
            if (itemBase instanceof TemplateApullApp) {
                TemplateApullApp app = (TemplateApullApp) itemBase;
                ApullAppItem item = app.app_list.get(0);
                if (item != null) {
                    // Resume sets status 3, so the button keeps showing the progress value.
                    item.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
                    updateApullAppText(app, item);
                }
            } else if (itemBase instanceof TemplateApullMv) {
                TemplateApullMv app = (TemplateApullMv) itemBase;
                ApullMvItem item = app.mv_list.get(0);
                if (item != null) {
                    item.status = ApullConst.STATUS_TYPE_UPDATE_PROGRESS;
                    updateApullMvText(app, item);
                }
            }
        }

        Logger.d(TAG, "onDownloadResumed");
    }

    /**
     * 取消下载回调
     */
    @Override
    public void onDownloadCanceled(String downloadId) {
        // Cancel resets the button to the download label, the same text chosen for the failed and
        // deleted states.
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        ApullTemplateBase itemBase = mTemplates.get(downloadId);
        if (itemBase != null) {
            if (itemBase instanceof TemplateApullApp) {
                TemplateApullApp app = (TemplateApullApp) itemBase;
                ApullAppItem item = app.app_list.get(0);
                if (item != null) {
                    item.status = ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED;
                    updateApullAppText(app, item);
                }
            } else if (itemBase instanceof TemplateApullMv) {
                TemplateApullMv app = (TemplateApullMv) itemBase;
                ApullMvItem item = app.mv_list.get(0);
                if (item != null) {
                    item.status = ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED;
                    updateApullMvText(app, item);
                }
            }
        }

        Logger.d(TAG, "onDownloadCanceled");
    }

    /**
     * 开始安装回调
     */
    @Override
    public void onStartInstallApk(String downloadId) {
        // Start of install shows the install label with style 1, the same as a finished download.
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        ApullTemplateBase itemBase = mTemplates.get(downloadId);
        if (itemBase != null) {
            if (itemBase instanceof TemplateApullApp) {
                TemplateApullApp app = (TemplateApullApp) itemBase;
                ApullAppItem item = app.app_list.get(0);
                if (item != null) {
                    item.status = ApullConst.STATUS_TYPE_INSTALL;
                    updateApullAppText(app, item);
                }
            } else if (itemBase instanceof TemplateApullMv) {
                TemplateApullMv app = (TemplateApullMv) itemBase;
                ApullMvItem item = app.mv_list.get(0);
                if (item != null) {
                    item.status = ApullConst.STATUS_TYPE_INSTALL;
                    updateApullMvText(app, item);
                }
            }
        }

        Logger.d(TAG, "onStartInstallApk downloadid:"+downloadId);
    }

    /**
     * 正在安装中
     */
    @Override
    public void onInstallingApk(String downloadId) {
        // Installing shows the installing label with style 1 for both item types.
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        ApullTemplateBase itemBase = mTemplates.get(downloadId);
        if (itemBase != null) {
            if (itemBase instanceof TemplateApullApp) {
                TemplateApullApp app = (TemplateApullApp) itemBase;
                ApullAppItem item = app.app_list.get(0);
                if (item != null) {
                    item.status = ApullConst.STATUS_TYPE_INSTALLING;
                    updateApullAppText(app, item);
                }
            } else if (itemBase instanceof TemplateApullMv) {
                TemplateApullMv app = (TemplateApullMv) itemBase;
                ApullMvItem item = app.mv_list.get(0);
                if (item != null) {
                    item.status = ApullConst.STATUS_TYPE_INSTALLING;
                    updateApullMvText(app, item);
                }
            }
        }

        Logger.d(TAG, "onInstallingApk downloadid:"+downloadId);
    }


    /**
     * 安装成功回调
     */
    @Override
    public void onApkInstalled(final String downloadId, final int iType) {
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        ApullTemplateBase itemBase = mTemplates.get(downloadId);
        if (itemBase != null) {
            if (itemBase instanceof TemplateApullApp) {
                TemplateApullApp app = (TemplateApullApp) itemBase;
                ApullAppItem item = app.app_list.get(0);
                if (item != null) {
                    // iType is stored before the status is redrawn because the auto-open check in
                    // the update methods requires iType == 2 together with the finished-install
                    // status.
                    item.iType = iType;
                    item.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
                    updateApullAppText(app, item);
                }
            } else if (itemBase instanceof TemplateApullMv) {
                TemplateApullMv app = (TemplateApullMv) itemBase;
                ApullMvItem item = app.mv_list.get(0);
                if (item != null) {
                    item.iType = iType;
                    item.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
                    updateApullMvText(app, item);
                }
            }
        }

        Logger.d(TAG, "onApkInstalled downloadid:"+downloadId);
    }

    /**
     * 安装失败
     */
    @Override
    public void onApkInstallFailed(String downloadId) {
        // On install failure both paths show the install label, but the app path sends style 0 and
        // the mv path sends style 1.
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        ApullTemplateBase itemBase = mTemplates.get(downloadId);
        if (itemBase != null) {
            if (itemBase instanceof TemplateApullApp) {
                TemplateApullApp app = (TemplateApullApp) itemBase;
                ApullAppItem item = app.app_list.get(0);
                if (item != null) {
                    item.status = ApullConst.STATUS_TYPE_INSTALL_FAILED;
                    updateApullAppText(app, item);
                }
            } else if (itemBase instanceof TemplateApullMv) {
                TemplateApullMv app = (TemplateApullMv) itemBase;
                ApullMvItem item = app.mv_list.get(0);
                if (item != null) {
                    item.status = ApullConst.STATUS_TYPE_INSTALL_FAILED;
                    updateApullMvText(app, item);
                }
            }
        }

        Logger.d(TAG, "onApkInstallFailed downloadid:"+downloadId);
    }

    /**
     * Maps the item's status either to a label and style or to a progress update. A status with no
     * case here sends nothing. The auto-open check runs first, so the open command can run before
     * the page sees the open label.
     */
    private void updateApullAppText(TemplateApullApp app, ApullAppItem item) {
        //自动启动UI
        if (item.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED &&
                item.iType == 2 && !TextUtils.isEmpty(item.auto_extra_info_ui)
                && !item.auto_opened_in_ui) {
            // The flag is set before the report and the command so that any later call, including
            // the matching check in updateH5ApullAppText, cannot launch the UI again for this
            // item.
            item.auto_opened_in_ui = true;
            ApullReportManager.reportApullSspAppAutoOpened(NewsSDK.getContext(), app);
            // applyCmd receives the item's auto_extra_info_ui string together with the template
            // and the item.
            ApullCmdHandle.applyCmd(NewsSDK.getContext(), item.auto_extra_info_ui, app, item);
        }

        switch (item.status) {
            case ApullConst.STATUS_TYPE_DOWNLOAD:
                // A non-empty button_text is formatted with button_text_patch through
                // ApullTextPatchUtil. An empty or null one falls back to the download string
                // resource. The canceled, deleted and failed branches repeat this choice.
                String text = TextUtils.isEmpty(item.button_text) ?
                        NewsSDK.getContext().getString(R.string.newssdk_app_download) :
                        ApullTextPatchUtil.getFormatText(NewsSDK.getContext(), item.button_text, item.button_text_patch).toString();
                updateH5ApullAppText(app, item, text, 0);
                break;
            case ApullConst.STATUS_TYPE_DOWNLOADING:
                // DOWNLOADING sends a progress of 0 instead of a label.
                updateH5ApullAppProgress(app, item, 0);
                break;
            case ApullConst.STATUS_TYPE_UPDATE_PROGRESS:
                updateH5ApullAppProgress(app, item, item.progress);
                break;
            case ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED:
                updateH5ApullAppText(app, item, NewsSDK.getContext().getString(R.string.newssdk_app_resume), 0);
                break;
            case ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED:
                String text2 = TextUtils.isEmpty(item.button_text) ?
                        NewsSDK.getContext().getString(R.string.newssdk_app_download) :
                        ApullTextPatchUtil.getFormatText(NewsSDK.getContext(), item.button_text, item.button_text_patch).toString();
                updateH5ApullAppText(app, item, text2, 0);
                break;
            case ApullConst.STATUS_TYPE_DOWNLOAD_DELETED:
                String text3 = TextUtils.isEmpty(item.button_text) ?
                        NewsSDK.getContext().getString(R.string.newssdk_app_download) :
                        ApullTextPatchUtil.getFormatText(NewsSDK.getContext(), item.button_text, item.button_text_patch).toString();
                updateH5ApullAppText(app, item, text3, 0);
                break;
            case ApullConst.STATUS_TYPE_DOWNLOAD_FAILED:
                String text5 = TextUtils.isEmpty(item.button_text) ?
                        NewsSDK.getContext().getString(R.string.newssdk_app_download) :
                        ApullTextPatchUtil.getFormatText(NewsSDK.getContext(), item.button_text, item.button_text_patch).toString();
                updateH5ApullAppText(app, item, text5, 0);
                break;
            case ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED:
                // A finished download and the start of install both show the install label with
                // style 1.
                updateH5ApullAppText(app, item, NewsSDK.getContext().getString(R.string.newssdk_app_download_install), 1);
                break;
            case ApullConst.STATUS_TYPE_INSTALL:
                updateH5ApullAppText(app, item, NewsSDK.getContext().getString(R.string.newssdk_app_download_install), 1);
                break;
            case ApullConst.STATUS_TYPE_INSTALLING:
                updateH5ApullAppText(app, item, NewsSDK.getContext().getString(R.string.newssdk_app_download_installing), 1);
                break;
            case ApullConst.STATUS_TYPE_INSTALL_FAILED:
                // Install failure shows the install label again, with style 0.
                String text4 = NewsSDK.getContext().getString(R.string.newssdk_app_download_install);
                updateH5ApullAppText(app, item, text4, 0);
                break;
            case ApullConst.STATUS_TYPE_INSTALL_FINISHED:
                // After install the button offers open, with style 1.
                updateH5ApullAppText(app, item, NewsSDK.getContext().getString(R.string.newssdk_app_open), 1);
                break;
            default:
                break;
        }
    }

    /**
     * Same mapping as updateApullAppText, but for mv items. Labels are always the fixed resources
     * and never button_text, and auto-open also requires isAutoOpenUi().
     */
    private void updateApullMvText(TemplateApullMv app, ApullMvItem item) {
        //自动启动UI
        if (item.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED &&
                item.iType == 2 && !TextUtils.isEmpty(item.auto_extra_info_ui)
                && !item.auto_opened_in_ui && item.isAutoOpenUi()) {
            // Set before reporting so the matching check in updateH5ApullMvText sees it and skips.
            item.auto_opened_in_ui = true;
            ApullReportManager.reportApullSspMvAutoOpened(NewsSDK.getContext(), app);
            ApullCmdHandle.applyCmd(NewsSDK.getContext(), item.auto_extra_info_ui, app, item);
        }

        switch (item.status) {
            case ApullConst.STATUS_TYPE_DOWNLOAD:
                updateH5ApullMvText(app, item, NewsSDK.getContext().getString(R.string.newssdk_app_download), 0);
                break;
            case ApullConst.STATUS_TYPE_DOWNLOADING:
                updateH5ApullMvProgress(app, item, 0);
                break;
            case ApullConst.STATUS_TYPE_UPDATE_PROGRESS:
                updateH5ApullMvProgress(app, item, item.progress);
                break;
            case ApullConst.STATUS_TYPE_DOWNLOAD_PAUSED:
                updateH5ApullMvText(app, item, NewsSDK.getContext().getString(R.string.newssdk_app_resume), 0);
                break;
            case ApullConst.STATUS_TYPE_DOWNLOAD_CANCELED:
                String text2 = NewsSDK.getContext().getString(R.string.newssdk_app_download);
                updateH5ApullMvText(app, item, text2, 0);
                break;
            case ApullConst.STATUS_TYPE_DOWNLOAD_DELETED:
                String text3 = NewsSDK.getContext().getString(R.string.newssdk_app_download);
                updateH5ApullMvText(app, item, text3, 0);
                break;
            case ApullConst.STATUS_TYPE_DOWNLOAD_FAILED:
                String text5 = NewsSDK.getContext().getString(R.string.newssdk_app_download);
                updateH5ApullMvText(app, item, text5, 0);
                break;
            case ApullConst.STATUS_TYPE_DOWNLOAD_FINISHED:
                updateH5ApullMvText(app, item, NewsSDK.getContext().getString(R.string.newssdk_app_download_install), 1);
                break;
            case ApullConst.STATUS_TYPE_INSTALL:
                updateH5ApullMvText(app, item, NewsSDK.getContext().getString(R.string.newssdk_app_download_install), 1);
                break;
            case ApullConst.STATUS_TYPE_INSTALLING:
                updateH5ApullMvText(app, item, NewsSDK.getContext().getString(R.string.newssdk_app_download_installing), 1);
                break;
            case ApullConst.STATUS_TYPE_INSTALL_FAILED:
                String text4 = NewsSDK.getContext().getString(R.string.newssdk_app_download_install);
                // Unlike the app path, install failure here is sent with style 1.
                updateH5ApullMvText(app, item, text4, 1);
                break;
            case ApullConst.STATUS_TYPE_INSTALL_FINISHED:
                updateH5ApullMvText(app, item, NewsSDK.getContext().getString(R.string.newssdk_app_open), 1);
                break;
            default:
                break;
        }
    }

    /**
     * Builds {"adId":downloadid,"texts":{title,desc,buttonText,mark,button_style}} from the
     * template and item and sends it through h5UpdateApullText. Items with banner_click 3 or 4 get
     * no update at all.
     */
    private void updateH5ApullAppText(TemplateApullApp itemModel, ApullAppItem appItem, String text, int buttonStyle) {
        if (appItem.banner_click == 3 || appItem.banner_click == 4) {
            return;
        }

        // The id sent to the page comes from the template's downloadid field, not from the map key
        // used to find the template.
        String downloadId = itemModel.downloadid;

        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonTexts = new JSONObject();
            jsonObject.put("adId", downloadId);
            jsonTexts.put("title", appItem.ad_title);
            jsonTexts.put("desc", appItem.ad_desc);
            if (appItem.banner_click != 3 && appItem.banner_click != 4) {
                jsonTexts.put("buttonText", text);
            }
            // mark is a fixed label, identical for every ad.
            jsonTexts.put("mark", "广告");
            jsonTexts.put("button_style", buttonStyle);
            jsonObject.put("texts", jsonTexts);
            // With no listener the payload is built and then discarded.
            if (mDownListener != null) {
                mDownListener.h5UpdateApullText(downloadId, jsonObject.toString());
            }
            //自动启动UI
            if (appItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED &&
                    appItem.iType == 2 && !TextUtils.isEmpty(appItem.auto_extra_info_ui)
                    && !appItem.auto_opened_in_ui) {
                // This uses the same auto_opened_in_ui flag as the check in updateApullAppText, so
                // across both checks the command runs at most once per item.
                appItem.auto_opened_in_ui = true;
                ApullReportManager.reportApullSspAppAutoOpened(NewsSDK.getContext(), itemModel);
                ApullCmdHandle.applyCmd(NewsSDK.getContext(), appItem.auto_extra_info_ui, itemModel, appItem);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Sends {"adId":downloadid,"progress":n}. For example, progress 75 on a template whose
     * downloadid is "d1" gives {"adId":"d1","progress":75}. The same banner_click 3 or 4 rule
     * suppresses it.
     */
    private void updateH5ApullAppProgress(TemplateApullApp itemModel, ApullAppItem appItem, int progress) {
        if (appItem.banner_click == 3 || appItem.banner_click == 4) {
            return;
        }

        String downloadId = itemModel.downloadid;

        // A JSONException from put and any exception thrown by the listener are caught here, and
        // the update ends quietly.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adId", downloadId);
            jsonObject.put("progress", progress);
            if (mDownListener != null) {
                mDownListener.h5UpdateApullProgress(downloadId, jsonObject.toString());
            }
        } catch (Exception e) {

        }

    }


    /**
     * Mv version of updateH5ApullAppText. The title and description come from the ad markup
     * instead of ad_title and ad_desc.
     */
    private void updateH5ApullMvText(TemplateApullMv itemModel, ApullMvItem mvItem, String text, int buttonStyle) {
        if (mvItem.banner_click == 3 || mvItem.banner_click == 4) {
            return;
        }
        String downloadId = itemModel.downloadid;

        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonTexts = new JSONObject();
            jsonObject.put("adId", downloadId);
            String mvTitle;
            // Interaction type 3 uses app_name as the title. Any other type reads the nested
            // adm._native.title.text, and a null anywhere on that path throws into the catch
            // below, so no text update is sent.
            if (mvItem.interaction_type == 3) {
                mvTitle = mvItem.app_name;
            } else {
                mvTitle = mvItem.adm._native.title.text;
            }
            jsonTexts.put("title", mvTitle);
            // The description is read from the same nested adm._native object, with the same
            // effect if it is null.
            jsonTexts.put("desc", mvItem.adm._native.desc);
            if (mvItem.banner_click != 3 && mvItem.banner_click != 4) {
                jsonTexts.put("buttonText", text);
            }
            jsonTexts.put("mark", "广告");
            jsonTexts.put("button_style", buttonStyle);
            jsonObject.put("texts", jsonTexts);
            if (mDownListener != null) {
                mDownListener.h5UpdateApullText(downloadId, jsonObject.toString());
            }
            //自动启动UI
            if (mvItem.status == ApullConst.STATUS_TYPE_INSTALL_FINISHED &&
                    mvItem.iType == 2 && !TextUtils.isEmpty(mvItem.auto_extra_info_ui)
                    && !mvItem.auto_opened_in_ui && mvItem.isAutoOpenUi()) {
                // Same once-only guard as in updateApullMvText, including the isAutoOpenUi()
                // condition.
                mvItem.auto_opened_in_ui = true;
                ApullReportManager.reportApullSspMvAutoOpened(NewsSDK.getContext(), itemModel);
                ApullCmdHandle.applyCmd(NewsSDK.getContext(), mvItem.auto_extra_info_ui, itemModel, mvItem);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Mv progress payload, with the same shape and banner_click rule as updateH5ApullAppProgress.
     */
    private void updateH5ApullMvProgress(TemplateApullMv itemModel, ApullMvItem mvItem, int progress) {
        if (mvItem.banner_click == 3 || mvItem.banner_click == 4) {
            return;
        }

        String downloadId = itemModel.downloadid;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adId", downloadId);
            jsonObject.put("progress", progress);
            if (mDownListener != null) {
                mDownListener.h5UpdateApullProgress(downloadId, jsonObject.toString());
            }

        } catch (Exception e) {

        }
    }

    /**
     * Runs on LoopHandler's thread after the random delay. The downloaded_reported flag on the
     * template lets the report go out at most once, however many finish events arrive for that id.
     * Unknown ids and other template types do nothing.
     */
    private static void handleDownloadFinished(String downloadId) {
        Logger.d(TAG, "handleDownloadFinished downloadid:" + downloadId);
        ApullTemplateBase itemBase = mTemplates.get(downloadId);
        if (itemBase != null && itemBase instanceof TemplateApullApp) {
            TemplateApullApp item = (TemplateApullApp) itemBase;
            if (!item.downloaded_reported) {
                item.downloaded_reported = true;
                ApullReportManager.reportApullSspAppDownloaded(NewsSDK.getContext(), item);
            }
            return;
        }
        if (itemBase != null && itemBase instanceof TemplateApullMv) {
            TemplateApullMv item = (TemplateApullMv) itemBase;
            if (!item.downloaded_reported) {
                item.downloaded_reported = true;
                ApullReportManager.reportApullSspMvDownloaded(NewsSDK.getContext(), item);
            }
            return;
        }
    }

    /**
     * Install counterpart of handleDownloadFinished. It uses installed_reported for the once-only
     * guarantee and the app or mv installed report.
     */
    private static void handleInstallFinished(String downloadId) {
        Logger.d(TAG, "handleInstallFinished downloadid:" + downloadId);
        ApullTemplateBase itemBase = mTemplates.get(downloadId);
        if (itemBase != null && itemBase instanceof TemplateApullApp) {
            TemplateApullApp item = (TemplateApullApp) itemBase;
            if (!item.installed_reported) {
                item.installed_reported = true;
                ApullReportManager.reportApullSspAppInstalled(NewsSDK.getContext(), item);
            }
            return;
        }
        if (itemBase != null && itemBase instanceof TemplateApullMv) {
            TemplateApullMv item = (TemplateApullMv) itemBase;
            if (!item.installed_reported) {
                item.installed_reported = true;
                ApullReportManager.reportApullSspMvInstalled(NewsSDK.getContext(), item);
            }
            return;
        }
    }

    /**
     * Routes delayed finish and install messages to the static handlers. msg.obj must hold the
     * download id as a String, as DownloadSync sets it.
     */
    static class LoopHandler extends Handler {

        /**
         * Message codes. Any other what value is ignored by handleMessage.
         */
        public static final int MSG_ON_DOWNLOAD_FINISHED = 0;

        public static final int MSG_ON_INSTALL_FINISHED = 1;

        /**
         * No Looper is passed, so the handler belongs to the calling thread's Looper. On a thread
         * without one, the Android Handler constructor throws.
         */
        public LoopHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_ON_DOWNLOAD_FINISHED:
                    handleDownloadFinished((String) msg.obj);
                    break;

                case MSG_ON_INSTALL_FINISHED:
                    handleInstallFinished((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Registered with DownloadSatusManager from the constructor and shared by all instances. It
     * only logs, except for finished downloads and installs, which it schedules as delayed
     * messages.
     */
    private static class DownloadSync implements DownloadSyncInterface {
        @Override
        public void onDownload(String downloadId) {
            Logger.d(TAG, "onDownload downloadid:" + downloadId);
        }

        @Override
        public void onProgressUpdate(String downloadId, int progress, String filePath) {
            Logger.d(TAG, "onProgressUpdate downloadid:" + downloadId);
        }

        @Override
        public void onDownloadFinished(String downloadId, String filePath) {
            Logger.d(TAG, "onDownloadFinished downloadid:" + downloadId);
            //在5000ms内随机延迟上报
            if (mHandler == null) {
                // Lazily creates the shared handler on first use. onApkInstalled does the same, so
                // whichever callback runs first fixes the handler's thread.
                mHandler = new LoopHandler();
            }
            if (mHandler != null) {
                Message message = mHandler.obtainMessage();
                message.what = LoopHandler.MSG_ON_DOWNLOAD_FINISHED;
                message.obj = downloadId;
                // A new Random seeded from the current time gives a delay from 0 to 4999 ms. For
                // example, nextInt(5000) returning 3120 posts the report about 3.1 s later. Two
                // events in the same millisecond get the same seed and therefore the same delay.
                Random random = new Random(System.currentTimeMillis());
                int offset = random.nextInt(5000);
                mHandler.sendMessageDelayed(message, offset);
            }
        }

        @Override
        public void onDownloadFailed(String downloadId, int errorCode) {
            Logger.d(TAG, "onDownloadFailed downloadid:" + downloadId);
        }

        @Override
        public void onDownloadPaused(String downloadId) {
            Logger.d(TAG, "onDownloadPaused downloadid:" + downloadId);
        }

        @Override
        public void onDownloadResumed(String downloadId) {
            Logger.d(TAG, "onDownloadResumed downloadid:" + downloadId);
        }

        @Override
        public void onDownloadCanceled(String downloadId) {
            Logger.d(TAG, "onDownloadCanceled downloadid:" + downloadId);
        }

        @Override
        public void onStartInstallApk(String downloadId) {
            Logger.d(TAG, "onStartInstallApk downloadid:" + downloadId);
        }

        @Override
        public void onInstallingApk(String downloadId) {
            Logger.d(TAG, "onInstallingApk downloadid:" + downloadId);
        }

        @Override
        public void onApkInstalled(String downloadId, int iType) {
            Logger.d(TAG, "onApkInstalled downloadid:" + downloadId);
            // Same delayed scheduling as onDownloadFinished, but with MSG_ON_INSTALL_FINISHED. The
            // iType argument is not passed on to the report.
            if (mHandler == null) {
                mHandler = new LoopHandler();
            }
            if (mHandler != null) {
                Message message = mHandler.obtainMessage();
                message.what = LoopHandler.MSG_ON_INSTALL_FINISHED;
                message.obj = downloadId;
                Random random = new Random(System.currentTimeMillis());
                int offset = random.nextInt(5000);
                mHandler.sendMessageDelayed(message, offset);
            }
        }

        @Override
        public void onApkInstallFailed(String downloadId) {
            // Install failures are only logged, and no report is scheduled.
            Logger.d(TAG, "onApkInstallFailed downloadid:" + downloadId);
        }
    }

}
