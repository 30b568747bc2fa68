// Stand-in for a ShareSDK social platform (cn.sharesdk.framework.Platform), named as the platform classes' NAME.
package cn.sharesdk.framework;

public class Platform {
	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
