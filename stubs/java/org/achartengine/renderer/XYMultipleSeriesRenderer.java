/*
 * Stand-in for achartengine, which no registry here serves: only the members the history chart
 * calls, drawing the chart for real from its dataset and renderers.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/** How the whole chart is drawn: its series renderers, axis ranges, labels, colours and panning. */
public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	public String chartTitle = "", xTitle = "", yTitle = "";
	/**
	 * Axis ranges here default to a fixed 0 to 10, unlike achartengine, where an unset range stays
	 * unset and is worked out from the series data, so every axis limit the chart relies on must
	 * be set explicitly.
	 */
	public double xMin, xMax = 10, yMin, yMax = 10;
	public double[] panLimits;
	public boolean panX = true, panY = true;
	public int xLabels = 5, yLabels = 5;
	public Paint.Align xLabelsAlign = Paint.Align.CENTER, yLabelsAlign = Paint.Align.CENTER;
	public boolean applyBackgroundColor, showAxes = true, showLegend = true, fitLegend;
	public float labelsTextSize = 10, pointSize = 3;
	public int marginsColor = Color.TRANSPARENT, backgroundColor = Color.BLACK;
	public int axesColor = Color.LTGRAY, labelsColor = Color.LTGRAY;
	public int xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY;
	public boolean zoomX = true, zoomY = true;
	public double barSpacing;
	/** top, left, bottom, right */
	private int[] margins = { 20, 30, 10, 20 };

	public void addSeriesRenderer(XYSeriesRenderer r) {
		renderers.add(r);
	}

	public void addSeriesRenderer(int index, XYSeriesRenderer r) {
		renderers.add(index, r);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public void setXAxisMin(double min) {
		xMin = min;
	}

	public void setXAxisMax(double max) {
		xMax = max;
	}

	public void setYAxisMin(double min) {
		yMin = min;
	}

	public void setYAxisMax(double max) {
		yMax = max;
	}

	public void setPanLimits(double[] limits) {
		panLimits = limits;
	}

	public void setPanEnabled(boolean x, boolean y) {
		panX = x;
		panY = y;
	}

	public void setZoomEnabled(boolean x, boolean y) {
		zoomX = x;
		zoomY = y;
	}

	public void setXLabels(int count) {
		xLabels = count;
	}

	public void setYLabels(int count) {
		yLabels = count;
	}

	public void setXLabelsAlign(Paint.Align align) {
		xLabelsAlign = align;
	}

	public void setYLabelsAlign(Paint.Align align) {
		yLabelsAlign = align;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public void setShowAxes(boolean show) {
		showAxes = show;
	}

	public void setShowLegend(boolean show) {
		showLegend = show;
	}

	public void setFitLegend(boolean fit) {
		fitLegend = fit;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	/** The y labels' colour; this chart has one y scale, so scale is 0. */
	public void setYLabelsColor(int scale, int color) {
		// The scale argument is ignored and one colour serves all y labels, unlike achartengine,
		// which keeps a separate colour per scale.
		yLabelsColor = color;
	}

	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}
}
