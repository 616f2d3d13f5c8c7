/*
 * Response whose only addition is a getter for the inherited info field.
 */
package com.dorvatix.growupkids.meta;

import com.dorvatix.growupkids.net.AbstractResult;

public class ReSetPawResp extends AbstractResult {

	public String getInfo() {
		return info;
	}
}
