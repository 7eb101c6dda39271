/*
 * Loads bold, normal and micblack fonts from the app's assets fonts folder. Each call builds a new
 * Typeface from the file instead of reusing a cached one.
 */
package com.sl.util;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceUtils
{
	// 获取加粗的数字字体
	public static Typeface getNumberBoldtf(Context con)
	{
		Typeface tf = Typeface
				.createFromAsset(con.getAssets(), "fonts/numbold.ttf");
		return tf;
	}

	// 获取一般的数字字体
	public static Typeface getNumberNormaltf(Context con)
	{
		Typeface tf = Typeface.createFromAsset(con.getAssets(),
				"fonts/numnormal.ttf");
		return tf;
	}
	// 获取micblack字体
	public static Typeface getMicBlacktf(Context con)
	{
		Typeface tf = Typeface.createFromAsset(con.getAssets(),
				"fonts/micblack.ttf");
		return tf;
	}
}
