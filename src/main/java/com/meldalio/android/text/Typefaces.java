/*
 * Keeps one static map keyed by asset path, so every caller gets the same Typeface object for a
 * given font file.
 */
package com.meldalio.android.text;

import android.content.Context;
import android.graphics.Typeface;

import com.meldalio.android.util.MLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Fonts from the assets, each loaded once.
 */
public class Typefaces {
	private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

	/**
	 * @return the font at the asset path, or null when it can't be loaded.
	 */
	public static Typeface get(Context context, String assetPath) {
		synchronized (cache) {
			// The check and the load run under one lock, so a path is loaded once. A failed load
			// is not cached, so the next call for that path tries again.
			if (!cache.containsKey(assetPath)) {
				try {
					cache.put(assetPath, Typeface.createFromAsset(context.getAssets(), assetPath));
				} catch (Exception e) {
					MLog.e("Typefaces", "Could not load " + assetPath, e);
					return null;
				}
			}
			return cache.get(assetPath);
		}
	}
}
