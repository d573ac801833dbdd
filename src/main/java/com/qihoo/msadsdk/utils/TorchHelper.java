/*
 * Reads one named field from a native ad's content. It returns an empty string for a null ad and
 * keeps the empty string if the lookup throws.
 */
package com.qihoo.msadsdk.utils;

import com.ak.torch.shell.nati.TorchNativeAd;
import com.qihoo.msadsdk.ads.adfactorys.torch.TorchElement;

public class TorchHelper {
    public static String getItemElement(TorchNativeAd ad, TorchElement element) {
        if (ad == null) return "";
        String target = "";

        try {
            target = ad.getContent().getString(element.getElementName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return target;
    }
}
