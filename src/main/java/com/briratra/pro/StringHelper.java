/*
 * Keeps the application Context statically so resource strings can be read anywhere; init or
 * initIfNeeded must run before getString.
 */
package com.briratra.pro;

import android.content.Context;

public class StringHelper {

    private static Context context;
	
	public static void initIfNeeded(Context context) {
		if (StringHelper.context == null)
			init(context);
	}
	
	public static void init(Context context) {
		StringHelper.context = context.getApplicationContext();
	}
	
	public static String getString(int resourceId) {
		return StringHelper.context.getString(resourceId);
	}
}
