/*
 * Receives a parsed reply on success, or its info text on failure; JsonResponse calls both failure
 * methods for a non-200 result, but only the coded one for parse or HTTP errors.
 */
package com.dorvatix.growupkids.net;

public interface JsonHandler {
	
	public void onSuccess(Object resp);
	
	public void onFailure(String info);
	public void onFailure(String info, int errorCode);


}
