/*
 * Cleans a list of feed items in place: media entries that lack an id or repeat an earlier id are
 * removed, the rest get moreurl, and then every remaining item is renumbered.
 */
package com.qihoo360.newssdk.protocol.model.support;

import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateMedia;
import com.qihoo360.newssdk.protocol.request.impl.RequestMediaAll;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 关注媒体列表的整理：去掉没有 id 的项和重复的媒体（保留先出现的），再按新顺序重排 index。
 * moreurl 为“更多”页地址，记在每项的 native_relative_media 上。
 */
public class MediaListFilter {

    public static void listFilter(List<TemplateBase> list, long requestTs, long responseTs, RequestMediaAll request, String moreurl) {
        if (list == null) {
            return;
        }
        Set<String> ids = new HashSet<String>();
        // The iterator's remove lets entries be dropped during the walk. Items that are not
        // TemplateMedia are kept untouched and take no part in the id check.
        Iterator<TemplateBase> it = list.iterator();
        while (it.hasNext()) {
            TemplateBase base = it.next();
            if (!(base instanceof TemplateMedia)) {
                continue;
            }
            TemplateMedia media = (TemplateMedia) base;
            if (media.id == null || media.id.length() == 0 || !ids.add(media.id)) {
                it.remove();
                continue;
            }
            media.native_relative_media = moreurl;
        }
        // Renumbering covers all items, media or not; for ids [a, b, a, empty] the result is [a,
        // b] with index 0 and 1.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).index = i;
        }
    }
}
