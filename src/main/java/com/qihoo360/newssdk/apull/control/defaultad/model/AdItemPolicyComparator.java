/*
 * Orders ad items by descending policy value, so the highest-policy items come first.
 */
package com.qihoo360.newssdk.apull.control.defaultad.model;

import java.util.Comparator;

final class AdItemPolicyComparator implements Comparator<LocalAd.AdItem> {
    @Override
    public int compare(LocalAd.AdItem lhs, LocalAd.AdItem rhs) {
        return rhs.policy - lhs.policy;
    }
}
