package com.solrinor.util;

import android.content.Context;

/**
 * dp 与 px 换算。
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * density + 0.5f);
	}
}
