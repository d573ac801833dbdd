/*
 * Picks the ad source for an ad style from the candidates MSAdConfig returns. fetch walks
 * priorities from startPriority to 4. At priority 1 it first tries a weighted random pick from
 * cloud percentages. Otherwise it takes a round-robin pick whose cursor is saved per priority and
 * style in shared preferences, falling back to the first candidate. fetchWithoutMark reads a
 * separate stored index and never advances it.
 */
package com.qihoo.msadsdk.comm.source;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.config.ADStyle;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.config.MSCloudAdConfig;
import com.qihoo.msadsdk.sp.AdSharedPref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class MSSourceFetcher {

    @Nullable
    public static MSSource fetch(ADStyle style, boolean onlyWifi, boolean removeCloudSource, int startPriority, boolean forceNotFullNeeded) {

        //获取当前场景下广告源
        MSSource[] allSource = MSAdConfig.getCurrentSource(style, onlyWifi, removeCloudSource, startPriority, forceNotFullNeeded);
        if (MSAdPlugin.sDEBUG) Log.d("Dispatch", "get current all scenes " + style + " " + Arrays.toString(allSource));

        MSSource source = null;

        // Only an empty or null candidate list makes fetch return null; every other case ends with
        // a source.
        if (allSource == null || allSource.length <= 0) {
            return source;
        }


        // A startPriority above 4 skips the loop, leaving the first candidate as the result.
        for (int priority = startPriority; priority <= 4; priority++) {

            /**
             * 高概率广告标记.
             */
            if (priority == 1) {
                try {
                    ConcurrentHashMap<String, Integer> percentMap = MSCloudAdConfig.getHighPercentMap(style);
                    if (MSAdPlugin.sDEBUG) Log.d("Dispatch", "get current scene " + style + " " + source + "   priority " + priority + " percentMap " + percentMap);

                    // Weights are used only with two or more candidates and exactly one map entry
                    // per candidate, keyed by the toString code.
                    if (percentMap != null && (allSource.length > 1) && percentMap.size() == allSource.length) {

                        Random random = new Random(System.currentTimeMillis());
                        // Example: with weights 30 and 70 for two sources, a random value of 0 to
                        // 29 picks the first and 30 to 99 the second. If the weights sum below
                        // 100, high values pick nothing and round robin runs instead.
                        int randomIndex = random.nextInt(100);
                        int highValueIndex = 0;
                        for (int i = 0; i < allSource.length; i++) {

                            MSSource abstractSource = allSource[i];
                            Integer percent = percentMap.get(abstractSource.toString());
                            if (null == percent) {
                                // A candidate without a weight stops the scan, so no later
                                // candidate can be picked by weight.
                                break;
                            }
                            highValueIndex += percent;
                            if (MSAdPlugin.sDEBUG) Log.d("Dispatch", "get current scene highkey random " + randomIndex + " percent " + percent + " style " + abstractSource + " highValue " + highValueIndex);
                            if (randomIndex < highValueIndex) {
                                source = allSource[i];

                                if (MSAdPlugin.sDEBUG) Log.d("Dispatch", "get current scene highkey random " + randomIndex + "  source " + source);

                                if (null != source) {
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    if (MSAdPlugin.sDEBUG) Log.d("Dispatch", "get current scene err " + e);
                }
            }


            // A weighted pick skips round robin at this and every later priority, so no saved
            // cursor moves.
            if (source == null) {
                source = getAppropriateSource(style, allSource, priority);

                if (MSAdPlugin.sDEBUG)
                    Log.d("Dispatch", "get current scene " + style + " " + source + "   priority " + priority);

                if (source != null) break;
            }
        }

        // No candidate matched any priority, so the first one is used and no cursor is touched.
        if (source == null) {
            source = allSource[0];
        }

        return source;
    }


    public static MSSource[] getSourceOnlyWifiNet(MSSource[] baseSource){

        List<MSSource> sources = new ArrayList<>();
        for (MSSource abstractSource:baseSource){
            // onlyWifi is false for every MSSource, so the result holds all of baseSource in its
            // original order.
            if (!abstractSource.onlyWifi()){
                sources.add(abstractSource);
            }
        }


        return sources.toArray(new MSSource[sources.size()]);
    }

    /**
     * 轮询选出符合优先级的广告源，并记录下一个广告源
     */
    @Nullable
    private static MSSource getAppropriateSource(ADStyle style, MSSource[] allSource, int priority) {

        MSSource source = null;

        if (allSource == null || allSource.length <= 0) {
            return source;
        }

        // One cursor per priority and style, separate from the key fetchWithoutMark reads, which
        // has no priority part.
        String preKey = "pref_source_index_" + priority + "_" + style.toString();
        SharedPreferences sharedPref = AdSharedPref.getSharedPreferences();
        // The saved value is the ordinal of the next source to serve; -1 means no cursor, so
        // matching starts at the first candidate.
        int sourceNextIndex = sharedPref != null ? sharedPref.getInt(preKey, -1) : -1;
        int firstDistributableIndex = -1;
        boolean atCursor = sourceNextIndex == -1;
        for (int i = 0; i < allSource.length; i++) {
            MSSource item = allSource[i];

            boolean reach = MSAdConfig.isSourceMatchPriority(style, item, priority);

            if (firstDistributableIndex == -1 && reach) {
                firstDistributableIndex = i;
            }

            // From the cursor on, the first source that matches the priority is taken.
            atCursor = atCursor || MSSource.valueOf(sourceNextIndex) == item;
            // Example: candidates A, B and C all match and the cursor names B. A is passed, B is
            // taken, and C's ordinal is saved, so with the same list the next call takes C and
            // saves A through the modulo wrap.
            if (reach && atCursor) {
                source = item;
                // The following element is saved even if it does not match this priority; the next
                // call moves on from it to a matching one.
                sourceNextIndex = allSource[(i + 1) % allSource.length].ordinal();
                break;
            }
        }

        // The cursor named a source not in the list, or no source from the cursor on matches the
        // priority: restart from the first source that matches it.
        if (source == null && firstDistributableIndex != -1) {
            source = allSource[firstDistributableIndex];
            sourceNextIndex = allSource[(firstDistributableIndex + 1) % allSource.length].ordinal();
        }

        // Nothing is saved when no candidate matches, so that priority's cursor stays as it was.
        if (sharedPref != null && source != null) {
            sharedPref.edit().putInt(preKey, sourceNextIndex).apply();
        }

        return source;
    }


    @Nullable
    public static MSSource fetchWithoutMark(ADStyle style, boolean onlyWifi) {

        MSSource[] allSource = MSAdConfig.getCurrentSource(style, onlyWifi, false, 4, true);

        MSSource source = null;

        if (allSource != null && allSource.length > 0) {

            String preKey = "pref_source_index_" + style.toString();
            SharedPreferences sharedPref = AdSharedPref.getSharedPreferences();
            int sourceIndex = sharedPref != null ? sharedPref.getInt(preKey, 0) : 0;

            // A stale index resets to 0: a saved 5 with three candidates returns the first.
            if (sourceIndex < 0 || sourceIndex >= allSource.length) {
                sourceIndex = 0;
            }

            source = allSource[sourceIndex];
        }

        return source;
    }
}
