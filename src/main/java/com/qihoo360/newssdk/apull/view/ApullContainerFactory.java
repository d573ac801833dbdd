/*
 * Builds ad container views by reflection from a template's type code, using class names
 * registered in ApullContainerDefine. It also filters template lists down to types that can be
 * built. Any failure in lookup or construction yields null rather than an exception.
 */
package com.qihoo360.newssdk.apull.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.videoad.view.AdOperationListener;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.List;

public class ApullContainerFactory {

    public static void correctCheck(List<ApullTemplateBase> srcList) {
        // Removes, in place, every template whose type has no registered class name; null entries
        // stay in the list.
        if (srcList != null && srcList.size() > 0) {
            Iterator<ApullTemplateBase> iterator = srcList.iterator();
            while (iterator.hasNext()) {
                ApullTemplateBase srcTmp = iterator.next();
                if (srcTmp != null && TextUtils.isEmpty(ApullContainerDefine.getClassNameByType(srcTmp.type))) {
                    iterator.remove();
                }
            }
        }
    }

    public static ApullContainerBase build(Context context, ApullTemplateBase src) {
        if (src == null) {
            return null;
        }
        String className = ApullContainerDefine.getClassNameByType(src.type);
        if (!TextUtils.isEmpty(className)) {
            try {
                Class<?> objClass = Class.forName(className);
                // The target class must declare a public (Context, ApullTemplateBase) constructor.
                // A missing class or constructor, a class that is not an ApullContainerBase, or an
                // exception inside the constructor is logged, and null is returned.
                Constructor construst = objClass.getConstructor(Context.class, ApullTemplateBase.class);
                return (ApullContainerBase) construst.newInstance(context, src);
            } catch (Exception e) {
                Log.e("ApullContainerFactory", "", e);
            }
        }

        return null;
    }


    public static ApullContainerBase build(Context context, ApullTemplateBase src, AdOperationListener listener) {
        if (src == null) {
            return null;
        }
        String className = ApullContainerDefine.getClassNameByType(src.type);
        if (!TextUtils.isEmpty(className)) {
            try {
                Class<?> objClass = Class.forName(className);
                // Requires the three-argument constructor and does not fall back to the
                // two-argument one, so a class with only the latter yields null here.
                Constructor construst = objClass.getConstructor(Context.class, ApullTemplateBase.class, AdOperationListener.class);
                if (construst != null) {
                    return (ApullContainerBase) construst.newInstance(context, src, listener);
                }
            } catch (Exception e) {
                Log.e("ApullContainerFactory", "" + e);
            }
        }
        return null;
    }

    public static int getTypeCount() {
        // Counts enum entries only, so codes added through loadContainerType are left out, unlike
        // ApullContainerDefine.getTypeCount.
        return ApullContainerDefine.ContainerType.values().length;
    }

    public static int getViewType(ApullTemplateBase info) {
        if (info != null) {
            Integer i = ApullContainerDefine.getViewType(info.type);
            if (i != null) {
                return i;
            }
        }

        return 0;
    }
}
