/*
 * Static helpers for the video and gallery pages. They turn a string map into form parameters,
 * cancel AsyncTasks that are still running, hide the soft keyboard, register a saved image with
 * the media store, and switch the window's full-screen flag. Each method stands alone and keeps no
 * state between calls.
 */
package com.qihoo360.newssdk.video.net;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 视频、图集页的杂项工具。
 */
public class Tools {

    /** 表单参数 */
    public static List<NameValuePair> genNameSignValueParams(Map<String, String> params) {
        // A null map gives an empty list rather than null, so callers can always iterate the
        // result. Entries come out in the map's own iteration order.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
        }
        return list;
    }

    /** 取消还在执行的任务，null 跳过 */
    public static void checkTaskAndCancle(boolean mayInterrupt, AsyncTask<?, ?, ?>... tasks) {
        // This only catches an explicitly null varargs array; null elements inside the array are
        // skipped one by one in the loop.
        if (tasks == null) {
            return;
        }
        for (AsyncTask<?, ?, ?> task : tasks) {
            // Tasks already FINISHED are left alone. PENDING and RUNNING tasks are cancelled, with
            // mayInterrupt passed straight to AsyncTask.cancel.
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(mayInterrupt);
            }
        }
    }

    public static void closeSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view, so with no focus there is nothing to hide
        // from.
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** 把保存的图片登记到媒体库，并通知图库刷新 */
    public static void notifyMediaStoreUpdate(Context context, String path, String name) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // A failed insert is swallowed so that the scan broadcast below still runs. The MIME
            // type is fixed to image/jpeg whatever the file actually holds.
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void cancelFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
