/*
 * Plain holder for one sharing target: a display name, an int logo value and a platform string,
 * all set by the constructor and changeable through the setters.
 */
package com.dorvatix.growupkids.meta;

/**第三方分享信息
 */
public class ShareInfo {
	
	private String shareName;
	/**
	 * Stored as the int the constructor receives; nothing here checks its value.
	 */
	private int shareLogo;
	private String sharePlatform;//分享平台
	

	public String getShareName() {
		return shareName;
	}
	public void setShareName(String shareName) {
		this.shareName = shareName;
	}
	public int getShareLogo() {
		return shareLogo;
	}
	public void setShareLogo(int shareLogo) {
		this.shareLogo = shareLogo;
	}
	public String getSharePlatform() {
		return sharePlatform;
	}
	public void setSharePlatform(String sharePlatform) {
		this.sharePlatform = sharePlatform;
	}
	public ShareInfo(String shareName, int shareLogo, String sharePlatform) {
		super();
		this.shareName = shareName;
		this.shareLogo = shareLogo;
		this.sharePlatform = sharePlatform;
	}
}
