/*
 * Builds styled text from a template holding %s placeholders, filling each with a colored value
 * described by a JSON patch. getFormatText splits the template, patchToArray pulls the text_patch
 * array, and getText reads each value from preferences through PrefWrapper, falling back to the
 * item's default. A failure while filling placeholders returns the template rendered as HTML
 * unchanged.
 */
package com.qihoo360.newssdk.view.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.qihoo360.newssdk.pref.impl.PrefWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文案操作辅助类
 */
public class TextPatchUtil {
    public String xml;
    public String type;
    public String key;
    public String color;
    public String mDefault;

    public static Spanned getFormatText(Context context, String defaultBuff, String patch) {
        String formattedText = "";
        if (TextUtils.isEmpty(defaultBuff)) {
            return Html.fromHtml("");
        }
        if (TextUtils.isEmpty(patch) || !defaultBuff.contains("%s")) {
            return Html.fromHtml(defaultBuff);
        }
        boolean isArgsInEnd = defaultBuff.endsWith("%s");
        // split drops trailing empty pieces, so a template made only of placeholders, such as
        // "%s", yields zero pieces and takes the first branch, which uses just patch item 0.
        String[] args = defaultBuff.split("%s");
        if (args != null && args.length == 0 && defaultBuff.contains("%s")) {
            try {
                JSONArray array = patchToArray(patch);
                if (array != null && array.length() > 0) {
                    JSONObject patchItem = (JSONObject) array.get(0);
                    String temp = getText(context, patchItem);
                    return Html.fromHtml("<font color='" + patchItem.optString("color") + "'>"
                            + temp + "</font>");
                }
            } catch (Exception e) {
                return Html.fromHtml(defaultBuff);
            }
        } else if (args.length > 0) {
            try {
                JSONArray array = patchToArray(patch);
                // Piece i is followed by placeholder i unless it is the last piece of a template
                // not ending in %s. Example: "Got %s coins" splits into "Got " and " coins"; item
                // 0 fills after "Got " and " coins" is appended plain, giving Got <font
                // color='c'>v</font> coins.
                for (int i = 0; i < args.length; i++) {
                    String argHtml = "";
                    if (i == args.length - 1 && !isArgsInEnd) {
                        formattedText += args[i];
                    } else {
                        // Too few patch items, or a null array, throws here and is caught below,
                        // returning the raw template.
                        JSONObject patchItem = (JSONObject) array.get(i);
                        String temp = getText(context, patchItem);
                        argHtml = "<font color='" + patchItem.optString("color") + "'>"
                                + temp + "</font>";
                        formattedText += args[i] + argHtml;
                    }
                }
            } catch (Exception e) {
                return Html.fromHtml(defaultBuff);
            }
        }
        return Html.fromHtml(formattedText);
    }

    /**
     * Expects an object whose text_patch field is an array; bad JSON or a missing field yields
     * null.
     */
    private static JSONArray patchToArray(String patch) {
        if (TextUtils.isEmpty(patch)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(patch);
            return jsonObject.optJSONArray("text_patch");
        } catch (JSONException e) {
        }
        return null;
    }

    private static String getText(Context context, JSONObject object) {
        if (object == null) {
            return "";
        }
        String xml = object.optString("xml");
        String type = object.optString("type");
        String key = object.optString("key");
        String defValue = object.optString("default");
        String temp = "";
        // 需要判断是int还是float还是long还是string
        if ("int".equals(type)) {
            int value = PrefWrapper.getInt(context, key, Integer.MIN_VALUE, xml);
            if (value != Integer.MIN_VALUE) {
                temp = String.valueOf(value);
            } else {
                temp = defValue;
            }
        } else if ("float".equals(type)) {
            float value = PrefWrapper.getFloat(context, key, Float.MIN_VALUE, xml);
            if (value != Float.MIN_VALUE) {
                temp = String.valueOf(value);
            } else {
                temp = defValue;
            }
        } else if ("long".equals(type)) {
            long value = PrefWrapper.getLong(context, key, Long.MIN_VALUE, xml);
            if (value != Long.MIN_VALUE) {
                temp = String.valueOf(value);
            } else {
                temp = defValue;
            }
        } else {
            // Strings use empty as absent, so an empty stored string also yields the default.
            String value = PrefWrapper.getString(context, key, "", xml);
            if (!TextUtils.isEmpty(value)) {
                temp = String.valueOf(value);
            } else {
                temp = defValue;
            }
        }
        return temp;
    }

}
