/*
 * Runs account sign-up and password-recovery requests as background AsyncTasks that POST form
 * bodies to one of three server hosts and report back through a caller's Handler. One eagerly
 * created instance holds a static Context, set by newInstance, which the tasks use to read the
 * preferred host number from SharepreUtils. IsRegisterTask rotates through the hosts on failure
 * and saves the first one that answers 200. The other tasks build their URL once through
 * getBestHost from that saved number. Each task parses the JSON field "state" and posts a string
 * joining the HTTP code and state with a task-specific what code.
 */
package com.fenleto;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sl.util.SharepreUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class APP2SVSrgister {

	/**
	 * Read by the tasks and by getBestHost, so newInstance must have set it before any task
	 * starts.
	 */
	private static Context c;
	private static APP2SVSrgister srgister = new APP2SVSrgister();

	private APP2SVSrgister() {

	}

	/**
	 * Overwrites the static Context on every call and returns the same singleton, so the most
	 * recent caller's Context is the one all later tasks use.
	 */
	public static APP2SVSrgister newInstance(Context c) {
		APP2SVSrgister.c = c;
		return srgister;
	}

	/**
	 * Returns the running task so the caller can stop it with finishTask; the result arrives on
	 * handler as what 0.
	 */
	public IsRegisterTask isRegister(String user, Handler handler) {
		IsRegisterTask task = new IsRegisterTask(user, handler);
		task.execute("http://api.example:8102/valid_acc_new");
		return task;
	}

	/**
	 * cancel(true) may interrupt the background thread, and a cancelled AsyncTask skips
	 * onPostExecute, so no message reaches the handler.
	 */
	public void finishTask(IsRegisterTask register) {
		register.cancel(true);
	}

	public void finishRegister2SVSTask(Register2SVSTask register) {
		register.cancel(true);
	}

	/**
	 * Returns nothing, so this request cannot be cancelled through this class; its result comes
	 * back as what 0.
	 */
	public void sendNum2SVS(String user, Handler handler) {
		SendNum2SVSTask num2svsTask = new SendNum2SVSTask(user, handler);
		num2svsTask.execute();
	}

	/**
	 * The result arrives on handler as what 10; the returned task can be stopped with
	 * finishRegister2SVSTask.
	 */
	public Register2SVSTask register(String user, String psw, String numCode,
			Handler handler) {
		Register2SVSTask register2svsTask = new Register2SVSTask(user, psw,
				numCode, handler);
		register2svsTask.execute();
		return register2svsTask;
	}

	/**
	 * The result arrives on handler as what 20.
	 */
	public ReLoseTask reLosePsw(String user, Handler handler) {
		Log.e("user:" + user, "pwd_lost");
		ReLoseTask reSetTask = new ReLoseTask(user, handler);
		reSetTask.execute();
		return reSetTask;
	}

	/**
	 * The result arrives on handler as what 11.
	 */
	public ReSetTask reSetPsw(String user, String psw, String num,
			Handler handler) {
		ReSetTask reSetTask = new ReSetTask(user, psw, num, handler);
		reSetTask.execute();
		return reSetTask;
	}

	class SendNum2SVSTask extends AsyncTask<String, Void, String> {
		private String user;
		private Handler handler;

		public SendNum2SVSTask(String user, Handler handler) {
			this.user = user;
			this.handler = handler;
		}

		private String getPost() {
			// The user name goes in as given, with a fixed domain suffix appended; user "abc"
			// becomes account=abc followed by that suffix.
			String s = "account=" + user + "@accounts.example";
			return s;
		}

		@Override
		protected String doInBackground(String... params) {
			URL url = null;
			String json = null;
			int response = 0;
			SharepreUtils.getInstance(c).getHostNumber();
			
			try {
				// Uses the host saved by a successful IsRegisterTask and tries no other host; a
				// failure here leaves response at 0.
				url = getBestHost(STR.SMS_REQ_REG_VAL_CODE);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url
						.openConnection();
				httpURLConnection.setConnectTimeout(8000);
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setUseCaches(false);
				OutputStream os = httpURLConnection.getOutputStream();
				os.write(getPost().getBytes());
				// Reading the status code sends the body; for error statuses getInputStream throws
				// IOException, so json stays null and only the code is kept.
				response = httpURLConnection.getResponseCode();
				Log.e("response", "response:" + response);
				InputStream is = httpURLConnection.getInputStream();
				StringBuffer out = new StringBuffer();
				byte[] b = new byte[4096];
					// Reads in 4096-byte chunks and decodes each chunk on its own with the
					// platform default charset.
					for (int n; (n = is.read(b)) != -1;) {
						out.append(new String(b, 0, n));
					}
					json = new String(out);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// -1 means no usable state: a non-200 reply, no body, invalid JSON, or a state that is
			// not an integer (optString gives "" when the key is absent, which parseInt rejects).
			int state = -1;
			if (HttpURLConnection.HTTP_OK == response && json != null)
				try {
					JSONObject object = new JSONObject(json);
					String st = object.optString("state");
					state = Integer.parseInt(st);
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			// Joins both values with the letter l: 200 with state 1 gives "200l1", and a
			// connection failure gives "0l-1", so the handler has to split on l.
			return response + "l" + state;

		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground; what 0 is the same code IsRegisterTask
			// sends.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = result;
			handler.sendMessage(msg);
		}

	}

	class Register2SVSTask extends AsyncTask<String, Void, String> {
		private String user;
		private String psw;
		private String numCode;
		private Handler handler;

		public Register2SVSTask(String user, String psw, String numCode,
				Handler handler) {
			this.user = user;
			this.psw = psw;
			this.numCode = numCode;
			this.handler = handler;
		}

		private String getPostapv() throws IOException {
			// Only the password is URL-encoded as UTF-8; the account and the val code go in as
			// given.
			String s = "account=" + user + "@accounts.example" + "&pwd=" + URLEncoder.encode(psw, "UTF-8")
					+ "&val=" + numCode;
			// The logged copy masks the password with asterisks.
			Log.e("post", "s:account=" + user + "@accounts.example" + "&pwd=***"
					+ "&val=" + numCode);
			return s;
		}

		@Override
		protected String doInBackground(String... params) {
			String json = null;
			int response = 0;
			try {
				URL url = getBestHost(STR.SMS_CHECK_REG_VAL_CODE);
				
				HttpURLConnection httpURLConnection = (HttpURLConnection) url
						.openConnection();
				httpURLConnection.setConnectTimeout(8000);
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setUseCaches(false);
				OutputStream os = httpURLConnection.getOutputStream();
				os.write(getPostapv().getBytes());
				response = httpURLConnection.getResponseCode();
				Log.e("response", "response:" + response);
				InputStream is = httpURLConnection.getInputStream();
				StringBuffer out = new StringBuffer();
				byte[] b = new byte[4096];
				for (int n; (n = is.read(b)) != -1;) {
					out.append(new String(b, 0, n));
				}

				json = new String(out);
				Log.e("j", "json:" + json);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			int state = -1;
			if (HttpURLConnection.HTTP_OK == response && json != null)
				try {
					JSONObject object = new JSONObject(json);
					String st = object.optString("state");
					state = Integer.parseInt(st);
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			return response + "l" + state;
		}

		@Override
		protected void onPostExecute(String result) {
			Message msg = new Message();
			msg.what = 10;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

	class IsRegisterTask extends AsyncTask<String, Void, String> {
		private String user;
		private Handler handler;
		/**
		 * Counts failed attempts in the host loop, which stops once this reaches STR.SWITCH_COUNT.
		 */
		private int switchHost=0;//尝试主机切换次数

		public IsRegisterTask(String user, Handler handler) {
			this.user = user;
			this.handler = handler;
		}

		private String getPost() {
			String s = "account=" + user + "@accounts.example";
			return s;
		}

		@Override
		protected String doInBackground(String... params) {
			URL url = null;
			String json = null;
			// Starts at -1 rather than 0, so if every attempt fails before any status arrives the
			// result reads "-1l-1".
			int response = -1;
			int state = -1;
			int hostNumber = SharepreUtils.getInstance(c).getHostNumber();
			
			// Each failing attempt moves to the next host in the order 1, 2, 3, 1. For example, if
			// saved host 2 fails and host 3 answers 200, host 3 is saved and switchHost ends at 1.
			while(switchHost<STR.SWITCH_COUNT){
				
			try {
				if (hostNumber == 1) {
					url = new URL(STR.uri1 + STR.SMS_VALID_ACC_NEW);
				} else if (hostNumber == 2) {
					url = new URL(STR.uri2 + STR.SMS_VALID_ACC_NEW);
				} else if (hostNumber == 3) {
					url = new URL(STR.uri3 + STR.SMS_VALID_ACC_NEW);
				}
				Log.e(hostNumber+"", String.valueOf(url));
				HttpURLConnection httpURLConnection = (HttpURLConnection) url
						.openConnection();
				httpURLConnection.setConnectTimeout(8000);
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setUseCaches(false);
				OutputStream os = httpURLConnection.getOutputStream();
				os.write(getPost().getBytes());
				
				response = httpURLConnection.getResponseCode();
				
				Log.e("HTTPCODE ", "response  "+response);
				InputStream is = httpURLConnection.getInputStream();
				StringBuffer out = new StringBuffer();
				byte[] b = new byte[4096];
				for (int n; (n = is.read(b)) != -1;) {
					out.append(new String(b, 0, n));
				}
				json = new String(out);

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Any non-200 status counts as a failed attempt, including an exception that left
			// response at its previous non-200 value.
			if(HttpURLConnection.HTTP_OK != response) {
				switchHost += 1;
				if ( hostNumber == 1 ) {
					hostNumber = 2;
					continue;
				}
				else if ( hostNumber == 2 ) {
					hostNumber = 3;
					continue;
				}
				else if ( hostNumber == 3 ){
					hostNumber = 1;
				}
				continue;
			}
			// Only a 200 reply stores the host, so later getBestHost calls by the other tasks
			// follow the last host that answered.
			SharepreUtils.getInstance( c ).setHostNumber( hostNumber );//设置主机号
			break;
			}
			
			// If SWITCH_COUNT attempts pass without a 200, parsing is skipped and state stays -1.
			if (HttpURLConnection.HTTP_OK == response && json != null)
				try {
					JSONObject object = new JSONObject(json);
					String st = object.optString("state");
					state = Integer.parseInt(st);
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			
			Log.e("response:"+response, "state:"+state);
			// Cleared before returning; the counter is a field of this task instance, not a local.
			switchHost = 0;//清空主机切换计数
			return response + "l" + state;

		}

		@Override
		protected void onPostExecute(String result) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Builds the full endpoint from the host number saved in SharepreUtils; a number other than 1,
	 * 2 or 3, or a malformed URL, yields null.
	 */
	private URL getBestHost( String url ) {
		URL url1 = null;
		int hostNumber = SharepreUtils.getInstance( c ).getHostNumber();

		try {
			if (hostNumber == 1) {
				url1 = new URL(STR.uri1 + url );
			} else if (hostNumber == 2) {
				url1 = new URL(STR.uri2 + url );
			} else if (hostNumber == 3) {
				url1 = new URL(STR.uri3 + url );
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url1;
	}
	
	class ReSetTask extends AsyncTask<String, Void, String> {
		private String user;
		private String num;
		private String psw;
		private Handler handler;

		public ReSetTask(String user, String psw, String num, Handler handler) {
			this.user = user;
			this.psw = psw;
			this.num = num;
			this.handler = handler;
		}

		private String getPostUPN() throws IOException {
			// Same body layout as the register request: account with suffix, UTF-8 URL-encoded
			// password, and num as the val field.
			String s = "account=" + user + "@accounts.example" + "&pwd=" + URLEncoder.encode(psw, "UTF-8")
					+ "&val=" + num;
			Log.e("post", "s:account=" + user + "@accounts.example" + "&pwd=***"
					+ "&val=" + num);
			return s;
		}

		@Override
		protected String doInBackground(String... params) {
			String json = null;
			int response = 0;
			try {
				URL url = getBestHost(STR.SMS_PWD_NEW);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url
						.openConnection();
				httpURLConnection.setConnectTimeout(8000);
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setUseCaches(false);
				OutputStream os = httpURLConnection.getOutputStream();
				os.write(getPostUPN().getBytes());
				response = httpURLConnection.getResponseCode();
				Log.e("response", "response:" + response);
				InputStream is = httpURLConnection.getInputStream();
				StringBuffer out = new StringBuffer();
				byte[] b = new byte[4096];
				for (int n; (n = is.read(b)) != -1;) {
					out.append(new String(b, 0, n));
				}

				json = new String(out);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			int state = -1;
			if (HttpURLConnection.HTTP_OK == response
					&& json != null)
				try {
					Log.e("json\t","j:"+json);
					JSONObject object = new JSONObject(json);
					String st = object.optString("state");
					state = Integer.parseInt(st);
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			return response + "l" + state;
		}

		@Override
		protected void onPostExecute(String result) {
			Message msg = new Message();
			// what 11 marks the password-reset result for the handler.
			msg.what = 11;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

	class ReLoseTask extends AsyncTask<String, Void, String> {
		private String user;
		private Handler handler;

		public ReLoseTask(String user, Handler handler) {
			this.user = user;
			this.handler = handler;
		}

		private String getPost() {
			String s = "account=" + user + "@accounts.example";
			return s;
		}

		@Override
		protected String doInBackground(String... params) {
			String json = null;
			int response = 0;
			try {
				// Sends only the account; no password or code is included in this request.
				URL url = getBestHost(STR.SMS_PWD_LOSE);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url
						.openConnection();
				httpURLConnection.setConnectTimeout(8000);
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setUseCaches(false);
				OutputStream os = httpURLConnection.getOutputStream();
				os.write(getPost().getBytes());
				response = httpURLConnection.getResponseCode();
				Log.e("response", "response:" + response);
				InputStream is = httpURLConnection.getInputStream();
				StringBuffer out = new StringBuffer();
				byte[] b = new byte[4096];
				for (int n; (n = is.read(b)) != -1;) {
					out.append(new String(b, 0, n));
				}

				json = new String(out);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			int state = -1;
			if (HttpURLConnection.HTTP_OK == response
					&& json != null)
				try {
					JSONObject object = new JSONObject(json);
					String st = object.optString("state");
					state = Integer.parseInt(st);
					Log.e("st", "1:"+st);
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			return response + "l" + state;
		}

		@Override
		protected void onPostExecute(String result) {
			Message msg = new Message();
			// what 20 marks the password-recovery result for the handler.
			msg.what = 20;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

}
