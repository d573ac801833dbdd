/*
 * Detects a particular vendor ROM and model family and caches feature flags for them in static
 * fields. initQikuRomFeatureMarker reads the ro.build.uiversion property, the channel number in
 * the cid.dat asset, the install path and a flag file on external storage. From these it fills
 * sQikuRom, sQikuFeature and the support flags, and persists two ints through a reflectively
 * loaded preferences helper. The getters only return those cached values, so they read false until
 * the init method has run. The safety-user, content-provider and model-list checks work on their
 * own, and each returns false on failure.
 */
package com.qihoo360.mobilesafe.utils.coolpad;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.qihoo360.mobilesafe.utils.basic.FileUtils;
import com.qihoo360.mobilesafe.utils.device.StorageDeviceUtils;
import com.qihoo360.mobilesafe.utils.device.SystemUtil;

import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 *
 * coolpad机型相关方法
 *
 */

@SuppressWarnings("unused")
public class CoolpadDeviceUtils {
    private static final String TAG = "CoolpadDeviceUtils";
    private static final boolean DEBUG = false;

    private static final String CONFIG_FILE_NAME = "qiku_feature";

    private static final String KEY_QIKU_FEATURE = "key_qiku_feature";

    private static final String KEY_QIKU_ROM = "key_qiku_rom";

    private static final String YULONG_FEATURE_UTILS_CLASS_NAME = "com.yulong.android.feature.YulongFeatureUtils";

    private static final String FEATURE_IS_SUPPORT_FILE_SAFEBOX = "isSupportFileSafeBox";

    private static final String FEATURE_IS_SUPPORT_SECURE = "enable_secure";

    private static final String FEATURE_IS_SUPPORT_NOTIFY_ACTIVITY_RESUME = "isSupportNotifyActivityResume";

    private static final String FEATURE_IS_SUPPORT_QIHOO360_SECURITY_CUSTOM = "isSupportQihoo360SecurityCustom";

    private static final String RUNNING_TIME_FLAG_FILE = "/360/MobileSafe/360OS_flag.dat";

    /**
     * Channel number that must match the first line of the cid.dat asset for the dedicated feature
     * path to be taken; any other value, including the -1 returned on a read failure, goes to the
     * default path.
     */
    private static final int QIKU_CID = 107259;

    /**
     * Written only by initQikuRomFeatureMarker; being public, it can be read directly with the
     * same result as isShowQikuRomFeature.
     */
    public static boolean sQikuFeature = false;

    public static boolean sQikuRom = false;

    private static boolean sIsSupportYulongCustom;

    private static boolean sIsSupportSecure;


    private static boolean sIsSupportFileSafeBox;

    /**
     * Cached after the first successful Class.forName in isSupportFeature; it stays null if the
     * class is absent, so each later call retries the lookup.
     */
    private static Class sYulongFeatureUtilsClass;

    /**
     * Build.MODEL values matched case-insensitively by isCoolPadDaShen.
     */
    private static final String[] COOLPAD_DASHEN = {
            "8676-A01", "8676-M01", "8676-M02", "Coolpad 8675-FHD", "Coolpad 8675-HD",
            "Coolpad 8297", "Coolpad 8297-T01", "Coolpad 8675"
    };

    /**
     * Set once isCoolPadDaShen has scanned the model list, after which the cached result is
     * returned without rescanning.
     */
    private static volatile boolean isDaShenInit = false;

    private static volatile boolean isCoolPadDaShen = false;


    /**
     * Must run before the isSupport getters, isShowQikuRomFeature and isQikuRom, which only return
     * the fields set here. When the UI version property does not start with 360, nothing is
     * changed and nothing is written.
     */
    public static void initQikuRomFeatureMarker(Context context) {
        sQikuRom = isQiKuUI();
        if (sQikuRom) {
            if (readChannelFromAssets(context) == QIKU_CID) {
                sQikuFeature = true;
                // Installed under /system/priv-app, the feature stays on; otherwise a flag file
                // whose trimmed text ends with flag=1 turns it off. That file is created by the
                // non-matching-channel branch below, so a build with another channel number run
                // earlier on the device turns the feature off here.
                if (context.getPackageResourcePath().startsWith("/system/priv-app")) {
                    sQikuFeature = true;
                } else {
                    if (readRunningFlag(context) == 1) {
                        sQikuFeature = false;
                    }
                }

                // The three support flags are probed only on this path; on every other path they
                // keep their false default.
                if (sQikuFeature) {
                    sIsSupportYulongCustom = isSupportFeature(FEATURE_IS_SUPPORT_QIHOO360_SECURITY_CUSTOM, false);

                    sIsSupportFileSafeBox = isSupportFeature(FEATURE_IS_SUPPORT_FILE_SAFEBOX, false);

                    sIsSupportSecure = isSupportFeature(FEATURE_IS_SUPPORT_SECURE, false);

                    //专属定制
                    writeInt(context, KEY_QIKU_FEATURE, 1);
                } else {
                    //默认的
                    writeInt(context, KEY_QIKU_FEATURE, 0);
                }
            } else {
                // Creates the flag file only if it does not exist yet; an existing file is left
                // untouched.
                writeRunningFlag(context);
                //默认的
                writeInt(context, KEY_QIKU_FEATURE, 0);
            }
            // Recorded for both channel outcomes, as long as the ROM was detected.
            writeInt(context, KEY_QIKU_ROM, 1);
        }
    }

    public static boolean isSupportQihoo360SecurityCustom() {
        return sIsSupportYulongCustom;
    }

    /**
     * Returns the ROM-detection result rather than a probed feature value.
     */
    public static boolean isSupportNotifyActivityResume() {
        return sQikuRom;
    }

    public static boolean isSupportFileSafeBox() {
        return sIsSupportFileSafeBox;
    }

    public static boolean isSupportSecure() {
        return sIsSupportSecure;
    }

    /**
     * Calls a public static no-argument method with the given name on the class named by
     * YULONG_FEATURE_UTILS_CLASS_NAME and unboxes its result. A missing class or method, an access
     * error, a bad argument or an exception thrown inside the method all yield defaultValue.
     */
    private static boolean isSupportFeature(String featureMethodName, boolean defaultValue) {
        try {
            if (sYulongFeatureUtilsClass == null) {
                sYulongFeatureUtilsClass = Class.forName(YULONG_FEATURE_UTILS_CLASS_NAME);
            }

            if (sYulongFeatureUtilsClass != null) {
                Method m = sYulongFeatureUtilsClass.getMethod(featureMethodName);
                if (m != null) {
                    return (Boolean) (m.invoke(null));
                }
            }
        } catch (ClassNotFoundException ignore) {
        } catch (NoSuchMethodException ignore) {
        } catch (IllegalAccessException ignore) {
        } catch (IllegalArgumentException ignore) {
        } catch (InvocationTargetException ignore) {
        }
        return defaultValue;
    }

    public static boolean isShowQikuRomFeature(Context context) {
        return sQikuFeature;
    }

    public static boolean isQikuRom(Context context) {
        return sQikuRom;
    }

    // 读取运行标志
    private static int readRunningFlag(Context context) {
        // Returns 0 when the file is missing or cannot be read, and 1 only when the trimmed
        // contents end with flag=1; for example, flag=1 followed by a newline trims to flag=1 and
        // gives 1.
        int flag = 0;
        try {
            String rootDir = StorageDeviceUtils.getSDPathBySDKApi();
            // Resolved under the directory from getSDPathBySDKApi, the same location
            // writeRunningFlag uses.
            File runingFlagFile = new File(rootDir, RUNNING_TIME_FLAG_FILE);
            if (!runingFlagFile.exists()) {
                return flag;
            }
            byte[] byteData;
            byteData = FileUtils.readFileByte(runingFlagFile);
            String result = new String(byteData);
            if (result.trim().endsWith("flag=1")) {
                flag = 1;
            }
        } catch (Exception e) {
        }
        return flag;

    }

    /**
     * Writes flag=1 only into a file it has just created. If createNewFile throws, for example
     * because the parent directories do not exist, the exception is swallowed and no file is
     * written.
     */
    private static void writeRunningFlag(Context context) {
        try {
            String rootDir = StorageDeviceUtils.getSDPathBySDKApi();
            File runingFlagFile = new File(rootDir, RUNNING_TIME_FLAG_FILE);
            if (!runingFlagFile.exists()) {
                runingFlagFile.createNewFile();
                FileUtils.writeByteFile("flag=1".getBytes(), runingFlagFile);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Gets the preferences named by CONFIG_FILE_NAME through a static getSharedPreferences(String)
     * found by reflection, then commits synchronously. Any failure, including the helper class
     * being absent, skips the write without notice.
     */
    private static void writeInt(Context context, String key, int value) {
        try {
            Class Pref = Class.forName("com.qihoo360.mobilesafe.api.Pref");
            Method method = Pref.getMethod("getSharedPreferences", String.class);
            SharedPreferences preferences = (SharedPreferences) method.invoke(null, CONFIG_FILE_NAME);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the integer on the first line of the cid.dat asset with surrounding whitespace
     * removed; for example, " 107259 " gives 107259. A missing asset, an empty file or a
     * non-numeric line returns -1.
     */
    private static int readChannelFromAssets(Context context) {
        String fileName = "cid.dat";
        int cid = -1;
        AssetManager manager = context.getAssets();
        DataInputStream is = null;
        String line = "";
        try {

            is = new DataInputStream(manager.open(fileName));
            line = is.readLine().trim();
            cid = Integer.parseInt(line);

        } catch (Exception e) {
        } finally {
            // Closing in finally releases the asset stream on both the success and the failure
            // paths.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return cid;
    }

    /**
     * 安全空间 用户判断用户是否ql空间用户
     *
     * @param context
     */
    public static boolean isQikuSafetyUser(Context context) {
        // Reads the user id through a reflective getUserId call on the application context; a
        // failed lookup or call returns false. Id 0 gives false, and any other id, such as 10,
        // gives true.
        int userId = 0;
        try {
            Class<?> applicationClass = Class.forName("android.app.Application");
            Method getUserId = applicationClass.getMethod("getUserId");
            Context appContext = context.getApplicationContext();
            userId = (Integer) getUserId.invoke(appContext);
        } catch (Exception e) {
            return false;
        }
        // 普通用户id为 0
        return userId == 0 ? false : true;
    }

    public static boolean isSafetyUserRunning(Context context) {
        try {
            Uri CONTENT_IRUI_URI = Uri.parse("content://com.qiku.riskinsight.provider.ExternalProvider");
            ContentResolver contentResolver = context.getContentResolver();
            // Invokes ContentResolver.call(Uri, String, String, Bundle) reflectively with the
            // method name isSafetyUserRunning and reads the boolean of the same name from the
            // returned Bundle. A missing provider, a null Bundle, an absent key or any other
            // exception gives false.
            Method callMethod = ContentResolver.class.getDeclaredMethod("call", Uri.class, String.class, String.class, Bundle.class);
            Bundle outBundle = (Bundle) callMethod.invoke(contentResolver, CONTENT_IRUI_URI, "isSafetyUserRunning", null, null);
            return outBundle.getBoolean("isSafetyUserRunning");
        } catch (Exception e) {
        }
        return false;
    }


    public static boolean isCoolPadDaShen() {
        if (isDaShenInit) {
            return isCoolPadDaShen;
        }

        // The loop has no early exit and only sets the flag to true, so a match anywhere in the
        // list is kept.
        for (String s : COOLPAD_DASHEN) {
            if (s.equalsIgnoreCase(Build.MODEL)) {
                isCoolPadDaShen = true;
            }
        }
        isDaShenInit = true;
        return isCoolPadDaShen;
    }


    private static final String UI_VERSION = "ro.build.uiversion";

    /**
     * True only when ro.build.uiversion is non-null and begins with 360; for example, 360UI gives
     * true and a null value gives false.
     */
    public static boolean isQiKuUI() {
        String uiVersion = SystemUtil.getSystemProperty(UI_VERSION);
        if (uiVersion == null) return false;
        return uiVersion.startsWith("360");
    }

}
