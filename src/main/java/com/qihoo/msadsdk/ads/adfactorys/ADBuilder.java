/*
 * Declares how an ad of a given style is loaded into a container and reported through an
 * ADStatusListener, with an optional new-user flag.
 */
package com.qihoo.msadsdk.ads.adfactorys;

import android.content.Context;
import android.view.ViewGroup;

import com.qihoo.msadsdk.config.ADStyle;

public interface ADBuilder {

    public void loadAD(Context context, ADStyle adStyle, ViewGroup adContainer, ADStatusListener listener);

    public void loadAD(Context context, ADStyle adStyle, ViewGroup adContainer, ADStatusListener listener, boolean isNewUserNow);

}
