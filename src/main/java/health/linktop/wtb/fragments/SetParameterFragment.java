/*
 * Shows and edits two stored settings, the default save time in minutes and the temperature unit,
 * reading and writing both through SharepreUtils. The unit rows move a check mark between Celsius
 * and Fahrenheit and store "cel" or "fah". Tapping the save time opens a popup of seven fixed
 * choices. Each choice goes through the fragment's own onClick, which updates the label, stores
 * the number and dismisses the popup.
 */
package health.linktop.wtb.fragments;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sl.util.SharepreUtils;
import com.sl.util.TypefaceUtils;

import health.linktop.wtb.R;

public class SetParameterFragment extends Fragment implements View.OnClickListener{

	private TextView tvdefault;
	private ImageView imgcel, imgfah;
	private ScrollView llsavetime;
	private PopupWindow pop;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both values are read once when the view is built. Later changes go straight to storage
		// and are mirrored in the views by onClick.
		int time = SharepreUtils.getInstance(getActivity()).getSaveTime();
		String type = SharepreUtils.getInstance(getActivity()).getTempType();
		View view = inflater.inflate(R.layout.fragment_set_parameter,	container, false);
		
		tvdefault = (TextView) view.findViewById(R.id.defsavetime);
		tvdefault.setOnClickListener(this);
		tvdefault.setText(time + " min");
		tvdefault.setTypeface(TypefaceUtils.getNumberBoldtf(getActivity()));
		view.findViewById(R.id.tv_cel).setOnClickListener(this);
		view.findViewById(R.id.tv_fah).setOnClickListener(this);
		llsavetime = (ScrollView) view.findViewById(R.id.savetime);
		imgcel = (ImageView) view.findViewById(R.id.imgcel);
		imgfah = (ImageView) view.findViewById(R.id.imgfah);
		
		// Only the exact string "cel" selects Celsius; any other stored value, null included,
		// shows the Fahrenheit mark.
		if("cel".equals(type)){
			imgcel.setVisibility(View.VISIBLE);
			imgfah.setVisibility(View.INVISIBLE);
		}else {
			imgcel.setVisibility(View.INVISIBLE);
			imgfah.setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// One handler serves both the main layout and the popup options, because showdeftime
		// registers this fragment on each option.
		switch(v.getId()){
		
		case R.id.defsavetime:
			showdeftime();
			break;
		case R.id.tv_cel:
			imgfah.setVisibility(View.INVISIBLE);
			imgcel.setVisibility(View.VISIBLE);
			SharepreUtils.getInstance(getActivity()).setTempType("cel");
			break;
		case R.id.tv_fah:
			imgfah.setVisibility(View.VISIBLE);
			imgcel.setVisibility(View.INVISIBLE);
			SharepreUtils.getInstance(getActivity()).setTempType("fah");
			break;
		// These cases can only come from the popup built in showdeftime, so pop is already set
		// when they run. Each stores the number and writes it into the label with " min", so
		// choosing 15 shows "15 min".
		case R.id.savetime1:
			tvdefault.setText("1" + " min");
			SharepreUtils.getInstance(getActivity()).setSaveTime(1);
			pop.dismiss();
			break;
		case R.id.savetime5:
			tvdefault.setText("5" + " min");
			SharepreUtils.getInstance(getActivity()).setSaveTime(5);
			pop.dismiss();
			break;
		case R.id.savetime10:
			tvdefault.setText("10" + " min");
			SharepreUtils.getInstance(getActivity()).setSaveTime(10);
			pop.dismiss();
			break;
		case R.id.savetime15:
			tvdefault.setText("15" + " min");
			SharepreUtils.getInstance(getActivity()).setSaveTime(15);
			pop.dismiss();
			break;
		case R.id.savetime20:
			tvdefault.setText("20" + " min");
			SharepreUtils.getInstance(getActivity()).setSaveTime(20);
			pop.dismiss();
			break;
		case R.id.savetime25:
			tvdefault.setText("25" + " min");
			SharepreUtils.getInstance(getActivity()).setSaveTime(25);
			pop.dismiss();
			break;
		case R.id.savetime30:
			tvdefault.setText("30" + " min");
			SharepreUtils.getInstance(getActivity()).setSaveTime(30);
			pop.dismiss();
			break;
		}
		
	}

	/**
	 * Inflates a new popup layout on every tap and replaces pop, so onClick always dismisses the
	 * most recently shown popup.
	 */
	private void showdeftime() {
		View popLayout = getActivity().getLayoutInflater().inflate(R.layout.layout_savetimeparam, null);
		TextView tvtime1 = (TextView) popLayout.findViewById(R.id.savetime1);
		tvtime1.setOnClickListener(this);
		TextView tvtime5 = (TextView) popLayout.findViewById(R.id.savetime5);
		tvtime5.setOnClickListener(this);
		TextView tvtime10 = (TextView) popLayout.findViewById(R.id.savetime10);
		tvtime10.setOnClickListener(this);
		TextView tvtime15 = (TextView) popLayout.findViewById(R.id.savetime15);
		tvtime15.setOnClickListener(this);
		TextView tvtime20 = (TextView) popLayout.findViewById(R.id.savetime20);
		tvtime20.setOnClickListener(this);
		TextView tvtime25 = (TextView) popLayout.findViewById(R.id.savetime25);
		tvtime25.setOnClickListener(this);
		TextView tvtime30 = (TextView) popLayout.findViewById(R.id.savetime30);
		tvtime30.setOnClickListener(this);
		
		tvtime1.setTypeface(TypefaceUtils.getNumberNormaltf(getActivity()));
		tvtime5.setTypeface(TypefaceUtils.getNumberNormaltf(getActivity()));
		tvtime10.setTypeface(TypefaceUtils.getNumberNormaltf(getActivity()));
		tvtime15.setTypeface(TypefaceUtils.getNumberNormaltf(getActivity()));
		tvtime20.setTypeface(TypefaceUtils.getNumberNormaltf(getActivity()));
		tvtime25.setTypeface(TypefaceUtils.getNumberNormaltf(getActivity()));
		tvtime30.setTypeface(TypefaceUtils.getNumberNormaltf(getActivity()));

		pop = new PopupWindow(popLayout,ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置popupWindow的背景图
		pop.setBackgroundDrawable(new BitmapDrawable());
		// Together with the background drawable and focusability, this lets a tap outside the
		// popup or the back key close it without choosing a value.
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		// 显示位置
		pop.showAsDropDown(tvdefault,200,-70);

	}
}
