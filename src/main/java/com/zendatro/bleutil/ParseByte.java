/*
 * Loads hello-jni-parse at class init and declares native praseAdv(byte[]) returning String.
 */
package com.zendatro.bleutil;

public class ParseByte {

	static {
		System.loadLibrary("hello-jni-parse");
	}
	
	public native String praseAdv(byte[] value);
}
