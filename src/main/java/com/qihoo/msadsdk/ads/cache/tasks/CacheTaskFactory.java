/*
 * Maps an ad style and source to the runnable that preloads that source's ads into the cache.
 */
package com.qihoo.msadsdk.ads.cache.tasks;

import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;

public class CacheTaskFactory {
	public static Runnable generateTask(final ADStyle style, final MSSource source) {
		if (style == null || source == null)
			return null;

		Runnable task = null;
		switch (source) {
			case GDT_NATIVE:
				task = new GDTNativeCacheTask(style);
				break;
			case NEW_USER:
				task = new GDTNewUserCacheTask(style);
				break;
			// Other sources, and null arguments, yield null, so callers must check before running.
			default:
				break;
		}
		return task;
	}
}
