/*
 * Base for the server replies: a result code, an info message, optional Android version data and
 * paging totals. JsonResponse treats result 200 as success and, after each parsed reply, stores
 * version.android in the application, or null when version is absent.
 */
package com.dorvatix.growupkids.net;

import java.io.Serializable;

public class AbstractResult implements Serializable{

	// 结果
	public int result;
	// 信息，例如:参数错误
	public String info;
	/**
	 * May be null; JsonResponse then stores a null Android entry.
	 */
	public Version version;
	
	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	/**
	 * Serializable so it can travel with the enclosing result.
	 */
	public static class Version implements Serializable{
		public Android android;
		
		public Version() {
			
		}
		
		public Android getAndroid() {
			return android;
		}
		public void setAndroid(Android android) {
			this.android = android;
		}
		public static class Android implements Serializable{
			
			
			public String version;
			/**
			 * force is kept as a string; nothing here reads or converts it.
			 */
			public String name, downloadurl,force;
			//消息栏 商务合作
			public String app_about,app_data_readme,app_qa,app_review;
			
			public Android(String version, String name, String downloadurl,
					String force, String app_about, String app_data_readme,
					String app_qa, String app_review) {
				super();
				this.version = version;
				this.name = name;
				this.downloadurl = downloadurl;
				this.force = force;
				this.app_about = app_about;
				this.app_data_readme = app_data_readme;
				this.app_qa = app_qa;
				this.app_review = app_review;
			}

			/**
			 * Leaves every field null.
			 */
			public Android() {
			}
		}
	}
	
	/**
	 * Paging counts stay strings as sent.
	 */
	public String total;
	public String totalpage;
}
