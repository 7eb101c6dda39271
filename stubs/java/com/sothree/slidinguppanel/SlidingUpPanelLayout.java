/*
 * Stand-in for AndroidSlidingUpPanel 2.0 (its 2.0.2 needs a support-v4 newer than any served
 * here). Its first child is the main content, its second the panel: collapsed, the panel shows
 * only its top bar; expanded, it covers the layout. A tap or an upward drag on the bar expands
 * it, a downward drag collapses it, while sliding is enabled; the listener hears each step.
 */
package com.sothree.slidinguppanel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlidingUpPanelLayout extends ViewGroup {
	private static final int PANEL_HEIGHT_DP = 68;
	private final int panelHeight;
	private final int touchSlop;
	/** 0 collapsed, 1 expanded. */
	private float slideOffset;
	private boolean slidingEnabled = true;
	private PanelSlideListener listener;
	private float downY;
	private boolean barTouch;
	private ValueAnimator animator;

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		void onPanelAnchored(View panel);

		void onPanelHidden(View panel);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// The bar height is fixed at 68 dp here and the layout attributes are ignored, whereas the
		// library reads it from its panel height attribute and uses 68 dp only as the default.
		panelHeight = (int) (PANEL_HEIGHT_DP * density);
		touchSlop = (int) (8 * density);
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		this.listener = listener;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public boolean isPanelExpanded() {
		return slideOffset == 1f;
	}

	/** This stand-in has no anchor point, so the panel is never anchored. */
	public boolean isPanelAnchored() {
		return false;
	}

	public void expandPanel() {
		slideTo(1f);
	}

	public void collapsePanel() {
		slideTo(0f);
	}

	private View panel() {
		return getChildAt(1);
	}

	private void slideTo(final float target) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(slideOffset, target);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new android.animation.AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(android.animation.Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(android.animation.Animator animation) {
				if (cancelled) {
					return;
				}
				setOffset(target);
				if (listener != null) {
					if (target == 1f) {
						listener.onPanelExpanded(panel());
					} else {
						listener.onPanelCollapsed(panel());
					}
				}
			}
		});
		animator.start();
	}

	private void setOffset(float offset) {
		slideOffset = offset;
		requestLayout();
		if (listener != null) {
			listener.onPanelSlide(panel(), offset);
		}
	}

	private boolean onBar(float y) {
		return y >= panel().getTop() && y <= panel().getTop() + panelHeight;
	}

	/**
	 * The panel does not follow the finger in this stub: only on release does a drag past the
	 * slop, or a tap on a collapsed bar, start the 300 ms slide, whereas the library drags the
	 * panel along with the touch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = super.dispatchTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			barTouch = slidingEnabled && onBar(downY);
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP && barTouch) {
			float dy = event.getY() - downY;
			if (dy > touchSlop) {
				collapsePanel();
			} else if (dy < -touchSlop || (!handled && slideOffset == 0f)) {
				expandPanel();
			}
		}
		return handled || barTouch;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		getChildAt(0).measure(exactWidth,
				MeasureSpec.makeMeasureSpec(Math.max(0, height - panelHeight), MeasureSpec.EXACTLY));
		panel().measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		getChildAt(0).layout(0, 0, r - l, Math.max(0, height - panelHeight));
		int top = (int) ((1 - slideOffset) * (height - panelHeight));
		panel().layout(0, top, r - l, top + height);
	}
}
