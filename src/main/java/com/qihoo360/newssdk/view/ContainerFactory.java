/*
 * Turns templates into card views. correctCheck prunes templates whose type has a card class in
 * neither the core nor the apull table. build first tries an apull container for proxy templates
 * and wraps it in ContainerApullProxy; otherwise it instantiates the core class by reflection.
 * getTypeCount and getViewType give adapters the view-type count and the index for each template.
 */
package com.qihoo360.newssdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.apull.videoad.view.AdOperationListener;
import com.qihoo360.newssdk.apull.view.ApullContainerBase;
import com.qihoo360.newssdk.apull.view.ApullContainerDefine;
import com.qihoo360.newssdk.apull.view.ApullContainerFactory;
import com.qihoo360.newssdk.protocol.model.TemplateApullProxy;
import com.qihoo360.newssdk.protocol.model.TemplateBase;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.List;

public class ContainerFactory {

    private static final String TAG = "ContainerFactory";

    /**
     * 检查数据
     */
    public static void correctCheck(List<TemplateBase> templates) {
        // The list is edited in place through its iterator, so the caller's own list loses every
        // unsupported template; null entries are kept.
        if (templates != null && templates.size() > 0) {
            Iterator<TemplateBase> iterator = templates.iterator();
            while (iterator.hasNext()) {
                TemplateBase template = iterator.next();
                if (template != null) {
                    String classNameCore = ContainerDefine.ContainerType.TYPE_2_CLASS_NAME.get(template.type);
                    String classNameApull = ApullContainerDefine.getClassNameByType(template.type);
                    if (TextUtils.isEmpty(classNameCore) && TextUtils.isEmpty(classNameApull)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public static ContainerBase build(Context context, TemplateBase newData) {
        if (newData == null) {
            return null;
        }
        if (newData instanceof TemplateApullProxy) {
            TemplateApullProxy proxy = (TemplateApullProxy) newData;
            // If the apull factory returns null, the proxy falls through to the core lookup by its
            // own type.
            ApullContainerBase containerBase = ApullContainerFactory.build(context
                    , proxy.getApullTemplate());
            if (containerBase != null) {
                return new ContainerApullProxy(context, proxy, containerBase);
            }
        }
        String strClassName = ContainerDefine.ContainerType.TYPE_2_CLASS_NAME.get(newData.type);
        if (!TextUtils.isEmpty(strClassName)) {
            try {
                Log.e(TAG, "class name: " + strClassName);

                // The card class needs a public constructor taking (Context, TemplateBase), since
                // getConstructor finds only public ones. Any failure to load, find or construct
                // the class is logged and returns null.
                Class<?> classType = Class.forName(strClassName);
                Constructor<?> constructor = classType
                        .getConstructor(Context.class, TemplateBase.class);

                return (ContainerBase) constructor.newInstance(context, newData);
            } catch (Exception e) {
                Log.e(TAG, "" + e);
                return null;
            }
        }
        return null;
    }

    /**
     * Only proxy templates are built here; any other template, or a proxy whose apull container
     * cannot be built, returns null.
     */
    public static ContainerBase build(Context context, TemplateBase newData, AdOperationListener listener) {
        if (newData == null) {
            return null;
        }
        if (newData instanceof TemplateApullProxy) {
            TemplateApullProxy proxy = (TemplateApullProxy) newData;
            ApullContainerBase containerBase = ApullContainerFactory.build(context
                    , proxy.getApullTemplate(), listener);
            if (containerBase != null) {
                return new ContainerApullProxy(context, proxy, containerBase);
            }
        }
        return null;
    }

    public static int getTypeCount() {
        // With 34 core constants, this is 34 plus the apull type count.
        return ContainerDefine.ContainerType.values().length + ApullContainerDefine.getTypeCount();
    }

    public static int getViewType(TemplateBase newData) {
        if (newData != null) {
            // A type with no index, or a null template, returns 0, the same index as type 1200.
            Integer index = ContainerDefine.ContainerType.TYPE_2_VIEW_TYPE.get(newData.type);
            if (index != null) {
                return index;
            }
        }
        return 0;
    }

}
