/*
 * Draws one chart of temperature readings. The two-argument constructor turns a list of readings
 * into parallel arrays, x positions 1..n and temperatures, plus the date of the first reading. It
 * puts these with the unit type into the arguments bundle. onCreateView reads only from the
 * arguments, so a fragment the system re-creates through the empty constructor draws the same
 * data.
 */
package health.linktop.wtb.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import health.linktop.wtb.R;
import health.linktop.wtb.db.Db_Temp;
import health.linktop.wtb.history.CombinedTemperatureChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.achartengine.GraphicalView;

@SuppressLint({ "ValidFragment", "SimpleDateFormat" })
public class HisGraphFragment extends Fragment {

	private double[] tdoubletemps;
	private double[] tdoubledays;
	// Together with xLableMax, these are fixed values passed unchanged to
	// CombinedTemperatureChart.
	private double xlableofop = -1;
	private int xLableMax = 100;
	private String date;
	private SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy-MM-dd");
	private String type;
	
	/** For the system, which re-creates the fragment with the arguments kept. */
	public HisGraphFragment() {
	}

	public HisGraphFragment(ArrayList<Db_Temp>dbTemps,String type) {
		this.type = type;
		tdoubledays = new double[dbTemps.size()];
		tdoubletemps = new double[dbTemps.size()];
		int size = dbTemps.size();
	
		// Reads index 0, so the list must not be empty; its date field is parsed as epoch
		// milliseconds and shown as year-month-day.
		Db_Temp db_Temp3 = dbTemps.get(0);
		date = sdfdate.format(Long.parseLong(db_Temp3.date));
		for (int i = 0; i < size; i++) {
			Db_Temp db_Temp = dbTemps.get(i);
			// The x value is the 1-based position in the list, not the time, so readings are
			// evenly spaced whatever their timestamps.
			tdoubledays[i] = i+1;
			tdoubletemps[i] = db_Temp.temp;
		}
		Bundle args = new Bundle();
		args.putDoubleArray("temps", tdoubletemps);
		args.putDoubleArray("days", tdoubledays);
		args.putString("date", date);
		args.putString("type", type);
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fields are refilled from the arguments, replacing what the constructor set, so both
		// creation paths draw from the same source.
		tdoubletemps = getArguments().getDoubleArray("temps");
		tdoubledays = getArguments().getDoubleArray("days");
		date = getArguments().getString("date");
		type = getArguments().getString("type");
		View inflate = inflater.inflate(R.layout.fragment_his_graph, container, false);
		TextView tvdate = (TextView) inflate.findViewById(R.id.textView1);
		tvdate.setText(date);
		FrameLayout frame_1 = (FrameLayout) inflate.findViewById(R.id.frame_1); 
		CombinedTemperatureChart chart =  new CombinedTemperatureChart(tdoubletemps, tdoubledays,xLableMax,xlableofop);
		// The unit type is handed to the chart, which builds the view drawn into frame_1.
		GraphicalView hiscombinedchart = chart.execute(getActivity(),type);
		hiscombinedchart.setDrawingCacheBackgroundColor(Color.parseColor("#ff9d9d"));
		frame_1.addView(hiscombinedchart);
		return inflate;
	}

	
}
