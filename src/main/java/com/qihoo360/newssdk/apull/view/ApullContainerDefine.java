/*
 * Registry from a container type code to the container class name used for reflective
 * construction, plus a dense view-type index for each code. A static block registers every
 * ContainerType entry when the class loads, and loadContainerType can add more codes later.
 * Lookups read the two SparseArrays directly.
 */
package com.qihoo360.newssdk.apull.view;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class ApullContainerDefine {

    public enum ContainerType {
        CT_APULL_MV_501 (ApullContainerConst.TYPE_GAME_MV_501,"com.qihoo360.newssdk.apull.view.impl.ContainerApullMvRewardVideoEndAd", null),
        CT_APULL_MV_502 (ApullContainerConst.TYPE_GAME_MV_502,"com.qihoo360.newssdk.apull.view.impl.ContainerApullAppRewardVideoEndAd", null),
        CT_APULL_MV_601 (ApullContainerConst.TYPE_GAME_MV_601,"com.qihoo360.newssdk.apull.view.impl.ContainerFullScreenExitAdMv", null),
        CT_APULL_MV_602 (ApullContainerConst.TYPE_GAME_MV_602,"com.qihoo360.newssdk.apull.view.impl.ContainerFullScreenAdMv", null),
        CT_APULL_MV_603 (ApullContainerConst.TYPE_GAME_MV_603,"com.qihoo360.newssdk.apull.view.impl.ContainerBannerAdMv", null),
        CT_APULL_MV_605 (ApullContainerConst.TYPE_GAME_MV_605,"com.qihoo360.newssdk.apull.view.impl.ContainerApullMvRewardVideoAd", null),
        CT_APULL_MV_606 (ApullContainerConst.TYPE_GAME_MV_606,"com.qihoo360.newssdk.apull.view.impl.ContainerSplashAdMv", null),
        CT_APULL_APP_608(ApullContainerConst.TYPE_GAME_MV_608,"com.qihoo360.newssdk.apull.view.impl.ContainerFullScreenAdAdApp", null),
        CT_APULL_APP_609(ApullContainerConst.TYPE_GAME_MV_609,"com.qihoo360.newssdk.apull.view.impl.ContainerBannerAdApp", null),
        CT_APULL_APP_610(ApullContainerConst.TYPE_GAME_MV_610,"com.qihoo360.newssdk.apull.view.impl.ContainerApullAppRewardVideoAd", null)
        ;
        public final int type;
        public final String className;
        public final String detailClassName;
        ContainerType(int t, String cn, String dcn) {
            type = t;
            className = cn;
            detailClassName = dcn;
        }
    }

    public static final SparseArray<String> TYPE_2_CLASS_NAME = new SparseArray<>();
    public static final SparseArray<Integer> TYPE_2_VIEW_TYPE = new SparseArray<>();

    private static final List<Integer> CONTAINER_TYPE = new ArrayList<>();

    static {
        for (ContainerType ct : ApullContainerDefine.ContainerType.values()) {
            loadContainerType(ct);
        }
    }

    private static void loadContainerType(ContainerType ct) {
        loadContainerType(ct.type, ct.className);
    }

    public static void loadContainerType(int t, String cn) {
        // An empty class name registers nothing. Registering a code again overwrites its class
        // name and appends it to CONTAINER_TYPE a second time, but keeps its original view type.
        if (!TextUtils.isEmpty(cn)) {
            TYPE_2_CLASS_NAME.put(t, cn);
            CONTAINER_TYPE.add(t);
            if (TYPE_2_VIEW_TYPE.get(t) == null) {
                // View types are handed out in first-registration order starting at 0, so the enum
                // yields 501 to 0, 502 to 1, 601 to 2, on through 610 to 9. New codes continue
                // from 10.
                TYPE_2_VIEW_TYPE.put(t, TYPE_2_VIEW_TYPE.size());
            }
        }
    }

    /**
     * Returns a copy, so callers cannot change the registry through it.
     */
    public static List<Integer> getContainerTypeAll() {return new ArrayList<>(CONTAINER_TYPE);}

    public static String getClassNameByType(int t) {
        String type = TYPE_2_CLASS_NAME.get(t);
        // Every lookup is logged at error level; an unknown code returns null.
        Log.e("ApullContainerDefine", t + "   " + (TextUtils.isEmpty(type)?"type is null" : type));
        return type;
    }

    /**
     * Counts distinct registered codes, including any added through loadContainerType.
     */
    public static int getTypeCount() {
        return TYPE_2_CLASS_NAME.size();
    }

    public static int getViewType(int t) {
        return TYPE_2_VIEW_TYPE.get(t);
    }
}
