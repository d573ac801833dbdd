/*
 * Builds the lookup tables that map a template type to the card class to instantiate, to a detail
 * page class, and to a compact view-type index for list adapters. Each ContainerType constant ties
 * one type to a class name and an optional detail page. The enum's static block copies every
 * constant into the tables and then gives each apull type a view-type index as well.
 * ContainerFactory reads these tables to check templates, build cards and report view types.
 */
package com.qihoo360.newssdk.view;

import static com.qihoo360.newssdk.view.ContainerConst.*;

import android.util.SparseArray;

import com.qihoo360.newssdk.apull.view.ApullContainerDefine;

import java.util.List;

public class ContainerDefine {

    public static enum ContainerType {
        /**
         * A null detail class means this table names no detail page for the card.
         */
        CT0(TYPE_NEWS_BASE, "com.qihoo360." + "newssdk.view.impl.ContainerMark", null),
        CT1(TYPE_NEWS_1, "com.qihoo360." + "newssdk.view.impl.ContainerNews1", ACTIVITY_WEBVIEW_PAGE),
        CT2(TYPE_NEWS_2, "com.qihoo360." + "newssdk.view.impl.ContainerNews2", ACTIVITY_WEBVIEW_PAGE),
        CT3(TYPE_NEWS_3, "com.qihoo360." + "newssdk.view.impl.ContainerNews3", ACTIVITY_WEBVIEW_PAGE),
        CT4(TYPE_NEWS_4, "com.qihoo360." + "newssdk.view.impl.ContainerNews4", ACTIVITY_WEBVIEW_PAGE),
        CT5(TYPE_NEWS_5, "com.qihoo360." + "newssdk.view.impl.ContainerNews5", ACTIVITY_IMAGE_PAGE),
        CT6(TYPE_NEWS_6, "com.qihoo360." + "newssdk.view.impl.ContainerNews6", ACTIVITY_IMAGE_PAGE),
        CT7(TYPE_NEWS_7, "com.qihoo360." + "newssdk.view.impl.ContainerNews7", ACTIVITY_IMAGE_PAGE),
        CT8(TYPE_NEWS_8, "com.qihoo360." + "newssdk.view.impl.ContainerNews8", ACTIVITY_VIDEO_PAGE),
        CT9(TYPE_NEWS_9, "com.qihoo360." + "newssdk.view.impl.ContainerNews9", ACTIVITY_VIDEO_PAGE),
        CT10(TYPE_NEWS_10, "com.qihoo360." + "newssdk.view.impl.ContainerNews10", null),
        CT11(TYPE_NEWS_11, "com.qihoo360." + "newssdk.view.impl.ContainerNews11", null),
        CT12(TYPE_NEWS_12, "com.qihoo360." + "newssdk.view.impl.ContainerNews12", null),
        CT13(TYPE_NEWS_13, "com.qihoo360." + "newssdk.view.impl.ContainerNews13", null),
        CT14(TYPE_NEWS_14, "com.qihoo360." + "newssdk.view.impl.ContainerNews14", null),
        CT15(TYPE_NEWS_15, "com.qihoo360." + "newssdk.view.impl.ContainerNews15", null),
        CT16(TYPE_NEWS_16, "com.qihoo360." + "newssdk.view.impl.ContainerNews16", null),
        CT17(TYPE_NEWS_17, "com.qihoo360." + "newssdk.view.impl.ContainerNews17", null),
        CT18(TYPE_NEWS_18, "com.qihoo360." + "newssdk.view.impl.ContainerNews18", null),
        CT19(TYPE_NEWS_19, "com.qihoo360." + "newssdk.view.impl.ContainerNews19", null),
        CT20(TYPE_NEWS_20, "com.qihoo360." + "newssdk.view.impl.ContainerNews20", null),
        CT21(TYPE_NEWS_21, "com.qihoo360." + "newssdk.view.impl.ContainerNews21", ACTIVITY_VIDEO_PAGE),
        CT22(TYPE_NEWS_22, "com.qihoo360." + "newssdk.view.impl.ContainerNews22", null),
        CT23(TYPE_NEWS_23, "com.qihoo360." + "newssdk.view.impl.ContainerNews23", null),
        CT24(TYPE_NEWS_24, "com.qihoo360." + "newssdk.view.impl.ContainerNews24", null),
        CT25(TYPE_NEWS_25, "com.qihoo360." + "newssdk.view.impl.ContainerNews25", null),
        CT26(TYPE_NEWS_26, "com.qihoo360." + "newssdk.view.impl.ContainerNews26", null),
        /**
         * Type 1227 maps to the related-news card rather than to a numbered class.
         */
        CT27(TYPE_NEWS_27, "com.qihoo360." + "newssdk.view.impl.ContainerRelateNews", null),
        CT28(TYPE_NEWS_28, "com.qihoo360." + "newssdk.view.impl.ContainerNews28", null),
        CT29(TYPE_NEWS_29, "com.qihoo360." + "newssdk.view.impl.ContainerNews29", null),
        CT30(TYPE_NEWS_30, "com.qihoo360." + "newssdk.view.impl.ContainerNews30", null),
        CT31(TYPE_NEWS_31, "com.qihoo360." + "newssdk.view.impl.ContainerNews31", null),
        CT32(TYPE_NEWS_32, "com.qihoo360." + "newssdk.view.impl.ContainerNews32", null),
        CT33(TYPE_NEWS_33, "com.qihoo360." + "newssdk.view.impl.ContainerNews33", null),;

        public final int type;
        public final String className;
        /**
         * 详情页类名
         */
        public final String detailClassName;
        /**
         * The tables are keyed by template type and stay mutable, so loadContainerType can add
         * types after class loading.
         */
        public final static SparseArray<String> TYPE_2_CLASS_NAME = new SparseArray<>();
        public final static SparseArray<String> TYPE_2_DETAIL_CLASS_NAME = new SparseArray<>();
        /**
         * View-type indices are dense and start at 0, in registration order.
         */
        public final static SparseArray<Integer> TYPE_2_VIEW_TYPE = new SparseArray<>();

        ContainerType(int type, String className, String detailClassName) {
            this.type = type;
            this.className = className;
            this.detailClassName = detailClassName;
        }

        /**
         * A new type gets the current table size as its index, which keeps the indices contiguous;
         * a type already present keeps its first index, so repeated loads change nothing. For
         * example, once CT0 to CT33 are loaded the size is 34, so the first new apull type gets
         * 34.
         */
        private static final void loadViewType(int type) {
            if (TYPE_2_VIEW_TYPE.get(type) == null) {
                TYPE_2_VIEW_TYPE.put(type, TYPE_2_VIEW_TYPE.size());
            }
        }

        /**
         * Overwrites any earlier class and detail names for the same type, but never changes its
         * view-type index.
         */
        public static void loadContainerType(int type, String className, String detailClassName) {
            TYPE_2_CLASS_NAME.put(type, className);
            TYPE_2_DETAIL_CLASS_NAME.put(type, detailClassName);
            loadViewType(type);
        }


        static {
            // The tables are declared above this block, so they already exist when the constants
            // are copied in. values() yields CT0 to CT33 in declaration order, giving type 1200
            // index 0 and type 1233 index 33.
            for (ContainerType containerType : values()) {
                loadContainerType(containerType.type, containerType.className, containerType.detailClassName);
            }
            // Apull types get only view-type indices here; their class names are looked up through
            // ApullContainerDefine. A null list skips this step.
            List<Integer> containerLists = ApullContainerDefine.getContainerTypeAll();
            if (containerLists != null) {
                for (int type : containerLists) {
                    loadViewType(type);
                }
            }
        }
    }
}
