/*
 * Receives a request's whole response body as one string, on the worker thread.
 */
package com.teltenor.sichuan.ctest.http;

public abstract interface CallbackString {
	public abstract void onSuccessString(String ret);
}
