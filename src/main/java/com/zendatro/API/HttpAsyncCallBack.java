package com.zendatro.API;

/**
 * Receives the result of a request that CSSApi ran asynchronously; op names the operation.
 */
public interface HttpAsyncCallBack {
	/**
	 * result's status is -1 on a network error.
	 */
	public void onGetResult(String op, CSSResult<Integer, String> result);
}
