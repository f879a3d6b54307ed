/*
 * Stores string key-value pairs in one private SharedPreferences file. The application context is
 * found by reflection and cached. When no context is found, a static in-memory map takes its
 * place, so reads and writes still work but are lost when the process ends.
 */
package com.solrinor.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * String values of the SDK kept in SharedPreferences "solrinor_sp" (keys in PreferenceKeys).
 * Callers pass no Context, so the application is looked up once through
 * ActivityThread.currentApplication(). Without one (plain JVM) the values live in memory only.
 */
public class SpUtil {

	private static final String SP_NAME = "solrinor_sp";
	/**
	 * The memory map is used only while no context is found, and every access to it is
	 * synchronized on the map itself.
	 */
	private static final Map<String, String> memory = new HashMap<String, String>();
	private static Context appContext;

	/** The application context, or null outside an Android process. */
	static synchronized Context getContext() {
		// Only a context that was found is cached; after a failed lookup the next call tries
		// again.
		if (appContext == null) {
			try {
				Object app = Class.forName("android.app.ActivityThread")
						.getMethod("currentApplication").invoke(null);
				if (app != null) {
					appContext = ((Context) app).getApplicationContext();
					// Falls back to the application object itself if it returns no application
					// context.
					if (appContext == null) {
						appContext = (Context) app;
					}
				}
			} catch (Throwable e) {
				// Any failure, including the class not existing off Android, leaves the context
				// null, which selects the memory map.
				appContext = null;
			}
		}
		return appContext;
	}

	private static SharedPreferences getSp() {
		Context context = getContext();
		return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/** @return the stored value, or null if none */
	public static String getShareData(String key) {
		SharedPreferences sp = getSp();
		if (sp == null) {
			synchronized (memory) {
				return memory.get(key);
			}
		}
		// With preferences, a missing key also gives null, matching the memory path.
		return sp.getString(key, null);
	}

	public static void putShareData(String key, String value) {
		SharedPreferences sp = getSp();
		if (sp == null) {
			synchronized (memory) {
				memory.put(key, value);
			}
			return;
		}
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a later getShareData sees the value immediately.
		sp.edit().putString(key, value).apply();
	}

	public static void remove(String key) {
		SharedPreferences sp = getSp();
		if (sp == null) {
			synchronized (memory) {
				memory.remove(key);
			}
			return;
		}
		sp.edit().remove(key).apply();
	}
}
