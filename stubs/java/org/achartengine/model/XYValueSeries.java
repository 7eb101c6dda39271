/*
 * Stand-in for achartengine, which no registry here serves: only the members the history chart
 * calls, drawing the chart for real from its dataset and renderers.
 */
package org.achartengine.model;

/** A series drawn as bubbles. */
public class XYValueSeries extends XYSeries {

	/**
	 * No per-point value, unlike achartengine's add(x, y, value).
	 */
	public XYValueSeries(String title) {
		super(title);
	}
}
