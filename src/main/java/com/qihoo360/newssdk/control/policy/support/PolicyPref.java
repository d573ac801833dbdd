/*
 * Keeps policy items as strings in one named preference store through PrefPlugin, each under its
 * id key, and reads them back one at a time or all together as a list of the stored strings.
 */
package com.qihoo360.newssdk.control.policy.support;

import android.content.Context;

import com.qihoo360.newssdk.pref.impl.PrefPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
1)	屏保 策略管理
 */
public class PolicyPref {

    /**
     * Name of the preference store that all three methods read and write. Changing it means
     * entries saved under the old name are no longer seen.
     */
    private static final String      XML_FLIE           = "chargescreen_policy_pref";

    /*
    每个item以 id 为键存储
     */
    public static void setPolicy(Context context, String idKey, String itemStr) {
        PrefPlugin.setString(idKey, itemStr, XML_FLIE);
    }

    public static String getPolicy(Context context, String idKey) {
        return PrefPlugin.getString(idKey, null, XML_FLIE);
    }

    public static List<String> getAllPolicys(Context context){
        System.currentTimeMillis();
        List<String> list = new ArrayList<String>();

        Map map = PrefPlugin.getAll(XML_FLIE);
        // Only entries with a non-null value are kept, each turned into a string by toString, in
        // the order the entry set iterates. A null or empty map gives an empty list, never null.
        if(map != null && map.size()>0 ){
            Set<Map.Entry<String,String>> set = map.entrySet();
            for (Iterator it = set.iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry)it.next();
                if (entry !=null && entry.getValue() != null) {
                    String content = entry.getValue().toString();
                    list.add(content);
                }
            }
        }
        return list;
    }

}
