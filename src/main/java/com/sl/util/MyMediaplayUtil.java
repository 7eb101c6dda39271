/*
 * Declares an empty public class with no fields or methods.
 */
package com.sl.util;

public class MyMediaplayUtil {
}
