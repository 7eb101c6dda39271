/*
 * Builds an AChartEngine combined chart from a temperature array plotted against a date array,
 * plus a one-point bar marking opDate. Series and renderers are both inserted at index 0, so the
 * final order is marker, empty value series, visible temperatures, transparent copy, which matches
 * the types Bar, Bubble, Line, Cubic by index. execute must run before margins, since it creates
 * the renderer that margins reads.
 */
package health.linktop.wtb.history;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.model.XYValueSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Combined chart of temperature values.
 */
public class CombinedTemperatureChart extends AbstractDemoChart {
	private double[] xLable_tempratures;
	private double[] xLableDates;
	private double xlableMax;
	private XYMultipleSeriesRenderer renderer;
	private double opDate;

	/**
	 * Keeps the array references as given; a null temperature array throws at the length log.
	 */
	public CombinedTemperatureChart(double[] xlables_temp, double[] xLableDate,
			double xlableMax, double opDate) {
		Log.e("CTC", "x:" + xlables_temp.length);
		this.xLable_tempratures = xlables_temp;
		this.xLableDates = xLableDate;
		this.xlableMax = xlableMax;
		this.opDate = opDate;
	}

	/**
	 * Returns the chart name.
	 * 
	 * @return the chart name
	 */
	public String getName() {
		return "Combined temperature";
	}

	/**
	 * Returns the chart description.
	 * 
	 * @return the chart description
	 */
	public String getDesc() {
		return "The average temperature in 2 Greek islands, water"
				+ " temperature and sun shine hours (combined chart)";
	}

	/**
	 * Builds the chart view.
	 * 
	 * @param context
	 *            the context
	 * @param degree
	 *            the temperature unit, "F" for Fahrenheit
	 * @return the chart view
	 */
	public GraphicalView execute(Context context, String degree) {
		
		String[] titles = new String[] { " ", " " };
		List<double[]> x = new ArrayList<double[]>();
		// Both temperature series share the same date array as their x values.
		for (int i = 0; i < titles.length; i++) {
			x.add(xLableDates);
		}

		List<double[]> values = new ArrayList<double[]>();
		values.add(xLable_tempratures);
		values.add(xLable_tempratures);
		
		// The second color has zero alpha, so the Cubic copy of the series is drawn invisibly.
		int[] colors = new int[] { Color.parseColor("#03D9B8"), Color.parseColor("#00000000") };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE, PointStyle.CIRCLE };
		renderer = buildRenderer(colors, styles);
		renderer.setPointSize(7f);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
			r.setFillPoints(true);
		}
		// Fahrenheit passes x 0–20 and y 94–103 to setChartSettings and allows panning on both
		// axes within y 91–108; Celsius passes y 33–42, pans only horizontally, and is limited to
		// y 33–43. Both cap x panning at xlableMax.
		if ("F".equals(degree)) {
			setChartSettings(renderer, " ", " ", " ", 0, 20, 94, 103 , Color.BLACK, Color.BLACK);
			renderer.setYLabels(21);
			renderer.setPanLimits(new double[]{0, xlableMax, 91, 108});
			renderer.setPanEnabled(true, true);
		} else {
			setChartSettings(renderer, " ", " "," ", 0, 20, 33, 42 , Color.BLACK, Color.BLACK);
			renderer.setYLabels(21);
			renderer.setPanLimits(new double[]{0, xlableMax, 33, 43});
			renderer.setPanEnabled(true, false);
		}
		// Zero automatic x labels, so no numeric date values appear along the axis.
		renderer.setXLabels(0);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);

		renderer.setApplyBackgroundColor(true);
		renderer.setShowAxes(false);
		renderer.setLabelsTextSize(16);
		renderer.setMarginsColor(Color.parseColor("#41708e"));
		renderer.setAxesColor(Color.parseColor("#00000000"));
		renderer.setBackgroundColor(Color.parseColor("#41708e"));
		renderer.setXLabelsColor(Color.parseColor("#7FBBBB"));
		renderer.setYLabelsColor(0, Color.parseColor("#7FBBBB"));
		renderer.setZoomEnabled(false, false);
		// Left empty; with its renderer it fills the Bubble slot so the types array still lines up
		// by index.
		XYValueSeries sun = new XYValueSeries(" ");

		XYSeriesRenderer sunRenderer = new XYSeriesRenderer();
		sunRenderer.setColor(Color.YELLOW);
		renderer.addSeriesRenderer(0, sunRenderer);
		renderer.setShowLegend(false);
		XYSeries waterAvgDiff = new XYSeries(" ");
		// Marker at opDate just above the visible range of the scale in use (44 °C, 104 °F), so its
		// bar spans the full plot height.
		waterAvgDiff.add(opDate, "F".equals(degree) ? 104 : 44);

		renderer.setBarSpacing(4);
		renderer.setFitLegend(true);
		XYSeriesRenderer waterAvgDiffRenderer = new XYSeriesRenderer();
		waterAvgDiffRenderer.setColor(Color.rgb(135, 172, 217));
		int []k = renderer.getMargins();
		Log.e("margin", "" + Arrays.toString(k));
		// AChartEngine margins are top, left, bottom, right: the left margin grows by 50 and the
		// bottom becomes 0, e.g. {20, 30, 10, 20} becomes {20, 80, 0, 20}.
		renderer.setMargins(new int[] {k[0], k[1] + 50, k[2] - k[2], k[3] });
		
		XYMultipleSeriesDataset dateset = buildDataset(titles, x, values);
		dateset.addSeries(0, sun);
		dateset.addSeries(0, waterAvgDiff);
		renderer.addSeriesRenderer(0, waterAvgDiffRenderer);
		// Draws the marker's y value beside its bar in small text.
		waterAvgDiffRenderer.setDisplayChartValues(true);
		waterAvgDiffRenderer.setChartValuesTextSize(10f);
		String[] types = new String[] { "Bar", "Bubble", "Line",
				"Cubic" };
		return ChartFactory.getCombinedXYChartView(context, dateset, renderer, types);
	}
	
	/**
	 * Reads the margins adjusted by execute; before execute, renderer is null.
	 */
	public int[] margins() {
		return renderer.getMargins();
	}
}
