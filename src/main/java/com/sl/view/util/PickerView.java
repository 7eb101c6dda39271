package com.sl.view.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of values: the chosen one in the middle, its neighbours above and below. Dragging up or
 * down moves one value for each row passed; the listener hears the value when the finger lifts.
 */
public class PickerView extends View {
	private static final int VISIBLE_ROWS = 5;
	private final List<String> data = new ArrayList<String>();
	private int selected;
	private float downY;
	private onSelectListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface onSelectListener {
		void onSelect(String text);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** The whole numbers from start to end, two digits wide; current is chosen. */
	public void setData(int start, int end, int current) {
		data.clear();
		for (int i = start; i <= end; i++) {
			data.add(String.format("%02d", i));
		}
		// current is a value, not an index; values out of range clamp to the ends, so 7 with start
		// 10 chooses 10.
		select(current - start);
	}

	/** Tenths from start to end shown as degrees with unit, such as "37.5°C"; current is chosen. */
	public void setData(int start, int end, String unit, int current) {
		data.clear();
		for (int i = start; i <= end; i++) {
			// Tenths: 375 gives "37.5", and 5 gives "0.5".
			data.add(i / 10 + "." + i % 10 + unit);
		}
		select(current - start);
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	private void select(int index) {
		// Clamps to the list's ends; on an empty list the index is 0.
		selected = Math.max(0, Math.min(index, data.size() - 1));
		invalidate();
	}

	private float rowHeight() {
		// Five rows fill the view's height.
		return getHeight() / (float) VISIBLE_ROWS;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Counts whole rows dragged, upward as positive: a 250 px drag up with 100 px rows
			// moves two values on.
			int rows = (int) ((downY - event.getY()) / rowHeight());
			if (rows != 0) {
				select(selected + rows);
				// Only the rows used are taken off, so the rest of a slow drag still counts
				// towards the next row.
				downY -= rows * rowHeight();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (listener != null && !data.isEmpty()) {
				listener.onSelect(data.get(selected));
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float row = rowHeight();
		for (int offset = -VISIBLE_ROWS / 2; offset <= VISIBLE_ROWS / 2; offset++) {
			int index = selected + offset;
			if (index < 0 || index >= data.size()) {
				continue;
			}
			// The chosen value is drawn at 70% of the row height and the others at 50%.
			paint.setTextSize(row * (offset == 0 ? 0.7f : 0.5f));
			paint.setColor(offset == 0 ? Color.WHITE : Color.LTGRAY);
			// ascent is negative, so taking off half of descent plus ascent lowers the baseline
			// until the text centres on the row.
			float y = getHeight() / 2f + offset * row - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(data.get(index), getWidth() / 2f, y, paint);
		}
	}
}
