/*
 * Response that adds the new avatar address, exposed through getPic.
 */
package com.dorvatix.growupkids.meta;

import com.dorvatix.growupkids.net.AbstractResult;

/**
 * 更换头像的返回：新头像地址
 */
public class UpdateVator extends AbstractResult {

	private String pic;

	public String getPic() {
		return pic;
	}
}
