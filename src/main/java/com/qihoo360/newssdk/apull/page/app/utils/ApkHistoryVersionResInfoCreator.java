/*
 * Rebuilds ApkHistoryVersionResInfo objects from a parcel by reading rating first and then eight
 * strings, in the order writeToParcel wrote them.
 */
package com.qihoo360.newssdk.apull.page.app.utils;

import android.os.Parcel;
import android.os.Parcelable;

final class ApkHistoryVersionResInfoCreator implements Parcelable.Creator<ApkHistoryVersionResInfo> {
    @Override
    public ApkHistoryVersionResInfo createFromParcel(Parcel in) {
        ApkHistoryVersionResInfo version = new ApkHistoryVersionResInfo();
        version.rating = in.readInt();
        version.logoUrl_160 = in.readString();
        version.resName = in.readString();
        version.formatResSize = in.readString();
        version.logoUrl = in.readString();
        version.fromatDownloadCount = in.readString();
        version.serverId = in.readString();
        version.versionCode = in.readString();
        version.versionName = in.readString();
        return version;
    }

    @Override
    public ApkHistoryVersionResInfo[] newArray(int size) {
        return new ApkHistoryVersionResInfo[size];
    }
}
