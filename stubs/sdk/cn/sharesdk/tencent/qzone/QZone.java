// Stand-in for ShareSDK's QQ Zone platform (cn.sharesdk.tencent.qzone.QZone): its NAME.
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
