/*
 * Converts between Celsius and Fahrenheit, rounding each result to one decimal with a shared
 * US-symbol formatter, so the text always parses back.
 */
package com.sl.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 摄氏度和华氏度转化工具类
 */
public class TempUtils {

	private static DecimalFormat doubleformat = new DecimalFormat(".0",
			DecimalFormatSymbols.getInstance(Locale.US));

	/**
	 * 摄氏度转换为华氏度，保留一位小数
	 */
	public static double cel2fah(double cel) {
		// For example, 37.0 gives 98.6.
		return Double.parseDouble(doubleformat.format(cel * 1.8 + 32.0));
	}

	/**
	 * 华氏度转换为摄氏度，保留一位小数
	 */
	public static double fah2cel(double fah) {
		return Double.parseDouble(doubleformat.format((fah - 32.0) / 1.8));
	}
}
