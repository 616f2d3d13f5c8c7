/*
 * Stand-in for the ShareSDK share service: one share platform. No platform client is on this
 * device, so no account is ever authorized.
 */
package cn.sharesdk.framework;

public class Platform {

	public static final int ACTION_SHARE = 9;

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isValid() {
		return false;
	}

	public void removeAccount(boolean removeCookie) {
	}
}
