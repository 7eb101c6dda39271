/*
 * Eagerly built singleton, reached through start(), that holds two download address strings in
 * public mutable fields.
 */
package com.solvefen.util;

public class UpdateStr {
	private static UpdateStr str = new UpdateStr();
	public String churi = "http://www.vendor.example/download/upgradebeibeich.txt";
	public String enuri = "http://www.vendor.example/download/upgradebeibeien.txt";

	private UpdateStr() {
	}

	public static UpdateStr start() {
		return str;
	}
}
