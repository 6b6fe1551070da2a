/*
 * Holds one process-wide LRU cache of placeholder drawables keyed by string.
 */
package com.garsadex.pocket;

import android.support.v4.util.LruCache;

import com.garsadex.pocket.bitmapfun.PlaceholderDrawable;

public class BitmapCache {
	/**
	 * LruCache's default sizeOf counts each entry as 1, so the limit is 512 × 1024 = 524,288
	 * entries, not bytes.
	 */
	public static LruCache<String, PlaceholderDrawable> cache = new LruCache<String, PlaceholderDrawable>(512 * 1024);
}
