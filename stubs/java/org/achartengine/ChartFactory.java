/*
 * Stand-in for achartengine, which no registry here serves: only the members the history chart
 * calls, drawing the chart for real from its dataset and renderers.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/** A chart whose series i is drawn as types[i]: "Bar", "Bubble", "Line" or "Cubic". */
	public static GraphicalView getCombinedXYChartView(Context context,
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types) {
		return new GraphicalView(context, dataset, renderer, types);
	}
}
