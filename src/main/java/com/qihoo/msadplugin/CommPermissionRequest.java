/*
 * Helps GDT ad sources obtain the runtime permissions they need. checkAndRequestPermission asks an
 * Activity for whichever of three permissions are missing, using request code 101.
 * hasAllPermissionsGranted then checks the grant results and sends the user to the app's settings
 * screen on a denial. Nothing here receives the permission result itself, so the hosting Activity
 * has to pass it on.
 */
package com.qihoo.msadplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.qihoo.msadsdk.comm.source.MSSource;

import java.util.ArrayList;
import java.util.List;

public class CommPermissionRequest {

    public static final int REQ_PREMISSION_CODE = 101;

    /**
     * Stops at the first denied entry: it shows a toast, opens this app's details page in system
     * settings and returns false. An empty array returns true.
     */
    public static boolean hasAllPermissionsGranted(Context ctx, int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(ctx, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();

                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + ctx.getPackageName()));
                ctx.startActivity(intent);
                return false;
            }
        }
        return true;
    }

    public static void checkAndRequestPermission(Context ctx, MSSource source) {
        // Only the two GDT sources trigger a request; any other source, including null, returns
        // without doing anything.
        if (source == MSSource.GDT_NATIVE || source == MSSource.GDT_REWARD_V) {
            if (ctx == null || source == null) {
                return;
            }

            // Runtime permissions and checkSelfPermission exist from API 23; below that,
            // permissions are granted at install, so nothing is requested.
            if (Build.VERSION.SDK_INT >= 23) {
                List<String> needPermission = new ArrayList<>();

                if (ctx.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    needPermission.add(Manifest.permission.READ_PHONE_STATE);
                }

                if (ctx.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    needPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                if (ctx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    needPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }

                // The request is made only when ctx is an Activity; from any other context the
                // missing permissions are left as they are.
                if (needPermission.size() != 0) {
                    String[] permissions = new String[needPermission.size()];
                    needPermission.toArray(permissions);
                    if (ctx instanceof Activity) {
                        ((Activity) ctx).requestPermissions(permissions, REQ_PREMISSION_CODE);
                    }
                }
            }
        }
    }
}
