package com.sl.util;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Sorts a list in place by the value of one of its elements' getters. */
public class SortList<T> {

	/** method names a no-argument getter of T; sort is "desc" for descending, else ascending. */
	public void Sort(List<T> list, final String method, final String sort) {
		Collections.sort(list, new Comparator<T>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public int compare(T a, T b) {
				try {
					// The getter is looked up on each element's own class, so elements of
					// different classes each need it.
					Method getA = a.getClass().getMethod(method);
					Method getB = b.getClass().getMethod(method);
					Comparable valueA = (Comparable) getA.invoke(a);
					Comparable valueB = (Comparable) getB.invoke(b);
					return "desc".equals(sort) ? valueB.compareTo(valueA) : valueA.compareTo(valueB);
				} catch (Exception e) {
					// A missing getter, a null value or a value that is not Comparable stops the
					// whole sort with this exception.
					throw new IllegalArgumentException(e);
				}
			}
		});
	}
}
