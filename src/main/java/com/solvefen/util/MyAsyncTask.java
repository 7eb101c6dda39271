/*
 * Calls HTTPUtils.HTTPGet off the main thread and hands its string result to onPostExecute.
 */
package com.solvefen.util;

import android.os.AsyncTask;

public class MyAsyncTask extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... params) {
		String str = HTTPUtils.HTTPGet(params);
		return str;
	}

}
