package com.example.myclock.utils;

import android.content.Context;

/**
 * dp与px换算
 */
public class DensityUtil {

	/**
	 * dp转px，四舍五入，如密度2.0时50dp为100px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
