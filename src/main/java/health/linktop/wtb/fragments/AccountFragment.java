/*
 * Builds the account screen from the stored login flag: a logged-out layout whose single entry
 * opens the login screen, or a logged-in layout whose four actions log out, open password change,
 * start a data sync or unbind the paired device. Unbinding makes its network call on a background
 * thread and posts the resulting code to a Handler. On 200, the Handler clears the stored device
 * name and address and restarts the main screen. Most actions finish the hosting activity
 * afterwards.
 */
package health.linktop.wtb.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendatro.API.CSSApi;
import com.fenleto.DemoApplication;
import com.fenleto.HttpUtils;
import com.fenleto.LogoutAccount;
import com.fenleto.SMS_FogortActivity;
import com.fenleto.ToastUtil;
import com.sl.util.SharepreUtils;
import com.sl.util.SyncDataThread;

import health.linktop.wtb.R;
import health.linktop.wtb.activities.LoginActivity;
import health.linktop.wtb.activities.MainActivity;

public class AccountFragment extends Fragment implements View.OnClickListener{

	private TextView tvlogout;
	private TextView changepwd;
	private TextView sync;
	private TextView tvunbind;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout, and so which click targets exist, is chosen once here; a change of login
		// state only shows after the view is created again.
		boolean islogin = SharepreUtils.getInstance(getActivity()).getIsLogin();
		View inflate;
		if (!islogin) {
			inflate = inflater.inflate(R.layout.fragment_account_nologin, container, false);
			inflate.findViewById(R.id.textView1).setOnClickListener(this);
		}else{
			inflate = inflater.inflate(R.layout.fragment_account, container, false);
			tvlogout = (TextView) inflate.findViewById(R.id.logout);
			sync = (TextView) inflate.findViewById(R.id.sync);
			changepwd = (TextView) inflate.findViewById(R.id.changepwd);
			tvunbind = (TextView) inflate.findViewById(R.id.unbind);
			tvlogout.setOnClickListener(this);
			tvunbind.setOnClickListener(this);
			sync.setOnClickListener(this);
			changepwd.setOnClickListener(this);
		}
		return inflate;
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.textView1:
			startActivity(new Intent(getActivity(),LoginActivity.class));
			getActivity().finish();
			break;
		case R.id.logout:
			LogoutAccount.logoutAccount(getActivity());
			break;
		case R.id.changepwd:
			String userName = SharepreUtils.getInstance(getActivity()).getUserName();
			Intent intent = new Intent(getActivity(),SMS_FogortActivity.class);
			// Only the first 11 characters of the stored user name are passed as the number, so
			// the stored name must be at least 11 characters long.
			intent.putExtra("number", userName.subSequence(0, 11));
			intent.putExtra("type", SMS_FogortActivity.TYPE_SETACTIVITY);
			getActivity().startActivity(intent);
			getActivity().finish();
			break;
		case R.id.unbind:
			// An empty stored device name means no device is bound, so only a toast is shown and
			// no request is made.
			if ("".equals(SharepreUtils.getInstance(getActivity()).getDevName())) {
				ToastUtil.show(getActivity(), R.string.needbinddev);
			}else{
				new SyncDataThread(getActivity()).cleanServerDB();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The id sent is "21" followed by the lower-cased device name, e.g. name
						// "AB12" gives "21ab12"; the returned int is what the handler compares
						// with 200.
						int unbindDevice = HttpUtils.newInstance(getActivity()).unbindDevice("21"+SharepreUtils.getInstance(getActivity()).getDevName().toLowerCase());
						// The result goes back as a message with what = 1 and the code in arg1, so
						// the view and activity work happens in handleMessage rather than on this
						// worker thread.
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = unbindDevice;
						handler.sendMessage(msg);
					}
				}).start();
			}
			break;
		case R.id.sync:
			SyncDataThread syncDataThread = new SyncDataThread(getActivity());
			syncDataThread.start();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Built without a looper argument, so it uses the looper of the thread that creates the
	 * fragment; handleMessage touches views and the activity, so that must be the main thread.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Clearing the stored device name makes a later unbind tap hit the empty-name
				// check above.
				if(msg.arg1 == 200){
					ToastUtil.show(getActivity(), R.string.unbindsucess);
					SharepreUtils.getInstance(getActivity()).setDevName("");
					SharepreUtils.getInstance(getActivity()).setDevAddress("");
					DemoApplication.getInstance().finishActivities();
					getActivity().startActivity(new Intent(getActivity(),MainActivity.class));
					getActivity().finish();
				}else{
					ToastUtil.show(getActivity(), R.string.unbindfail);
				}
				// Runs for both outcomes, so after a success finish is reached twice.
				getActivity().finish();
				break;

			default:
				break;
			}
		}
		
	};
	/**
	 * Clears the stored user name, password and login flag, drops cached API state, then closes
	 * the activity.
	 */
	private void logout(){
		SharepreUtils.getInstance(getActivity()).setUserName("");
		SharepreUtils.getInstance(getActivity()).setUserPwd("");
		SharepreUtils.getInstance(getActivity()).setIsLogin(false);
		CSSApi.clearCache(getActivity());
		HttpUtils.newInstance(getActivity()).nullCssApi();
		getActivity().finish();
	}
}
