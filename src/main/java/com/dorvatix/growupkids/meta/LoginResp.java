/*
 * Login reply carrying the user object, server time and photo total next to the inherited result
 * code and info, with bean-style getters and setters for each.
 */
package com.dorvatix.growupkids.meta;

import com.dorvatix.growupkids.net.AbstractResult;

import java.io.Serializable;

public class LoginResp extends AbstractResult  implements Serializable{

	private static final long serialVersionUID = -3393837774551019781L;
	
	// 服务器返回的数据
	private UserInfo userobj;
	/**
	 * Kept as the string sent by the server; nothing here parses it.
	 */
	private String server_time;
	private String photototal;
	/**
	 * These accessors read and write the public result field inherited from AbstractResult, so the
	 * getter and direct field access see the same value.
	 */
	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public UserInfo getUserobj() {
		return userobj;
	}

	public void setUserobj(UserInfo userobj) {
		this.userobj = userobj;
	}

	/**
	 * Reads the inherited info field, the server's message text.
	 */
	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	

	public String getServer_time() {
		return server_time;
	}

	public void setServer_time(String server_time) {
		this.server_time = server_time;
	}
	public String getPhotototal() {
		return photototal;
	}

	public void setPhotototal(String photototal) {
		this.photototal = photototal;
	}
}
