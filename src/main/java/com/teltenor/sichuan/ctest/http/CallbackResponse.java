/*
 * Receives the parsed reply of a request, or null when the request failed.
 */
package com.teltenor.sichuan.ctest.http;

public abstract interface CallbackResponse {
	      public abstract void onSuccessResponse(ResResponse responese);
}
