/*
 * Shows and edits the temperature alarm settings: two default alarms, a custom alarm threshold,
 * voice and vibration. Settings are read from shared preferences into fields once per view
 * creation. Each switch tap flips its field, swaps the switch image and writes the preference at
 * once. The custom threshold lives as text in tvcustomTemp, which the hosting SettingActivity
 * edits through initDataTimeLayout. save2sp parses that text back to Celsius and stores it, both
 * when the custom alarm is switched on and on every pause. The host must be a SettingActivity
 * because of the cast in onCreateView.
 */
package health.linktop.wtb.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sl.util.SharepreUtils;
import com.sl.util.TempUtils;
import com.sl.util.TypefaceUtils;

import health.linktop.wtb.R;
import health.linktop.wtb.activities.SettingActivity;

import java.util.Locale;

public class AlarmFragment extends Fragment implements View.OnClickListener {

	/**
	 * Stored unit: "fah" means Fahrenheit, and any other value, null included, falls to Celsius.
	 */
	private String type;
	private boolean defalerm1On;
	private boolean defalerm2On;
	private boolean customalermOn;
	private double customtemp;
	private ImageView imgdef1;
	private ImageView imgdef2;
	private ImageView imgcustom;
	private LinearLayout llcustom;
	private TextView tvcustomTemp;
	private boolean voiceon;
	private boolean vibrationon;
	private ImageView imgvoice;
	private ImageView imgvibration;
	/**
	 * Unit suffix shown after the custom value, "°F" or "°C"; onClick and save2sp compare against
	 * it to know how to read the text back.
	 */
	private String temptype;

	private SettingActivity activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs before the views are bound, because the unit and switch states read here choose the
		// labels and images set below.
		getmainpre();
		activity= (SettingActivity) getActivity();
		View inflate = inflater.inflate(R.layout.fragment_alarm, container, false);
		
		TextView def1 = (TextView) inflate.findViewById(R.id.defrem1temp);
		TextView def2 = (TextView) inflate.findViewById(R.id.defrem2temp);
		imgvoice = (ImageView) inflate.findViewById(R.id.imgvoice);
		imgvibration = (ImageView) inflate.findViewById(R.id.imgvibration);
		
		def1.setTypeface(TypefaceUtils.getNumberBoldtf(getActivity()));
		def2.setTypeface(TypefaceUtils.getNumberBoldtf(getActivity()));
		// Only the Fahrenheit case rewrites the default threshold labels; in Celsius the layout's
		// own text stays.
		if("fah".equals(type)){
			temptype = "°F";
			def1.setText("99.5°F ");
			def2.setText("101.3°F ");
		}else{
			temptype = "°C";
		}
		imgdef1 = (ImageView) inflate.findViewById(R.id.img_defalerm1);
		imgdef1.setOnClickListener(this);
		imgdef2 = (ImageView) inflate.findViewById(R.id.img_defalerm2);
		imgdef2.setOnClickListener(this);
		imgcustom = (ImageView) inflate.findViewById(R.id.img_custom);
		imgcustom.setOnClickListener(this);
		
		tvcustomTemp = (TextView) inflate.findViewById(R.id.custom_temp);
		tvcustomTemp.setTypeface(TypefaceUtils.getNumberBoldtf(getActivity()));
		llcustom = (LinearLayout) inflate.findViewById(R.id.ll_custom);
		llcustom.setOnClickListener(this);
		
		imgvoice.setOnClickListener(this);
		imgvibration.setOnClickListener(this);
		
		if(defalerm1On){
			imgdef1.setImageResource(R.drawable.chk_switch_open);
		}else{
			imgdef1.setImageResource(R.drawable.chk_switch_close);
		}
		if(defalerm2On){
			imgdef2.setImageResource(R.drawable.chk_switch_open);
		}else{
			imgdef2.setImageResource(R.drawable.chk_switch_close);
		}
		if(voiceon){
			imgvoice.setImageResource(R.drawable.chk_switch_open);
		}else{
			imgvoice.setImageResource(R.drawable.chk_switch_close);
		}
		if(vibrationon){
			imgvibration.setImageResource(R.drawable.chk_switch_open);
		}else{
			imgvibration.setImageResource(R.drawable.chk_switch_close);
		}
		// While the custom alarm is on, its value row is greyed and not clickable, so the
		// threshold can only be changed with the custom alarm off.
		if(customalermOn){
			imgcustom.setImageResource(R.drawable.chk_switch_open);
			llcustom.setClickable(false);
			tvcustomTemp.setTextColor(getResources().getColor(R.color.grey));
		}else{
			imgcustom.setImageResource(R.drawable.chk_switch_close);
			llcustom.setClickable(true);
			tvcustomTemp.setTextColor(getResources().getColor(R.color.white));
		}
		// customtemp is kept in Celsius and converted only for display; the trailing space is
		// removed by trim before the text is parsed again.
		if("fah".equals(type)){
			tvcustomTemp.setText(doubleformat(TempUtils.cel2fah(customtemp))+"°F ");
		}else{
			tvcustomTemp.setText(doubleformat(customtemp)+"°C ");
		}
		return inflate;
	}
	/**
	 * Always with a '.' decimal separator, as save2sp parses it back.
	 */
	private String doubleformat(double d) {
		// Rounds to one decimal, e.g. 37.46 gives "37.5"; save2sp and the dot removal in onClick
		// both rely on this single-decimal form.
		return String.format(Locale.US, "%.1f", d);
	}
	/**
	 * Each setting is read fresh from preferences, so the view reflects values written elsewhere
	 * since the last creation.
	 */
	private void getmainpre() {
		type = SharepreUtils.getInstance(getActivity()).getTempType();
		defalerm1On = SharepreUtils.getInstance(getActivity()).getDefAlerm1();
		defalerm2On = SharepreUtils.getInstance(getActivity()).getDefAlerm2();
		customalermOn = SharepreUtils.getInstance(getActivity()).getCustomAlerm();
		customtemp = SharepreUtils.getInstance(getActivity()).getCustomTemp();
		voiceon = SharepreUtils.getInstance(getActivity()).getIsVoiceOn();
		vibrationon = SharepreUtils.getInstance(getActivity()).getIsVibrationOn();
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.img_defalerm1:
			if(defalerm1On){
				defalerm1On = false;
				imgdef1.setImageResource(R.drawable.chk_switch_close);
				SharepreUtils.getInstance(getActivity()).setDefAlerm1(false);
			}else{
				defalerm1On = true;
				imgdef1.setImageResource(R.drawable.chk_switch_open);
				SharepreUtils.getInstance(getActivity()).setDefAlerm1(true);
			}
			break;
		case R.id.imgvibration:
			if(vibrationon){
				vibrationon = false;
				imgvibration.setImageResource(R.drawable.chk_switch_close);
				SharepreUtils.getInstance(getActivity()).setIsVibrationOn(false);
			}else{
				vibrationon = true;
				imgvibration.setImageResource(R.drawable.chk_switch_open);
				SharepreUtils.getInstance(getActivity()).setIsVibrationOn(true);
			}
			break;
		case R.id.imgvoice:
			if(voiceon){
				voiceon = false;
				imgvoice.setImageResource(R.drawable.chk_switch_close);
				SharepreUtils.getInstance(getActivity()).setIsVoiceOn(false);
			}else{
				voiceon = true;
				imgvoice.setImageResource(R.drawable.chk_switch_open);
				SharepreUtils.getInstance(getActivity()).setIsVoiceOn(true);
			}
			break;
		case R.id.img_defalerm2:
			if(defalerm2On){
				defalerm2On = false;
				imgdef2.setImageResource(R.drawable.chk_switch_close);
				SharepreUtils.getInstance(getActivity()).setDefAlerm2(false);
			}else{
				defalerm2On = true;
				imgdef2.setImageResource(R.drawable.chk_switch_open);
				SharepreUtils.getInstance(getActivity()).setDefAlerm2(true);
			}
			break;
		case R.id.ll_custom:
			// Text such as "37.5°C" splits at the degree sign into "37.5", and dropping the dot
			// gives 375, passed as the current value. The bounds are in the same dot-less form.
			// The dot removal works only because doubleformat always writes exactly one decimal.
			String[] split = tvcustomTemp.getText().toString().trim().split("°");
			if ("°F".equals(temptype)) {
				activity.initDataTimeLayout(986, 1011, Integer.parseInt(split[0].replace(".", "")), tvcustomTemp,temptype);
			}else{
				activity.initDataTimeLayout(370, 384, Integer.parseInt(split[0].replace(".", "")), tvcustomTemp,temptype);
			}
			break;
		case R.id.img_custom:
			if(customalermOn){
				customalermOn = false;
				imgcustom.setImageResource(R.drawable.chk_switch_close);
				SharepreUtils.getInstance(getActivity()).setCustomAlerm(false);
				llcustom.setClickable(true);
				tvcustomTemp.setTextColor(getResources().getColor(R.color.white));
			}else{
				customalermOn = true;
				imgcustom.setImageResource(R.drawable.chk_switch_open);
				SharepreUtils.getInstance(getActivity()).setCustomAlerm(true);
				// The threshold currently shown is stored at the moment the custom alarm is
				// enabled, before the row is locked.
				save2sp();
				llcustom.setClickable(false);
				tvcustomTemp.setTextColor(getResources().getColor(R.color.grey));
			}
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onPause() {
		super.onPause();
		// Saving on every pause keeps a threshold picked through the activity even when no switch
		// was touched.
		save2sp();
	}
	private void save2sp() {
		// In Fahrenheit the text is converted back with (F − 32) / 1.8 and rounded to one decimal,
		// e.g. "99.5°F" gives 67.5 / 1.8 = 37.5. The result is stored as a float in Celsius either
		// way.
		String[] split = tvcustomTemp.getText().toString().trim().split("°");
		if ("°F".equals(temptype)) {
			split[0] = doubleformat((Float.parseFloat(split[0])-32)/1.8);
		}
		SharepreUtils.getInstance(getActivity()).setCustomTemp(Float.parseFloat(split[0]));
	}
}
