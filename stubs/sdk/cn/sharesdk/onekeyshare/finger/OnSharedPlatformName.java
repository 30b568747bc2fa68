// Stand-in for the one-key-share kit's platform choice callback (cn.sharesdk.onekeyshare.finger.OnSharedPlatformName).
package cn.sharesdk.onekeyshare.finger;

public interface OnSharedPlatformName {
	void platName(String platname);
}
