// Stand-in for the one-key-share kit (cn.sharesdk.onekeyshare.finger.FingerShare). No social service here:
// zdOnekeyShare keeps what was shared and tells the listener onComplete for a known platform name, onError otherwise.
package cn.sharesdk.onekeyshare.finger;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class FingerShare {
	/** The action number the listener is told for a share. */
	public static final int ACTION_SHARE = 1;
	private static final List<String> KNOWN = Arrays.asList(Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME,
			SinaWeibo.NAME);
	private static String[] lastShared;

	public void zdOnekeyShare(Context context, String platformName, String title, String url, String text,
			String imageUrl, PlatformActionListener listener) {
		lastShared = new String[] { platformName, title, url, text, imageUrl };
		Platform platform = new Platform(platformName);
		// Decides the outcome from the name alone, with no service or client app involved, unlike
		// the real kit.
		if (KNOWN.contains(platformName)) {
			listener.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
		} else {
			listener.onError(platform, ACTION_SHARE, new IllegalArgumentException("unknown platform: " + platformName));
		}
	}

	/** The last share: platform name, title, url, text, image url; null before any. */
	public static String[] getLastShared() {
		return lastShared == null ? null : lastShared.clone();
	}
}
