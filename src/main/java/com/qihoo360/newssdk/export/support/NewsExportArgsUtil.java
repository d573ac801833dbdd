/*
 * Defines the Bundle keys for scene, channel and display options, with one fetch method for each
 * of most keys. Each fetch reads the value back and returns a fixed default when the Bundle is
 * null or lacks the key. A pair of converters turns a string list into JSON array text and back,
 * so a list can travel as one Bundle string. getSceneKey builds a fixed-width key from a root
 * scene pair. Nothing here holds state, so the methods can be called in any order.
 */
package com.qihoo360.newssdk.export.support;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NewsExportArgsUtil {

	/**
	 * Each key pairs with a fetch method below that reads it with one fixed type, so the writer
	 * must store the value with that same type (putInt, putBoolean or putString).
	 */
	public final static String KEY_SCENE = "extra_key_scene";
	public final static String KEY_SUBSCENE = "extra_key_subscene";
	public final static String KEY_CHANNEL = "extra_key_channel";
	public final static String KEY_REFER_SCENE = "extra_key_refer_scene";
	public final static String KEY_REFER_SUBSCENE = "extra_key_refer_subscene";

	public final static String KEY_SCENE_TITLE_POS = "extra_key_scene_title_pos";
	public final static String KEY_SCENE_THEME = "extra_key_scene_theme";

	public final static String KEY_ENABLE_PULL_TO_REFRESH = "extra_key_enable_pull_to_refresh";
	public final static String KEY_ENABLE_INVIEW_SEARCHBAR = "extra_key_enable_inview_searchbar";
    public final static String KEY_FORCE_HIDE_IGNORE_BUTTON = "extra_key_force_hide_ignore_button";
	public final static String KEY_FORCE_JUMP_VIDEO_DETAIL = "extra_key_force_jump_video_detail";
	public final static String KEY_FORCE_SHOW_ON_TOP = "extra_key_force_show_on_top";
	public final static String KEY_FORCE_SHOW_FULLSCREEN = "extra_key_force_show_fullscreen";
	public final static String KEY_ENABLE_NO_IMAGE_MODE = "extra_key_enable_no_image_mode";
	public final static String KEY_NOT_USE_CACHE = "extra_key_not_use_cache";
	public final static String KEY_CUSTOM_VIEW_WIDTH = "extra_key_custom_view_width";
	public final static String KEY_FORCE_IGNORE_PADDING = "extra_key_force_ignore_padding";
    public final static String KEY_CUSTOM_STYPE = "extra_key_custom_stype";
    public final static String KEY_SUPPORT_RETURN_HOME = "extra_key_support_return_home";
    public final static String KEY_AUTO_REFRESH_TIME = "extra_key_auto_refresh_time";
    public final static String KEY_DIVIDER_STYLE = "extra_key_divider_style";
    public final static String KEY_CLEAN_CACHE_TIME = "extra_key_clean_cache_time";
    public final static String KEY_FORCE_REQUEST_FIRST = "extra_key_force_request_first";

	public final static String KEY_IS_VIDEO_PAGE = "extra_key_is_video_page";

	public final static String KEY_INITIAL_TEMPLATE_LIST = "extra_key_initial_template_list";

	public final static String KEY_INITIAL_TEMPLATE = "extra_key_initial_template";

	public final static String KEY_INITIAL_URL = "extra_key_initial_url";

	public final static String KEY_SCENE_COMM_DATA = "extra_key_scene_comm_data";
	
	public final static String KEY_CLOSURE_SCENE = "extra_key_closure_scene";

	/**
	 * containsKey separates a missing key from a stored value, so a missing key gets this method's
	 * default; if the key holds another type, Bundle.getInt returns its own default of 0 instead.
	 */
	public static int fetchScene(Bundle extra) {
		return (extra != null && extra.containsKey(KEY_SCENE)) ? extra.getInt(KEY_SCENE) : 0;
	}

	public static int fetchSubscene(Bundle extra) {
		return (extra != null && extra.containsKey(KEY_SUBSCENE)) ? extra.getInt(KEY_SUBSCENE) : 0;
	}

	public static String fetchChannel(Bundle extra) {
		return (extra != null && extra.containsKey(KEY_CHANNEL)) ? extra.getString(KEY_CHANNEL) : null;
	}

	public static int fetchReferScene(Bundle extra) {
		return (extra != null && extra.containsKey(KEY_REFER_SCENE)) ? extra.getInt(KEY_REFER_SCENE) : 0;
	}

	public static int fetchReferSubscene(Bundle extra) {
		return (extra != null && extra.containsKey(KEY_REFER_SUBSCENE)) ? extra.getInt(KEY_REFER_SUBSCENE) : 0;
	}

	public static int fetchSceneTitlePos(Bundle extra) {
		// A missing key gives 100, while a stored 0 is returned as 0 because containsKey has
		// already matched.
		return (extra != null && extra.containsKey(KEY_SCENE_TITLE_POS)) ? extra.getInt(KEY_SCENE_TITLE_POS) : 100;
	}

	public static int fetchSceneTheme(Bundle extra) {
		// Returns -1 when the key is absent, so any theme the caller stores, including 0, stays
		// distinguishable from no theme.
		return (extra != null && extra.containsKey(KEY_SCENE_THEME)) ? extra.getInt(KEY_SCENE_THEME) : -1;
	}

	public static boolean fetchEnablePullToRefresh(Bundle extra) {
		// Pull to refresh is the only boolean option here that defaults to true, so turning it off
		// needs an explicit false in the Bundle.
		return (extra != null && extra.containsKey(KEY_ENABLE_PULL_TO_REFRESH))
				? extra.getBoolean(KEY_ENABLE_PULL_TO_REFRESH) : true;
	}

	public static boolean fetchEnableInviewSearchbar(Bundle extra) {
		return (extra != null && extra.containsKey(KEY_ENABLE_INVIEW_SEARCHBAR))
				? extra.getBoolean(KEY_ENABLE_INVIEW_SEARCHBAR) : false;
	}

    public static boolean fetchForceHideIgnoreButton(Bundle extra) {
        return (extra != null && extra.containsKey(KEY_FORCE_HIDE_IGNORE_BUTTON))
                ? extra.getBoolean(KEY_FORCE_HIDE_IGNORE_BUTTON) : false;
    }

	public static boolean fetchForceJumpVideoDetail(Bundle extra) {
		return (extra != null && extra.containsKey(KEY_FORCE_JUMP_VIDEO_DETAIL))
				? extra.getBoolean(KEY_FORCE_JUMP_VIDEO_DETAIL) : false;
	}

	public static boolean fetchForceShowOnTop(Bundle extra) {
		return (extra != null && extra.containsKey(KEY_FORCE_SHOW_ON_TOP))
				? extra.getBoolean(KEY_FORCE_SHOW_ON_TOP) : false;
	}

	public static boolean fetchForceShowFullscreen(Bundle extra) {
		return (extra != null && extra.containsKey(KEY_FORCE_SHOW_FULLSCREEN))
				? extra.getBoolean(KEY_FORCE_SHOW_FULLSCREEN) : false;
	}

	public static boolean fetchEnableNoImageMode(Bundle extra) {
		return (extra != null && extra.containsKey(KEY_ENABLE_NO_IMAGE_MODE))
				? extra.getBoolean(KEY_ENABLE_NO_IMAGE_MODE) : false;
	}

	public static boolean fetchNotUseCache(Bundle extra) {
		return (extra != null && extra.containsKey(KEY_NOT_USE_CACHE))
				? extra.getBoolean(KEY_NOT_USE_CACHE) : false;
	}

	/**
	 * Returns 0 when the key is absent, the same as a stored 0, so the result alone cannot tell
	 * the two apart.
	 */
	public static int fetchCustomViewWidth(Bundle extra) {
		return (extra != null && extra.containsKey(KEY_CUSTOM_VIEW_WIDTH))
				? extra.getInt(KEY_CUSTOM_VIEW_WIDTH) : 0;
	}

	public static boolean fetchForceIgnorePadding(Bundle extra) {
		return (extra != null && extra.containsKey(KEY_FORCE_IGNORE_PADDING))
				? extra.getBoolean(KEY_FORCE_IGNORE_PADDING) : false;
	}

	public static String fetchCustomStype(Bundle extra) {
		return (extra != null && extra.containsKey(KEY_CUSTOM_STYPE))
				? extra.getString(KEY_CUSTOM_STYPE) : null;
	}

    public static boolean fetchSupportReturnHome(Bundle extra) {
        return (extra != null && extra.containsKey(KEY_SUPPORT_RETURN_HOME))
                ? extra.getBoolean(KEY_SUPPORT_RETURN_HOME) : false;
    }

    /**
     * Defaults to 7200 when the key is absent; the unit is set by whoever reads this value.
     */
    public static int fetchAutoRefreshTime(Bundle extra) {
        return (extra != null && extra.containsKey(KEY_AUTO_REFRESH_TIME))
                ? extra.getInt(KEY_AUTO_REFRESH_TIME) : 7200;
    }

    public static int fetchDividerStyle(Bundle extra) {
        return (extra != null && extra.containsKey(KEY_DIVIDER_STYLE))
                ? extra.getInt(KEY_DIVIDER_STYLE) : 0;
    }

    /**
     * Shares the 7200 default with the auto-refresh time but reads its own key.
     */
    public static int fetchCleanCacheTime(Bundle extra) {
        return (extra != null && extra.containsKey(KEY_CLEAN_CACHE_TIME))
                ? extra.getInt(KEY_CLEAN_CACHE_TIME) : 7200;
    }

    public static boolean fetchForceRequestFirst(Bundle extra) {
        return (extra != null && extra.containsKey(KEY_FORCE_REQUEST_FIRST))
                ? extra.getBoolean(KEY_FORCE_REQUEST_FIRST) : false;
    }

	public static boolean fetchIsVideoPage(Bundle extra) {
		return (extra != null && extra.containsKey(KEY_IS_VIDEO_PAGE))
				? extra.getBoolean(KEY_IS_VIDEO_PAGE) : false;
	}

	public static String fetchInitialTemplateList(Bundle extra) {
		return (extra != null && extra.containsKey(KEY_INITIAL_TEMPLATE_LIST))
				? extra.getString(KEY_INITIAL_TEMPLATE_LIST) : null;
	}

	public static String fetchInitialTemplate(Bundle extra) {
		return (extra != null && extra.containsKey(KEY_INITIAL_TEMPLATE))
				? extra.getString(KEY_INITIAL_TEMPLATE) : null;
	}

	public static String fetchInitialUrl(Bundle extra) {
		return (extra != null && extra.containsKey(KEY_INITIAL_URL))
				? extra.getString(KEY_INITIAL_URL) : null;
	}

	/**
	 * Returns the raw stored string; turning it back into scene data is left to the caller.
	 */
	public static String fetchSceneCommData(Bundle extra) {
		return (extra != null && extra.containsKey(KEY_SCENE_COMM_DATA))
				? extra.getString(KEY_SCENE_COMM_DATA) : null;
	}
	
	/**
	 * Builds JSON array text, so a list of a and b gives ["a","b"]; a null or empty list returns
	 * null rather than "[]", and the reverse method turns that null back into null, not an empty
	 * list.
	 */
	public static String conventListDataToJsonString(List<String> datas) {
		if (datas != null && datas.size() > 0) {
			JSONArray data_array = new JSONArray();
			for (String data : datas) {
				data_array.put(data);
			}
			return data_array.toString();
		}
		return null;
	}
	
	/**
	 * 与conventListDataToJsonString相对应
	 */
	public static List<String> conventJsonStringToListData(String jsonString) {
		// TextUtils.isEmpty treats both null and "" as empty, and both give null.
		if (!TextUtils.isEmpty(jsonString)) {
			List<String> results = new ArrayList<String>();
			// Parse errors are swallowed, so malformed text yields a non-null list holding only
			// the elements read before the failure, often empty.
			try {
				JSONArray data_array = new JSONArray(jsonString);
				if (data_array.length() > 0) {
					for (int i=0;i<data_array.length();i++) {
						// getString also returns non-string elements in text form, so [1,true]
						// yields "1" and "true".
						results.add(data_array.getString(i));
					}
				}
			} catch (Exception e) {
			}
			return results;
		}
		return null;
	}

    public static String getSceneKey(int rootScene, int rootSubscene) {
        // Each number is zero-padded to eight digits and the two are joined, so (12, 3) gives
        // "0000001200000003".
        return String.format("%08d%08d", rootScene, rootSubscene);
    }
}
