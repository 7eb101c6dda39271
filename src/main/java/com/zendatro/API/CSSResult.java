package com.zendatro.API;

/**
 * The outcome of one cloud request: a status (the HTTP status, or -1 on a network error) and the
 * response.
 */
public class CSSResult<S, R> {
	private S status;
	private R resp;

	/**
	 * Both parts are set together; before set both are null.
	 */
	public void set(S status, R resp) {
		this.status = status;
		this.resp = resp;
	}

	public S getStatus() {
		return status;
	}

	public R getResp() {
		return resp;
	}
}
