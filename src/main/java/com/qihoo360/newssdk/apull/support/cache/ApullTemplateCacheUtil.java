/*
 * Saves ad templates to TemplateObjectCache as JSON keyed by uniqueid and rebuilds them on read,
 * falling back to getFromFile when the first lookup returns null or empty. get sets fromCache on
 * every item it rebuilds, and save skips such items, so a loaded item is written back only through
 * refresh. On read, an app, mv or Gdt template whose first or default entry names a package that
 * is already installed has its status set to install-finished.
 */
package com.qihoo360.newssdk.apull.support.cache;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.ApullConst;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdt;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.gdt.ApullGdtItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.support.cache.impl.TemplateObjectCache;
import com.qihoo360.newssdk.utils.PackageUtil;

public class ApullTemplateCacheUtil {
    /**
     * Items that came from get are skipped, so a read followed by a save does not rewrite the
     * entry. The item must be non-null, because its flag is read first.
     */
    public static void save(ApullTemplateBase item) {

        if (item.fromCache) {
            return;
        }

        TemplateObjectCache.put(item.uniqueid, item.toJsonString());
    }

    public static ApullTemplateBase get(String uniqueid) {

        String jsonStr = TemplateObjectCache.get(uniqueid);

        if (TextUtils.isEmpty(jsonStr)) {
            jsonStr = TemplateObjectCache.getFromFile(uniqueid);
        }

        // The result may be null, which is why every branch and the fromCache step below check it
        // first.
        ApullTemplateBase item = ApullTemplateBase.createFromJsonString(jsonStr);

        // Mark the cached item as installed when its package is already on the device
        try {
            if (item != null && item instanceof TemplateApullApp) {
                // Only the first app entry is checked. An empty list makes get(0) throw, and the
                // catch below absorbs it, so the item is still returned without a status change.
                ApullAppItem target = ((TemplateApullApp) item).app_list.get(0);
                if(!TextUtils.isEmpty(target.pkgname)) {
                    if (PackageUtil.isPkgInstalled(NewsSDK.getContext(), target.pkgname)) {
                        target.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
                    }
                }
            } else if (item != null && item instanceof TemplateApullMv) {
                ApullMvItem target = ((TemplateApullMv) item).mv_list.get(0);
                if(!TextUtils.isEmpty(target.package_name)) {
                    if (PackageUtil.isPkgInstalled(NewsSDK.getContext(), target.package_name)) {
                        target.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
                    }
                }
            } else if (item != null && item instanceof TemplateGdt) {
                ApullGdtItem target = ((TemplateGdt) item).getDefaultItem();
                if (!TextUtils.isEmpty(target.pkgname)) {
                    if (PackageUtil.isPkgInstalled(NewsSDK.getContext(), target.pkgname)) {
                        target.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
                    }
                }
            }
        } catch (Exception e) {
        }

        if (item != null) {
            item.fromCache = true;
        }

        return item;
    }

    /**
     * Unlike save, this writes even when fromCache is set, replacing the stored JSON under the
     * same uniqueid.
     */
    public static void refresh(ApullTemplateBase targetItem) {
        TemplateObjectCache.put(targetItem.uniqueid, targetItem.toJsonString());
    }
}
