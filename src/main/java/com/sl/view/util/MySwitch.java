package com.sl.view.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/** The main screen's measuring switch. */
public class MySwitch extends Switch {

	/**
	 * Layout inflation calls this two-argument constructor.
	 */
	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
