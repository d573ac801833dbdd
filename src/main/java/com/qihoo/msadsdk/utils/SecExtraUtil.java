/*
 * Reads extras from an Intent through static wrappers that catch any RuntimeException thrown by
 * the lookup and return the caller's default or null instead. A null intent also lands in the
 * catch, as a NullPointerException. Callers therefore cannot tell a missing key, a value of
 * another type and an unreadable extra apart. The methods share no state and can be called in any
 * order.
 */
package com.qihoo.msadsdk.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

public class SecExtraUtil {
    /**
     * If defaultValue is 0, a failed read looks the same as a stored 0.
     */
    public static int getIntExtra(Intent intent, String key, int defaultValue) {
        try {
            return intent.getIntExtra(key, defaultValue);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * Null here covers a missing key, an explicit null value and a failed read alike.
     */
    public static Bundle getBundleExtra(Intent intent, String key) {
        try {
            return intent.getBundleExtra(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static CharSequence getCharSequenceExtra(Intent intent, String key){
        try {
            return intent.getCharSequenceExtra(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getStringExtra(Intent intent, String key){
        try {
            return intent.getStringExtra(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean getBooleanExtra(Intent intent, String key, boolean defaultValue){
        try{
            return intent.getBooleanExtra(key, defaultValue);
        } catch (RuntimeException e){
            return defaultValue;
        }
    }

    public static long getLongExtra(Intent intent, String key, long defaultValue){
        try{
            return intent.getLongExtra(key, defaultValue);
        } catch (RuntimeException e){
            return defaultValue;
        }
    }

    public static Parcelable[] getParcelableArrayExtra(Intent intent, String key){
        try{
            return intent.getParcelableArrayExtra(key);
        } catch (RuntimeException e){
            return null;
        }
    }
    /**
     * Returns the value associated with the given key, or null if there is none
     * or it cannot be read.
     */
    public static <T extends Parcelable> T getParcelableExtra(Intent intent, String key) {
        // Stays null if the read throws. Unlike the other getters here, this one prints the
        // exception before returning.
        T result = null;
        try {
            // T is erased to Parcelable here, so a value of another Parcelable type is not caught
            // in this method. It fails with a ClassCastException at the caller's assignment
            // instead.
            result = intent.getParcelableExtra(key);

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Returns the value associated with the given key, or null if no mapping of
     * the desired type exists for the given key or a null value is explicitly
     * associated with the key.
     */
    public static String[] getStringArrayExtra(Intent intent, String key) {
        try {
            return intent.getStringArrayExtra(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The element type T is not checked at runtime, so a list holding other Parcelable types comes
     * back as is. It fails only when the caller reads an element.
     */
    public static <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(Intent intent, String key) {
        try {
            return intent.getParcelableArrayListExtra(key);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
