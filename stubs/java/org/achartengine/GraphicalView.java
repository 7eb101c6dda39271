/*
 * Stand-in for achartengine, which no registry here serves: only the members the history chart
 * calls, drawing the chart for real from its dataset and renderers.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/** Draws a combined XY chart within the renderer's axis ranges; a drag pans within its limits. */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final String[] types;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastX, lastY;

	GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String[] types) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.types = types;
	}

	private RectF plot() {
		int[] m = renderer.getMargins();
		return new RectF(m[1], m[0], getWidth() - m[3], getHeight() - m[2]);
	}

	private float px(RectF plot, double x) {
		return (float) (plot.left + (x - renderer.xMin) / (renderer.xMax - renderer.xMin) * plot.width());
	}

	private float py(RectF plot, double y) {
		return (float) (plot.bottom - (y - renderer.yMin) / (renderer.yMax - renderer.yMin) * plot.height());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF plot = plot();
		canvas.drawColor(renderer.marginsColor);
		if (renderer.applyBackgroundColor) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.backgroundColor);
			canvas.drawRect(plot, paint);
		}
		paint.setTextSize(renderer.labelsTextSize);
		paint.setColor(renderer.labelsColor);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(renderer.chartTitle, getWidth() / 2f, renderer.labelsTextSize, paint);
		drawLabels(canvas, plot);
		if (renderer.showAxes) {
			paint.setColor(renderer.axesColor);
			canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
			canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
		}
		canvas.save();
		canvas.clipRect(plot);
		for (int i = 0; i < dataset.getSeriesCount() && i < renderer.getSeriesRendererCount(); i++) {
			drawSeries(canvas, plot, dataset.getSeriesAt(i), renderer.getSeriesRendererAt(i), types[i]);
		}
		canvas.restore();
		if (renderer.showLegend) {
			float x = plot.left;
			paint.setTextAlign(Paint.Align.LEFT);
			for (int i = 0; i < dataset.getSeriesCount() && i < renderer.getSeriesRendererCount(); i++) {
				paint.setColor(renderer.getSeriesRendererAt(i).color);
				String title = dataset.getSeriesAt(i).getTitle();
				canvas.drawText(title, x, getHeight() - 2, paint);
				x += paint.measureText(title) + renderer.labelsTextSize;
			}
		}
	}

	private void drawLabels(Canvas canvas, RectF plot) {
		paint.setStyle(Paint.Style.FILL);
		if (renderer.yLabels > 0) {
			paint.setColor(renderer.yLabelsColor);
			paint.setTextAlign(renderer.yLabelsAlign);
			for (int i = 0; i <= renderer.yLabels; i++) {
				double y = renderer.yMin + (renderer.yMax - renderer.yMin) * i / renderer.yLabels;
				canvas.drawText(String.format("%.1f", y), plot.left - 4, py(plot, y), paint);
			}
		}
		if (renderer.xLabels > 0) {
			paint.setColor(renderer.xLabelsColor);
			paint.setTextAlign(renderer.xLabelsAlign);
			for (int i = 0; i <= renderer.xLabels; i++) {
				double x = renderer.xMin + (renderer.xMax - renderer.xMin) * i / renderer.xLabels;
				canvas.drawText(String.format("%.0f", x), px(plot, x), plot.bottom + renderer.labelsTextSize, paint);
			}
		}
	}

	private void drawSeries(Canvas canvas, RectF plot, XYSeries series, XYSeriesRenderer r, String type) {
		paint.setColor(r.color);
		paint.setStrokeWidth(2);
		if ("Bar".equals(type)) {
			float half = (float) Math.max(1, renderer.barSpacing / 2);
			paint.setStyle(Paint.Style.FILL);
			for (int k = 0; k < series.getItemCount(); k++) {
				float x = px(plot, series.getX(k));
				canvas.drawRect(x - half, py(plot, series.getY(k)), x + half, plot.bottom, paint);
			}
		} else if ("Line".equals(type) || "Cubic".equals(type)) {
			Path path = new Path();
			for (int k = 0; k < series.getItemCount(); k++) {
				float x = px(plot, series.getX(k)), y = py(plot, series.getY(k));
				if (k == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);
		}
		boolean bubble = "Bubble".equals(type);
		if (bubble || r.pointStyle == PointStyle.CIRCLE) {
			paint.setStyle(r.fillPoints || bubble ? Paint.Style.FILL : Paint.Style.STROKE);
			for (int k = 0; k < series.getItemCount(); k++) {
				canvas.drawCircle(px(plot, series.getX(k)), py(plot, series.getY(k)),
						renderer.pointSize * (bubble ? 2 : 1), paint);
			}
		}
		if (r.displayChartValues) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(r.chartValuesTextSize);
			paint.setTextAlign(Paint.Align.CENTER);
			for (int k = 0; k < series.getItemCount(); k++) {
				canvas.drawText(String.format("%.1f", series.getY(k)), px(plot, series.getX(k)),
						py(plot, series.getY(k)) - renderer.pointSize - 2, paint);
			}
		}
	}

	/**
	 * A drag only pans here, by the move since the last event, and two-finger pinches are read as
	 * drags too, whereas achartengine's touch handling also zooms on a pinch when the renderer
	 * allows zooming.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			RectF plot = plot();
			if (renderer.panX) {
				double dx = (lastX - event.getX()) / plot.width() * (renderer.xMax - renderer.xMin);
				dx = clamp(dx, renderer.xMin, renderer.xMax, 0);
				renderer.xMin += dx;
				renderer.xMax += dx;
			}
			if (renderer.panY) {
				double dy = (event.getY() - lastY) / plot.height() * (renderer.yMax - renderer.yMin);
				dy = clamp(dy, renderer.yMin, renderer.yMax, 2);
				renderer.yMin += dy;
				renderer.yMax += dy;
			}
			invalidate();
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	/** Limits a shift of [min, max] to the pan limits starting at index at. */
	private double clamp(double shift, double min, double max, int at) {
		double[] limits = renderer.panLimits;
		if (limits == null) {
			return shift;
		}
		return Math.max(limits[at] - min, Math.min(shift, limits[at + 1] - max));
	}
}
