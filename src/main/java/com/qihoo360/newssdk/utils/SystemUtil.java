/*
 * Gathers device, hardware, memory, storage, screen, cellular and Wi-Fi details through static
 * methods that share no mutable state. Each reader catches its own failures and returns a sentinel
 * instead of throwing: null, an empty string, -1, 0, DEFAULT_IMEI or 2.0, depending on the method.
 * Callers must therefore check each result. Several methods reach the hidden
 * android.os.SystemProperties class by reflection, and the memory figures come from parsing
 * /proc/meminfo. Cell and Wi-Fi data are turned into a JSONArray of JSONObject records:
 * getPhoneInfo tries the newer cell API before the older one, and getWifiInfo puts the connected
 * network ahead of the strongest scan results.
 */
package com.qihoo360.newssdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.qihoo360.newssdk.NewsSDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统相关工具
 */
public final class SystemUtil {

    /**
     * Log tag used by every Log call in this class.
     */
    private static final String TAG = "SystemUtils";

    /**
     * Read once when the class loads. When it is false, every caught exception in this class is
     * swallowed with no output.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Returned by getImei whenever no real device id can be read, so callers see this marker
     * rather than null for a missing id.
     */
    public static final String DEFAULT_IMEI = "360_DEFAULT_IMEI";

    public static final String DEVICE_ID_FILENAME = "DEVICE_ID";

    public static final String ANDROID_ID_FILENAME = "ANDROID_ID";

    public static final String DEVICE_ID_FILENAME_NEW = "DEV";

    public static final String DEVICE_ID_FILENAME_NEW_V2 = "DEVV2";

    /**
     * Compared with the persist.sys.dalvik.vm.lib property value in isRunningART.
     */
    public static final String LIBART_SO = "libart.so";

    public static final String LIBDVM_SO = "libdvm.so";

    /**
     * 返回当前的IMEI号
     *
     * @param context
     * @return
     */
    public static String getImei(Context context) {
        // A null context or a missing telephony service falls through to DEFAULT_IMEI at the end.
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // getDeviceId can throw, for example a SecurityException when the phone-state
                // permission is not granted. Catching it here means the default is returned
                // instead.
                try {
                    String deviceId = tm.getDeviceId();
                    if (deviceId != null) {
                        return deviceId;
                    }
                } catch (Exception e) {

                    if (DEBUG) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
        }
        return DEFAULT_IMEI;
    }

    /**
     * 获取Serial Number
     *
     * @return "The serial number of this device" or an empty string "" if one
     * couldn't be determined
     */
    public static synchronized String getSerialNumber() {

        // The class lock from synchronized only serialises callers of this method; no field is
        // touched.
        String ret = null;
        try {
            // SystemProperties is a hidden platform class, so it is looked up by name. The
            // two-argument get returns the supplied default "" when ro.serialno is unset.
            Class<?> c = Class.forName("android.os.SystemProperties");
            if (c != null) {
                // 特殊处理反射异常不影响serailNo获取
                Method get = c.getMethod("get", String.class, String.class);
                if (get != null) {
                    ret = (String) get.invoke(c, "ro.serialno", "");
                }
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        // A failed reflective call leaves ret null. It is normalised to "" so this method never
        // returns null.
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    /**
     * 读取/proc/cpuinfo中的serial
     *
     * @return
     */
    public static String getCPUSerial() {

        String ret = null;
        InputStreamReader ir = null;
        LineNumberReader input = null;
        Process pp = null;
        try {
            // Runs cat as a child process and reads its stdout, rather than opening the file
            // directly. The process is destroyed in the finally block.
            pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            String line;

            int index = 1;
            // index starts at 1 and must stay below 100, so at most 99 lines are examined before
            // giving up with null.
            while (index < 100 && (line = input.readLine()) != null) {
                // The line is lowercased before the value is cut out, so the result is lowercase
                // too. For example, "Serial : ABC1" yields "abc1".
                line = line.toLowerCase();
                int i = line.indexOf("serial");
                int j = line.indexOf(":");
                // The first line that contains "serial" and has a colon after its first character
                // wins. Everything after the first colon is trimmed and returned.
                if (i > -1 && j > 0) {
                    ret = line.substring(j + 1);
                    ret = ret.trim();
                    break;
                }
                index++;
            }
        } catch (IOException ex) {
            if (DEBUG) {
                ex.printStackTrace();
            }
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e1) {
                }
            }
            if (ir != null) {
                try {
                    ir.close();
                } catch (Exception e1) {
                }
            }
            if (pp != null) {
                pp.destroy();
            }
        }
        if (DEBUG) {
            Log.d(TAG, "cpuAddress=" + ret);
        }
        return ret;
    }

    /**
     * 读取/proc/cpuinfo中的processor
     */
    public static String getCPUProcessor() {

        String ret = null;
        InputStreamReader ir = null;
        LineNumberReader input = null;
        Process pp = null;
        try {
            // Same scan as getCPUSerial but for the key "processor". Because of lowercasing, a
            // line such as "Processor : X" also matches.
            pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            String line;

            int index = 1;
            while (index < 100 && (line = input.readLine()) != null) {
                line = line.toLowerCase();
                int i = line.indexOf("processor");
                int j = line.indexOf(":");
                // Returns the value after the colon on the first matching line, for example
                // "processor\t: 0" gives "0". Returns null when no line matches within 99 lines.
                if (i > -1 && j > 0) {
                    ret = line.substring(j + 1);
                    ret = ret.trim();
                    break;
                }
                index++;
            }
        } catch (IOException ex) {
            if (DEBUG) {
                ex.printStackTrace();
            }
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e1) {
                }
            }
            if (ir != null) {
                try {
                    ir.close();
                } catch (Exception e1) {
                }
            }
            if (pp != null) {
                pp.destroy();
            }
        }
        if (DEBUG) {
            Log.d(TAG, "cpuProcessor=" + ret);
        }
        return ret;
    }

    /**
     * Build.SERIAL
     *
     * @return
     */
    public static String getSerial() {

        String ret = null;
        try {
            // Below API 9 the field is not read and null is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) { // 2.3
                // The field is fetched by reflection and read statically (null receiver). Any
                // reflection failure is caught and leaves ret null.
                ret = (String) Build.class.getField("SERIAL").get(null);
                if (ret != null) {
                    ret = ret.toLowerCase();
                }
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        if (DEBUG) {
            Log.d(TAG, "serial=" + ret);
        }
        return ret;
    }

    /**
     * 获得android_id
     *
     * @param context
     * @return
     */
    public static String getAndroidId(Context context) {
        String ret = null;
        try {
            // Below API 8 null is returned. Throwable is caught, so a null context, which causes a
            // NullPointerException, also yields null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) { // 2.2
                ret = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // Lowercased so that ids compare consistently with the other lowercase identifiers
                // here.
                if (ret != null) {
                    ret = ret.toLowerCase();
                }
            }
        } catch (Throwable ex) {
            if (DEBUG) {
                Log.e(TAG, ex.toString());
            }
        }
        if (DEBUG) {
            Log.d(TAG, "android_id=" + ret);
        }
        return ret;
    }

    /**
     * 获得Mac地址
     *
     * @param context
     * @return Mac地址
     */
    public static String getMacAddress(Context context) {

        String ret = null;
        try {
            // A null context or a missing WifiManager throws a NullPointerException, which is
            // caught and yields null.
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            WifiInfo wifi = wifiMgr.getConnectionInfo();
            if (wifi != null) {
                ret = wifi.getMacAddress();
                if (ret != null) { // AA:BB:CC:DD:EE:FF
                    // Both '-' and ':' separators are removed and the result lowercased, so
                    // "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff".
                    ret = ret.replaceAll("-", "");
                    ret = ret.replaceAll(":", "");
                    ret = ret.toLowerCase();
                }
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        if (DEBUG) {
            Log.d(TAG, "macAddress=" + ret);
        }
        return ret;
    }

    /**
     * 根据UUID生成规则,创建UUID
     *
     * @return
     */
    public static String getUUID() {
        String ret = null;
        try {
            // A random UUID string is 36 characters with four hyphens. After stripping, the result
            // is 32 lowercase hex characters. Every call produces a new value.
            ret = UUID.randomUUID().toString();
            ret = ret.replaceAll("-", "").replace(":", "");
            ret = ret.toLowerCase();
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Reads the whole file into a byte array sized from its length and decodes it with the
     * platform default charset. A missing file or read error yields null. When onlyExist is true
     * the bytes are still read, but id stays null.
     */
    @SuppressWarnings("resource")
    public static String readIdFile(Context context, File file, boolean onlyExist) {
        String id = null;

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            byte[] bytes = new byte[(int) raf.length()];
            raf.readFully(bytes);
            if (!onlyExist) {
                id = new String(bytes);
            }
        } catch (Exception e) {
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                }
            }
        }
        return id;
    }

    /**
     * Uses the one-argument SystemProperties.get, which returns "" for an unset property. Any
     * reflection failure leaves the initial "", so the result is never null.
     */
    private static String getDeviceSerialForMid2() {
        String serial = "";
        try {
            Class<?> clazzSystemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = clazzSystemProperties.getMethod("get", String.class);
            serial = (String) getMethod.invoke(clazzSystemProperties, "ro.serialno");
        } catch (Exception e) {
        }
        return serial;
    }

    /**
     * 当前系统的总物理内存，单位kB
     *
     * @return >0的long值,单位kB; 失败返回-1
     */
    public static long getMemoryTotalKb() {
        // -1 is the failure sentinel. It stays -1 if the file cannot be read, the line is missing,
        // or the number fails to parse.
        long result = -1l;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Splitting on runs of spaces turns "MemTotal:   3809280 kB" into
                    // ["MemTotal:", "3809280", "kB"]. Index 1 is the size in kB.
                    result = Long.valueOf(line.split(" +")[1]);
                    break;
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 当前系统使用百分比 结果0-100，参数都是kb
     *
     * @return int |0-100]
     */
    public static int getMemoryUsedPercent() {
        // Both values must be positive, otherwise 0 is returned, so a read failure looks the same
        // as 0% used.
        long total = SystemUtil.getMemoryTotalKb();
        long usable = SystemUtil.getMemoryFreeKb();
        if (total > 0 && usable > 0) {
            // The subtraction is multiplied by 100 before dividing so integer division keeps
            // precision. For example, total 4000000 and free 1000000 give 3000000*100/4000000 =
            // 75.
            return (int) ((total - usable) * 100 / total);
        } else {
            return 0;
        }
    }

    /**
     * 获取可用Memory，粗略方法计算，MemFree+Buffers+Cached, 返回值（kB）
     *
     * @return 可用的Memory的大小，>0的long值,单位kB; 失败返回-1
     */
    public static long getMemoryFreeKb() {

        long result = -1l;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/meminfo"));
            String memoryFree = null;
            String memoryCached = null;
            String memoryBuffer = null;
            String line;
            // lineNum counts matched lines, not distinct keys, and the loop stops after the third
            // match to avoid reading the rest of the file.
            int lineNum = 0;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("MemFree")) {
                    lineNum++;
                    memoryFree = line.split(" +")[1];
                    if (lineNum >= 3) {
                        break;
                    }
                } else if (line.startsWith("Buffers")) {
                    lineNum++;
                    memoryBuffer = line.split(" +")[1];
                    if (lineNum >= 3) {
                        break;
                    }
                } else if (line.startsWith("Cached")) {
                    lineNum++;
                    memoryCached = line.split(" +")[1];
                    if (lineNum >= 3) {
                        break;
                    }
                }
            }

            // 任一项缺失时解析失败，返回-1
            result = Long.valueOf(memoryFree) + Long.valueOf(memoryBuffer) + Long.valueOf(memoryCached);
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "get Free Memory err", e);
            }
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                // nothing
            }
        }

        return result;
    }

    /**
     * 当前系统的总物理内存，单位MB
     *
     * @return >0的int值,单位MB
     */
    public static int getMemoryTotal() {
        // A -1 failure passes through unchanged. Otherwise kB are divided by 1024 and truncated,
        // for example 3809280 kB gives 3720 MB.
        long resultKb = getMemoryTotalKb();
        if (resultKb == -1) {
            return -1;
        } else {
            return (int) (resultKb / 1024f);
        }
    }

    /**
     * 获取可用Memory，粗略方法计算，MemFree+Buffers+Cached, 返回值（MB）
     *
     * @return 可用的Memory的大小，>0的int值,单位MB
     */
    public static int getMemoryFree() {
        // Same conversion as getMemoryTotal, applied to the MemFree+Buffers+Cached sum. A -1
        // failure passes through.
        long resultKb = getMemoryFreeKb();
        if (resultKb == -1) {
            return -1;
        } else {
            return (int) (resultKb / 1024f);
        }
    }

    /**
     * /data分区的总容量
     *
     * @return >0的long值, 单位字节
     */
    public static long getDataPartitionTotalSize() {
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            // blockSize is held in a long so that the product is computed in long arithmetic. For
            // example, 4096 * 6000000 = 24576000000 fits in long but would overflow int.
            long blockSize = stat.getBlockSize();
            int blockCount = stat.getBlockCount();
            return blockSize * blockCount;
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "", e);
            }
        }
        // 0 is the failure value here, unlike the -1 used by the memory readers.
        return 0;
    }

    /**
     * /data分区的剩余容量
     *
     * @return >0的long值(大概), 单位字节
     */
    public static long getDataPartitionFreeSize() {
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            // Available blocks are those usable by ordinary apps, as reported by StatFs. The same
            // long multiplication as in the total applies.
            int availableBlocks = stat.getAvailableBlocks();
            return blockSize * availableBlocks;
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "", e);
            }
        }
        return 0;
    }

    /**
     * 通过系统属性persist.sys.dalvik.vm.lib判断是否运行在ART上
     */
    public static boolean isRunningART() {
        // Before KitKat this always returns false without reading the property. A null property
        // value also gives false, because equals is called on the constant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String vmlib = getVMLib();
            return LIBART_SO.equals(vmlib);
        }
        return false;
    }

    private static String getVMLib() {
        String vmlib = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> clz = Class.forName("android.os.SystemProperties");
                if (null != clz) {
                    // The method is made accessible and invoked with a null receiver because get
                    // is static. Any failure leaves vmlib null.
                    Method method = clz.getDeclaredMethod("get", String.class);
                    if (null != method) {
                        method.setAccessible(true);
                        vmlib = (String) method.invoke(null, "persist.sys.dalvik.vm.lib");
                    }
                }
            } catch (Exception e) {
            }
        }
        return vmlib;
    }

    public static String getDefaultImsi(Context ctx) {
        // Unlike getImei, there is no try/catch here. A null ctx or an exception from
        // getSubscriberId propagates to the caller. The result is null when the telephony service
        // is absent.
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = null;
        if (tm != null) {
            imsi = tm.getSubscriberId();
        }
        return imsi;
    }

    /**
     * 获取内核信息
     */
    public static String getKernelInfo() {

        String str = "/proc/version";
        String result = "";
        FileInputStream fis = null;

        try {
            // null is returned when the file cannot be opened. This is distinct from the "" an
            // empty file would produce.
            fis = new FileInputStream(str);
        } catch (FileNotFoundException e) {
            if (DEBUG) {
                e.printStackTrace();
            }
            return null;
        }

        try {
            StringBuilder sb = new StringBuilder();
            byte[] buffer = new byte[4 * 1024];
            while (true) {
                // read returns -1 at end of stream, which ends the loop. A zero-length read is
                // skipped.
                int len = fis.read(buffer);
                if (len < 0) {
                    break;
                }
                if (len > 0) {
                    // Each chunk of up to 4096 bytes is decoded as UTF-8 on its own and appended.
                    sb.append(new String(buffer, 0, len, "UTF-8"));
                }
            }
            result = sb.toString();
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "", e);
            }
            return null;
        } finally {
            try {
                fis.close();
            } catch (Throwable e) {
            }
        }

        // The content is flattened to one line. After trimming, carriage returns become spaces and
        // newlines become '|', so "a\r\nb" becomes "a |b".
        result = result.trim();
        result = result.replace("\r", " ");
        result = result.replace("\n", "|");
        if (DEBUG) {
            Log.i(TAG, "Kernel Info:" + result);
        }
        return result;
    }


    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        // Any failure, including a null context, yields 0 instead of an exception.
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels;
        } catch (Exception e) {
            return 0;
        }

    }

    public static int getScreenHeight(Context context) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            return dm.heightPixels;
        } catch (Exception e) {
            return 0;
        }

    }

    public static float getScreenDensity(Context context) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            return dm.density;
        } catch (Exception e) {
            // The fallback is a non-zero density, so a caller scaling by this value still gets a
            // usable factor.
            return 2.0f;
        }
    }

    public static int getScreenDpi(Context context) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            return dm.densityDpi;
        } catch (Exception e) {
            return 0;
        }
    }

    public static JSONArray getPhoneInfo(Context ctx) {

        JSONArray result = null;
        // The fallback runs only when getPhoneInfo2 returns null. An empty array from the newer
        // API is returned as is, and the older API is not tried.
        result = getPhoneInfo2(ctx);
        if (result == null) {
            result = getPhoneInfo1(ctx);
        }
        return result;
    }

    @SuppressLint("NewApi")
    private static JSONArray getPhoneInfo2(Context ctx) {

        // getAllCellInfo needs API 17. The runtime check guards it, and @SuppressLint silences the
        // lint warning that the guard does not satisfy statically.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return null;
            }
            List<CellInfo> cells = tm.getAllCellInfo();
            // A null list returns null, which makes getPhoneInfo fall back to getPhoneInfo1.
            if (cells == null) {
                return null;
            }
            JSONArray array = new JSONArray();
            for (CellInfo cell : cells) {
                JSONObject obj = new JSONObject();
                if (cell instanceof CellInfoCdma) {
                    CellInfoCdma info = (CellInfoCdma) cell;
                    CellIdentityCdma cic = info.getCellIdentity();
                    // Cells whose identity fails valid are skipped entirely, with no entry added
                    // to the array.
                    if (!valid(cic)) {
                        continue;
                    }
                    obj.put("type", "cdma");
                    obj.put("bsid", cic.getBasestationId());
                    obj.put("bsx", cic.getLongitude());
                    obj.put("bsy", cic.getLatitude());
                    obj.put("nid", cic.getNetworkId());
                    obj.put("sid", cic.getSystemId());
                } else if (cell instanceof CellInfoGsm) {
                    CellInfoGsm info = (CellInfoGsm) cell;
                    CellIdentityGsm cig = info.getCellIdentity();
                    if (!valid(cig)) {
                        continue;
                    }
                    obj.put("type", "gsm");
                    obj.put("cid", cig.getCid());
                    obj.put("lac", cig.getLac());
                    obj.put("mcc", cig.getMcc());
                    obj.put("mnc", cig.getMnc());
                } else if (cell instanceof CellInfoLte) {
                    CellInfoLte info = (CellInfoLte) cell;
                    CellIdentityLte cil = info.getCellIdentity();
                    if (!valid(cil)) {
                        continue;
                    }
                    obj.put("type", "lte");
                    obj.put("ci", cil.getCi());
                    obj.put("mcc", cil.getMcc());
                    obj.put("mnc", cil.getMnc());
                    obj.put("pci", cil.getPci());
                    obj.put("tac", cil.getTac());
                } else if (cell instanceof CellInfoWcdma) {
                    CellInfoWcdma info = (CellInfoWcdma) cell;
                    CellIdentityWcdma ciw = info.getCellIdentity();
                    if (!valid(ciw)) {
                        continue;
                    }
                    obj.put("type", "wcdma");
                    obj.put("cid", ciw.getCid());
                    obj.put("lac", ciw.getLac());
                    obj.put("mcc", ciw.getMcc());
                    obj.put("mnc", ciw.getMnc());
                    obj.put("psc", ciw.getPsc());
                }

                // Cells of a CellInfo subtype other than these four still get an object, holding
                // only this flag or nothing, for example {} or {"register":1}. The flag is omitted
                // rather than set to 0 for unregistered cells.
                if (cell.isRegistered()) {
                    obj.put("register", 1);
                }
                array.put(obj);
            }
            return array;
        } catch (Throwable e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static JSONArray getPhoneInfo1(Context ctx) {

        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return null;
            }
            // The serving cell comes from the older CellLocation API. If it is null, nothing is
            // returned, and neighbouring cells are not read either.
            CellLocation cell = tm.getCellLocation();
            if (cell == null) {
                return null;
            }

            JSONArray array = new JSONArray();
            if (cell instanceof GsmCellLocation) {
                GsmCellLocation info = null;
                JSONObject obj = new JSONObject();
                info = (GsmCellLocation) cell;
                if (valid(info)) {
                    obj.put("type", "gsm");
                    obj.put("lac", info.getLac());
                    obj.put("cid", info.getCid());
                    // The serving cell is marked registered unconditionally, since getCellLocation
                    // reports the current cell.
                    obj.put("register", 1);
                    array.put(obj);
                }
            } else if (cell instanceof CdmaCellLocation) {
                CdmaCellLocation info = null;
                JSONObject obj = new JSONObject();
                info = (CdmaCellLocation) cell;
                // type is set before the valid check, but the object is only added to the array
                // when the check passes.
                obj.put("type", "cdma");
                if (valid(info)) {
                    obj.put("sid", info.getSystemId());
                    obj.put("nid", info.getNetworkId());
                    obj.put("bsid", info.getBaseStationId());
                    obj.put("bsx", info.getBaseStationLongitude());
                    obj.put("bsy", info.getBaseStationLatitude());
                    obj.put("register", 1);
                    array.put(obj);
                }
            }
            // Neighbouring cells are appended after the serving cell. Their own try block means a
            // failure here keeps the entries already collected.
            List<NeighboringCellInfo> list = tm.getNeighboringCellInfo();
            if (list != null && !list.isEmpty()) {
                try {
                    for (NeighboringCellInfo ci : list) {
                        if (valid(ci)) {
                            JSONObject obj = new JSONObject();
                            obj.put("cid", ci.getCid());
                            obj.put("lac", ci.getLac());
                            obj.put("rssi", ci.getRssi());
                            obj.put("psc", ci.getPsc());

                            int networkType = ci.getNetworkType();
                            // The literal 1 and TelephonyManager.NETWORK_TYPE_GPRS are compared as
                            // two separate conditions. Types 3, 8, 9 and 10 are grouped as umts.
                            // Any other value, such as 13, becomes "unknown_13".
                            if (networkType == 1 || networkType == TelephonyManager.NETWORK_TYPE_GPRS) { // 1
                                obj.put("type", "gsm");
                            } else if (networkType == 3 || networkType == 8 || networkType == 9
                                    || networkType == 10) {
                                obj.put("type", "umts");
                            } else {
                                obj.put("type", "unknown_" + Integer.toString(networkType));
                            }
                            array.put(obj);
                        }
                    }
                } catch (Throwable e) {
                    if (DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
            return array;
        } catch (Throwable e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A CDMA identity counts only if its base station id is not CellInfo.UNAVAILABLE. The other
     * fields are not checked.
     */
    @SuppressLint("NewApi")
    private static boolean valid(CellIdentityCdma cic) {
        if (cic == null) {
            return false;
        }
        int bsid = cic.getBasestationId();
        return (bsid != CellInfo.UNAVAILABLE);
    }

    /**
     * The older CDMA API marks an unknown base station id with -1, so only that value is rejected.
     */
    private static boolean valid(CdmaCellLocation info) {
        if (info == null) {
            return false;
        }
        int bsid = info.getBaseStationId();
        return (bsid != -1);
    }

    /**
     * GSM identities are judged by cid alone against CellInfo.UNAVAILABLE.
     */
    @SuppressLint("NewApi")
    private static boolean valid(CellIdentityGsm cig) {
        if (cig == null) {
            return false;
        }
        int cid = cig.getCid();
        return (cid != CellInfo.UNAVAILABLE);
    }

    /**
     * LTE identities are judged by ci alone.
     */
    @SuppressLint("NewApi")
    private static boolean valid(CellIdentityLte cil) {
        if (cil == null) {
            return false;
        }
        int ci = cil.getCi();
        return (ci != CellInfo.UNAVAILABLE);
    }

    /**
     * WCDMA identities are judged by cid alone.
     */
    @SuppressLint("NewApi")
    private static boolean valid(CellIdentityWcdma ciw) {
        if (ciw == null) {
            return false;
        }
        int cid = ciw.getCid();
        return (cid != CellInfo.UNAVAILABLE);
    }

    /**
     * Rejected only when both lac and cid are -1. For example, lac 100 with cid -1 is still kept.
     */
    private static boolean valid(GsmCellLocation info) {
        if (info == null) {
            return false;
        }
        int lac = info.getLac();
        int cid = info.getCid();
        return (lac != -1 || cid != -1);
    }

    /**
     * Kept when either cid or psc is known. For example, cid -1 with psc 200 passes, and only both
     * -1 is rejected.
     */
    private static boolean valid(NeighboringCellInfo ci) {
        if (ci == null) {
            return false;
        }
        int cid = ci.getCid();
        int psc = ci.getPsc();
        return (cid != -1 || psc != -1);
    }

    public static JSONArray getWifiInfo(Context ctx) {

        try {
            WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return null;
            }
            List<ScanResult> list = wifi.getScanResults();
            // A null or empty scan list returns null, so the connected network is not reported
            // either in that case.
            if (list == null || list.isEmpty()) {
                return null;
            }

            // The scan list is sorted in place by signal level, strongest first. For example, -40
            // sorts before -70 because -70 - (-40) is negative.
            Collections.sort(list, new Comparator<ScanResult>() {
                @Override
                public int compare(ScanResult sca, ScanResult scb) {
                    return (scb.level - sca.level);
                }
            });

            JSONArray array = new JSONArray();
            WifiInfo info = wifi.getConnectionInfo();
            // The connected network goes first when it passes isValidWifiInfo. It is followed by
            // at most 10 scan results, so the array holds at most 11 entries.
            if (isValidWifiInfo(info)) {
                array.put(buildWifiInfo(info));
            }

            int size = list.size();
            if (size > 10) {
                size = 10;
            }
            for (int i = 0; i < size; i++) {
                ScanResult result = list.get(i);
                if (result != null) {
                    JSONObject obj = buildWifiInfo(result);
                    array.put(obj);
                }
            }
            return array;
        } catch (Throwable e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static boolean isValidWifiInfo(WifiInfo info) {

        if (info == null) {
            return false;
        }
        // Both SSID and BSSID must be non-empty to count as a real connection.
        String ssid = info.getSSID();
        String bssid = info.getBSSID();
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(bssid)) {
            return false;
        }

        // The hex octets of the BSSID are OR-ed together, so the result is positive only if some
        // octet is non-zero. "00:00:00:00:00:00" is rejected.
        String[] parts = bssid.split(":");
        if (parts != null && parts.length > 0) {
            int num = 0;
            for (String str : parts) {
                try {
                    // An octet that fails to parse as hex is skipped and contributes nothing to
                    // num.
                    num |= (Integer.valueOf(str, 16));
                } catch (Throwable e) {
                    if (DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
            return (num > 0);
        }
        return false;
    }

    /**
     * Scan entries carry ssid, bssid and rssi from ScanResult.level, but no connect flag, which is
     * how they differ from the connected entry.
     */
    static JSONObject buildWifiInfo(ScanResult result) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ssid", result.SSID);
            obj.put("bssid", result.BSSID);
            obj.put("rssi", result.level);
        } catch (Throwable e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }

        return obj;
    }

    static JSONObject buildWifiInfo(WifiInfo info) {
        JSONObject obj = new JSONObject();
        try {
            String ssid = info.getSSID();
            // From API 17, WifiInfo.getSSID returns a UTF-8 name wrapped in double quotes. Those
            // quotes are stripped, so "\"home\"" becomes "home".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 // >= 4.2
                    && ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }

            obj.put("ssid", ssid);
            obj.put("bssid", info.getBSSID());
            obj.put("rssi", info.getRssi());
            obj.put("mac", info.getMacAddress());
            // connect=1 marks this as the currently connected network in the array built by
            // getWifiInfo.
            obj.put("connect", 1);
        } catch (Throwable e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }

        return obj;
    }

    public static String getSystemProperty(String name) {
        String ret = null;
        try {
            // Delegates to ReflectUtil.invokeStaticMethod. A result that is not a String, or any
            // Exception, yields null.
            Object obj = ReflectUtil.invokeStaticMethod("android.os.SystemProperties", "get", new Class[]{String.class}, name);
            if (obj != null && obj instanceof String) {
                ret = (String) obj;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public static boolean isQiKuRom() {
        String ui = getSystemProperty("ro.build.uiversion");
        // True only when ro.build.uiversion is set and starts with the literal prefix. An unset
        // property gives false.
        return ui == null ? false : ui.startsWith("360");
    }
}
