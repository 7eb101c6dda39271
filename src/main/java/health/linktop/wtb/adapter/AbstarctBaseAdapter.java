/*
 * Stubs getItemId to zero and getItem to null, so subclasses supply only the row count and the row
 * views.
 */
package health.linktop.wtb.adapter;

import android.widget.BaseAdapter;

public abstract class AbstarctBaseAdapter extends BaseAdapter{
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

}
