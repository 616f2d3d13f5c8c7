/*
 * Callback that reports batch upload progress as a percentage, a finished count and a batch size.
 */
package com.dorvatix.growupkids.upload;

public interface LoaderListener {
	
	void onProgressUpdate(int progress,int currentLen, int totalLen);

}
