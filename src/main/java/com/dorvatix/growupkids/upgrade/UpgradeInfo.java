/*
 * Serializable holder of upgrade details: two version strings, a name, a download URL, an int
 * force value, several text fields and a server time. Each field has a plain getter and setter, so
 * every value is only what a caller last set.
 */
package com.dorvatix.growupkids.upgrade;

import java.io.Serializable;

public class UpgradeInfo implements Serializable {

	/**
	 * Java serialization checks this id when it reads an object back, so changing it makes copies
	 * saved with the old id unreadable.
	 */
	public static final long serialVersionUID = -1798463859107069285L;
	/**
	 * Stored apart from version; nothing in this class compares the two.
	 */
	private String localVersion;
	private String version;
	private String name;
	private String downloadurl;
	/**
	 * An int rather than a boolean; the class puts no range on it and leaves its meaning to
	 * callers.
	 */
	private int force;
	private String app_about;
	private String app_data_readme;
	private String app_data_qa;
	private String app_review;
	private String server_time;
	
	public String getLocalVersion() {
		return localVersion;
	}
	public void setLocalVersion(String localVersion) {
		this.localVersion = localVersion;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDownloadurl() {
		return downloadurl;
	}
	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}
	public int getForce() {
		return force;
	}
	public void setForce(int force) {
		this.force = force;
	}
	public String getApp_about() {
		return app_about;
	}
	public void setApp_about(String app_about) {
		this.app_about = app_about;
	}
	public String getApp_data_readme() {
		return app_data_readme;
	}
	public void setApp_data_readme(String app_data_readme) {
		this.app_data_readme = app_data_readme;
	}
	public String getApp_data_qa() {
		return app_data_qa;
	}
	public void setApp_data_qa(String app_data_qa) {
		this.app_data_qa = app_data_qa;
	}
	public String getApp_review() {
		return app_review;
	}
	public void setApp_review(String app_review) {
		this.app_review = app_review;
	}
	public String getServer_time() {
		return server_time;
	}
	public void setServer_time(String server_time) {
		this.server_time = server_time;
	}
	
	

}
