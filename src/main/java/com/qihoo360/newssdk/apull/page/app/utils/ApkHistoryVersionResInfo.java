/*
 * Carries the display fields of one past release of an app and lets it be passed between
 * components as a Parcelable. The fields are package-private so that
 * ApkHistoryVersionResInfoCreator can fill them directly while reading a parcel. writeToParcel
 * writes them in exactly the order the creator reads them back.
 */
package com.qihoo360.newssdk.apull.page.app.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 历史版本使用的bean
 */
public class ApkHistoryVersionResInfo  implements Parcelable{

	String resName;
	int rating;
	String logoUrl;
	String logoUrl_160;
	String formatResSize;
	String fromatDownloadCount;
	String serverId;
	String versionCode;
	String versionName;

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getLogoUrl_160() {
		return logoUrl_160;
	}

	public void setLogoUrl_160(String logoUrl_160) {
		this.logoUrl_160 = logoUrl_160;
	}

	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public String getFormatResSize() {
		return formatResSize;
	}

	public void setFormatResSize(String formatResSize) {
		this.formatResSize = formatResSize;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getFromatDownloadCount() {
		return fromatDownloadCount;
	}

	public void setFromatDownloadCount(String fromatDownloadCount) {
		this.fromatDownloadCount = fromatDownloadCount;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * Android finds this static field by name when it rebuilds instances from a parcel.
	 */
	public static final Parcelable.Creator<ApkHistoryVersionResInfo> CREATOR = new ApkHistoryVersionResInfoCreator();

	/**
	 * No file descriptors are written, so no special content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must stay identical to the read order in ApkHistoryVersionResInfoCreator.
	 * Adding, removing or reordering a field on one side only shifts every later value.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(rating);
		out.writeString(logoUrl_160);
		out.writeString(resName);
		out.writeString(formatResSize);
		out.writeString(logoUrl);
		out.writeString(fromatDownloadCount);
		out.writeString(serverId);
		out.writeString(versionCode);
		out.writeString(versionName);
	}
}
