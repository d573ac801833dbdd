/*
 * Removes entries in place through the iterator, so the caller's own list is changed. A null list
 * is left alone.
 */
package com.qihoo360.newssdk.apull.protocol.support;

import android.text.TextUtils;

import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 同一批返回里 uniqueid 相同的模板只保留第一个（去掉 null）。
 */
public class ApullListFilter {

    public static void listFilter(List<ApullTemplateBase> list) {
        if (list == null) {
            return;
        }
        Set<String> seen = new HashSet<String>();
        Iterator<ApullTemplateBase> it = list.iterator();
        while (it.hasNext()) {
            ApullTemplateBase base = it.next();
            if (base == null) {
                it.remove();
            } else if (!TextUtils.isEmpty(base.uniqueid) && !seen.add(base.uniqueid)) {
                // Reached only for a non-empty uniqueid that has already been seen. Null and empty
                // ids are never added to the set, so every such template is kept.
                it.remove();
            }
        }
    }
}
