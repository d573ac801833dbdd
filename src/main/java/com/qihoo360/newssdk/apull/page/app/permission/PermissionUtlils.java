/*
 * Turns a semicolon-separated list of Android permission names into display groups, using a
 * built-in JSON table that maps group keys to permission names and their descriptions.
 * getPermInfos reads that table from readPermissionConfig and flattens it with parsePermInfosMap
 * into a lookup by short permission name. It then strips each requested name's package prefix,
 * looks the name up and files it under a numeric group id from getGroupId. PermGroupInfos carries
 * each group's key, its display label from getGroupName and its id, alongside its PermInfo list.
 * The returned LinkedHashMap iterates in ascending group id order, and permissions absent from the
 * table are only logged, never returned.
 */
package com.qihoo360.newssdk.apull.page.app.permission;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.video.net.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionUtlils {

    private static String SP_NAME = "PermissionMap";

    /**
     * Log tag passed to Logger.d for the parsing and grouping traces below.
     */
    private static String TAG = "PermissionUtlils";

    /**
     * One permission entry: its short name without package prefix, the group key it was filed
     * under in the table, and its description text; the two-argument constructor leaves desc null.
     */
    public static class PermInfo {
        public String permission;
        public String group;
        public String desc;

        public PermInfo(String permission, String group) {
            this.permission = permission;
            this.group = group;
        }

        public PermInfo(String permission, String group, String desc) {
            this.permission = permission;
            this.group = group;
            this.desc = desc;
        }
    }

    /**
     * Builds one PermGroupInfos per top-level key whose value is a JSON object, in key iteration
     * order, with each description trimmed; other values are skipped. A JSONException ends
     * parsing, but groups completed before it are still returned, so the result can be partial,
     * and the group in progress is lost because it is only added after its inner loop.
     */
    private static List<PermGroupInfos> parsePermInfos(String permInfosStr) {

        List<PermGroupInfos> permGroupInfos = new ArrayList<>();

        try {

            JSONObject jsonObject = new JSONObject(permInfosStr);

            Iterator<String> iterator = jsonObject.keys();

            while (iterator.hasNext()) {

                String group_key = iterator.next();
                Object obj = jsonObject.get(group_key);
                List<PermInfo> permInfos = new ArrayList<>();

                if (obj instanceof JSONObject) {

                    JSONObject permJsonObj = (JSONObject) obj;

                    Iterator<String> permIterator = permJsonObj.keys();

                    while (permIterator.hasNext()) {

                        String perm = permIterator.next();

                        String desc = permJsonObj.getString(perm).trim();

                        permInfos.add(new PermInfo(perm, group_key, desc));

                    }

                    permGroupInfos.add(new PermGroupInfos(group_key, permInfos));

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return permGroupInfos;
    }

    /**
     * Flattens the table into a map from short permission name to PermInfo, dropping the group
     * layer so getPermInfos can look up each requested name directly. Descriptions are kept
     * untrimmed, unlike parsePermInfos. If one name appeared under two groups, the later-iterated
     * entry would replace the earlier one. On JSONException the entries put so far are returned.
     */
    private static HashMap<String, PermInfo> parsePermInfosMap(String permInfosStr) {

        HashMap<String, PermInfo> map = new HashMap<>();

        try {

            Logger.d(TAG, "permInfosStr:\n" + permInfosStr);

            JSONObject jsonObject = new JSONObject(permInfosStr);

            Iterator<String> iterator = jsonObject.keys();

            while (iterator.hasNext()) {

                String group_key = iterator.next();

                Object obj = jsonObject.get(group_key);

                if (obj instanceof JSONObject) {

                    JSONObject permJsonObj = (JSONObject) obj;

                    Iterator<String> permIterator = permJsonObj.keys();

                    while (permIterator.hasNext()) {

                        String perm = permIterator.next();

                        String desc = permJsonObj.getString(perm);

                        map.put(perm, new PermInfo(perm, group_key, desc));

                    }

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;

    }

    /**
     * Permissions shown together under one heading. groupName and groupId are derived from the key
     * at construction, so a key unknown to getGroupName gets a null label while getGroupId files
     * it under 6.
     */
    public static class PermGroupInfos {

        public String groupName;
        public String group;
        public int groupId;
        public List<PermInfo> permInfos;

        public PermGroupInfos(String group, List<PermInfo> permInfos) {
            this.group = group;
            this.groupName = getGroupName(group);
            this.groupId = getGroupId(group);
            this.permInfos = permInfos;
        }

    }

    /**
     * Maps a table group key to its display label. Matching is exact and case-sensitive, so
     * "Installation" must keep its capital letter, and any key not listed gives null.
     */
    private static String getGroupName(String group_eg) {

        switch (group_eg) {

            case "position": {
                return "位置";
            }
            case "call": {
                return "通话";
            }
            case "sms": {
                return "短信";
            }
            case "call_record": {
                return "通话记录";
            }
            case "Installation": {
                return "安装应用";
            }
            case "linkman": {
                return "联系人";
            }
            case "other": {
                return "其他";
            }

        }
        return null;
    }

    /**
     * Gives each group key its position in the result's order. Any unknown key also gets 6, the
     * same as "other".
     */
    private static int getGroupId(String group_eg) {

        switch (group_eg) {

            case "position": {
                return 0;
            }
            case "call": {
                return 1;
            }
            case "Installation": {
                return 2;
            }
            case "linkman": {
                return 3;
            }
            case "call_record": {
                return 4;
            }
            case "sms": {
                return 5;
            }
            case "other": {
                return 6;
            }

        }

        return 6;

    }

    /**
     * Returns the requested permissions grouped by id, in ascending id order; context is not read.
     * Only a string containing at least one ';' is processed, so a single name with no separator,
     * an empty string or null all yield an empty map.
     */
    public static LinkedHashMap<Integer, PermGroupInfos> getPermInfos(Context context, String permissions) {

        LinkedHashMap<Integer, PermGroupInfos> map = new LinkedHashMap<>();

        String results = readPermissionConfig();

        if (TextUtils.isEmpty(results)) {
            return map;
        }

        // The table is parsed afresh on each call; nothing here caches the lookup map.
        HashMap<String, PermInfo> permInfoMap = parsePermInfosMap(results);

        if (!TextUtils.isEmpty(permissions) && permissions.contains(";")) {

            // split drops trailing empty pieces, so ";" alone gives a zero-length array and the
            // length check skips all work, while "a;;b" yields an empty middle piece that the
            // isEmpty check below filters out.
            String[] perms = permissions.split(";");

            if (perms.length > 0) {

                // Reassigned for each newly seen group; the new PermGroupInfos keeps this same
                // list as its permInfos.
                List<PermInfo> groupPerms = null;

                // Records group ids in first-seen order; it is sorted afterwards to fix the output
                // order, while groupMap holds the groups themselves.
                List<Integer> groupIdList = new ArrayList<>();

                HashMap<Integer, PermGroupInfos> groupMap = new HashMap<>();

                // Collects names with no table entry, used only for the debug log.
                List<String> noPermInfo = new ArrayList<String>();

                for (String perm : perms) {

                    if (!TextUtils.isEmpty(perm)) {

                        // Strip the package prefix, e.g. "android.permission.CAMERA" -> "CAMERA"
                        if (perm.contains(".permission.")) {

                            // split takes a regular expression, so each '.' in the pattern matches
                            // any character; the last piece is kept, turning
                            // "android.permission.CAMERA" into "CAMERA", and a name with several
                            // matches keeps only what follows the final one.
                            String[] permSpilt = perm.split(".permission.");

                            if (permSpilt.length > 0) {
                                perm = permSpilt[permSpilt.length - 1];
                            }

                        }

                        // Lookup uses the stripped short name and is exact and case-sensitive;
                        // unmatched names are skipped without creating a group.
                        if (!permInfoMap.containsKey(perm)) {
                            noPermInfo.add(perm);
                            continue;
                        }

                        String group_eg = permInfoMap.get(perm).group;

                        // The id, not the key, picks the bucket, so two keys sharing an id, such
                        // as an unknown key and "other", merge into one PermGroupInfos that keeps
                        // the key of whichever arrived first.
                        int groupId = getGroupId(group_eg);

                        String desc = permInfoMap.get(perm).desc;

                        // A name repeated within one request is added only once, checked by
                        // containsPerm's linear scan of the group's list.
                        if (groupMap.containsKey(groupId)) {
                            List<PermInfo> permInfos = groupMap.get(groupId).permInfos;

                            PermInfo permInfo = new PermInfo(perm, group_eg, desc);

                            if (!containsPerm(permInfos, perm)) {
                                permInfos.add(permInfo);
                            }
                            groupMap.get(groupId).permInfos = permInfos;
                        } else {

                            // First permission of a new group: a fresh list is made and the id is
                            // recorded for later ordering.
                            groupPerms = new ArrayList<>();
                            groupPerms.add(new PermInfo(perm, group_eg, desc));
                            groupMap.put(groupId, new PermGroupInfos(group_eg, groupPerms));
                            groupIdList.add(groupId);
                        }

                    }

                }

                Logger.d(TAG, "权限解释对应关系不包含的总共有：" + noPermInfo.size() + "个，为:\n" + noPermInfo.toString());

                // Sorting the ids and then inserting in that order gives the LinkedHashMap its
                // iteration order. For
                // "android.permission.CAMERA;android.permission.READ_SMS;android.permission.ACCESS_FINE_LOCATION"
                // the ids are seen as 6, 5, 0, and the result iterates position (0), sms (5),
                // other (6).
                Collections.sort(groupIdList);

                String groupSummary = "";

                int permCount = 0;
                // Builds the debug summary and the total of grouped permissions; permCount can be
                // below perms.length because unmatched and repeated names are left out.
                for (int groupId : groupIdList) {
                    map.put(groupId, groupMap.get(groupId));
                    groupSummary += "\n" + groupMap.get(groupId).groupName + ",包含权限个数：" + groupMap.get(groupId).permInfos.size();
                    permCount += groupMap.get(groupId).permInfos.size();
                }
                Logger.d(TAG, "排序后的权限分组id:"
                        + groupIdList.toString() + " ,总共有："
                        + map.size() + groupSummary + ", 总个数："
                        + permCount + " ,detailApp里边的权限个数为：" + perms.length);
            }
        }
        return map;
    }

    /**
     * Linear scan by exact permission name; TextUtils.equals treats two nulls as equal.
     */
    private static boolean containsPerm(List<PermInfo> permInfos, String perm) {
        for (PermInfo info : permInfos) {
            if (TextUtils.equals(info.permission, perm)) {
                return true;
            }
        }
        return false;
    }

    // Built-in permission descriptions as JSON: group -> { permission -> description }
    private static String readPermissionConfig() {

        // Top-level keys are the group keys that getGroupName and getGroupId recognise. Permission
        // names are stored in short form without a package prefix, which is the form getPermInfos
        // looks up after stripping.
        return "{\"other\":{\"ACCESS_CHECKIN_PROPERTIES\":\"程序读取或写入登记check-in数据库属性表的权限\",\"ACCESS_LOCATION_EXTRA_COMMANDS\":\"访问定位额外命令\",\"ACCESS_NETWORK_STATE\":\"获取网络状态\",\"ACCESS_NOTIFICATION_POLICY\":\"标记权限希望访问通知策略的应用程序。\",\"ACCESS_WIFI_STATE\":\"获取WiFi状态\",\"ACCOUNT_MANAGER\":\"账户管理\",\"ADD_VOICEMAIL\":\"添加语音邮件进入系统。\",\"BATTERY_STATS\":\"电量统计\",\"BIND_ACCESSIBILITY_SERVICE\":\"绑定AccessibilityService\",\"BIND_APPWIDGET\":\"绑定小插件\",\"BIND_CARRIER_MESSAGING_SERVICE\":\"绑定CARRIERSERVICES\",\"BIND_CARRIER_SERVICES\":\"绑定到服务运营商\",\"BIND_CHOOSER_TARGET_SERVICE\":\"绑定ChooserTargetService\",\"BIND_DEVICE_ADMIN\":\"绑定设备管理\",\"BIND_DREAM_SERVICE\":\"绑定DreamService\",\"BIND_INCALL_SERVICE\":\"绑定InCallService\",\"BIND_INPUT_METHOD\":\"绑定InputMethodService\",\"BIND_MIDI_DEVICE_SERVICE\":\"绑定MidiDeviceService\",\"BIND_NFC_SERVICE\":\"绑定HostApduService\",\"BIND_NOTIFICATION_LISTENER_SERVICE\":\"绑定NotificationListenerService\",\"BIND_PRINT_SERVICE\":\"绑定PrintService\",\"BIND_REMOTEVIEWS\":\"绑定RemoteView\",\"BIND_TELECOM_CONNECTION_SERVICE\":\"绑定ConnectionService\",\"BIND_TEXT_SERVICE\":\"绑定TextService\",\"BIND_TV_INPUT\":\"绑定TvInputService\",\"BIND_VOICE_INTERACTION\":\"绑定VoiceInteractionService\",\"BIND_VPN_SERVICE\":\"绑定VpnService\",\"BIND_WALLPAPER\":\"绑定壁纸\",\"BLUETOOTH\":\"使用蓝牙\",\"BLUETOOTH_ADMIN\":\"蓝牙管理\",\"BLUETOOTH_PRIVILEGED\":\"配对蓝牙设备，而无需用户交互，以及允许或不允许电话簿访问或邮件访问。\",\"BODY_SENSORS\":\"通过传感器的应用程序访问数据。\",\"BROADCAST_PACKAGE_REMOVED\":\"应用删除时广播\",\"BROADCAST_SMS\":\"收到短信时广播\",\"BROADCAST_STICKY\":\"连续广播\",\"BROADCAST_WAP_PUSH\":\"WAP PUSH广播\",\"CAMERA\":\"拍照权限\",\"CAPTURE_AUDIO_OUTPUT\":\"捕获音频输出。\",\"CAPTURE_SECURE_VIDEO_OUTPUT\":\"捕捉安全视频输出。\",\"CAPTURE_VIDEO_OUTPUT\":\"捕获视频输出。\",\"CHANGE_COMPONENT_ENABLED_STATE\":\"改变组件状态\",\"CHANGE_CONFIGURATION\":\"改变配置\",\"CHANGE_NETWORK_STATE\":\"改变网络状态\",\"CHANGE_WIFI_MULTICAST_STATE\":\"改变WiFi多播状态\",\"CHANGE_WIFI_STATE\":\"改变WiFi状态\",\"CLEAR_APP_CACHE\":\"清除应用缓存\",\"CONTROL_LOCATION_UPDATES\":\"控制定位更新\",\"DELETE_CACHE_FILES\":\"删除缓存文件\",\"DELETE_PACKAGES\":\"删除应用\",\"DIAGNOSTIC\":\"应用诊断\",\"DISABLE_KEYGUARD\":\"禁用键盘锁\",\"DUMP\":\"转存系统信息\",\"EXPAND_STATUS_BAR\":\"状态栏控制\",\"FACTORY_TEST\":\"工厂测试模式\",\"FLASHLIGHT\":\"使用闪光灯\",\"GET_ACCOUNTS\":\"访问账户Gmail列表\",\"GET_ACCOUNTS_PRIVILEGED\":\"允许访问的帐户服务帐户列表。\",\"GET_PACKAGE_SIZE\":\"获取应用大小\",\"GET_TASKS\":\"获取任务信息\",\"GLOBAL_SEARCH\":\"允许全局搜索\",\"INTERNET\":\"访问网络\",\"KILL_BACKGROUND_PROCESSES\":\"结束后台进程\",\"LOCATION_HARDWARE\":\"使用定位功能在硬件上，如地理围栏API。\",\"MANAGE_DOCUMENTS\":\"管理对文档的访问，通常是作为一个文件选择器的一部分。\",\"MASTER_CLEAR\":\"软格式化\",\"MEDIA_CONTENT_CONTROL\":\"控制播放。\",\"MODIFY_AUDIO_SETTINGS\":\"修改声音设置\",\"MODIFY_PHONE_STATE\":\"修改手机状态\",\"MOUNT_FORMAT_FILESYSTEMS\":\"格式化文件系统\",\"MOUNT_UNMOUNT_FILESYSTEMS\":\"挂载文件系统\",\"NFC\":\"允许NFC通讯\",\"PACKAGE_USAGE_STATS\":\"收集的组件使用情况统计\",\"PERSISTENT_ACTIVITY\":\"永久Activity\",\"READ_CALENDAR\":\"读取日程提醒\",\"READ_EXTERNAL_STORAGE\":\"允许应用程序从外部存储器读取。\",\"READ_FRAME_BUFFER\":\"屏幕截图\",\"READ_INPUT_STATE\":\"读取输入状态\",\"READ_LOGS\":\"读取系统日志\",\"READ_PHONE_STATE\":\"读取手机序列状态\",\"READ_SYNC_SETTINGS\":\"读取同步设置\",\"READ_SYNC_STATS\":\"读取同步状态\",\"READ_VOICEMAIL\":\"允许应用程序读取语音邮件系统。\",\"REBOOT\":\"重启设备\",\"RECEIVE_BOOT_COMPLETED\":\"开机自动允许\",\"RECEIVE_WAP_PUSH\":\"接收Wap Push\",\"RECORD_AUDIO\":\"录音\",\"REORDER_TASKS\":\"排序系统任务\",\"REQUEST_IGNORE_BATTERY_OPTIMIZATIONS\":\"主动请求系统加入白名单\",\"RESTART_PACKAGES\":\"结束系统任务\",\"SEND_RESPOND_VIA_MESSAGE\":\"发送请求给其它应用程序，以处理期间传入呼叫的响应，经由消息的动作。\",\"SET_ALARM\":\"广播Intent设置用户的报警。\",\"SET_ALWAYS_FINISH\":\"设置总是退出\",\"SET_ANIMATION_SCALE\":\"设置动画缩放\",\"SET_DEBUG_APP\":\"设置调试程序\",\"SET_PREFERRED_APPLICATIONS\":\"设置应用参数\",\"SET_PROCESS_LIMIT\":\"设置进程限制\",\"SET_TIME\":\"设置系统时间\",\"SET_TIME_ZONE\":\"设置系统时区\",\"SET_WALLPAPER\":\"设置桌面壁纸\",\"SET_WALLPAPER_HINTS\":\"设置壁纸建议\",\"SIGNAL_PERSISTENT_PROCESSES\":\"发送永久进程信号\",\"STATUS_BAR\":\"状态栏控制\",\"SYSTEM_ALERT_WINDOW\":\"显示系统窗口\",\"TRANSMIT_IR\":\"使用该设备的红外线发射器\",\"UNINSTALL_SHORTCUT\":\"卸载启动的快捷方式。\",\"UPDATE_DEVICE_STATS\":\"更新设备状态\",\"USE_FINGERPRINT\":\"使用指纹硬件。\",\"USE_SIP\":\"使用SIP视频\",\"VIBRATE\":\"使用振动\",\"WAKE_LOCK\":\"唤醒锁定\",\"WRITE_APN_SETTINGS\":\"写入GPRS接入点设置\",\"WRITE_CALENDAR\":\"写入日程提醒\",\"WRITE_EXTERNAL_STORAGE\":\"写入外部存储\",\"WRITE_GSERVICES\":\"写入Google地图数据\",\"WRITE_SECURE_SETTINGS\":\"读写系统敏感设置\",\"WRITE_SETTINGS\":\"读写系统设置\",\"WRITE_SYNC_SETTINGS\":\"写入在线同步设置\",\"WRITE_VOICEMAIL\":\"允许应用程序修改，并在系统中删除现有的语音邮件\",\"RECEIVE_USER_PRESENT\":\"唤醒机器权限\"},\"sms\":{\"RECEIVE_MMS\":\"接收彩信\",\"RECEIVE_SMS\":\"接收短信\",\"SEND_SMS\":\"发送短信\",\"READ_SMS\":\"读取短信\"},\"call_record\":{\"WRITE_CALL_LOG\":\"写入通话记录\",\"READ_CALL_LOG\":\"读取通话记录\"},\"linkman\":{\"READ_CONTACTS\":\"读取联系人\",\"WRITE_CONTACTS\":\"写入联系人\",\"READ_PROFILE\":\"读取自己的联系卡片\"},\"Installation\":{\"INSTALL_LOCATION_PROVIDER\":\"提供安装位置信息\",\"INSTALL_PACKAGES\":\"安装应用程序\",\"INSTALL_SHORTCUT\":\"安装快捷方式\",\"REQUEST_INSTALL_PACKAGES\":\"请求安装包。\"},\"call\":{\"CALL_PHONE\":\"拨打电话\",\"CALL_PRIVILEGED\":\"通话权限\",\"PROCESS_OUTGOING_CALLS\":\"允许监听、控制、取消呼出电话\"},\"position\":{\"ACCESS_COARSE_LOCATION\":\"获取粗略位置\",\"ACCESS_FINE_LOCATION\":\"获取精确位置\"}}";
    }

}
