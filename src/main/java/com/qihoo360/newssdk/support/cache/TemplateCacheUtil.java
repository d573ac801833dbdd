/*
 * Saves templates as JSON in TemplateObjectCache under their uniqueid and rebuilds them on read,
 * trying a file lookup when the cache returns no text. Every template returned by get is marked
 * fromCache, which makes save skip it, while refresh writes regardless. On read, an apull proxy
 * wrapping an app, mv or gdt template has its first or default item checked against the installed
 * packages. That item's status is set to install-finished when the package is present.
 */
package com.qihoo360.newssdk.support.cache;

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
import com.qihoo360.newssdk.protocol.model.TemplateApullProxy;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.cache.impl.TemplateObjectCache;
import com.qihoo360.newssdk.utils.PackageUtil;

public class TemplateCacheUtil {
    private static final String TAG = "TemplateCacheUtil";

    public static void save(TemplateBase base) {
        // base must be non-null. Templates already loaded from the cache are not written again by
        // this method.
        if (base.fromCache) {
            return;
        }

        TemplateObjectCache.put(base.uniqueid, base.toJsonString());
    }

    public static TemplateBase get(String id) {
        String json = null;
        json = TemplateObjectCache.get(id);
        if (TextUtils.isEmpty(json)) {
            // When the cache has no text for the id, the file copy is tried next.
            json = TemplateObjectCache.getFromFile(id);
        }

        TemplateBase base = TemplateBase.createFromJsonString(json);
        try {
            if(base instanceof TemplateApullProxy){
                ApullTemplateBase apullTemplateBase = ((TemplateApullProxy) base).getApullTemplate();
                if(apullTemplateBase != null){
                    if(apullTemplateBase instanceof TemplateApullApp){
                        // An empty app_list makes get(0) throw. The catch below then returns the
                        // template without any status change.
                        ApullAppItem apullAppItem = ((TemplateApullApp) apullTemplateBase).app_list.get(0);
                        if(!TextUtils.isEmpty(apullAppItem.pkgname)){
                            //判断是否安装
                            if(PackageUtil.isPkgInstalled(NewsSDK.getContext(), apullAppItem.pkgname)){
                                // The status is only raised to finished when the package is
                                // present. A missing package leaves the cached status as it was.
                                apullAppItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
                            }
                        }
                    }else if(apullTemplateBase instanceof TemplateApullMv){
                        ApullMvItem apullMvItem = ((TemplateApullMv) apullTemplateBase).mv_list.get(0);
                        if(!TextUtils.isEmpty(apullMvItem.package_name)){
                            //判断是否安装
                            if(PackageUtil.isPkgInstalled(NewsSDK.getContext(), apullMvItem.package_name)){
                                apullMvItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
                            }
                        }
                    }else if(apullTemplateBase instanceof TemplateGdt){
                        ApullGdtItem apullGdtItem = ((TemplateGdt) apullTemplateBase).getDefaultItem();
                        if(!TextUtils.isEmpty(apullGdtItem.pkgname)){
                            //判断是否安装
                            if(PackageUtil.isPkgInstalled(NewsSDK.getContext(), apullGdtItem.pkgname)){
                                apullGdtItem.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
                            }
                        }
                    }
                }
            }
        }catch (Exception e){

        }

        // base can be null here, for example when no JSON was found or parsing produced nothing,
        // so the flag is set only on a real object.
        if (base != null) {
            // This flag makes a later save() return early for the same object.
            base.fromCache = true;
        }

        return base;
    }

    public static void refresh(TemplateBase base) {
        // Unlike save, this writes even when fromCache is set, so changes to a template that came
        // from the cache are persisted.
        TemplateObjectCache.put(base.uniqueid, base.toJsonString());
    }
}
