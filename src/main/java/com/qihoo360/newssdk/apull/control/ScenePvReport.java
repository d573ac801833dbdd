/*
 * Queues page-view reports per scene/subscene/category key and sends them later. addReport stores
 * weak references in a static map, and doReport drains that key's list, reporting each template
 * still alive and not yet marked pv_reported. doFirstReport reports a given list at once without
 * using the queue. isSee is a vertical on-screen test for a view.
 */
package com.qihoo360.newssdk.apull.control;

import android.content.Context;
import android.view.View;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScenePvReport {
    /**
     * Weak references let queued templates be garbage-collected before doReport runs; cleared
     * entries are skipped.
     */
    private static final Map<String, ArrayList<WeakReference<ApullTemplateBase>>> sceneCategoryTemplatesForReport = new HashMap<String, ArrayList<WeakReference<ApullTemplateBase>>>();
    
    
    
    public static void addReport(int scene, int subscene, String category, final ApullTemplateBase templateBase) {
        String key = SceneKeyUtil.getSceneChannelKey(scene, subscene, category);
        ArrayList<WeakReference<ApullTemplateBase>> list = sceneCategoryTemplatesForReport.get(key);
        if (list == null) {
            list = new ArrayList<WeakReference<ApullTemplateBase>>();
            sceneCategoryTemplatesForReport.put(key, list);
        }
        // The same template may be queued twice; pv_reported is checked only at report time.
        list.add(new WeakReference<ApullTemplateBase>(templateBase));
    }


    public static void doReport(Context context, int scene, int subscene, String category) {
        String key = SceneKeyUtil.getSceneChannelKey(scene, subscene, category);
        ArrayList<WeakReference<ApullTemplateBase>> list = sceneCategoryTemplatesForReport.get(key);
        if (list != null && list.size() > 0) {

            Iterator<WeakReference<ApullTemplateBase>> iter = list.iterator();
            while (iter.hasNext()) {
                ApullTemplateBase t = iter.next().get();
                if (t != null && !t.pv_reported) {
                    
                    ApullReportManager.reportApullPvAll(context, t);
                }
                // Every entry is removed, whether reported, already reported or cleared, so the
                // list ends empty while its key stays in the map.
                iter.remove();
            }

        }
    }

    public static void doFirstReport(Context context, int scene, int subscene, String category, List<ApullTemplateBase> firstTemplates) {
  
        if (firstTemplates != null && firstTemplates.size() > 0) {
            for (ApullTemplateBase templateBase : firstTemplates) {
                if (templateBase != null && !templateBase.pv_reported) {
                    ApullReportManager.reportApullPvAll(context, templateBase);
                }
            }
        }
    }

    
    /**
     * If getLocationOnScreen throws, location stays {0,0}, so the result is false.
     */
    public static boolean isSee(View v) {
        int[] location = new int[2];
        try{
            v.getLocationOnScreen(location);
        }catch(Exception e){
        }

        // The top edge must lie strictly between 0 and the screen height. For example, y = 0 or y
        // = -20 gives false, and y = 300 on a 1920-high screen gives true.
        return (location[1]> 0 && location[1] < NewsSDK.getScreenHeight());
    }


    
}
