/*
 * Stand-in for achartengine, which no registry here serves: only the members the history chart
 * calls, drawing the chart for real from its dataset and renderers.
 */
package org.achartengine.chart;

/** How a series marks its points. */
public enum PointStyle {
	/**
	 * Only CIRCLE here; achartengine also has X, triangle, square, diamond and point.
	 */
	CIRCLE
}
