/*
 * Serializable holder for the current user's profile and login data. KidsApplication saves and
 * reloads it through SharePrefManager. Every value is a string, counts and flags included, so
 * callers compare text such as "0" or "1". randcode and secretcode match the fields of
 * VarCodeResp.
 */
package com.dorvatix.growupkids.meta;

import java.io.Serializable;

/**
 * 用户信息; birthdate 为秒数, gender 为性别单选按钮的tag, isopen 为"1"时公开
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty for the guest that KidsApplication builds; WelcomeActivity uses this to send the user
	 * to login.
	 */
	private String token;
	private String nickname;
	private String pic;
	private String birthdate;
	private String gender;
	private String telphone;
	private String password;
	private String openid;
	/**
	 * A count held as text; the guest gets "0".
	 */
	private String photototal;
	private String isopen;
	private String randcode;
	private String secretcode;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getPhotototal() {
		return photototal;
	}

	public void setPhotototal(String photototal) {
		this.photototal = photototal;
	}

	public String getIsopen() {
		return isopen;
	}

	public void setIsopen(String isopen) {
		this.isopen = isopen;
	}

	public String getRandcode() {
		return randcode;
	}

	public void setRandcode(String randcode) {
		this.randcode = randcode;
	}

	public String getSecretcode() {
		return secretcode;
	}

	public void setSecretcode(String secretcode) {
		this.secretcode = secretcode;
	}
}
