/*
 * Callback that receives an HTTP response body as a string.
 */
package com.teltenor.sichuan.ctest.common;

public interface HttpConnectionCallback {
	public void execute(String response);
}
