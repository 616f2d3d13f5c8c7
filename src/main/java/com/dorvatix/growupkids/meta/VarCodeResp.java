/*
 * Response carrying the randcode and secretcode pair, with getters only; UserInfo has matching
 * fields to hold them.
 */
package com.dorvatix.growupkids.meta;

import com.dorvatix.growupkids.net.AbstractResult;

/**
 * 验证码校验通过后返回，重置密码时带回
 */
public class VarCodeResp extends AbstractResult {

	private String randcode;
	private String secretcode;

	public String getRandcode() {
		return randcode;
	}

	public String getSecretcode() {
		return secretcode;
	}
}
