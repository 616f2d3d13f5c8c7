/*
 * Upload reply read from JSON. It adds picture and id fields to the shared result fields, and
 * toString prints all of them.
 */
package com.dorvatix.growupkids.upload;

import com.dorvatix.growupkids.net.AbstractResult;

import java.io.Serializable;

public class UpLoadInfo extends AbstractResult implements Serializable {
	public String pic;
	public String id;

	@Override
	public String toString() {
		return "UpLoadInfo [pic=" + pic + ", id=" + id + ", total=" + total
				+ ", totalpage=" + totalpage + ", result=" + result + ", info="
				+ info + "]";
	}

}
