/*
 * Subclasses must handle a typed success result and a failure; the before and after hooks default
 * to no-ops.
 */
package com.sylanor.tuyaiot;

import okhttp3.Request;

public abstract class HttpCallback<T> {
	/**
	 * 请求成功
	 */
	public abstract void onResponse(T response);

	/**
	 * 请求失败
	 */
	public abstract void onError(Request request, Exception e, String responseString);

	/**
	 * 请求之前
	 */
	public void onBefore(Request request) {
	}

	/**
	 * 请求结束
	 */
	public void onAfter() {
	}
}
